/*
 * Shows activity statistics for the signed-in consultant. onCreate binds the back button and
 * applies language strings through InitLanUI, and then reload posts User.me.consdata.id as consId
 * to the ConsActInfo_Detail request. On success each field of consActInfo is written into the
 * TextView with the matching id, but only if that view exists in the layout. JSON nulls show as
 * empty text, and some values get a " mins" or " %" suffix.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class Act_Psy_Active extends AppCompatActivity {

    Context ct = this;

    Button btn_back;
    View vRoot;
    //region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_psy_active);

        setUI();
        setActions();

        reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }
    //endregion

    //region setUI
    void setUI()
    {
        // The window's root view is passed to InitLanUI so that language strings can be applied to
        // the whole screen.
        vRoot = findViewById(android.R.id.content).getRootView();
        btn_back = (Button)findViewById(R.id.btn_back);

        SpaQall.InitLanUI(ct, vRoot);
    }
    //endregion
    //region setActions
    void setActions()
    {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    //endregion

    void reload() {

        // [Start] D_Loading
        final D_Loading d = new D_Loading(ct);

        d.show();
        // Set Post url
        String url = All.rootUrl + "/API.php?ReqType=ConsActInfo_Detail";
        // Set Post fields
        Post post = new Post(ct, url);
        // Needs User.me and its consdata to be loaded before this screen opens.
        post.AddField("consId", User.me.consdata.id + "");
        // Set Listener, when POST_BACK
        post.postListener = new Post.PostListener() {
            public void OnFinish(String s) {
                try {
                    // Close D_Loading
                    d.dismiss();
                    // Convert to JSONObject
                    JSONObject jo = new JSONObject(s);
                    if (jo.getBoolean("Result")) {
                        JSONObject consActInfo = jo.getJSONObject("consActInfo");

                        // Each view is looked up and checked for null, so a layout without one of
                        // these ids simply skips that statistic.
                        TextView tv_durationName = (TextView)findViewById(R.id.tv_durationName);
                        if (tv_durationName != null) {
                            // isNull is true both for a missing key and for a JSON null, and
                            // either one shows as empty text.
                            tv_durationName.setText(consActInfo.isNull("durationName") ? "" : consActInfo.getString("durationName"));
                        }
                        TextView tv_chatCount = (TextView)findViewById(R.id.tv_chatCount);
                        if (tv_chatCount != null) {
                            tv_chatCount.setText(consActInfo.isNull("chatCount") ? "" : consActInfo.getString("chatCount"));
                        }
                        TextView tv_typeProportion = (TextView)findViewById(R.id.tv_typeProportion);
                        if (tv_typeProportion != null) {
                            tv_typeProportion.setText(consActInfo.isNull("typeProportion") ? "" : consActInfo.getString("typeProportion"));
                        }
                        TextView tv_timesPerTalker = (TextView)findViewById(R.id.tv_timesPerTalker);
                        if (tv_timesPerTalker != null) {
                            tv_timesPerTalker.setText(consActInfo.isNull("timesPerTalker") ? "" : consActInfo.getString("timesPerTalker"));
                        }
                        TextView tv_talkerCount = (TextView)findViewById(R.id.tv_talkerCount);
                        if (tv_talkerCount != null) {
                            tv_talkerCount.setText(consActInfo.isNull("talkerCount") ? "" : consActInfo.getString("talkerCount"));
                        }
                        TextView tv_durationPerChat = (TextView)findViewById(R.id.tv_durationPerChat);
                        if (tv_durationPerChat != null) {
                            // The suffix is joined inside the else branch, because + binds tighter
                            // than ?:, so a null shows as empty text with no "mins"; for example,
                            // durationPerChat 12 shows "12 mins".
                            tv_durationPerChat.setText(consActInfo.isNull("durationPerChat") ? "" : consActInfo.getString("durationPerChat") + " mins");
                        }
                        TextView tv_durationPerTalker = (TextView)findViewById(R.id.tv_durationPerTalker);
                        if (tv_durationPerTalker != null) {
                            tv_durationPerTalker.setText(consActInfo.isNull("durationPerTalker") ? "" : consActInfo.getString("durationPerTalker") + " mins");
                        }

                        TextView tv_ratingAvg = (TextView)findViewById(R.id.tv_ratingAvg);
                        if (tv_ratingAvg != null) {
                            // getString also turns numeric values into text, so a rating of 4.5
                            // shows as "4.5".
                            tv_ratingAvg.setText(consActInfo.isNull("ratingAvg") ? "" : consActInfo.getString("ratingAvg"));
                        }
                        TextView tv_deductCount = (TextView)findViewById(R.id.tv_deductCount);
                        if (tv_deductCount != null) {
                            tv_deductCount.setText(consActInfo.isNull("deductCount") ? "" : consActInfo.getString("deductCount"));
                        }
                        TextView tv_r1 = (TextView)findViewById(R.id.tv_r1);
                        if (tv_r1 != null) {
                            // The five rating shares r1 to r5 follow the same pattern with a
                            // percent suffix; for example, r1 of 40 shows "40 %".
                            tv_r1.setText(consActInfo.isNull("r1") ? "" : consActInfo.getString("r1") + " %");
                        }
                        TextView tv_r2 = (TextView)findViewById(R.id.tv_r2);
                        if (tv_r2 != null) {
                            tv_r2.setText(consActInfo.isNull("r2") ? "" : consActInfo.getString("r2") + " %");
                        }
                        TextView tv_r3 = (TextView)findViewById(R.id.tv_r3);
                        if (tv_r3 != null) {
                            tv_r3.setText(consActInfo.isNull("r3") ? "" : consActInfo.getString("r3") + " %");
                        }
                        TextView tv_r4 = (TextView)findViewById(R.id.tv_r4);
                        if (tv_r4 != null) {
                            tv_r4.setText(consActInfo.isNull("r4") ? "" : consActInfo.getString("r4") + " %");
                        }
                        TextView tv_r5 = (TextView)findViewById(R.id.tv_r5);
                        if (tv_r5 != null) {
                            tv_r5.setText(consActInfo.isNull("r5") ? "" : consActInfo.getString("r5") + " %");
                        }

                    } else {
                        // A false Result shows the server's message.
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    // Parse failures are only logged and give the user no toast; the loading
                    // dialog has already closed.
                    All.Logd("1856_885=>" + e.toString());
                }
            }
        };
        // [Finish] Start Post
        post.GO();
    }
}
