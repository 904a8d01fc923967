/*
 * Offers four login types plus a main option; each choice sets SpaQall.e_login and opens Act_Main.
 * Opening the screen also records in shared preferences that the introduction is finished. The
 * rl_1 and rl_2 choices read User.me, so a user must already be loaded, and the back button is
 * disabled here.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Act_LoginType extends AppCompatActivity {
    Context ct = this;

    RelativeLayout rl_1,rl_2,rl_3,rl_4;
    TextView tv_main;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_logintype);
        All.sp.edit().putBoolean(SP.introduction, true).apply(); // Introductions Finished.

        InitUI();
        setUI();
        setActions();

    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }

    void InitUI(){
        View act_v = findViewById(android.R.id.content).getRootView();
        SpaQall.LanUI(ct,act_v, new int[]{1008,1009,1010,1011});
        TextView tv_EAP = findViewById(R.id.tv_EAP);
        // Joins two localized strings into the form "first(second)".
        tv_EAP.setText(SpaQall.getLA("en_1006")+"("+SpaQall.getLA("en_1007")+")");
    }

    void setUI(){
        rl_1 = findViewById(R.id.rl_1);
        rl_2 = findViewById(R.id.rl_2);
        rl_3 = findViewById(R.id.rl_3);
        rl_4 = findViewById(R.id.rl_4);
        tv_main = findViewById(R.id.tv_main);

        tv_main.setText(SpaQall.getLA("en_1012"));
    }

    void setActions(){
        rl_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // EAP_on when the user has a non-null eapCompName, otherwise EAP_off.
                SpaQall.e_login = User.me.eapCompName != null ? E_LoginMode.EAP_on : E_LoginMode.EAP_off;
                Intent intent = new Intent(ct,Act_Main.class);
                ct.startActivity(intent);
            }
        });

        rl_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // QNC_on only when quotanc.person is above zero; a value of 0 gives QNC_off.
                SpaQall.e_login = User.me.quotanc.person > 0 ? E_LoginMode.QNC_on : E_LoginMode.QNC_off;
                Intent intent = new Intent(ct,Act_Main.class);
                ct.startActivity(intent);
            }
        });

        rl_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpaQall.e_login = E_LoginMode.OR;
                Intent intent = new Intent(ct,Act_Main.class);
                ct.startActivity(intent);
            }
        });

        rl_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpaQall.e_login = E_LoginMode.User;
                Intent intent = new Intent(ct,Act_Main.class);
                ct.startActivity(intent);
            }
        });

        tv_main.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpaQall.e_login = E_LoginMode.Normal;
                Intent intent = new Intent(ct,Act_Main.class);
                ct.startActivity(intent);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Disable Back
    }
}
