package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class Act_SplashTest {

    /** The manifest's launcher starts, shows act_splash and posts User_GetOptions. */
    @Test
    public void launcherStartsAndSendsFirstRequest() throws Exception {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.android.spaqall");
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        assertEquals(1, found.size());
        Class<? extends Activity> launcher =
                Class.forName(found.get(0).activityInfo.name).asSubclass(Activity.class);

        try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            All.rootUrl = "http://127.0.0.1:" + listener.getLocalPort() + "/Api";
            // Reads the request line, then hangs up without a reply.
            CompletableFuture<String> requestLine = CompletableFuture.supplyAsync(() -> {
                try (Socket s = listener.accept()) {
                    return new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                } catch (Exception e) {
                    return e.toString();
                }
            });

            Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
            assertEquals(Act_Splash.class, splash.getClass());
            ViewGroup content = splash.findViewById(android.R.id.content);
            assertEquals(1, content.getChildCount());

            assertEquals("POST /Api/API.php?ReqType=User_GetOptions HTTP/1.1",
                    requestLine.get(20, TimeUnit.SECONDS));
            // With no reply the splash stays and says the network is unstable.
            long end = System.currentTimeMillis() + 20000;
            while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertNotNull(ShadowToast.getTextOfLatestToast());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("( Network signal is unstable"));
        }
    }
}
