/*
 * Single-button alert whose OK button, labeled with the localized en_50 text, only dismisses it.
 * The constructor loads the layout, then binds the title, subtitle, icon and button. The title,
 * subtitle and icon keep the layout's content unless they are set through the package-visible
 * fields.
 */
package com.android.spaqall;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public class D_OK extends Dialog {
    Dialog me = this;
    Context ct;

    TextView tv_title;
    TextView tv_subTitle;
    ImageView iv_icon;

    Button btn_ok;

    interface LSN {
        void run_ok();
    }
    LSN lsn;

    public D_OK(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setContentView must come before setUI, or findViewById would return null.
        this.setContentView(R.layout.d_ok);

        this.ct = context;

        setUI();
        setActions();
    }

    void setUI() {
        btn_ok = (Button)findViewById(R.id.btn_ok);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_subTitle = (TextView)findViewById(R.id.tv_subTitle);
        iv_icon = (ImageView)findViewById(R.id.iv_icon);

        btn_ok.setText(SpaQall.getLA("en_50"));
    }

    void setActions() {
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                me.dismiss();
            }
        });
    }
}
