/*
 * Shows the privacy policy text fetched from the server. onCreate applies language strings, binds
 * the back button and text view, and then reload posts name=privacyPolicy to the TextBig_Detail
 * request while a loading dialog is shown. On a true Result the reply's "context" field becomes
 * the text; otherwise the server message is toasted with a numeric prefix.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class Act_Private_Policy extends AppCompatActivity {

    Context ct = this;

    Button btn_back;
    TextView tv;

    User user;

    //region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_private_policy);

        InitUI();
        setUI();
        setActions();

        // Must come after setUI, because the reply handler writes into tv.
        reload();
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
        // Get root view
        View vRoot = findViewById(android.R.id.content).getRootView();
        // Int Language UI
        SpaQall.LanUI(ct, vRoot, new int[]{234});
    }
    //endregion
    //region setUI
    void setUI()
    {
        btn_back = (Button)findViewById(R.id.btn_back);
        tv = (TextView)findViewById(R.id.tv);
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

    //region reload
    void reload() {
        // [Start] D_Loading
        final D_Loading d = new D_Loading(ct);
        d.show();
        // Set API url
        String url = All.rootUrl + "/API.php?ReqType=TextBig_Detail";
        // Set Post fields
        Post post = new Post(ct, url);
        post.AddField("name", "privacyPolicy");
        // Set Listener, when POST_BACK
        post.postListener = new Post.PostListener() {
            public void OnFinish(String s) {
                // The loading dialog is dismissed on success, on a false Result and on a parse
                // failure, so it never stays open once a reply arrives.
                try {
                    // Convert to JSONObject
                    JSONObject jo = new JSONObject(s);
                    if (jo.getBoolean("Result")) {
                        tv.setText(jo.getString("context"));
                    } else {
                        All.toast("212=>" + jo.getString("Msg"), ct);
                    }
                    // Close D_Loading
                    d.dismiss();
                } catch (Exception e) {
                    d.dismiss();
                    // Parse failures are shown to the user as a toast carrying a numeric prefix
                    // and the exception text, not only logged.
                    All.toast("71778=>" + e.toString(), ct);
                }
            }
        };
        // [Finish] Start Post
        post.GO();
    }
    //endregion
}
