package com.android.spaqall;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Scanner;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.Server;

/**
 * Runs the app's screens under Robolectric against the stand-in backend, which is started once
 * and set as the app's server through the spaqall.rootUrl property.
 */
class App {
    static final Server server = startServer();

    static Server startServer() {
        try {
            Server s = Server.start();
            System.setProperty("spaqall.rootUrl", s.rootUrl());
            return s;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The lanApp text of a key, from the stand-in's data. */
    static String lan(String key) throws Exception {
        return server.data.getJSONObject("User_GetOptions").getJSONObject("lanApp").getString(key);
    }

    /** Starts the manifest's launcher activity, as a tap on the app's icon does. */
    static Activity launch() throws Exception {
        // A device has an ANDROID_ID, which Post sends as deviceId; Robolectric's has none.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978");
        // A device's player plays any sound (a ring, a voice message); Robolectric's must be told a length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3_600_000, 0));
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0);
        return start(launch.setClassName(launch.getPackage(), found.get(0).activityInfo.name));
    }

    /**
     * Starts the app as a user who logged in before: the saved e-mail and password log in by
     * themselves and Act_Main opens, which is returned.
     */
    static Act_Main main(String email, String password) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("preFile", 0).edit()
                .putString(SP.email, email).putString(SP.password, password).putBoolean(SP.introduction, true).commit();
        launch();
        return (Act_Main) next();
    }

