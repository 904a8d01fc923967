/*
 * Checks the following and fans screen against a follow graph made on the server. The accounts are
 * seeded through App.post, and Fern's screen is opened from the my tab. The test checks both
 * counts and the fans list, then runs a keyword search and opens a profile. user() makes an
 * account and logs it in, returning its credentials with the id at index 1.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Act_Roger_FedererTest {

    /** My following and fans from the my tab, searched by keyword; a row opens that profile. */
    @Test
    public void followingAndFansOpenProfiles() throws Exception {
        String[] hal = user("Hal Followed"), hope = user("Hope Followed"), gil = user("Gil Fan");
        String[] fern = user("Fern");
        // Fern follows Hal and Hope, and Gil follows Fern, so Fern has 2 following and 1 fan.
        App.post(fern, "User_Follow", "objectId", hal[1]);
        App.post(fern, "User_Follow", "objectId", hope[1]);
        App.post(gil, "User_Follow", "objectId", fern[1]);
        Act_Roger_Federer ff = (Act_Roger_Federer) Act_SettingsTest.open(Act_SettingsTest.myTab("fern@ff.example", "pw-Fern"), R.id.btn_follow);
        // The list loads asynchronously, so the test waits for both rows before reading the
        // counts.
        App.until("my following", () -> ff.adapter_user.getCount() == 2);
        assertEquals(App.lan("en_73") + " 2", App.text(ff.tv_followCount));
        assertEquals(App.lan("en_109") + " 1", App.text(ff.tv_fansCount));
        App.click(ff.btn_fans);
        assertEquals("Gil Fan", App.text(ff.adapter_user.getView(0, null, ff.lv_user).findViewById(R.id.tv_name)));

        App.click(ff.btn_follow);
        App.type(ff, R.id.et_text, "hope");
        App.click(ff.iv_search);
        // The lowercase keyword "hope" is expected to match only "Hope Followed" of the two
        // followed users.
        App.until("the search", () -> ff.adapter_user.getCount() == 1);
        View row = ff.adapter_user.getView(0, null, ff.lv_user);
        assertEquals("Hope Followed", App.text(row.findViewById(R.id.tv_name)));
        App.click(row.findViewById(R.id.rl_block));
        Activity profile = App.next();
        assertEquals(Act_Profile.class, profile.getClass());
        // The id comes back as a string and is parsed to compare with the int that the row tap
        // stores.
        assertEquals(Integer.parseInt(hope[1]), SpaQall.TempUser.Id);
    }

    /** A new account, logged in for posts; its id is the second field. */
    static String[] user(String name) throws Exception {
        String email = name.split(" ")[0].toLowerCase() + "@ff.example";
        App.account(name, email, "pw-" + name);
        return App.as(email, "pw-" + name);
    }
}
