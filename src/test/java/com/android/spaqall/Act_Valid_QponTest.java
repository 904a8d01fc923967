/*
 * Opens the list of still-valid qpons from the chat-Qoins history's qpon total and checks that the
 * single qpon renders as one row with its name, value and time limit.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Act_Valid_QponTest {

    /** The chat-Qoins history's qpon total opens the qpons still valid, one row each. */
    @Test
    public void validQponsShowOneRowEach() throws Exception {
        App.click(Act_ChatQoinsTest.chatQoins("mona@money.example", "seed-pw").tv_qpon);
        Act_Valid_Qpon qpons = (Act_Valid_Qpon) App.next();
        // Rows are added after an asynchronous load, so the test waits for a first child before it
        // counts them.
        App.until("the qpons", () -> qpons.ll_list.getChildCount() > 0);
        assertEquals(1, qpons.ll_list.getChildCount());
        View row = qpons.ll_list.getChildAt(0);
        assertEquals(App.lan("en_2"), App.text(row.findViewById(R.id.tv_name)));
        assertEquals("50", App.text(row.findViewById(R.id.tv_value)));
        // The expected time comes from the activity's own all_qpon list, so the row must show
        // timeLimit exactly as stored.
        assertEquals(qpons.all_qpon.get(0).timeLimit, App.text(row.findViewById(R.id.tv_time)));
    }
}