    static Activity start(Intent intent) throws Exception {
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    /** Waits for the next activity the app starts, and starts it. */
    static Activity next() throws Exception {
        Intent[] next = new Intent[1];
        until("an activity to start", () -> (next[0] = started()) != null);
        return start(next[0]);
    }

    /** The next Intent the app started, or null. */
    static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Lets the main looper's clock and the server's replies run until the condition holds. */
    static void until(String what, BooleanSupplier condition) throws Exception {
        long end = System.nanoTime() + 30_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /** Runs the steps with the server out of reach, as when the network drops: no request gets a reply. */
    static void offline(Steps steps) throws Exception {
        String server = All.rootUrl;
        try (ServerSocket closed = new ServerSocket(0)) {
            All.rootUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/Api";
        }
        try {
            steps.run();
        } finally {
            All.rootUrl = server;
        }
    }

    interface Steps {
        void run() throws Exception;
    }

    /** Waits for the newest dialog, a loading one, to go well before its own 60-second timer closes it. */
    static void loadingGoes(String what) throws Exception {
        long start = SystemClock.uptimeMillis();
        until(what, () -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(what + " left the loading up", SystemClock.uptimeMillis() - start < 30_000);
    }

    /** Lets the given time pass on the main looper's clock, with the server's replies coming in. */
    static void pass(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /**
     * Waits for a dialog of the class to show, and gives the newest one showing: another dialog,
     * such as a loading spinner, may have opened over it since.
     */
    static <T extends Dialog> T dialog(Class<T> type) throws Exception {
        Dialog[] found = new Dialog[1];
        until(type.getSimpleName(), () -> {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            for (int i = shown.size() - 1; i >= 0; i--) {
                if (type.isInstance(shown.get(i)) && shown.get(i).isShowing()) {
                    found[0] = shown.get(i);
                    return true;
                }
            }
            return false;
        });
        return type.cast(found[0]);
    }

    static void click(View v) {
        assertNotNull(v);
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** Picks the row at the position in an open D_Select_Single. */
    static void select(D_Select_Single d, int position) {
        ListView list = d.findViewById(R.id.lv_ss);
        click(list.getAdapter().getView(position, null, list).findViewById(R.id.btn_select));
    }

    /** The first link in the last mail the stand-in wrote to the address. */
    static String link(String to) {
        for (int i = server.mails.size() - 1; i >= 0; i--) {
            Matcher m = Pattern.compile(Pattern.quote(to) + ": .*?(http\\S+)").matcher(server.mails.get(i));
            if (m.find()) {
                return m.group(1);
            }
        }
        throw new AssertionError("no mail with a link to " + to);
    }

    static String get(String url) throws Exception {
        return read(new URL(url).openStream());
    }

    static String read(InputStream stream) throws Exception {
        try (InputStream in = stream) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** Posts fields to the stand-in as the app's Post does, for accounts that a test needs first. */
    static JSONObject post(String reqType, String... keyValues) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.rootUrl() + "/API.php?ReqType=" + reqType).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
        try (DataOutputStream out = new DataOutputStream(c.getOutputStream())) {
            for (int i = 0; i < keyValues.length; i += 2) {
                out.writeBytes("--XyZ\r\nContent-Disposition: form-data; name=\"" + keyValues[i] + "\"\r\n\r\n");
                out.write(keyValues[i + 1].getBytes(StandardCharsets.UTF_8));
                out.writeBytes("\r\n");
            }
            out.writeBytes("--XyZ--\r\n");
        }
        return new JSONObject(read(c.getInputStream()));
    }

    /**
     * Logs an account in as its own app would, for a second user of a test (the other side of a
     * chat, say); gives the fields its posts then carry, for post(who, ...).
     */
    static String[] as(String email, String password) throws Exception {
        JSONObject reply = post("User_LogIn", "Email", email, "Password", password);
        return new String[]{"userId", String.valueOf(reply.getJSONObject("User").getInt("Id")),
                "loginToken", reply.getString("loginToken")};
    }

    /** Posts as the logged-in account `who` (from as()). */
    static JSONObject post(String[] who, String reqType, String... keyValues) throws Exception {
        return post(reqType, concat(who, keyValues));
    }

    /** The fields of a, then those of b. */
    static String[] concat(String[] a, String... b) {
        String[] out = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    /**
     * Starts the app as `email`, asked to chat by `talker` (from as()); the app accepts in
     * D_CPRequests and the talker comes in as its app would (ChatRoom_CheckExist, ChatRoom_setST).
     * Returns the room once its clock runs.
     */
    static Act_TimeStamp room(String email, String password, String[] talker) throws Exception {
        main(email, password);
        JSONObject request = post(talker, "ChatRequest_Create", "responserId", as(email, password)[1], "doTrans", "0")
                .getJSONObject("chatRequest");
        click(dialog(D_CPRequests.class).btn_accept);
        Act_TimeStamp room = (Act_TimeStamp) next();
        post(talker, "ChatRoom_setST", "id", post(talker, "ChatRoom_CheckExist", "chatReqId", request.getString("id"))
                .getJSONObject("chatRoom").getString("id"));
        until("the other side to come in", () -> !room.wait_talker.isShowing());
        return room;
    }

    /**
     * The app's user asks `partner` (from as()) to chat from the partner's profile, opened as a row
     * of the app's lists opens it; the partner accepts and makes the room as its app would.
     * Returns the room once its clock runs.
     */
    static Act_TimeStamp roomAsking(Act_Main main, String[] partner) throws Exception {
        ask(main, partner[1]);
        String id = String.valueOf(dialog(D_WFR.class).request.id);
        post(partner, "ChatRequest_SetStatus", "chatReqId", id, "status", "accepted");
        post(partner, "ChatRoom_Create", "chatReqId", id);
        Act_TimeStamp room = (Act_TimeStamp) next();
        until("the clock to start", () -> !room.wait_talker.isShowing());
        return room;
    }

    /** Opens the profile of the account with the id as a row of the app's lists does, and taps its chat button. */
    static void ask(Act_Main main, String id) throws Exception {
        User user = new User();
        user.setByJO(post(new String[]{"userId", String.valueOf(User.me.Id), "loginToken", User.loginToken},
                "User_Profile", "objId", id).getJSONObject("user"));
        user.profile(main);
        Act_Profile profile = (Act_Profile) next();
        // The info row, with the chat button, comes first on a consultant's profile, second on others.
        click(profile.lv.getAdapter().getView(user.isCons ? 0 : 1, null, profile.lv).findViewById(R.id.btn_chat));
    }

    /**
     * A finished chat, made through the stand-in's endpoints as the two apps would: `talker`
     * asks `cp` (both from as()), cp accepts and makes the room, the talker starts it, the texts
     * are sent in turn (talker first), the talker ends it and both send their evaluation (the
     * talker rates 4 "Thank you", the partner 5 "Take care"). Returns the room's id.
     */
    static String chat(String[] talker, String[] cp, String... texts) throws Exception {
        String room = startedRoom(talker, cp);
        for (int i = 0; i < texts.length; i++) {
            post(i % 2 == 0 ? talker : cp, "ChatMsg_Create", "chatRoomId", room, "text", texts[i]);
        }
        post(talker, "ChatRoom_End", "chatRoomId", room);
        post(talker, "EndChat_Talker", "chatRoomId", room, "publicTalker", "0", "ratingCP", "4", "stTalker", "Thank you");
        post(cp, "EndChat_CP", "chatRoomId", room, "publicCP", "0", "ratingTalker", "5", "stCP", "Take care");
        return room;
    }

    /**
     * A room that `cp` accepted and made when `talker` asked (both from as()), started as the
     * talker's app starts it. Returns the room's id.
     */
    static String startedRoom(String[] talker, String[] cp) throws Exception {
        String request = post(talker, "ChatRequest_Create", "responserId", cp[1], "doTrans", "0")
                .getJSONObject("chatRequest").getString("id");
        post(cp, "ChatRequest_SetStatus", "chatReqId", request, "status", "accepted");
        String room = post(cp, "ChatRoom_Create", "chatReqId", request).getJSONObject("chatRoom").getString("id");
        post(talker, "ChatRoom_setST", "id", room);
        return room;
    }

    /** Makes an active account through sign-up and its activation link. */
    static void account(String username, String email, String password) throws Exception {
        JSONObject reply = post("EmailCheck_Create", "Username", username, "Password", password,
                "CheckPW", password, "Email", email, "countryId", "2");
        if (!reply.getBoolean("Result")) {
            throw new AssertionError(reply.toString());
        }
        get(link(email));
    }
}
