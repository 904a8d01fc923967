/*
 * Shows a list of question-and-answer rows from the FAQ_List request, each expanding in place to
 * reveal its answer. onCreate builds the views and starts the request. The response array becomes
 * one inner FAQ object per element, and each object inflates and appends its own row to ll_list.
 * The entries with ids 11 and 13 instead open the rl_plan overlay, filled with member or super
 * plans; those plans are fetched on first use and kept in ja_plan or ja_super for later taps. A
 * back press or a tap on the overlay hides it before the activity can close.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_FAQ extends AppCompatActivity {

    /**
     * Loading dialog shown in setUI and dismissed when the FAQ request finishes.
     */
    D_Loading d_loading;
    Context ct = this;
    User user;
    /**
     * Plan arrays kept after the first successful fetch, so later taps on entries 11 and 13
     * rebuild the overlay without a new request; null means not fetched yet.
     */
    JSONArray ja_plan,ja_super;
    Button btn_back;
    LinearLayout ll_list,ll_plan;
    /**
     * Overlay holding ll_plan; both plan lists share it, so only one list is shown at a time.
     */
    RelativeLayout rl_plan;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_faq);
        InitUI();
        setUI();
        setActions();
        // Order matters: setUI must run before reload, because the response handler dismisses
        // d_loading and fills ll_list, and both are assigned there.
        reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }

    void InitUI(){
        View mView = findViewById(android.R.id.content).getRootView();
        SpaQall.LanUI(ct,mView,new int[]{232});
    }

    @Override
    public void onBackPressed() {
        // An open plan overlay takes the first back press; only a second press, with the overlay
        // gone, finishes the activity.
        if(rl_plan.getVisibility() == View.VISIBLE){
            rl_plan.setVisibility(View.GONE);
        }else {
            finish();
        }
    }


    void setUI() {
        d_loading = new D_Loading(ct);
        d_loading.show();
        btn_back = findViewById(R.id.btn_back);
        rl_plan = findViewById(R.id.rl_plan);
        ll_plan = findViewById(R.id.ll_plan);

        ll_list = findViewById(R.id.ll_list);
        // Starts the list empty, so the rows appended by update_UI are its only children.
        ll_list.removeAllViews();

    }

    void setActions() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // Tapping anywhere on the overlay closes it, the same as a back press.
        rl_plan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_plan.setVisibility(View.GONE);
            }
        });


    }

    void reload(){
        // No fields are added, so the request carries only the ReqType in the URL.
        Post post = new Post(ct,All.rootUrl+"/API.php?ReqType=FAQ_List");
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String result) {
                try{
                    JSONObject jo = new JSONObject(result);
                    // d_loading is dismissed on every branch.
                    if(jo.getBoolean("Result")){
                        JSONArray ja_faq = jo.getJSONArray("ja_faq");
                        update_UI(ja_faq);
                        d_loading.dismiss();
                    }else{
                        d_loading.dismiss();
                        // A Result of false shows the server's Msg behind a numeric prefix, and
                        // ll_list stays empty.
                        All.toast("9921=>"+jo.getString("Msg"),ct);
                    }
                }catch (Exception ex ){
                    d_loading.dismiss();
                    All.toast("99217011=>"+ex.toString(),ct);
                }

            }
        };
        post.GO();

    }

    /**
     * Builds one FAQ per array element, in array order; an element that fails to read or render is
     * logged and skipped, so the rest still appear.
     */
    void update_UI(JSONArray ja_faq){
        for (int i=0;i<ja_faq.length();i++){
            try {
                JSONObject jo = ja_faq.getJSONObject(i);
                FAQ faq = new FAQ();
                faq.setByJo(jo);
                faq.update_UI();
            }catch (Exception ex){
                All.Logd("78817 =>"+ex.toString());
            }

        }

    }

    /**
     * One FAQ row: its parsed id, question and answer, plus the views of its inflated row, which
     * its click listener toggles.
     */
    class FAQ{
        int id;
        String Q,A;
        TextView tv_title,tv_subtitle;
        ImageView iv;
        View v_line;
        RelativeLayout rl_title;

        void setByJo(JSONObject jo){
            if(All.isDev){
                All.Logd(jo.toString());
            }
            try {
                // Keys are read in the order id, Q, A; a missing key stops the reads and leaves
                // the later fields at their defaults (id 0, Q and A null), so a missing A still
                // keeps id and Q.
                id = jo.getInt("id");
                Q = jo.getString("Q");
                A = jo.getString("A");
            }catch (Exception ex){
                All.Logd(ex.toString());
            }
        }

        void update_UI() {
            // Each row is inflated without a parent and is attached to ll_list only at the end of
            // this method.
            View v = LayoutInflater.from(ct).inflate(R.layout.v_faq,null);
            tv_title = v.findViewById(R.id.tv_title);
            tv_subtitle = v.findViewById(R.id.tv_subtitle);
            iv = v.findViewById(R.id.iv);
            v_line = v.findViewById(R.id.v_line);
            rl_title = v.findViewById(R.id.rl_title);

            //set data
            iv.setImageResource(R.mipmap.arrow_down_gray);
            // The tag records which arrow is shown, as the drawable's resource id; the click
            // listener reads it back to tell a collapsed row from an expanded one.
            iv.setTag(R.mipmap.arrow_down_gray);
            tv_title.setText(Q);
            tv_subtitle.setText(A);

            // this entry's answer is built from localized lines
            if(id == 24){
                // Five localized lines, each ending in a newline, replace the A text from the
                // server.
                String sub_title = "";
                sub_title += SpaQall.getLA("en_726")+"\n";
                sub_title += SpaQall.getLA("en_727")+"\n";
                sub_title += SpaQall.getLA("en_728")+"\n";
                sub_title += SpaQall.getLA("en_729")+"\n";
                sub_title += SpaQall.getLA("en_730")+"\n";
                tv_subtitle.setText(sub_title);
            }

            //set actions
            rl_title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getTag returns an Object, so both sides are compared as strings: the tag's
                    // toString against the resource id joined to an empty string.
                    String tag = iv.getTag().toString();
                    if(tag.equals(R.mipmap.arrow_down_gray+"")){
                        // Entries 11 and 13 never expand: a tap opens the plan overlay and the
                        // arrow tag stays down, so every tap on them reopens it.
                        if(id ==11 ){
                            reload_MemberPlan();
                        }else if(id ==13 ){
                            reload_SuperPalPlan();
                        }else{
                            // Example: tapping a collapsed ordinary row turns the arrow up and
                            // shows the divider and the answer; the next tap takes the else branch
                            // and hides them again.
                            iv.setImageResource(R.mipmap.arrow_up_gray);
                            iv.setTag(R.mipmap.arrow_up_gray);
                            v_line.setVisibility(View.VISIBLE);
                            tv_subtitle.setVisibility(View.VISIBLE);
                        }

                    }else{
                        iv.setImageResource(R.mipmap.arrow_down_gray);
                        iv.setTag(R.mipmap.arrow_down_gray);
                        v_line.setVisibility(View.GONE);
                        tv_subtitle.setVisibility(View.GONE);
                    }
                }
            });

            ll_list.addView(v);


        }

        void reload_MemberPlan(){
            // A cached array skips the request; otherwise a separate loading dialog covers the
            // fetch.
            if(ja_plan != null){
                planList(ja_plan);
            }else{
                D_Loading load = new D_Loading(ct);
                load.show();

                Post post = new Post(ct,All.rootUrl+"/API.php?ReqType=MemberPlan_List");
                post.postListener = new Post.PostListener() {
                    @Override
                    public void OnFinish(String result) {
                        try{
                            JSONObject jo = new JSONObject(result);
                            if(jo.getBoolean("Result")){
                                // The loading dialog is dismissed on every branch.
                                load.dismiss();
                                // Stored on the activity, so it outlives this FAQ row and is
                                // reused by any later tap.
                                ja_plan = jo.getJSONArray("ja_plan");
                                planList(ja_plan);

                            }else{
                                load.dismiss();
                                All.toast(jo.getString("Msg"),ct);
                            }

                        }catch (Exception ex){
                            load.dismiss();
                            All.Logd("19461=>"+ex.toString());
                            All.toast("19461=>"+ex.toString(),ct);
                        }
                    }
                };
                post.GO();
            }

        }

        void reload_SuperPalPlan(){
            if(ja_super != null){
                SuperList(ja_super);
            }else{
                D_Loading load = new D_Loading(ct);
                load.show();

                Post post = new Post(ct,All.rootUrl+"/API.php?ReqType=SuperPalPlan_List");
                post.postListener = new Post.PostListener() {
                    @Override
                    public void OnFinish(String result) {
                        try{
                            JSONObject jo = new JSONObject(result);
                            if(jo.getBoolean("Result")){
                                load.dismiss();
                                // This response uses the key ja_planList, unlike ja_plan for
                                // member plans.
                                ja_super = jo.getJSONArray("ja_planList");
                                SuperList(ja_super);

                            }else{
                                load.dismiss();
                                All.toast(jo.getString("Msg"),ct);
                            }

                        }catch (Exception ex){
                            load.dismiss();
                            All.Logd("19461=>"+ex.toString());
                        }
                    }
                };
                post.GO();
            }

        }

        void planList(JSONArray ja_plan){
            try{
                // Clears whatever either plan list left in the shared container before adding the
                // member plans.
                ll_plan.removeAllViews();
                for (int i=0;i<ja_plan.length();i++){
                    JSONObject jo = ja_plan.getJSONObject(i);
                    MemberPlan mp = new MemberPlan();
                    mp.setByJo(jo);
                    mp.updateUI_FAQ(ct);
                    // Each MemberPlan builds its view in updateUI_FAQ, and the view is attached
                    // here; an exception stops the loop before the overlay is shown, so the
                    // overlay keeps its current visibility.
                    ll_plan.addView(mp.v_member_plan);
                }
                //show
                rl_plan.setVisibility(View.VISIBLE);


            }catch (Exception ex){
                All.Logd("0787=>"+ex.toString());
            }
        }


        void SuperList(JSONArray ja_planList){
            try{
                // Same flow as planList, but with SuperPlan views added to the shared ll_plan.
                ll_plan.removeAllViews();
                for (int i=0;i<ja_planList.length();i++){
                    JSONObject jo = ja_planList.getJSONObject(i);
                    SuperPlan sp = new SuperPlan();
                    sp.setByJo(jo);
                    sp.updateUI_FAQ(ct);
                    ll_plan.addView(sp.v_super_plan);
                }
                //show
                rl_plan.setVisibility(View.VISIBLE);


            }catch (Exception ex){
                All.Logd("6172=>"+ex.toString());
            }
        }



    }

}
