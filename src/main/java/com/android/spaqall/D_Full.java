/*
 * Full-screen translucent dialog that closes when its image or its block area is tapped. On show
 * it registers itself with SpaQall.addDialog, and on dismiss it unregisters with
 * SpaQall.removeDialog, so SpaQall holds it only while it is visible.
 */
package com.android.spaqall;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class D_Full extends Dialog {
    /**
     * Used inside the listeners, where this would refer to the listener object.
     */
    Dialog me = this;
    Context ct;

    ImageView iv;
    TextView tv_title;
    RelativeLayout rl_block;

    public D_Full(Context context) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.d_full);

        this.ct = context;

        setUI();

        setAction();
    }

    void setUI() {
        iv = (ImageView)findViewById(R.id.iv);
        tv_title = (TextView)findViewById(R.id.tv_title);
        rl_block = (RelativeLayout)findViewById(R.id.rl_block);
    }

    void setAction() {
        // The listeners are set in the constructor, before any show(), so the add/remove pair
        // brackets every visible period.
        me.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                SpaQall.addDialog(me);
            }
        });
        me.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SpaQall.removeDialog(me);
            }
        });

        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                me.dismiss();
            }
        });
        // Tapping the backdrop closes the dialog as well, giving the image and the block the same
        // effect.
        rl_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                me.dismiss();
            }
        });
    }
}
