/*
 * Lets the user file a help request against the booking held in SpaQall.TempBooking, which must be
 * set before this activity starts. setActions builds one row per entry of SpaQall.ja_cbHelpProb,
 * stores each entry's id as the tag of its title, and then selects the first row. updateCBUI
 * highlights the chosen row and copies its id into CBId. The done button sends the booking id,
 * CBId and the trimmed notes to ConsBookingHelp_Create, and the screen closes on success.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class Act_Booking_Help extends AppCompatActivity {
    Context ct=this;
    Button btn_back,btn_done;
    LinearLayout ll_help;
    EditText et_text;
    View vRoot;
    Booking bk;
    User user;
    /**
     * Id of the currently chosen problem. It stays 0 when the problem list is empty, because
     * updateCBUI then has no rows to read.
     */
    int CBId=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_booking_help);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        bk=SpaQall.TempBooking;

        InitUI();
        setUI();
        setActions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow=this;
    }
    void InitUI(){
        vRoot = findViewById(android.R.id.content).getRootView();
        SpaQall.LanUI(ct,vRoot,new int[]{168,1025,1078,1079,1084});

        // Fills this layout with the shared booking's own fields.
        bk.updateUI(ct,vRoot);
    }
    void setUI(){
        btn_back=(Button)findViewById(R.id.btn_back);
        btn_done=(Button)findViewById(R.id.btn_done);
        ll_help=(LinearLayout)findViewById(R.id.ll_help);
        et_text=(EditText)findViewById(R.id.et_text);

        et_text.setHint(SpaQall.getLA("en_1092"));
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
                ConsBookingHelp_Create();
            }
        });

        for (int i=0;i<SpaQall.ja_cbHelpProb.length();i++){
            try{
                JSONObject jo=SpaQall.ja_cbHelpProb.getJSONObject(i);

                View v = LayoutInflater.from(ct).inflate(R.layout.v_help, null);
                TextView tv_title=(TextView)v.findViewById(R.id.tv_title);
                TextView tv_subTitle=(TextView)v.findViewById(R.id.tv_subTitle);
                TextView btn=(TextView)v.findViewById(R.id.btn);

                int id=jo.getInt("id");
                String name=jo.getString("name");
                // A null subName shows as an empty subtitle instead of making getString fail.
                String subName=( jo.isNull("subName") )?"":jo.getString("subName");
                tv_title.setTag(id);
                tv_title.setText(name);

                tv_subTitle.setText(subName);

                // Copied into a local so the listener captures this iteration's value.
                int index=i;
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        updateCBUI(index);
                    }
                });
                // The row is added only after every lookup above has succeeded, so an entry that
                // throws produces no row.
                ll_help.addView(v);
            }catch (Exception ex){
                All.Logd("223=>"+ex.toString());
            }
        }
        // The first row is selected by default, so CBId holds a real id before the user taps
        // anything.
        updateCBUI(0);
    }
    void updateCBUI(int position){
        for(int i=0;i<ll_help.getChildCount();i++){
            View v=ll_help.getChildAt(i);
            ImageView iv=(ImageView)v.findViewById(R.id.iv);
            TextView tv_title=(TextView)v.findViewById(R.id.tv_title);

            tv_title.setTextColor( getResources().getColor( (i==position)?R.color.blueLogin:R.color.gray_font ) );
            iv.setImageResource( (i==position)?R.mipmap.round_checked:R.mipmap.round_uncheck );
            iv.setTag( (i==position)?1:0 );

            if(i==position){
                // The tag was stored as an Integer id and this cast unboxes it. Only the matching
                // row writes CBId.
                CBId=(int)tv_title.getTag();
            }
        }
    }
    void ConsBookingHelp_Create(){
        D_Loading load=new D_Loading(ct);
        load.show();

        Post post=new Post(ct,All.rootUrl+"/API.php?ReqType=ConsBookingHelp_Create");
        post.AddField("consBookingId",""+bk.id);
        post.AddField("probId",""+CBId);
        // Notes are trimmed, so an empty box sends an empty string.
        post.AddField("notes",et_text.getText().toString().trim());

        post.AddField( (bk.consId!=0)?"consId":"" ,""+bk.consId);

        post.postListener=new Post.PostListener() {
            @Override
            public void OnFinish(String s) {
                try{
                    load.dismiss();
                    JSONObject joData=new JSONObject(s);
                    if (joData.getBoolean("Result")){
                        All.toast(SpaQall.getLA("en_38"),ct);
                        finish();
                    }else {
                        All.toast(joData.getString("Msg"),ct);
                    }
                }catch (Exception ex){
                    All.Logd("102701=>"+ex.toString());
                }
            }
        };
        post.GO();
    }
}
