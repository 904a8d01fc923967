package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Act_LoginTypeTest {

    /** "Go to my page" opens Act_Main with its tab bar on the user tab, and the poll is read. */
    @Test
    public void userModeOpensMainOnUserTab() throws Exception {
        Activity main = choose("Rae", R.id.rl_4);
        assertEquals(E_LoginMode.User, SpaQall.e_login);
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_bottom).getVisibility());
        assertEquals(App.lan("en_60"), App.text(main.findViewById(R.id.tv_user)));
        assertFalse(((Act_Main) main).fg_user.isHidden());
        assertTrue(((Act_Main) main).fg_home.isHidden());
        App.type(main, R.id.tv_noti_count, "9");
        main.findViewById(R.id.tv_noti_count).setVisibility(View.VISIBLE);
        App.until("User_Notify's count", () -> App.text(main.findViewById(R.id.tv_noti_count)).equals("0"));
        assertEquals(View.GONE, main.findViewById(R.id.tv_noti_count).getVisibility());
    }

    /** The quota mode without quota (quotaNC.person 0) opens Act_Main and says there is none. */
    @Test
    public void quotaModeWithoutQuotaSaysSo() throws Exception {
        Activity main = choose("Sam", R.id.rl_2);
        assertEquals(E_LoginMode.QNC_off, SpaQall.e_login);
        assertEquals(App.lan("en_1178"), ShadowToast.getTextOfLatestToast());
        assertFalse(((Act_Main) main).fg_home.isHidden());
    }

    /** An older Act_Main closing after a newer one opened leaves the newer one's poll running. */
    @Test
    public void olderMainClosingKeepsThePoll() throws Exception {
        App.main("amy@spaqall.example", "seed-pw");
        ActivityController<Act_Main> older = Robolectric.buildActivity(Act_Main.class).setup();
        Activity main = App.start(new Intent(RuntimeEnvironment.getApplication(), Act_Main.class));
        older.pause().stop().destroy();
        App.type(main, R.id.tv_noti_count, "9");
        App.until("User_Notify's count", () -> !App.text(main.findViewById(R.id.tv_noti_count)).equals("9"));
    }

    /** Logs a new account in from Act_Intro and picks the login type option. */
    static Activity choose(String name, int option) throws Exception {
        String email = name.toLowerCase() + "@example.com";
        App.account(name, email, "pw-" + name);
        Act_LoginTest.submit(Act_LoginTest.openLogin(), email, "pw-" + name);
        Activity type = App.next();
        assertEquals(Act_LoginType.class, type.getClass());
        App.click(type.findViewById(option));
        Activity main = App.next();
        assertEquals(Act_Main.class, main.getClass());
        return main;
    }
}
