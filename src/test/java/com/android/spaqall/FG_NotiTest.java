/*
 * Builds notifications through backend calls, then opens the notifications tab of Act_Main and
 * checks the badge, the paging, the order and what each row opens. A second test sends a call
 * message, replies from the receiver's row, and unlocks the locked reply from the sender's side.
 * open clicks the tab and waits for a row count. row builds the adapter view for a position
 * without a recycled view, so each call shows the list as it is at that moment.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FG_NotiTest {

    /** The badge counts my unseen notifications; the tab lists them 15 a page, newest first; a row opens by its type. */
    @Test
    public void listAndOpenByType() throws Exception {
        String[] fay = Act_ORRequestsTest.user("FayOR"), gus = Act_ORRequestsTest.user("GusOR");
        App.post(fay, "OpenRequest_Create", "feel", "Rainy Sunday", "tagId[]", "3");
        int orId = App.post(fay, "OpenRequest_List", "pageSize", "1", "pageNow", "1").getJSONArray("ar_OR").getJSONObject(0).getInt("id");
        // Sixteen comments plus Gus's like and Hal's anonymous like make 18 notifications, the
        // count the badge waits for.
        for (int i = 1; i <= 16; i++) {
            App.post(gus, "ORMsg_Create", "orId", "" + orId, "content", "Comment " + i);
        }
        App.post(gus, "OpenRequest_Like", "orId", "" + orId);
        App.post(Act_ORRequestsTest.user("HalOR"), "OpenRequest_Like", "orId", "" + orId, "anonymous", "anonymous");

        Act_Main main = App.main("fayor@or.example", "pw");
        App.until("the badge", () -> App.text(main.tv_noti_count).equals("18"));
        // Only the first page, 15 rows, loads at first.
        FG_Noti noti = open(main, 15);
        // Building the row at position 14, the last one of the page, makes the adapter fetch the
        // next page: 15 + 3 = 18.
        noti.adapter_noti.getView(14, null, noti.lv_noti);
        App.until("the next page", () -> noti.al_noti.size() == 18);
        // The list is newest first, so the oldest notification, the first comment, ends at index
        // 17.
        assertEquals("GusOR commented on your open request: Comment 1", noti.al_noti.get(17).message);

        // Row 0 is Hal's anonymous like, row 1 is Gus's like and row 2 is the sixteenth comment;
        // each type opens a different screen.
        App.click(row(noti, 0).findViewById(R.id.rl_info));
        Act_Noti_All all = (Act_Noti_All) App.next();
        assertEquals("Someone gave your open request a flower.", App.text(all.et_msg));
        App.click(row(noti, 1).findViewById(R.id.rl_info));
        assertEquals(Act_Profile.class, App.next().getClass());
        assertEquals("GusOR", SpaQall.TempUser.username);
        App.click(row(noti, 2).findViewById(R.id.rl_info));
        Act_ORMsg comments = (Act_ORMsg) App.next();
        assertEquals(orId, comments.or.id);
        App.until("the badge gone", () -> main.tv_noti_count.getVisibility() == View.GONE);
    }

    /** A call message's row takes a reply, sent locked; unlocking it needs unlockQoins Qoins, else Act_Purchase is offered. */
    @Test
    public void replyToACallMessageAndUnlockIt() throws Exception {
        String[] ivy = Act_ORRequestsTest.user("IvyOR"), jon = Act_ORRequestsTest.user("JonOR");
        App.post(jon, "BellNotify_Create", "title", "Free for a call tonight?", "context", "", "type", "callMsg",
                "receiverId", ivy[1], "senderId", jon[1], "replyForId", "0", "isLock", "0");
        FG_Noti noti = open(App.main("ivyor@or.example", "pw"), 1);
        View row = row(noti, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_reply).getVisibility());
        ((android.widget.EditText) row.findViewById(R.id.et_text)).setText("Yes, at nine");
        App.click(row.findViewById(R.id.btn_send));
        // The reply box hides once the reply has been sent.
        App.until("the reply box gone", () -> row.findViewById(R.id.ll_reply).getVisibility() == View.GONE);

        FG_Noti jons = open(App.main("jonor@or.example", "pw"), 1);
        View locked = row(jons, 0);
        assertTrue(jons.al_noti.get(0).isLock);
        assertFalse(App.text(locked.findViewById(R.id.tv_msg)).contains("nine"));
        App.click(locked.findViewById(R.id.rl_info));
        // Jon has no Qoins yet, so confirming leads to a notice whose OK button offers
        // Act_Purchase.
        App.click(App.dialog(D_YN.class).btn_yes);
        App.click(App.dialog(D_OK.class).btn_ok);
        assertEquals(Act_Purchase.class, App.next().getClass());

        backend.Play.paid(App.server, "t-jon-or");
        App.post(jon, "Qoins_PurchaseApple", "QPId", "1", "qty", "1", "token", "t-jon-or", "captureId", "null");
        App.click(locked.findViewById(R.id.rl_info));
        App.click(App.dialog(D_YN.class).btn_yes);
        assertEquals(Act_Noti_All.class, App.next().getClass());
        // After the unlock the same row view shows the reply text that was hidden before.
        assertEquals("Yes, at nine", App.text(locked.findViewById(R.id.tv_msg)));
        JSONObject me = App.post(jon, "User_Simple").getJSONObject("user");
        // Expects the chat balance after the purchase and unlock to be 100 less the configured
        // unlockQoins.
        assertEquals(100 - App.server.data.getJSONObject("User_GetOptions").getJSONObject("jo_sysConfig").getInt("unlockQoins"),
                me.getJSONObject("qoinsChat").getInt("balance"));
    }

    /** Opens the notifications tab and waits for the first rows. */
    static FG_Noti open(Act_Main main, int rows) throws Exception {
        App.click(Act_Main.rl_noti);
        App.until("the notifications", () -> main.fg_noti.al_noti.size() == rows);
        return main.fg_noti;
    }

    static View row(FG_Noti noti, int position) {
        return noti.adapter_noti.getView(position, null, noti.lv_noti);
    }
}
