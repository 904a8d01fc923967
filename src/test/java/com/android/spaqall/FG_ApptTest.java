/*
 * Exercises the bookings tab of Act_Main as both clients and consultants. Each test first builds
 * its data with direct posts: request creates an open request, bookHour books a consultant's free
 * hour, and ConsBookingApply_Create applies to a request. It then opens the tab with tab, which
 * waits until the lists al_main, al_coming and al_past hold the bookings it needs. Rows are
 * reached through row, which maps a booking to its position in the one list view the three
 * sections share. The rule tests skip the screen, post straight to the server and check each
 * reply's Result.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.Predicate;

/** The bookings tab: its sections, applying, accepting, cancelling and a booking's details. */
@RunWith(RobolectricTestRunner.class)
public class FG_ApptTest {

    /**
     * A client's requests, coming and past bookings; the dot lights for an applicant and a
     * pull to refresh shows the next; a consultant's openings (applied), coming and past bookings.
     */
    @Test
    public void bookingsTabShowsThreeSectionsForClientAndConsultant() throws Exception {
        // Two seeded accounts: the client who posts the request and a consultant who applies to
        // it.
        String[] eve = App.as("eve@eap.example", "seed-pw"), tsai = App.as("hr.tsai@spaqall.example", "seed-pw");
        int request = request(eve, 3, 72, "Year-end job stress");
        // The consultant applies before the client opens the tab, so the request row is expected
        // to count one applicant.
        App.post(tsai, "ConsBookingApply_Create", "consBookingId", "" + request);
        int booked = bookHour(eve, 5, null);
        Act_Main main = App.main("eve@eap.example", "seed-pw");
        // The predicate waits until both bookings made above have come back in the tab's lists.
        FG_Appt appt = tab(main, a -> find(a.al_main, request) != null && find(a.al_coming, booked) != null);
        // Position 0 of the list is a section heading; its title is en_1069 for a client and
        // en_1070 for a consultant.
        assertEquals(App.lan("en_1069"), App.text(appt.lv_booking.getAdapter().getView(0, null, appt.lv_booking).findViewById(R.id.tv_title)));
        // rl_schedule stays hidden for the client and shows for the consultant further down.
        assertEquals(View.GONE, appt.rl_schedule.getVisibility());
        // The status line fills the ## in its text with the applicant count, here 1.
        assertEquals(App.lan("en_1351").replace("##", "1"), App.text(row(appt, find(appt.al_main, request)).findViewById(R.id.tv_Booking_Status)));
        assertEquals("Tsai Min", App.text(row(appt, find(appt.al_coming, booked)).findViewById(R.id.tv_Booking_agentName)));
        // The past section holds seeded bookings, and their order is checked, not only their
        // presence.
        assertEquals(List.of("Work stress before a deadline", "Trouble sleeping"), descriptions(appt.al_past));
        App.until("the bookings dot", () -> main.v_booking.getVisibility() == View.VISIBLE);

        // A second consultant applies after the tab has loaded, so the new count only arrives
        // through the refresh that follows.
        App.post(App.as("hr.liu@spaqall.example", "seed-pw"), "ConsBookingApply_Create", "consBookingId", "" + request);
        refresh(appt);
        App.until("the second applicant", () -> find(appt.al_main, request).applyCount == 2);

        Act_Main cons = App.main("hr.tsai@spaqall.example", "seed-pw");
        // The consultant's view must have all three sections filled before its checks run.
        FG_Appt agent = tab(cons, a -> find(a.al_main, request) != null && find(a.al_coming, booked) != null && !a.al_past.isEmpty());
        assertEquals(View.VISIBLE, agent.rl_schedule.getVisibility());
        assertEquals(App.lan("en_1070"), App.text(agent.lv_booking.getAdapter().getView(0, null, agent.lv_booking).findViewById(R.id.tv_title)));
        // isApplied is the flag that hides the apply and ignore buttons, as the next check shows.
        assertTrue(find(agent.al_main, request).isApplied);
        assertEquals(View.GONE, row(agent, find(agent.al_main, request)).findViewById(R.id.rl_booking_func).getVisibility());
        // Seen from the consultant's side, a booking names its client rather than its agent.
        assertEquals("EveEap", find(agent.al_coming, booked).client.username);
        assertEquals("FinnEap", agent.al_past.get(0).client.username);
    }

