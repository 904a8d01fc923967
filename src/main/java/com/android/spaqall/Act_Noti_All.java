/*
 * Shows the full text of the notification stored in SpaQall.TempNoti in an editable field, with a
 * back button that closes the screen.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

public class Act_Noti_All extends AppCompatActivity {
    Context ct = this;
    Noti noti;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_noti_all);
        // The notification is read from the shared SpaQall.TempNoti when the screen is created, so
        // it must be set before this screen starts.
        noti = SpaQall.TempNoti;

        setUI();
        setActions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    View act_v;
    Button btn_back;
    EditText et_msg;


    void setUI() {
        act_v = findViewById(android.R.id.content).getRootView();
        SpaQall.LanUI(ct, act_v, new int[]{86});
        btn_back = findViewById(R.id.btn_back);
        et_msg = findViewById(R.id.et_msg);
    }


    void setActions() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Filled once, after setUI has found et_msg; edits in the field are not read back by this
        // screen.
        et_msg.setText(noti.message);
    }
}
