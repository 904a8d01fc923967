/*
 * Shows details of one open request with two follow-ups, each closing the dialog afterwards. The
 * chat button calls OpenRequest.chatRequest, and a tap on the photo opens the creator's profile.
 * The request fills the layout itself through updateUI on the root view, before the view fields
 * here are looked up. Tapping rl_block just closes, and the dialog is kept in SpaQall's list while
 * shown.
 */
package com.android.spaqall;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class D_OR_More extends Dialog
{
    View v_Root;
    Context ct;
    Dialog me = this;
    OpenRequest or;

    ImageView iv_photo;
    RelativeLayout rl_block;
    Button btn_or_chat;

    public D_OR_More(Context context,OpenRequest _or)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_or_more);

        v_Root = findViewById(android.R.id.content).getRootView();

        ct= context;
        or= _or;

        // Works on the whole root, so it needs the content view set above but none of the fields
        // from setUI.
        or.updateUI(ct,v_Root);

        InitUI();
        setUI();
        setActions();
    }

    void InitUI()
    {
        View root = findViewById(android.R.id.content).getRootView();
        int idxs[]={27,32,56};
        SpaQall.LanUI(ct,root,idxs);
    }

    void setUI()
    {
        btn_or_chat = findViewById(R.id.btn_or_chat);
        rl_block = findViewById(R.id.rl_block);
        iv_photo = findViewById(R.id.iv_photo);
    }

    void setActions()
    {
        me.setOnShowListener(new OnShowListener()
        {
            @Override
            public void onShow(DialogInterface dialog)
            {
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

        btn_or_chat.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                or.chatRequest(ct);
                me.dismiss();
            }
        });

        iv_photo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The creator's profile opens with the dialog's context, and the dialog closes
                // right after.
                or.creator.profile(ct);
                me.dismiss();
            }
        });

        rl_block.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {me.dismiss();}
        });
    }
}
