/*
 * Builds a slide-in settings sheet for the chat room held in SpaQall.TempRoom, which the
 * constructor reads once, so that field must hold a room before construction. The constructor
 * inflates the layout; InitUI localizes text; setUI binds views and hides rows by the current
 * user's role in the room; setActions wires taps; and updateUI fills the public icon and title,
 * then slides the block in. Most taps start another activity and dismiss the dialog. The public
 * toggle either opens Act_Is_Public_Chat_History or calls Set_public, which posts to the server,
 * applies the returned room and refreshes the sheet.
 */
package com.android.spaqall;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class D_Chat_History_Setting extends Dialog {

    /**
     * Kept so the anonymous listeners below can reach the dialog, since inside them this refers to
     * the listener.
     */
    Dialog me = this;

    Context ct;

    RelativeLayout
            rl_set_title,
            rl_note,
            rl_advice,
            rl_notice,
            rl_trs,
            rl_block,
            rl_pub,
            rl_report;

    Button
            btn_set_title,
            btn_note,
            btn_notice,
            btn_advice,
            btn_private,
            btn_detail,
            btn_room_trs,
            btn_report;

    LinearLayout
            ll_block;
    ImageView
            iv_public;

    TextView
            tv_title,
            tv_public,
            tv_trs;

    ValueAnimator
            anim;


    /**
     * Taken from SpaQall.TempRoom in the constructor; setUI reads room.CP right away, so a null
     * TempRoom makes construction throw.
     */
    ChatRoom room;

    /**
     * Built once per sheet so btn_set_title can show it and then dismiss this sheet.
     */
    D_Change_Chat_Title Chat_Title;
    /**
     * The order matters: findViewById works only after setContentView, setActions attaches
     * listeners to fields that setUI fills, and updateUI runs last because it writes tv_title and
     * iv_public and overwrites the tv_public text set in setUI.
     */
    public D_Chat_History_Setting(Context ct) {
        super(ct, android.R.style.Theme_Translucent_NoTitleBar);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.d_chat_history_setting);

        this.ct = ct;
        room = SpaQall.TempRoom;
        Chat_Title = new D_Change_Chat_Title(this.ct);

        InitUI();
        setUI();
        setActions();

        updateUI();
    }

    /**
     * Must run after setContentView, since both lookups read the inflated layout.
     */
    void InitUI(){

        ((TextView) findViewById(R.id.tv_update)).setText(SpaQall.getLA("en_766"));

        View vw = findViewById(android.R.id.content).getRootView();
        SpaQall.LanUI(ct, vw, new int[] {104, 105, 351, 352, 543, 648, 1108, 1109});
    }

    void setUI(){

        btn_private = (Button) findViewById(R.id.btn_private);
        btn_note = (Button) findViewById(R.id.btn_note);
        btn_report = (Button) findViewById(R.id.btn_report);
        btn_set_title = (Button) findViewById(R.id.btn_set_title);
        btn_detail = (Button) findViewById(R.id.btn_detail);
        btn_room_trs = (Button) findViewById(R.id.btn_room_trs);
        btn_advice = (Button) findViewById(R.id.btn_advice);
        btn_notice = (Button) findViewById(R.id.btn_notice);

        rl_trs = (RelativeLayout) findViewById(R.id.rl_trs);
        rl_set_title = (RelativeLayout) findViewById(R.id.rl_set_title);
        rl_block = (RelativeLayout) findViewById(R.id.rl_block);
        rl_pub = (RelativeLayout) findViewById(R.id.rl_pub);
        rl_note = (RelativeLayout) findViewById(R.id.rl_note);
        rl_advice = (RelativeLayout) findViewById(R.id.rl_advice);
        rl_notice = (RelativeLayout) findViewById(R.id.rl_notice);
        rl_report = (RelativeLayout) findViewById(R.id.rl_report);

        ll_block = (LinearLayout) findViewById(R.id.ll_block);

        iv_public = (ImageView) findViewById(R.id.iv_public);

        tv_public = (TextView) findViewById(R.id.tv_public);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_trs = (TextView) findViewById(R.id.tv_trs);

        // A user counts as a member when they are either side of the room, CP or talker; for
        // example, if User.me.Id equals room.talker.Id, the title and note rows show.
        Boolean isMember = (room.CP.Id == User.me.Id || room.talker.Id == User.me.Id);
        // Only the CP side with non-null consdata gets the advice and notice rows; the talker
        // never does, even with consdata.
        Boolean isConsOwner = (User.me.Id == room.CP.Id && User.me.consdata != null);

        rl_set_title.setVisibility(isMember? View.VISIBLE:View.GONE);
        rl_note.setVisibility(isMember? View.VISIBLE:View.GONE);
        rl_advice.setVisibility(isConsOwner ? View.VISIBLE:View.GONE);
        rl_notice.setVisibility(isConsOwner ? View.VISIBLE:View.GONE);
        // rl_pub is hidden for every user, whatever the role.
        rl_pub.setVisibility(View.GONE);
        // The report row shows only for rooms whose isCons flag is false.
        rl_report.setVisibility(room.isCons? View.GONE:View.VISIBLE);

        // This label is provisional: updateUI, called after setUI, replaces it through PubUI with
        // the text that matches the user's flag.
        tv_public.setText(SpaQall.getLA("en_103"));
        tv_trs.setText(SpaQall.getLA("en_32"));

    }

    void setActions(){

        // This field animator is the one animation_show starts; updateUI builds its own copy for
        // the first slide-in. It moves ll_block's x from 1000 to 0 at a constant rate over 300 ms,
        // so halfway through, at 150 ms, x is 500.
        anim = ObjectAnimator.ofFloat(ll_block, "x", 1000, 0);
        anim.setInterpolator(new LinearInterpolator());
        anim.setDuration(300);

        rl_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                me.dismiss();
            }
        });

        btn_advice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                me.dismiss();
            }
        });

        btn_private.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks the flag of the user's own side: CP reads publicCP, talker reads
                // publicTalker. A false flag opens Act_Is_Public_Chat_History and closes at once,
                // while a true flag goes to Set_public, which keeps the dialog open until the
                // server replies. A user on neither side gets no action.
                if(room.CP.Id == User.me.Id){
                    if(!room.publicCP){
                        Intent intent = new Intent(ct, Act_Is_Public_Chat_History.class);
                        ct.startActivity(intent);
                        me.dismiss();
                    }else {
                        Set_public();
                    }
                }else if(room.talker.Id == User.me.Id){
                    if(!room.publicTalker){
                        Intent intent = new Intent(ct, Act_Is_Public_Chat_History.class);
                        ct.startActivity(intent);
                        me.dismiss();
                    }else {
                        Set_public();
                    }
                }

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
                // Puts the room back into the shared SpaQall.TempRoom before starting Act_Report,
                // so the field holds this room even if it changed while the sheet was open.
                SpaQall.TempRoom = room;
                Intent intent = new Intent(ct, Act_Report.class);
                ct.startActivity(intent);
                me.dismiss();
            }
        });


        btn_set_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The title dialog is a separate dialog, so dismissing this sheet right after does
                // not close it.
                Chat_Title.show();

                me.dismiss();

            }
        });

        // The room's title opens the search of my chats with this partner (Act_Chatting_Search).
        tv_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ct.startActivity(new Intent(ct, Act_Chatting_Search.class));
                me.dismiss();
            }
        });

        // The label tv_update opens the screen that edits my rating and comment of this chat.
        findViewById(R.id.tv_update).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ct.startActivity(new Intent(ct, Act_ChatRoom_Update.class));
                me.dismiss();
            }
        });

        btn_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ct, Act_ChatRoom_Detail.class);
                ct.startActivity(intent);

                me.dismiss();
            }
        });

        btn_advice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                Intent intent = new Intent(ct, Act_ConsEvalu.class);
                ct.startActivity(intent);

                me.dismiss();

            }
        });

        btn_notice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ct, Act_ConsRemind.class);
                ct.startActivity(intent);

                me.dismiss();

            }
        });

    }

    /**
     * Uses the same side choice as btn_private but as a two-way test: anyone who is not CP gets
     * publicTalker. Example: a CP user with publicCP true sees icon_private and en_103.
     */
    void updateUI(){

        PubUI(room.CP.Id == User.me.Id? room.publicCP: room.publicTalker);
        // When Static_Data.is_from_public is true, room.title is shown; otherwise titleListMe is
        // used.
        tv_title.setText(Static_Data.is_from_public? room.title: room.titleListMe);

        // post queues the slide-in on the view's message queue, so it runs after the constructor
        // returns; the block is made visible in the same run, just after the animation starts.
        ll_block.post(new Runnable() {
            @Override
            public void run() {

                ValueAnimator anim = ObjectAnimator.ofFloat(ll_block, "x", 1000, 0);
                anim.setInterpolator(new LinearInterpolator());
                anim.setDuration(300);

                anim.start();

                ll_block.setVisibility(View.VISIBLE);
            }
        });

    }


    /**
     * true shows icon_private with en_103, and false shows eye with en_273.
     */
    void PubUI(Boolean isOn){

        iv_public.setImageResource(isOn? R.mipmap.icon_private: R.mipmap.eye);

        tv_public.setText(SpaQall.getLA(isOn? "en_103": "en_273"));
    }

    /**
     * Reached only when the user's side flag is already true.
     */
    void Set_public(){
        D_Loading load = new D_Loading(ct);
        load.show();

        Post p = new Post(ct, All.rootUrl + "/API.php?ReqType=ChatRoom_UpdatePublic");
        p.AddField("chatRoomId", "" + room.id);
        // The value sent is fixed at "0", whatever the current flag is.
        p.AddField("value", "0");
        p.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String value) {
                try {

                    // The loading dialog is closed before parsing, so it goes away even when the
                    // reply is not JSON and the catch only logs.
                    load.dismiss();
                    JSONObject obj = new JSONObject(value);
                    if (obj.getBoolean("Result") == true){

                        // The server's chatRoom object is kept in Static_Data.jo_Updated_Room and
                        // also applied to the local room, so updateUI then reads the refreshed
                        // flags and title.
                        Static_Data.jo_Updated_Room = obj.getJSONObject("chatRoom");
                        room.setByJO(Static_Data.jo_Updated_Room);


                        // updateUI also replays the slide-in, just before the dismiss below closes
                        // the sheet.
                        updateUI();

                        me.dismiss();

                    } else {
                        // On Result false, the dialog stays open and the server's Msg is shown
                        // with a fixed prefix.
                        All.toast("127171=>" + obj.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    All.Logd("1856_775=>" + e.toString());
                }

            }
        };

        p.GO();
    };

    /**
     * Shows the sheet using the reusable field animator, sliding ll_block in from x 1000 to 0 over
     * 300 ms.
     */
    void animation_show(){

        anim.start();
        ll_block.setVisibility(View.VISIBLE);

        this.show();
    }
}
