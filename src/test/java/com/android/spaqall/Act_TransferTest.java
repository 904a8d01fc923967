/*
 * Drives the transfer screen, opened from the redeem screen's chat balance, through Robolectric
 * and the shared App helpers, and checks moving earned Qoins into chat Qoins. Both tests read the
 * User.me balances after the screen opens, so the expected values are relative to them. Each
 * confirmation goes through a yes/no dialog, and its asynchronous result is awaited with
 * App.until.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Act_TransferTest {

    /** The redeem screen's chat balance opens the transfer; both balances change. */
    @Test
    public void transferMovesEarnedToChatQoins() throws Exception {
        App.click(Act_RedeemTest.redeemScreen("hr.liu@spaqall.example").tv_qoinsChat);
        Act_Transfer transfer = (Act_Transfer) App.next();
        // Capturing both balances here keeps the test independent of seeded amounts: with chat 500
        // and earned 3000, a 1200 transfer expects 1700 and 1800.
        int chat = User.me.qoinsChat.balance, earned = User.me.qoinsEarned.balance;
        assertEquals("" + earned, App.text(transfer.tv_qoinsEarned));
        App.type(transfer, R.id.et_text, "1200");
        App.click(transfer.btn_done);
        App.click(App.dialog(D_YN.class).btn_yes);
        // Waiting for the screen to finish ensures the transfer call has completed before the
        // balances are read.
        App.until("the screen to close", transfer::isFinishing);
        assertEquals(chat + 1200, User.me.qoinsChat.balance);
        assertEquals(earned - 1200, User.me.qoinsEarned.balance);
    }

    /** An empty amount is refused by the screen, one above the earned balance by the stand-in. */
    @Test
    public void emptyAndTooLargeAmountsAreRefused() throws Exception {
        App.click(Act_RedeemTest.redeemScreen("hr.liu@spaqall.example").tv_qoinsChat);
        Act_Transfer transfer = (Act_Transfer) App.next();
        int earned = User.me.qoinsEarned.balance;
        // Clicking done with the amount field untouched gives the screen's own refusal toast, and
        // no dialog appears.
        App.click(transfer.btn_done);
        assertEquals(App.lan("en_139"), ShadowToast.getTextOfLatestToast());
        App.type(transfer, R.id.et_text, "" + (earned + 1));
        App.click(transfer.btn_done);
        App.click(App.dialog(D_YN.class).btn_yes);
        // This refusal arrives only after the dialog is confirmed, so the toast text is polled
        // rather than read at once.
        App.until("the refusal", () -> ShadowToast.getTextOfLatestToast().startsWith("You can transfer"));
        assertEquals(earned, User.me.qoinsEarned.balance);
    }
}
