/*
 * Lets the current user give the other participant of SpaQall.TempRoom a 0–5 star rating and a
 * comment. update_UI picks the other party: a user who is the room's CP sees the talker, prefilled
 * with ratingTalker and stCP; anyone else sees the CP, prefilled with ratingCP and stTalker. Star
 * taps store the choice in give_rating, and tapping one of sixteen evaluation phrases copies it
 * into the comment box. done posts the room id, rating and trimmed comment. On success it writes
 * the returned chatRoom into TempRoom and closes; on failure it shows the server's message and
 * stays open.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class Act_ChatRoom_Update extends AppCompatActivity {
    Context ct = this;
    EditText et_text;
    ChatRoom Room;
    View vRoot;
    /**
     * 0 means no star is chosen; it is sent as-is if the user never taps a star.
     */
    int give_rating = 0;
    LinearLayout ll_evaluation;
    Button btn_back, btn_done;
    ImageView iv_CR_star_01, iv_CR_star_02, iv_CR_star_03, iv_CR_star_04, iv_CR_star_05;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chatroom_update);
        // Read before update_UI and done, which both dereference Room.
        Room = SpaQall.TempRoom;
        // Keeps the keyboard closed on entry even though et_text can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        InitUI();
        setUI();
        setActions();
        update_UI();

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

    void InitUI() {
        final View root = findViewById(android.R.id.content).getRootView();
        SpaQall.InitLanUI(ct, root);
    }

    void setUI() {
        // Stored for Talker.updateUI. It must be bound here, before update_UI runs in onCreate.
        vRoot = findViewById(android.R.id.content).getRootView();
        btn_done = (Button) findViewById(R.id.btn_done);
        btn_back = (Button) findViewById(R.id.btn_back);
        et_text = (EditText) findViewById(R.id.et_text);
        iv_CR_star_01 = (ImageView) findViewById(R.id.iv_CR_star_01);
        iv_CR_star_02 = (ImageView) findViewById(R.id.iv_CR_star_02);
        iv_CR_star_03 = (ImageView) findViewById(R.id.iv_CR_star_03);
        iv_CR_star_04 = (ImageView) findViewById(R.id.iv_CR_star_04);
        iv_CR_star_05 = (ImageView) findViewById(R.id.iv_CR_star_05);
        ll_evaluation = (LinearLayout) findViewById(R.id.ll_evaluation);
        ll_evaluation.removeAllViews();
        // The hint text comes from the language table by key.
        et_text.setHint(SpaQall.getLA("en_139"));
    }

    void setActions() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                done();
            }
        });
        // Star n sets a rating of n, so tapping the third star fills stars one to three and stores
        // 3.
        iv_CR_star_01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Set_rating(1);
            }
        });
        iv_CR_star_02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Set_rating(2);
            }
        });
        iv_CR_star_03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Set_rating(3);
            }
        });
        iv_CR_star_04.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Set_rating(4);
            }
        });
        iv_CR_star_05.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Set_rating(5);
            }
        });
    }

    void update_UI() {
        try {
            // Chooses the participant who is not the current user, but only by the CP check:
            // anyone whose Id is not the CP's is treated as the talker.
            User Talker = (Room.CP.Id == User.me.Id ? Room.talker : Room.CP);
            Talker.updateUI(ct, vRoot);
            int rating = (Room.CP.Id == User.me.Id ? Room.ratingTalker : Room.ratingCP);
            Set_rating(rating);
            String c = (Room.CP.Id == User.me.Id ? Room.stCP : Room.stTalker);
            et_text.setText(c);
            // If anything above throws, the catch logs it and the evaluation phrases are never
            // built.
            update_EvaluationUI();
        }
        catch (Exception e){All.Logd("701187: "+e.toString());}
    }

    void update_EvaluationUI() {
        try {
            // List order decides the icon: indices 0–7 (keys en_398..en_405) get fortalker_01..08,
            // and 8–15 (en_390..en_397) get forcp_01..08. A seventeenth entry would match no case
            // and keep the layout's default icon.
            ArrayList<String> list = new ArrayList<>();
            ll_evaluation.removeAllViews();
            list.add( SpaQall.getLA("en_398"));
            list.add(SpaQall.getLA("en_399"));
            list.add(SpaQall.getLA("en_400"));
            list.add( SpaQall.getLA("en_401"));
            list.add(SpaQall.getLA("en_402"));
            list.add(SpaQall.getLA("en_403"));
            list.add(SpaQall.getLA("en_404"));
            list.add(SpaQall.getLA("en_405"));
            list.add(SpaQall.getLA("en_390"));
            list.add(SpaQall.getLA("en_391"));
            list.add(SpaQall.getLA("en_392"));
            list.add(SpaQall.getLA("en_393"));
            list.add(SpaQall.getLA("en_394"));
            list.add(SpaQall.getLA("en_395"));
            list.add(SpaQall.getLA("en_396"));
            list.add(SpaQall.getLA("en_397"));
            for (int i = 0; i < list.size(); i++) {
                View v = LayoutInflater.from(ct).inflate(R.layout.v_evaluation, null);
                TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
                ImageView iv_icon = (ImageView) v.findViewById(R.id.iv_icon);
                RelativeLayout rl_block=(RelativeLayout)v.findViewById(R.id.rl_block);
                tv_title.setText(list.get(i));
                // Line breaks in a phrase become spaces before it is copied to the comment box.
                // The tap replaces whatever the user had typed.
                String re=list.get(i).replace('\n',' ');
                rl_block.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View view) {et_text.setText(re);}});
                switch (i) {
                    case 0:
                        iv_icon.setImageResource(R.mipmap.fortalker_01);
                        break;
                    case 1:
                        iv_icon.setImageResource(R.mipmap.fortalker_02);
                        break;
                    case 2:
                        iv_icon.setImageResource(R.mipmap.fortalker_03);
                        break;
                    case 3:
                        iv_icon.setImageResource(R.mipmap.fortalker_04);
                        break;
                    case 4:
                        iv_icon.setImageResource(R.mipmap.fortalker_05);
                        break;
                    case 5:
                        iv_icon.setImageResource(R.mipmap.fortalker_06);
                        break;
                    case 6:
                        iv_icon.setImageResource(R.mipmap.fortalker_07);
                        break;
                    case 7:
                        iv_icon.setImageResource(R.mipmap.fortalker_08);
                        break;
                    case 8:
                        iv_icon.setImageResource(R.mipmap.forcp_01);
                        break;
                    case 9:
                        iv_icon.setImageResource(R.mipmap.forcp_02);
                        break;
                    case 10:
                        iv_icon.setImageResource(R.mipmap.forcp_03);
                        break;
                    case 11:
                        iv_icon.setImageResource(R.mipmap.forcp_04);
                        break;
                    case 12:
                        iv_icon.setImageResource(R.mipmap.forcp_05);
                        break;
                    case 13:
                        iv_icon.setImageResource(R.mipmap.forcp_06);
                        break;
                    case 14:
                        iv_icon.setImageResource(R.mipmap.forcp_07);
                        break;
                    case 15:
                        iv_icon.setImageResource(R.mipmap.forcp_08);
                        break;
                }
                ll_evaluation.addView(v);
            }
        }
        catch (Exception e){All.Logd("70477=>"+e.toString());}
    }

    void Set_rating(int rating) {
        try {
            // Stored before the star images are updated, so the rating that done sends is kept
            // even if an image call throws.
            give_rating = rating;
            iv_CR_star_01.setImageResource((rating > 0 ? R.mipmap.star_gold_full : R.mipmap.star_gold_empty));
            iv_CR_star_02.setImageResource((rating > 1 ? R.mipmap.star_gold_full : R.mipmap.star_gold_empty));
            iv_CR_star_03.setImageResource((rating > 2 ? R.mipmap.star_gold_full : R.mipmap.star_gold_empty));
            iv_CR_star_04.setImageResource((rating > 3 ? R.mipmap.star_gold_full : R.mipmap.star_gold_empty));
            iv_CR_star_05.setImageResource((rating > 4 ? R.mipmap.star_gold_full : R.mipmap.star_gold_empty));
        }
        catch (Exception e){All.Logd("1744=>"+e.toString());}
    }
    /**
     * Sends the rating and comment and waits for the server's copy of the room; the dialog blocks
     * further input meanwhile.
     */
    void done(){
        final D_Loading d_loading=new D_Loading(ct);
        d_loading.show();
        Post p=new Post(ct,All.rootUrl+"/API.php?ReqType=ChatRoom_UpdateCR");
        p.AddField("chatRoomId",Room.id+"");
        p.AddField("rating",give_rating+"");
        // Surrounding whitespace is trimmed, so a blank box is sent as an empty comment.
        p.AddField("comment",et_text.getText().toString().trim());
        p.postListener = new Post.PostListener() {
            @Override public void OnFinish(String response) {
                try{
                    // Dismissed first so the dialog closes even when parsing fails; parse errors
                    // are only logged.
                    d_loading.dismiss();
                    JSONObject jo=new JSONObject(response);
                    if (jo.getBoolean("Result")){
                        JSONObject jo_chatRoom=jo.getJSONObject("chatRoom");
                        // The shared TempRoom is updated in place, so the server's saved rating
                        // and comment are what any later screen reads from it.
                        SpaQall.TempRoom.setByJO(jo_chatRoom);
                        // The screen closes only on success. On a false Result, the server's Msg
                        // is shown as a toast and the user can retry.
                        finish();
                    }
                    else{All.toast(jo.getString("Msg"),ct);}
                }
                catch (Exception e){All.Logd("194603=>"+e.toString());}
            }
        };
        p.GO();

    }
}
