/*
 * Shows a non-cancelable translucent waiting dialog that animates three dots until a countdown
 * runs out, then dismisses itself. The constructor builds the views, then setActions creates and
 * starts the timer, so the countdown begins when the dialog is constructed rather than when show()
 * is called. Each tick reveals the next dot. Dismissing the dialog by any route cancels the timer.
 */
package com.android.spaqall;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class D_Waiting_Talker extends Dialog {
    View vRoot;
    /**
     * Anonymous listeners below use me because this inside them refers to the listener, not the
     * dialog.
     */
    Dialog me = this;

    // UI===================================================
    ArrayList<ImageView> al_iv = new ArrayList<>();
    CountDownTimer timer;
    /**
     * Position of the next dot to reveal; it reaches 3 after the third dot and is reset to 0 on
     * the following tick.
     */
    int index = 0;

    // Variable=================================================
    Context ct;

    // System========================================================
    public D_Waiting_Talker(Context ct) {
        super(ct, android.R.style.Theme_Translucent_NoTitleBar);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_waiting_talker);
        this.ct = ct;

        setUI();
        setActions();

        setCancelable(false);
    }

    void setUI() {
        vRoot = findViewById(android.R.id.content).getRootView();
        al_iv.add((ImageView)findViewById(R.id.iv_dot1));
        al_iv.add((ImageView)findViewById(R.id.iv_dot2));
        al_iv.add((ImageView)findViewById(R.id.iv_dot3));
        ((TextView)findViewById(R.id.tv_title)).setText(SpaQall.getLA("en_443"));
    }

    void setActions() {
        me.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
            }
        });

        me.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Stops further ticks once the dialog is gone, whether onFinish or a caller
                // dismissed it.
                if (timer != null)
                    timer.cancel();
            }
        });

        // Length is secs_maxRequestWait * 1000 ms: a value of 2 gives 2000 ms, about 2 ticks.
        timer = new CountDownTimer(SpaQall.secs_maxRequestWait * 1000, 1000) {
            @Override
            public void onTick(long l) {
                try {
                    // After all three dots are shown, the next tick hides them and starts over, so
                    // ticks show dot1, then dot1-2, then dot1-3, then dot1 alone again.
                    if (index >= 3) {
                        for (ImageView iv : al_iv)
                            iv.setVisibility(View.INVISIBLE);
                        index = 0;
                    }
                    al_iv.get(index).setVisibility(View.VISIBLE);
                    index++;
                } catch (Exception e) {
                    All.toast("1167=>" + e.toString(), ct);
                    // cancel() also suppresses onFinish, so after an error the dialog stays open
                    // until something else dismisses it.
                    cancel();
                }
            }

            @Override
            public void onFinish() {
                me.dismiss();
            }
        };
        timer.start();
    }
}
