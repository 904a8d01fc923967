/*
 * Shows a switch for the current user's nlpOn setting and saves it when the user leaves. Both the
 * back button and the system back action call nlp. It posts the switch state to the server,
 * refreshes User.me from the returned userMe object and only then closes the screen. On a failed
 * result or an error a toast is shown and the screen stays open.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import org.json.JSONObject;

public class Act_NLP extends AppCompatActivity {
    Context ct = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_nlp);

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
        // super is not called, so the system back action does not close the screen by itself;
        // closing waits for the save to succeed.
        nlp();
    }

    void InitUI() {
        View act_v = findViewById(android.R.id.content).getRootView();
        SpaQall.LanUI(ct, act_v, new int[]{226, 276, 277});
    }

    Button btn_back;
    SwitchCompat sw_nlp;

    void setUI() {
        btn_back = findViewById(R.id.btn_back);
        sw_nlp = findViewById(R.id.sw_nlp);
    }

    void setActions() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nlp();
            }
        });
        // The switch starts from the value held in User.me.
        sw_nlp.setChecked(User.me.nlpOn);
    }

    void nlp() {
        Post p = new Post(ct, All.rootUrl + "/API.php?ReqType=User_UpdateBool");
        p.AddField("keyName", "nlpOn");
        // The boolean is sent as the text "true" or "false".
        p.AddField("value", "" + sw_nlp.isChecked());
        p.postListener = new Post.PostListener() {
        @Override
        public void OnFinish(String data) {
            try {
                JSONObject jo = new JSONObject(data);
                if (jo.getBoolean("Result")) {
                    JSONObject userJO = jo.getJSONObject("userMe");
                    User.me.setByJO(userJO);
                    finish();
                } else
                    All.toast("010=>" + jo.getString("Msg"), ct);
            } catch (Exception ex) {
                All.Logd("1856_554=>" + ex.toString());
                All.toast("1856_554=>" + ex.toString(), ct);
            }
        }
    };
        p.GO();
    }
}
