/*
 * Receives Firebase data messages and acts on their type field. onMessageReceived reads the type
 * and an optional notifyId, then either posts a notification through Notify, stores a chat status
 * in Static_Data, or cancels one or all notifications. Notify builds a high-priority notification
 * on a fixed channel and adds a tap target only when the app is not in the foreground. It then
 * briefly wakes the screen and plays a bundled sound. notifyId is a field, so a message without
 * one reuses the id of the last message that had one.
 */
package com.android.spaqall;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.PowerManager;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.List;

import org.json.JSONObject;

public class MyFirebaseMessagingService  extends FirebaseMessagingService
{
    private NotificationManager mNotificationManager;                                          //消息通知
    MediaPlayer myPlayer;                                                                      //給推播用的
    String CHANNEL_ID="SpaQall_ID";                                                            //給推播用的
    /**
     * Starts at 0 and is updated by each message that carries notifyId; the same value is used
     * both to post and to cancel.
     */
    Integer notifyId=0;                                                                        //Android系統通知ID
    Context ct = this;


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        try
        {
            All.Logd("0913_1 " + remoteMessage.getData().toString());
            All.Logd("0913_2 " + remoteMessage.getData().keySet());
            All.Logd("0913_1 " + remoteMessage.getData().get("type"));

            // A message without a type becomes "" and matches no branch, so it is ignored.
            String type = remoteMessage.getData().get("type") == null ? "" : remoteMessage.getData().get("type");
            // A non-numeric notifyId makes Integer.valueOf throw; the catch logs it and the whole
            // message is dropped.
            notifyId = remoteMessage.getData().get("notifyId") == null ? notifyId : Integer.valueOf(remoteMessage.getData().get("notifyId"));

            if (type.equals("notification"))
            {
                Notify(remoteMessage);
            }
            else if (type.equals("ChatRoom_UpdateUser"))
            {
                if (remoteMessage.getData().get("context") != null) Static_Data.Chat_Status = remoteMessage.getData().get("context");
            }
            else if (type.equals("cancelById"))
            {
                // Cancels the id just read, or the last stored one when the message had none; for
                // example, a cancelById with notifyId 5 removes the notification posted with id 5.
                getNotificationManager().cancel(notifyId);
            }
            else if (type.equals("cancelAll"))
            {
                getNotificationManager().cancelAll();
            }
        }
        catch (Exception e)
        {
            All.Logd("0913_A=>" + e.toString());
        }
    }

    void Notify(RemoteMessage remoteMessage)
    {
        try
        {
            // The type is checked again, so Notify posts nothing when called for any other message
            // type.
            String type = remoteMessage.getData().get("type") == null ? "" : remoteMessage.getData().get("type");
            if (type.equals("notification"))
            {
                String title = remoteMessage.getData().get("title");
                String context = remoteMessage.getData().get("context");
                String sound = remoteMessage.getData().get("sound");

                                   sound = sound == null ? "" : sound;
                if (title == null) title = "";
                if (context == null)context = "";

                //設定FCM的通知用的頻道
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                {
                    // The channel is created on every notification on Android O and later. Below
                    // O, NotificationCompat ignores CHANNEL_ID.
                    NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, "SpaQall_Channel", NotificationManager.IMPORTANCE_HIGH);
                    mChannel.setDescription("SpaQall");
                    mChannel.enableLights(true);
                    mChannel.enableVibration(true);
                    getNotificationManager().createNotificationChannel(mChannel);
                }

                //建立Android系統通知
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext(),CHANNEL_ID)
                        .setSmallIcon(R.mipmap.icon_love_white)
                        .setContentTitle(title)
                        .setContentText(context)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM))
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);

                //加入setContentIntent層 <=只有在背景的時候點下需要導向用
                if (!isRunForeground())
                {
                    // A tap opens the class of the activity held in SpaQall.ctnow, or Act_Splash
                    // when that is null.
                    Intent i = new Intent(getApplicationContext(), SpaQall.ctnow == null ? Act_Splash.class : SpaQall.ctnow.getClass());
                    // notifyId serves as the request code, and FLAG_CANCEL_CURRENT replaces any
                    // earlier PendingIntent with that code, so only the newest tap target for an
                    // id stays valid.
                    PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), notifyId, i, PendingIntent.FLAG_CANCEL_CURRENT);
                    mBuilder.setContentIntent(pi);
                }

                //建立PUSH
                Notification build = mBuilder.build();

                //顯示Android系統通知
                getNotificationManager().notify(notifyId, build);

                //喚醒螢幕
                PowerManager powerManager = (PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE);
                // The lock is acquired and released at once: ACQUIRE_CAUSES_WAKEUP turns the
                // screen on, and the lock is not held after that.
                PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "My:Tag");
                wakeLock.acquire();
                wakeLock.release();

                //播放推播音效
                if (sound != null)
                {
                    // "callin" plays the call sound. Any other value, including "", plays the
                    // default sound. The previous myPlayer is released on each message.
                    if (myPlayer != null) myPlayer.release();
                    myPlayer = MediaPlayer.create(this, sound.equals("callin") ? R.raw.callin : R.raw.noti);
                    myPlayer.start();
                }
            }
        }
        catch (Exception e)
        {
            All.Logd("0913_A=>" + e.toString());
        }
    }

    //APP是否在前景中執行
    public boolean isRunForeground()
    {
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = activityManager.getRunningAppProcesses();
        // When the system reports no processes, the app counts as background, so the notification
        // gets a tap target.
        if (appProcessInfos == null)
        {
            return false;
        }

        //在两个条件满足下return true：前台用户看得APP程式 processName = 包名，且該processName的Importance = IMPORTANCE_FOREGROUND
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfos)
        {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
            {
                return true;
            }
        }
        return false;
    }

    //通知系統
    private NotificationManager getNotificationManager()
    {
        // Looked up once and cached for later calls.
        if (mNotificationManager == null)
        {
            mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return mNotificationManager;
    }

    //錯誤報告URL
    void LogDebug(String msg)
    {
        // Posts msg to the LogDebug endpoint. The response's Result is read but not used, and only
        // a response that is not JSON with a boolean Result gets logged.
        Post spClient = new Post(ct, All.rootUrl + "/API.php?ReqType=LogDebug_Create");
        spClient.AddField("msg", msg);
        spClient.postListener = new Post.PostListener()
        {
            @Override
            public void OnFinish(String response)
            {
                try
                {
                    JSONObject jo = new JSONObject(response);
                    jo.getBoolean("Result");
                }
                catch (Exception e)
                {
                    All.Logd("18544=>" + e.toString());
                }
            }
        };
        spClient.GO();
    }
}
