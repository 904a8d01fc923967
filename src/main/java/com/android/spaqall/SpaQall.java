/*
 * Process-wide static state plus helpers that use it. It looks up localized strings from jo_lan
 * with getLA, formats counts and durations with those strings, and keeps a list of open dialogs.
 * It also labels TextViews whose ids follow the tv_en_N pattern, and on login stores the user and
 * token and picks the next activity. FCMSend and UserMe send Post requests, and UserMe writes the
 * reply into User.me.
 */
package com.android.spaqall;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpaQall {

    static E_LoginMode e_login;
    static JSONArray ja_tip, ja_age, ja_cbHelpProb, ja_consType, ja_eapCompProbType;
    static Context TempCT, ctnow;
    static ChatRoom TempRoom;
    static Video TempVideo;
    static User TempUser;
    static E_IType TempIT;
    static MQ TempMQ;
    static Noti TempNoti;
    static ConShare TempConShare;
    static Booking TempBooking;
    static ConsMoney TempConsMoney;
    static String TempEmail;
    static OpenRequest TempOR;
    static ORMsg TempORMsg;
    static ArrayList<Tag> EndChatPubTag = new ArrayList<>();
    static ArrayList<Tag> al_emotion = new ArrayList<>(), al_pt = new ArrayList<>(), al_topic = new ArrayList<>();
    static JSONArray ja_emotion, ja_pt, ja_topic;
    static String EndChatPubTitle = "", TermsTitle = "";
    static double record_interSec = 8.0, record_maxSec = 14.9;
    static double verName_android = 0;
    static String hostName;//主機名稱


    static int secs_maxRequestWait = 30, max_qoins_tip = 100000, OR_feelMaxChar = 60, dsec_nlp = 8, tipPercent_Default = 5, banner_dSec = 6, marquee_dSec = 5, unlockQoins = 10;
    static long time_emailCheck = 5000, splashTime = 1000;

    static JSONObject jo_lan;
    static JSONArray ja_consTypeItem, ja_city, ja_country, ja_lan;
    static ArrayList<Dialog> appDialog = new ArrayList<>();
    /**
     * Returns "NO Lan" when the key is missing or null, and "" if the lookup throws, for example
     * while jo_lan is still unset.
     */
    static String getLA(String id) {
        try {
            return jo_lan.isNull(id) ? "NO Lan" : jo_lan.getString(id);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Uses grouping separators, so 1234567 is formatted as 1,234,567 in a locale that groups with
     * commas.
     */
    static DecimalFormat kunit = new DecimalFormat("#,###");

    static String kunit(int number) {
        return kunit.format(number);
    }

    /**
     * The unit is chosen by range and the value is rounded down: under 3600 gives minutes, under
     * 86400 hours, under 604800 days, and under 2419200 (28 days) weeks; anything longer returns
     * "". For example 90000 gives 90000 / 86400 = 1, inserted into en_320 as "1 ".
     */
    static String secToDMY(Context ct, Integer sec) {

        if (sec < 3600)
            return getLA("en_84").replaceFirst("####", sec / 60 + "");
        else if (sec < 86400)
            return getLA("en_106").replaceFirst("####", sec / 3600 + "");
        else if (sec < 604800)
            return getLA("en_320").replaceFirst("####", (sec / 86400) + " ");
        else if (sec < 2419200)
            return getLA("en_321").replaceFirst("####", (sec / 604800) + " ");
        else
            return "";
    }

    public static void saveImageToGallery(Context context, Bitmap bitmap) {
    }

    /**
     * The reply is ignored.
     */
    static void FCMSend(Context ct) {
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=FCM_Send");
        post.SetPostListener(new Post.PostListener() {
            @Override
            public void OnFinish(String response) {
            }
        });
        post.GO();
    }

    /**
     * Updates the existing User.me in place when Result is true, so User.me must already be set.
     */
    static void UserMe(Context ct) {
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=User_Simple");
        post.SetPostListener(new Post.PostListener() {
            @Override
            public void OnFinish(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getBoolean("Result")) {
                        JSONObject jo2 = jo.getJSONObject("user");
                        User.me.setByJO(jo2);
                    }

                } catch (Exception e) {
                    All.Logd(e.toString());
                }
            }
        });
        post.GO();
    }

    /**
     * Minutes below one hour, otherwise whole hours rounded down; for example 7199 seconds gives 1
     * hour.
     */
    static String RemainingToDMY(Context ct, Integer sec) {
        if (sec < 3600) {//小時
            return getLA("en_747").replaceFirst("####", sec / 60 + "");
        } else {
            return getLA("en_743").replaceFirst("####", sec / 3600 + "");
        }
    }

    static Boolean isHaveDialog() {
        All.Logd("669=>" + appDialog.size());
        return appDialog.size() > 0 ? true : false;
    }

    /**
     * Joins the localized label, colored gray_font, with content colored red; each span covers the
     * whole of its own string.
     */
    static SpannableStringBuilder BR(Context ct, String ID, String content) {
        SpannableStringBuilder answer = new SpannableStringBuilder();
        SpannableString first = new SpannableString(getLA(ID));
        first.setSpan(new ForegroundColorSpan(ct.getResources().getColor(R.color.gray_font)), 0, getLA(ID).length(), 0);
        SpannableString second = new SpannableString(content);
        second.setSpan(new ForegroundColorSpan(Color.RED), 0, content.length(), 0);
        answer.append(first).append(second);
        return answer;
    }

    static void addDialog(Dialog dialog) {
        try {
            SpaQall.appDialog.add(dialog);
        } catch (Exception e) {
            All.Logd("1016_03=>" + e.toString());
        }
    }

    /**
     * Removes the dialog only if it is in the list; a dialog that is not there is ignored.
     */
    static void removeDialog(Dialog dialog) {
        try {
            if (SpaQall.appDialog.indexOf(dialog) >= 0)
                SpaQall.appDialog.remove(dialog);
        } catch (Exception e) {
            All.Logd("1016_03=>" + e.toString());
        }
    }


    /**
     * Tries every view id tv_en_1 through tv_en_1499 and gives each TextView found the string en_N
     * with the same N. If something throws, for example a matching view that is not a TextView,
     * the remaining ids are skipped and the error is logged.
     */
    static void InitLanUI(Context ct, View root) {
        try {
            int i = 1;
            boolean looping = true;
            while (looping) {
                TextView findview;
                if (i < 1500) {

                    String id_view = "tv_en_" + i;
                    int resourceID = ct.getResources().getIdentifier(id_view, "id", ct.getPackageName());


                    findview = (TextView) root.findViewById(resourceID);

                    if (findview != null)
                        findview.setText(getLA("en_" + i));
                } else {
                    looping = false;
                }
                i++;
            }
        } catch (Exception e) {
            All.Logd("559=>" + e.toString());
        }
    }

    /**
     * Does the same as InitLanUI, but only for the listed numbers.
     */
    static void LanUI(Context ct, View root, int[] lanIds) {
        try {


            for (int i = 0; i < lanIds.length; i++) {

                String id_view = "tv_en_" + lanIds[i];
                int resourceID = ct.getResources().getIdentifier(id_view, "id", ct.getPackageName());

                TextView findview = (TextView) root.findViewById(resourceID);

                if (findview != null)
                    findview.setText(getLA("en_" + lanIds[i]));


            }

        } catch (Exception e) {
            All.Logd("559=>" + e.toString());
        }
    }

    /**
     * Outside the splash screen, the introduction flag is cleared before it is read, so a
     * non-guest user who is not a consultant is sent to Act_LoginType. In all other cases the user
     * goes to Act_Main, and finishAffinity clears the old task. If "User" or "loginToken" is
     * missing, the code throws before any navigation and logs the error.
     */
    static void LoginFinish(Context me, JSONObject jo, String email, String password) {
        try {
            JSONObject jo_user;
            if (me.getClass() != Act_Splash.class) {
                All.sp.edit().putBoolean(SP.introduction, false).apply();
            }
            jo_user = jo.getJSONObject("User");

            User.me = new User();
            User.me.setByJO(jo_user);
            User.loginToken = jo.getString("loginToken");
            if (!User.me.isGuest) {
                All.sp.edit().putString(SP.email, email).apply();
                All.sp.edit().putString(SP.password, password).apply();
            }
            Boolean isCons = User.me.consdata != null ? true : false;
            Boolean introduction = All.sp.getBoolean(SP.introduction, false);

            me.startActivity(new Intent(me, (!User.me.isGuest && !introduction && !isCons) ? Act_LoginType.class : Act_Main.class));
            ((Activity) me).finishAffinity();

        } catch (Exception e) {
            All.Logd("1669=>" + e.toString());
        }

    }

    static void GuestRemind(Context ct) {//Guest拒絕做該操作
        All.toast(getLA("en_1328"), ct);
    }

    /**
     * If starting the activity fails, the error is logged and nothing else happens.
     */
    static void Purchase(Context ct) {
        try {
            ct.startActivity(new Intent(ct, Act_Purchase.class));
        } catch (Exception e) {
            All.Logd("74016=>" + e.toString());
        }
    }
}
