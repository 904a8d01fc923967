/*
 * Lists the applications made against one booking and lets its owner accept one of them. onCreate
 * takes the booking from SpaQall.TempBooking, so that field must be set before this activity
 * starts. reload posts the booking id to ConsBooking_ListApply and refills al_bk from
 * ja_requesting. Tapping a row calls Select, which marks one Booking as chosen and stores it in
 * selectBK. The done button calls Accept, which posts that booking's applyId and closes the screen
 * on success, or toasts the server's Msg otherwise.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_Booking_ApplyList extends AppCompatActivity {
    Context ct=this;
    Button btn_back,btn_done;
    Adapter_Booking adapter_booking;
    ListView lv_booking;

    Booking myBK;
    /**
     * Set only by Select. It stays null until a row is tapped, and while it is null Accept does
     * nothing.
     */
    Booking selectBK;
    ArrayList<Booking> al_bk=new ArrayList<Booking>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_booking_applylist);
        myBK=SpaQall.TempBooking;

        InitUI();
        setUI();
        setActions();
        // reload runs after setActions because its reply handler calls notifyDataSetChanged on the
        // adapter created there.
        reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow=this;
    }
    void reload(){
        D_Loading load=new D_Loading(ct);
        load.show();
        Post post=new Post(ct,All.rootUrl+"/API.php?ReqType=ConsBooking_ListApply");
        // The request carries the id of the booking passed in, not the id of any applicant row.
        post.AddField("consBookingId",""+myBK.id);
        post.postListener=new Post.PostListener() {
            @Override
            public void OnFinish(String s) {
                try{
                    // The loading dialog is closed first so it goes away even if parsing throws.
                    load.dismiss();
                    JSONObject joData=new JSONObject(s);
                    if(joData.getBoolean("Result")){
                        al_bk.clear();
                        JSONArray ja_req=joData.getJSONArray("ja_requesting");
                        for(int i=0;i<ja_req.length();i++){
                            JSONObject jo=ja_req.getJSONObject(i);
                            Booking bk=new Booking();
                            bk.setByJO(jo);
                            al_bk.add(bk);
                        }
                        adapter_booking.notifyDataSetChanged();
                    }else {
                        All.toast(joData.getString("Msg"),ct);
                    }
                }catch (Exception ex){
                    All.Logd("185614=>"+ex.toString());
                }
            }
        };
        post.GO();
    }
    void InitUI(){
        View vRoot = findViewById(android.R.id.content).getRootView();
        SpaQall.LanUI(ct,vRoot,new int[]{1022,1038,1078,1079});

    }
    void setUI(){
        btn_back=(Button)findViewById(R.id.btn_back);
        btn_done=(Button)findViewById(R.id.btn_done);
        lv_booking=(ListView)findViewById(R.id.lv_booking);
    }
    void setActions(){
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Accept();
            }
        });
        adapter_booking=new Adapter_Booking();
        lv_booking.setAdapter(adapter_booking);
    }
    /**
     * isSelect is cleared on every row before it is set on the tapped one, so at most one row is
     * shown checked at a time.
     */
    void Select(int position){
        for (int i=0;i<al_bk.size();i++){
            al_bk.get(i).isSelect=false;
        }
        al_bk.get(position).isSelect=true;
        selectBK=al_bk.get(position);
        adapter_booking.notifyDataSetChanged();
    }
    void Accept(){
        // Without a selection no request is sent and no message is shown.
        if(selectBK==null){
            return;
        }
        D_Loading load=new D_Loading(ct);
        load.show();
        Post post=new Post(ct,All.rootUrl+"/API.php?ReqType=ConsBookingApply_Accept");
        // The accept request names the application by its applyId, not by the booking id.
        post.AddField("applyId",""+selectBK.applyId);
        post.postListener=new Post.PostListener() {
            @Override
            public void OnFinish(String s) {
                try{
                    load.dismiss();
                    JSONObject joData=new JSONObject(s);
                    if(joData.getBoolean("Result")){
                        All.toast(SpaQall.getLA("en_38"),ct);
                        finish();
                    }else {
                        All.toast(joData.getString("Msg"),ct);
                    }
                }catch (Exception ex){
                    All.Logd("819463=>"+ex.toString());
                }
            }
        };
        post.GO();

    }
    class Adapter_Booking extends BaseAdapter{

        public Adapter_Booking() {
        }

        @Override
        public int getCount() {
            return al_bk.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Booking bk=al_bk.get(position);
            // A new row is inflated on every call and convertView is ignored, so each bind starts
            // from the layout defaults before updateUIRow and the lines below fill it in.
            convertView=LayoutInflater.from(ct).inflate(R.layout.v_bk_apply,null);
            bk.updateUIRow(ct,convertView);
            ImageView iv_photo=(ImageView)convertView.findViewById(R.id.iv_photo);
            ImageView iv=(ImageView)convertView.findViewById(R.id.iv);
            TextView tv_bk_secAgo=(TextView)convertView.findViewById(R.id.tv_bk_secAgo);
            RelativeLayout rl=(RelativeLayout)convertView.findViewById(R.id.rl);

            // The day-based template is used when secAgo is at least one day, with XX, YY and ZZ
            // filled as days, hours and minutes. For secAgo 90061 that is en_1357 with 1, 1, 1,
            // and for 5400 it is en_1071 with 0, 1, 30. A placeholder missing from a template is
            // simply not replaced.
            tv_bk_secAgo.setText(
                    SpaQall.getLA( (bk.secAgo>=24*60*60)?"en_1357":"en_1071"  )
                            .replaceAll("XX",(bk.secAgo/(24*60*60))+"")
                            .replaceAll("YY",(bk.secAgo%(24*60*60)/(60*60))+"")
                            .replaceAll("ZZ",(bk.secAgo%(60*60)/(60))+"")
            );
            // The check icon follows isSelect, which Select keeps true on at most one row.
            iv.setImageResource( (bk.isSelect)?R.mipmap.round_checked: R.mipmap.round_uncheck );

            // Both the check icon and the row body select the row, while the photo opens the
            // applicant's profile instead.
            iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Select(position);
                }
            });
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Select(position);
                }
            });

            iv_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Rows with no viewUser ignore a tap on the photo.
                    if(bk.viewUser!=null){
                        bk.viewUser.profile(ct);
                    }
                }
            });
            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

}
