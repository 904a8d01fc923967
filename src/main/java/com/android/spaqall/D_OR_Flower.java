/*
 * Lets the user choose how to like an open request: public or private. The caller passes the
 * OpenRequest and the view it came from. Either button forwards both to OpenRequest.Like, with
 * true for public and false for private, then closes. Tapping rl_block closes without liking, and
 * the dialog is registered with SpaQall while shown.
 */
package com.android.spaqall;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

public class D_OR_Flower extends Dialog
{
    View root_v,or_v;
    Dialog me = this;
    Button btn_public,btn_private;
    Context ct;
    OpenRequest or;

    RelativeLayout rl_block;

    public D_OR_Flower(Context context,OpenRequest _or,View v)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_or_flower);

        or = _or;
        // The view the caller tapped; it is only passed on to Like, not shown here.
        or_v= v;
        ct= context;

        InitUI();
        setUI();
        setActions();
    }

    void InitUI()
    {
        root_v = findViewById(android.R.id.content).getRootView();
        // Unlike the other dialogs, no index list is passed; InitLanUI takes only the root view.
        SpaQall.InitLanUI(ct,root_v);
    }

    void setUI()
    {
        btn_public = findViewById(R.id.btn_public);
        btn_private= findViewById(R.id.btn_private);
        rl_block = findViewById(R.id.rl_block);
    }

    void setActions()
    {
        me.setOnShowListener(new OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
                // Kept in SpaQall's dialog list while visible; onDismiss removes it again.
                SpaQall.addDialog(me);
            }
        });

        me.setOnDismissListener(new OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {
                SpaQall.removeDialog(me);
            }
        });

        btn_public.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                or.Like(ct,or_v,true);
                me.dismiss();
            }
        });

        btn_private.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                or.Like(ct,or_v,false);
                me.dismiss();
            }
        });

        rl_block.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                me.dismiss();
            }
        });
    }
}
