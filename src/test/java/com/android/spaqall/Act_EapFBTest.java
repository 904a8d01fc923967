/*
 * Robolectric tests for a company plan member's screens and the backend rules behind them. The
 * feedback test starts Act_EapFB directly, moves to the entry that has a company reply, rates it
 * and comments once, then shows a second rating refused and adds feedback of a chosen kind. The
 * money tab test opens quota, company spending and personal spending in turn and reads rows from
 * each list's adapter. Another test binds a new account to the company and checks one consultation
 * shows in the company's spending and quota. The last posts the feedback rules directly.
 * resource() and names() read star images and row names for the asserts.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** A company plan member's screens: feedback to the company, quota and spending. */
@RunWith(RobolectricTestRunner.class)
public class Act_EapFBTest {

    /**
     * Act_EapFB as home tile it07 opens it (the tile is hidden): earlier feedback with the
     * company's reply, rated and commented once (the stars then clear); new feedback of a kind.
     */
    @Test
    public void feedbackToTheCompanyAndItsReplyRated() throws Exception {
        Act_Main main = App.main("eve@eap.example", "seed-pw");
        // Started by an intent since the home tile that would open it is hidden.
        Act_EapFB fb = (Act_EapFB) App.start(new Intent(main, Act_EapFB.class));
        App.until("the feedback", () -> fb.al_fb.size() == 2);
        assertEquals("Northwind Trading", App.text(fb.findViewById(R.id.tv_title)));
        assertEquals("Meetings run late every week.", App.text(fb.findViewById(R.id.tv_EapFB_context)));
        // The entry shown first has no reply block.
        assertEquals(View.GONE, fb.findViewById(R.id.ll_reply).getVisibility());
        // Moving right shows the other entry, index 1, which has the company's reply.
        App.click(fb.rl_right);
        assertEquals("We are hiring two more people for your team.", App.text(fb.findViewById(R.id.tv_EapFB_compReply)));
        assertEquals(View.VISIBLE, fb.findViewById(R.id.ll_reply).getVisibility());
        // The fourth star sets a rating of 4.
        App.click(fb.iv_star_04);
        fb.et_com.setText("Thank you, that helps");
        App.click(fb.btn_update);
        App.until("the rating", () -> fb.al_fb.get(1).comment != null);
        assertEquals(View.VISIBLE, fb.findViewById(R.id.ll_comment).getVisibility());
        assertEquals(View.GONE, fb.findViewById(R.id.ll_reply).getVisibility());
        // The saved rating shows as four full stars, so star 4 is full and star 5 empty.
        assertEquals(R.mipmap.star_gold_full, resource(fb, R.id.iv_04));
        assertEquals(R.mipmap.star_gold_empty, resource(fb, R.id.iv_05));
        // After saving, the input rating is reset to 0 and its stars cleared.
        assertEquals(0, fb.rating);
        assertEquals(R.mipmap.star_gold_empty, resource(fb, R.id.iv_star_04));
        App.click(fb.iv_star_02);
        fb.et_com.setText("Once more");
        App.click(fb.btn_update);
        // A reply can be rated only once, so the second save gets this refusal as a toast.
        App.until("the refusal", () -> "You have rated this reply already.".equals(ShadowToast.getTextOfLatestToast()));

        App.click(fb.rl_kind);
        // Picks the third kind in the single-choice dialog, which is "Family matters".
        App.select(App.dialog(D_Select_Single.class), 2);
        fb.et_fb.setText("Can my partner come to a session?");
        App.click(fb.btn_done);
        App.click(App.dialog(D_YN.class).btn_yes);
        // The new feedback goes to index 0 and is the one shown.
        App.until("the new feedback", () -> fb.al_fb.size() == 3);
        assertEquals("Family matters", fb.al_fb.get(0).probName);
        assertEquals("Can my partner come to a session?", App.text(fb.findViewById(R.id.tv_EapFB_context)));
    }

