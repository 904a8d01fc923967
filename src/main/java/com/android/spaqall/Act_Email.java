/*
 * Shows the signed-in user's email address with a back button. onCreate first applies language
 * group 17 to the whole layout through SpaQall.LanUI and sets one extra label, then binds the
 * views. It then fills tv_email from User.me and makes back close the screen.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Act_Email extends AppCompatActivity {

    Context ct = this;
    Button btn_back;
    TextView tv_email;

    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_email);
        // InitUI only looks views up by id, so it can run before setUI binds the fields.
        InitUI();
        setUI();
        setActions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }

    void InitUI()
    {
        View _view = findViewById(android.R.id.content).getRootView();
        int[] GroupID = {17};
        SpaQall.LanUI(ct, _view, GroupID);

        ((TextView)findViewById(R.id.tv_en_17_2)).setText(SpaQall.getLA("en_17"));
    }

    void setUI()
    {
        btn_back = findViewById(R.id.btn_back);
        tv_email = findViewById(R.id.tv_email);
    }

    void setActions()
    {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { finish();
            }
        });
        // Needs setUI to have bound tv_email first; the text is read once here and does not follow
        // later changes to User.me.
        tv_email.setText(User.me.email);
    }
}
