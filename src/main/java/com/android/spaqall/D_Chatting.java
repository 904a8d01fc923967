/*
 * Shows a slide-in menu for an ongoing chat room passed to the constructor. animation_show
 * publishes that room in SpaQall.TempRoom, starts the slide-in and shows the dialog, and
 * dismissing the dialog hides the block again. Taps open the language, note, report or history
 * screens and close the menu. Ending the chat first asks for confirmation in a D_YN dialog and
 * then calls the lsn callback.
 */
package com.android.spaqall;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class D_Chatting extends Dialog {
    Dialog me = this;
    Context ct;

    RelativeLayout
            rl_block,
            rl_feel,
            rl_report;

    Button
            btn_endchat,
            btn_lan,
            btn_note,
            btn_report,
            btn_chat_history;


    LinearLayout
            ll_block;
    TextView
            tv_nomo,
            tv_feel,
            tv_nlp;
    ImageView
            iv_feel;
    ValueAnimator
            anim;
    /**
     * The default callback does nothing; assign another LSN before the end of the chat is
     * confirmed in order to react to it.
     */
    LSN lsn = new LSN() {
        @Override
        public void end() {

        }
    };
    ChatRoom Chatting_Room;

    public D_Chatting(Context ct, ChatRoom room) {
        super(ct, android.R.style.Theme_Translucent_NoTitleBar);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.d_chatting);

        // Held only by this dialog until animation_show copies it into SpaQall.TempRoom.
        Chatting_Room = room;
        this.ct = ct;

        InitUI();
        setUI();
        setActions();
    }

    void InitUI(){

        View vw = findViewById(android.R.id.content).getRootView();
        SpaQall.LanUI(ct, vw, new int[] {105, 141, 142, 186, 1373});

    }

    void setUI(){
        btn_endchat = (Button) findViewById(R.id.btn_endchat);
        btn_lan = (Button) findViewById(R.id.btn_lan);
        btn_note = (Button) findViewById(R.id.btn_note);
        btn_report = (Button) findViewById(R.id.btn_report);
        btn_chat_history = (Button) findViewById(R.id.btn_chat_history);

        rl_block = (RelativeLayout) findViewById(R.id.rl_block);
        rl_feel = (RelativeLayout) findViewById(R.id.rl_feel);
        rl_report = (RelativeLayout) findViewById(R.id.rl_report);

        ll_block = (LinearLayout) findViewById(R.id.ll_block);

        tv_feel = (TextView) findViewById(R.id.tv_feel);
        tv_nlp = (TextView) findViewById(R.id.tv_nlp);
        tv_nomo = (TextView) findViewById(R.id.tv_nomo);
        iv_feel = (ImageView) findViewById(R.id.iv_feel);

        tv_nlp.setText(SpaQall.getLA("en_226"));
        tv_feel.setText(SpaQall.getLA("en_378"));

        // The report row is hidden for rooms whose isCons flag is true.
        rl_report.setVisibility(Chatting_Room.isCons? View.GONE:View.VISIBLE);

    }

    void setActions(){

        // Built once and restarted by each animation_show call: ll_block's x goes from 1000 to 0
        // at constant speed in 300 ms.
        anim = ObjectAnimator.ofFloat(ll_block, "x", 1000, 0);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(300);

        me.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Hiding the block on dismiss means each later animation_show starts from a hidden
                // block and makes it visible as it slides in.
                ll_block.setVisibility(View.GONE);
            }
        });

        rl_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                me.dismiss();
            }
        });

        btn_endchat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                D_YN yn = new D_YN(ct);
                yn.tv_title.setText(SpaQall.getLA("en_141"));
                yn.tv_subTitle.setText(SpaQall.getLA("en_523"));
                yn.iv_photo.setImageResource(R.mipmap.remind);
                // Only run_ok is overridden: confirming first runs lsn.end and then closes this
                // menu.
                yn.lsn = new D_YN.LSN() {
                    @Override
                    public void run_ok() {
                        lsn.end();

                        me.dismiss();
                    }
                };

                yn.show();
            }
        });

        btn_lan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ct, Act_Language.class);
                ct.startActivity(intent);

                me.dismiss();
            }
        });

        btn_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ct, Act_Note.class);
                ct.startActivity(intent);
                me.dismiss();
            }
        });

        btn_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ct, Act_Report.class);
                ct.startActivity(intent);
                me.dismiss();
            }
        });

        // The room's settings sheet, which reads the room animation_show published.
        btn_chat_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings sheet reads SpaQall.TempRoom in its constructor, so this relies on
                // animation_show having stored Chatting_Room there; if the menu was opened with
                // plain show(), the sheet gets whatever room the field last held.
                new D_Chat_History_Setting(ct).show();
                me.dismiss();
            }
        });


        // Two localized strings joined with " / ".
        tv_nomo.setText(SpaQall.getLA("en_104") + " / " + SpaQall.getLA("en_543"));
    }

    /**
     * TempRoom is set before the dialog shows, so the D_Chat_History_Setting opened from this menu
     * reads this room.
     */
    void animation_show(){

        SpaQall.TempRoom = Chatting_Room;

        anim.start();
        ll_block.setVisibility(View.VISIBLE);

        this.show();
    }


    /**
     * A single callback that btn_endchat runs after the user confirms.
     */
    static interface LSN {
        void end();
    }
}
