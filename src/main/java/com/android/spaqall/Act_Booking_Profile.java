/*
 * Shows one booking, taken from the static SpaQall.TempBooking, which whoever opens this screen
 * must set beforehand. onCreate reads the booking before InitUI and setUI use it. setUI loads the
 * photo of the booking's viewUser when there is one. It sets a title made of a localized label and
 * the booking id, and shows the help row only while User.me.consdata is null. Back closes the
 * screen and help opens Act_Booking_Help.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Act_Booking_Profile extends AppCompatActivity {
    Button btn_back, btn_help;
    RelativeLayout rl_help;
    Context ct = this;
    TextView tv_title;
    ImageView iv_photo;
    Booking bk;
    User user;
    View vRoot;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_booking);
        // This must run before InitUI, which calls updateUI on this booking, so a null TempBooking
        // would fail there.
        bk = SpaQall.TempBooking;
        InitUI();
        setUI();
        setActions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each time this screen comes back to the front, it is stored here and replaces the screen
        // that set it before.
        SpaQall.ctnow = this;
    }

    void InitUI() {
        vRoot = findViewById(android.R.id.content).getRootView();
        SpaQall.LanUI(ct, vRoot, new int[]{1025, 1078, 1079});
        bk.updateUI(ct, vRoot);
    }

    void setUI() {
        btn_back = findViewById(R.id.btn_back);
        btn_help = findViewById(R.id.btn_help);
        rl_help = findViewById(R.id.rl_help);
        tv_title = findViewById(R.id.tv_title);
        iv_photo = findViewById(R.id.iv_photo);

        // When the booking has no viewUser the photo is not loaded, and iv_photo keeps what the
        // layout gives it.
        if (bk.viewUser != null) {
            All.PutImage(iv_photo, bk.viewUser.photoUrl_512, ct, "1105");
        }

        tv_title.setText(SpaQall.getLA("en_1078") + "  " + bk.id);
        rl_help.setVisibility(User.me.consdata == null ? View.VISIBLE : View.GONE);
    }

    void setActions() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ct, Act_Booking_Help.class);
                ct.startActivity(intent);
            }
        });
    }
}
