/*
 * Exercises login from Act_Intro under Robolectric. openLogin goes from the intro to Act_Login,
 * and submit types the e-mail and password and presses the login button. The tests cover a good
 * login that reaches Act_LoginType and sets User.me, and a wrong password and an unactivated
 * account, each refused in its own way. They also cover the forgot-password path: the new password
 * is pulled from App.server's mail list and then used to log in.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Act_LoginTest {

    /** Log in with e-mail and password from Act_Intro: Act_LoginType opens with the user set. */
    @Test
    public void loginOpensLoginType() throws Exception {
        App.account("Lena", "lena@example.com", "pw-lena");
        Activity login = openLogin();
        submit(login, "lena@example.com", "pw-lena");
        assertEquals(Act_LoginType.class, App.next().getClass());
        assertEquals("Lena", User.me.username);
    }

    /** A wrong password shows the server's message; an account not yet activated shows D_OK. */
    @Test
    public void refusedLoginsSayWhy() throws Exception {
        App.account("Mia", "mia@example.com", "pw-mia");
        Activity login = openLogin();
        submit(login, "mia@example.com", "wrong");
        // The refusal comes back later than the click, so the toast is waited for before its text
        // is compared.
        App.until("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong e-mail or password.", ShadowToast.getTextOfLatestToast());

        // The account made through EmailCheck_Create is not activated, and logging in with it must
        // bring up a D_OK.
        App.post("EmailCheck_Create", "Username", "Noa", "Password", "pw-noa", "CheckPW", "pw-noa",
                "Email", "noa@example.com", "countryId", "1");
        submit(login, "noa@example.com", "pw-noa");
        App.dialog(D_OK.class);
    }

    /** Forgot password mails a new one, which then logs in. */
    @Test
    public void forgotPasswordMailsANewOne() throws Exception {
        App.account("Ola", "ola@example.com", "pw-ola");
        App.click(openLogin().findViewById(R.id.rl_forget));
        Activity forgot = App.next();
        assertEquals(Act_Forgot_Password.class, forgot.getClass());
        // The address is typed with a trailing space, and the reset still reaches the account's
        // mail.
        App.type(forgot, R.id.et_text, "ola@example.com ");
        App.click(forgot.findViewById(R.id.btn_done));
        D_OK sent = App.dialog(D_OK.class);
        assertEquals(App.lan("en_49"), App.text(sent.tv_subTitle));
        String mail = App.server.mails.get(App.server.mails.size() - 1);
        // The new password is the word between "password is " and the next period in the last
        // mail, and that mail must begin with the address and a colon.
        String password = mail.replaceAll(".*password is (\\w+)\\..*", "$1");
        assertTrue(mail, mail.startsWith("ola@example.com: "));
        assertTrue(App.post("User_LogIn", "Email", "ola@example.com", "Password", password).getBoolean("Result"));
    }

    static Activity openLogin() throws Exception {
        App.launch();
        Activity intro = App.next();
        App.click(intro.findViewById(R.id.rl_login));
        Activity login = App.next();
        assertEquals(Act_Login.class, login.getClass());
        return login;
    }

    static void submit(Activity login, String email, String password) {
        App.type(login, R.id.et_email, email);
        App.type(login, R.id.et_password, password);
        App.click(login.findViewById(R.id.btn_login));
    }
}
