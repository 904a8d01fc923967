/*
 * Shows the details of one chat room: both participants' photos, names, comments and 0–5 star
 * ratings, the minutes, a consultation advice text and a bar chart of timed scores. onCreate takes
 * the room from SpaQall.TempRoom, binds the views, then getRoom posts the room id to the server.
 * When the reply's Result is true, the returned chatRoom object becomes the new room, its ja_nlp
 * array is drawn as bars by update_nlpUI, and updateUI fills every other view. Until that reply
 * arrives, the screen shows only layout defaults, because onCreate never calls updateUI itself.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_ChatRoom_Detail extends AppCompatActivity {
    /**
     * The Context used for the loading dialog, the Post request, view inflation, images and
     * toasts.
     */
    Context             ct = this;
    Button              btn_back;
    TextView            tv1,tv2,tv3,tv4,tv5,tv6,tv_mins,tv_talker_Comment,tv_CP_Comment,tv_talker_name,tv_CP_name,tv_talker_rating,tv_CP_rating;
    LinearLayout        ll_fb,ll_CP_fb,ll_cons_fb,ll_nlp,ll_nlp_block;
    ImageView           iv_CP_photo,iv_talker_photo,iv_CP_star_01,iv_CP_star_02,iv_CP_star_03,iv_CP_star_04,iv_CP_star_05,iv_talker_star_01,iv_talker_star_02,iv_talker_star_03,iv_talker_star_04,iv_talker_star_05;
    /**
     * Starts as the shared SpaQall.TempRoom. After a successful fetch it is replaced by a new
     * ChatRoom, so later reads here never change TempRoom.
     */
    ChatRoom            room;
    D_Loading           d_loading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chatroom_detail);
        // Must be set before getRoom, which reads room.id; a null TempRoom would fail there.
        room=SpaQall.TempRoom;
        InitUI();
        setUI();
        setActions();
        getRoom();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity as SpaQall.ctnow each time it comes to the front.
        SpaQall.ctnow=this;
    }

    void InitUI(){
        final View root = findViewById(android.R.id.content).getRootView();
        SpaQall.InitLanUI(ct,root);
    }

    void setUI(){
        btn_back=(Button)findViewById(R.id.btn_back);
        tv1=(TextView)findViewById(R.id.tv_1);
        tv2=(TextView)findViewById(R.id.tv_2);
        tv3=(TextView)findViewById(R.id.tv_3);
        tv4=(TextView)findViewById(R.id.tv_4);
        tv5=(TextView)findViewById(R.id.tv_5);
        tv6=(TextView)findViewById(R.id.tv_6);
        tv_mins=(TextView)findViewById(R.id.tv_mins);
        tv_talker_name=(TextView)findViewById(R.id.tv_talker_name);
        tv_CP_name=(TextView)findViewById(R.id.tv_CP_name);

        tv_talker_rating=(TextView)findViewById(R.id.tv_talker_rating);
        tv_CP_rating=(TextView)findViewById(R.id.tv_CP_rating);
        iv_CP_photo=(ImageView)findViewById(R.id.iv_CP_photo);
        iv_talker_photo=(ImageView)findViewById(R.id.iv_talker_photo);

        iv_CP_star_01=(ImageView)findViewById(R.id.iv_CP_star_01);
        iv_CP_star_02=(ImageView)findViewById(R.id.iv_CP_star_02);
        iv_CP_star_03=(ImageView)findViewById(R.id.iv_CP_star_03);
        iv_CP_star_04=(ImageView)findViewById(R.id.iv_CP_star_04);
        iv_CP_star_05=(ImageView)findViewById(R.id.iv_CP_star_05);

        iv_talker_star_01=(ImageView)findViewById(R.id.iv_talker_star_01);
        iv_talker_star_02=(ImageView)findViewById(R.id.iv_talker_star_02);
        iv_talker_star_03=(ImageView)findViewById(R.id.iv_talker_star_03);
        iv_talker_star_04=(ImageView)findViewById(R.id.iv_talker_star_04);
        iv_talker_star_05=(ImageView)findViewById(R.id.iv_talker_star_05);
        tv_talker_Comment=(TextView)findViewById(R.id.tv_talker_Comment);
        tv_CP_Comment=(TextView)findViewById(R.id.tv_CP_Comment);

        ll_fb=(LinearLayout)findViewById(R.id.ll_fb);
        ll_CP_fb=(LinearLayout)findViewById(R.id.ll_CP_fb);
        ll_cons_fb=(LinearLayout)findViewById(R.id.ll_cons_fb);

        ll_nlp=(LinearLayout)findViewById(R.id.ll_nlp);
        ll_nlp_block=(LinearLayout)findViewById(R.id.ll_nlp_block);
        // Emptied so the chart holds only the bars that update_nlpUI adds for the current reply.
        ll_nlp.removeAllViews();
    }

    void setActions(){
        btn_back.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {finish();}});
    }

    void getRoom(){

        // A local dialog captured by the listener so it can be dismissed when the reply arrives.
        final D_Loading d_loading=new D_Loading(ct);
        d_loading.show();
        // The "nlp" field asks the server to include the ja_nlp score array alongside the chatRoom
        // object.
        Post p=new Post(ct,All.rootUrl+"/API.php?ReqType=ChatRoom_Get");
        p.AddField("id", room.id+"");
        p.AddField("nlp", "nlp");
        p.postListener = new Post.PostListener() {
            @Override public void OnFinish(String response) {
                try{
                    // Dismissed before parsing, so the dialog closes even if the JSON is
                    // malformed; any exception after this point is only logged.
                    d_loading.dismiss();
                    JSONObject jo=new JSONObject(response);
                    if (jo.getBoolean("Result")){
                        JSONObject jo_chatRoom=jo.getJSONObject("chatRoom");
                        JSONArray ja_nlp=jo.getJSONArray("ja_nlp");
                        // A fresh ChatRoom is filled from the reply instead of the shared
                        // TempRoom.
                        room=new ChatRoom();
                        room.setByJO(jo_chatRoom);
                        // The bars are drawn before updateUI. If either getJSONObject or
                        // getJSONArray throws, neither method runs.
                        update_nlpUI(ja_nlp);
                        updateUI();
                    }
                    else{All.toast("085=>"+jo.getString("Msg"),ct);}
                }
                catch (Exception e){All.Logd("151819=>"+e.toString());}
            }
        };
        p.GO();

    }

    void updateUI(){
        // True when the current user is either the CP or the talker; only then is the score chart
        // block shown.
        Boolean isMine=User.me.Id==room.CP.Id ||   User.me.Id==room.talker.Id;
        ll_nlp_block.setVisibility(isMine ? View.VISIBLE : View.GONE);
        // For a room with isCons false, both feedback blocks show and ll_cons_fb is hidden. For an
        // isCons room, ll_fb shows only to users with isCons, and ll_CP_fb shows only to the
        // others.
        ll_fb.setVisibility((!room.isCons || (User.me.isCons)) ? View.VISIBLE : View.GONE);
        ll_CP_fb.setVisibility((!room.isCons || (!User.me.isCons)) ? View.VISIBLE : View.GONE);
        ll_cons_fb.setVisibility(room.isCons ? View.VISIBLE : View.GONE);
        All.PutImage(iv_CP_photo,room.CP.photoUrl_128,ct,"2311");
        All.PutImage(iv_talker_photo,room.talker.photoUrl_128,ct,"22177");
        tv_talker_name.setText(room.talker.username);
        tv_talker_Comment.setText(room.stCP);
        tv_CP_name.setText(room.CP.username);
        tv_CP_Comment.setText(room.stTalker);
        Set_CP_rating(room.ratingCP);
        Set_talker_rating(room.ratingTalker);
        tv_mins.setText(room.mins);
        // consEvalu may be absent, so the advice text is set only when it exists; tv_advice is
        // looked up here rather than in setUI.
        if (room.consEvalu!=null){((TextView)findViewById(R.id.tv_advice)).setText(room.consEvalu.advice);}
    }

    /**
     * Appends one inflated v_nlp view per entry, each labelled with its "time" and sized by its
     * "score". An entry missing a field is logged and skipped, and the rest are still drawn.
     */
    void update_nlpUI(JSONArray ja_nlp){
        for(int ii=0;ii<ja_nlp.length();ii++){
            try {
                JSONObject jo = ja_nlp.getJSONObject(ii);
                String time = jo.getString("time");
                double score = jo.getDouble("score");
                // A baseline sits 160 dp down. Positive scores grow upward to it, and negative
                // ones hang below it. For example, 0.75 gives height 120 and top 40, spanning
                // 40–160, while −0.5 gives height 80 and top 160, spanning 160–240.
                double factor = 160;
                double topMargin;
                double height;
                if (score >= 0) {
                    height = score * factor;
                    topMargin = factor - height;
                    // A score of exactly 0 would give an invisible bar, so an 8 dp stub is placed
                    // at 156–164, centred on the baseline.
                    if (height == 0) {
                        height = 8;
                        topMargin = 156;
                    }
                } else {
                    height = -score * factor;
                    topMargin = factor;
                }

                int h = dp_to_px(height);
                int tp = dp_to_px(topMargin);
                View v = LayoutInflater.from(ct).inflate(R.layout.v_nlp, null);
                View v_bar = v.findViewById(R.id.v_bar);
                TextView tv_time = v.findViewById(R.id.tv_time);
                tv_time.setText(time);
                // Set before the view is added to ll_nlp, so the first layout pass uses this
                // height.
                v_bar.getLayoutParams().height = h;
                setMargins(v_bar, 0, tp, 0, 0);
                // Colour bands step by 0.25 and include their lower bound; the top band also
                // includes 1. A score outside −1..1 matches no band and keeps the layout's default
                // background.
                if (score >= .5 && score <= 1) {
                    v_bar.setBackground(getDrawable(R.drawable.sha_bg_cr40_fdd33a));
                } else if (score >= .25 && score < .5) {
                    v_bar.setBackground(getDrawable(R.drawable.sha_bg_cr40_ff66c1));
                } else if (score >= 0 && score < .25) {
                    v_bar.setBackground(getDrawable(R.drawable.sha_bg_cr40_f7931e));
                } else if (score >= -.25 && score < 0) {
                    v_bar.setBackground(getDrawable(R.drawable.sha_bg_cr40_02cc89));
                } else if (score >= -.5 && score < -.25) {
                    v_bar.setBackground(getDrawable(R.drawable.sha_bg_cr40_29ab12));
                } else if (score >= -1 && score < -.5) {
                    v_bar.setBackground(getDrawable(R.drawable.sha_bg_cr40_808080));
                }
                ll_nlp.addView(v);
            }
            catch (Exception e){All.Logd("151777=>"+e.toString());}
        }
    }

    /**
     * Applies the margins only when the view's params are MarginLayoutParams; for any other kind,
     * the call does nothing.
     */
    void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Scales by screen density and rounds half up, so 120 dp at density 2.625 becomes 315.0 + 0.5,
     * which truncates to 315 px.
     */
    int dp_to_px(double dp) {
        double px = dp * ct.getResources().getDisplayMetrics().density;
        return (int)(px + 0.5);
    }

    /**
     * Shows the integer rating with ".0" appended and fills star n when the rating is at least n.
     * A rating of 3 gives "3.0" with three full and two empty stars; above 5 fills all five, and 0
     * or below fills none.
     */
    void Set_CP_rating(int rating) {

        tv_CP_rating.setText(rating+".0");
        iv_CP_star_01.setImageResource((rating>0  ?  R.mipmap.star_gold_full : R.mipmap.star_gold_empty));
        iv_CP_star_02.setImageResource((rating>1  ?  R.mipmap.star_gold_full : R.mipmap.star_gold_empty));
        iv_CP_star_03.setImageResource((rating>2  ?  R.mipmap.star_gold_full : R.mipmap.star_gold_empty));
        iv_CP_star_04.setImageResource((rating>3  ?  R.mipmap.star_gold_full : R.mipmap.star_gold_empty));
        iv_CP_star_05.setImageResource((rating>4  ?  R.mipmap.star_gold_full : R.mipmap.star_gold_empty));

    }

    /**
     * Same star rule as Set_CP_rating, applied to the talker's text and five stars.
     */
    void Set_talker_rating(int rating) {
        tv_talker_rating.setText(rating+".0");
        iv_talker_star_01.setImageResource((rating>0  ?  R.mipmap.star_gold_full : R.mipmap.star_gold_empty));
        iv_talker_star_02.setImageResource((rating>1  ?  R.mipmap.star_gold_full : R.mipmap.star_gold_empty));
        iv_talker_star_03.setImageResource((rating>2  ?  R.mipmap.star_gold_full : R.mipmap.star_gold_empty));
        iv_talker_star_04.setImageResource((rating>3  ?  R.mipmap.star_gold_full : R.mipmap.star_gold_empty));
        iv_talker_star_05.setImageResource((rating>4  ?  R.mipmap.star_gold_full : R.mipmap.star_gold_empty));

    }


}
