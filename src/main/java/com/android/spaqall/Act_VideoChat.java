/*
 * Lets the user pick Google Meet or Zoom and a number of minutes, then hands both to endChat on
 * the Act_TimeStamp read from SpaQall.TempCT. setUI shows only the options whose links the user's
 * consdata holds and preselects one. It also fills the allowed range: 30 minutes up to the whole
 * minutes left in the room. Done checks the typed minutes against that range and asks for
 * confirmation. A 30-second countdown started in setActions closes the screen when it ends, and
 * onDestroy cancels it.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class Act_VideoChat extends AppCompatActivity {

    Context ct = this;
    User user;
    Act_TimeStamp actRoom;

    //UI...
    Button btn_back, btn_done;
    TextView tv_countDown, tv_min, tv_max, tv_1, tv_2;
    CountDownTimer cdt;
    ImageView iv_1, iv_2;
    RelativeLayout rl_1, rl_2;
    EditText et_min;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_videochat);
        // TempCT must hold an Act_TimeStamp; anything else throws ClassCastException here, and
        // null makes setUI fail when it reads durationLimit.
        actRoom = (Act_TimeStamp) SpaQall.TempCT;
        user = SpaQall.TempUser;

        InitUI();
        setUI();
        setActions();
    }
    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }
    @Override
    protected void onDestroy() {
        // Stops the timer so its onFinish can't call finish after the activity is destroyed.
        if (cdt != null) cdt.cancel();
        super.onDestroy();
    }

    //UI...
    void InitUI(){
        // The layout is resized rather than covered when the keyboard opens for et_min.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        View v = findViewById(android.R.id.content).getRootView();
        SpaQall.InitLanUI(ct, v);
    }
    void setUI(){
        btn_back = findViewById(R.id.btn_back);
        btn_done = findViewById(R.id.btn_done);
        tv_countDown = findViewById(R.id.tv_countDown);
        tv_min = findViewById(R.id.tv_min);
        tv_max = findViewById(R.id.tv_max);
        tv_1 = findViewById(R.id.tv_1);
        tv_2 = findViewById(R.id.tv_2);
        iv_1 = findViewById(R.id.iv_1);
        iv_2 = findViewById(R.id.iv_2);
        rl_1 = findViewById(R.id.rl_1);
        rl_2 = findViewById(R.id.rl_2);
        et_min = findViewById(R.id.et_min);

        tv_1.setText(SpaQall.getLA("en_1418")+"("+SpaQall.getLA("en_1419")+")");
        tv_2.setText(SpaQall.getLA("en_1420"));

        // An option is shown only when its link is not null; an empty string still counts as
        // present.
        rl_1.setVisibility(user.consdata.linkGM==null? View.GONE:View.VISIBLE);
        rl_2.setVisibility(user.consdata.linkZoom==null? View.GONE:View.VISIBLE);
        // Meet is preselected when its row is shown, otherwise Zoom, even if the Zoom row is
        // hidden too. This call also sets iv_1's tag, which the done handler reads.
        isCheckGM(rl_1.getVisibility()==View.VISIBLE );

        // Seconds left in the room, turned into whole minutes: a limit of 3600 with 900 passed
        // gives 2700, so 45. If fewer than 30 minutes remain, max is below min and no entry passes
        // the check.
        int tempBalance = actRoom.durationLimit- actRoom.secPassed;
        int maxCanUse = tempBalance/60;
        int minCanUse = 30;
        tv_min.setText(minCanUse+"");
        tv_max.setText(maxCanUse+"");
    }
    void setActions(){
        btn_back.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_done.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int minutes;
                try {
                    // Empty or non-numeric input gets the same toast as an out-of-range number.
                    minutes = Integer.parseInt(et_min.getText().toString() );
                } catch (NumberFormatException e) {
                    All.toast(SpaQall.getLA("en_639"), ct);
                    return;
                }
                // The tag is the Boolean stored by isCheckGM, true when Meet is selected.
                Boolean isGMCheck = (Boolean)iv_1.getTag();
                String linkName =  isGMCheck? "Google Meet" : "Zoom";
                // Bounds are read back from the text set in setUI; these views are the only place
                // the range is kept.
                int minCanUse = Integer.parseInt( tv_min.getText().toString() );
                int maxCanUse = Integer.parseInt( tv_max.getText().toString() );

                //check
                if(  minutes<minCanUse  || minutes>maxCanUse ){
                    All.toast(SpaQall.getLA("en_639"), ct);
                    return;
                }

                D_YN yn = new D_YN(ct);
                yn.tv_title.setVisibility(View.GONE);
                yn.tv_subTitle.setText(SpaQall.getLA("en_1456") );
                yn.tv_subTitle.setGravity(Gravity.LEFT);
                yn.btn_no.setText(SpaQall.getLA("en_44"));
                yn.btn_yes.setText(SpaQall.getLA("en_122"));
                yn.iv_photo.setImageResource(R.mipmap.remind);
                yn.lsn = new D_YN.LSN() {
                    @Override
                    public void run_ok() {
                        // Uses the link and minutes captured when done was pressed, even if the
                        // selection changes while the dialog is open.
                        actRoom.endChat(linkName,minutes);
                        finish();
                    }
                };
                yn.show();
            }
        });
        rl_1.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCheckGM(true);
            }
        });
        rl_2.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isCheckGM(false);
            }
        });

        // Thirty seconds in one-second ticks, after which the screen closes on its own. Clicks and
        // the confirmation dialog do not reset or stop it.
        cdt = new CountDownTimer(30000,1000 ){
            @Override
            public void onTick(long millis) {
                long sec = millis/1000;
                // Pads to two digits: 7 seconds shows 00:07, and 25 shows 00:25.
                String strSec = sec>=10?sec+"" : "0"+sec ;
                tv_countDown.setText("00:"+strSec);
            }
            @Override
            public void onFinish() {
                finish();
            }
        };
        cdt.start();

    }

    //logic..
    void isCheckGM(Boolean isGM){
        // The tag carries the selection for the done handler; the remaining lines only recolour
        // the two rows.
        iv_1.setTag(isGM);

        tv_1.setTextColor( getResources().getColor(isGM? R.color.bluesky:R.color.black ) );
        tv_2.setTextColor( getResources().getColor(isGM?R.color.black:R.color.bluesky ) );
        iv_1.setImageResource(isGM? R.mipmap.round_checked:R.mipmap.round_uncheck_black);
        iv_2.setImageResource(isGM? R.mipmap.round_uncheck_black:R.mipmap.round_checked);
    }
}