    /** A consultant applies for one open request and ignores another; a request's row opens its details. */
    @Test
    public void consultantAppliesOrIgnores() throws Exception {
        // A fresh client account, so the open requests below are the only ones it has.
        App.account("BkRhea", "rhea@consult.example", "pw-rhea");
        String[] rhea = App.as("rhea@consult.example", "pw-rhea");
        // Both requests share consTypeId 2, and the consultant who logs in next is expected to see
        // both.
        int first = request(rhea, 2, 48, "Landlord keeps my deposit"), second = request(rhea, 2, 50, "Noisy neighbours");
        FG_Appt appt = tab(App.main("law.huang@spaqall.example", "seed-pw"),
                a -> find(a.al_main, first) != null && find(a.al_main, second) != null);
        // row draws a fresh view on each call, so a view taken before a change keeps the old
        // state. The checks after the apply draw the row again.
        View row = row(appt, find(appt.al_main, first));
        assertEquals(View.VISIBLE, row.findViewById(R.id.rl_booking_func).getVisibility());
        // The apply is sent by tapping the row's confirm button; until then waits for the reply to
        // set isApplied.
        App.click(row.findViewById(R.id.tv_Booking_confirm));
        App.until("the application", () -> find(appt.al_main, first).isApplied);
        assertEquals(View.GONE, row(appt, find(appt.al_main, first)).findViewById(R.id.rl_booking_func).getVisibility());
        App.click(row(appt, find(appt.al_main, second)).findViewById(R.id.tv_Booking_ignore));
        // An ignored request leaves al_main entirely, so find returns null for it.
        App.until("the ignored request to go", () -> find(appt.al_main, second) == null);
        // Checked from the client's side: the applicant list names the consultant who applied.
        JSONArray applicants = App.post(rhea, "ConsBooking_ListApply", "consBookingId", "" + first).getJSONArray("ja_requesting");
        assertEquals("Huang Jing", applicants.getJSONObject(0).getJSONObject("bookingApply").getJSONObject("agent")
                .getJSONObject("consData").getString("name"));

        // For a consultant, a request's profile area opens its details; for the client it opens
        // the applicant list, as clientAcceptsAnApplicant shows.
        App.click(row(appt, find(appt.al_main, first)).findViewById(R.id.ll_profile));
        Act_Booking_Profile details = (Act_Booking_Profile) App.next();
        // The title joins the en_1078 text, two spaces and the request id.
        assertEquals(App.lan("en_1078") + "  " + first, App.text(details.tv_title));
        assertEquals("Landlord keeps my deposit", App.text(details.findViewById(R.id.tv_Booking_probDesc)));
        // rl_help stays hidden for the consultant, while the client's own details show it in
        // bookingDetailsHelpAndCounterpartProfile.
        assertEquals(View.GONE, details.rl_help.getVisibility());
    }

