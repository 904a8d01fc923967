/*
 * Runs Act_SignUp on Robolectric. openSignUp() launches the app, opens sign-up from the intro
 * screen, fills the form and picks a country. One test waits in D_EmailCheck until the mailed
 * activation link is fetched, then expects Act_LoginType. The other test expects a taken username
 * to be refused.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Act_SignUpTest {

    /** Sign up: D_EmailCheck waits while logins are refused; the mailed link lets the poll in. */
    @Test
    public void signUpWaitsForActivationThenOpensLoginType() throws Exception {
        Activity signUp = openSignUp("Pia", "pia@example.com");
        App.click(signUp.findViewById(R.id.btn_next));
        D_EmailCheck check = App.dialog(D_EmailCheck.class);
        // The dialog's subtitle is lan text en_24 with _SpqVar_ replaced by the entered e-mail.
        assertEquals(App.lan("en_24").replace("_SpqVar_", "pia@example.com"), App.text(check.tv_subTitle));
        // Twelve seconds of polling pass with no new activity, because logins are refused before
        // activation.
        App.pass(12000);
        assertNull(App.started());

        // Fetching the mailed link activates the account, and the dialog's next poll then logs in
        // and opens Act_LoginType.
        assertTrue(App.get(App.link("pia@example.com")).contains("active"));
        assertEquals(Act_LoginType.class, App.next().getClass());
        assertEquals("pia@example.com", User.me.email);
    }

    /** A username already taken is refused with the server's message, and its field is focused. */
    @Test
    public void takenUsernameIsRefused() throws Exception {
        App.account("Quinn", "quinn@example.com", "pw-quinn");
        // The lowercase "quinn" is refused although "Quinn" was registered, so the taken check is
        // expected to ignore case.
        Activity signUp = openSignUp("quinn", "other@example.com");
        App.click(signUp.findViewById(R.id.btn_next));
        App.until("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("This username is taken.", ShadowToast.getTextOfLatestToast());
        App.until("the username field to take focus", () -> signUp.findViewById(R.id.et_username).isFocused());
    }

    /** Opens Act_SignUp from Act_Intro and fills it, with the second country picked. */
    static Activity openSignUp(String username, String email) throws Exception {
        App.launch();
        App.click(App.next().findViewById(R.id.rl_signUp));
        Activity signUp = App.next();
        assertEquals(Act_SignUp.class, signUp.getClass());
        App.type(signUp, R.id.et_username, username);
        App.type(signUp, R.id.et_password, "pw-secret");
        App.type(signUp, R.id.et_passwordA, "pw-secret");
        App.type(signUp, R.id.et_email, email);
        App.click(signUp.findViewById(R.id.btn_country));
        // List position 1 is expected to be United States.
        App.select(App.dialog(D_Select_Single.class), 1);
        assertEquals("United States", App.text(signUp.findViewById(R.id.tv_country)));
        return signUp;
    }
}
