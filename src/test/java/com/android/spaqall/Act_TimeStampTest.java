package com.android.spaqall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** The chat room: messages both ways, voice, typing status, the clock and the end. */
@RunWith(RobolectricTestRunner.class)
public class Act_TimeStampTest {

    /**
     * The other side's message comes with the 5 s refresh, mine goes out with ChatMsg_Create; my
     * typing is pushed to the other side, and the other side's, pushed to me, shows in the title
     * (not an earlier room's).
     */
    @Test
    public void textChat() throws Exception {
        App.account("Ts1", "ts1@example.com", "pw1");
        App.account("Ts2", "ts2@example.com", "pw2");
        String[] talker = App.as("ts2@example.com", "pw2");
        Static_Data.Chat_Status = "typing"; // as an earlier chat's last push left it
        Act_TimeStamp room = App.room("ts1@example.com", "pw1", talker);
        String id = String.valueOf(room.Chatting_Room.id);
        App.post(talker, "ChatMsg_Create", "chatRoomId", id, "text", "hello there");
        App.until("the talker's message", () -> room.al_msg.size() == 1);
        assertEquals("hello there", room.al_msg.get(0).text);

        App.type(room, R.id.et_text, "hi, how are you");
        App.until("my typing to be pushed", () -> "typing".equals(push("ts2@example.com").get("context")));
        App.click(room.btn_send);
        App.until("my message", () -> room.al_msg.size() == 2);
        JSONArray got = App.post(talker, "ChatRoom_Refresh", "chatRoomId", id, "chatIndex", "0").getJSONArray("AR_ChatMsg");
        assertEquals("hi, how are you", got.getJSONObject(1).getString("text"));
        App.pass(2000);
        assertTrue(App.text(room.tv_title).startsWith(App.lan("en_138") + " 00:0"));

        App.post(talker, "ChatRoom_UpdateUser", "chatRoomId", id, "status", "typing");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(push("ts1@example.com")));
        App.pass(1000);
        assertTrue(App.text(room.tv_title).startsWith(App.lan("en_98")));
    }

    /**
     * A recording (the file the microphone made) goes up with User_UploadVoice and is sent with
     * ChatVoice_Create; it is served where the players stream it, and its row plays it.
     */
    @Test
    public void voiceMessage() throws Exception {
        App.account("Tv1", "tv1@example.com", "pw1");
        App.account("Tv2", "tv2@example.com", "pw2");
        String[] talker = App.as("tv2@example.com", "pw2");
        Act_TimeStamp room = App.room("tv1@example.com", "pw1", talker);
        byte[] file = record(room, 2500);
        App.until("the voice message", () -> room.al_msg.size() == 1);
        ChatMsg voice = room.al_msg.get(0);
        assertEquals(ChatMsg.E_Type.navVoice, voice.e_type);
        assertEquals(3, voice.duration);
        try (InputStream served = new URL(App.server.rootUrl() + "/upload/voice/" + voice.voiceFN).openStream()) {
            assertArrayEquals(file, served.readAllBytes());
        }
        View row = room.adapter_msg.getView(0, null, room.lv_msg);
        App.click(row.findViewById(R.id.btn_play));
        App.until("the voice to play", () -> voice.mediaplayer != null && voice.mediaplayer.isPlaying());
        assertEquals(DataSource.toDataSource(App.server.rootUrl() + "/upload/voice/" + voice.voiceFN),
                shadowOf(voice.mediaplayer).getDataSource());
    }

    /** A voice message that could not be loaded (the network was down) plays on the next tap. */
    @Test
    public void voiceAfterALoadError() throws Exception {
        App.account("Tv7", "tv7@example.com", "pw7");
        App.account("Tv8", "tv8@example.com", "pw8");
        Act_TimeStamp room = App.room("tv7@example.com", "pw7", App.as("tv8@example.com", "pw8"));
        record(room, 2500);
        App.until("the voice message", () -> room.al_msg.size() == 1);
        ChatMsg voice = room.al_msg.get(0);
        View row = room.adapter_msg.getView(0, null, room.lv_msg);
        ShadowMediaPlayer.setMediaInfoProvider(source -> null);
        App.click(row.findViewById(R.id.btn_play));
        App.pass(300);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        App.click(row.findViewById(R.id.btn_play));
        App.until("the voice to play", () -> voice.mediaplayer != null && voice.mediaplayer.isPlaying());
    }

    /** With translation on and other languages, ChatVoice_Check's text is shown in D_Trs_Result and sent with the voice, translated. */
    @Test
    public void voiceWithTranslation() throws Exception {
        App.account("Tv3", "tv3@example.com", "pw3");
        App.account("Tv4", "tv4@example.com", "pw4");
        String[] talker = App.as("tv4@example.com", "pw4");
        Act_TimeStamp room = App.room("tv3@example.com", "pw3", talker);
        String id = String.valueOf(room.Chatting_Room.id);
        App.post(talker, "ChatRoom_lanChange", "chatRoomId", id, "doTrans", "1", "lanCode", "ja", "userRole", "talker");
        App.until("translation on", () -> room.doTrans && !room.is_same_lan);
        record(room, 1000);
        D_Trs_Result check = App.dialog(D_Trs_Result.class);
        assertEquals("[en speech, 1 s]", App.text(check.et_text));
        check.et_text.setText("see you tomorrow");
        App.click(check.btn_send);
        App.until("the voice message", () -> room.al_msg.size() == 1);
        JSONObject got = App.post(talker, "ChatRoom_Refresh", "chatRoomId", id, "chatIndex", "0").getJSONArray("AR_ChatMsg").getJSONObject(0);
        assertEquals("see you tomorrow", got.getString("text"));
        assertEquals("[ja] see you tomorrow", got.getString("trsText"));
        assertEquals(ChatMsg.E_Type.trsVoice, room.al_msg.get(0).e_type);
    }

    /** Recording asks for the microphone first; a refusal is told. */
    @Test
    public void recordingNeedsTheMicrophone() throws Exception {
        App.account("Tv5", "tv5@example.com", "pw5");
        App.account("Tv6", "tv6@example.com", "pw6");
        Act_TimeStamp room = App.room("tv5@example.com", "pw5", App.as("tv6@example.com", "pw6"));
        App.click(room.btn_mic);
        App.click(room.iv_record);
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(room).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(room.recording);
        room.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Application will not have audio on record", ShadowToast.getTextOfLatestToast());
    }

    /** Records a voice message as the microphone would: returns the file it wrote, of the given length. */
    static byte[] record(Act_TimeStamp room, int millis) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        App.click(room.btn_mic);
        App.click(room.iv_record);
        // An MPEG-4 file's movie header: timescale 1000, the length in milliseconds.
        byte[] file = ByteBuffer.allocate(40).putInt(40).put("mvhd".getBytes()).putInt(0).putLong(0)
                .putInt(1000).putInt(millis).array();
        Files.write(new File(room.getFilesDir(), "SpaQall/Newrecord.mp4").toPath(), file);
        App.pass(600);
        App.click(room.iv_stop);
        return file;
    }

    /**
     * In a consultation room a gallery image is uploaded (ChatMsgImg_Create), previewed in
     * D_Image_YN and sent (ChatMsg_Create with imgFN); tapping it shows D_Full, and its option
     * saves it to the gallery. With no reply to the upload, its loading still goes.
     */
    @Test
    public void imageInConsultation() throws Exception {
        Act_TimeStamp room = App.roomAsking(client("Ti1"), App.as("psy.lin@spaqall.example", "seed-pw"));
        assertEquals(View.VISIBLE, room.rl_img.getVisibility());
        File photo = new File(room.getCacheDir(), "gallery.png");
        try (InputStream in = Act_TimeStampTest.class.getResourceAsStream("/backend/photos/seed_amy.png")) {
            Files.write(photo.toPath(), in.readAllBytes());
        }
        App.offline(() -> {
            App.click(room.btn_img);
            shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                    new Intent().setData(Uri.fromFile(photo)));
            App.loadingGoes("no reply to ChatMsgImg_Create");
        });
        App.click(room.btn_img);
        Intent pick = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(room).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        App.click(App.dialog(D_Image_YN.class).btn_ok);
        App.until("the image message", () -> room.al_msg.size() == 1);
        ChatMsg image = room.al_msg.get(0);
        assertEquals(ChatMsg.E_Type.img, image.e_type);
        try (InputStream served = image.imgUrl_512.openStream()) {
            assertArrayEquals(Files.readAllBytes(photo.toPath()), served.readAllBytes());
        }
        View row = room.adapter_msg.getView(0, null, room.lv_msg);
        assertEquals(View.GONE, row.findViewById(R.id.btn_play).getVisibility());
        App.click(row.findViewById(R.id.iv_img));
        App.dialog(D_Full.class).dismiss();
        // Laid out with its picture shown, as in the list, so that there is a picture to save.
        App.until("the picture", () -> ((ImageView) row.findViewById(R.id.iv_img)).getDrawable() != null);
        row.measure(0, 0);
        row.layout(0, 0, row.getMeasuredWidth(), row.getMeasuredHeight());
        row.findViewById(R.id.iv_img).performLongClick();
        D_Chat_Option option = App.dialog(D_Chat_Option.class);
        assertEquals(View.VISIBLE, option.rl_img.getVisibility());
        App.click(option.btn_img);
        assertEquals(App.lan("en_581"), ShadowToast.getTextOfLatestToast());
    }

    /** A consultant's reminder about the client shows when their next chat starts (ConsNotify_Check); the client's answer is kept. */
    @Test
    public void consultantNotice() throws Exception {
        Act_Main main = client("Ti2");
        String[] me = App.as("ti2@example.com", "pw"), lin = App.as("psy.lin@spaqall.example", "seed-pw");
        String request = App.post(me, "ChatRequest_Create", "responserId", lin[1], "doTrans", "0").getJSONObject("chatRequest").getString("id");
        App.post(lin, "ChatRequest_SetStatus", "chatReqId", request, "status", "accepted");
        String before = App.post(lin, "ChatRoom_Create", "chatReqId", request).getJSONObject("chatRoom").getString("id");
        assertTrue(App.post(lin, "ConsRemind_Create", "chatRoomId", before, "context", "Keep your sleep diary").getBoolean("Result"));
        Act_TimeStamp room = App.roomAsking(main, lin);
        D_YN notice = App.dialog(D_YN.class);
        assertEquals("Keep your sleep diary", App.text(notice.tv_subTitle));
        assertEquals(View.GONE, notice.btn_no.getVisibility());
        App.click(notice.btn_yes);
        String done = App.lan("en_38");
        App.until("the answer", () -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(App.post(me, "ConsNotify_Check", "consId", "1", "chatRoomId", String.valueOf(room.Chatting_Room.id)).isNull("consNotify"));
    }

    /** A message's options: note it (ChatNote_Create), copy its text, note all the room's messages (ChatNote_AddAll). */
    @Test
    public void messageOptions() throws Exception {
        App.account("Tn1", "tn1@example.com", "pw1");
        App.account("Tn2", "tn2@example.com", "pw2");
        String[] talker = App.as("tn2@example.com", "pw2");
        Act_TimeStamp room = App.room("tn1@example.com", "pw1", talker);
        String id = String.valueOf(room.Chatting_Room.id);
        App.post(talker, "ChatMsg_Create", "chatRoomId", id, "text", "my sister called");
        App.post(talker, "ChatMsg_Create", "chatRoomId", id, "text", "we talked for an hour");
        App.until("the messages", () -> room.al_msg.size() == 2);
        View row = room.adapter_msg.getView(0, null, room.lv_msg);
        row.findViewById(R.id.rl_msg).performLongClick();
        D_Chat_Option option = App.dialog(D_Chat_Option.class);
        App.click(option.btn_note);
        App.until("the note", () -> !option.isShowing());
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_noted).getVisibility());
        row.findViewById(R.id.rl_msg).performLongClick();
        D_Chat_Option again = App.dialog(D_Chat_Option.class);
        assertEquals(View.GONE, again.rl_note.getVisibility());
        App.click(again.btn_nav_copy);
        ClipboardManager clip = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("my sister called", clip.getPrimaryClip().getItemAt(0).getText().toString());

        room.adapter_msg.getView(1, null, room.lv_msg).findViewById(R.id.rl_msg).performLongClick();
        App.click(App.dialog(D_Chat_Option.class).btn_all_note);
        String noted = App.lan("en_370");
        App.until("all noted", () -> noted.equals(ShadowToast.getTextOfLatestToast()));
        JSONArray mine = App.post(App.as("tn1@example.com", "pw1"), "ChatRoom_Refresh", "chatRoomId", id, "chatIndex", "0")
                .getJSONArray("AR_ChatMsg");
        assertTrue(mine.getJSONObject(0).getBoolean("isNoted") && mine.getJSONObject(1).getBoolean("isNoted"));
        assertFalse(App.post(talker, "ChatRoom_Refresh", "chatRoomId", id, "chatIndex", "0")
                .getJSONArray("AR_ChatMsg").getJSONObject(0).getBoolean("isNoted"));
    }

    /** With the talker's mood analysis on, the refresh's nlpScore colours the room and D_Chatting names the feel. */
    @Test
    public void sentiment() throws Exception {
        App.account("Tm1", "tm1@example.com", "pw1");
        App.account("Tm2", "tm2@example.com", "pw2");
        String[] talker = App.as("tm2@example.com", "pw2");
        App.post(talker, "User_UpdateBool", "keyName", "nlpOn", "value", "1");
        Act_TimeStamp room = App.room("tm1@example.com", "pw1", talker);
        assertEquals(View.VISIBLE, room.d_chatting.rl_feel.getVisibility());
        // Two positive words and three negative ones score (2 - 3) / 5 = -0.2: slightly negative.
        App.post(talker, "ChatMsg_Create", "chatRoomId", String.valueOf(room.Chatting_Room.id),
                "text", "Work was good, but I am sad, lonely and tired. I hope it passes.");
        App.until("the mood", () -> App.text(room.d_chatting.tv_feel).equals("Slightly Negative"));
        assertEquals(R.mipmap.yf_neutral, shadowOf(room.d_chatting.iv_feel.getDrawable()).getCreatedFromResId());
        App.pass(6000);
        assertEquals(0xFFEEF9E5, ((ColorDrawable) room.rl_BG.getBackground()).getColor());
    }

    /** Starts the app as a new account with 100 Qoins bought, enough for 5 minutes with a consultant. */
    static Act_Main client(String name) throws Exception {
        String email = name.toLowerCase() + "@example.com";
        App.account(name, email, "pw");
        backend.Play.paid(App.server, email);
        App.post(App.as(email, "pw"), "Qoins_PurchaseApple", "QPId", "1", "qty", "1", "token", email, "captureId", "null");
        return App.main(email, "pw");
    }

    /** D_Chatting's end, confirmed in D_YN, ends the chat (ChatRoom_End) and opens Act_Endchat with its length. */
    @Test
    public void endFromTheMenu() throws Exception {
        App.account("Ts3", "ts3@example.com", "pw3");
        App.account("Ts4", "ts4@example.com", "pw4");
        String[] talker = App.as("ts4@example.com", "pw4");
        Act_TimeStamp room = App.room("ts3@example.com", "pw3", talker);
        App.click(room.btn_menu);
        App.click(room.d_chatting.btn_endchat);
        App.click(App.dialog(D_YN.class).btn_yes);
        Act_Endchat end = (Act_Endchat) App.next();
        assertEquals(room.Chatting_Room.id, end.EndRoom.id);
        assertTrue(room.isFinishing());
        JSONObject refresh = App.post(talker, "ChatRoom_Refresh", "chatRoomId", String.valueOf(end.EndRoom.id), "chatIndex", "0");
        assertEquals("end", refresh.getString("status"));
    }

    /** The clock warns at 10 minutes left (here an operator's cap of 602 s); the other side's end ends mine. */
    @Test
    public void warningAndTheOtherSidesEnd() throws Exception {
        App.account("Ts5", "ts5@example.com", "pw5");
        App.account("Ts6", "ts6@example.com", "pw6");
        String[] talker = App.as("ts6@example.com", "pw6");
        Act_TimeStamp room = capped(602, () -> App.room("ts5@example.com", "pw5", talker));
        String warning = App.lan("en_539").replace("####", "10");
        App.until("the 10-minute warning", () -> warning.equals(ShadowToast.getTextOfLatestToast()));
        App.post(talker, "ChatRoom_End", "chatRoomId", String.valueOf(room.Chatting_Room.id));
        assertEquals(room.Chatting_Room.id, ((Act_Endchat) App.next()).EndRoom.id);
    }

    /** At its limit (here an operator's cap of 3 s) the chat ends by itself, as long as the limit. */
    @Test
    public void timeLimitEndsTheChat() throws Exception {
        App.account("Ts9", "ts9@example.com", "pw9");
        App.account("Ts10", "ts10@example.com", "pw10");
        Act_TimeStamp room = capped(3, () -> App.room("ts9@example.com", "pw9", App.as("ts10@example.com", "pw10")));
        Act_Endchat end = (Act_Endchat) App.next();
        assertEquals(room.Chatting_Room.id, end.EndRoom.id);
        assertEquals("end", end.EndRoom.status);
        assertTrue(end.EndRoom.duration <= 3);
    }

    /** Makes a room while the operator caps chats at the given seconds. */
    static Act_TimeStamp capped(int seconds, java.util.concurrent.Callable<Act_TimeStamp> room) throws Exception {
        JSONObject chats = App.server.data.getJSONObject("chats");
        int max = chats.getInt("maxSeconds");
        try {
            chats.put("maxSeconds", seconds);
            return room.call();
        } finally {
            chats.put("maxSeconds", max);
        }
    }

    /** When the other side never comes in, the room is cleaned (ChatRoom_Clean) after 15 s and closes. */
    @Test
    public void otherSideNeverComes() throws Exception {
        App.account("Ts7", "ts7@example.com", "pw7");
        App.account("Ts8", "ts8@example.com", "pw8");
        String[] requester = App.as("ts8@example.com", "pw8");
        App.main("ts7@example.com", "pw7");
        String request = App.post(requester, "ChatRequest_Create", "responserId", App.as("ts7@example.com", "pw7")[1],
                "doTrans", "0").getJSONObject("chatRequest").getString("id");
        App.click(App.dialog(D_CPRequests.class).btn_accept);
        Act_TimeStamp room = (Act_TimeStamp) App.next();
        App.until("the room to close", room::isFinishing);
        assertFalse(App.post(requester, "ChatRoom_CheckExist", "chatReqId", request).getBoolean("Result"));
    }

    /** The data of the last push the stand-in recorded for the account (empty if none). */
    static Map<String, String> push(String email) {
        for (int i = App.server.pushes.size() - 1; i >= 0; i--) {
            JSONObject push = App.server.pushes.get(i);
            if (push.optString("topic").endsWith("_" + email.replace("@", "_"))) {
                Map<String, String> data = new HashMap<>();
                for (Iterator<String> keys = push.optJSONObject("data").keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    data.put(key, push.optJSONObject("data").optString(key));
                }
                return data;
            }
        }
        return new HashMap<>();
    }
}
