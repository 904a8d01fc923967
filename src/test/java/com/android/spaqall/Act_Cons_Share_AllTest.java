/*
 * Robolectric tests for case shares: paging through all of them from the home screen, reading one,
 * and a consultant writing his own. The first test seeds eight shares, counts every share the
 * backend has with one oversized page, then opens the see-all list and asks it twice for its last
 * row. The list must end with that total and no duplicate ids, which shows the next page was
 * fetched only once. It then reads the newest share, opens its author, and has another consultant
 * post one and see only his own. The rule test posts directly and reads each Result flag.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

/** Case shares: all of them from the home row, one read, and a consultant's own. */
@RunWith(RobolectricTestRunner.class)
public class Act_Cons_Share_AllTest {

    /**
     * The home row's see-all lists every share 10 a page, the last row asking for the next
     * page once; a share opens with its author's profile; a consultant writes one and lists his own.
     */
    @Test
    public void sharesPageOpenAndAreWritten() throws Exception {
        String[] huang = App.as("law.huang@spaqall.example", "seed-pw");
        for (int i = 1; i <= 8; i++) {
            App.post(huang, "ConsShare_Create", "title", "Case " + i, "context", "What happened in case " + i + ".");
        }
        // Seeded shares exist besides these eight, so later checks compare against this total
        // rather than 8.
        int total = App.post(huang, "ConsShare_List", "pageSize", "1000", "pageNow", "1").getJSONArray("ja_consShare").length();
        FG_Home home = FG_HomeTest.home("amy@spaqall.example");
        // The see-all link sits in the home list's row at the index of E_Role.Psy.
        App.click(home.lv.getAdapter().getView(FG_Home.E_Role.Psy.getValue(), null, home.lv).findViewById(R.id.rl_all));
        Act_Cons_Share_All all = (Act_Cons_Share_All) App.next();
        App.until("the first page", () -> all.al_share.size() >= 10);
        ListView lv = all.lv_share;
        // Position 9 is the last row of a first page of 10, and drawing it twice must start only
        // one next-page load.
        lv.getAdapter().getView(9, null, lv);
        lv.getAdapter().getView(9, null, lv);
        App.until("the next page", () -> all.al_share.size() >= total);
        // The pause lets a wrongly repeated load arrive before the counts below are taken.
        App.pass(500);
        Set<Integer> ids = new HashSet<>();
        for (ConShare s : all.al_share) {
            ids.add(s.id);
        }
        // Distinct ids equal to the total, together with the list size equal to it, mean no page
        // was added twice.
        assertEquals(total, ids.size());
        assertEquals(total, all.al_share.size());
        // Newest first: "Case 8" was the last one created.
        assertEquals("Case 8", all.al_share.get(0).title);

        App.click(lv.getAdapter().getView(0, null, lv).findViewById(R.id.rl_share_case));
        Act_Psy_Share_Case read = (Act_Psy_Share_Case) App.next();
        assertEquals("Case 8", App.text(read.findViewById(R.id.tv_title)));
        assertEquals("What happened in case 8.", App.text(read.findViewById(R.id.tv_context)));
        App.click(read.iv_photo);
        assertEquals("HuangLaw", ((Act_Profile) App.next()).user.username);

        Act_Main main = App.main("health.ho@spaqall.example", "seed-pw");
        App.click(main.rl_user);
        // The user tab builds its views later, so the share button is waited for before clicking.
        App.until("the my tab", () -> main.fg_user.btn_psy_share != null);
        App.click(main.fg_user.btn_psy_share);
        Act_Psy_Share mine = (Act_Psy_Share) App.next();
        App.type(mine, R.id.et_title, "Night shifts");
        App.type(mine, R.id.et_context, "A nurse on night shifts found a sleep routine that works.");
        App.click(mine.btn_done);
        // Posting goes through a yes or no dialog, and only yes sends it.
        App.click(App.dialog(D_YN.class).btn_yes);
        App.until("the new share", () -> !mine.al_share.isEmpty() && mine.al_share.get(0).title.equals("Night shifts"));
        // The title field is cleared after a successful post.
        assertEquals("", App.text(mine.et_title));
        for (ConShare s : mine.al_share) {
            assertEquals("HoHealth", s.creator.username);
        }
        View row = mine.lv_share.getAdapter().getView(0, null, mine.lv_share);
        assertEquals("Night shifts", App.text(row.findViewById(R.id.tv_title)));
    }

    /** A share: consultants only, a title of 1 to 20 characters and a text of 1 to 1000. */
    @Test
    public void shareRules() throws Exception {
        String[] amy = App.as("amy@spaqall.example", "seed-pw"), ho = App.as("health.ho@spaqall.example", "seed-pw");
        assertFalse(App.post(amy, "ConsShare_Create", "title", "Mine", "context", "Text").getBoolean("Result"));
        // This title has 26 characters, over the limit of 20.
        assertFalse(App.post(ho, "ConsShare_Create", "title", "A title longer than twenty", "context", "Text").getBoolean("Result"));
        // A text of only a space is refused like an empty one.
        assertFalse(App.post(ho, "ConsShare_Create", "title", "Title", "context", " ").getBoolean("Result"));
    }
}
