package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class Act_IntroTest {

    /**
     * Enter as guest: a guest account logs in and Act_Main opens without its tab bar; the guest
     * has a first language, so a public chat's title translates into it.
     */
    @Test
    public void guestEntersMainWithoutTabBar() throws Exception {
        String[] gale = Act_Chat_HistoryTest.user("Galen"), gus = Act_Chat_HistoryTest.user("Gustav");
        String room = App.chat(gale, gus, "Hallo");
        App.post(gale, "ChatRoom_UpdatePublic", "chatRoomId", room, "value", "1", "titleTalker", "Guten Abend", "talkerTagId[]", "2");
        App.post(gus, "ChatRoom_UpdatePublic", "chatRoomId", room, "value", "1");
        App.launch();
        App.click(App.next().findViewById(R.id.tv_guest));
        Activity next = App.next();
        assertEquals(Act_Main.class, next.getClass());
        Act_Main main = (Act_Main) next;
        assertTrue(User.me.isGuest);
        assertEquals(View.GONE, main.findViewById(R.id.ll_bottom).getVisibility());

        Act_Chat_HistoryTest.translatedTitle(main, "Guten Abend");
    }

    /** The two terms links open Act_Terms with the general and the EAP terms from Terms_Get. */
    @Test
    public void termsOpenFromIntro() throws Exception {
        App.launch();
        Activity intro = App.next();
        App.click(intro.findViewById(R.id.tv_en_790));
        Activity terms = App.next();
        assertEquals(App.lan("en_790"), App.text(terms.findViewById(R.id.tv_title)));
        assertEquals(App.lan("en_5"), App.text(terms.findViewById(R.id.tv_en_5)));
        String general = App.server.data.getJSONObject("Terms_Get").getString("terms");
        App.until("the terms", () -> App.text(terms.findViewById(R.id.tv_terms)).equals(general));

        App.click(intro.findViewById(R.id.tv_en_789));
        Activity eap = App.next();
        String eapTerms = App.server.data.getJSONObject("Terms_Get").getString("terms_EAP");
        App.until("the EAP terms", () -> App.text(eap.findViewById(R.id.tv_terms)).equals(eapTerms));
    }

    /** The IT notice tells company users how they log in, and OK closes it. */
    @Test
    public void itNoticeShows() throws Exception {
        App.launch();
        App.click(App.next().findViewById(R.id.rl_it));
        D_OK notice = App.dialog(D_OK.class);
        assertEquals(App.lan("en_1003"), App.text(notice.tv_title));
        assertEquals(App.lan("en_1004") + "\n" + App.lan("en_1005"), App.text(notice.tv_subTitle));
        App.click(notice.btn_ok);
        assertFalse(notice.isShowing());
    }

    /**
     * The Google button starts Google's sign-in. Its ID token then goes through the Firebase
     * stand-in: an unknown e-mail leads to Act_QSignUp, which makes the account; a known one logs in.
     */
    @Test
    public void googleSignInMakesOrFindsTheAccount() throws Exception {
        App.launch();
        Act_Intro intro = (Act_Intro) App.next();
        App.click(intro.findViewById(R.id.rl_google));
        Intent google = App.started();
        assertTrue(google.getComponent().getClassName(), google.getComponent().getClassName().contains("SignInHubActivity"));

        intro.AuthWithGoogle(idToken("gus@example.com"));
        Activity quick = App.next();
        assertEquals(Act_QSignUp.class, quick.getClass());
        App.type(quick, R.id.et_username, "Gus");
        App.click(quick.findViewById(R.id.btn_next));
        assertEquals(App.lan("en_22"), ShadowToast.getTextOfLatestToast());
        App.select(App.dialog(D_Select_Single.class), 0);
        App.click(quick.findViewById(R.id.btn_next));
        assertEquals(Act_LoginType.class, App.next().getClass());
        assertEquals("Gus", User.me.username);

        User.me = null;
        Act_Intro again = (Act_Intro) App.start(new Intent(RuntimeEnvironment.getApplication(), Act_Intro.class));
        again.AuthWithGoogle(idToken("gus@example.com"));
        assertEquals(Act_LoginType.class, App.next().getClass());
        assertEquals("Gus", User.me.username);
    }

    /** An unsigned JWT whose payload carries the e-mail, as a Google ID token does. */
    static String idToken(String email) {
        String payload = "{\"email\":\"" + email + "\"}";
        return "e30." + Base64.encodeToString(payload.getBytes(StandardCharsets.UTF_8),
                Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP) + ".sig";
    }
}
