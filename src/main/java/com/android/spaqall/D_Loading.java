/*
 * Non-cancelable loading dialog that closes itself after showTime seconds, which is 60 unless the
 * second constructor passes another value. A timer started during construction checks every 2
 * seconds whether SpaQall.ctnow is of a different class than the creating context, and dismisses
 * the dialog if so. Dismissing cancels the timer.
 */
package com.android.spaqall;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.Window;

public class D_Loading extends Dialog {
    Dialog me = this;
    Context ct;

    CountDownTimer timer;

    int showTime = 60;

    public D_Loading(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.d_loading);

        this.ct = context;

        Init();
    }

    public D_Loading(Context context ,int time) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.d_loading);

        this.ct = context;

        showTime = time;

        Init();
    }

    void Init() {
        this.setCancelable(false);

        setActions();
    }

    void setActions() {
        me.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

            }
        });
        me.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (timer != null) timer.cancel();
            }
        });

        // With the default 60, this is 60000 ms in 2000 ms steps, about 30 checks, and the timer
        // runs from construction rather than from show().
        timer = new CountDownTimer(showTime * 1000 ,2000) {
            @Override
            public void onTick(long l) {
                // Closes the spinner once the current screen's class no longer matches the one the
                // dialog was created for.
                if (ct.getClass() != SpaQall.ctnow.getClass()) me.dismiss();
            }
            @Override
            public void onFinish() {
                me.dismiss();
            }
        };
        timer.start();
    }
}
