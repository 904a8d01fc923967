/*
 * Message dialog with a localized title that closes on a tap on its block area or when the current
 * screen changes. While visible it registers with SpaQall and sets the static isShowing flag, and
 * dismissing clears both and stops the timer. set_timer runs a day-long CountDownTimer that
 * compares the class of SpaQall.ctnow with the creating context every 2 seconds.
 */
package com.android.spaqall;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class D_Message extends Dialog {
    /**
     * Shared by all instances: any D_Message's show sets it, and any dismiss clears it.
     */
    static boolean isShowing = false;

    Dialog me = this;
    Context ct;

    RelativeLayout rl_block;
    TextView tv_title;
    ImageView iv_icon;

    CountDownTimer timer;

    public D_Message(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.d_message);

        this.ct = context;

        setUI();
        setActions();
        set_timer();
    }

    void setUI() {
        rl_block = (RelativeLayout)findViewById(R.id.rl_block);
        tv_title = (TextView)findViewById(R.id.tv_title);
        iv_icon = (ImageView)findViewById(R.id.iv_icon);

        tv_title.setText(SpaQall.getLA("en_132"));
    }

    void setActions() {
        me.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                isShowing = true;
                SpaQall.addDialog(me);
            }
        });
        me.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (timer != null) timer.cancel();
                isShowing = false;
                SpaQall.removeDialog(me);
            }
        });

        rl_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                me.dismiss();
            }
        });
    }


    void set_timer() {
        // 24*3600*1000 = 86,400,000 ms, one day, which fits in an int. onFinish does nothing, so
        // the timer itself closes the dialog only on a screen change.
        timer = new CountDownTimer(24*3600*1000 ,2000) {
            @Override
            public void onTick(long l) {
                if (ct.getClass() != SpaQall.ctnow.getClass()) me.dismiss();
            }
            @Override
            public void onFinish() {

            }
        };
        timer.start();
    }


}