    /** The client opens the applicants of a request and accepts one: the booking is coming for both. */
    @Test
    public void clientAcceptsAnApplicant() throws Exception {
        App.account("BkInes", "ines@consult.example", "pw-ines");
        String[] ines = App.as("ines@consult.example", "pw-ines"), ho = App.as("health.ho@spaqall.example", "seed-pw");
        // Two consultants apply to this request, so the applicant list offers a choice.
        int request = request(ines, 5, 96, "Diet after surgery");
        App.post(ho, "ConsBookingApply_Create", "consBookingId", "" + request);
        App.post(App.as("health.lee@spaqall.example", "seed-pw"), "ConsBookingApply_Create", "consBookingId", "" + request);
        FG_Appt appt = tab(App.main("ines@consult.example", "pw-ines"), a -> find(a.al_main, request) != null);
        App.click(row(appt, find(appt.al_main, request)).findViewById(R.id.ll_profile));
        Act_Booking_ApplyList list = (Act_Booking_ApplyList) App.next();
        // The applicant order is not fixed, so the pick below finds the wanted consultant by name:
        // index 0 if it comes first, otherwise 1.
        App.until("the applicants", () -> list.al_bk.size() == 2);
        int pick = list.al_bk.get(0).agent.consdata.name.equals("Ho Ming") ? 0 : 1;
        View row = list.lv_booking.getAdapter().getView(pick, null, list.lv_booking);
        // A tap on the row marks it selected; done then accepts the marked applicant.
        App.click(row.findViewById(R.id.rl));
        assertTrue(list.al_bk.get(pick).isSelect);
        App.click(list.btn_done);
        App.until("the list to close", list::isFinishing);
        // The tab is refreshed by hand so that the accepted booking moves into al_coming.
        refresh(appt);
        App.until("the coming booking", () -> find(appt.al_coming, request) != null);
        assertEquals("Ho Ming", find(appt.al_coming, request).agent.consdata.name);
        // The server agrees: the booking also appears in the consultant's own coming list.
        assertTrue(ids(App.post(ho, "ConsBooking_ListForAgent").getJSONArray("ja_coming")).contains(request));
    }

    /**
     * A long press cancels after both checks. The client's late cancel takes 30 minutes of
     * the company quota, an early one nothing; the consultant's late cancel counts against him.
     */
    @Test
    public void longPressCancelsWithItsAdjustment() throws Exception {
        App.account("BkKira", "kira@consult.example", "pw-kira");
        String[] kira = App.as("kira@consult.example", "pw-kira"), kao = App.as("ins.kao@spaqall.example", "seed-pw");
        // Binds the client with a referral code, giving it the company quota that quotaComp reads
        // later.
        App.post(kira, "User_Bind", "refCode", "CTS3H5J7L9N2Q4S6U8WB");
        // The consultant opens free hours 2, 3 and 100 hours ahead; the first two are booked as
        // late cancels, the last as an early one.
        for (int h : new int[]{2, 3, 100}) {
            App.post(kao, "ConsAT_Create", "time", hour(h));
        }
        // bookHour matches the time string exactly, so each pair of hour calls here and above must
        // fall in the same clock hour.
        int late = bookHour(kira, 8, hour(2)), early = bookHour(kira, 8, hour(100)), late2 = bookHour(kira, 8, hour(3));
        FG_Appt appt = tab(App.main("kira@consult.example", "pw-kira"), a -> find(a.al_coming, early) != null);

        // For the late cancel, the dialog's subtitle adds the en_1327 warning on a second line;
        // the early cancel shows only en_1081.
        D_YN check = longPress(appt, late);
        assertEquals(App.lan("en_1081") + "\n" + App.lan("en_1327"), App.text(check.tv_subTitle));
        App.click(check.btn_yes);
        App.until("the cancel", () -> find(appt.al_coming, late).isCancelled);
        assertEquals(App.lan("en_1076"), App.text(row(appt, find(appt.al_coming, late)).findViewById(R.id.tv_Booking_Status)));
        // The quota's used count is 20 after this cancel and must stay 20 through the next two,
        // since neither the early cancel nor the consultant's cancel takes anything from the
        // client.
        assertEquals(20, quotaComp(kira).getInt("used"));

        check = longPress(appt, early);
        assertEquals(App.lan("en_1081"), App.text(check.tv_subTitle));
        App.click(check.btn_yes);
        App.until("the cancel", () -> find(appt.al_coming, early).isCancelled);
        assertEquals(20, quotaComp(kira).getInt("used"));

        FG_Appt agent = tab(App.main("ins.kao@spaqall.example", "seed-pw"), a -> find(a.al_coming, late2) != null);
        check = longPress(agent, late2);
        // The consultant's late cancel warns with en_1096 instead.
        assertEquals(App.lan("en_1081") + "\n" + App.lan("en_1096"), App.text(check.tv_subTitle));
        App.click(check.btn_yes);
        App.until("the cancel", () -> find(agent.al_coming, late2).isCancelled);
        assertEquals(20, quotaComp(kira).getInt("used"));
        // The consultant's late cancel counts as deductCount 1 in the consultant's activity info.
        assertEquals(1, App.post(kao, "ConsActInfo_Detail").getJSONObject("consActInfo").getInt("deductCount"));
    }

