/*
 * Drives Act_Redeem, which turns a consultant's earned Qoins into a transfer to a linked PayPal
 * address. Three helpers prepare the screen: redeemScreen opens it from the money tab, link links
 * the address if none is linked, and pick sets the amount digit by digit in D_Transfer. A
 * successful redeem then needs the done button, the password, a D_YN confirmation and a D_OK, and
 * it ends on Act_EarnedQoins. The refused paths leave User.me's earned balance as it was.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Act_RedeemTest {

    /** A seeded consultant's Act_Redeem, opened from the money tab's consultants' panel. */
    static Act_Redeem redeemScreen(String email) throws Exception {
        FG_Money money = FG_MoneyTest.moneyTab(email, "seed-pw");
        // The consultants' panel must be visible before it can be tapped.
        assertEquals(View.VISIBLE, money.rl_cons.getVisibility());
        App.click(money.rl_cons);
        return (Act_Redeem) App.next();
    }

    /** Links the PayPal address unless one is linked. */
    static void link(Act_Redeem redeem) throws Exception {
        // A visible rl_islogin means an address is already linked, so linking is skipped.
        if (redeem.rl_islogin.getVisibility() != View.VISIBLE) {
            // The trailing space is trimmed before the address is stored, as the following test's
            // assertion shows.
            App.type(redeem, R.id.et_pay_email, "kao.pay@spaqall.example ");
            App.click(redeem.btn_email_done);
            App.until("the address linked", () -> redeem.rl_islogin.getVisibility() == View.VISIBLE);
        }
    }

    /** Picks the amount, in thousands, in D_Transfer's digit pickers and confirms it. */
    static void pick(Act_Redeem redeem, int thousands) throws Exception {
        App.click(redeem.ll_value);
        D_Transfer range = App.dialog(D_Transfer.class);
        for (int i = 0; i < 4; i++) {
            // Picker i takes digit i counted from the units: for 7 that gives 7,0,0,0, and for
            // 1234 it gives 4,3,2,1, so up to 9999 thousands fit.
            range.al_number.get(i).setValue(thousands / (int) Math.pow(10, i) % 10);
        }
        App.click(range.btn_ok);
    }

    /** Link PayPal, pick the amount, confirm the password, redeem; the redeemed tab shows it. */
    @Test
    public void redeemToLinkedPaypalShowsInRedeemedTab() throws Exception {
        Act_Redeem redeem = redeemScreen("ins.kao@spaqall.example");
        int before = User.me.qoinsEarned.balance;
        link(redeem);
        assertEquals("kao.pay@spaqall.example", User.me.paypalEmail);
        pick(redeem, 7);
        // The picked seven thousands show as the digit 7 in tv_4.
        assertEquals("7", App.text(redeem.tv_4));
        App.click(redeem.btn_redeem_done);
        App.type(redeem, R.id.et_password, "seed-pw");
        App.click(redeem.btn_password_done);
        D_YN confirm = App.dialog(D_YN.class);
        assertEquals(App.lan("en_676"), App.text(confirm.tv_subTitle));
        App.click(confirm.btn_yes);
        App.click(App.dialog(D_OK.class).btn_ok);
        // Acknowledging the D_OK opens the earned-Qoins screen, with the redeemed tab selected.
        Act_EarnedQoins earned = (Act_EarnedQoins) App.next();
        App.until("the redeemed tab", () -> earned.lv_redeemed.getVisibility() == View.VISIBLE && !earned.al_redeemed.isEmpty());
        assertEquals(7000, earned.al_redeemed.get(0).value);
        assertEquals("kao.pay@spaqall.example", earned.al_redeemed.get(0).paypalEmail);
        // Seven thousands were picked, so the balance falls by exactly 7000.
        assertEquals(before - 7000, User.me.qoinsEarned.balance);
    }

    /** Below the minimum, outside D_Transfer's range and with a wrong password, nothing is redeemed. */
    @Test
    public void belowMinimumOutOfRangeAndWrongPasswordAreRefused() throws Exception {
        Act_Redeem redeem = redeemScreen("ins.kao@spaqall.example");
        int before = User.me.qoinsEarned.balance;
        link(redeem);
        App.click(redeem.btn_redeem_done);
        // Done without any amount picked gives en_639, and the password panel stays hidden.
        assertEquals(App.lan("en_639"), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, redeem.rl_password.getVisibility());
        pick(redeem, 4);
        // Four thousands gives en_323.
        assertEquals(App.lan("en_323"), ShadowToast.getTextOfLatestToast());
        // One thousand more than the balance's whole thousands goes over it: with a balance of
        // 12500, 13 thousands means 13000.
        pick(redeem, before / 1000 + 1);
        assertEquals(App.lan("en_639"), ShadowToast.getTextOfLatestToast());
        // A refused pick leaves cost at zero.
        assertEquals(0, redeem.cost);
        pick(redeem, 5);
        App.click(redeem.btn_redeem_done);
        App.type(redeem, R.id.et_password, "not-my-password");
        App.click(redeem.btn_password_done);
        App.until("the refusal", () -> "Wrong password.".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password keeps the panel open and leaves the balance unchanged.
        assertEquals(View.VISIBLE, redeem.rl_password.getVisibility());
        assertEquals(before, User.me.qoinsEarned.balance);
    }
}
