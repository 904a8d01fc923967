/*
 * Exercises Act_Profile as a user and as a consultant sees it: photos, tags, feedback, follows,
 * chat requests, bookings, links, blocking and the screens the menu opens. Profiles are reached
 * through open(), which searches for the name, taps the first result and waits for the loading
 * dialog to close. Rows are read through row(), which builds a fresh view from the current data,
 * so a row is fetched again after each change. Server effects are checked by posting as the
 * accounts involved. chat() runs a whole paid chat to create feedback, and SpaQall.TempUser is
 * shared static state, set to null before the taps that should fill it.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Act_ProfileTest {

    /** A user's profile: photos, name, tags, chat time and the feedback of its chats; a consultant's: certificates, cases and links. */
    @Test
    public void profilesShowUserAndConsultant() throws Exception {
        App.account("VeraHm", "verahm@profile.example", "pw-verahm");
        String[] vera = App.as("verahm@profile.example", "pw-verahm"), amy = App.as("amy@spaqall.example", "seed-pw");
        // A public chat rated 4, with its comment and tag 11, gives the profile opened next its
        // first feedback entry.
        chat(vera, amy, "Evening talk", "Thanks for listening", 4, "Very patient", 1, "11");

        Act_Profile p = open("yuki@spaqall.example", "Amy");
        assertEquals("Very patient", p.al_FB.get(0).ST);
        assertEquals(4, p.al_FB.get(0).rating);
        // On a user's profile, row 1 holds the photos, the topics and the self text, row 3 the
        // chat time and row 5 the first feedback.
        View info = row(p, 1);
        assertEquals("I like long walks and listening to people.", App.text(info.findViewById(R.id.tv_more)));
        assertEquals(2, ((ViewPager) info.findViewById(R.id.vp_photo)).getAdapter().getCount());
        assertEquals(2, ((android.view.ViewGroup) info.findViewById(R.id.ll_topics)).getChildCount());
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_user_text).getVisibility());
        // The total shown is the user's chatTime_Total turned into a string.
        assertEquals(String.valueOf(p.user.chatTime_Total), App.text(row(p, 3).findViewById(R.id.tv_timeTotal)));
        assertEquals("Very patient", App.text(row(p, 5).findViewById(R.id.tv_FB_ST)));

        Act_Profile c = open("yuki@spaqall.example", "ChenLaw");
        // On a consultant's profile, row 0 carries the name, certificates, case count, meeting
        // link and feedback button.
        View cons = row(c, 0);
        assertEquals("Chen Li-ChenLaw", App.text(cons.findViewById(R.id.tv_name)));
        assertEquals(View.VISIBLE, cons.findViewById(R.id.ll_cons_text).getVisibility());
        assertEquals("．Bar licence", App.text(cons.findViewById(R.id.tv_CT_1)));
        // Certificate lines get a full-width dot in front; the third line is hidden for this
        // consultant.
        assertEquals(View.GONE, cons.findViewById(R.id.tv_CT_3).getVisibility());
        assertEquals("44", App.text(cons.findViewById(R.id.tv_caseCount)));
        assertEquals(View.VISIBLE, cons.findViewById(R.id.tv_Zoom).getVisibility());
        assertEquals(View.VISIBLE, cons.findViewById(R.id.rl_fb).getVisibility());
    }

    /** btn_follow follows and unfollows: the icon, the counts and the fans list follow it. */
    @Test
    public void followAndUnfollow() throws Exception {
        App.account("FernHm", "fernhm@profile.example", "pw-fernhm");
        App.account("FinnHm", "finnhm@profile.example", "pw-finnhm");
        Act_Profile p = open("fernhm@profile.example", "pw-fernhm", "FinnHm");
        View top = row(p, 0);
        App.click(top.findViewById(R.id.btn_follow));
        // The follow goes through User_Follow asynchronously, so the test waits for the flag
        // before it reads the toast and the counts.
        App.until("User_Follow", () -> p.user.isFollowing);
        assertEquals(App.lan("en_646"), ShadowToast.getTextOfLatestToast());
        String[] finn = App.as("finnhm@profile.example", "pw-finnhm");
        // The server counts the follow on both sides: one fan for the followed account, one follow
        // for the follower.
        assertEquals(1, App.post(finn, "User_Simple").getJSONObject("user").getInt("fansCount"));
        assertEquals(1, App.post(App.as("fernhm@profile.example", "pw-fernhm"), "User_Simple").getJSONObject("user").getInt("followCount"));

        // The row is fetched again so its buttons match the current follow state.
        App.click(row(p, 0).findViewById(R.id.btn_fan));
        Act_Fan fans = (Act_Fan) App.next();
        App.until("the fans", () -> fans.al_fan.size() == 1);
        assertEquals("FernHm", fans.al_fan.get(0).username);
        // The fans screen is titled with the profile owner's name, not the viewer's.
        assertEquals("FinnHm", App.text(fans.tv_title));

        // A second tap on the same button unfollows; the toast and the fan count change back.
        App.click(row(p, 0).findViewById(R.id.btn_follow));
        App.until("the unfollow", () -> !p.user.isFollowing);
        assertEquals(App.lan("en_452"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, App.post(finn, "User_Simple").getJSONObject("user").getInt("fansCount"));
    }

    /** The chat button sends ChatRequest_Create and D_WFR rings; without the Qoins for the rate, errorCode 001 offers Act_Purchase. */
    @Test
    public void chatButtonAsksOrOffersPurchase() throws Exception {
        Act_Profile p = open("amy@spaqall.example", "Oliver");
        App.click(row(p, 1).findViewById(R.id.btn_chat));
        D_WFR wfr = App.dialog(D_WFR.class);
        // D_WFR holds the sent request, whose responder is the profile's user.
        assertEquals("Oliver", wfr.request.responser.username);
        wfr.dismiss();

        App.account("NoraHm", "norahm@profile.example", "pw-norahm");
        // A new account has no Qoins to pay this user's rate, so the request comes back with D_OK,
        // and its OK starts Act_Purchase.
        Act_Profile q = open("norahm@profile.example", "pw-norahm", "Ken");
        App.click(row(q, 1).findViewById(R.id.btn_chat));
        App.click(App.dialog(D_OK.class).btn_ok);
        assertEquals(Act_Purchase.class.getName(), App.started().getComponent().getClassName());
    }

    /** A listed hour of a consultant is ticked and booked with a note: the booking is stored and the hour leaves the list. */
    @Test
    public void bookAListedHour() throws Exception {
        App.account("BeaHm", "beahm@profile.example", "pw-beahm");
        Act_Profile c = open("beahm@profile.example", "pw-beahm", "HuangLaw");
        // Hour rows begin at position 3, so the done row sits at hours + 3, just after the last
        // hour.
        int hours = c.al_consAT.size();
        ConsAT first = c.al_consAT.get(0);
        App.click(row(c, 3).findViewById(R.id.rl_block));
        assertTrue(first.isSelect);
        App.click(row(c, hours + 3).findViewById(R.id.btn_done));
        D_YN_Text note = App.dialog(D_YN_Text.class);
        note.et_text.setText("A question about my lease");
        App.click(note.btn_send);
        // A successful booking takes the booked hour off the list, so the list is one shorter.
        App.until("the booking", () -> c.al_consAT.size() == hours - 1);
        assertEquals(App.lan("en_1048"), ShadowToast.getTextOfLatestToast());
        assertFalse(c.al_consAT.get(0).time.equals(first.time));
        // On the consultant's side, ConsAT_List still shows the hour, now with the booking and its
        // note attached.
        JSONObject all = App.post(App.as("law.huang@spaqall.example", "seed-pw"), "ConsAT_List", "consId", "4");
        JSONObject hour = all.getJSONArray("ja_consAT").getJSONObject(0);
        assertEquals(first.time, hour.getString("time"));
        assertEquals("A question about my lease", hour.getJSONObject("consBooking").getString("probDesc"));

        // Booking the same hour again is refused with a message, because it is now taken.
        JSONObject again = App.post(App.as("beahm@profile.example", "pw-beahm"), "ConsBooking_CreateFromAT",
                "atId", String.valueOf(first.id), "probDesc", "");
        assertEquals("This hour is no longer free.", again.getString("Msg"));
    }

    /** A consultant's feedback opens in Act_Profile_FB; a user's fans in Act_Fan, whose row opens the fan's profile. */
    @Test
    public void feedbackAndFansLists() throws Exception {
        App.account("GusHm", "gushm@profile.example", "pw-gushm");
        String[] gus = App.as("gushm@profile.example", "pw-gushm");
        chat(gus, App.as("health.ho@spaqall.example", "seed-pw"), "Sleep", "I wake up at 4", 5, "Clear advice", 1, "15");
        // The second element of the array App.as returns is posted as objectId to follow that
        // seeded user.
        App.post(gus, "User_Follow", "objectId", App.as("mei@spaqall.example", "seed-pw")[1]);

        Act_Profile c = open("gushm@profile.example", "pw-gushm", "HoHealth");
        App.click(row(c, 0).findViewById(R.id.btn_fb));
        Act_Profile_FB fb = (Act_Profile_FB) App.next();
        App.until("ChatComment_List", () -> fb.al_FB.size() > 0);
        assertEquals("Clear advice", App.text(fb.lv_fb.getAdapter().getView(0, null, fb.lv_fb).findViewById(R.id.tv_FB_ST)));
        // The feedback screen gets the same user as the profile that opened it.
        assertEquals(c.user.Id, fb.user.Id);

        Act_Profile m = open("yuki@spaqall.example", "Mei");
        App.click(row(m, 0).findViewById(R.id.btn_fan));
        Act_Fan fans = (Act_Fan) App.next();
        App.until("User_getFF", () -> FG_HomeTest.names(fans.al_fan).contains("GusHm"));
        // The keyword is lower-cased, yet it still finds the fan, so the search ignores case.
        fans.et_text.setText("gushm");
        App.click(fans.iv_search);
        App.until("the keyword", () -> FG_HomeTest.names(fans.al_fan).equals(java.util.List.of("GusHm")));
        App.click(fans.lv_fan.getAdapter().getView(0, null, fans.lv_fan).findViewById(R.id.rl_block));
        Act_Profile fan = (Act_Profile) App.next();
        assertEquals("GusHm", fan.user.username);
    }

    /** D_Profile blocks and unblocks (User_Block says which), and opens the memo and the report about this profile's user. */
    @Test
    public void blockMemoAndReport() throws Exception {
        App.account("IdaHm", "idahm@profile.example", "pw-idahm");
        Act_Profile p = open("idahm@profile.example", "pw-idahm", "Yuki");
        App.click(p.btn_menu);
        D_Profile menu = App.dialog(D_Profile.class);
        // Before a block the menu shows en_449 and after it en_278; the toast repeats whichever
        // label was tapped.
        assertEquals(App.lan("en_449"), App.text(menu.tv_1));
        App.click(menu.btn_block);
        App.until("the block", () -> p.user.isBlock);
        assertEquals(App.lan("en_449"), ShadowToast.getTextOfLatestToast());
        String[] ida = App.as("idahm@profile.example", "pw-idahm");
        // The server's profile reply confirms the block, not only the local flag.
        assertTrue(App.post(ida, "User_Profile", "objId", String.valueOf(p.user.Id)).getJSONObject("user").getBoolean("isBlock"));
        App.click(p.btn_menu);
        D_Profile again = App.dialog(D_Profile.class);
        assertEquals(App.lan("en_278"), App.text(again.tv_1));
        App.click(again.btn_block);
        App.until("the unblock", () -> !p.user.isBlock);
        assertEquals(App.lan("en_278"), ShadowToast.getTextOfLatestToast());

        // TempUser is cleared so the assert after the tap proves that the memo button set it.
        SpaQall.TempUser = null;
        App.click(p.btn_menu);
        App.click(App.dialog(D_Profile.class).btn_note);
        Intent memo = App.started();
        assertEquals(Act_User_Memo.class.getName(), memo.getComponent().getClassName());
        assertEquals(p.user, SpaQall.TempUser);
        App.click(p.btn_menu);
        App.click(App.dialog(D_Profile.class).btn_report);
        assertEquals(Act_Report.class.getName(), App.started().getComponent().getClassName());
        assertEquals(p.user, SpaQall.TempUser);
    }

    /** A consultant's shop link opens the shop; "see all" of a user's videos opens Act_Video_Sharing for that user. */
    @Test
    public void shopLinkAndAllVideos() throws Exception {
        Act_Profile c = open("ken@spaqall.example", "TsaiHR");
        // The shop link sits in the row after the hours, at the same hours + 3 offset as the
        // booking button, and opens through an ACTION_VIEW intent.
        App.click(row(c, c.al_consAT.size() + 3).findViewById(R.id.tv_en_1178));
        Intent shop = App.started();
        assertEquals(Intent.ACTION_VIEW, shop.getAction());
        assertEquals("https://www.shop.example/products/all/1", shop.getDataString());

        App.account("LenaHm", "lenahm@profile.example", "pw-lenahm");
        // The video is created with an empty cover file name, so the user has exactly one video to
        // list.
        App.post(App.as("lenahm@profile.example", "pw-lenahm"), "Video_Create", "title", "Morning run",
                "link", "https://video.example/lena/run", "coverFN", "");
        Act_Profile u = open("ken@spaqall.example", "LenaHm");
        assertEquals(1, u.al_video.size());
        SpaQall.TempUser = null;
        // On a user's profile row 2 holds the videos; "see all" passes the user through TempUser.
        App.click(row(u, 2).findViewById(R.id.rl_seeAll_video));
        assertEquals(Act_Video_Sharing.class.getName(), App.started().getComponent().getClassName());
        assertEquals("LenaHm", SpaQall.TempUser.username);
    }

    /** With no reply to User_Profile, the loading dialog still goes. */
    @Test
    public void profileWithoutReplyDropsItsLoading() throws Exception {
        Act_Search s = Act_SearchTest.open("yuki@spaqall.example", "seed-pw");
        Act_SearchTest.search(s, "Amy");
        // With no replies from the server, the profile still opens with the searched user, and the
        // loading dialog must still close.
        App.offline(() -> {
            App.click(s.lv_people.getAdapter().getView(0, null, s.lv_people).findViewById(R.id.rl_block));
            assertEquals("Amy", ((Act_Profile) App.next()).user.username);
            App.loadingGoes("no reply to User_Profile");
        });
    }

    /** Starts the app as a seeded user and opens the profile of the named user, found through the search. */
    static Act_Profile open(String email, String name) throws Exception {
        // Uses the password shared by every seeded account.
        return open(email, "seed-pw", name);
    }

    static Act_Profile open(String email, String password, String name) throws Exception {
        Act_Search s = Act_SearchTest.open(email, password);
        Act_SearchTest.search(s, name);
        // Taps the first search result, which is expected to be the named user.
        App.click(s.lv_people.getAdapter().getView(0, null, s.lv_people).findViewById(R.id.rl_block));
        Act_Profile p = (Act_Profile) App.next();
        assertEquals(name, p.user.username);
        // The loading dialog of the feedback or hours that follow User_Profile goes once they are in.
        App.until("User_Profile", () -> !ShadowDialog.getLatestDialog().isShowing());
        return p;
    }

    /** The profile list's row at the position, as the list draws it. */
    static View row(Act_Profile p, int position) {
        ListView lv = p.lv;
        // With no view to reuse, the adapter builds each row from the profile's current data.
        return lv.getAdapter().getView(position, null, lv);
    }

    /**
     * A whole chat of `talker` with `cp`, as their apps would run it: asked, accepted, one message,
     * ended, then both end screens (the talker's with the title, rating, comment and tag; both
     * sides make it public when `publicBoth` is 1).
     */
    static void chat(String[] talker, String[] cp, String title, String message, int rating, String comment,
                     int publicBoth, String tagId) throws Exception {
        // A token unique to each run is marked paid on the server, so the purchase that follows
        // credits the talker with Qoins before the room starts.
        String token = "chat-" + System.nanoTime();
        backend.Play.paid(App.server, token);
        App.post(talker, "Qoins_PurchaseApple", "QPId", "1", "qty", "1", "token", token, "captureId", "null");
        String id = App.startedRoom(talker, cp);
        App.post(talker, "ChatMsg_Create", "chatRoomId", id, "text", message);
        App.post(talker, "ChatRoom_End", "chatRoomId", id);
        // The other side ends first with a public rating of 5, then the talker's end screen
        // supplies the values under test.
        App.post(cp, "EndChat_CP", "chatRoomId", id, "ratingTalker", "5", "publicCP", "1", "stCP", "Nice to talk");
        JSONObject end = App.post(talker, "EndChat_Talker", "chatRoomId", id, "ratingCP", String.valueOf(rating),
                "publicTalker", String.valueOf(publicBoth), "stTalker", comment, "chatTitle", title, "talkerTagId[]", tagId);
        // A refused end fails the test with the server's reply, since the feedback checks that
        // follow would otherwise fail less clearly.
        if (!end.getBoolean("Result")) {
            throw new AssertionError(end.toString());
        }
    }
}
