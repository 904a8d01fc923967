/*
 * Shows and submits a consultant's evaluation of the chat room held in SpaQall.TempRoom. onCreate
 * binds the views and buttons, then getRoom fetches the room. Its reply refreshes the room, fills
 * the text fields from any existing evaluation and draws the score bars. Only after that does it
 * call ProbReload, so the problem-type grid is marked against the fresh evaluation. Done sends the
 * five trimmed texts and every checked problem type, as an update when the loaded room already had
 * an evaluation and as a create otherwise. The checked state lives only in view tags inside
 * gl_prob, which Done reads back.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_ConsEvalu extends AppCompatActivity {
    Context ct = this;
    View vRoot;
    ChatRoom Room;
    /**
     * Set by updateUI from whether the loaded room carries an evaluation. Done uses it to choose
     * between update and create, so it stays false, meaning create, until getRoom's reply arrives.
     */
    Boolean isEved = false;
    Button btn_back, btn_done;
    TextView tv_id;
    EditText et_desc, et_expect, et_points, et_advice, et_notice;
    GridLayout gl_prob;
    RelativeLayout rl_done;
    LinearLayout ll_nlp_block, ll_nlp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_consevalu);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Room is handed over from the previous screen through a static field. setUI reads Room.CP
        // right away, so Room must be set before the view setup runs.
        Room = SpaQall.TempRoom;
        InitUI();
        setUI();
        setActions();
        // getRoom runs last because its callbacks write into the views that setUI looked up.
        getRoom();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    void InitUI(){
        vRoot = findViewById(android.R.id.content).getRootView();
        SpaQall.InitLanUI(ct, vRoot);
        ((TextView)findViewById(R.id.tv_en_1362_2)).setText(SpaQall.getLA("en_1362"));
    }

    void setUI() {
        btn_done = (Button) findViewById(R.id.btn_done);
        btn_back = (Button) findViewById(R.id.btn_back);
        et_desc =   (EditText) findViewById(R.id.et_desc);
        et_expect =   (EditText) findViewById(R.id.et_expect);
        et_points =   (EditText) findViewById(R.id.et_points);
        et_advice =   (EditText) findViewById(R.id.et_advice);
        et_notice =   (EditText) findViewById(R.id.et_notice);
        gl_prob =   (GridLayout) findViewById(R.id.gl_prob);
        tv_id =  (TextView) findViewById(R.id.tv_id);
        rl_done =   (RelativeLayout) findViewById(R.id.rl_done);
        ll_nlp_block =   (LinearLayout) findViewById(R.id.ll_nlp_block);
        ll_nlp =   (LinearLayout) findViewById(R.id.ll_nlp);

        ll_nlp.removeAllViews();
        TextView tv_remind = (TextView) findViewById(R.id.tv_remind);
        // Only rooms whose consultant data has type 1 show the sentiment block and the reminder
        // text. For any other type the block is hidden and the text is emptied.
        Boolean isTypeOne = Room.CP.consdata.typeId == 1;
        ll_nlp_block.setVisibility(isTypeOne ? View.VISIBLE : View.GONE);
        tv_remind.setText(isTypeOne ? SpaQall.getLA("en_1330") : "");

        // Every hint uses the same localized template, with its #### placeholder replaced by a
        // per-field number: 100 for the description, 300 for the expectation and 500 for the rest.
        et_desc.setHint(SpaQall.getLA("en_562").replace("####", "100"));
        et_expect.setHint(SpaQall.getLA("en_562").replace("####", "300"));
        et_points.setHint(SpaQall.getLA("en_562").replace("####", "500"));
        et_advice.setHint(SpaQall.getLA("en_562").replace("####", "500"));
        et_notice.setHint(SpaQall.getLA("en_562").replace("####", "500"));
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
    }

    /**
     * Returns true if the loaded evaluation's ja_prob has an entry whose id equals probTypeId, and
     * false when there is no evaluation. An entry that fails to parse is logged and skipped, and
     * the scan goes on.
     */
    Boolean isCheck(int probTypeId) {
        if (Room.consEvalu != null) {
            JSONArray ja_prob = Room.consEvalu.ja_prob;
            for (int i = 0; i < ja_prob.length(); i++) {
                try {
                    if (ja_prob.getJSONObject(i).getInt("id") == probTypeId) return true;
                } catch (Exception e) {
                    All.Logd("65=>" + e.toString());
                }
            }
        }
        return false;
    }

    /**
     * Copies the refreshed room into the screen. When no evaluation exists, the text fields keep
     * whatever the user has typed.
     */
    void updateUI() {
        Room.updateUI(ct, vRoot);
        tv_id.setText(Room.id + "");
        isEved = Room.consEvalu!=null;
        if (isEved){
            et_notice.setText(Room.consEvalu.notice);
            et_advice.setText(Room.consEvalu.advice);
            et_desc.setText(Room.consEvalu.description);
            et_points.setText(Room.consEvalu.points);
            et_expect.setText(Room.consEvalu.agentExpect);
        }
    }

    /**
     * Fetches the room by id and also asks for sentiment data. A reply with Result false only
     * shows its message. Any exception shows the error and closes the screen.
     */
    void getRoom(){
        D_Loading D = new D_Loading(ct);
        D.show();
        Post P = new Post(ct, All.rootUrl + "/API.php?ReqType=ChatRoom_Get");
        P.AddField("id", Room.id + "");
        P.AddField("nlp", "nlp");
        P.postListener=new Post.PostListener() {
            @Override
            public void OnFinish(String response) {
                try {
                    D.dismiss();
                    JSONObject jo = new JSONObject(response);
                    if (jo.getBoolean("Result")){
                        JSONObject jo_chatRoom = jo.getJSONObject("chatRoom");
                        JSONArray ja_nlp = jo.optJSONArray("ja_nlp");
                        // The room must be refreshed before updateUI and ProbReload run, because
                        // both read Room.consEvalu.
                        Room.setByJO(jo_chatRoom);
                        updateUI();
                        // ja_nlp is optional. When it is absent, the chart stays as emptied by
                        // setUI.
                        if (ja_nlp != null) updateNlpUI(ja_nlp);
                        ProbReload();
                    } else {All.toast("085=>"+jo.getString("Msg"), ct);}
                } catch (Exception e) {
                    All.Logd("151819=>"+e.toString());
                    All.toast("151819=>"+e.toString(), ct);
                    finish();
                }
            }
        };
        P.GO();
    }

    /**
     * Lists the problem types for the current user's consultant record and rebuilds the grid from
     * scratch, with one checkable cell per type.
     */
    void ProbReload(){
        D_Loading D = new D_Loading(ct);
        D.show();
        Post P = new Post(ct, All.rootUrl + "/API.php?ReqType=ConsProbType_List");
        P.AddField("consId", User.me.consdata.id + "");
        P.ShowLog = false;
        P.postListener=new Post.PostListener() {
            @Override
            public void OnFinish(String response) {
                try {
                    D.dismiss();
                    JSONObject jo = new JSONObject(response);
                    if (jo.getBoolean("Result")){
                        JSONArray ja_consProbType = jo.getJSONArray("ja_consProbType");
                        gl_prob.removeAllViews();
                        for (int i = 0; i < ja_consProbType.length(); i++) {

                            JSONObject jo_consProbType = ja_consProbType.getJSONObject(i);
                            int id = jo_consProbType.getInt("id");
                            String name = jo_consProbType.getString("name");

                            View vAdd = LayoutInflater.from(ct).inflate(R.layout.v_prob, null);
                            TextView tv = (TextView) vAdd.findViewById(R.id.tv);
                            RelativeLayout rl = (RelativeLayout) vAdd.findViewById(R.id.rl);
                            ImageView iv = (ImageView) vAdd.findViewById(R.id.iv);
                            iv.setImageResource(
                                    isCheck(id) ?
                                            R.mipmap.checked_black
                                            : R.mipmap.uncheck_black
                            );
                            // The image's tag holds the checked state as 1 or 0, and the text's
                            // tag holds the type id. Done reads both back by child position.
                            iv.setTag(isCheck(id) ? 1 : 0);
                            tv.setText(name);
                            tv.setTag(id);

                            rl.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Reads the old state before flipping it, so an image picked
                                    // from tag 0 is the checked one: an unchecked cell becomes
                                    // checked, and a checked cell becomes unchecked.
                                    int tag = (int) iv.getTag();
                                    iv.setTag(tag == 0 ? 1 : 0);
                                    iv.setImageResource(
                                            tag == 0 ?
                                                    R.mipmap.checked_black
                                                    : R.mipmap.uncheck_black
                                    );
                                }
                            });

                            gl_prob.addView(vAdd);
                        }
                    } else {All.toast("085=>"+jo.getString("Msg"), ct);}
                } catch (Exception e) {
                    All.Logd("151819=>"+e.toString());
                }
            }
        };
        P.GO();
    }

    void Done(){
        D_Loading D = new D_Loading(ct);
        D.show();
        // An evaluation already on the room is updated by its id; otherwise a new one is created.
        String ReqType = isEved?"ConsEvalu_Update":"ConsEvalu_Create";
        Post P = new Post(ct, All.rootUrl + "/API.php?ReqType=" + ReqType);
        P.AddField(isEved?"consEvaluId":"",  isEved?Room.consEvalu.id + "":"");
        P.AddField("consId",  User.me.consdata.id + "");
        P.AddField("chatRoomId",  Room.id + "");
        P.AddField("description", et_desc.getText().toString().trim());
        P.AddField("agentExpect", et_expect.getText().toString().trim());
        P.AddField("points", et_points.getText().toString().trim());
        P.AddField("advice", et_advice.getText().toString().trim());
        P.AddField("notice", et_notice.getText().toString().trim());
        // Each child of gl_prob is one cell built by ProbReload. A cell whose image tag is 1 adds
        // its type id as another probTypeId[] value, so three checked cells send three values.
        for (int i = 0; i < gl_prob.getChildCount(); i++) {
            if (
                    (Boolean) (
                            (int)(
                                    (ImageView)(
                                            (View)(gl_prob.getChildAt(i)).findViewById(R.id.iv)
                                    )
                            ).getTag() == 1
                    )
            ) {
                P.AddField("probTypeId[]", ((int)(((View)(gl_prob.getChildAt(i))).findViewById(R.id.tv)).getTag()) + "");
            }
        }
        P.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String response) {
                try {
                    D.dismiss();
                    JSONObject jo = new JSONObject(response);
                    if (jo.getBoolean("Result")){
                        All.toast(SpaQall.getLA("en_126"), ct);
                        // The screen closes only when the server accepts. On Result false the
                        // message is shown and the input stays for another try.
                        finish();
                    } else {All.toast(jo.getString("Msg"), ct);}
                } catch (Exception e) {
                    All.Logd("15119=>"+e.toString());
                    All.toast("15119=>"+e.toString(), ct);
                }
            }
        };
        P.GO();
    }

    /**
     * Draws one bar per entry on a 160 dp scale, with the baseline 160 dp below each bar's top
     * anchor. A parse error stops the loop and leaves the bars drawn so far.
     */
    void updateNlpUI(JSONArray ja) {

        try {

            ll_nlp.removeAllViews();

            for (int i = 0; i < ja.length(); i++) {

                JSONObject jo = ja.getJSONObject(i);
                String time = jo.getString("time");
                double score = jo.getDouble("score");

                // h: bar height, m: top margin (dp)
                double h, m;

                // A positive score grows upward to the baseline: score 0.5 gives height 80 and top
                // margin 80, so the bar ends at 160.
                if (score>=0) {
                    h = 160 * score;
                    m = 160 - h;

                    // A zero score would give no visible bar, so an 8 dp stub is placed from 156
                    // to 164, straddling the baseline.
                    if (h==0) {
                        h = 8;
                        m = 156;
                    }

                } else {
                    // A negative score hangs below the baseline: score -0.25 gives height 40,
                    // starting at 160.
                    h = 160 * (-score);
                    m = 160;
                }

                int h_px = dp_to_px(h);
                int m_px = dp_to_px(m);

                View v = LayoutInflater.from(ct).inflate(R.layout.v_nlp, null);
                View v_bar = v.findViewById(R.id.v_bar);
                TextView tv_time = (TextView) v.findViewById(R.id.tv_time);

                tv_time.setText(time);
                v_bar.getLayoutParams().height =  h_px;
                setMargins(v_bar, 0, m_px, 0, 0);

                // Six color bands cover scores from -1 to 1. A score outside that range keeps the
                // background from the v_nlp layout.
                if (score>=0.5&&score<=1)/* 积极 */ {
                    v_bar.setBackground(getDrawable(R.drawable.sha_bg_cr40_fdd33a));
                }
                else if (score>=0.25&&score<0.5) {
                    v_bar.setBackground(getDrawable(R.drawable.sha_bg_cr40_ff66c1));
                }
                else if (score>=0&&score<0.25) {
                    v_bar.setBackground(getDrawable(R.drawable.sha_bg_cr40_f7931e));
                }
                else if (score>=-0.25&&score<0) {
                    v_bar.setBackground(getDrawable(R.drawable.sha_bg_cr40_02cc89));
                }
                else if (score>=-0.5&&score<-0.25) {
                    v_bar.setBackground(getDrawable(R.drawable.sha_bg_cr40_29ab12));
                }
                else if (score>=-1&&score<-0.5) {
                    v_bar.setBackground(getDrawable(R.drawable.sha_bg_cr40_808080));
                }

                ll_nlp.addView(v);
            }

        } catch (Exception e) {
            All.Logd("10877=>"+e.toString());
        }

    }
    /**
     * Changes only views whose layout params support margins and leaves all other views as they
     * are.
     */
    static void setMargins(View v, int l, int t, int r, int b) {
        if (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            p.setMargins(l, t, r, b);
            v.requestLayout();
        }
    }

    /**
     * Scales by screen density and rounds to the nearest pixel by adding 0.5 before truncating: 7
     * dp at density 1.5 gives 10.5 + 0.5 = 11 px.
     */
    int dp_to_px(double dp) {
        return  (int) (dp * ct.getResources().getDisplayMetrics().density + 0.5);
    }
}
