/*
 * Lets the user change their password from three text fields, read only when done is pressed.
 * Set_password compares the new entry with its repeat and sends nothing if they differ, showing a
 * toast instead. When they match, all three values are posted to the User_ChangePW endpoint. On a
 * true Result the new password replaces the one kept in shared preferences and the screen closes.
 * Otherwise the server's Msg is shown and the user can try again.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class Act_Change_Password extends AppCompatActivity {
    Button btn_back, btn_done;
    EditText et_old_password, et_passwordA, et_passwordB;
    Context ct = this;
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_change_password);
        InitUI();
        setUI();
        setActions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }

    void InitUI() {
        View vRoot = findViewById(android.R.id.content).getRootView();
        SpaQall.LanUI(ct, vRoot, new int[]{15, 38, 236, 237, 238, 239});
    }

    void setUI() {
        btn_back = findViewById(R.id.btn_back);
        btn_done = findViewById(R.id.btn_done);
        et_old_password = findViewById(R.id.et_old_password);
        et_passwordA = findViewById(R.id.et_passwordA);
        et_passwordB = findViewById(R.id.et_passwordB);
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
                Set_password();
            }
        });
    }

    void Set_password() {
        String current = et_old_password.getText().toString();
        String nw = et_passwordA.getText().toString();
        String again = et_passwordB.getText().toString();
        // The check is an exact, case-sensitive string match, so two empty fields count as equal
        // and are posted.
        if (!nw.equals(again)) {
            All.toast(SpaQall.getLA("en_445"), ct);
            return;
        }
        // The repeat is sent too, so the request carries the form fields current, new and again.
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=User_ChangePW");
        post.AddField("current", current);
        post.AddField("new", nw);
        post.AddField("again", again);
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String S) {
                // The response must be JSON with a boolean Result, and a Msg when Result is false.
                // Bad JSON or a missing key is logged and shown as a toast, and the screen stays
                // open.
                try {
                    JSONObject jo = new JSONObject(S);
                    Boolean Result = jo.getBoolean("Result");
                    if (Result) {
                        // The saved login follows the change, so the next start logs in with it.
                        All.sp.edit().putString(SP.password, nw).commit();
                        All.toast(SpaQall.getLA("en_38"), ct);
                        finish();
                    } else {
                        // This text comes from the server as is and is not looked up in the
                        // language table.
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception ex) {
                    All.Logd("181=>" + ex.toString());
                    All.toast("Password change could not be confirmed", ct);
                }
            }
        };
        post.GO();
    }
}
