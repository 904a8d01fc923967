/*
 * Tests a client booking a consultant's hour: Act_Profile is opened for a seeded consultant, its
 * booking block leads to Act_Booking_List, and a picked hour is sent with a note through
 * D_YN_Text. The result is checked on the screen, by the hour turning BK, and on the server with
 * ConsBooking_ListForClient and ConsBooking_ListForAgent. book taps a row by position, while
 * indexOf finds an hour by its time string, so after the booking the hour is looked up again by
 * time instead of reusing the old position.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A consultant's listed hours, booked one at a time (Act_Booking_List). */
@RunWith(RobolectricTestRunner.class)
public class Act_Booking_ListTest {

    /**
     * Act_Booking_List started by the consultant profile's hidden see-all row, as Act_Profile
     * does: a picked hour is booked with a note; the hour, now booked, is refused when picked again.
     */
    @Test
    public void clientBooksAListedHour() throws Exception {
        // Bea is a fresh account, so her list of coming bookings starts empty and the booking made
        // here is at index 0.
        App.account("BlBea", "bea@consult.example", "pw-bea");
        Act_Main main = App.main("bea@consult.example", "pw-bea");
        String[] bea = App.as("bea@consult.example", "pw-bea"), chen = App.as("law.chen@spaqall.example", "seed-pw");
        User cons = new User();
        // chen[1] is sent as objId, and the User built from the answer opens the consultant's
        // profile with profile(main).
        cons.setByJO(App.post(bea, "User_Profile", "objId", chen[1]).getJSONObject("user"));
        cons.profile(main);
        Act_Profile profile = (Act_Profile) App.next();
        App.until("the consultant's hours", () -> !profile.al_consAT.isEmpty());
        // Row 2 of the profile's list is the one holding the booking block and its hidden see-all
        // row.
        View hours = profile.lv.getAdapter().getView(2, null, profile.lv);
        App.click(hours.findViewById(R.id.rl_seeAll_Booking));
        Act_Booking_List list = (Act_Booking_List) App.next();
        App.until("the hours", () -> !list.al_consAT.isEmpty());
        // Pressing done before any hour is picked gives the toast checked next, and nothing is
        // booked.
        App.click(list.btn_done);
        assertEquals("請選擇預約時段", ShadowToast.getTextOfLatestToast());

        // Precondition: the seeded hours hold at least one Avail entry; free stops at the first of
        // them.
        int free = 0;
        while (list.al_consAT.get(free).e_type != ConsAT.E_Type.Avail) {
            free++;
        }
        String time = list.al_consAT.get(free).time;
        // The expected toast text is read before booking, so the wait compares against a fixed
        // string.
        String sent = App.lan("en_1048");
        book(list, free, "Please review my lease");
        App.until("the booking", () -> sent.equals(ShadowToast.getTextOfLatestToast()));
        // The hour is found again by its time, and the wait lasts until that entry's type turns
        // BK.
        App.until("the hour booked", () -> list.al_consAT.get(indexOf(list, time)).e_type == ConsAT.E_Type.BK);
        JSONArray coming = App.post(bea, "ConsBooking_ListForClient").getJSONArray("ja_coming");
        assertEquals(time, coming.getJSONObject(0).getString("time"));
        assertEquals("Chen Li", coming.getJSONObject(0).getJSONObject("agent").getJSONObject("consData").getString("name"));
        assertEquals("Please review my lease", coming.getJSONObject(0).getString("probDesc"));

        // Booking the now taken hour again is refused, and the client's list still counts one
        // booking.
        book(list, indexOf(list, time), "Again");
        App.until("the refusal", () -> "This hour is no longer free.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, App.post(bea, "ConsBooking_ListForClient").getJSONArray("ja_coming").length());
        assertTrue(App.post(chen, "ConsBooking_ListForAgent").getJSONArray("ja_coming").toString().contains("Please review my lease"));
    }

    /** Picks the hour at the position and sends the booking with the note. */
    static void book(Act_Booking_List list, int position, String note) throws Exception {
        // Clicking rl_block in a freshly built row view selects the hour at that position before
        // done is pressed.
        App.click(list.lv_booking.getAdapter().getView(position, null, list.lv_booking).findViewById(R.id.rl_block));
        App.click(list.btn_done);
        D_YN_Text dialog = App.dialog(D_YN_Text.class);
        dialog.et_text.setText(note);
        App.click(dialog.btn_send);
    }

    /**
     * Returns -1 when no hour has that time; a caller passing that to al_consAT.get would fail.
     */
    static int indexOf(Act_Booking_List list, String time) {
        for (int i = 0; i < list.al_consAT.size(); i++) {
            if (time.equals(list.al_consAT.get(i).time)) {
                return i;
            }
        }
        return -1;
    }
}
