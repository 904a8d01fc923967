/*
 * Screen for a user's notification choices. Three switches are filled from User.me, and leaving by
 * the back key or btn_back posts them to User_Noti_Update. The screen closes only after the server
 * accepts them and its returned user record has been loaded into User.me. A fourth switch appears
 * only when isCons is set and is not sent on leaving; each tap on btn_bk posts it at once through
 * Cons_UpdateBool.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import org.json.JSONObject;

public class Act_Noti_Switch extends AppCompatActivity {
    Context ct = this;
    Button btn_back,btn_bk;
    SwitchCompat sw_OR,sw_follow,sw_like,sw_bk;
    RelativeLayout rl_bk;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_noti_switch);
        InitUI();
        setUI();
        setActions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }

    @Override
    public void onBackPressed() {
        Finish();
    }
    void InitUI(){
        View vRoot = findViewById(android.R.id.content).getRootView();
        int[] lanIds= new int[] { 86,97,270,274,275,703,1039 };
        SpaQall.LanUI(ct,vRoot,lanIds);
    }
    void setUI(){

        btn_back = findViewById(R.id.btn_back);
        btn_bk = findViewById(R.id.btn_bk);
        sw_OR = findViewById(R.id.sw_OR);
        sw_follow = findViewById(R.id.sw_follow);
        sw_like = findViewById(R.id.sw_like);
        sw_bk = findViewById(R.id.sw_bk);
        rl_bk = findViewById(R.id.rl_bk);
    }
    void setActions(){
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Finish();
            }
        });
        btn_bk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpdateConsBool();
            }
        });
        // Switches start from the cached User.me values and have no listeners, so toggling them
        // sends nothing until Finish posts their states.
        sw_like.setChecked(User.me.pnLike);
        sw_follow.setChecked(User.me.pnFollow);
        sw_OR.setChecked(User.me.pnOR);
        // For users without isCons, consdata is never read: the switch is forced off and the next
        // line hides its row.
        sw_bk.setChecked(User.me.isCons?User.me.consdata.bellNotify_newCB:false);
        rl_bk.setVisibility(User.me.isCons?View.VISIBLE:View.GONE);
    }
    void Finish(){
        Post p = new Post(ct,All.rootUrl+"/API.php?ReqType=User_Noti_Update");
        // pnLike is sent as "off" or "public", while pnFollow and pnOR use "0" or "1", and
        // pnProduct is always "0".
        p.AddField("pnLike",!sw_like.isChecked()?"off":"public");
        p.AddField("pnFollow",!sw_follow.isChecked()?"0":"1");
        p.AddField("pnOR",!sw_OR.isChecked()?"0":"1");
        p.AddField("pnProduct","0");
        p.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String result) {
                try{
                    JSONObject jo = new JSONObject(result);
                    Boolean r = jo.getBoolean("Result");
                    if(r){
                        JSONObject userMe = jo.getJSONObject("userMe");
                        // The server's user record replaces the cached one before closing, so
                        // User.me holds the saved flags afterwards.
                        User.me.setByJO(userMe);
                        finish();
                    }else
                        All.toast(jo.getString("Msg"),ct);
                }catch(Exception er){
                    // A reply that is not JSON or lacks Result is only logged, and the screen
                    // stays open.
                    All.Logd("1856_554=>" + er.toString());
                }
            }
        };
        p.GO();
    }
    void UpdateConsBool(){
        D_Loading load = new D_Loading(ct);
        load.show();
        Post p = new Post(ct,All.rootUrl+"/API.php?ReqType=Cons_UpdateBool");
        p.AddField("keyName","bellNotify_newCB");
        // The value sent is the inverse of the switch's current state: checked sends "0",
        // unchecked sends "1".
        p.AddField("value",!sw_bk.isChecked()?"1":"0");
        p.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String result) {
                try{
                    load.dismiss();
                    JSONObject jo = new JSONObject(result);
                    Boolean r = jo.getBoolean("Result");
                    if(r) {
                        JSONObject userMe = jo.getJSONObject("userMe");
                        User.me.setByJO(userMe);
                        // The switch flips only on success, so after a refusal or a bad reply it
                        // still shows the last confirmed state.
                        sw_bk.setChecked(!sw_bk.isChecked());
                    }
                    else
                        All.toast(jo.getString("Msg"), ct);
                }catch(Exception er){
                    All.Logd("1856_554=>" + er.toString());
                }
            }
        };
        p.GO();
    }
}
