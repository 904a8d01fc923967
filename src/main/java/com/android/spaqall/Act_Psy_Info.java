/*
 * Shows the signed-in consultant's profile and contact details and lets three of them be edited in
 * a popup. InitUI applies language strings and fills the screen from User.me and its email, and
 * setUI fills three parallel lists, al_title, al_value and al_key, that share one index. Tapping
 * the value at an index opens D_Edittext prefilled with that title and value. On OK, update posts
 * the key name and trimmed value to the ConsUser_Update request, reloads User.me from the reply
 * and redraws the screen.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class Act_Psy_Info extends AppCompatActivity {

    Context ct = this;

    Button btn_back;
    ListView lv;

    EditText et_mobNumber, et_telNumber, et_email, et_lineId, et_whatsapp, et_weChat, et_address;

    /**
     * al_title, al_value and al_key are indexed together: position 0 is the mobile number, 1 the
     * telephone number and 2 the Line ID, and only those three keys are reached because three
     * values are added.
     */
    ArrayList<TextView> al_title = new ArrayList<TextView>();
    ArrayList<TextView> al_value = new ArrayList<TextView>();
    String[] al_key = {
            "mobNumber", "telNumber", "lineId", "whatsapp", "weChat", "address"
    };

    View vRoot;
    //region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_psy_info);
        InitUI();
        setUI();
        setActions();
    }
    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }
    //endregion

    //region InitUI
    void InitUI()
    {
        // InitUI runs before setUI, and it sets vRoot itself because updateUI needs it here.
        vRoot = findViewById(android.R.id.content).getRootView();
        // Int Language UI
        SpaQall.InitLanUI(ct, vRoot);

        // Update User info to UI
        User.me.updateUI(ct, vRoot);
        // Show e-mail
        TextView tv_email = findViewById(R.id.tv_email);
        // The email comes straight from User.me rather than through updateUI.
        tv_email.setText(User.me.email);
    }
    //endregion
    //region setUI
    void setUI()
    {
        vRoot = findViewById(android.R.id.content).getRootView();
        btn_back = (Button)findViewById(R.id.btn_back);
        lv = (ListView)findViewById(R.id.lv);
        et_mobNumber = (EditText)findViewById(R.id.et_mobNumber);
        et_telNumber = (EditText)findViewById(R.id.et_telNumber);
        et_email = (EditText)findViewById(R.id.et_email);
        et_lineId = (EditText)findViewById(R.id.et_lineId);
        et_whatsapp = (EditText)findViewById(R.id.et_whatsapp);
        et_weChat = (EditText)findViewById(R.id.et_weChat);
        et_address = (EditText)findViewById(R.id.et_address);

        // Get view for data binding
        al_title.add((TextView)findViewById(R.id.tv_en_1030));
        al_title.add((TextView)findViewById(R.id.tv_en_1190));
        al_title.add((TextView)findViewById(R.id.tv_en_1191));
        al_value.add((TextView)findViewById(R.id.tv_mobNumber));
        al_value.add((TextView)findViewById(R.id.tv_telNumber));
        al_value.add((TextView)findViewById(R.id.tv_lineId));

        for (int i = 0; i < al_value.size(); i ++) {
            // A final copy of i is needed because the anonymous listener captures it, and i itself
            // keeps changing in the loop.
            final int position = i;
            al_value.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final D_Edittext d = new D_Edittext(ct, 64);
                    // The phone numbers (positions 0 and 1) get number input; the Line ID gets text.
                    d.et_text.setInputType(position > 1 ? 1 : 2); // 1:Text, 2:Number
                    // The popup's title comes from the matching title view, and its field is
                    // prefilled with the current value.
                    d.tv_title.setText(al_title.get(position).getText().toString());
                    d.et_text.setText(al_value.get(position).getText().toString());
                    d.lsn = new D_Edittext.LSN() {
                        @Override
                        public void run_ok(String text) {
                            // The key is chosen by position; for example, tapping tv_telNumber
                            // gives position 1 and the key "telNumber".
                            String key = al_key[position];
                            String value = d.et_text.getText().toString().trim();
                            // The editor dialog is handed to update, so it closes only when the
                            // server accepts the change.
                            update(key, value, d);
                        }
                    };
                    d.show();
                }
            });
        }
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

    void update(String key, String value, D_Edittext d_et) {

        // [Start] D_Loading
        final D_Loading d = new D_Loading(ct);
        // The loading dialog is shown here and dismissed first thing in OnFinish.
        d.show();
        // Set Post url
        String url = All.rootUrl + "/API.php?ReqType=ConsUser_Update";
        // Set Post fields
        Post post = new Post(ct, url);
        post.AddField("keyName", key);
        post.AddField("value", value);
        // Set Listener, when POST_BACK
        post.postListener = new Post.PostListener() {
            public void OnFinish(String s) {
                try {
                    // Close D_Loading
                    d.dismiss();
                    // Convert to JSONObject
                    JSONObject jo = new JSONObject(s);
                    if (jo.getBoolean("Result")) {
                        JSONObject user = jo.getJSONObject("user");
                        // Update User info object
                        User.me.setByJO(user);
                        // Update UI
                        User.me.consdata.updateUI(ct, vRoot);
                        // Closed only on success, so after an error toast the user can correct the
                        // text and try again.
                        d_et.dismiss();
                    } else {
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    // Parse failures are only logged; the loading dialog is already closed and the
                    // editor stays open.
                    All.Logd("10273=>" + e.toString());
                }
            }
        };
        // [Finish] Start Post
        post.GO();
    }
}
