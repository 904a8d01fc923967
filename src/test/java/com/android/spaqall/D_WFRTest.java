package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The requester's side of a chat request: asked from a profile, D_WFR waits for the answer. */
@RunWith(RobolectricTestRunner.class)
public class D_WFRTest {

    /** Act_Profile's chat button sends ChatRequest_Create; D_WFR rings, re-notifies and its cancel cancels the request. */
    @Test
    public void askFromProfileAndCancel() throws Exception {
        App.account("Wfr1", "wfr1@example.com", "pw1");
        App.account("Wfr2", "wfr2@example.com", "pw2");
        String[] partner = App.as("wfr2@example.com", "pw2");
        Act_Main main = App.main("wfr1@example.com", "pw1");
        D_WFR wfr = ask(main, partner);
        JSONObject request = App.post(partner, "User_Notify").getJSONObject("chatRequest");
        assertEquals("Wfr1", request.getJSONObject("requester").getString("Username"));
        int pushes = App.server.pushes.size();
        App.pass(6000);
        assertTrue("ChatRequest_Notify rings again", App.server.pushes.size() > pushes);
        App.click(wfr.rl_cancel);
        App.until("the request to be cancelled", () -> !wfr.isShowing());
        assertEquals("cancelled", App.post(partner, "ChatRequest_Check", "chatReqId", request.getString("id"))
                .getJSONObject("chatRequest").getString("status"));
    }

    /** An open request's chat button asks its creator, with the request (ORId); the creator gets it with its OR. */
    @Test
    public void askFromOpenRequest() throws Exception {
        App.account("Wfr10", "wfr10@example.com", "pw10");
        String[] creator = App.as("wfr10@example.com", "pw10");
        App.post(creator, "OpenRequest_Create", "feel", "Can't sleep tonight", "tagId[]", "1");
        App.account("Wfr11", "wfr11@example.com", "pw11");
        Act_ORRequests list = Act_ORRequestsTest.open(App.main("wfr11@example.com", "pw11"));
        App.until("the request", () -> list.al_or.size() > 0 && list.al_or.get(0).feel.equals("Can't sleep tonight"));
        App.click(list.adapter_or.getView(0, null, list.lv_or).findViewById(R.id.btn_or_chat));
        assertEquals(list.al_or.get(0).id, App.dialog(D_WFR.class).request.OR.id);
        JSONObject asked = App.post(creator, "User_Notify").getJSONObject("chatRequest");
        assertEquals("Can't sleep tonight", asked.getJSONObject("OR").getString("feel"));
    }

    /** Accepted: D_LoadRoom waits for the room (ChatRoom_CheckExist), starts it (ChatRoom_setST) and opens it. */
    @Test
    public void acceptedOpensTheRoom() throws Exception {
        App.account("Wfr3", "wfr3@example.com", "pw3");
        App.account("Wfr4", "wfr4@example.com", "pw4");
        String[] partner = App.as("wfr4@example.com", "pw4");
        Act_TimeStamp room = App.roomAsking(App.main("wfr3@example.com", "pw3"), partner);
        assertEquals("Wfr4", room.Chatting_Room.CP.username);
        assertEquals("Wfr3", room.Chatting_Room.talker.username);
    }

    /** Rejected: D_Message says the chat did not start. */
    @Test
    public void rejectedShowsMessage() throws Exception {
        App.account("Wfr5", "wfr5@example.com", "pw5");
        App.account("Wfr6", "wfr6@example.com", "pw6");
        String[] partner = App.as("wfr6@example.com", "pw6");
        D_WFR wfr = ask(App.main("wfr5@example.com", "pw5"), partner);
        App.post(partner, "ChatRequest_SetStatus", "chatReqId", String.valueOf(wfr.request.id), "status", "rejected");
        assertEquals(App.lan("en_322").replace("UUUU", "Wfr6"), App.text(App.dialog(D_Message.class).tv_title));
        assertFalse(wfr.isShowing());
    }

    /** Unanswered for secs_maxRequestWait seconds, the request is cancelled; an accepted one whose room never comes lets D_LoadRoom go after 60 s. */
    @Test
    public void timeouts() throws Exception {
        App.account("Wfr7", "wfr7@example.com", "pw7");
        App.account("Wfr8", "wfr8@example.com", "pw8");
        String[] partner = App.as("wfr8@example.com", "pw8");
        Act_Main main = App.main("wfr7@example.com", "pw7");
        D_WFR wfr = ask(main, partner);
        App.pass(31000);
        // The timer's ChatRequest_SetStatus goes first; the dialog closes on its reply.
        App.until("the request to time out", () -> !wfr.isShowing());
        assertEquals("cancelled", D_CPRequestsTest.status(partner, String.valueOf(wfr.request.id)));
        D_WFR again = ask(main, partner);
        App.post(partner, "ChatRequest_SetStatus", "chatReqId", String.valueOf(again.request.id), "status", "accepted");
        D_LoadRoom load = App.dialog(D_LoadRoom.class);
        App.pass(61000);
        assertFalse(load.isShowing());
    }

    /** A partner whose rate the requester can't pay answers errorCode 001: D_OK's button opens Act_Purchase. */
    @Test
    public void noQoinsOffersPurchase() throws Exception {
        App.account("Wfr9", "wfr9@example.com", "pw9");
        Act_Main main = App.main("wfr9@example.com", "pw9");
        App.ask(main, App.as("amy@spaqall.example", "seed-pw")[1]);
        App.click(App.dialog(D_OK.class).btn_ok);
        assertEquals(Act_Purchase.class.getName(),
                App.started().getComponent().getClassName());
    }

    /** Opens the partner's profile from the app and taps its chat button; returns the ringing D_WFR. */
    static D_WFR ask(Act_Main main, String[] partner) throws Exception {
        App.ask(main, partner[1]);
        return App.dialog(D_WFR.class);
    }
}
