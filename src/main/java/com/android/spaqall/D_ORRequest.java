/*
 * Shows an incoming chat request as a full-screen dialog that the user must accept or reject. The
 * constructor fills the views from the ChatRequest, then starts a countdown. The countdown polls
 * the server every five seconds and closes the dialog when the request is cancelled, when the
 * activity in front changes class, or when the wait runs out. Accept or reject posts the chosen
 * status. A successful accept goes on to D_LoadRoom, and a failed accept may show a D_Message.
 * While shown, the dialog is registered with SpaQall.addDialog; on dismiss it is removed and the
 * timer is cancelled.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

public class D_ORRequest extends Dialog
{
    View dia_v;
    Context ct;
    /**
     * Self-reference so the anonymous listeners below can show, dismiss or register this dialog.
     */
    Dialog me = this;

    LinearLayout ll_tag;
    TextView tv_qoins,tv_profile,tv_chatqoins;
    RelativeLayout rl_chat,rl_qoins;
    Button btn_reject,btn_accept;

    ChatRequest request;
    CountDownTimer timer;

    public D_ORRequest(Context context,ChatRequest req)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_orrequests);

        // Root of the dialog's window; the requester's updateUI fills photo and name inside it.
        dia_v = findViewById(android.R.id.content).getRootView();

        ct= context;
        request= req;

        // Order matters: setUI must find the views before setActions attaches listeners and
        // update_UI writes to them, and the timer starts last.
        InitUI();
        setUI();
        setActions();
        update_UI();
        set_timer();
    }

    void InitUI()
    {
        View root = findViewById(android.R.id.content).getRootView();
        int idxs[]={4,5,107,128,129,130,131};
        SpaQall.LanUI(ct,root,idxs);
        // Back press and outside taps do nothing, so only a button, the timer or the server check
        // ends the dialog.
        setCancelable(false);
    }

    void setUI()
    {
        //get id
        tv_chatqoins = findViewById(R.id.tv_chatqoins);
        tv_profile = findViewById(R.id.tv_profile);
        tv_qoins= findViewById(R.id.tv_qoins);

        btn_reject = findViewById(R.id.btn_reject);
        btn_accept = findViewById(R.id.btn_accept);
        ll_tag= findViewById(R.id.ll_tag);

        rl_chat = findViewById(R.id.rl_chat);
        rl_qoins = findViewById(R.id.rl_qoins);

        tv_profile.setText(SpaQall.getLA("en_27"));
    }

    void setActions()
    {
        me.setOnShowListener(new OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                SpaQall.addDialog(me);
            }
        });

        me.setOnDismissListener(new OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            { if(timer!=null) timer.cancel();
                SpaQall.removeDialog(me);
            }
        });

        btn_accept.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {send_status("accepted");}
        });

        btn_reject.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {send_status("rejected");}
        });
    }

    void update_UI()
    {
        //set Photo & Name
        request.requester.updateUI(ct,dia_v);

        // Cost defaults to 20 and is replaced by the requester's own cost only when spRole is
        // none. E.g. a requester with no role and cost 0 shows "0" and hides rl_qoins, while any
        // other role keeps 20 shown.
        int cost = 20;
        if(request.requester.spRole==User.SPRole.none)
            cost= request.requester.cost;
            tv_qoins.setText(""+cost);

        int v= cost==0?View.GONE:View.VISIBLE;
        rl_qoins.setVisibility(v);

        // Shows the current user's chat qoins balance next to the price.
        tv_chatqoins.setText(""+ User.me.qoinsChat.balance);

        tv_profile.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {profile(ct);}
        });

        Set_tag(request.OR.al_tag);
    }

    void profile(Context ct)
    {
        // When the profile screen is already in front, nothing is opened, so tapping the name does
        // not stack a second profile activity.
        if (SpaQall.ctnow.getClass() == Act_Profile.class)
            return;

        Static_Data.Profile_is_show_notify = true;
        // The requester is handed over in the static SpaQall.TempUser, not in intent extras.
        SpaQall.TempUser = request.requester;
        Intent inte = new Intent(ct, Act_Profile.class);
        ct.startActivity(inte);
    }

    void send_status(final String status)
    {
        final D_Loading load= new D_Loading(ct);
        load.show();
        Post post = new Post(ct, All.rootUrl+"/API.php?ReqType=ChatRequest_SetStatus");
        post.AddField("chatReqId",""+ request.id);
        post.AddField("status",status);
        post.postListener = new Post.PostListener()
        {
            @Override
            public void OnFinish(String response)
            {
                try
                {
                    // Both dialogs close before the response is parsed, so a malformed response is
                    // only logged and the user sees nothing more.
                    load.dismiss();
                    me.dismiss();
                    JSONObject jo = new JSONObject(response);
                    if (jo.getBoolean("Result"))
                    {
                        if (status.equals("accepted"))
                        {
                            // Only a successful accept opens the room; a successful reject just
                            // closes.
                            D_LoadRoom dia = new D_LoadRoom(ct,request);
                            dia.CreateRoom();
                            dia.show();
                        }
                    }
                    else if ((status.equals("accepted")) && (!D_Message.isShowing) )
                    {
                        D_Message dia = new D_Message(ct);
                        String info= SpaQall.getLA("en_322").replace("UUUU",request.requester.username);
                        dia.iv_icon.setImageResource(R.mipmap.reject);
                        dia.tv_title.setText(info);
                        dia.show();
                    }
                } catch (Exception e)
                {
                    All.Logd("1856_6=>" + e.toString());
                }
            }
        };
        post.GO();
    }

    void Set_tag(ArrayList<Tag> al_tag)
    {
        // Clears earlier tags so repeated calls do not duplicate them.
        ll_tag.removeAllViews();

        //First Topic Tags
        for(Tag t :al_tag)
        {
            if(t.type!= Tag.E_Type.topics)
                continue;

            t.setUI(ct,true,20);
            ll_tag.addView(t.v);
        }

        //last Emotion Tag
        for(Tag t :al_tag)
        {
            if(t.type!= Tag.E_Type.emotion)
                continue;

            t.setUI(ct,true,20);
            ll_tag.addView(t.v);
        }
    }

    void set_timer()
    {
        // Ticks every 5000 ms over secs_maxRequestWait seconds. E.g. a 60 second wait gives about
        // twelve server checks before onFinish closes the dialog.
        timer= new CountDownTimer(SpaQall.secs_maxRequestWait*1000,5000)
        {
            @Override
            public void onTick(long millisUntilCancel)
            {
                check();

                //dismiss if ctx is not the current one
                if(ct.getClass()!=SpaQall.ctnow.getClass())
                    me.dismiss();
            }

            @Override
            public void onFinish()
            {
                me.dismiss();
            }
        };
        timer.start();
    }

    void check()
    {
        Post post = new Post(ct,All.rootUrl+"/API.php?ReqType=ChatRequest_Check");
        post.AddField("chatReqId",""+ request.id);
        post.postListener = new Post.PostListener()
        {
            @Override
            public void OnFinish(String response)
            {
                try
                {
                    // Any status but "cancelled" leaves the dialog open. A false Result, or a
                    // parse or network exception, shows a toast, which can repeat on every tick.
                    JSONObject jo = new JSONObject(response);
                    if(jo.getBoolean("Result"))
                    {
                        JSONObject jo_Chat = jo.getJSONObject("chatRequest");
                        final String status = jo_Chat.getString("status");
                        if(status.equals("cancelled"))
                            me.dismiss();
                    }
                    else
                    {All.toast("7071=>" + jo.getString("Msg"), ct);}
                } catch (Exception e)
                {All.toast("NetWork Error 1011=>"+e.toString(), ct);}
            }
        };
        post.GO();
    }
}
