/*
 * Checks the responder's side of a chat request. The app is started as the responder, a second
 * account posts the request, and the polled dialog is answered. Each result is then read back
 * through the endpoints: the room's roles, or the request's status through status(). Every test
 * makes its own pair of accounts, so no request is seen by another test.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The responder's side of a chat request: Act_Main's poll brings it in D_CPRequests. */
@RunWith(RobolectricTestRunner.class)
public class D_CPRequestsTest {

    /** Accept makes the room (ChatRoom_Create) and opens it; the requester's ChatRoom_setST starts its clock. */
    @Test
    public void acceptOpensTheRoom() throws Exception {
        App.account("Cpr1", "cpr1@example.com", "pw1");
        App.account("Cpr2", "cpr2@example.com", "pw2");
        // App.room starts the app as the responder, posts the request, accepts it in the dialog,
        // and waits until the requester has started the room.
        Act_TimeStamp room = App.room("cpr1@example.com", "pw1", App.as("cpr2@example.com", "pw2"));
        // The responder is the CP and the requester the talker, and the title names the other
        // side.
        assertEquals("Cpr1", room.Chatting_Room.CP.username);
        assertEquals("Cpr2", room.Chatting_Room.talker.username);
        assertEquals("Cpr2", App.text(room.findViewById(R.id.tv_name)));
    }

    /** Reject answers the requester with status rejected. */
    @Test
    public void rejectAnswersTheRequester() throws Exception {
        App.account("Cpr3", "cpr3@example.com", "pw3");
        App.account("Cpr4", "cpr4@example.com", "pw4");
        String[] requester = App.as("cpr4@example.com", "pw4");
        // The app is started before the request is posted, so its poll is what brings the dialog
        // in.
        App.main("cpr3@example.com", "pw3");
        String id = App.post(requester, "ChatRequest_Create", "responserId", App.as("cpr3@example.com", "pw3")[1],
                "doTrans", "0").getJSONObject("chatRequest").getString("id");
        D_CPRequests d = App.dialog(D_CPRequests.class);
        assertEquals("Cpr4", App.text(d.findViewById(R.id.tv_name)));
        App.click(d.btn_reject);
        App.until("the answer", () -> !d.isShowing());
        assertEquals("rejected", status(requester, id));
    }

    /** A request the requester cancelled closes the dialog at its next check; accepting it then shows D_Message. */
    @Test
    public void cancelledRequestCannotBeAccepted() throws Exception {
        App.account("Cpr5", "cpr5@example.com", "pw5");
        App.account("Cpr6", "cpr6@example.com", "pw6");
        String[] requester = App.as("cpr6@example.com", "pw6");
        App.main("cpr5@example.com", "pw5");
        String id = App.post(requester, "ChatRequest_Create", "responserId", App.as("cpr5@example.com", "pw5")[1],
                "doTrans", "0").getJSONObject("chatRequest").getString("id");
        D_CPRequests d = App.dialog(D_CPRequests.class);
        // The cancel lands after the dialog is shown but before accept, so accept finds the
        // request no longer open. The message then names the requester in place of UUUU.
        App.post(requester, "ChatRequest_SetStatus", "chatReqId", id, "status", "cancelled");
        App.click(d.btn_accept);
        D_Message message = App.dialog(D_Message.class);
        assertEquals(App.lan("en_322").replace("UUUU", "Cpr6"), App.text(message.tv_title));
        assertFalse(d.isShowing());
        assertEquals("cancelled", status(requester, id));
    }

    /** A request made from my open request shows D_ORRequest; accepting opens a room where I am the one who pays. */
    @Test
    public void requestFromMyOpenRequest() throws Exception {
        App.account("Cpr7", "cpr7@example.com", "pw7");
        App.account("Cpr8", "cpr8@example.com", "pw8");
        String[] me = App.as("cpr7@example.com", "pw7"), listener = App.as("cpr8@example.com", "pw8");
        App.post(me, "OpenRequest_Create", "feel", "Rough week", "tagId[]", "1");
        // A one-item page is read, and the test relies on its first entry being the open request
        // just made.
        String orId = App.post(listener, "OpenRequest_List", "pageSize", "1", "pageNow", "1")
                .getJSONArray("ar_OR").getJSONObject(0).getString("id");
        App.main("cpr7@example.com", "pw7");
        // This request carries ORId instead of doTrans, which makes the app show D_ORRequest
        // rather than D_CPRequests.
        String id = App.post(listener, "ChatRequest_Create", "responserId", me[1], "ORId", orId)
                .getJSONObject("chatRequest").getString("id");
        D_ORRequest d = App.dialog(D_ORRequest.class);
        assertEquals("Cpr8", d.request.requester.username);
        App.click(d.btn_accept);
        Act_TimeStamp room = (Act_TimeStamp) App.next();
        // The listener looks up the room the accept made and starts it, as the requester's app
        // would. Only then does the wait for the other side end.
        App.post(listener, "ChatRoom_setST", "id", App.post(listener, "ChatRoom_CheckExist", "chatReqId", id)
                .getJSONObject("chatRoom").getString("id"));
        App.until("the other side to come in", () -> !room.wait_talker.isShowing());
        // The roles are reversed from a plain request: the listener who asked is the CP, and the
        // owner of the open request is the talker.
        assertEquals("Cpr8", room.Chatting_Room.CP.username);
        assertEquals("Cpr7", room.Chatting_Room.talker.username);
        assertEquals(Integer.parseInt(orId), room.Chatting_Room.OR.id);
    }

    /**
     * It reads the request's status as the given account sees it through ChatRequest_Check.
     */
    static String status(String[] who, String requestId) throws Exception {
        JSONObject reply = App.post(who, "ChatRequest_Check", "chatReqId", requestId);
        return reply.getJSONObject("chatRequest").getString("status");
    }
}
