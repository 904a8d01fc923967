/*
 * Drives Act_Endchat in Robolectric against the App.server backend. Each test sets up accounts and
 * a room through App helpers and ends the chat with a ChatRoom_End post. It then takes the end
 * screen from App.next() and waits for ll_evaluation to fill before tapping. Results are read back
 * with further App.post calls such as ChatRoom_Get and User_Simple, not from the screen. Where
 * only one side is under test, the other side's end form is posted directly with EndChat_CP or
 * EndChat_Talker.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The end screen: rating, comment and system feedback, and the talker's payment. */
@RunWith(RobolectricTestRunner.class)
public class Act_EndchatTest {

    /** The partner rates the talker, comments with a chip and picks a system feedback; EndChat_CP keeps them. */
    @Test
    public void partnerRatesAndComments() throws Exception {
        App.account("End1", "end1@example.com", "pw1");
        App.account("End2", "end2@example.com", "pw2");
        String[] talker = App.as("end2@example.com", "pw2");
        Act_TimeStamp room = App.room("end1@example.com", "pw1", talker);
        String id = String.valueOf(room.Chatting_Room.id);
        App.post(talker, "ChatRoom_End", "chatRoomId", id);
        Act_Endchat end = (Act_Endchat) App.next();
        // ll_evaluation gets its chips only after the ended room has loaded, so the tests wait for
        // it before tapping; tapping earlier would find no child at index 0.
        App.until("the room", () -> end.ll_evaluation.getChildCount() > 0);
        assertEquals("End2", App.text(end.findViewById(R.id.tv_name)));
        // Tapping iv_04 gives the rating that ChatRoom_Get later reads back as ratingTalker 4.
        App.click(end.iv_04);
        // The text of the first evaluation chip becomes stCP, which the check below compares with
        // the en_394 string.
        App.click(end.ll_evaluation.getChildAt(0).findViewById(R.id.rl_block));
        App.click(end.ll_feedback.getChildAt(1).findViewById(R.id.rl_block));
        App.click(end.btn_done);
        // The activity finishing shows that the end request got its reply, so the server is read
        // only after that.
        App.until("the end screen to close", end::isFinishing);
        JSONObject got = App.post(talker, "ChatRoom_Get", "id", id, "nlp", "nlp").getJSONObject("chatRoom");
        assertEquals(4, got.getInt("ratingTalker"));
        assertEquals(App.lan("en_394"), got.getString("stCP"));
        // The talker's rating of the partner makes the partner's average.
        App.post(talker, "EndChat_Talker", "chatRoomId", id, "publicTalker", "0", "ratingCP", "3", "stTalker", "Thanks");
        // After a single EndChat_Talker rating of 3, the partner's average is 3 / 1 = 3 and
        // ratingCount is 1.
        JSONObject partner = App.post(App.as("end1@example.com", "pw1"), "User_Simple").getJSONObject("user");
        assertEquals(3, partner.getInt("rating"));
        assertEquals(1, partner.getInt("ratingCount"));
    }

    /** A consultation's minutes come from the talker's quota first; the Qoins only pay what it doesn't cover. */
    @Test
    public void consultationUsesQuotaFirst() throws Exception {
        String[] me = App.as("quota.client@chat.example", "seed-pw"), lin = App.as("psy.lin@spaqall.example", "seed-pw");
        Act_TimeStamp room = App.roomAsking(App.main("quota.client@chat.example", "seed-pw"), lin);
        // The expected durationLimit works out to 2*60 + 100*60/20 = 120 + 300 = 420.
        assertEquals(2 * 60 + 100 * 60 / 20, room.durationLimit);
        App.post(lin, "ChatRoom_End", "chatRoomId", String.valueOf(room.Chatting_Room.id));
        // The partner's end form is posted directly, so only the client's end screen is driven
        // through the UI.
        App.post(lin, "EndChat_CP", "chatRoomId", String.valueOf(room.Chatting_Room.id), "publicCP", "0", "ratingTalker", "0");
        Act_Endchat end = (Act_Endchat) App.next();
        App.until("the room", () -> end.ll_evaluation.getChildCount() > 0);
        App.click(end.btn_done);
        App.until("the end screen to close", end::isFinishing);
        JSONObject user = App.post(me, "User_Simple").getJSONObject("user");
        // After the chat, quotaNC.remain is 1 and the qoinsChat balance is still 100, so the
        // minute came from the quota and not from the Qoins.
        assertEquals(1, user.getJSONObject("quotaNC").getInt("remain"));
        assertEquals(100, user.getJSONObject("qoinsChat").getInt("balance"));
    }

