/*
 * Takes the MQ from SpaQall.TempMQ in onCreate and lets that object fill the screen through its
 * own updateUI, while the back button only closes the activity. TempMQ must be set before launch.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the MQ stored in SpaQall.TempMQ.
 */

public class Act_MQ_All extends AppCompatActivity {
    Context ct = this;

    View act_v;
    MQ mq;

    Button btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mq_all);
        mq = SpaQall.TempMQ;

        setUI();
        setActions();

        // act_v is assigned in setUI, so this call has to come after setUI or it would receive a
        // null view.
        mq.updateUI(ct,act_v);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }

    @Override
    protected void onStop(){
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    void setUI(){
        act_v = findViewById(android.R.id.content).getRootView();
        SpaQall.LanUI(ct,act_v,new int[]{27,86});
        btn_back = findViewById(R.id.btn_back);
    }

    void setActions(){
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
