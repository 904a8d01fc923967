/*
 * Follows a consultant from the my tab to the yearly statements, then to one statement's detail.
 * The screen's al_cm list is reloaded for each year, and its size tells the years apart. The test
 * uses that size both to wait for each load and to confirm which year is shown.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Act_Psy_MoneyTest {

    /** A consultant's statements of a year, the years before and after, and one's detail. */
    @Test
    public void statementsByYearOpenTheirDetail() throws Exception {
        Act_Main main = App.main("health.lee@spaqall.example", "seed-pw");
        App.click(main.rl_user);
        App.until("the my tab", () -> main.fg_user.btn_psy_money != null);
        // The money entry is shown only for this consultant account, so its visibility is checked
        // first.
        assertEquals(View.VISIBLE, main.fg_user.rl_psy_money.getVisibility());
        App.click(main.fg_user.btn_psy_money);
        Act_Psy_Money pay = (Act_Psy_Money) App.next();
        App.until("2021's statements", () -> pay.al_cm.size() == 2);
        // rl_left steps back a year and rl_right forward again, each reloading al_cm.
        App.click(pay.rl_left);
        App.until("2020's statements", () -> pay.al_cm.size() == 1);
        App.click(pay.rl_right);
        App.until("2021's statements", () -> pay.al_cm.size() == 2);
        View row = pay.lv.getAdapter().getView(0, null, pay.lv);
        assertEquals("10220", App.text(row.findViewById(R.id.tv_consMoney_total)));
        // Tapping the row's ll_block opens that statement's detail screen.
        App.click(row.findViewById(R.id.ll_block));
        Act_Psy_Money_Detail detail = (Act_Psy_Money_Detail) App.next();
        assertEquals("10000", App.text(detail.findViewById(R.id.tv_consMoney_commission)));
        assertEquals("Includes one group session", App.text(detail.findViewById(R.id.tv_consMoney_notes)));
        assertEquals("0071234567009", App.text(detail.findViewById(R.id.tv_consMoney_account)));
    }
}
