/*
 * Lets the user pick a rate from 0 to 9999 with four single-digit pickers, and accepts it only
 * inside rateLow..rateHigh or when it is zero. The pickers start from now_rate split into digits.
 * On OK the digits are recombined into cost and, if accepted, the lsn callback runs. The callback
 * takes no argument, so a caller replaces lsn and reads cost itself.
 */
package com.android.spaqall;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import java.util.ArrayList;

public class D_Rate extends Dialog
{
    Context ct;
    Dialog me = this;
    TextView tv_title, tv_rate;
    Button btn_ok;
    /**
     * Pickers are held in the order ones, tens, hundreds, thousands; the list index is the digit
     * position that both setActions and updateUI rely on.
     */
    ArrayList<NumberPicker> al_number;
    int rateLow, rateHigh, now_rate, cost;

    public D_Rate(Context _ct, int _now_rate, int _rateLow, int _rateHigh)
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
                // Reset so repeated OK taps do not add up; for example, pickers 3,0,5,1 by index
                // give 3 + 0 + 500 + 1000 = 1503.
                cost = 0;
                for(int i=0; i<al_number.size(); i++) {
                    switch (i) {
                        case 0: {cost += al_number.get(i).getValue();} break;
                        case 1: {cost += al_number.get(i).getValue() * 10;} break;
                        case 2: {cost += al_number.get(i).getValue() * 100;} break;
                        case 3: {cost += al_number.get(i).getValue() * 1000;} break;
                    }
                }
                // && binds tighter than ||, so zero passes whatever the bounds are; with rateLow
                // 100 and rateHigh 2000, both 1503 and 0 pass, while 50 is rejected with a toast.
                if(cost <= rateHigh && cost >= rateLow || cost==0) {
                    // The dialog is not dismissed here; closing it is left to the listener, which
                    // can read the already-set cost.
                    lsn.ok();
                }
                else {
                    All.toast(SpaQall.getLA("en_639"), ct);
                }
            }
        });


    }

    void updateUI()
    {
        String rate = SpaQall.getLA("en_441") +
                rateLow + " ~ " + rateHigh + " or rate 0";
        tv_rate.setText(rate);

        // Each picker is limited to 0..9 before its value is set; now_rate 1503 splits as
        // 1503%10=3, 1503%100/10=0, 1503%1000/100=5 and 1503/1000=1.
        for(int i=0; i<al_number.size(); i++)
        {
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

    /**
     * The default listener does nothing, so OK on an accepted value has no effect until a caller
     * assigns its own.
     */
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
