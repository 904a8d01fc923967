/*
 * Builds a translucent yes/no confirmation dialog whose button labels come from SpaQall.getLA. No
 * simply dismisses the dialog. Yes only calls the LSN callback held in lsn, so whether the dialog
 * closes is left to run_ok. The title, subtitle, photo, bar, link and other views are only looked
 * up here, and set_view_bottom can move the content block to the bottom of the screen.
 */
package com.android.spaqall;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class D_YN extends Dialog {
    Dialog me = this;

    // UI===============================================================
    RelativeLayout rl_view, rl_other;

    TextView tv_title, tv_subTitle, tv_other, tv_link;
    ImageView iv_photo;
    Button btn_no, btn_yes;
    View v_bar;

    // variable
    Context ct;
    /**
     * Must be assigned before the yes button is tapped, since the click calls run_ok on it
     * directly.
     */
    LSN lsn;

    // system===============================================================
    public D_YN(Context ct) {
        super(ct, android.R.style.Theme_Translucent_NoTitleBar);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_yn);
        this.ct = ct;

        setUI();
        setActions();
    }

    void setUI() {
        btn_no = (Button)findViewById(R.id.btn_no);
        btn_yes = (Button)findViewById(R.id.btn_yes);
        rl_view = (RelativeLayout) findViewById(R.id.rl_view);
        rl_other = (RelativeLayout) findViewById(R.id.rl_other);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_subTitle = (TextView)findViewById(R.id.tv_subTitle);
        tv_other= (TextView)findViewById(R.id.tv_other);
        tv_link= (TextView)findViewById(R.id.tv_link);
        iv_photo = (ImageView)findViewById(R.id.iv_photo);
        v_bar = findViewById(R.id.v_bar);

        btn_no.setText(SpaQall.getLA("en_8"));
        btn_yes.setText(SpaQall.getLA("en_9"));
    }

    void setActions() {
        btn_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                me.dismiss();
            }
        });

        btn_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lsn.run_ok();
            }
        });
    }

    void set_view_bottom() {
        // Edits rl_view's existing layout params in place, so rl_view must sit inside a
        // RelativeLayout for this cast to succeed. setLayoutParams then applies the added bottom
        // and centre rules.
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) rl_view.getLayoutParams();
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rl_view.setLayoutParams(rlp);
    }

    /**
     * Callback for the yes button, reached through lsn.
     */
    interface LSN {
        void run_ok();
    }
}
