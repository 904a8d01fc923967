/*
 * Checks Act_ChatQoins, opened by tapping the balance on the money tab, against the chat-Qoins
 * records seeded for the account mona. The buttons switch lv_data between purchases, transfers,
 * Qpons and kinds of spending; each assertion rebuilds a row from the current adapter, so it reads
 * whatever the last button selected.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric runs the activities on the JVM, with the backend App holds behind them.
 */
@RunWith(RobolectricTestRunner.class)
public class Act_ChatQoinsTest {

    /** Opens the chat-Qoins history from the money tab's balance; gives it once its lists came in. */
    static Act_ChatQoins chatQoins(String email, String password) throws Exception {
        // FG_MoneyTest.moneyTab logs in and returns the money tab, whose tv_qoins opens the
        // history.
        App.click(FG_MoneyTest.moneyTab(email, password).tv_qoins);
        Act_ChatQoins history = (Act_ChatQoins) App.next();
        // The wait ends once the purchase list has arrived; the other lists are read later, after
        // their buttons.
        App.until("the history", () -> !history.al_purchase.isEmpty());
        return history;
    }

    /** The view of the row at the position in the history's list. */
    static View row(ListView list, int position) {
        // A fresh view is built for each call, so it shows the adapter's data at that moment.
        return list.getAdapter().getView(position, null, list);
    }

    /** The balance's history shows each kind of chat Qoins the stand-in recorded. */
    @Test
    public void historyListsPurchasesTransfersQponsAndSpending() throws Exception {
        Act_ChatQoins history = chatQoins("mona@money.example", "seed-pw");
        // tv_balance groups thousands with a comma, as "1,438".
        assertEquals("1,438", App.text(history.tv_balance));
        assertEquals("352", App.text(history.tv_spent));
        assertEquals(1, history.lv_data.getAdapter().getCount());
        assertEquals("500", App.text(row(history.lv_data, 0).findViewById(R.id.tv_qoins_count)));
        App.click(history.btn_transfer);
        assertEquals("20", App.text(row(history.lv_data, 0).findViewById(R.id.tv_qoins_count)));
        App.click(history.btn_qpon);
        assertEquals(2, history.lv_data.getAdapter().getCount());
        assertEquals(App.lan("en_2"), App.text(row(history.lv_data, 1).findViewById(R.id.tv_name)));
        App.click(history.btn_spent);
        // rl_spent_detail is shown after the spent button, which is where the spending rows below
        // are read.
        assertEquals(View.VISIBLE, history.rl_spent_detail.getVisibility());
        assertEquals("330", App.text(row(history.lv_data, 0).findViewById(R.id.tv_total_count)));
        App.click(history.btn_translation);
        assertEquals("12", App.text(row(history.lv_data, 0).findViewById(R.id.tv_cost)));
        App.click(history.btn_other);
        assertEquals("Unlock", App.text(row(history.lv_data, 0).findViewById(R.id.tv_type)));
    }
}
