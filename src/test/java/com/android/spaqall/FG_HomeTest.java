/*
 * Checks the home tab of Act_Main. Each test starts the app as one account through home, which
 * waits for the first feed reply. It then reads the fragment's lists and the rows the single list
 * view draws for each E_Role. refresh fires the swipe listener and waits for it to finish, and
 * taps are checked through the intent App.started reports.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric's runner gives each test a simulated Android runtime inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class FG_HomeTest {

    /**
     * Home_Get fills the rows from the stand-in's accounts, case shares and marquee; pull-to-refresh
     * loads them again (a new member shows), and a later show sends Home_Refresh (a new pick-up user shows).
     */
    @Test
    public void homeFeedFillsItsRowsAndReloads() throws Exception {
        App.account("HeddaHm", "heddahm@home.example", "pw-heddahm");
        // This new member's open request is expected first in al_or.
        App.post(App.as("heddahm@home.example", "pw-heddahm"), "OpenRequest_Create", "feel", "Long day at work", "tagId[]", "1");
        App.account("RonHm", "ronhm@home.example", "pw-ronhm");
        // The chat with the viewing account puts this member first in al_recentChat.
        Act_ProfileTest.chat(App.as("ronhm@home.example", "pw-ronhm"), App.as("amy@spaqall.example", "seed-pw"),
                "Hello", "Hi Amy", 5, "Nice", 0, "1");
        FG_Home home = home("amy@spaqall.example");
        assertEquals("Long day at work", home.al_or.get(0).feel);
        assertEquals("RonHm", home.al_recentChat.get(0).username);
        assertEquals("Ken", home.al_chatMuch.get(0).username);
        assertTrue(home.al_share.size() >= 3); // the seeded three, and those other tests wrote
        assertEquals("Exam anxiety", home.al_share.get(home.al_share.size() - 1).title);
        assertEquals(3, home.al_mq.size());
        assertTrue(names(home.al_match).containsAll(List.of("Oliver", "Mei")));
        // Neither of these two seeded accounts may appear in the match row.
        assertTrue(!names(home.al_match).contains("Ken") && !names(home.al_match).contains("Yuki"));
        assertTrue(names(home.al_pickUp).contains("Oliver"));
        assertEquals("Ken", home.al_nice.get(0).username);
        // Every entry of al_cp must be a non-consultant other than the signed-in user.
        for (User u : home.al_cp) {
            assertTrue(u.consdata == null && u.Id != User.me.Id);
        }
        ListView lv = home.lv;
        // getValue gives the list position of that role's row.
        View match = lv.getAdapter().getView(FG_Home.E_Role.Match.getValue(), null, lv);
        assertTrue(App.text(match.findViewById(R.id.tv_title)).contains(App.lan("en_917")));
        assertEquals(home.al_match.size(), ((RecyclerView) match.findViewById(R.id.rv)).getAdapter().getItemCount());
        // Draws every row once, so a row that fails to bind fails the test.
        for (int p = 0; p < lv.getAdapter().getCount(); p++) {
            lv.getAdapter().getView(p, null, lv);
        }

        App.account("HannaHm", "hannahm@home.example", "pw-hannahm");
        refresh(home);
        App.until("the new member", () -> !home.al_recent.isEmpty() && home.al_recent.get(0).username.equals("HannaHm"));

        App.account("HugoHm", "hugohm@home.example", "pw-hugohm");
        // Turns on the isAPU flag for the new account, which the pick-up list then shows.
        App.post(App.as("hugohm@home.example", "pw-hugohm"), "User_UpdateBool", "keyName", "isAPU", "value", "1");
        Act_Main main = (Act_Main) home.getActivity();
        // Switching to the user tab and back to home is the later show that sends the request.
        App.click(main.rl_user);
        App.click(main.rl_home);
        App.until("Home_Refresh's pick-up list", () -> names(home.al_pickUp).contains("HugoHm"));
    }

    /** Tapping the marquee opens the message it shows, the first after a reload; rl_mq_all shows them all. */
    @Test
    public void marqueeOpensItsMessage() throws Exception {
        FG_Home home = home("ken@spaqall.example");
        // The marquee is set to its third message before the reload, and after the reload the tap
        // must open the first one.
        home.mqIndex = 2;
        refresh(home);
        App.pass(500);
        App.click(home.rl_mq);
        Intent started = App.started();
        // The started intent is launched by hand to look at the screen it opens.
        Act_MQ_All mq = (Act_MQ_All) App.start(started);
        assertEquals("Welcome to SpaQall", App.text(mq.findViewById(R.id.tv_mq_title)));
        assertEquals(home.al_mq.get(0).context, App.text(mq.findViewById(R.id.tv_mq_context)));

        App.click(home.rl_mq_all);
        assertEquals(View.VISIBLE, home.ll_mq_block.getVisibility());
        // Three rows, one per seeded marquee message.
        assertEquals(3, home.ll_mq.getChildCount());
        App.click(home.rl_mq_cancel);
        assertEquals(View.GONE, home.ll_mq_block.getVisibility());
    }

    /** The seeded marquee messages have no user: the user button of a row in the full list opens nothing. */
    @Test
    public void marqueeRowWithoutUserOpensNothing() throws Exception {
        FG_Home home = home("mei@spaqall.example");
        App.click(home.rl_mq_all);
        // No intent is started, so App.started returns null.
        App.click(home.ll_mq.getChildAt(0).findViewById(R.id.btn_user));
        assertNull(App.started());
    }

    /** The banner opens the company page; "see all" opens each row's list; a photo in a row opens that profile. */
    @Test
    public void bannerSeeAllAndPhotosOpenTheirScreens() throws Exception {
        FG_Home home = home("yuki@spaqall.example");
        // The banner is given a down and up touch pair at (1,1), 50 ms apart, rather than a click.
        View banner = home.al_ad.get(0).v.findViewById(R.id.btn_view);
        long t = SystemClock.uptimeMillis();
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        Intent web = App.started();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.company.example/", web.getDataString());

        ListView lv = home.lv;
        // Each pair holds a row's role and the screen its see-all button must open.
        Object[][] rows = {{FG_Home.E_Role.Recent, Act_ChatPartners.class}, {FG_Home.E_Role.OR, Act_ORRequests.class},
                {FG_Home.E_Role.Psy, Act_Cons_Share_All.class}};
        for (Object[] row : rows) {
            FG_Home.E_Role role = (FG_Home.E_Role) row[0];
            App.click(lv.getAdapter().getView(role.getValue(), null, lv).findViewById(R.id.rl_all));
            assertEquals(((Class<?>) row[1]).getName(), App.started().getComponent().getClassName());
            // e_click records which row's see-all was used.
            assertEquals(role, FG_Home.e_click);
        }

        // The recycler row is built and bound by hand on a throwaway parent, so there is a photo
        // view to tap.
        FG_Home.Adapter_CP.ViewHolder holder = home.adapter_recent.onCreateViewHolder(new FrameLayout(home.getContext()), 0);
        home.adapter_recent.onBindViewHolder(holder, 0);
        App.click(holder.itemView.findViewById(R.id.iv_photo));
        Act_Profile profile = (Act_Profile) App.next();
        assertEquals(home.al_recent.get(0).Id, profile.user.Id);
    }

    /** Without quota or a company, the tiles say so; law is for company members and consultants only. */
    @Test
    public void tilesNeedQuotaOrACompany() throws Exception {
        App.account("IttoHm", "ittohm@home.example", "pw-ittohm");
        FG_Home home = home("ittohm@home.example", "pw-ittohm");
        // A fresh account without quota gets the en_1359 toast from tile 2; a seeded one gets
        // en_1347 from tile 3.
        Act_ITTest.tile(home, 2);
        assertEquals(App.lan("en_1359"), ShadowToast.getTextOfLatestToast());
        home = home("ken@spaqall.example", "seed-pw");
        Act_ITTest.tile(home, 3);
        assertEquals(App.lan("en_1347"), ShadowToast.getTextOfLatestToast());
    }

    /** Starts the app as a seeded user on the home tab and waits for Home_Get. */
    static FG_Home home(String email) throws Exception {
        return home(email, "seed-pw");
    }

    /**
     * Overload taking a password, for accounts made inside a test.
     */
    static FG_Home home(String email, String password) throws Exception {
        Act_Main main = App.main(email, password);
        // Taps home only when Act_Main's static mode says another tab is showing.
        if (Act_Main.e_fgMode != Act_Main.E_fgMode.home) {
            App.click(main.rl_home);
        }
        FG_Home home = main.fg_home;
        // A filled al_cp is taken as the sign that Home_Get has answered.
        App.until("Home_Get", () -> home.al_cp.size() > 0);
        return home;
    }

    /** Pulls the home list down, as a swipe would. */
    static void refresh(FG_Home home) throws Exception {
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        // The spinner is turned on first, so the wait below ends only when the reload turns it
        // off.
        home.srl.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(home.srl)).onRefresh();
        App.until("the refresh", () -> !home.srl.isRefreshing());
    }

    static List<String> names(List<User> users) {
        List<String> names = new ArrayList<>();
        for (User u : users) {
            names.add(u.username);
        }
        return names;
    }
}
