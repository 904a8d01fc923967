/*
 * Dialog that shows an incoming chat request and lets the user accept or reject it. While open, it
 * polls the server on a CountDownTimer. It registers itself with SpaQall when shown, and on
 * dismiss it unregisters and cancels the timer. It closes when the request is cancelled, the wait
 * runs out, or another screen comes to the front.
 */
package com.android.spaqall;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class D_CPRequests extends Dialog {
    Dialog me=this;
    Context ct;
    CountDownTimer timer;
    LinearLayout ll_booking,ll_booking_block;
    ChatRequest request;
    Button btn_reject,btn_accept;
    TextView tv_profile;
    View dia_v;
    /**
     * Not cancelable, so back presses and outside taps do nothing. setUI must run before
     * setActions and update_UI, because both use the views it finds.
     */
    public D_CPRequests(Context c,ChatRequest cr) {
        super(c, android.R.style.Theme_Translucent_NoTitleBar);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_cprequests);
        dia_v=this.findViewById(android.R.id.content).getRootView();
        request=cr;
        ct=c;
        setCancelable(false);
        InitUI();
        setUI();
        setActions();
        update_UI();
        set_timer();
    }
    void InitUI() {View dia_v = this.findViewById(android.R.id.content).getRootView();
        SpaQall.LanUI(ct, dia_v, new int[]{4,5,706});
    }
    void setUI(){
        tv_profile=findViewById(R.id.tv_profile);
        ll_booking_block=findViewById(R.id.ll_booking_block);
        ll_booking=findViewById(R.id.ll_booking);
        btn_reject=findViewById(R.id.btn_reject);
        btn_accept=findViewById(R.id.btn_accept);
        tv_profile.setText(SpaQall.getLA("en_27"));
    }
    void setActions(){
        me.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override public void onShow(DialogInterface dialog) {SpaQall.addDialog(me);}});
        me.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override public void onDismiss(DialogInterface dialog) {
                if(timer!=null){timer.cancel();}
                SpaQall.removeDialog(me);
            }
        });
        btn_accept.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {send_status("accepted");}});
        btn_reject.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {send_status("rejected");}});
        tv_profile.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {profile(ct);}});
    }
    void update_UI(){
        request.requester.updateUI(ct,dia_v);
    }
    /**
     * On a confirmed accept it opens D_LoadRoom to create the room. On a refused accept it shows a
     * reject notice with the requester's name in place of UUUU. A refused reject shows nothing.
     * The dialog then closes in every case, unless parsing the reply throws first.
     */
    void send_status(final String status){
        final D_Loading D = new D_Loading(ct);D.show();
        Post post=new Post(ct,All.rootUrl+"/API.php?ReqType=ChatRequest_SetStatus");
        post.AddField("chatReqId",request.id+"");
        post.AddField("status",status);
        post.postListener=new Post.PostListener(){@Override public void OnFinish(String s) {
            try {
                D.dismiss();
                JSONObject jo=new JSONObject(s);
                if(jo.getBoolean("Result")){
                    if(status.equals("accepted")){
                        D_LoadRoom D = new D_LoadRoom(ct,request);
                        D.CreateRoom();
                        D.show();
                    }
                }else{
                    if(status.equals("accepted")){
                        D_Message D =new D_Message(ct);
                        String msg=SpaQall.getLA("en_322");
                        msg=msg.replace("UUUU",request.requester.username);
                        D.iv_icon.setImageResource(R.mipmap.reject);
                        D.tv_title.setText(msg);
                        D.show();
                    }
                }
                me.dismiss();
            }catch(Exception e){All.Logd(e.toString());}
        }};
        post.GO();
    }
    void set_timer(){
        // polls the request status every 5 seconds until the maximum wait is over
        timer =new CountDownTimer(SpaQall.secs_maxRequestWait*1000,5000L) {
            // With secs_maxRequestWait at 60 the timer runs for 60000 ms and calls check about
            // twelve times. onFinish then closes the dialog.
            @Override public void onTick(long millisUntilFinished) {
                check();
                // The dialog closes once the front activity's class differs from its own context's
                // class, unless the user opened the profile from here.
                if(ct.getClass()!= SpaQall.ctnow.getClass()){if(! Static_Data.Profile_is_show_notify){me.dismiss();}}
            }
            @Override public void onFinish() {me.dismiss();}
        };
        timer.start();
    }
    void check(){
        Post post=new Post(ct,All.rootUrl+"/API.php?ReqType=ChatRequest_Check");
        post.AddField("chatReqId",request.id+"");
        post.postListener=new Post.PostListener() {@Override public void OnFinish(String s) {
            try {
                JSONObject jo=new JSONObject(s);
                if(jo.getBoolean("Result")){
                    JSONObject jo_cr=jo.getJSONObject("chatRequest");
                    String status=jo_cr.getString("status");
                    // Only a cancelled status closes the dialog. A false Result toasts Msg on
                    // every tick where it occurs.
                    if(status.equals("cancelled")){
                        me.dismiss();
                    }
                }else{All.toast(jo.getString("Msg"),ct);}
            }catch(Exception e){All.Logd("14641=>"+e.toString());}
        }};
        post.GO();
    }
    void profile(Context ct){
        // The flag keeps the timer from closing this dialog when Act_Profile becomes current, and
        // TempUser passes the requester to that screen.
        if(SpaQall.ctnow.getClass()==Act_Profile.class){return;}
        Static_Data.Profile_is_show_notify =true;
        SpaQall.TempUser =request.requester;
        Intent it_gtp=new Intent(ct,Act_Profile.class);
        ct.startActivity(it_gtp);
    }
}
