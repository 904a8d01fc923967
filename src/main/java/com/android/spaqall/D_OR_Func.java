/*
 * Menu of actions on one open request: hide it or report it. Hide calls OpenRequest.Hide and
 * closes. Report leaves the request in SpaQall.TempOR, clears the temporary room and user, opens
 * Act_Report and closes. Tapping rl_block closes without action, and the dialog sits in SpaQall's
 * dialog list from show to dismiss.
 */
package com.android.spaqall;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

public class D_OR_Func extends Dialog
{
    View dia_v;
    Context ct;
    Dialog me = this;
    OpenRequest or;

    RelativeLayout rl_block;
    Button btn_report,btn_hide;

    public D_OR_Func(Context context, OpenRequest _or)
    {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_or_func);

        dia_v = findViewById(android.R.id.content).getRootView();

        ct= context;
        or = _or;

        InitUI();
        setUI();
        setActions();
    }

    void InitUI()
    {
        View root = findViewById(android.R.id.content).getRootView();
        int idxs[]={105,853};
        SpaQall.LanUI(ct,root,idxs);
    }

    void setUI()
    {
        btn_hide = findViewById(R.id.btn_hide);
        btn_report = findViewById(R.id.btn_report);
        rl_block = findViewById(R.id.rl_block);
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

        rl_block.setOnClickListener(new Button.OnClickListener()
        {
            @Override
            public void onClick(View v) {me.dismiss();}
        });

        btn_hide.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hide is given the context, not this dialog, and the dialog closes right after
                // Hide returns.
                or.Hide(ct);
                me.dismiss();
            }
        });

        btn_report.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Set before startActivity so the value is already in place when Act_Report is
                // created.
                SpaQall.TempOR= or;
                // Act_Report takes a room or a user first; one left from another screen is not this report's.
                SpaQall.TempRoom = null;
                SpaQall.TempUser = null;
                Intent it = new Intent(ct,Act_Report.class);
                ct.startActivity(it);
                // The menu closes once the report screen is launched, so returning from Act_Report
                // does not show it again.
                me.dismiss();
            }
        });
    }
}
