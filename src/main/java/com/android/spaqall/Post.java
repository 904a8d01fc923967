/*
 * Sends a multipart/form-data POST to a given URL on a background thread and passes the response
 * body to a listener. A caller builds a Post with a context and URL, queues text fields with
 * AddField and files with AddFile, sets a PostListener, then calls GO. GO adds device, locale,
 * time-zone, user and token fields, checks connectivity and starts Async_UpLoad. That task writes
 * every field and then every file between boundary lines, and reads the whole reply into Response.
 * onPostExecute then checks the reply for dupLogin or shutDown keys before calling OnFinish. The
 * fields context, TimeBeforePGD and StopPost are static, so all instances share them.
 */
package com.android.spaqall;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.widget.Toast;

import com.facebook.FacebookSdk;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public class Post {

    /**
     * Every constructor overwrites this shared field, so GO and StopMsg use the context of the
     * most recently built Post; in the no-network branch GO casts it to Activity.
     */
    static Context context;
    /**
     * The int constructor overwrites this shared value, and that changes the delay for every Post
     * started afterwards.
     */
    static long TimeBeforePGD = 1500;
    String CS;
    HttpURLConnection httpURLConnection;
    Post.Async_UpLoad async_upLoad;
    /**
     * Set only by StopMsg, and not cleared anywhere in this class; while it is true, onPostExecute
     * skips the listener of every Post.
     */
    static boolean StopPost;

    /**
     * Run after the activity is finished when there is no network; any exception it throws,
     * including a call on an unset field, is caught and logged by GO.
     */
    public static Runnable Run_NoNet;
    /**
     * GO turns this off for a request that has a field whose key contains "Json" and whose value
     * contains "Notice".
     */
    boolean ShowLog = All.isDev;
    Post.PostOptions postOptions;
    private boolean ShowPGD = true;
    private boolean Finished = false;
    ArrayList<Field> AL_Field = new ArrayList<Field>();
    ArrayList<FileToUL> AL_FileToUL = new ArrayList<FileToUL>();
    /**
     * A negative value means the default 40000 ms read timeout; any value of zero or more is
     * passed to setReadTimeout as milliseconds.
     */
    int timeOut = -1;
    /**
     * These constants are meant as AddFile's Type argument, which is written as the part's form
     * name.
     */
    static final String Type_SoundFile = "SoundFile";
    static final String Type_ImageFile = "ImageFile[]";
    static final String Type_UserCover = "CoverPhoto";
    long TimeStart, TimeEnd;

    /**
     * If postOptions is null, the exception is caught and logged; context and CS are already set,
     * and ShowPGD keeps its default of true.
     */
    public Post(Context ct, String cs, PostOptions postOptions) {
        try {
            Post.context = ct;
            this.CS = cs;
            this.postOptions = postOptions;
            this.ShowPGD = postOptions.ShowPGD;
        } catch (Exception e) {
            All.Logd("errors from post postOptions=>" + e.toString());
        }
    }

    /**
     * Besides the URL, this also rewrites the static delay shared by all instances.
     */
    public Post(Context ct, String cs, int TimeBeforePGD) {
        Post.context = ct;
        this.CS = cs;
        this.ShowPGD = true;
        Post.TimeBeforePGD = TimeBeforePGD;
    }

    public Post(Context ct, String cs, boolean showPGD) {
        Post.context = ct;
        this.CS = cs;
        this.ShowPGD = showPGD;
    }

    public Post(Context ct, String cs) {
        Post.context = ct;
        this.CS = cs;
        this.ShowPGD = true;
    }

    /**
     * Must be called before GO's task finishes, because onPostExecute calls the listener without
     * checking for null.
     */
    public void SetPostListener(PostListener postListener) {
        this.postListener = postListener;
    }


    PostListener postListener;


    interface PostListener {
        void OnFinish(String response);
    }

    /**
     * Duplicate keys are allowed; each call becomes its own form part, in the order of the calls.
     */
    void AddField(String key, String value) {
        Field field = new Field();
        field.Key = key;
        field.Value = value;
        AL_Field.add(field);
    }

    void AddFile(String FileName, File SourcePath, String Type) {
        FileToUL fileToUL = new FileToUL();
        fileToUL.Name = FileName;
        fileToUL.Path = SourcePath;
        fileToUL.Type = Type;
        AL_FileToUL.add(fileToUL);
    }

    /**
     * Converts the zone's offset, daylight saving included, from milliseconds to seconds; for
     * example 28800000 ms / 3600000.0 * 3600.0 gives "28800.0", and zones west of UTC give
     * negative values.
     */
    String getCurrentTimeZone() {
        TimeZone timeZone = TimeZone.getDefault();//取得目前時區，TimeZone.getDefault()
        Date date = new Date();//目前時間
        double offset = timeZone.getOffset(date.getTime()) / 3600000.0 * 3600.0;//算出時區設定後和 UTC 相差幾秒

        return String.valueOf(offset);
    }

    /**
     * Call this once, after all AddField and AddFile calls: it appends the common fields each time
     * it runs, so a second call would send them twice.
     */
    void GO() {


        AddField("device", "android");
        AddField("deviceLan", Locale.getDefault().toString());
        AddField("secFromGMT", getCurrentTimeZone());
        AddField("deviceId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));

        // Matching is by substring, so a caller's key such as "toUserId" also counts as present
        // and stops the current user's id from being added.
        if (User.me != null) {
            boolean hasUserId = false, hasConsId = false;
            for (Field field : AL_Field) {
                if (field.Key.contains("userId"))
                    hasUserId = true;
                if (field.Key.contains("consId"))
                    hasConsId = true;
            }

            if (!hasUserId) AddField("userId", "" + User.me.Id);
            if (!hasConsId && User.me.isCons)
                AddField("consId", "" + User.me.consdata.id);

        }

        if (User.loginToken != null) {
            AddField("loginToken", User.loginToken);
        }

        for (Field field : AL_Field) {
            if (field.Key.contains("Json") && field.Value.contains("Notice")) ShowLog = false;
        }

        ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // This returns null when there is no active network, and that case takes the else branch.
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            async_upLoad = new Async_UpLoad();
            // Runs on the shared thread pool, so several Posts can upload in parallel instead of
            // one after another.
            async_upLoad.executeOnExecutor(Async_UpLoad.THREAD_POOL_EXECUTOR, null);
        } else {
            // The toast is shown only while the app is in the foreground, but the activity is
            // finished either way, so context must be an Activity here.
            if (isRunForeground())
                Toast.makeText(context, "No NetWork Connection(無網路連線)", Toast.LENGTH_LONG).show();
            ((Activity) context).finish();
            try {
                Run_NoNet.run();
            } catch (Exception e) {
                All.Logd("errors from NoNetWork=>" + e.toString());
            }
        }
    }

    /**
     * Returns true only if a running process has the same name as the package and has foreground
     * importance; if the process list is null, it returns false.
     */
    boolean isRunForeground() {
        //此程序是否在前景中
        ActivityManager manager = (ActivityManager) FacebookSdk.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = FacebookSdk.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = manager.getRunningAppProcesses();

        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Response stays null when the upload throws; onPostExecute then fails to parse it, logs the
     * error, and still gives null to OnFinish.
     */
    private class Async_UpLoad extends AsyncTask<String, Void, String> {
        String Response;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            TimeStart = System.currentTimeMillis();
            if (ShowLog) {
                All.Logd("CS=>" + CS + " showPGD=>" + ShowPGD);
            }


            if (ShowPGD) {
                try {
                    new CountDownTimer(TimeBeforePGD, TimeBeforePGD) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            if (!Finished) { }
                        }
                    }.start();
                } catch (Exception e) {
                    All.Logd("Errors In Pre Post PGD =>" + e.toString());
                    All.Logd("Errors In Pre Post PGD CS=>" + CS);
                }
            }
        }

        @Override
        protected String doInBackground(String... url) {


            // The url argument and the return value are not used; the result is passed back
            // through the Response field.
            Upload_InAsync(CS);



            return "";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Finished = true;

            try {
                if (ShowPGD) {
                    new CountDownTimer(60 * 1000, 100) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {

                        }
                    }.start();
                }
            } catch (Exception e) {
                All.Logd("Errors Post PGD=>" + e.toString());
            }

            TimeEnd = System.currentTimeMillis();


            try {

                // A null or non-JSON reply throws here, and the error is logged; the listener
                // below is still called unless StopPost is set.
                JSONObject jsObj = new JSONObject(Response);

                // A reply can carry both keys, and then StopMsg runs twice.
                if (jsObj.has("dupLogin")) {
                    StopMsg(jsObj.getString("dupLogin"));
                }
                if (jsObj.has("shutDown")) {
                    StopMsg(jsObj.getString("shutDown"));
                }

            } catch (Exception e1) {
                All.Logd("1300");
            }


            if (!StopPost) postListener.OnFinish(Response);

        }

        /**
         * Shows the message and sets StopPost at once, so this Post and later ones skip their
         * listeners. After 7000 ms it finishes every activity in ctnow's task and exits the
         * process.
         */
        void StopMsg(String msg) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            new CountDownTimer(7000, 7000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    if (SpaQall.ctnow != null)
                        ((Activity) SpaQall.ctnow).finishAffinity();
                    System.exit(0);
                }
            }.start();

            StopPost = true;
        }

        /**
         * The connection type is chosen by substring: "https:/" matches only the second check. A
         * URL with neither scheme leaves the connection null, and the exception that follows is
         * caught at the end.
         */
        void Upload_InAsync(String url) {
            try {

                URL originURL = new URL(url);
                httpURLConnection = null;
                if (url.contains("http:"))
                    httpURLConnection = (HttpURLConnection) originURL.openConnection();
                if (url.contains("https:/"))
                    httpURLConnection = (HttpsURLConnection) originURL.openConnection();

                httpURLConnection.setDoInput(true);
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setUseCaches(false);

                httpURLConnection.setConnectTimeout(40000);
                httpURLConnection.setReadTimeout(timeOut >= 0 ? timeOut : 40000);
                // A value of 0 uses the default chunk size, so the body is streamed without a
                // Content-Length.
                httpURLConnection.setChunkedStreamingMode(0); // Setting appropriate streaming mode here
                httpURLConnection.setRequestMethod("POST");
                httpURLConnection.setRequestProperty("Connection", "close");
                httpURLConnection.setRequestProperty("Charset", "UTF-8");
                // Each part's delimiter line in the body is two hyphens followed by this boundary
                // value, and the closing line adds two more hyphens; any change here must be made
                // in those lines too.
                httpURLConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary=---------------------------7dd19a1a5a0d2c");
                DataOutputStream wr = new DataOutputStream(httpURLConnection.getOutputStream());


                //資料
                for (int i = 0; i < AL_Field.size(); i++) {
                    wr.writeBytes("-----------------------------7dd19a1a5a0d2c\r\n");
                    wr.writeBytes("Content-Disposition: form-data; name=\"" + AL_Field.get(i).Key + "\"\r\n");
                    wr.writeBytes("Content-Type: text/plain; Charset=UTF-8\r\n");
                    wr.writeBytes("\r\n");
                    wr.write(AL_Field.get(i).Value.getBytes("UTF-8"));
                    wr.writeBytes("\r\n");
                    if (ShowLog)
                        All.Logd("Field=>" + AL_Field.get(i).Key + "   Value=>" + AL_Field.get(i).Value);
                }

                //檔案
                for (int i = 0; i < AL_FileToUL.size(); i++) {

                    All.Logd(AL_FileToUL.get(i).Path.toString());
                    FileInputStream fileInputStream = new FileInputStream(AL_FileToUL.get(i).Path.toString());
                    BufferedInputStream bis = new BufferedInputStream(fileInputStream);
                    try {
                    wr.writeBytes("-----------------------------7dd19a1a5a0d2c\r\n");
                    // The file's Type is the form field name and its Name is the filename; file
                    // parts carry no Content-Type header.
                    wr.writeBytes("Content-Disposition: form-data; name=\"" + AL_FileToUL.get(i).Type + "\"; filename=\"" + AL_FileToUL.get(i).Name + "\"\r\n");
                    wr.writeBytes("\r\n");
                    long TotalUpload = 0;
                    byte[] bs = new byte[1024 * 100];
                    int length;
                    while ((length = bis.read(bs)) != -1) {
                        // Cancellation is checked between chunks of up to 100 KB each.
                        if (async_upLoad.isCancelled()) break;
                        wr.write(bs, 0, length);
                        TotalUpload += length;
                        All.Logd("Uploaded=>" + TotalUpload);
                    }
                    if (async_upLoad.isCancelled()) httpURLConnection.disconnect();

                    wr.writeBytes("\r\n");
                    } finally {
                    bis.close();
                    fileInputStream.close();
                    }
                }


                wr.write("-----------------------------7dd19a1a5a0d2c--\r\n".getBytes());
                wr.flush();


                // This sends the request and waits for the reply; an error status makes it throw,
                // so Response stays null.
                InputStream inputStream = httpURLConnection.getInputStream();


                StringBuffer buffer = new StringBuffer();
                int ch;

                try {
                    // Each byte becomes one char, so multi-byte UTF-8 text in the reply arrives as
                    // several separate chars.
                    while ((ch = inputStream.read()) != -1) {
                        buffer.append((char) ch);
                    }
                } catch (Exception e) {
                    All.Logd(" 1719 =>" + e.toString());
                    throw e;
                }

                Response = buffer.toString();

                if (ShowLog)
                    All.Logd("response=>" + Response);

                inputStream.close();
                wr.close();
            } catch (Exception e) {
                All.Logd(" from Post =>" + e.toString());
            } finally {
                // The connection is released whether the upload succeeded or failed.
                if (httpURLConnection != null) httpURLConnection.disconnect();
            }
        }
    }

    /**
     * Of these options, only ShowPGD is read in this class, by the first constructor.
     */
    static class PostOptions {
        boolean ShowPGD, CancelAble;
        boolean CancelAsk;
        String CancelAskMsg;
    }

    private class Field {
        String Key, Value;
    }

    private class FileToUL {
        String Name, Type;
        File Path;
    }
}
