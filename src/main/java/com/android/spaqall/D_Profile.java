/*
 * Shows an action dialog for another user with three choices: toggle a block, open a memo screen,
 * or open a report screen. The block icon and label are first set from user.isBlock, then set
 * again from the server's answer once a block request succeeds. The memo and report paths pass the
 * user through the shared SpaQall.TempUser field rather than the Intent, so the started activity
 * has to read it from there.
 */
package com.android.spaqall;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class D_Profile extends Dialog
{
    Context ct;
    Dialog me = this;
    ImageView iv_1;
    TextView tv_1;
    Button btn_block, btn_note, btn_report;
    RelativeLayout rl_block;
    /**
     * The same object the caller passed in; a successful block request rewrites its isBlock flag
     * in place, so the caller sees the new state.
     */
    User user;

    public D_Profile(Context _ct, User _user)
    {
        super(_ct, android.R.style.Theme_Translucent_NoTitleBar);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.d_block_set);

        user = _user;
        ct = _ct;

        // setActions must follow setUI because the listeners are attached to the views setUI looks
        // up.
        InitUI();
        setUI();
        setActions();
    }

    void InitUI()
    {
        View view = findViewById(android.R.id.content).getRootView();

        int[] a_u = new int[]{105,543};
        SpaQall.LanUI(ct, view, a_u);
    }

    void setUI()
    {
        btn_block = findViewById(R.id.btn_block);
        btn_note = findViewById(R.id.btn_note);
        btn_report = findViewById(R.id.btn_report);
        rl_block = findViewById(R.id.rl_block);
        iv_1 = findViewById(R.id.iv_1);
        tv_1 = findViewById(R.id.tv_1);

        // The icon and label are chosen from isBlock here, and Block() makes the same choice again
        // after the server answers.
        iv_1.setImageResource(user.isBlock ? R.mipmap.unblock : R.mipmap.block);
        tv_1.setText(SpaQall.getLA(user.isBlock ? "en_278" : "en_449"));
    }

    void setActions()
    {
        btn_block.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Block();
            }
        });

        btn_note.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SpaQall.TempUser = user;
                Intent intent = new Intent(ct, Act_User_Memo.class);
                ct.startActivity(intent);
                // hide() keeps the dialog attached so it can be shown again, whereas dismiss()
                // would tear it down.
                me.hide();
            }
        });

        rl_block.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                me.dismiss();
            }
        });

        btn_report.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                SpaQall.TempUser = user;
                // Act_Report takes a room first; one left by a chat screen is not this report's.
                SpaQall.TempRoom = null;
                Intent intent = new Intent(ct, Act_Report.class);
                ct.startActivity(intent);

                me.dismiss();
            }
        });
    }

    /**
     * Posts only the blocker and blocked ids to User_Block while a loading dialog is up; the
     * request carries no desired state, and the new state comes back in isBlock. On Result false
     * the server's Msg is toasted and the dialog stays open; a parse failure is only logged.
     */
    void Block()
    {
        final D_Loading load = new D_Loading(ct);
        load.show();
        Post post = new Post(ct, All.rootUrl+"/API.php?ReqType=User_Block");
        post.AddField("blockerId", User.me.Id+"");
        post.AddField("blockedId", user.Id+"");
        post.postListener = new Post.PostListener()
        {
            @Override
            public void OnFinish(String Result_str)
            {
                load.dismiss();
                try {
                    JSONObject D = new JSONObject(Result_str);
                    if(D.getBoolean("Result"))
                    {
                        Boolean isBlock = D.getBoolean("isBlock");
                        user.isBlock = isBlock;

                        iv_1.setImageResource(isBlock ? R.mipmap.unblock : R.mipmap.block);
                        tv_1.setText(SpaQall.getLA(isBlock ? "en_278" : "en_449"));
                        // For a given state, the toast uses the opposite key from the label.
                        All.toast(SpaQall.getLA(isBlock ? "en_449" : "en_278"), ct);

                        me.dismiss();
                    }
                    else {
                        All.toast("0606=>"+D.getString("Msg"), ct);
                    }
                } catch(Exception e) {
                    All.Logd("1856_88=>"+e.toString());
                }
            }
        };
        post.GO();
    }
}
