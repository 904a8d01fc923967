/*
 * Shows an editable text prefilled with o_text, with a title and send and cancel buttons, and
 * reports the user's choice through lsn. Send passes no text and does not close the dialog, so a
 * listener that needs the text reads et_text. lsn has no default and must be assigned before
 * either button is tapped.
 */
package com.android.spaqall;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class D_Trs_Result extends Dialog
{
    Context ct;
    Dialog me = this;
    Button btn_send, btn_cancel;
    TextView tv_title;
    EditText et_text;
    ChatMsg msg;
    String o_text = "";
    int chatRoomId;
    String voiceFN;

    public D_Trs_Result(Context _ct, int _chatRoomId, String _voiceFN, String _o_text)
    {
        super(_ct, android.R.style.Theme_Translucent_NoTitleBar);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.d_translation_result);

        // Hides any open soft keyboard at construction, using this dialog's decor view token.
        InputMethodManager imm = (InputMethodManager) _ct.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);

        ct = _ct;
        // The views are looked up here, before et_text is filled below; chatRoomId and voiceFN are
        // only stored for other code to read.
        InitUI(); setUI(); setActions();

        chatRoomId = _chatRoomId;
        voiceFN = _voiceFN;
        o_text = _o_text;
        et_text.setText(_o_text);
    }

    void InitUI()
    {
        View view = findViewById(android.R.id.content).getRootView();

        int[] a_u = new int[]{44,179};
        SpaQall.LanUI(ct, view, a_u);
    }

    void setUI()
    {
        tv_title = findViewById(R.id.tv_title);
        btn_send = findViewById(R.id.btn_send);
        btn_cancel = findViewById(R.id.btn_cancel);
        et_text = findViewById(R.id.et_text);

        tv_title.setText(SpaQall.getLA("en_178"));
    }

    void setActions()
    {
        btn_cancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener runs before dismiss, so it still sees the dialog's views.
                lsn.cancel();
                me.dismiss();
            }
        });
        btn_send.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String msg = et_text.getText().toString();
                // Empty and whitespace-only text are both ignored without any message, so tapping
                // Send then does nothing.
                if(msg.equals("")) return;
                else if(msg.trim().isEmpty()) return;
                else lsn.get_msg();
            }
        });

        me.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            @Override
            public void onDismiss(DialogInterface dialog)
            {

            }
        });
    }

    LSN lsn;
    interface LSN
    {
        void get_msg();
        void cancel();
    }
}