    /**
     * From the money tab, my quota grants with what is left and the hours I can use, my
     * company's spending (its members' consultations) and my own.
     */
    @Test
    public void quotaAndSpendingFromTheMoneyTab() throws Exception {
        FG_Money money = FG_MoneyTest.moneyTab("eve@eap.example", "seed-pw");
        App.click(money.tv_buy_search);
        Act_EapQuotaPerson quota = (Act_EapQuotaPerson) App.next();
        App.until("the quota", () -> quota.ja.length() == 1);
        // The hours still usable come after the App.lan label and " : ".
        assertEquals(App.lan("en_1378") + " : 01:20", App.text(quota.tv_hr));
        View grant = quota.lv_eap.getAdapter().getView(0, null, quota.lv_eap);
        assertEquals("Personal quota", App.text(grant.findViewById(R.id.tv_name)));
        assertEquals("01:30", App.text(grant.findViewById(R.id.tv_quota)));
        assertEquals("01:10 left", App.text(grant.findViewById(R.id.tv_status)));

        App.click(money.tv_comp_search);
        Act_EapSpentComp company = (Act_EapSpentComp) App.next();
        App.until("the company's spending", () -> company.ja.length() == 3);
        // Company spending lists its members' rows in this order, one member appearing twice.
        assertEquals(List.of("EveEap", "FinnEap", "FinnEap"), names(company.ja));
        View row = company.lv_eap.getAdapter().getView(0, null, company.lv_eap);
        // The App.lan text carries UUUU as the place for the consultant's name.
        assertEquals(App.lan("en_1389").replace("UUUU", "Lin Ya-ting"), App.text(row.findViewById(R.id.tv_cons)));
        assertEquals("00:30", App.text(row.findViewById(R.id.tv_spentTime)));
        // Only the time of day is checked, since the date part depends on the data.
        assertTrue(App.text(row.findViewById(R.id.tv_cb_time)).endsWith(" 10:00"));

        App.click(money.tv_used_search);
        Act_EapSpentPerson mine = (Act_EapSpentPerson) App.next();
        App.until("my spending", () -> mine.ja.length() == 2);
        row = mine.lv_eap.getAdapter().getView(1, null, mine.lv_eap);
        assertEquals(App.lan("en_1389").replace("UUUU", "Lee Hui"), App.text(row.findViewById(R.id.tv_cons)));
        assertEquals("00:20", App.text(row.findViewById(R.id.tv_spentTime)));
        assertEquals("Health", App.text(row.findViewById(R.id.tv_name)));
    }

    /** A company member's consultation takes its minutes from the company's quota first, and shows in the company's spending. */
    @Test
    public void consultationUsesTheCompanyQuota() throws Exception {
        App.account("GusEap", "gus@eap.example", "pw-gus");
        String[] gus = App.as("gus@eap.example", "pw-gus");
        // Binding with the company's referral code makes the new account a plan member.
        assertTrue(App.post(gus, "User_Bind", "refCode", "CTS3H5J7L9N2Q4S6U8WB").getBoolean("Result"));
        App.chat(gus, App.as("health.ho@spaqall.example", "seed-pw"), "Hello");
        assertEquals("GusEap", App.post(gus, "EapSpentComp_List").getJSONArray("ja_spent").getJSONObject(0).getString("name"));
        // The company quota's used count goes to 1 after this one consultation.
        assertEquals(1, App.post(gus, "User_Simple").getJSONObject("user").getJSONObject("quotaComp").getInt("used"));
    }

    /** Feedback: members of a company plan only, of a listed kind; a reply is rated 1 to 5 with a comment. */
    @Test
    public void feedbackRules() throws Exception {
        String[] amy = App.as("amy@spaqall.example", "seed-pw"), finn = App.as("finn@eap.example", "seed-pw");
        // A member of no company plan may neither send feedback nor see company spending.
        assertFalse(App.post(amy, "EapFeedback_Create", "probTypeId", "1", "context", "Hello").getBoolean("Result"));
        assertFalse(App.post(amy, "EapSpentComp_List").getBoolean("Result"));
        // Kind 9 is refused while kind 5 is accepted.
        assertFalse(App.post(finn, "EapFeedback_Create", "probTypeId", "9", "context", "Hello").getBoolean("Result"));
        assertTrue(App.post(finn, "EapFeedback_Create", "probTypeId", "5", "context", "Hello").getBoolean("Result"));
        String id = App.post(finn, "EapFeedback_List").getJSONArray("ja_feedback").getJSONObject(0).getString("id");
        // Rating the feedback just created is refused.
        assertFalse(App.post(finn, "EapFeedback_Update", "eapFeedbackId", id, "comment", "Thanks", "rating", "5").getBoolean("Result"));
        // A rating of 9 is outside 1 to 5, and the comment is empty.
        assertFalse(App.post(App.as("eve@eap.example", "seed-pw"), "EapFeedback_Update", "eapFeedbackId", "1", "comment", "", "rating", "9").getBoolean("Result"));
    }

    /**
     * Uses the Robolectric shadow to return the mipmap id the ImageView's drawable was made from,
     * telling full and empty stars apart.
     */
    static int resource(Act_EapFB fb, int id) {
        return shadowOf(((ImageView) fb.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Collects each row's "name" in order, so a list can be compared with one equality check.
     */
    static List<String> names(JSONArray rows) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rows.length(); i++) {
            out.add(rows.getJSONObject(i).getString("name"));
        }
        return out;
    }
}
