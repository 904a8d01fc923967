/*
 * Walks a client from a consultation room to the video-meeting screen and on to the end screens,
 * then checks both what the app shows and what the test server recorded. The first test creates an
 * account, buys Qoins through the fake store purchase and opens a room asking a consultant. The
 * second test opens a room for a fresh client that makes no purchase.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Moving a consultation to a video meeting. */
@RunWith(RobolectricTestRunner.class)
public class Act_VideoChatTest {

    /**
     * No minutes, or minutes outside 30..remaining, are refused; within, the chat ends with linkOutBy and minsLO,
     * the meeting is mailed (ChatRoom_EmailLO) and the end screen shows its link in Act_VideoNoti.
     */
    @Test
    public void moveToGoogleMeet() throws Exception {
        App.account("Vc1", "vc1@example.com", "pw");
        String[] me = App.as("vc1@example.com", "pw"), lin = App.as("psy.lin@spaqall.example", "seed-pw");
        backend.Play.paid(App.server, "vc1-token");
        App.post(me, "Qoins_PurchaseApple", "QPId", "2", "qty", "2", "token", "vc1-token", "captureId", "null");
        // The purchase above happens before the room opens, so that the room's remaining time is
        // enough for video to be offered.
        Act_TimeStamp room = App.roomAsking(App.main("vc1@example.com", "pw"), lin);
        assertEquals(View.VISIBLE, room.rl_video.getVisibility());
        App.click(room.btn_video);
        Act_VideoChat video = (Act_VideoChat) App.next();
        assertEquals(View.VISIBLE, video.rl_1.getVisibility());
        App.click(video.btn_done);
        assertEquals(App.lan("en_639"), ShadowToast.getTextOfLatestToast());
        // 20 is below the 30-minute floor, so the same toast as for an empty field is expected.
        App.type(video, R.id.et_min, "20");
        App.click(video.btn_done);
        assertEquals(App.lan("en_639"), ShadowToast.getTextOfLatestToast());
        App.type(video, R.id.et_min, "40");
        App.click(video.btn_done);
        // 40 lies between 30 and the remaining minutes, so confirming ends the chat and opens the
        // end screen followed by the meeting notice.
        App.click(App.dialog(D_YN.class).btn_yes);
        Act_Endchat end = (Act_Endchat) App.next();
        assertEquals("Google Meet", end.EndRoom.linkOutBy);
        Act_VideoNoti noti = (Act_VideoNoti) App.next();
        assertEquals("https://meet.example/linpsy", App.text(noti.tv_link));
        // The mail is sent asynchronously, so the server's outbox is polled for the line addressed
        // to this client.
        App.until("the mail", () -> App.server.mails.stream().anyMatch(m -> m.startsWith("vc1@example.com: Your Google Meet meeting of 40 minutes")));
        JSONObject got = App.post(me, "ChatRoom_Get", "id", String.valueOf(end.EndRoom.id), "nlp", "nlp").getJSONObject("chatRoom");
        // The server stores the meeting length in seconds, so 40 minutes gives 2400.
        assertEquals(40 * 60, got.getInt("durationLO"));
        // Ending the chat from the consultant's side leaves no open room behind.
        App.post(lin, "EndChat_CP", "chatRoomId", String.valueOf(end.EndRoom.id), "publicCP", "0", "ratingTalker", "0");
    }

    /** Video needs more than 30 minutes left in the chat. */
    @Test
    public void videoNeedsThirtyMinutes() throws Exception {
        Act_TimeStamp room = App.roomAsking(Act_TimeStampTest.client("Vc2"), App.as("psy.lin@spaqall.example", "seed-pw"));
        App.click(room.btn_video);
        assertEquals(App.lan("en_1434"), ShadowToast.getTextOfLatestToast());
        // The expected limit 100 * 60 / 20 evaluates to 300, the room's limit for this client with
        // no purchase.
        assertEquals(100 * 60 / 20, room.durationLimit);
    }
}
