package com.android.spaqall;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Act_NLPTest {

    /** The NLP switch, opened from Settings, is sent as true or false when leaving and comes back in the user. */
    @Test
    public void nlpSwitchIsStored() throws Exception {
        App.account("NellHm", "nellhm@nlp.example", "pw-nellhm");
        Act_NLP nlp = open();
        assertFalse(nlp.sw_nlp.isChecked());
        App.click(nlp.sw_nlp);
        App.click(nlp.btn_back);
        App.until("User_UpdateBool", nlp::isFinishing);
        assertTrue(User.me.nlpOn);
        String[] nell = App.as("nellhm@nlp.example", "pw-nellhm");
        assertTrue(App.post(nell, "User_Simple").getJSONObject("user").getBoolean("nlpOn"));

        Act_NLP again = open();
        assertTrue(again.sw_nlp.isChecked());
        App.click(again.sw_nlp);
        again.onBackPressed();
        App.until("User_UpdateBool", again::isFinishing);
        assertFalse(App.post(nell, "User_Simple").getJSONObject("user").getBoolean("nlpOn"));
    }

    /** Starts the app as NellHm and opens Act_NLP from the my tab's settings. */
    static Act_NLP open() throws Exception {
        App.click(FG_UserTest.myTab("nellhm@nlp.example", "pw-nellhm").btn_settings);
        Act_Settings settings = (Act_Settings) App.next();
        App.click(settings.btn_nlp);
        return (Act_NLP) App.next();
    }
}