    /** The talker pays the chat's minute at the partner's rate, with the fee; the partner earns it less the fee. */
    @Test
    public void talkerPays() throws Exception {
        App.account("End3", "end3@example.com", "pw3");
        String[] me = App.as("end3@example.com", "pw3");
        // backend.Play.paid gets the same token that the Qoins_PurchaseApple post sends next, and
        // the check further down expects the talker to start the chat with 100 Qoins.
        backend.Play.paid(App.server, "end3-token");
        App.post(me, "Qoins_PurchaseApple", "QPId", "1", "qty", "1", "token", "end3-token", "captureId", "null");
        String[] mei = App.as("mei@spaqall.example", "seed-pw");
        // mei is a seeded account that other tests also use, so her qoinsEarned balance is read
        // before the chat and only the change is checked.
        int earned = App.post(mei, "User_Simple").getJSONObject("user").getJSONObject("qoinsEarned").getInt("balance");
        Act_TimeStamp room = App.roomAsking(App.main("end3@example.com", "pw3"), mei);
        App.post(mei, "ChatRoom_End", "chatRoomId", String.valueOf(room.Chatting_Room.id));
        Act_Endchat end = (Act_Endchat) App.next();
        App.until("the room", () -> end.ll_evaluation.getChildCount() > 0);
        App.click(end.btn_done);
        App.until("the end screen to close", end::isFinishing);
        // The talker pays 11 and mei earns 10; the gap of 1 Qoin between them is the fee.
        assertEquals(100 - 11, App.post(me, "User_Simple").getJSONObject("user").getJSONObject("qoinsChat").getInt("balance"));
        assertEquals(earned + 10, App.post(mei, "User_Simple").getJSONObject("user").getJSONObject("qoinsEarned").getInt("balance"));
        // mei's end form is posted at the end so the room is not left unfinished for her; an
        // unfinished end comes back at the next start, as unfinishedEndComesBack shows.
        App.post(mei, "EndChat_CP", "chatRoomId", String.valueOf(room.Chatting_Room.id), "publicCP", "0", "ratingTalker", "0");
    }

    /** A talker short of Qoins gets noQoins: D_YN tells what is missing and opens Act_Purchase. */
    @Test
    public void noQoinsOffersPurchase() throws Exception {
        String[] mei = App.as("mei@spaqall.example", "seed-pw");
        Act_TimeStamp room = App.roomAsking(App.main("low.qoins@chat.example", "seed-pw"), mei);
        App.post(mei, "ChatRoom_End", "chatRoomId", String.valueOf(room.Chatting_Room.id));
        App.post(mei, "EndChat_CP", "chatRoomId", String.valueOf(room.Chatting_Room.id), "publicCP", "0", "ratingTalker", "0");
        Act_Endchat end = (Act_Endchat) App.next();
        App.until("the room", () -> end.ll_evaluation.getChildCount() > 0);
        // With too few Qoins, the done tap shows D_YN instead of closing; the #### in en_542 is
        // filled with 1, the amount missing in this setup.
        App.click(end.btn_done);
        D_YN yn = App.dialog(D_YN.class);
        assertEquals(App.lan("en_542").replace("####", "1"), App.text(yn.tv_subTitle));
        // The purchase screen is checked from the last started intent, not through App.next().
        App.click(yn.btn_yes);
        assertEquals(Act_Purchase.class.getName(),
                App.started().getComponent().getClassName());
    }

    /** An end screen left unfinished comes back through User_Notify's ar_CPCO. */
    @Test
    public void unfinishedEndComesBack() throws Exception {
        App.account("End4", "end4@example.com", "pw4");
        App.account("End5", "end5@example.com", "pw5");
        String[] cp = App.as("end4@example.com", "pw4"), talker = App.as("end5@example.com", "pw5");
        // startedRoom returns the room id as a string; end4, the partner, never posts EndChat_CP.
        String id = App.startedRoom(talker, cp);
        App.post(talker, "ChatRoom_End", "chatRoomId", id);
        // Logging end4 in is enough to reopen Act_Endchat; no tap is needed.
        App.main("end4@example.com", "pw4");
        Act_Endchat end = (Act_Endchat) App.next();
        assertEquals(Integer.parseInt(id), end.EndRoom.id);
        // rl_rating being visible shows that the rating part is offered again for that room.
        assertTrue(end.findViewById(R.id.rl_rating).getVisibility() == View.VISIBLE);
    }

    /** With no reply the done button says so and stays live: the next tap ends the chat. */
    @Test
    public void doneWorksAgainAfterNoReply() throws Exception {
        App.account("End6", "end6@example.com", "pw6");
        App.account("End7", "end7@example.com", "pw7");
        String[] talker = App.as("end7@example.com", "pw7");
        Act_TimeStamp room = App.room("end6@example.com", "pw6", talker);
        App.post(talker, "ChatRoom_End", "chatRoomId", String.valueOf(room.Chatting_Room.id));
        Act_Endchat end = (Act_Endchat) App.next();
        App.until("the room", () -> end.ll_evaluation.getChildCount() > 0);
        // App.offline runs the tap with no server reply, and the toast containing Exception is
        // awaited inside the block, before the server is reachable again.
        App.offline(() -> {
            App.click(end.btn_done);
            App.until("the error", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Exception"));
        });
        // With the server reachable, this second tap must send the end again; the screen closing
        // proves btn_done was not left disabled after the failure.
        App.click(end.btn_done);
        App.until("the end screen to close", end::isFinishing);
    }
}