    /** A request's details and help about it (Act_Booking_Help); a coming row opens the consultant's profile. */
    @Test
    public void bookingDetailsHelpAndCounterpartProfile() throws Exception {
        App.account("BkLena", "lena@consult.example", "pw-lena");
        String[] lena = App.as("lena@consult.example", "pw-lena");
        // One open request and one booked hour of consultant 7; the tab must hold both before the
        // test goes on.
        int request = request(lena, 4, 80, "My claim was turned down"), booked = bookHour(lena, 7, null);
        FG_Appt appt = tab(App.main("lena@consult.example", "pw-lena"),
                a -> find(a.al_main, request) != null && find(a.al_coming, booked) != null);
        App.click(row(appt, find(appt.al_main, request)).findViewById(R.id.ll_profile));
        Act_Booking_Profile details = (Act_Booking_Profile) App.next();
        assertEquals(App.lan("en_1078") + "  " + request, App.text(details.tv_title));
        // consTypeId 4, given when the request was made, is shown as this type name.
        assertEquals("Insurance", App.text(details.findViewById(R.id.tv_Booking_consTypeName)));
        assertEquals(View.VISIBLE, details.rl_help.getVisibility());
        App.click(details.btn_help);
        Act_Booking_Help help = (Act_Booking_Help) App.next();
        // The help screen lists four choices, and tapping the second sets CBId to 2.
        assertEquals(4, help.ll_help.getChildCount());
        App.click(help.ll_help.getChildAt(1).findViewById(R.id.btn));
        assertEquals(2, help.CBId);
        App.type(help, R.id.et_text, "Please move it to the afternoon");
        // done sends the help request with the typed note, then closes the screen and shows the
        // en_38 toast.
        App.click(help.btn_done);
        App.until("the help request", help::isFinishing);
        assertEquals(App.lan("en_38"), ShadowToast.getTextOfLatestToast());

        // From the client's side, a coming row opens the profile of the consultant whose hour
        // bookHour took.
        App.click(row(appt, find(appt.al_coming, booked)).findViewById(R.id.ll_profile));
        Act_Profile profile = (Act_Profile) App.next();
        assertEquals("WuInsur", profile.user.username);
    }

    /** Applying and accepting: once only, for a consultant of the request's kind, for the request's owner. */
    @Test
    public void applyAndAcceptRules() throws Exception {
        App.account("BkMira", "mira@consult.example", "pw-mira");
        String[] mira = App.as("mira@consult.example", "pw-mira"), chen = App.as("law.chen@spaqall.example", "seed-pw");
        int request = request(mira, 2, 60, "Will and testament");
        // The first application succeeds; the same consultant's repeat is refused.
        assertTrue(App.post(chen, "ConsBookingApply_Create", "consBookingId", "" + request).getBoolean("Result"));
        assertFalse(App.post(chen, "ConsBookingApply_Create", "consBookingId", "" + request).getBoolean("Result"));
        // A consultant of another kind is refused.
        assertFalse(App.post(App.as("hr.liu@spaqall.example", "seed-pw"), "ConsBookingApply_Create", "consBookingId", "" + request).getBoolean("Result"));
        String[] huang = App.as("law.huang@spaqall.example", "seed-pw");
        // Once a consultant has ignored a request, it can no longer apply to it.
        App.post(huang, "ConsBooking_Ignore", "consBookingId", "" + request);
        assertFalse(App.post(huang, "ConsBookingApply_Create", "consBookingId", "" + request).getBoolean("Result"));
        JSONObject applicant = App.post(mira, "ConsBooking_ListApply", "consBookingId", "" + request).getJSONArray("ja_requesting").getJSONObject(0);
        String applyId = applicant.getJSONObject("bookingApply").getString("id");
        // Only the request's owner may list or accept its applicants.
        assertFalse(App.post(chen, "ConsBooking_ListApply", "consBookingId", "" + request).getBoolean("Result"));
        assertFalse(App.post(chen, "ConsBookingApply_Accept", "applyId", applyId).getBoolean("Result"));
        assertTrue(App.post(mira, "ConsBookingApply_Accept", "applyId", applyId).getBoolean("Result"));
        // An application is accepted once, and after that no one may apply to the booked request.
        assertFalse(App.post(mira, "ConsBookingApply_Accept", "applyId", applyId).getBoolean("Result"));
        assertFalse(App.post(App.as("law.huang@spaqall.example", "seed-pw"), "ConsBookingApply_Create", "consBookingId", "" + request).getBoolean("Result"));
    }

