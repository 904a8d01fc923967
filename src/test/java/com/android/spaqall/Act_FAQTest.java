/*
 * Opens the FAQ from the settings of a new account and checks it against the faq array and the
 * money plans in App.server.data. The test waits for one row per entry and opens and shuts one
 * answer through its rl_title. It then uses index to find the rows for ids 11 and 13, whose taps
 * fill ll_plan over the list; a tap on rl_plan hides it again.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Act_FAQTest {

    /**
     * The FAQ lists the stand-in's entries; a tapped question opens its answer and closes again;
     * the entries 11 and 13 show the member and the SuperPal plans over the list.
     */
    @Test
    public void questionsOpenTheirAnswers() throws Exception {
        Activity faq = Act_SettingsTest.open(Act_SettingsTest.FG_UserOf("Faqa"), R.id.btn_faq);
        JSONArray entries = App.server.data.getJSONObject("settings").getJSONArray("faq");
        LinearLayout list = faq.findViewById(R.id.ll_list);
        // Rows are built after the FAQ data arrives, so the test waits until their count matches
        // the entry count.
        App.until("the FAQ", () -> list.getChildCount() == entries.length());
        View row = list.getChildAt(1);
        assertEquals(entries.getJSONObject(1).getString("Q"), App.text(row.findViewById(R.id.tv_title)));
        assertEquals(View.GONE, row.findViewById(R.id.tv_subtitle).getVisibility());
        App.click(row.findViewById(R.id.rl_title));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_subtitle).getVisibility());
        assertEquals(entries.getJSONObject(1).getString("A"), App.text(row.findViewById(R.id.tv_subtitle)));
        App.click(row.findViewById(R.id.rl_title));
        assertEquals(View.GONE, row.findViewById(R.id.tv_subtitle).getVisibility());
        // Only the first line of the last entry's answer is checked: the en_726 text followed by a
        // line break.
        View steps = list.getChildAt(entries.length() - 1);
        assertTrue(App.text(steps.findViewById(R.id.tv_subtitle)).startsWith(App.lan("en_726") + "\n"));

        JSONObject money = App.server.data.getJSONObject("money");
        LinearLayout plans = faq.findViewById(R.id.ll_plan);
        // Rows follow the order of the array, not the ids, so index turns id 11 into its position.
        App.click(list.getChildAt(index(entries, 11)).findViewById(R.id.rl_title));
        App.until("the member plans", () -> faq.findViewById(R.id.rl_plan).getVisibility() == View.VISIBLE);
        // There is one plan row per memberPlans item, in the same order, so the first row carries
        // the first plan's name.
        assertEquals(money.getJSONArray("memberPlans").length(), plans.getChildCount());
        assertEquals(money.getJSONArray("memberPlans").getJSONObject(0).getString("name"),
                App.text(plans.getChildAt(0).findViewById(R.id.tv_title)));
        App.click(faq.findViewById(R.id.rl_plan));
        assertEquals(View.GONE, faq.findViewById(R.id.rl_plan).getVisibility());
        App.click(list.getChildAt(index(entries, 13)).findViewById(R.id.rl_title));
        App.until("the SuperPal plans", () -> faq.findViewById(R.id.rl_plan).getVisibility() == View.VISIBLE);
        assertEquals(money.getJSONArray("superPalPlans").length(), plans.getChildCount());
    }

    /**
     * Walks the entries from 0 with no upper bound until an id matches; if none matches,
     * getJSONObject throws JSONException once i passes the end.
     */
    static int index(JSONArray entries, int id) throws Exception {
        for (int i = 0; ; i++) {
            if (entries.getJSONObject(i).getInt("id") == id) {
                return i;
            }
        }
    }
}
