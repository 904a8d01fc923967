/*
 * Checks the my tab of Act_Main: the name and counts from User_Simple, the three switches and the
 * values stored for them, the share chooser, and that each row button starts its activity, for an
 * ordinary account and for a consultant. myTab signs in, opens the tab and waits until its views
 * are bound. opens clicks each view in turn and compares the class named in the started intent's
 * component with the expected class.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FG_UserTest {

    /** The my tab shows User_Simple's name and counts; the online, pick-up and social switches are stored and come back. */
    @Test
    public void summaryAndSwitches() throws Exception {
        App.account("MiaHm", "miahm@user.example", "pw-miahm");
        App.account("MaxHm", "maxhm@user.example", "pw-maxhm");
        String[] max = App.as("maxhm@user.example", "pw-maxhm");
        // Max follows Mia, so Mia's tab should show one fan and no follows.
        App.post(max, "User_Follow", "objectId", App.as("miahm@user.example", "pw-miahm")[1]);
        FG_User my = myTab("miahm@user.example", "pw-miahm");
        App.until("User_Simple", () -> App.text(my.tv_fansCount).equals("1"));
        assertEquals("0", App.text(my.tv_followCount));
        assertEquals("MiaHm", App.text(my.getView().findViewById(R.id.tv_name)));
        // The defaults for this account are online shown, pick-up off and social on.
        assertTrue(my.sw_online.isChecked() && !my.sw_pick.isChecked() && my.sw_social.isChecked());

        // Each button flips its switch, and the wait ends once the switch has changed.
        App.click(my.btn_CP);
        App.until("onlineOn", () -> !my.sw_online.isChecked());
        App.click(my.btn_pick);
        App.until("isAPU", () -> my.sw_pick.isChecked());
        App.click(my.btn_social);
        App.until("homeShow", () -> !my.sw_social.isChecked());
        // A fresh User_Simple shows that the three values were stored on the backend: onlinePublic
        // false, isAPU 1, homeShow 0.
        JSONObject user = App.post(App.as("miahm@user.example", "pw-miahm"), "User_Simple").getJSONObject("user");
        assertFalse(user.getBoolean("onlinePublic"));
        assertEquals(1, user.getInt("isAPU"));
        assertEquals(0, user.getInt("homeShow"));
        // A second click turns online back on, so the button toggles the value rather than only
        // clearing it.
        App.click(my.btn_CP);
        App.until("onlineOn again", () -> my.sw_online.isChecked());
    }

    /** The share button sends the invitation text with the app's links through the chooser. */
    @Test
    public void shareSendsTheInvitation() throws Exception {
        FG_User my = myTab("oliver@spaqall.example", "seed-pw");
        App.click(my.btn_share);
        Intent chooser = App.started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // replaceFirst replaces only the first LLLLLL in text en_468 with the user's name.
        assertTrue(text.startsWith(App.lan("en_468").replaceFirst("LLLLLL", "Oliver")));
        // Both app links must appear, and the web root URL must come last.
        assertTrue(text.contains(All.androidLink) && text.contains(All.iOSLink) && text.endsWith(All.rootUrl_web));
    }

    /** Each door of the my tab opens its screen; a consultant's tab shows the consultant rows instead of the user rows. */
    @Test
    public void doorsOpenTheirScreens() throws Exception {
        FG_User my = myTab("mei@spaqall.example", "seed-pw");
        // Each pair holds a clickable view and the activity it must start; fans and follows both
        // open the same screen.
        Object[][] doors = {{my.btn_fan, Act_Roger_Federer.class}, {my.btn_follow, Act_Roger_Federer.class},
                {my.btn_invite, Act_Invite.class}, {my.btn_faq, Act_FAQ.class}, {my.btn_upgrade, Act_Member_Upgrade.class},
                {my.btn_help, Act_Feedback.class}, {my.btn_settings, Act_Settings.class},
                {my.btn_chat_history, Act_My_Chat_History.class}, {my.btn_video_link, Act_Video_Sharing.class},
                {my.btn_edit, Act_AboutYou.class}, {my.btn_it, Act_IT_Email.class}};
        opens(doors);
        assertEquals(View.VISIBLE, my.rl_it.getVisibility());
        // An ordinary account shows rl_it and hides the consultant rows.
        assertEquals(View.GONE, my.rl_psy_money.getVisibility());

        FG_User cons = myTab("hr.liu@spaqall.example", "seed-pw");
        // The consultant rows may not show at once, so the test waits for them instead of
        // asserting right away.
        App.until("the consultant rows", () -> cons.rl_psy_money.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, cons.rl_it.getVisibility());
        assertEquals(View.GONE, cons.rl_online.getVisibility());
        opens(new Object[][]{{cons.btn_psy_share, Act_Psy_Share.class}, {cons.btn_psy_money, Act_Psy_Money.class},
                {cons.btn_psy_active, Act_Psy_Active.class}, {cons.btn_psy_other, Act_Psy_Other.class},
                {cons.rl_psy_info, Act_Psy_Info.class}, {cons.btn_psy_appt, Act_WeekAT_Show.class}});
    }

    static void opens(Object[][] doors) {
        for (Object[] door : doors) {
            App.click((View) door[0]);
            assertEquals(((Class<?>) door[1]).getName(), App.started().getComponent().getClassName());
        }
    }

    /** Starts the app as the account and shows the my tab, once User_Simple came in. */
    static FG_User myTab(String email, String password) throws Exception {
        Act_Main main = App.main(email, password);
        App.click(main.rl_user);
        // btn_settings is null until the fragment's view is bound, so it marks the tab as ready.
        App.until("the my tab", () -> main.fg_user.btn_settings != null);
        return main.fg_user;
    }
}
