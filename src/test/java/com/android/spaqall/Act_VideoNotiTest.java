/*
 * Checks the consultant's side of a chat that the client ended by moving it to a meeting. The
 * whole setup runs through server posts: the client buys Qoins and creates a chat request, the
 * consultant accepts it and creates the room, and the client starts the room and ends it with a
 * 30-minute link-out. Only then does the consultant log in. The app first reopens the unfinished
 * end screen and then shows the meeting notice, whose time, link and subtitle are checked.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Act_VideoNotiTest {

    /** The consultant's end screen of a chat moved to Zoom shows the meeting: the client, the booking time and the link, which a tap opens. */
    @Test
    public void consultantSeesTheMeeting() throws Exception {
        String[] client = Act_ORRequestsTest.user("OwenOR"), wu = App.as("ins.wu@spaqall.example", "seed-pw");
        backend.Play.paid(App.server, "owen-or-token");
        App.post(client, "Qoins_PurchaseApple", "QPId", "2", "qty", "1", "token", "owen-or-token", "captureId", "null");
        String ask = String.valueOf(App.post(client, "ChatRequest_Create", "requesterId", client[1], "responserId", wu[1])
                .getJSONObject("chatRequest").getInt("id"));
        App.post(wu, "ChatRequest_SetStatus", "chatReqId", ask, "status", "accepted");
        String room = String.valueOf(App.post(wu, "ChatRoom_Create", "chatReqId", ask).getJSONObject("chatRoom").getInt("id"));
        App.post(client, "ChatRoom_setST", "id", room);
        JSONObject ended = App.post(client, "ChatRoom_End", "chatRoomId", room, "linkOutBy", "Zoom", "minsLO", "30")
                .getJSONObject("chatRoom");

        App.main("ins.wu@spaqall.example", "seed-pw");
        assertEquals(Act_Endchat.class, App.next().getClass()); // the end screen left unfinished comes back
        Act_VideoNoti noti = (Act_VideoNoti) App.next();
        String time = ended.getJSONObject("consBooking").getString("time");
        // Characters 0 to 10 joined with 11 to 15 give the first 16 characters, so a time of the
        // form yyyy-MM-dd HH:mm:ss is shown without its seconds.
        assertEquals(time.substring(0, 11) + time.substring(11, 16), App.text(noti.tv_bkTime));
        assertEquals("https://zoom.example/j/1007", App.text(noti.tv_link));
        long t = SystemClock.uptimeMillis();
        // A down and an up event at the same point form a tap, which the link view turns into an
        // activity start that App.started captures.
        noti.tv_link.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        noti.tv_link.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        Intent link = App.started();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://zoom.example/j/1007", link.getDataString());
        // The subtitle is the language string with its UUUU placeholder replaced by the client's
        // name.
        assertEquals(App.lan("en_1450").replace("UUUU", "OwenOR"), App.text(noti.findViewById(R.id.tv_subTitle)));
        // Closing the room from the consultant's side leaves no open chat for this consultant.
        App.post(wu, "EndChat_CP", "chatRoomId", room, "publicCP", "0", "ratingTalker", "0");
    }
}
