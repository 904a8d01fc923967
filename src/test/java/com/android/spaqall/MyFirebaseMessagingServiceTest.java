package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    /**
     * Act_Main subscribes the account's topics. A push the stand-in records for the account (a
     * comment on its open request), handed to the service as FCM would while the app is in the
     * background, shows on channel SpaQall_ID with its sound and opens the current screen; the
     * cancel pushes remove it, and a chat status push sets the status.
     */
    @Test
    public void pushShowsAndCancelsNotifications() throws Exception {
        App.account("Pia Push", "pia.push@push.example", "pw-Pia");
        App.main("pia.push@push.example", "pw-Pia");
        Map<String, String> comment = pushTo(App.as("pia.push@push.example", "pw-Pia"));

        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo background = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        background.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(background));
        // The device has the app's sounds; Robolectric plays any file it is told the length of.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        service.onMessageReceived(new RemoteMessage(comment));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int id = Integer.parseInt(comment.get("notifyId"));
        Notification shown = shadowOf(manager).getNotification(id);
        assertEquals("SpaQall_ID", shown.getChannelId());
        assertEquals("Pia's critic", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(comment.get("context"), shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Act_Main.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(service.myPlayer.isPlaying());
        assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.noti)),
                shadowOf(service.myPlayer).getDataSource());

        service.onMessageReceived(message("type", "cancelById", "notifyId", comment.get("notifyId")));
        assertEquals(0, shadowOf(manager).size());
        service.onMessageReceived(new RemoteMessage(comment));
        service.onMessageReceived(message("type", "cancelAll"));
        assertEquals(0, shadowOf(manager).size());
        service.onMessageReceived(message("type", "ChatRoom_UpdateUser", "context", "typing"));
        assertEquals("typing", Static_Data.Chat_Status);
    }

    /**
     * A chat request rings under its own notifyId with the call tone, beside the notification shown
     * before it (a follow); once the requester cancels, the stand-in's cancelById takes the ring away.
     */
    @Test
    public void ringHasItsOwnIdToneAndCancel() throws Exception {
        App.account("Rex Ring", "rex.ring@push.example", "pw-Rex");
        App.account("Ann Asks", "ann.asks@push.example", "pw-Ann");
        String rex = App.as("rex.ring@push.example", "pw-Rex")[1];
        String[] ann = App.as("ann.asks@push.example", "pw-Ann");
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MyFirebaseMessagingService service = Robolectric.setupService(MyFirebaseMessagingService.class);
        App.post(ann, "User_Follow", "objectId", rex);
        service.onMessageReceived(new RemoteMessage(Act_TimeStampTest.push("rex.ring@push.example")));
        String request = App.post(ann, "ChatRequest_Create", "responserId", rex, "doTrans", "0").getJSONObject("chatRequest").getString("id");
        service.onMessageReceived(new RemoteMessage(Act_TimeStampTest.push("rex.ring@push.example")));

        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(manager).size());
        assertEquals(DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.callin)),
                shadowOf(service.myPlayer).getDataSource());
        App.post(ann, "ChatRequest_SetStatus", "chatReqId", request, "status", "cancelled");
        service.onMessageReceived(new RemoteMessage(Act_TimeStampTest.push("rex.ring@push.example")));
        assertEquals(1, shadowOf(manager).size());
        assertEquals("Ann Asks follows you.", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));
    }

    /**
     * Has a second account comment on an open request of `me`, and gives the data of the push the
     * stand-in recorded for it, after checking that it goes to a topic the app subscribed.
     */
    static Map<String, String> pushTo(String[] me) throws Exception {
        App.post(me, "OpenRequest_Create", "feel", "Pia's request", "tagId[]", "1");
        App.account("Pia's critic", "critic@push.example", "pw-critic");
        String[] critic = App.as("critic@push.example", "pw-critic");
        int orId = App.post(critic, "OpenRequest_List", "pageSize", "1", "pageNow", "1").getJSONArray("ar_OR").getJSONObject(0).getInt("id");
        App.post(critic, "ORMsg_Create", "orId", String.valueOf(orId), "content", "Try a walk");
        JSONObject push = App.server.pushes.get(App.server.pushes.size() - 1);
        assertTrue(FirebaseMessaging.getInstance().topics.contains(push.getString("topic")));
        Map<String, String> data = new HashMap<>();
        for (Iterator<String> keys = push.getJSONObject("data").keys(); keys.hasNext(); ) {
            String key = keys.next();
            data.put(key, push.getJSONObject("data").getString(key));
        }
        return data;
    }

    static RemoteMessage message(String... keyValues) {
        Map<String, String> data = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            data.put(keyValues[i], keyValues[i + 1]);
        }
        return new RemoteMessage(data);
    }
}