    /** Cancelling: only one's own booking to come; an open request cancels with no adjustment. */
    @Test
    public void cancelRules() throws Exception {
        App.account("BkNora", "nora@consult.example", "pw-nora");
        String[] nora = App.as("nora@consult.example", "pw-nora"), eve = App.as("eve@eap.example", "seed-pw");
        int request = request(nora, 1, 5, "Panic at night");
        // The cancel check fails for another client's request, and for a consultant with no part
        // in it.
        assertFalse(App.post(eve, "ConsBooking_CancelCheckByC", "consBookingId", "" + request).getBoolean("Result"));
        assertFalse(App.post(App.as("psy.lin@spaqall.example", "seed-pw"), "ConsBooking_CancelCheckByA", "consBookingId", "" + request).getBoolean("Result"));
        // An open request has no consultant yet, and its cancel check asks for no adjustment.
        assertFalse(App.post(nora, "ConsBooking_CancelCheckByC", "consBookingId", "" + request).getBoolean("doAdjust"));
        assertTrue(App.post(nora, "ConsBooking_CancelByClient", "consBookingId", "" + request).getBoolean("Result"));
        // A second cancel of the same request fails.
        assertFalse(App.post(nora, "ConsBooking_CancelByClient", "consBookingId", "" + request).getBoolean("Result"));
        // A past booking of a seeded client is taken as the case that cannot be cancelled.
        int past = App.post(eve, "ConsBooking_ListForClient").getJSONArray("ja_past").getJSONObject(0).getInt("id");
        assertFalse(App.post(eve, "ConsBooking_CancelByClient", "consBookingId", "" + past).getBoolean("Result"));
    }

    // ---------------------------------------------------------------- helpers

    /** Opens the bookings tab of the started app; gives it once its lists hold what the test needs. */
    static FG_Appt tab(Act_Main main, Predicate<FG_Appt> loaded) throws Exception {
        // fg_appt is read after the tap that selects the tab.
        App.click(main.rl_appt);
        FG_Appt appt = main.fg_appt;
        // The && means loaded is only tried once adapter_booking is set, so predicates can read
        // the lists without a null check on the adapter.
        App.until("the bookings", () -> appt.adapter_booking != null && loaded.test(appt));
        return appt;
    }

