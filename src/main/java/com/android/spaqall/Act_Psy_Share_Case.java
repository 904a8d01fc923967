/*
 * Shows the single share held in SpaQall.TempConShare, filling the screen's root view through that
 * share's updateUI. The back button closes the screen. Tapping the photo opens the creator's
 * profile, but only when the share has a creator.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

public class Act_Psy_Share_Case extends AppCompatActivity {
    Context ct = this;
    View vRoot;
    Button btn_back;
    ConShare share;
    ImageView iv_photo;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_psy_share_case);
        // This must be set before the activity starts. If it is null the activity closes.
        share = SpaQall.TempConShare;
        if (share == null) {
            finish();
            return;
        }
        setUI();
        setActions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }

    void setUI() {
        vRoot = findViewById(android.R.id.content).getRootView();
        btn_back = (Button) findViewById(R.id.btn_back);
        iv_photo = (ImageView) findViewById(R.id.iv_photo);
        int[] RowLans = {1179};
        SpaQall.LanUI(ct, vRoot, RowLans);
        // The share fills the whole root view, so its updateUI must find its own view ids in
        // act_psy_share_case.
        share.updateUI(ct, vRoot);
    }

    void setActions() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        iv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A share without a creator ignores the tap.
                if (share.creator != null) share.creator.profile(ct);
            }
        });
    }

}
