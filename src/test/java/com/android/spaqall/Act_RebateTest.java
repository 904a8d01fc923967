/*
 * Creates a client registration for mona over the server, then opens both of the money tab's
 * lists. The rebate list shows the rebates with running totals, followed by rows for the
 * registrations still waiting. The other-adjustments list is read from a JSON array. Both screens
 * are reached from the same FG_Money fragment, and each test step waits for its list to load
 * before reading the adapter's rows.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Act_RebateTest {

    /**
     * The money tab's rebate door lists the rebates with their totals, the registrations
     * still waiting and the quota they gave; its other door lists the other quota adjustments.
     */
    @Test
    public void rebatesAndOtherAdjustmentsAreListed() throws Exception {
        String[] mona = App.as("mona@money.example", "seed-pw");
        // The application code lets the registration below be tied to mona's application.
        String code = App.post(mona, "ConsApply_Create", "consTypeId", "1").getString("code");
        // This registration is the one the unredeemed counter below counts as waiting.
        App.post(mona, "ConsumeReg_Create", "date", "2021-03-02", "typeId", "1", "cityId", "1", "consOfficeName", "",
                "consName", "Lin Ya-ting", "code", code, "amount", "1200", "items", "Counseling", "note", "");
        FG_Money money = FG_MoneyTest.moneyTab("mona@money.example", "seed-pw");
        App.click(money.tv_fb_search);
        Act_Rebate rebates = (Act_Rebate) App.next();
        // The wait counts only the two rebates, yet the adapter also serves a third row, for the
        // waiting registration.
        App.until("the rebates", () -> rebates.al_rebate.size() == 2);
        assertEquals(App.lan("en_1336") + " 1", App.text(rebates.tv_unRedeem));
        View newest = rebates.lv_rebate.getAdapter().getView(0, null, rebates.lv_rebate);
        assertEquals("Consultation at Wang Hao Office", App.text(newest.findViewById(R.id.tv_RebateName)));
        assertEquals("+15", App.text(newest.findViewById(R.id.tv_Rebate_amount)));
        // Running totals build up from the older rebate: 30 plus the newest +15 gives 45.
        assertEquals("45", App.text(newest.findViewById(R.id.tv_Rebate_total)));
        assertEquals("30", App.text(rebates.lv_rebate.getAdapter().getView(1, null, rebates.lv_rebate)
                .findViewById(R.id.tv_Rebate_total)));
        // Row 2 is the waiting registration, which shows the quota, 45, instead of a rebate total.
        assertEquals("45", App.text(rebates.lv_rebate.getAdapter().getView(2, null, rebates.lv_rebate)
                .findViewById(R.id.tv_quota)));

        App.click(money.tv_other_search);
        Act_OtherAdjust other = (Act_OtherAdjust) App.next();
        // Adjustments are held as a JSON array, so the wait uses its length.
        App.until("the adjustments", () -> other.ja.length() == 1);
        View row = other.lv_rebate.getAdapter().getView(0, null, other.lv_rebate);
        assertEquals("Booking cancelled by the consultant", App.text(row.findViewById(R.id.tv_adjustName)));
        assertEquals("2021-03-01 14:00", App.text(row.findViewById(R.id.tv_bk_time)));
    }
}
