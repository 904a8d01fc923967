/*
 * Non-cancelable dialog asking the user to verify the given email, with buttons to go back and
 * change it or to ask for a resend. setUI fills the title and buttons with localized strings and
 * puts the email into the layout's subtitle. setActions wires the buttons, sending the resend tap
 * to the caller's lsn.
 */
package com.android.spaqall;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class D_EmailCheck extends Dialog {
    Dialog me = this;
    Context ct;

    TextView tv_title;
    TextView tv_subTitle;

    Button btn_changeEmail;
    Button btn_resendEmail;

    String email;

    interface LSN {
        void run_resendEmail();
    }
    /**
     * Starts null, so a caller must assign it before the resend button is pressed.
     */
    LSN lsn;

    public D_EmailCheck(Context context, String input_email) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.d_emailcheck);

        this.ct = context;
        this.email = input_email;

        setUI();
        setActions();

        // Back presses and outside taps cannot close it; within this class only the change-email
        // button dismisses it.
        this.setCancelable(false);
    }

    void setUI() {
        btn_changeEmail = (Button)findViewById(R.id.btn_changeEmail);
        btn_resendEmail = (Button)findViewById(R.id.btn_resendEmail);

        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_subTitle = (TextView)findViewById(R.id.tv_subTitle);

        tv_title.setText(SpaQall.getLA("en_23"));
        // Replaces every _SpqVar_ placeholder in the layout's subtitle text with the email.
        tv_subTitle.setText(tv_subTitle.getText().toString().replace("_SpqVar_" ,this.email));
        btn_changeEmail.setText(SpaQall.getLA("en_25"));
        btn_resendEmail.setText(SpaQall.getLA("en_26"));
    }

    void setActions() {
        btn_changeEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                me.dismiss();
            }
        });
        btn_resendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lsn.run_resendEmail();
            }
        });
    }
}
