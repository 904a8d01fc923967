/*
 * Shows the single record placed in SpaQall.TempConsMoney by the list screen and gives it a back
 * button. It closes at once when no record is set. Otherwise it applies the language setup, lets
 * the record fill the whole layout, and wires the back button.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

public class Act_Psy_Money_Detail extends AppCompatActivity {
    Context ct = this;

    Button btn_back;
    ConsMoney cm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_psy_money_detail);
        cm = SpaQall.TempConsMoney;
        // The screen finishes without building any UI when no record was set.
        if (cm == null) {
            finish();
            return;
        }
        InitUI();
        setUI();
        setActions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }

    void InitUI() {
        View vRoot = findViewById(android.R.id.content).getRootView();
        SpaQall.InitLanUI(ct, vRoot);
        // The record writes its values into the root view after the language setup has run on that
        // same view.
        cm.updateUI(ct, vRoot);
    }

    void setUI() {
        btn_back = findViewById(R.id.btn_back);
    }

    void setActions() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