    /**
     * Fires the SwipeRefreshLayout's own listener, held in the library's private mListener field,
     * through reflection, as a pull would but without a gesture. It returns without waiting, so
     * callers wait with until.
     */
    static void refresh(FG_Appt appt) throws Exception {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(appt.srl)).onRefresh();
    }

    /** The tab's row of the booking, as its list draws it. */
    static View row(FG_Appt appt, Booking b) {
        // Maps a booking to its list position, where each section has one heading before its rows.
        // Example: with 2 requests and 3 coming bookings, the rows are heading 0, requests 1 and
        // 2, heading 3, coming 4 to 6, so the second coming booking sits at 2 + 2 + 1 = 5.
        int p = appt.al_main.contains(b) ? 1 + appt.al_main.indexOf(b)
                : appt.al_coming.contains(b) ? 2 + appt.al_main.size() + appt.al_coming.indexOf(b)
                : 3 + appt.al_main.size() + appt.al_coming.size() + appt.al_past.indexOf(b);
        // getView with no view to reuse builds a new row each call, drawn from the current lists.
        return appt.lv_booking.getAdapter().getView(p, null, appt.lv_booking);
    }

    /**
     * Long-presses a coming booking's profile area and returns the D_YN cancel question it raises.
     */
    static D_YN longPress(FG_Appt appt, int id) throws Exception {
        row(appt, find(appt.al_coming, id)).findViewById(R.id.ll_profile).performLongClick();
        return App.dialog(D_YN.class);
    }

    /**
     * Linear search by id that returns null when the id is absent; the tests use the null to see a
     * booking leave a list.
     */
    static Booking find(List<Booking> list, int id) {
        for (Booking b : list) {
            if (b.id == id) {
                return b;
            }
        }
        return null;
    }

    /**
     * Problem descriptions in list order.
     */
    static List<String> descriptions(List<Booking> list) {
        List<String> out = new ArrayList<>();
        for (Booking b : list) {
            out.add(b.probDesc);
        }
        return out;
    }

    /**
     * The id field of each object in the JSON array, in order.
     */
    static List<Integer> ids(JSONArray list) throws Exception {
        List<Integer> out = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            out.add(list.getJSONObject(i).getInt("id"));
        }
        return out;
    }

    /** The hour that starts the given number of hours from now, as bookings and hours carry it. */
    static String hour(int hoursFromNow) {
        // Cuts the time down to its hour in the default time zone: at 14:37 with hoursFromNow 2 it
        // gives 16:00:00 of the same day. The long constant keeps the product in long arithmetic.
        return new SimpleDateFormat("yyyy-MM-dd HH:00:00").format(new Date(System.currentTimeMillis() + hoursFromNow * 3_600_000L));
    }

    /** Posts the client's open request of a kind, hoursFromNow ahead; gives its id. */
    static int request(String[] client, int typeId, int hoursFromNow, String probDesc) throws Exception {
        JSONObject reply = App.post(client, "ConsBooking_Create", "time", hour(hoursFromNow), "probDesc", probDesc,
                "consTypeId", "" + typeId, "fcmLater", "");
        // The reply's text is the failure message, so a refused create shows its reason.
        assertTrue(reply.toString(), reply.getBoolean("Result"));
        // The id is found by matching the description among the open requests, so a client's
        // descriptions must be unique.
        JSONArray open = App.post(client, "ConsBooking_ListForClient").getJSONArray("ja_requesting");
        for (int i = 0; i < open.length(); i++) {
            if (open.getJSONObject(i).getString("probDesc").equals(probDesc)) {
                return open.getJSONObject(i).getInt("id");
            }
        }
        // Reached when no open request carries that description.
        throw new AssertionError("no request " + probDesc);
    }

    /** Books the consultant's free hour at the time (the first one with null) for the client; gives the booking's id. */
    static int bookHour(String[] client, int consId, String time) throws Exception {
        // The consultant's free hours; with time null, the first hour listed is booked.
        JSONArray free = App.post(client, "ConsAT_List", "consId", "" + consId, "noCB", "").getJSONArray("ja_consAT");
        for (int i = 0; i < free.length(); i++) {
            JSONObject at = free.getJSONObject(i);
            // With a time given, only the hour with exactly that string matches.
            if (time == null || at.getString("time").equals(time)) {
                assertTrue(App.post(client, "ConsBooking_CreateFromAT", "atId", at.getString("id"), "probDesc", "").getBoolean("Result"));
                JSONArray coming = App.post(client, "ConsBooking_ListForClient").getJSONArray("ja_coming");
                for (int j = 0; j < coming.length(); j++) {
                    // The new booking is found among the coming ones by the hour's id in atId.
                    if (coming.getJSONObject(j).getInt("atId") == at.getInt("id")) {
                        return coming.getJSONObject(j).getInt("id");
                    }
                }
            }
        }
        // If a booked hour is missing from ja_coming, the loop goes on to the next hour, so this
        // is thrown only after every hour has been tried.
        throw new AssertionError("no free hour " + time + " of consultant " + consId);
    }

    /**
     * Reads the company quota object from the account's own User_Simple reply; the tests check its
     * used field.
     */
    static JSONObject quotaComp(String[] who) throws Exception {
        return App.post(who, "User_Simple").getJSONObject("user").getJSONObject("quotaComp");
    }
}
