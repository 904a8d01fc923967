/*
 * Lets the user pick an amount with four single-digit pickers on the rate dialog's layout, and
 * accepts it only between rateLow and rateHigh, with rateHigh capped at 1000 when OK is pressed.
 * The pickers start from now_rate split into digits. OK recombines them into cost and, if it is in
 * range, calls lsn.ok() with no arguments, so a caller reads cost itself. Tapping rl_block
 * dismisses the dialog.
 */
package com.android.spaqall;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class D_Transfer extends Dialog
{
    Context ct;
    Dialog me = this;
    TextView tv_title, tv_rate;
    Button btn_ok;
    ArrayList<NumberPicker> al_number;
    int rateLow, rateHigh, now_rate, cost;
    RelativeLayout rl_block, rl_content;

    public D_Transfer(Context _ct, int _now_rate, int _rateLow, int _rateHigh)
    {
        super(_ct, android.R.style.Theme_Translucent_NoTitleBar);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.d_select_rate);

        al_number = new ArrayList<>();
        ct = _ct;
        now_rate = _now_rate;
        rateHigh = _rateHigh;
        rateLow = _rateLow;

        setUI();
        setActions();
        updateUI();
    }

    void setUI()
    {
        tv_title = findViewById(R.id.tv_title);
        tv_rate = findViewById(R.id.tv_rate);
        rl_block = findViewById(R.id.rl_block);
        rl_content = findViewById(R.id.rl_content);
        btn_ok = findViewById(R.id.btn_ok);

        btn_ok.setText(SpaQall.getLA("en_50"));

        al_number.add((NumberPicker) findViewById(R.id.numberPicker_1));
        al_number.add((NumberPicker) findViewById(R.id.numberPicker_10));
        al_number.add((NumberPicker) findViewById(R.id.numberPicker_100));
        al_number.add((NumberPicker) findViewById(R.id.numberPicker_1000));
    }

    void setActions()
    {
        btn_ok.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reset before summing; pickers 0,0,5,0 by index give 0 + 0 + 500 + 0 = 500.
                cost = 0;
                for(int i=0; i<al_number.size(); i++) {
                    switch (i) {
                        case 0: {cost += al_number.get(i).getValue();} break;
                        case 1: {cost += al_number.get(i).getValue() * 10;} break;
                        case 2: {cost += al_number.get(i).getValue() * 100;} break;
                        case 3: {cost += al_number.get(i).getValue() * 1000;} break;
                    }
                }
                // The cap rewrites the field itself, so it stays at 1000 for later taps; for
                // example, rateHigh 2500 becomes 1000 and a pick of 1200 is then refused.
                if(rateHigh>1000) rateHigh = 1000;
                // Unlike the rate dialog, zero does not get through here unless rateLow is zero or
                // less.
                if(cost <= rateHigh && cost >= rateLow) {
                    lsn.ok();
                }
                else {
                    // The message depends on the side: a cost above rateHigh uses one key, and a
                    // cost below rateLow uses the other.
                    All.toast(SpaQall.getLA(cost > rateHigh ? "en_639" : "en_323"), ct);
                }
            }
        });


        // Swallows taps on the content so they don't reach the dismissing background
        rl_content.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

            }
        });

        rl_block.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                me.dismiss();
            }
        });
    }

    void updateUI()
    {
        // Built once from the constructor, before any OK press applies the cap, so it shows the
        // passed-in rateHigh followed by the literal 000; rateHigh 3 gives text ending in 3000.
        String rate = SpaQall.getLA("en_442") + rateHigh + "000";
        tv_rate.setText(rate);

        for(int i=0; i<al_number.size(); i++)
        {
            // The range is set before the value; now_rate 2047 splits into 7, 4, 0, 2 from ones to
            // thousands.
            al_number.get(i).setMinValue(0);
            al_number.get(i).setMaxValue(9);
            switch (i) {
                case 0: {
                    al_number.get(i).setValue(
                            now_rate%10
                    );
                } break;
                case 1: {
                    al_number.get(i).setValue(
                            now_rate%100/10
                    );
                } break;
                case 2: {
                    al_number.get(i).setValue(
                            now_rate%1000/100
                    );
                } break;
                case 3: {
                    al_number.get(i).setValue(
                            now_rate/1000
                    );
                } break;
            }
        }
    }

    LSN lsn = new LSN()
    {
        @Override
        public void ok()
        {

        }
    };
    interface LSN
    {
        void ok();
    }
}
