/*
 * Shows the available time slots of the consultant in SpaQall.TempUser and books the one the user
 * picks. TempUser, with its consdata, must be set before this activity starts. ConsAT_List posts
 * user.consdata.id and refills al_consAT. Tapping a row makes it the only selected slot, or clears
 * it if it was already selected. Done finds the selected slot and asks for a problem description
 * in a D_YN_Text dialog. It then passes both to BookingCreate, which posts them to
 * ConsBooking_CreateFromAT and reloads the slot list on success.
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
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_Booking_List extends AppCompatActivity {
    Context ct=this;
    ListView lv_booking;
    Button btn_back,btn_done;
    Adapter_Booking adapter_booking;
    View vRoot;
    User user;

    ArrayList<ConsAT> al_consAT=new ArrayList<ConsAT>();
    /**
     * The slot chosen by the last Done call. It is reset to null at the start of each Done.
     */
    ConsAT atBK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_booking_list);
        user=SpaQall.TempUser;

        InitUI();
        setUI();
        setActions();
        // Called after setActions because the reply handler refreshes the adapter created there.
        ConsAT_List();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow=this;
    }
    void ConsAT_List(){
        D_Loading load=new D_Loading(ct);
        load.show();
        Post post=new Post(ct,All.rootUrl+"/API.php?ReqType=ConsAT_List");
        post.AddField("consId",""+user.consdata.id);
        post.postListener=new Post.PostListener() {
            @Override
            public void OnFinish(String s) {
                try{
                    // Dismissed first so the loader closes even when parsing fails.
                    load.dismiss();
                    JSONObject joData=new JSONObject(s);
                    if(joData.getBoolean("Result")){
                        al_consAT.clear();
                        JSONArray ja_consAT=joData.getJSONArray("ja_consAT");
                        for(int i=0;i<ja_consAT.length();i++){
                            JSONObject jo=ja_consAT.getJSONObject(i);
                            ConsAT consAT=new ConsAT();
                            consAT.setByJO(jo);
                            al_consAT.add(consAT);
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
        vRoot = findViewById(android.R.id.content).getRootView();
        SpaQall.LanUI(ct,vRoot,new int[]{1022,1078,1079});

        user.updateUI(ct,vRoot);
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
                Done();
            }
        });
        adapter_booking=new Adapter_Booking();
        lv_booking.setAdapter(adapter_booking);
    }
    void Done(){
        atBK=null;
        // Takes the first slot with isSelect set. The row listener keeps at most one slot set.
        for(ConsAT at:al_consAT){
            if(at.isSelect){
                atBK=at;
                break;
            }
        }
        if(atBK==null){
            // This fixed message is shown directly rather than looked up through getLA.
            All.toast("請選擇預約時段",ct);
            return;
        }

        D_YN_Text dialog=new D_YN_Text(ct);
        dialog.tv_title.setText( SpaQall.getLA("en_1148") );

        dialog.show();
        dialog.btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The description is trimmed and may be empty; it is sent with whatever atBK holds
                // when send is tapped.
                String probDesc=dialog.et_text.getText().toString().trim();
                BookingCreate(atBK,probDesc);
                dialog.dismiss();
            }
        });
    }
    void BookingCreate(ConsAT at,String probDesc){
        D_Loading load=new D_Loading(ct);
        load.show();

        Post post=new Post(ct,All.rootUrl+"/API.php?ReqType=ConsBooking_CreateFromAT");
        post.AddField("atId",""+at.id);
        post.AddField("probDesc",probDesc);
        post.postListener=new Post.PostListener() {
            @Override
            public void OnFinish(String s) {
                try{
                    load.dismiss();
                    JSONObject joData=new JSONObject(s);
                    if(joData.getBoolean("Result")){
                        // Reloads the slots, which also drops every selection, because the list is
                        // rebuilt from new ConsAT objects.
                        ConsAT_List();
                        All.toast(SpaQall.getLA("en_1048"),ct);
                    }else {
                        All.toast(joData.getString("Msg"),ct);
                    }
                }catch (Exception ex){
                    All.Logd("18544=>"+ex.toString());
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
            return al_consAT.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ConsAT at=al_consAT.get(position);
            // A new row is inflated on each call and convertView is ignored.
            convertView=LayoutInflater.from(ct).inflate(R.layout.v_profile_booking,null);

            TextView tv_time=(TextView) convertView.findViewById(R.id.tv_time);
            RelativeLayout rl=(RelativeLayout)convertView.findViewById(R.id.rl_block);
            ImageView iv=(ImageView)convertView.findViewById(R.id.iv);

            // Backgrounds alternate by position: rows 0 and 2 get the white drawable and row 1
            // gets the gray one.
            rl.setBackground( ContextCompat.getDrawable(ct, (position%2==0)?R.drawable.sha_bg_cr0_white:R.drawable.sha_bg_cr0_grayae) );
            tv_time.setText(at.time);
            iv.setImageResource( at.isSelect?R.mipmap.checked_blue:R.mipmap.uncheck_black);

            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The old state is saved before every row is cleared. Tapping the selected row
                    // therefore unselects it, and tapping any other row selects only that one.
                    Boolean isSelect=at.isSelect;
                    for(ConsAT tmpAT:al_consAT){
                        tmpAT.isSelect=false;
                    }
                    at.isSelect=!isSelect;
                    adapter_booking.notifyDataSetChanged();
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
