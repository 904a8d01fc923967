/*
 * Main tabbed screen. Five fragments sit stacked in one frame, and a bottom bar chooses which one
 * is shown. A repeating timer polls the server every five seconds for notification counts, ended
 * chats and incoming chat requests. onCreate runs setUI (bind views, reset fragments, pick the
 * starting tab through InitUI), then setActions (tab clicks and labels), then tickStart, and then
 * subscribes the device to messaging topics. The tab views, current tab mode and timer are static,
 * so any other instance shares them, and onDestroy releases them only while they still belong to
 * this instance.
 */
package com.android.spaqall;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.NotificationManagerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_Main extends FragmentActivity {
    Context ct = this;

    LinearLayout ll_bottom;
    FrameLayout fl_main;
    /**
     * Static, so they outlive the instance. RLAction compares the clicked view against these by
     * identity, and onDestroy nulls them only when this activity bound them.
     */
    static RelativeLayout rl_home, rl_money, rl_appt, rl_noti, rl_user;
    TextView tv_home, tv_money, tv_appt, tv_noti, tv_user;
    ImageView iv_home, iv_money, iv_appt, iv_noti, iv_user;
    TextView tv_noti_count;
    View v_booking;

    FragmentManager fragMgr = getSupportFragmentManager();

    FG_Home fg_home = new FG_Home();
    FG_Money fg_money = new FG_Money();
    FG_Appt fg_appt = new FG_Appt();
    FG_Noti fg_noti = new FG_Noti();
    FG_User fg_user = new FG_User();
    /**
     * The tab currently shown. It is static, so setUI resets it to null first; otherwise the first
     * RLAction could match a mode left by an earlier instance and return early without showing any
     * fragment.
     */
    static E_fgMode e_fgMode;

    /**
     * Replaced by setFG when InitUI selects the starting tab.
     */
    Fragment fg_now = fg_user;
    /**
     * All five tab fragments in tab order; setFG hides each of these before showing the chosen
     * one.
     */
    ArrayList<Fragment> al_fg = new ArrayList<>();
    /**
     * Time of the last back press that showed the exit prompt; 0 means there has been none yet.
     */
    long lastTime = 0;

    /**
     * A timer shared across instances. tickStart cancels any previous one, and cdt_mine records
     * the timer this instance owns, so onDestroy leaves a newer instance's timer running.
     */
    static CountDownTimer cdt;
    CountDownTimer cdt_mine;

    @Override
    protected void onCreate(Bundle b) {
        super.onCreate(b);
        setContentView(R.layout.act_main);

        try {
            // Registered as the current screen first, because tick and the request dialogs read
            // SpaQall.ctnow.
            SpaQall.ctnow = this;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

            // setUI must run before setActions, which attaches listeners to the views setUI binds.
            // Any exception in this block is only logged, and the later steps are then skipped.
            setUI();
            setActions();
            tickStart();

            {// *** FA_login
                Bundle bu = new Bundle();
                bu.putString("method", "login_FA");
                Act_Splash.mFirebaseAnalytics.logEvent("login", bu);
            }

            {// Firebase_Topic
                ArrayList<String> al_topic = new ArrayList<>();
                al_topic.add(SpaQall.hostName);
                al_topic.add(SpaQall.hostName + "_" + User.me.email.replace("@", "_"));
                al_topic.add(SpaQall.hostName + "_lan_" + User.me.deviceLan);
                al_topic.add(SpaQall.hostName + "_country_" + User.me.country.id);
                al_topic.add(SpaQall.hostName + "_android");

                // Each topic is subscribed separately. The listener logs the topic name on
                // success and shows a toast on failure.
                for (int i = 0; i < al_topic.size(); i++) {
                    String token = al_topic.get(i);
                    FirebaseMessaging.getInstance().subscribeToTopic(token).addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                            try {
                                if (!task.isSuccessful()) {
                                    All.toast("Can't register " + token, ct);
                                    return;
                                }
                                All.Logd("0948_1 =>" + token);
                            } catch (Exception e) {
                                All.toast("Can't register " + token, ct);
                            }
                        }
                    });
                }
            }

        } catch (Exception e) {
            All.Logd("13331 =>" + e.toString());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is static, so the one this instance started must be cancelled here or it
        // keeps firing after the activity is gone.
        if (cdt != null && cdt == cdt_mine) {
            cdt.cancel();
        }
        // Clear the shared current-screen reference only if no other activity has registered
        // itself since.
        if (SpaQall.ctnow == this) {
            SpaQall.ctnow = null;
        }
        // The static tab views are dropped only when this instance bound them, so a newer instance
        // keeps its own.
        if (rl_home != null && rl_home.getContext() == this) {
            rl_home = rl_money = rl_appt = rl_noti = rl_user = null;
        }
    }

    enum E_fgMode {home, money, appt, noti, user}

    /**
     * Binds the views and tags each tab view with its fragment; RLAction later passes that tag to
     * setFG.
     */
    void setUI() {
        e_fgMode = null;

        // general base UI
        {
            rl_home = findViewById(R.id.rl_home);
            rl_money = findViewById(R.id.rl_money);
            rl_appt = findViewById(R.id.rl_appt);
            rl_noti = findViewById(R.id.rl_noti);
            rl_user = findViewById(R.id.rl_user);
            fl_main = findViewById(R.id.fl_main);

            tv_home = findViewById(R.id.tv_home);
            tv_money = findViewById(R.id.tv_money);
            tv_appt = findViewById(R.id.tv_appt);
            tv_noti = findViewById(R.id.tv_noti);
            tv_user = findViewById(R.id.tv_user);

            tv_noti_count = findViewById(R.id.tv_noti_count);
            v_booking = findViewById(R.id.v_booking);

            iv_home = findViewById(R.id.iv_home);
            iv_money = findViewById(R.id.iv_money);
            iv_appt = findViewById(R.id.iv_appt);
            iv_noti = findViewById(R.id.iv_noti);
            iv_user = findViewById(R.id.iv_user);

            ll_bottom = findViewById(R.id.ll_bottom);

            rl_home.setTag(fg_home);
            rl_money.setTag(fg_money);
            rl_appt.setTag(fg_appt);
            rl_noti.setTag(fg_noti);
            rl_user.setTag(fg_user);

            al_fg.add(fg_home);
            al_fg.add(fg_money);
            al_fg.add(fg_appt);
            al_fg.add(fg_noti);
            al_fg.add(fg_user);

            // Fragments left in the manager, such as ones restored from saved state, are removed
            // first so the frame does not also hold old copies.
            for (Fragment fg_old : fragMgr.getFragments()) {
                fragMgr.beginTransaction().remove(fg_old).commit();
            }

            // All five fragments are added at once and afterwards only hidden or shown, so each
            // stays attached when the user switches tabs.
            for (Fragment fg : al_fg) {
                fragMgr.beginTransaction().add(R.id.fl_main, fg).commit();
            }
        }

        // all independent role UI
        {
            InitUI();
        }
    }

    /**
     * Sets the screen up for the login mode. Guests get no bottom bar. The starting tab is user
     * for the User and EAP_off modes and home for every other mode. A prompt appears if
     * notifications are disabled, and each mode may add its own dialog, toast or follow-up screen.
     */
    void InitUI() {
        ll_bottom.setVisibility(User.me.isGuest ? View.GONE : View.VISIBLE);
        Boolean is_User = SpaQall.e_login == E_LoginMode.User;
        Boolean is_EAP_on = SpaQall.e_login == E_LoginMode.EAP_on;
        Boolean is_EAP_off = SpaQall.e_login == E_LoginMode.EAP_off;
        Boolean is_QNC_on = SpaQall.e_login == E_LoginMode.QNC_on;
        Boolean is_QNC_off = SpaQall.e_login == E_LoginMode.QNC_off;
        Boolean is_OR = SpaQall.e_login == E_LoginMode.OR;

        // *** RL
        RLAction(is_User || is_EAP_off ? rl_user : rl_home);

        // *** 通知功能沒開, 提示開啟
        if (!(NotificationManagerCompat.from(ct).areNotificationsEnabled())) {
            D_OK dialog = new D_OK(ct);
            dialog.iv_icon.setImageResource(R.mipmap.remind);
            dialog.tv_title.setText(SpaQall.getLA("en_914"));
            dialog.tv_subTitle.setText(SpaQall.getLA("en_913"));
            dialog.show();
        }

        // *** EAP_on, EAP_off, QNC_on 提示
        if (is_EAP_on || is_EAP_off || is_QNC_on) {
            // EAP_on and QNC_on both show the qnc_on image with an empty title; only EAP_off gets
            // a title and its own image.
            D_Full dialog = new D_Full(ct);
            dialog.tv_title.setText(is_EAP_off ? SpaQall.getLA("en_1026") : "");
            dialog.iv.setImageResource(is_EAP_off ? R.mipmap.eap_off : R.mipmap.qnc_on);
            dialog.show();
        }

        // *** QNC_off
        if (is_QNC_off) {
            All.toast(SpaQall.getLA("en_1178"), ct);
        }

        // *** OR 提示
        if (is_OR) {
            // OR mode opens Act_PostRequest on top of this screen right after setup.
            Intent it = new Intent(ct, Act_PostRequest.class);
            ct.startActivity(it);
        }
    }

    void setActions() {
        // One listener serves all five tabs; RLAction tells them apart by the clicked view.
        View.OnClickListener ocl_RL = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RLAction(v);
            }
        };
        rl_home.setOnClickListener(ocl_RL);
        rl_money.setOnClickListener(ocl_RL);
        rl_appt.setOnClickListener(ocl_RL);
        rl_noti.setOnClickListener(ocl_RL);
        rl_user.setOnClickListener(ocl_RL);

        // tab labels
        {
            tv_home.setText(SpaQall.getLA("en_59"));    // ** 首頁
            tv_money.setText(SpaQall.getLA("en_1021")); // ***購點
            tv_appt.setText(SpaQall.getLA("en_1022"));  // *** 預約
            tv_noti.setText(SpaQall.getLA("en_86"));    // ***通知
            tv_user.setText(SpaQall.getLA("en_60"));    // ***我的
        }
    }

    /**
     * Maps the view to a tab mode, with home as the default for any other view. It then recolors
     * the labels, swaps the icons and shows the fragment stored in the view's tag.
     */
    void RLAction(View v) {
        E_fgMode mode = E_fgMode.home;

        // *** check mode
        if (v == rl_home) { // ** home
            mode = E_fgMode.home;
        } else if (v == rl_money) { // ** money 購點
            mode = E_fgMode.money;
        } else if (v == rl_appt) { // ** appt 預約
            mode = E_fgMode.appt;
        } else if (v == rl_noti) { // ** noti 通知
            mode = E_fgMode.noti;
        } else if (v == rl_user) { // ** user 我的
            mode = E_fgMode.user;
        }

        // Selecting the tab that is already current does nothing, so no fragment transactions are
        // repeated.
        if (e_fgMode == mode) {
            return;
        }
        e_fgMode = mode;

        // The active tab's label is black and the others are gray.
        tv_home.setTextColor(getResources().getColor(e_fgMode == E_fgMode.home ? R.color.black : R.color.gray));
        tv_money.setTextColor(getResources().getColor(e_fgMode == E_fgMode.money ? R.color.black : R.color.gray));
        tv_appt.setTextColor(getResources().getColor(e_fgMode == E_fgMode.appt ? R.color.black : R.color.gray));
        tv_noti.setTextColor(getResources().getColor(e_fgMode == E_fgMode.noti ? R.color.black : R.color.gray));
        tv_user.setTextColor(getResources().getColor(e_fgMode == E_fgMode.user ? R.color.black : R.color.gray));

        iv_home.setImageResource(e_fgMode == E_fgMode.home ? R.mipmap.home_on : R.mipmap.home_off);
        iv_money.setImageResource(e_fgMode == E_fgMode.money ? R.mipmap.home_money_on : R.mipmap.home_money_off);
        iv_appt.setImageResource(e_fgMode == E_fgMode.appt ? R.mipmap.home_appt_on : R.mipmap.home_appt_off);
        iv_noti.setImageResource(e_fgMode == E_fgMode.noti ? R.mipmap.home_noti_on : R.mipmap.home_noti_off);
        iv_user.setImageResource(e_fgMode == E_fgMode.user ? R.mipmap.home_user_on : R.mipmap.home_user_off);

        setFG((Fragment) (v.getTag()));
    }

    /**
     * Shows one fragment by hiding all five, the target included, and then showing the target.
     * Each step is a separate commit, and they are applied in order.
     */
    void setFG(Fragment fg) {
        fg_now = fg;
        for (Fragment fg_mem : al_fg) {
            fragMgr.beginTransaction().hide(fg_mem).commit();
        }
        fragMgr.beginTransaction().show(fg_now).commit();
    }

    void tickStart() {
        {// cdt 每五秒
            // Only one polling timer runs across instances, so an older one is cancelled first.
            if (cdt != null) {
                cdt.cancel();
                cdt = null;
            }
            // Runs for 20 days in int milliseconds: 1000*60*60*24*20 = 1,728,000,000, which is
            // under the int limit. It ticks every 5000 ms, and the activity finishes when the time
            // runs out.
            cdt = new CountDownTimer(1000 * 60 * 60 * 24 * 20, 5000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    tick();
                }

                @Override
                public void onFinish() {
                    finish();
                }
            };
            cdt.start();
            // Remember the timer this instance started, so onDestroy cancels only its own.
            cdt_mine = cdt;
        }
    }

    /**
     * Runs every five seconds. Polling is skipped while any app dialog is open or while one of the
     * listed screens is current; in those cases only a text listing the screen and its dialogs is
     * built.
     */
    void tick() {
        String s0 = "";
        if (SpaQall.appDialog.size() > 0) {
            s0 += "dialog " + SpaQall.ctnow.getClass() + "\n";
            for (int i = 0; i < SpaQall.appDialog.size(); i++) {
                Dialog dialog = SpaQall.appDialog.get(i);
                s0 += "  " + (i + 1) + ": " + dialog.getClass() + "\n";
            }
        } else {
            if (SpaQall.ctnow.getClass() == Act_Endchat.class // 這頁單獨消失不受影響
                    || SpaQall.ctnow.getClass() == Act_TimeStamp.class
                    || SpaQall.ctnow.getClass() == Act_Is_Public_Chat.class

                    || SpaQall.ctnow.getClass() == Act_Language.class
                    || SpaQall.ctnow.getClass() == Act_Purchase.class // 指所有前往購點功能或頁面
            ) {
                s0 += "ct_now " + SpaQall.ctnow.getClass() + "\n";
                for (int i = 0; i < SpaQall.appDialog.size(); i++) {
                    Dialog dialog = SpaQall.appDialog.get(i);
                    s0 += "  " + (i + 1) + ": " + dialog.getClass() + "\n";
                }
            } else { // 正常輪詢

                // Normal poll: asks the server for counts, ended chats and pending chat requests,
                // with request logging turned off.
                Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=User_Notify");
                post.ShowLog = false;
                post.postListener = new Post.PostListener() {
                    public void OnFinish(String S0) {
                        try {
                            JSONObject jo = new JSONObject(S0);
                            if (jo.getBoolean("Result")) {
                                JSONArray ar_talkerCO = jo.getJSONArray("ar_talkerCO");
                                JSONArray ar_CPCO = jo.getJSONArray("ar_CPCO");
                                int notiCount = jo.getInt("notiCount");
                                int consBookingCount = jo.getInt("consBookingCount");

                                // The badge shows the count and hides at 0; the booking dot shows
                                // whenever consBookingCount is nonzero.
                                tv_noti_count.setText(notiCount + "");
                                tv_noti_count.setVisibility(notiCount != 0 ? View.VISIBLE : View.GONE);
                                v_booking.setVisibility(consBookingCount != 0 ? View.VISIBLE : View.GONE);
                                // Priority order is an ended talker chat first, then an ended CP
                                // chat, then a chat request. Only the first entry of each array is
                                // used, and the rating screen opens only while this activity is
                                // the current screen.
                                if (ar_talkerCO.length() != 0) {
                                    if (SpaQall.ctnow.getClass() != Act_Main.class) {
                                        return;
                                    } else if (SpaQall.ctnow.getClass() == Act_Endchat.class) {
                                        return;
                                    } else {
                                        All.toast(SpaQall.getLA("en_437"), ct); // *** you have been rated
                                        ChatRoom rm_Was = new ChatRoom();
                                        rm_Was.setByJO(ar_talkerCO.getJSONObject(0));
                                        // The ended room is passed through Static_Data.End_Room
                                        // rather than through the intent.
                                        Static_Data.End_Room = rm_Was;
                                        Intent it2 = new Intent(ct, Act_Endchat.class);
                                        ct.startActivity(it2);
                                    }
                                } else if (ar_CPCO.length() != 0) {
                                    if (SpaQall.ctnow.getClass() != Act_Main.class) {
                                        return;
                                    } else if (SpaQall.ctnow.getClass() == Act_Endchat.class) {
                                        return;
                                    } else {
                                        All.toast(SpaQall.getLA("en_437"), ct); // *** you have been rated
                                        ChatRoom rm_Was = new ChatRoom();
                                        rm_Was.setByJO(ar_CPCO.getJSONObject(0));
                                        Static_Data.End_Room = rm_Was;
                                        Intent it2 = new Intent(ct, Act_Endchat.class);
                                        ct.startActivity(it2);
                                    }
                                } else {
                                    // A missing or null chatRequest means there is nothing to show
                                    // on this tick.
                                    if (jo.isNull("chatRequest")) {
                                        return;
                                    } else {
                                        JSONObject jo_chatRequest = jo.getJSONObject("chatRequest");
                                        ChatRequest chatReq = new ChatRequest();
                                        chatReq.setByJO(jo_chatRequest);
                                        // A request dialog is not stacked on top of another open
                                        // dialog; the request is dropped for this tick.
                                        if (SpaQall.isHaveDialog()) {
                                            return;
                                        }
                                        // A request with no OR value opens D_CPRequests and any
                                        // other opens D_ORRequest. Both open on the current screen
                                        // rather than on this activity.
                                        if (chatReq.OR == null) {
                                            new D_CPRequests(SpaQall.ctnow, chatReq).show();
                                        } else {
                                            new D_ORRequest(SpaQall.ctnow, chatReq).show();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            All.Logd("1856_513=>" + e.toString());
                        }
                    }
                };
                post.GO();

            }
        }
    }

    /**
     * Two back presses within 5000 ms exit the app. A press at t=10000 after one at t=7000 gives
     * 3000, which is not over 5000, so all activities finish and the process exits. Otherwise the
     * press only stores its time and shows a toast. Because lastTime starts at 0, the first press
     * always prompts.
     */
    @Override
    public void onBackPressed() {
        if (System.currentTimeMillis() - lastTime > 5000) {
            lastTime = System.currentTimeMillis();
            All.toast("再按一次退出APP", ct);
        } else {
            finishAffinity();
            System.exit(0);
        }
    }
}
