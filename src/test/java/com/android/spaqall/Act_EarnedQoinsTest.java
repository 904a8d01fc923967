/*
 * A Robolectric test of the earned Qoins history, opened from a consultant's redeem screen and
 * switched between tabs and periods.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Act_EarnedQoinsTest {

    /** The redeem screen's earned balance opens its history, by kind and by period. */
    @Test
    public void historyShowsEachKindByPeriod() throws Exception {
        App.click(Act_RedeemTest.redeemScreen("health.lee@spaqall.example").tv_qoinsEarned);
        Act_EarnedQoins earned = (Act_EarnedQoins) App.next();
        App.until("the history", () -> earned.al_view.size() == 3);
        // Totals show thousands separators, while the row value below reads "3000" without one.
        assertEquals("6,000", App.text(earned.tv_cb_count));
        assertEquals("11,500", App.text(earned.tv_fv_count));
        assertEquals("3000", App.text(earned.lv_from_view.getAdapter().getView(0, null, earned.lv_from_view)
                .findViewById(R.id.tv_qoins_count)));
        App.click(earned.btn_transfer);
        assertEquals(View.VISIBLE, earned.lv_transfer.getVisibility());
        // The transfer tab's list is shown, and its first entry is worth 500.
        assertEquals("500", earned.al_transfer.get(0).value);
        App.click(earned.btn_redeemed);
        View redeemed = earned.lv_redeemed.getAdapter().getView(0, null, earned.lv_redeemed);
        assertEquals("5,000", App.text(redeemed.findViewById(R.id.tv_value)));
        assertEquals(App.lan("en_463"), App.text(redeemed.findViewById(R.id.tv_text)));

        // The view tab is chosen again before changing the period, so al_view is the list being
        // filtered.
        App.click(earned.btn_fv);
        App.click(earned.rl_chooses);
        App.click(earned.tv_week);
        // Filtering to the past week leaves one entry out of three.
        App.until("the past week", () -> earned.al_view.size() == 1);
        App.click(earned.rl_chooses);
        App.click(earned.tv_month);
        // The past month keeps two entries and empties the redeemed list.
        App.until("the past month", () -> earned.al_view.size() == 2 && earned.al_redeemed.isEmpty());
        assertEquals(View.VISIBLE, earned.lv_from_view.getVisibility());
    }
}
