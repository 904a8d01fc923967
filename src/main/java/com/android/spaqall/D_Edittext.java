/*
 * Text-entry dialog whose OK button hands the typed text to the replaceable lsn callback, with
 * input capped at the length passed to the constructor. The constructor loads the layout, applies
 * the localized labels, binds the views, then installs the click handler and the length filter.
 * The views must be bound before setActions uses them.
 */
package com.android.spaqall;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class D_Edittext extends Dialog {
    Dialog me = this;
    Context ct;
    int et_max_length = 0;

    TextView tv_title;
    EditText et_text;
    Button btn_ok;

    /**
     * This default does nothing, so OK has no effect until a caller assigns its own LSN; the
     * dialog does not close itself on OK.
     */
    LSN lsn = new LSN() {
        @Override
        public void run_ok(String txt) {

        }
    };

    public D_Edittext(Context context ,int et_max_length) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.d_edittext);

        this.ct = context;
        this.et_max_length = et_max_length;

        InitUI();

        setUI();

        setActions();
    }

    void InitUI() {
        View v = findViewById(android.R.id.content).getRootView();
        int ls[] = new int[]{50};
        SpaQall.LanUI(ct ,v ,ls);
    }

    void setUI() {
        tv_title = (TextView)findViewById(R.id.tv_title);
        et_text = (EditText)findViewById(R.id.et_text);
        btn_ok = (Button)findViewById(R.id.btn_ok);

    }

    void setActions() {
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                lsn.run_ok(et_text.getText().toString());
            }
        });

        InputFilter[] filterArray = new InputFilter[1];
        // LengthFilter rejects characters beyond et_max_length, so with 0 nothing can be typed.
        filterArray[0] = new InputFilter.LengthFilter(et_max_length);
        et_text.setFilters(filterArray);
    }

    interface LSN {
        void run_ok(String txt);
    }

}
