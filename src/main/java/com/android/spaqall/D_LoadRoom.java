/*
 * Non-cancelable loading dialog that waits for a chat room for a ChatRequest and, once one exists,
 * opens Act_TimeStamp with the room held in SpaQall.TempRoom. The caller picks CreateRoom, which
 * asks the server to create the room, or CheckRoom, which polls ChatRoom_CheckExist until a room
 * appears and then marks it started through RoomStart. The constructor calls neither. The dialog
 * registers with SpaQall while shown, and dismissing it cancels any polling timer.
 */
package com.android.spaqall;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.Window;

import org.json.JSONObject;

public class D_LoadRoom extends Dialog {
    Dialog me = this;
    Context ct;

    ChatRequest request;

    CountDownTimer timer;
    /**
     * Polling window in seconds; CheckRoom multiplies it by 1000 for the CountDownTimer.
     */
    int CheckTime = 60;

    public D_LoadRoom(Context context, ChatRequest chatRequest) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.d_loading);

        ct = context;

        request = chatRequest;

        setActions();

        // Back presses cannot close it; server outcomes, the timeout or a direct dismiss close it.
        this.setCancelable(false);

    }

    void setActions() {

        me.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                SpaQall.addDialog(me);
            }
        });
        me.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Stops further ChatRoom_CheckExist posts once the dialog is gone; timer is null
                // if CheckRoom never ran.
                if (timer != null) timer.cancel();
                SpaQall.removeDialog(me);
            }
        });

    }

    void CheckRoom() {
        // Polls every 3 s for CheckTime seconds: with 60, that is about 20 ChatRoom_CheckExist
        // requests. If no room came by then, the dialog closes.
        timer = new CountDownTimer(CheckTime * 1000 ,3000) {
            @Override
            public void onTick(long l) {
                Timer();
            }
            @Override
            public void onFinish() {
                me.dismiss();
            }
        };
        timer.start();
    }

    /**
     * Posts the request id to ChatRoom_Create. Success, a false Result (which toasts Msg) and a
     * parse error all dismiss the dialog, and only success opens Act_TimeStamp.
     */
    void CreateRoom() {
        Post post = new Post(ct ,All.rootUrl + "/API.php?ReqType=ChatRoom_Create");
        post.AddField("chatReqId" ,request.id + "");
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String ResStr) {
                try {
                    JSONObject jo = new JSONObject(ResStr);
                    if (jo.getBoolean("Result")) {
                        JSONObject jo_chatRoom = jo.getJSONObject("chatRoom");

                        ChatRoom chatRoom = new ChatRoom();
                        chatRoom.setByJO(jo_chatRoom);
                        // The room is passed through SpaQall.TempRoom; the Intent below carries no
                        // extras.
                        SpaQall.TempRoom = chatRoom;

                        Intent intent = new Intent(ct ,Act_TimeStamp.class);
                        ct.startActivity(intent);
                        me.dismiss();
                    }else {
                        All.toast(jo.getString("Msg") ,ct);
                        me.dismiss();
                    }
                }catch (Exception e) {
                    All.Logd(e.toString());
                    me.dismiss();
                }
            }
        };
        post.GO();
    }

    /**
     * One poll: a true Result stores the room and hands it to RoomStart, a false Result is ignored
     * so the next tick tries again, and errors are only logged.
     */
    void Timer() {
        Post post = new Post(ct ,All.rootUrl + "/API.php?ReqType=ChatRoom_CheckExist");
        post.AddField("chatReqId" ,request.id + "");
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String ResStr) {
                try {
                    JSONObject jo = new JSONObject(ResStr);
                    if (jo.getBoolean("Result")) {
                        JSONObject jo_room = jo.getJSONObject("chatRoom");
                        ChatRoom room = new ChatRoom();
                        room.setByJO(jo_room);
                        SpaQall.TempRoom = room;

                        RoomStart(room);
                    }
                }catch (Exception e) {
                    All.Logd("1856_1214=>" + e.toString());
                }
            }
        };
        post.GO();
    }

    /**
     * Shows a D_Loading over this dialog while ChatRoom_setST is posted with the room id. Success
     * opens Act_TimeStamp and dismisses this dialog, while a false Result only toasts Msg and
     * leaves the dialog up.
     */
    void RoomStart(ChatRoom room) {
        final D_Loading load = new D_Loading(ct);
        load.show();

        Post post = new Post(ct ,All.rootUrl + "/API.php?ReqType=ChatRoom_setST");
        post.AddField("id" ,room.id + "");
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String ResStr) {
                try {
                    // The spinner is closed before parsing, so it closes whatever the response
                    // turns out to be.
                    load.dismiss();
                    JSONObject jo = new JSONObject(ResStr);

                    if (jo.getBoolean("Result")) {
                        Intent intent = new Intent(ct ,Act_TimeStamp.class);
                        ct.startActivity(intent);
                        me.dismiss();
                    }else {
                        All.toast(jo.getString("Msg") ,ct);
                    }
                }catch (Exception e) {
                    All.Logd("188=>" + e.toString());
                }
            }
        };
        post.GO();
    }

}
