package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Act_FAQTest {

    /** The FAQ lists the stand-in's entries; a tapped question opens its answer and closes again. */
    @Test
    public void questionsOpenTheirAnswers() throws Exception {
        Activity faq = Act_SettingsTest.open(Act_SettingsTest.FG_UserOf("Faqa"), R.id.btn_faq);
        JSONArray entries = App.server.data.getJSONObject("settings").getJSONArray("faq");
        LinearLayout list = faq.findViewById(R.id.ll_list);
        App.until("the FAQ", () -> list.getChildCount() == entries.length());
        View row = list.getChildAt(1);
        assertEquals(entries.getJSONObject(1).getString("Q"), App.text(row.findViewById(R.id.tv_title)));
        assertEquals(View.GONE, row.findViewById(R.id.tv_subtitle).getVisibility());
        App.click(row.findViewById(R.id.rl_title));
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_subtitle).getVisibility());
        assertEquals(entries.getJSONObject(1).getString("A"), App.text(row.findViewById(R.id.tv_subtitle)));
        App.click(row.findViewById(R.id.rl_title));
        assertEquals(View.GONE, row.findViewById(R.id.tv_subtitle).getVisibility());
        View steps = list.getChildAt(entries.length() - 1);
        assertTrue(App.text(steps.findViewById(R.id.tv_subtitle)).startsWith(App.lan("en_726") + "\n"));
    }
}
