/*
 * Screen listing member plans, super plans and a rate table. onCreate applies language text
 * (InitUI), binds views, clears the three lists and hides the scroll view (setUI), then wires the
 * back button and the charge-description dialog (setActions). Each onResume resets the two static
 * flags and refreshes the user through User_Simple. Only on success does it request both plan
 * lists; those two requests run in no fixed order, each with its own loading dialog, and the first
 * one to succeed makes the scroll view visible.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_Member_Upgrade extends AppCompatActivity {

    Context        ct=this;
    /**
     * Static flags shared across instances, reset to false on every resume.
     */
    static Boolean have_super_sub=false,have_member_sub=false;

    Button btn_back;
    RelativeLayout rl_SP;
    LinearLayout
            ll_super_plan,ll_member_plan,ll_rate;
    ScrollView sv;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_member_upgrade);
        InitUI();
        setUI();
        setActions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow= this;
        // Reloading here rather than in onCreate refreshes the user and the plans each time the
        // screen comes back to the front.
        have_super_sub=have_member_sub=false;
        reload_User_me();

    }

    void InitUI(){
        // Language text is applied to the whole view tree, and the two labels are then wrapped in
        // parentheses.
        View fullView = this.findViewById(android.R.id.content).getRootView();
        SpaQall.InitLanUI(ct, fullView);

        TextView tv_en_575=findViewById(R.id.tv_en_575);
        TextView tv_en_107=findViewById(R.id.tv_en_107);
        tv_en_107.setText("("+SpaQall.getLA("en_107")+")");
        tv_en_575.setText("("+SpaQall.getLA("en_575")+")");

    }

    void setUI(){
        sv=       findViewById(R.id.sv);
        btn_back=findViewById(R.id.btn_back);

        ll_super_plan=  findViewById(R.id.ll_super_plan);
        ll_member_plan = findViewById(R.id.ll_member_plan);
        ll_rate = findViewById(R.id.ll_rate);
        rl_SP = findViewById(R.id.rl_SP);

        // Hidden until a plan list loads, so the empty containers are not shown.
        sv.setVisibility(View.GONE);

        ll_member_plan.removeAllViews();
        ll_super_plan.removeAllViews();
        ll_rate.removeAllViews();
    }
    void setActions(){
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Shows the en_692 text with an icon and no title.
        rl_SP.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {// en_692
                D_OK dialog = new D_OK(ct);
                dialog.iv_icon.setImageResource(R.mipmap.charge_description);
                dialog.tv_title.setText("");
                dialog.tv_title.setVisibility(View.GONE);
                dialog.tv_subTitle.setText(SpaQall.getLA("en_692"));
                dialog.show();

            }
        });
    }

    /**
     * The plan lists are requested only after User.me has been updated from the reply. A false
     * Result shows the server's Msg instead.
     */
    void reload_User_me() {
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=User_Simple");
        post.postListener = new Post.PostListener() {
            public void OnFinish(String s0) {
                try {
                    JSONObject jo=new JSONObject(s0);
                    if (jo.getBoolean("Result")) {
                        try {
                            JSONObject jo_user = jo.getJSONObject("user"); // **** 我的資料
                            User.me.setByJO(jo_user);
                            reload_MemberPlan();
                            reload_SuperPalPlan();
                        } catch (Exception e) {
                            All.toast("network error " + e, ct);
                        }
                    } else {
                        String msg = jo.getString("Msg");
                        All.toast(msg, ct);
                    }
                } catch (Exception e) {
                    All.Logd("107472=>" + e.toString());
                    All.toast("network error " + e, ct);
                }
            }
        };
        post.GO();
    } // User_me

    void reload_MemberPlan() {
        // Each plan request has its own loading dialog, so two may be on screen at once.
        D_Loading load=new D_Loading(ct);
        load.show();
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=MemberPlan_List");
        post.postListener = new Post.PostListener() {
            public void OnFinish(String s0) {
                // Dismissed before parsing, so the dialog closes even when the reply is bad.
                load.dismiss();
                try {
                    JSONObject jo = new JSONObject(s0);
                    if (jo.getBoolean("Result")) {
                        JSONArray ja_plan=jo.getJSONArray("ja_plan");
                        JSONArray ja_rateRange=jo.getJSONArray("ja_rateRange");
                        // planList and rateLevelList catch their own errors, so the scroll view
                        // still becomes visible if one of them fails partway.
                        planList(ja_plan);
                        rateLevelList(ja_rateRange);
                        sv.setVisibility(View.VISIBLE);
                    } else {
                        String msg = jo.getString("Msg");
                        All.toast(msg, ct);

                    }
                } catch (Exception e) {
                    // The prefixes 071 to 075 tell apart the places an error toast comes from.
                    All.toast("072"+e.toString(), ct);
                }
            }
        };
        post.GO();
    }

    void reload_SuperPalPlan() {
        D_Loading load=new D_Loading(ct);
        load.show();
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=SuperPalPlan_List");
        post.postListener = new Post.PostListener() {
            public void OnFinish(String s0) {
                load.dismiss();
                try {
                    JSONObject jo = new JSONObject(s0);
                    if (jo.getBoolean("Result")) {
                        JSONArray ja_planList=jo.getJSONArray("ja_planList");
                        SuperList(ja_planList);
                        sv.setVisibility(View.VISIBLE);
                    } else {
                        String msg=jo.getString("Msg");
                        All.toast(msg,ct);

                    }
                } catch (Exception e) {
                    All.toast("071"+e.toString(), ct);
                }
            }
        };
        post.GO();
    }

    /**
     * Rebuilds the super plan list from JSON. Each SuperPlan builds its own view, which is
     * appended in order. An error stops the loop but keeps the rows added so far.
     */
    void SuperList(JSONArray ja_planList){
    try {
        ll_super_plan.removeAllViews();
        for (int i = 0; i < ja_planList.length(); i++) {
            JSONObject jo_Super = ja_planList.getJSONObject(i);
            SuperPlan plan = new SuperPlan();
            plan.setByJo(jo_Super);
            plan.updateUI_Plan(ct);

            ll_super_plan.addView(plan.v_super_plan);
        }
    } catch (Exception e) {
        All.toast("073"+e.toString(), ct);
    }
}
    //============================== Member
    //=========================================================================================================================
     void planList(JSONArray ja_plan) {
        try {
            // Same pattern as SuperList, using MemberPlan views.
            ll_member_plan.removeAllViews();
            for (int i = 0; i < ja_plan.length(); i++) {
                JSONObject jo_member = ja_plan.getJSONObject(i);
                MemberPlan plan = new MemberPlan();
                plan.setByJo(jo_member);
                plan.updateUI_Plan(ct);

                ll_member_plan.addView(plan.v_member_plan);

            }
        } catch (Exception e) {
            All.toast("074"+e.toString(), ct);
        }
     }

     /**
      * Adds one inflated row per rate range, showing timeName and rangeName; an empty array leaves
      * the table empty.
      */
     void rateLevelList(JSONArray ja_rateRange){
        try {
         ll_rate.removeAllViews();
         for (int i = 0; i < ja_rateRange.length(); i++) {
             JSONObject jo_rateRange = ja_rateRange.getJSONObject(i);
             // Inflated with a null parent, so the row root's own layout parameters are not
             // applied before addView.
             View row = LayoutInflater.from(ct).inflate(R.layout.row_upgrade_chat_hours, null);
             TextView tv_hour = row.findViewById(R.id.tv_hour);
             TextView tv_sharing = row.findViewById(R.id.tv_sharing);
             tv_hour.setText(jo_rateRange.getString("timeName"));
             tv_sharing.setText(jo_rateRange.getString("rangeName"));
             ll_rate.addView(row);
         }
     } catch (Exception e) {
        All.toast("075" + e.toString(), ct);
     }
    }

} // ****************** END ************************
