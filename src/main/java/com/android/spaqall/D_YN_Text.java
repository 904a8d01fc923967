/*
 * Shows a translucent dialog with a text field that opens with the soft keyboard hidden. The
 * labels sit in separate TextViews, while btn_cancel and btn_send carry the clicks. Cancel
 * dismisses the dialog, and send reads the field and stops on empty or blank input.
 */
package com.android.spaqall;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class D_YN_Text extends Dialog {
    /**
     * Listeners use me because this inside them is the listener object.
     */
    Dialog me = this;

    // UI===============================================================
    TextView tv_cancel, tv_send, tv_title;
    EditText et_text;
    Button btn_send, btn_cancel;

    // variable
    Context ct;

    // system===============================================================
    public D_YN_Text(Context ct) {
        super(ct, android.R.style.Theme_Translucent_NoTitleBar);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_yn_text);
        // Keeps the keyboard from popping up over the field when the dialog first appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        this.ct = ct;

        setUI();
        setActions();
    }

    void setUI() {
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_cancel = (TextView)findViewById(R.id.tv_cancel);
        tv_send = (TextView)findViewById(R.id.tv_send);
        btn_send = (Button)findViewById(R.id.btn_send);
        btn_cancel = (Button)findViewById(R.id.btn_cancel);
        et_text = (EditText)findViewById(R.id.et_text);

        // Only the label TextViews get localized text here; the buttons get none.
        tv_cancel.setText(SpaQall.getLA("en_44"));
        tv_send.setText(SpaQall.getLA("en_179"));
    }

    void setActions() {
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                me.dismiss();
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String text = et_text.getText().toString();
                // Either check ends the click: "" fails the first, while "   " passes it but is
                // empty after trim().
                if (text.equals(""))
                    return;
                else if (text.trim().isEmpty())
                    return;
            }
        });

        me.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
            }
        });
    }

}
