/*
 * Tests Act_Splash's start-up routing on Robolectric. With no saved login it opens Act_Intro, a
 * saved login the server accepts opens Act_Main, and a refused one opens Act_Intro. A higher
 * verName_android blocks start-up with the update dialog. A server that never replies leaves a
 * network toast. save() writes the saved-login preferences before launch. Where a test changes the
 * server options, All.rootUrl or SpaQall.verName_android, a finally block puts them back.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Act_SplashTest {

    /** First start with no saved login: the options load and Act_Intro shows lanApp's texts. */
    @Test
    public void firstStartOpensIntroWithServerTexts() throws Exception {
        assertEquals(Act_Splash.class, App.launch().getClass());
        Activity intro = App.next();
        assertEquals(Act_Intro.class, intro.getClass());
        assertEquals(App.lan("en_1002"), App.text(intro.findViewById(R.id.tv_guest)));
        assertEquals(App.lan("en_790"), App.text(intro.findViewById(R.id.tv_en_790)));
        assertEquals(App.lan("en_2"), App.text(intro.findViewById(R.id.tv_en_2)));
    }

    /** Saved credentials log in at start; once a login type was chosen, Act_Main opens. */
    @Test
    public void savedLoginOpensMain() throws Exception {
        App.account("Saved", "saved@example.com", "pw-saved");
        // The saved password is right, so the start-up login succeeds and Act_Main opens with this
        // username.
        save("saved@example.com", "pw-saved");
        App.launch();
        assertEquals(Act_Main.class, App.next().getClass());
        assertEquals("Saved", User.me.username);
    }

    /** A saved login that the server refuses opens Act_Intro. */
    @Test
    public void refusedSavedLoginOpensIntro() throws Exception {
        App.account("Changed", "changed@example.com", "pw-new");
        // The saved password differs from the account's password, so the server refuses it and the
        // intro opens.
        save("changed@example.com", "pw-old");
        App.launch();
        assertEquals(Act_Intro.class, App.next().getClass());
    }

    /** A verName_android above the app's version shows the update dialog and goes no further. */
    @Test
    public void olderVersionMustUpdate() throws Exception {
        JSONObject config = App.server.data.getJSONObject("User_GetOptions").getJSONObject("jo_sysConfig");
        String version = config.getString("verName_android");
        // This raises the version the server reports above the app's, which is what makes the
        // splash demand an update.
        config.put("verName_android", "1.1");
        try {
            App.launch();
            D_OK update = App.dialog(D_OK.class);
            assertEquals(App.lan("en_915"), App.text(update.tv_title));
            App.pass(3000);
            // No activity starts within 3 s, so the update dialog blocks start-up.
            assertNull(App.started());
        } finally {
            config.put("verName_android", version);
            // The static version read from the options is reset, because otherwise the changed
            // value would stay in SpaQall.
            SpaQall.verName_android = 0;
        }
    }

    /** With no reply the splash stays and says the network is unstable. */
    @Test
    public void noReplySaysNetworkIsUnstable() throws Exception {
        String server = App.server.rootUrl();
        // Port 0 lets the system pick a free port. Binding to loopback with a backlog of 1 is
        // enough for the single request.
        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The app is pointed at this silent listener instead of the test server.
            All.rootUrl = "http://127.0.0.1:" + listener.getLocalPort() + "/Api";
            // Reads the request line, then hangs up without a reply.
            CompletableFuture<String> requestLine = CompletableFuture.supplyAsync(() -> {
                try (Socket s = listener.accept()) {
                    return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                } catch (Exception e) {
                    // On failure the exception text is returned, so the assertion below shows it
                    // instead of hanging.
                    return e.toString();
                }
            });
            App.launch();
            // The first request is expected to be User_GetOptions. The 20 s limit keeps the test
            // from hanging if the request never arrives.
            assertEquals("POST /Api/API.php?ReqType=User_GetOptions HTTP/1.1",
                    requestLine.get(20, TimeUnit.SECONDS));
            App.until("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("( Network signal is unstable"));
        } finally {
            // The real root URL is put back even if an assertion failed.
            All.rootUrl = server;
        }
    }

    static void save(String email, String password) {
        // Writes the e-mail, password and introduction flag to "preFile". commit() writes
        // synchronously, so the values are stored before App.launch() reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("preFile", Context.MODE_PRIVATE).edit()
                .putString(SP.email, email).putString(SP.password, password)
                .putBoolean(SP.introduction, true).commit();
    }
}
