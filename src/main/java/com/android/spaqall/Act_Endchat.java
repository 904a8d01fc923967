/*
 * Shows the end-of-chat screen, where the local user rates the other participant, picks written
 * feedback, chooses whether the chat is made public and submits it all. onCreate resets the shared
 * public title and tags, takes the room from Static_Data, works out whether the local user is the
 * room's CP, binds views and listeners, then fetches the room from the server. That reply
 * refreshes the room object and drives updateUI and updateNlpUI, which build the counterpart's
 * profile, the evaluation shortcuts, the feedback options, the duration digits and a bar chart of
 * per-time scores. EndChat posts the collected values under CP or talker field names and closes
 * the screen only on success. The public choice lives in static SpaQall fields, which onResume
 * reads again each time the screen returns to the front after rl_yes opens Act_Is_Public_Chat.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_Endchat extends AppCompatActivity {
    /**
     * Activity context reused for dialogs, inflation, toasts and Post requests, including inside
     * anonymous listeners where this would refer to the listener.
     */
    Context ct = this;

    /**
     * Room being closed; filled from Static_Data in onCreate and then updated by setByJO when the
     * server reply arrives.
     */
    ChatRoom EndRoom;
    View act_v;
    LinearLayout ll_evaluation, ll_nlp, ll_nlp_block, ll_feedback, ll_pub, ll_eva;
    RelativeLayout rl_yes, rl_no, rl_rating, rl_ip;
    Button btn_done;
    EditText et_text, et_advice, et_model;
    HorizontalScrollView hv_eva;
    ImageView iv_yes, iv_no, iv_01, iv_02, iv_03, iv_04, iv_05, iv_left, iv_right;
    TextView tv_feedback, tv_evaluation, tv_en_834;

    /**
     * Stars chosen, 0 to 5; it stays 0 and is sent as "0" when the user never taps a star.
     */
    int give_rating = 0;
    /**
     * Room_isCP picks the role for every request field name and decides which sections are hidden;
     * isEnding stops EndChat from sending a second request while one is pending.
     */
    Boolean Room_isCP = false, isEnding = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_endchat);
        // The order matters: InitUI translates the tree and sets tv_en_834, setUI binds the views
        // and sets iv_yes's tag, setActions needs those views, and getRoom's reply writes into
        // them; any exception along the way only shows a toast and leaves the screen partly set
        // up.
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
            // Clearing the shared public title and tags means a new end screen starts private,
            // since onResume treats an empty title as not public.
            SpaQall.EndChatPubTag.clear();
            SpaQall.EndChatPubTitle = "";
            EndRoom = Static_Data.End_Room;
            // True when the local user is the room's CP; otherwise the user is treated as the
            // talker.
            Room_isCP = EndRoom.CP.Id == User.me.Id;

            InitUI();
            setUI();
            setActions();

            getRoom();
        }catch (Exception e){All.toast("1116=>"+e.toString(),ct);}
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each return to the front derives the public toggle from the shared title again, so a
        // non-empty title present at that moment shows as public.
        SpaQall.ctnow = this;
        PublicUI(!SpaQall.EndChatPubTitle.isEmpty());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Sets the two radio icons and stores the choice as an Integer tag on iv_yes, 1 for public and
     * 0 for private; EndChat casts that tag to int, so it must be set first, which setUI does.
     */
    void PublicUI(Boolean isPublic){
        iv_no.setImageResource(isPublic?R.mipmap.round_uncheck:R.mipmap.round_checked);
        iv_yes.setImageResource(isPublic?R.mipmap.round_checked:R.mipmap.round_uncheck);
        iv_yes.setTag(isPublic?1:0);
    }

    void InitUI(){
        // This act_v is a local variable; the field of the same name is set later in setUI and
        // used by updateUI.
        View act_v = findViewById(android.R.id.content).getRootView();
        SpaQall.InitLanUI(ct,act_v);
        ((TextView) findViewById(R.id.tv_evaluation)).setText(SpaQall.getLA("en_675"));

        tv_en_834 = findViewById(R.id.tv_en_834);
        tv_en_834.setText("*"+SpaQall.getLA("en_834"));
        // The note below the feedback shows only when the third feedback option is picked, and
        // tapping it opens a dialog of five translated lines joined by newlines.
        tv_en_834.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                D_OK d_ok = new D_OK(ct);
                d_ok.iv_icon.setImageResource(R.mipmap.charge_description);
                d_ok.tv_title.setText(SpaQall.getLA("en_835"));
                String tv = "";
                tv += SpaQall.getLA("en_836") + "\n";
                tv += SpaQall.getLA("en_837") + "\n";
                tv += SpaQall.getLA("en_838") + "\n";
                tv += SpaQall.getLA("en_839") + "\n";
                tv += SpaQall.getLA("en_840");
                d_ok.tv_subTitle.setText(tv);
                d_ok.show();
            }
        });

    }

    /**
     * Binds the views, clears both containers so a rebuild never duplicates rows, and starts with
     * the private choice selected.
     */
    void setUI(){
        act_v = findViewById(android.R.id.content).getRootView();
        btn_done = findViewById(R.id.btn_done);
        et_text = findViewById(R.id.et_text);
        et_advice = findViewById(R.id.et_advice);
        et_model = findViewById(R.id.et_model);
        rl_yes = findViewById(R.id.rl_yes);
        rl_no = findViewById(R.id.rl_no);
        rl_ip = findViewById(R.id.rl_ip);
        rl_rating = findViewById(R.id.rl_rating);
        tv_evaluation = findViewById(R.id.tv_evaluation);
        tv_feedback = findViewById(R.id.tv_feedback);
        iv_no = findViewById(R.id.iv_no);
        iv_yes = findViewById(R.id.iv_yes);
        ll_evaluation = findViewById(R.id.ll_evaluation);
        ll_nlp = findViewById(R.id.ll_nlp);
        ll_nlp_block = findViewById(R.id.ll_nlp_block);
        ll_feedback = findViewById(R.id.ll_feedback);
        ll_pub = findViewById(R.id.ll_pub);
        ll_eva = findViewById(R.id.ll_eva);
        iv_01 = findViewById(R.id.iv_01);
        iv_02 = findViewById(R.id.iv_02);
        iv_03 = findViewById(R.id.iv_03);
        iv_04 = findViewById(R.id.iv_04);
        iv_05 = findViewById(R.id.iv_05);
        iv_left = findViewById(R.id.iv_left);
        iv_right = findViewById(R.id.iv_right);
        hv_eva = findViewById(R.id.hv_eva);

        ll_evaluation.removeAllViews();
        ll_nlp.removeAllViews();
        et_text.setHint(SpaQall.getLA("en_139"));
        PublicUI(false);
    }

    void setActions(){
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EndChat();
            }
        });
        // Tapping here only opens Act_Is_Public_Chat; the icons change afterwards, through
        // onResume, and only if the shared title is then non-empty.
        rl_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it  = new Intent(ct,Act_Is_Public_Chat.class);
                ct.startActivity(it);
            }
        });
        // Private resets the icons and the tag but leaves the shared title and tags as they are;
        // EndChat sends those only when the tag is 1.
        rl_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PublicUI(false);
            }
        });
        // Each star passes its position, so tapping the fourth star calls SetRating(4).
        iv_01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetRating(1);
            }
        });
        iv_02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetRating(2);
            }
        });
        iv_03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetRating(3);
            }
        });
        iv_04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetRating(4);
            }
        });
        iv_05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SetRating(5);
            }
        });
        // Fills the editable field with the device model; the user may change the text before it
        // is sent.
        et_model.setText(""+ Build.MODEL);


        // One step of 108 dp converted to pixels and rounded; at density 3.0 that is 324.5, cut to
        // 324.
        final int movePX = (int) (108 * ct.getResources().getDisplayMetrics().density + 0.5f);
        iv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // move one step (108dp) to the left
                int moveDX = (int) (108 * ct.getResources().getDisplayMetrics().density + 0.5f);
                // Scrolls to an absolute position: the current offset minus one step.
                hv_eva.scrollTo(hv_eva.getScrollX()-moveDX,0);
            }
        });
        iv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // move one step (108dp) to the right
                hv_eva.scrollTo(hv_eva.getScrollX()+movePX,0);
            }
        });
    }

    /**
     * Fetches the room with the nlp flag. When Result is true, the reply's chatRoom updates
     * EndRoom before updateUI reads it, and then ja_nlp draws the bars. The loading dialog is
     * dismissed before parsing, so it closes even when parsing throws, and a parse error is only
     * logged.
     */
    void getRoom(){
        final D_Loading d_loading = new D_Loading(ct);
        d_loading.show();
        Post post = new Post(ct,All.rootUrl + "/API.php?ReqType=ChatRoom_Get");
        post.AddField("id",""+EndRoom.id);
        post.AddField("nlp","nlp");
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String response) {
                try {
                    d_loading.dismiss();
                    JSONObject jo = new JSONObject(response);
                    if(jo.getBoolean("Result")){
                        JSONObject jo_chatRoom = jo.getJSONObject("chatRoom");
                        JSONArray ja_nlp = jo.getJSONArray("ja_nlp");
                        EndRoom.setByJO(jo_chatRoom);
                        updateUI();
                        updateNlpUI(ja_nlp);
                    }else{
                        String msg = jo.getString("Msg");
                        All.toast(msg, ct);
                    }
                }catch (Exception e){All.Logd("151819=>"+e.toString());}
            }
        };
        post.GO();
    }

    void updateUI(){
        try {
            // Shows the other participant: the talker when the local user is CP, the CP otherwise.
            User u = Room_isCP?EndRoom.talker:EndRoom.CP;
            u.updateUI(ct,act_v);
            // A CP ending a consultation room sees neither the evaluation shortcuts nor the star
            // rating; every other case shows both.
            ll_eva.setVisibility(EndRoom.isCons&&Room_isCP?View.GONE:View.VISIBLE);
            rl_rating.setVisibility(EndRoom.isCons&&Room_isCP?View.GONE:View.VISIBLE);
            ll_pub.setVisibility(View.GONE);

            updateEndFD();
            updateFBUI();
            TimeCount(EndRoom.duration);
            // Runs last; when the room has a linkOutBy value, it stores the room in
            // SpaQall.TempRoom and opens Act_VideoNoti over this screen.
            checkVideo();
        }catch (Exception e){All.Logd("70118=>"+e.toString());}
    }

    /**
     * Rebuilds the ten evaluation shortcuts in the array's order; each of these keys has an icon
     * case in EndFD, so every row gets an icon.
     */
    void updateEndFD(){
        try{
            ll_evaluation.removeAllViews();
            String[] array = {
                    "en_394","en_392","en_391","en_396","en_395",
                    "en_405","en_398","en_400","en_402","en_403"
            };
            for (int i = 0; i < array.length; i++) {
                EndFD item = new EndFD();
                ll_evaluation.addView(item.updateUI(array[i]));
            }
        }catch (Exception e){All.Logd("70477=>"+e.toString());}
    }

    void checkVideo(){
        if(EndRoom.linkOutBy!=null){
            SpaQall.TempRoom = EndRoom;
            startActivity(new Intent(ct,Act_VideoNoti.class));
        }
    }

    /**
     * Draws one bar per entry of the score array. A score s of 0 or more gets height s*160 dp and
     * top margin 160 - s*160, so the two sum to 160: s=0.5 gives 80 and 80. Exactly 0 would have
     * no height, so it gets 8 dp with a margin of 156. A negative score keeps the margin at 160
     * and gets height -s*160, so s=-0.5 gives 80 dp. Both values pass through dp_to_px before use.
     */
    void updateNlpUI(JSONArray JA){
        try{
            ll_nlp.removeAllViews();
            for (int i = 0; i < JA.length(); i++) {
                JSONObject jo = JA.getJSONObject(i);
                String time = jo.getString("time");
                double vt = 160;
                double vh = jo.getDouble("score");

                if(vh>=0){
                    vh = vh*vt;
                    vt=vt-vh;
                    if(vh==0){vh=8;vt=vt-4;}
                }else{
                    vh = -vh*vt;
                }
                vh = dp_to_px(vh);
                vt = dp_to_px(vt);

                final View v_nlp = LayoutInflater.from(ct).inflate(R.layout.v_nlp,null);
                View item = v_nlp.findViewById(R.id.v_bar);
                TextView tv_time = v_nlp.findViewById(R.id.tv_time);
                tv_time.setText(time);
                item.getLayoutParams().height = (int) vh;
                setMargins(item,0, (int) vt,0,0);
                // The unscaled score picks the color; values outside -1 to 1 match no branch and
                // keep the layout's default background.
                double score = jo.getDouble("score");
                //0.5 ~ 1            0.25 ~ 0.5         0.0 ~ 0.25         -0.25 ~ 0.0
                //#fdd33a            #ff66c1            #f7931e            #02cc89
                //-0.5 ~ -0.25       -1.0 ~ -0.5
                //#29ab12            #808080
                if(score>=0.5&&score<=1){item.setBackground(getDrawable(R.drawable.sha_bg_cr40_fdd33a));}
                else if(score>=0.25&&score<0.5){item.setBackground(getDrawable(R.drawable.sha_bg_cr40_ff66c1));}
                else if(score>=0&&score<0.25){item.setBackground(getDrawable(R.drawable.sha_bg_cr40_f7931e));}
                else if(score>=-0.25&&score<0){item.setBackground(getDrawable(R.drawable.sha_bg_cr40_02cc89));}
                else if(score>=-0.5&&score<-0.25){item.setBackground(getDrawable(R.drawable.sha_bg_cr40_29ab12));}
                else if(score>=-1&&score<-0.5){item.setBackground(getDrawable(R.drawable.sha_bg_cr40_808080));}
                
                ll_nlp.addView(v_nlp);
            }
        }catch (Exception e){All.Logd("10877=>"+e.toString());}
    }

    /**
     * Builds four feedback options, and only the first row shows its top view. Tapping one copies
     * its text into tv_feedback and collapses the list. The note appears only for the third
     * option, and rl_ip is hidden only for the first.
     */
    void updateFBUI(){
        try{
            ll_feedback.removeAllViews();
            ArrayList<String> arr = new ArrayList<>();
            arr.add(SpaQall.getLA("en_20"));
            arr.add(SpaQall.getLA("en_387"));
            arr.add(SpaQall.getLA("en_388"));
            arr.add(SpaQall.getLA("en_389"));

            for (int i = 0; i < arr.size(); i++) {
                View v = LayoutInflater.from(ct).inflate(R.layout.v_end_feedback,null);
                TextView tv_text = v.findViewById(R.id.tv_text);
                RelativeLayout rl_block = v.findViewById(R.id.rl_block);
                View v_top = v.findViewById(R.id.v_top);
                v_top.setVisibility(i==0?View.VISIBLE:View.GONE);

                tv_text.setText(arr.get(i));
                String s = arr.get(i);
                rl_block.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tv_feedback.setText(s);
                        tv_en_834.setVisibility(s.equals(SpaQall.getLA("en_388"))?View.VISIBLE:View.GONE);
                        ll_feedback.setVisibility(View.GONE);
                        rl_ip.setVisibility(s.equals(SpaQall.getLA("en_20"))?View.GONE:View.VISIBLE);
                    }
                });
                ll_feedback.addView(v);
            }
        }catch (Exception e){All.Logd("1417=>"+e.toString());}
    }

    /**
     * Changes margins only when the view's params support them; any other params type is left as
     * it is and no layout is requested.
     */
    static void setMargins (View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }
    /**
     * Adding 0.5 before the cast rounds positive values to the nearest pixel: 80 dp at density 2.0
     * gives 160.5, cut to 160.
     */
    int dp_to_px(double dp){
        return (int) ((dp) * ct.getResources().getDisplayMetrics().density + 0.5);
    }

    /**
     * Star n is full when r is at least n, so r=3 fills the first three stars and r=0 empties all
     * five.
     */
    void SetRating(int r){
        try{
            give_rating = r;
            iv_01.setImageResource(r>0?R.mipmap.star_gold_full:R.mipmap.star_gold_empty);
            iv_02.setImageResource(r>1?R.mipmap.star_gold_full:R.mipmap.star_gold_empty);
            iv_03.setImageResource(r>2?R.mipmap.star_gold_full:R.mipmap.star_gold_empty);
            iv_04.setImageResource(r>3?R.mipmap.star_gold_full:R.mipmap.star_gold_empty);
            iv_05.setImageResource(r>4?R.mipmap.star_gold_full:R.mipmap.star_gold_empty);
        }catch (Exception e){All.Logd("1744=>"+e.toString());}
    }

    /**
     * Splits a duration in seconds into two-digit hours, minutes and seconds, one digit per view.
     * For 3725 seconds: hours 3725/3600=1 gives 0 and 1, minutes 3725%3600/60=2 gives 0 and 2, and
     * seconds 3725%60=5 gives 0 and 5, shown as 01 02 05.
     */
    void TimeCount(int duration){
        TextView tv_1 = findViewById(R.id.tv_1);
        TextView tv_2 = findViewById(R.id.tv_2);
        TextView tv_3 = findViewById(R.id.tv_3);
        TextView tv_4 = findViewById(R.id.tv_4);
        TextView tv_5 = findViewById(R.id.tv_5);
        TextView tv_6 = findViewById(R.id.tv_6);
        
        String s1 = ""+ (duration/3600)/10;
        String s2 = ""+ (duration/3600)%10;
        String s3 = ""+ (duration%3600/60)/10;
        String s4 = ""+ (duration%3600/60)%10;
        String s5 = ""+ (duration%60)/10;
        String s6 = ""+ (duration%60)%10;
        tv_1.setText(s1);
        tv_2.setText(s2);
        tv_3.setText(s3);
        tv_4.setText(s4);
        tv_5.setText(s5);
        tv_6.setText(s6);
    }

    void EndChat() {
        // Blocks repeat taps while a request is in flight. It resets on a failed or unreadable
        // reply; success closes the screen.
        if(isEnding){return;}
        isEnding = true;
        final D_Loading d_loading = new D_Loading(ct);
        d_loading.show();
        // The role picks both the endpoint and every field name, so the server receives the CP's
        // or the talker's side of the same room.
        String ReqType = Room_isCP?"EndChat_CP":"EndChat_Talker";
        Post p = new Post(ct,All.rootUrl + "/API.php?ReqType="+ReqType);
        p.AddField("chatRoomId",""+EndRoom.id);
        // The public flag comes from iv_yes's tag, as set by PublicUI.
        p.AddField(Room_isCP?"publicCP":"publicTalker",(int)iv_yes.getTag()==1?"1":"0");
        // The rating goes into the other role's field: a CP rates the talker, and a talker rates
        // the CP.
        p.AddField(Room_isCP?"ratingTalker":"ratingCP",""+give_rating);
        p.AddField(Room_isCP?"stCP":"stTalker",et_text.getText().toString().trim());
        p.AddField(Room_isCP?"modelCP":"modelTalker",et_model.getText().toString().trim());
        p.AddField(Room_isCP?"adviceCP":"adviceTalker",et_advice.getText().toString().trim());
        // The title and tag ids are sent only when public is chosen. A blank title is skipped, and
        // each tag id goes out as a repeated talkerTagId[] field, whichever role is ending.
        if((int)iv_yes.getTag()==1){
            String tt = SpaQall.EndChatPubTitle;
            if(!tt.trim().isEmpty()){p.AddField(Room_isCP?"titleCP":"chatTitle",tt);}
            for (int i = 0; i < SpaQall.EndChatPubTag.size(); i++) {
                String tc = SpaQall.EndChatPubTag.get(i).id+"";
                p.AddField("talkerTagId[]",tc);
            }
        }
        // The first option's text counts as no feedback and is not sent; any other text currently
        // in tv_feedback is sent trimmed.
        if(!tv_feedback.getText().toString().trim().equals(SpaQall.getLA("en_20"))){
            p.AddField(Room_isCP?"sysfbCP":"sysfbTalker",tv_feedback.getText().toString().trim());
        }
        p.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String response) {
                try {
                    d_loading.dismiss();
                    JSONObject jo = new JSONObject(response);
                    // Success closes the screen; since back presses are ignored, this finish() is
                    // the only exit this class provides.
                    if(jo.getBoolean("Result")){
                        finish();
                    }else{
                        isEnding = false;
                        // For noQoins, the shortfall is qoinsToPay minus qoinsPrePay, for example
                        // 50 - 30 = 20. That number replaces #### in the prompt, and the prompt's
                        // OK action starts a purchase. A negative shortfall shows no prompt.
                        if(jo.getString("errorCode").equals("noQoins")){
                            int qoinsPrePay = jo.getInt("qoinsPrePay");
                            int qoinsToPay = jo.getInt("qoinsToPay");
                            final int errPay = qoinsToPay-qoinsPrePay;
                            if(errPay>=0){
                                final D_YN d_yn = new D_YN(ct);
                                d_yn.tv_title.setText(SpaQall.getLA("en_323"));
                                String tv = SpaQall.getLA("en_542").replace("####",""+(errPay));
                                d_yn.tv_subTitle.setText(tv);
                                d_yn.iv_photo.setImageResource(R.mipmap.remind);
                                d_yn.lsn = new D_YN.LSN() {
                                    @Override
                                    public void run_ok() {
                                        SpaQall.Purchase(ct);
                                        d_yn.dismiss();
                                    }
                                };
                                d_yn.show();
                            }
                        }else{
                            String msg = jo.getString("Msg");
                            All.toast(msg, ct);
                        }
                    }
                }catch (Exception e){isEnding = false;All.toast(e.toString(),ct);}
            }
        };
        p.GO();
    }

    /**
     * One row of the evaluation list. Each instance builds a single row and keeps its translated
     * text for the row's listener, which copies the text into et_text and moves the cursor to the
     * end.
     */
    class EndFD {
        String gsText;
        View updateUI(String en_xxx){
            gsText = SpaQall.getLA(en_xxx);
            View v = LayoutInflater.from(ct).inflate(R.layout.v_evaluation,null);
            TextView tv_title = v.findViewById(R.id.tv_title);
            ImageView iv_icon = v.findViewById(R.id.iv_icon);
            RelativeLayout rl_block = v.findViewById(R.id.rl_block);
            tv_title.setText(gsText);
            rl_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    et_text.setText(gsText);
                    et_text.setSelection(et_text.getText().length());
                }
            });
            // Keys without a case keep whatever icon the row layout sets.
            switch (en_xxx){
                case "en_390":iv_icon.setImageResource(R.mipmap.forcp_01);break;
                case "en_391":iv_icon.setImageResource(R.mipmap.forcp_02);break;
                case "en_392":iv_icon.setImageResource(R.mipmap.forcp_03);break;
                case "en_393":iv_icon.setImageResource(R.mipmap.forcp_04);break;
                case "en_394":iv_icon.setImageResource(R.mipmap.forcp_05);break;
                case "en_395":iv_icon.setImageResource(R.mipmap.forcp_06);break;
                case "en_396":iv_icon.setImageResource(R.mipmap.forcp_07);break;
                case "en_397":iv_icon.setImageResource(R.mipmap.forcp_08);break;
                case "en_398":iv_icon.setImageResource(R.mipmap.fortalker_01);break;
                case "en_399":iv_icon.setImageResource(R.mipmap.fortalker_02);break;
                case "en_400":iv_icon.setImageResource(R.mipmap.fortalker_03);break;
                case "en_401":iv_icon.setImageResource(R.mipmap.fortalker_04);break;
                case "en_402":iv_icon.setImageResource(R.mipmap.fortalker_05);break;
                case "en_403":iv_icon.setImageResource(R.mipmap.fortalker_06);break;
                case "en_404":iv_icon.setImageResource(R.mipmap.fortalker_07);break;
                case "en_405":iv_icon.setImageResource(R.mipmap.fortalker_08);break;
            }
            return v;
        }
    }

    /**
     * Leaving this screen therefore depends on EndChat succeeding.
     */
    @Override
    public void onBackPressed() {
        // back navigation is disabled on this screen
    }
}
