/*
 * Runs one timed chat session between the current user and one other participant, picking the room
 * from a shared static and working out which side of it the user is on. A 5-second poll posts the
 * id of the last message it saw and appends new messages to al_msg, which the inner adapter
 * renders. The first poll response that carries elapsed time starts the per-second clock, cancels
 * the 15-second timer that would otherwise clean up the room, and closes the waiting dialog. Text,
 * images and recorded voice clips are sent as POST requests, each followed by a fresh poll, so new
 * messages appear only through the poll. The session ends when the server reports "end", when the
 * time limit runs out, or from the menu dialog; each path goes through endChat, which opens the
 * end screen once.
 */
package com.android.spaqall;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_TimeStamp extends AppCompatActivity {
    /**
     * The activity itself serves as the Context for every dialog and request, and PickImage casts
     * it back to Activity to launch the picker.
     */
    Context ct = this;

    ///////////  View  ///////////
    View vRoot;

    ListView lv_msg;
    ImageView iv_photo;
    Button btn_mic;
    Button btn_msg;
    Button btn_img;
    Button btn_send;
    Button btn_menu;
    Button btn_video;

    ImageView iv_msg;
    ImageView iv_mic;

    ImageView iv_record;
    ImageView iv_stop;
    ImageView iv_bar;
    ImageView iv_trs;
    ImageView iv_go_bottom;

    View v_record_bar;
    TextView tv_Remaining;
    TextView tv_title;
    TextView tv_record_time;
    TextView tv_lan1;
    TextView tv_lan2;
    TextView tv_trs;

    LinearLayout ll_info;
    RelativeLayout rl_bar;
    RelativeLayout rl_BG;
    RelativeLayout rl_title;
    RelativeLayout rl_edit;
    RelativeLayout rl_img;
    RelativeLayout rl_titleBG;
    RelativeLayout rl_video;

    LinearLayout ll_voice;
    LinearLayout ll_select;

    EditText et_text;

    /**
     * Menu dialog; setUI wires its end callback to endChat, so ending from the menu takes the same
     * guarded path as the time limit.
     */
    D_Chatting d_chatting;
    /**
     * Shown as soon as the UI is built and dismissed only by the first poll response that carries
     * secPassed.
     */
    D_Waiting_Talker wait_talker;

    Window window;
    ///////////  Value  ///////////

    Adapter_Msg adapter_msg;

    /**
     * Read from SpaQall.TempRoom in onCreate and written back in onResume, so the static points at
     * this room while it is visible.
     */
    ChatRoom Chatting_Room;
    /**
     * The participant object for the current user: CP when Room_isCP is true, otherwise talker.
     */
    User room_me;
    /**
     * Seconds elapsed in the chat. Tick adds one each second, and every poll response with
     * secPassed overwrites it, so the server value resets the local count about every 5 seconds.
     */
    int secPassed = 0;

    /**
     * Last status given to StatusSend, used to skip repeats. It starts at watching, so a first
     * watching is never posted.
     */
    E_S TempStatus = E_S.watching;

    /**
     * Poll timer that calls getChat every 5 seconds.
     */
    CountDownTimer Timer;
    /**
     * Per-second clock that drives Tick. Started once, by the first poll response that carries
     * secPassed.
     */
    CountDownTimer stamp_timer;
    /**
     * Copies the title bar colour into the status bar while topColor's 5-second fade runs.
     */
    CountDownTimer statusBarColor_timer;

    ///// Voice Chat
    int record_bar_count = 0;
    /**
     * Non-null only between a successful startRecord and the matching stopRecord. onDestroy stops
     * it if it is still set.
     */
    MediaRecorder mediarecorder;

    CountDownTimer record_timer;
    /**
     * Session length in seconds. Stays 60 until a poll response supplies durationLimit.
     */
    int durationLimit = 60;
    /**
     * Milliseconds between record_timer ticks. At 50 ms, 20 ticks make one second, which is what
     * the time label in record_timer_initialization counts on.
     */
    int interval = 50;
    /**
     * Cooldown after a recording, converted from seconds to milliseconds for waiting_record_timer.
     * A setting of 2.5 becomes 2500.
     */
    int record_interSec = (int) (SpaQall.record_interSec * 1000);
    /**
     * Maximum length of one recording in milliseconds. It sets record_timer's total length, and
     * record_maxSec / interval is the number of steps the progress bar moves.
     */
    int record_maxSec = (int) (SpaQall.record_maxSec * 1000);
    CountDownTimer waiting_record_timer;
    /**
     * Seconds of cooldown left. It is set in seconds from SpaQall.record_interSec and goes down by
     * one on each waiting_record_timer tick; the record button's toast shows it as a double, for
     * example "2.0".
     */
    double waiting_record_count = 0;

    /**
     * Half-second lock that starts with each recording. While it runs, record_can_stop is false
     * and stopRecord returns without stopping.
     */
    CountDownTimer record_delay_timer;

    Boolean record_can_stop = false;
    /**
     * True during the cooldown after a recording. While it is set, taps on the record button only
     * show the countdown or do nothing.
     */
    Boolean waiting_record_show = false;
    /**
     * Set only after MediaRecorder.start succeeded and cleared by stopRecord. The record and stop
     * buttons check it.
     */
    Boolean recording = false;

    // Stamping
    CountDownTimer CheckUserTimer;
    /**
     * Keeps the one-time start steps in getChat (clock start, no-show cancel, list reveal) from
     * running a second time.
     */
    Boolean is_stamp_countdown = false;
    /**
     * Guard for endChat so a repeated trigger from Tick, the poll or the menu sends only one end
     * request. It is cleared again only when that request fails.
     */
    Boolean is_ending = false;
    /**
     * Messages in arrival order. The adapter reads this list directly, and duplicates are filtered
     * by id before an item is added.
     */
    ArrayList<ChatMsg> al_msg = new ArrayList<>();
    /**
     * Id of the last message in the most recent poll response. It is sent back as chatIndex with
     * each poll.
     */
    int index = 0;

    ///// NLP & NLP Color

    Boolean Room_isCP = false;
    /**
     * If the other side has no special role, this is true when the user is CP; otherwise it is
     * true only when the other side's role is mySuperPal.
     */
    Boolean is_me_charger = false;
    User other;
    /**
     * Starts at an out-of-range value so that the first real score always differs and triggers a
     * repaint in nlpCheck.
     */
    double nlpScore = -999;

    //////  doTrans ///////

    Boolean doTrans = false;
    /**
     * Keyboard state as last seen by the layout listener, so that keyBoardUI and the watching
     * status run only when the state changes.
     */
    Boolean is_key_up = false;
    /**
     * True while a ChatVoice_Check request is pending. The record button refuses to start while it
     * is set.
     */
    Boolean is_in_translation_voice = false;
    /**
     * Dots appended to the other side's status label. Tick grows it by one dot each second, from
     * three to six, then starts again at three.
     */
    String typing_text = "...";
    /**
     * True when the two chat languages in the last poll are equal. A new voice clip then skips the
     * translation check.
     */
    Boolean is_same_lan = false;

    CountDownTimer other_typing;

    /**
     * Back is swallowed, so the screen is left only through endChatFinish or ExitRoom, both of
     * which call finish.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The order of steps matters: the room and the other participant must be resolved before
     * setUI, because setUI calls other.updateUI; setUI must find the views before setActions
     * attaches listeners and starts the timers; getChat then polls once right away instead of
     * waiting for the first 5-second tick.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_time_stamp);

        Chatting_Room = SpaQall.TempRoom;

        //////// status bar /////////////
        window = getWindow();
        // Clearing the translucent flag and letting the window draw the bar background are what
        // make the later setStatusBarColor calls take effect; FLAG_KEEP_SCREEN_ON stops the
        // display from sleeping during the chat.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ////////////// Room Talker ///////////////
        Room_isCP = (Chatting_Room.CP.Id == User.me.Id);
        // The user counts as CP when the ids match and as talker otherwise; other is always the
        // opposite side and is used for the photo, name and language in the UI.
        other =Room_isCP ? Chatting_Room.talker :  Chatting_Room.CP;
        room_me = Room_isCP ? Chatting_Room.CP:Chatting_Room.talker;

        // Example: if other.spRole is none and the user is CP, this is true; if other has a role,
        // only mySuperPal gives true, whatever side the user is on.
        is_me_charger = other.spRole==User.SPRole.none ? Room_isCP:other.spRole==User.SPRole.mySuperPal;

        // The other side's status comes by push for this room only; an earlier room's is dropped.
        Static_Data.Chat_Status = "";

        //////////////// doTrans //////////
        if (User.me.al_lan.size() > 0)
            Static_Data.use_lancode = User.me.al_lan.get(0).code;

        setUI();
        setActions();
        getChat();
        ConsNotify();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // endChatFinish checks ctnow to see whether the end screen is already in front.
        SpaQall.ctnow = this;
        SpaQall.TempRoom = Chatting_Room;
    }

    @Override
    protected void onDestroy() {
        // Every timer is cancelled here so that no tick can poll, end the chat or clean up the
        // room after the screen is gone. A recorder that is still set is stopped and released.
        super.onDestroy();

        if (Timer != null)
            Timer.cancel();

        if (record_timer != null)
            record_timer.cancel();

        if (stamp_timer != null)
            stamp_timer.cancel();

        if (record_timer != null)
            record_timer.cancel();

        if (other_typing != null)
            other_typing.cancel();

        if (statusBarColor_timer != null)
            statusBarColor_timer.cancel();

        if (record_delay_timer != null)
            record_delay_timer.cancel();

        if (CheckUserTimer != null)
            CheckUserTimer.cancel();

        if (waiting_record_timer != null)
            waiting_record_timer.cancel();

        if (mediarecorder != null) {
            mediarecorder.stop();
            mediarecorder.release();
            mediarecorder = null;
        }

        // Toggles the shared ChatMsg flag, just as startRecord does when a recording begins.
        ChatMsg.all_flag = !ChatMsg.all_flag;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permission, grantResult);

        // Device_authority asks for one permission per request, so only the first entry of the
        // result arrays is checked.
        if (permission[0].equals(Manifest.permission.RECORD_AUDIO)) {
            if (grantResult[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(getApplicationContext(), "Application will not have audio on record", Toast.LENGTH_SHORT).show();
            }
        } else if (permission[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && grantResult[0] != PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getApplicationContext(), "Application will not have EXTERNAL_STORAGE on record", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The waiting dialog comes up before the views are looked up, so it covers the screen until
     * the first poll that carries the elapsed time.
     */
    void setUI() {
        wait_talker = new D_Waiting_Talker(ct);
        wait_talker.show();

        // Root view handed to other.updateUI and SpaQall.LanUI so they can find their own child
        // views.
        vRoot = findViewById(android.R.id.content).getRootView();
        lv_msg = findViewById(R.id.lv_msg);
        iv_photo = findViewById(R.id.iv_photo);
        btn_img = findViewById(R.id.btn_img);
        btn_mic = findViewById(R.id.btn_mic);
        btn_msg = findViewById(R.id.btn_msg);
        btn_send = findViewById(R.id.btn_send);
        btn_menu = findViewById(R.id.btn_menu);
        btn_video = findViewById(R.id.btn_video);
        iv_msg = findViewById(R.id.iv_msg);
        iv_mic = findViewById(R.id.iv_mic);
        iv_record = findViewById(R.id.iv_record);
        iv_stop = findViewById(R.id.iv_stop);
        iv_bar = findViewById(R.id.iv_bar);
        iv_trs = findViewById(R.id.iv_trs);
        iv_go_bottom = findViewById(R.id.iv_go_bottom);
        v_record_bar = findViewById(R.id.v_record_bar);
        tv_Remaining = findViewById(R.id.tv_Remaining);
        tv_title = findViewById(R.id.tv_title);
        tv_record_time = findViewById(R.id.tv_record_time);
        tv_lan1 = findViewById(R.id.tv_lan1);
        tv_lan2 = findViewById(R.id.tv_lan2);
        tv_trs = findViewById(R.id.tv_trs);
        ll_info = findViewById(R.id.ll_info);
        rl_bar = findViewById(R.id.rl_bar);
        rl_BG = findViewById(R.id.rl_BG);
        rl_title = findViewById(R.id.rl_title);
        rl_edit = findViewById(R.id.rl_edit);
        rl_img = findViewById(R.id.rl_img);
        rl_titleBG = findViewById(R.id.rl_titleBG);
        rl_video = findViewById(R.id.rl_video);
        ll_voice = findViewById(R.id.ll_voice);
        ll_select = findViewById(R.id.ll_select);
        et_text = findViewById(R.id.et_text);


        // The menu's end callback goes into endChat, which shows its own loading dialog and
        // ignores repeated calls.
        d_chatting = new D_Chatting(ct, Chatting_Room);
        d_chatting.lsn = new D_Chatting.LSN() {
            @Override
            public void end() {
                endChat();
            }
        };

        /////  List  /////
        adapter_msg = new Adapter_Msg(ct);
        lv_msg.setAdapter(adapter_msg);

        // Fills the header with the other participant's data, then applies the localized texts.
        other.updateUI(ct, vRoot);
        SpaQall.LanUI(ct, vRoot, new int[]{107});

        et_text.setHint(SpaQall.getLA("en_139"));
        tv_trs.setText(SpaQall.getLA("en_818"));
        tv_title.setText(SpaQall.getLA("en_138"));
        // The feeling panel shows only when the talker has nlpOn; the image button only in rooms
        // with isCons; the video button only in those rooms when the user is not isCons.
        d_chatting.rl_feel.setVisibility(Chatting_Room.talker.nlpOn ? View.VISIBLE : View.GONE);
        rl_img.setVisibility(Chatting_Room.isCons ? View.VISIBLE : View.GONE);
        rl_video.setVisibility(Chatting_Room.isCons && !User.me.isCons ? View.VISIBLE : View.GONE);
    }

    void setActions() {

        //// go bottom
        iv_go_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posted to the list's queue so that the selection runs after any pending layout;
                // selecting count - 1 jumps to the newest message.
                lv_msg.post(new Runnable() {
                    @Override
                    public void run() {
                        lv_msg.setSelection(adapter_msg.getCount() - 1);
                    }
                });

            }
        });

        iv_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                other.profile(ct);
            }
        });

        // The mic and message buttons swap between the voice panel and the text editor and flip
        // the two tab icons to match.
        btn_mic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_msg.setImageResource(R.mipmap.msg_untrigger);
                iv_mic.setImageResource(R.mipmap.mic_trigger);

                ll_voice.setVisibility(View.VISIBLE);
                rl_edit.setVisibility(View.GONE);
            }
        });

        btn_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iv_msg.setImageResource(R.mipmap.msg_trigger);
                iv_mic.setImageResource(R.mipmap.mic_untrigger);

                rl_edit.setVisibility(View.VISIBLE);
                ll_voice.setVisibility(View.GONE);
            }
        });

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SendMsg returns at once for blank or whitespace-only text.
                SendMsg(et_text.getText().toString());
            }
        });

        btn_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PickImage();
            }
        });


        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d_chatting.animation_show();
            }
        });

        btn_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Video is offered only when the room's CP is a consultant. It needs more than 30
                // minutes left and at least one of the two link fields set.
                if (Chatting_Room.CP.isCons) {
                    Boolean has_gm = Chatting_Room.CP.consdata.linkGM != null;
                    Boolean has_zoom = Chatting_Room.CP.consdata.linkZoom != null;

                    // Same minute count as Tick: remaining seconds / 60, plus one. Example:
                    // durationLimit 3600 and secPassed 1900 give 1700 seconds, 28 + 1 = 29
                    // minutes, so the first check below refuses the call.
                    int XSec = durationLimit - secPassed;
                    int XMin = (int) (XSec / 60) + 1;
                    All.Logd("115=>" + Chatting_Room.CP.username);
                    All.Logd("116=>" + has_gm);
                    All.Logd("117=>" + has_zoom);

                    if (XMin <= 30) {
                        All.toast(SpaQall.getLA("en_1434"), ct);
                        return;
                    }

                    if (!has_gm && !has_zoom) {
                        All.toast(SpaQall.getLA("en_1435"), ct);
                        return;
                    }


                    // The video screen gets its context and its user through these statics rather
                    // than through the Intent.
                    SpaQall.TempCT = ct;
                    SpaQall.TempUser = Chatting_Room.CP;
                    Intent i = new Intent(ct, Act_VideoChat.class);
                    ct.startActivity(i);
                }


            }
        });


        iv_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tap states in order of priority: a pending translation check gives a toast;
                // during the cooldown a toast shows the seconds left, or nothing happens once the
                // count has reached zero and the flag is still set; during a recording nothing
                // happens; otherwise recording starts.
                if (is_in_translation_voice) {
                    All.toast(SpaQall.getLA("en_432"), ct);
                } else if (waiting_record_show) {
                    if (waiting_record_count > 0) {
                        All.toast("Waiting for " + waiting_record_count + " seconds to record", ct);
                    } else {
                        return;
                    }
                } else if (recording) {
                    return;
                } else {
                    startRecord();
                }
            }
        });

        iv_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping is tried only while recording, and stopRecord itself also waits out the
                // half-second lock after the start.
                if (recording) {
                    stopRecord();
                } else {
                    return;
                }
            }
        });

        et_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: typing the first character gives start 0 and count 1, so watching is
                // sent; typing the third gives start 2, so typing is sent; pasting "hello" into an
                // empty field gives count 5, so typing is sent. Clearing the field after a send
                // gives start 0 and count 0, so watching is sent. StatusSend drops a status equal
                // to the last one.
                if (start > 1 || count > 1) {
                    StatusSend(E_S.typing);
                } else {
                    StatusSend(E_S.watching);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The root view height minus the content view height grows when the soft
                        // keyboard pushes the content up; a difference above 500 pixels is taken
                        // as keyboard open.
                        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        if (heightDiff > 500) {
                            if (is_key_up == false) {
                                All.Logd("key up");
                                keyBoardUI(true);
                            }
                            is_key_up = true;
                            // ! KeyBoard is open
                        } else if (is_key_up == true) {
                            All.Logd("key down");
                            keyBoardUI(false);
                            StatusSend(E_S.watching);
                            is_key_up = false;
                        }
                    }
                });

        // InitTimer must run first because it creates the timer objects. CheckUserTimer runs for
        // 15 seconds and cleans up the room unless the first timed poll response cancels it.
        InitTimer();
        Timer.start();
        CheckUserTimer.start();
    }

    void InitTimer() {


        // 432000000 ms is five days, so in practice this poll runs until onDestroy cancels it.
        Timer = new CountDownTimer(432000000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
                getChat();
            }

            @Override
            public void onFinish() {

            }
        };


        // Same five-day span with one-second ticks. getChat starts it only once, guarded by
        // is_stamp_countdown.
        stamp_timer = new CountDownTimer(432000000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                Tick();
            }

            @Override
            public void onFinish() {

            }
        };

        // Lasts 5 seconds with 100 ms ticks to match topColor's 5-second fade. Each tick reads the
        // title bar's current animated colour; this cast needs that background to be a
        // ColorDrawable.
        statusBarColor_timer = new CountDownTimer(5000, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                int mInt = ((ColorDrawable) rl_title.getBackground()).getColor();
                window.setStatusBarColor(mInt);
            }

            @Override
            public void onFinish() {

            }
        };



        // The cooldown runs record_interSec milliseconds; each one-second tick lowers the count
        // shown in the toast, and the finish clears the flag that blocks the record button.
        waiting_record_timer = new CountDownTimer(record_interSec, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                waiting_record_count = waiting_record_count - 1;
            }

            @Override
            public void onFinish() {
                waiting_record_show = false;
                cancel();
            }
        };

        // The first tick after start sets record_can_stop to false and the finish sets it to true,
        // so a stop within about 500 ms of starting is ignored.
        record_delay_timer = new CountDownTimer(500, 100) {
            @Override
            public void onTick(long millisUntilFinished) {
                record_can_stop = false;
            }

            @Override
            public void onFinish() {
                record_can_stop = true;
            }
        };


        // Total length and interval are both 15000 ms, so only onFinish matters: if no poll
        // response with secPassed has cancelled it by then, ExitRoom runs.
        CheckUserTimer = new CountDownTimer(2500* 6,2500* 6) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                ExitRoom();
            }
        };
    }

    /**
     * Runs every second from stamp_timer. It updates the remaining-minutes text, warns at two
     * marks, ends the chat at the limit, and refreshes the title.
     */
    void Tick() {

        secPassed++;
        int XSec = durationLimit - secPassed;
        // Example: durationLimit 1800 and secPassed 1201 give 599 seconds left, and 599 / 60 = 9,
        // plus one, shows 10 minutes.
        int XMin = (int) (XSec / 60) + 1;
        tv_Remaining.setText(SpaQall.getLA("en_1235").replaceAll("ZZ", XMin + ""));

        // Warns twice near the 10-minute mark (599 and 597 seconds left, both shown as 10) and
        // twice near the 5-minute mark (299 and 297, both shown as 5). Because the poll can
        // overwrite secPassed, an exact second can be skipped or hit again.
        if (XSec == (60 * 10) - 1 ||
                XSec == (60 * 10) - 3 ||
                XSec == (60 * 5) - 1 ||
                XSec == (60 * 5) - 3) {

            All.toast(
                    SpaQall.getLA("en_539").replace(
                            "####", XMin + ""),
                    ct);
        }

        // Once the limit is reached this calls endChat on every later tick until the screen
        // finishes; the is_ending flag turns those repeats into no-ops.
        if (secPassed >= durationLimit) {
            endChat();
        }
        // Chat_Status is pushed in for this room. Each known state replaces the title with its
        // label plus the growing dots; any other value shows the plain title with the elapsed time
        // as hh:mm:ss.
        switch (Static_Data.Chat_Status) {
            case "talking":
                tv_title.setText(SpaQall.getLA("en_696") + typing_text);
                break;
            case "listening":
                tv_title.setText(SpaQall.getLA("en_949") + typing_text);
                break;
            case "typing":
                tv_title.setText(SpaQall.getLA("en_98") + typing_text);
                break;
            default:
                tv_title.setText(SpaQall.getLA("en_138") + " " + Hour_System(secPassed));
                break;
        }

        // Cycle: "..." to "...." to "....." to "......", then back to "...".
        typing_text = !typing_text.equals("......") ? typing_text + "." : "...";
    }


    void keyBoardUI(Boolean keyboardup)
    {
        // While the keyboard is up, the info row and the title background are hidden to leave room
        // for the message list.
        ll_info.setVisibility(keyboardup ? View.GONE : View.VISIBLE);
        rl_titleBG.setVisibility(keyboardup ? View.GONE : View.VISIBLE);
    }


    void LanUI(String lanCode) {
        // Needs at least two languages on the other participant; with fewer, the labels stay
        // unchanged. If lanCode matches the first language, the two names show in stored order;
        // otherwise they are swapped.
        if (other.al_lan.size() > 1) {

            Boolean isFirst = lanCode.equals(other.al_lan.get(0).code);
            String lan1 = other.al_lan.get(0).name;
            String lan2 = other.al_lan.get(1).name;

            if (tv_lan1 != null)
                tv_lan1.setText(isFirst ? lan1 : lan2);
            if (tv_lan2 != null)
                tv_lan2.setText(isFirst ? lan2 : lan1);

        }
    }


    void doTransUI() {
        // Icon, label and colour show whether the server has turned translation on for this room;
        // getChat calls this whenever the response has doTrans.
        iv_trs.setImageResource(doTrans ? R.mipmap.trs_blue : R.mipmap.trs_gray);
        tv_trs.setText(SpaQall.getLA(doTrans ? "en_818" : "en_271"));
        tv_trs.setTextColor(getResources().getColor(doTrans ? R.color.blueLogin : R.color.gray));
    }


    /**
     * The picked image comes back in onActivityResult under All.RC_PhotoSelect. Any exception
     * while launching the picker is dropped, and no picker opens.
     */
    void PickImage() {
        try {
            Intent i = new Intent();
            i.setType("image/*");
            i.setAction(Intent.ACTION_GET_CONTENT);
            i.putExtra("viewId", 0);
            ((Activity) ct).startActivityForResult(i, All.RC_PhotoSelect);
        } catch (Exception ex) {
        }

    }

    /**
     * The message is not added locally; a successful send triggers a poll, and the message arrives
     * through getChat like any other.
     */
    void SendMsg(String s) {

        if (s.trim().isEmpty()) return;


        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ChatMsg_Create");
        post.AddField("chatRoomId", Chatting_Room.id + "");
        post.AddField("text", s);


        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    // On a false Result or a response that cannot be parsed, the user gets a short
                    // toast and the full details go to the server log through debug_test.
                    if (jo.getBoolean("Result")) {
                        getChat();
                    } else {
                        All.toast("( Network signal is unstable !!) (code:2)", ct);
                        String msg = "( Network signal is unstable !!)\n" +
                                " (code:2)" +
                                " error=>" + jo.getString("Msg") +
                                "Response" + response;
                        debug_test(msg);

                    }
                } catch (Exception ex) {
                    All.toast("( Network signal is unstable !!) (code:errx)", ct);
                    String msg = "( Network signal is unstable !!)(code:errx) \n" +
                            " error =>" + ex.toString() +
                            "Response" + response;
                    debug_test(msg);

                }
            }
        };

        post.GO();
        // The field is cleared right after post.GO() returns, without waiting for the response.
        et_text.setText("");
    }

    /**
     * Sending an image takes two steps: this call uploads the file and gets a server file name
     * back; the confirm dialog then previews the "_512" version, and only its OK button sends the
     * chat message through SendImg. Closing the dialog leaves the upload without a message.
     */
    void ChatMsgImgUpload(final File f) {

        D_Loading load = new D_Loading(ct,60);
        load.show();

        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ChatMsgImg_Create");
        post.AddField("chatRoomId", Chatting_Room.id + "");
        post.AddFile("filename", f, "myfile[]");

        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String response) {
                try {
                    // Dismissed before parsing, so the loading dialog closes on any response,
                    // including one that cannot be parsed.
                    load.dismiss();
                    JSONObject jo = new JSONObject(response);

                    if (jo.getBoolean("Result")) {
                        try {
                            String StrUrl = All.rootUrl + "/upload/chatImg/" + jo.getString("fileName") + "_512";

                            URL url = new URL(StrUrl);
                            final String fileName = jo.getString("fileName");
                            final D_Image_YN yn = new D_Image_YN(ct, url);
                            yn.btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    SendImg(fileName);
                                    yn.dismiss();

                                }
                            });
                            yn.show();
                        } catch (Exception ex) {
                            All.Logd("0425=>" + ex.toString());

                        }

                    } else {
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception ex) {
                    All.Logd("102779=>" + ex.toString());
                }
            }
        };
        post.GO();
    }

    /**
     * Uses the same endpoint as text messages, with empty text and the uploaded image's file name
     * in imgFN; a successful send triggers a poll.
     */
    void SendImg(String imgName) {

        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ChatMsg_Create");
        post.AddField("chatRoomId", Chatting_Room.id + "");
        post.AddField("text", "");
        post.AddField("imgFN", imgName);

        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getBoolean("Result")) {
                        getChat();
                    } else {
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception ex) {
                    All.toast("( Network signal is unstable !!) \n Please try again", ct);
                }
            }
        };

        post.GO();
    }


////////////////////  Voice Chat  ///////////////////////////


    void record_timer_initialization() {
        // Pixels the bar moves per tick: the track width minus half the bar width, divided by the
        // tick count. Example: a 1000 px track, a 40 px bar, record_maxSec 60000 and interval 50
        // give (1000 - 20) / 1200, about 0.82 px per tick. It is computed at each recording start
        // so it uses the current laid-out widths.
        final float bar_remove = ((float) rl_bar.getWidth() - iv_bar.getWidth() / 2) / (record_maxSec / interval);

        record_timer = new CountDownTimer(record_maxSec, interval) {
            @Override
            public void onTick(long millisUntilFinished) {
                try {
                    record_bar_count = record_bar_count + 1;
                    // Position is absolute (step size times tick count), so a late tick does not
                    // add drift.
                    iv_bar.setX(bar_remove * record_bar_count);

                    // 20 ticks of 50 ms make one second
                    if (record_bar_count % 20 == 0) {
                        String time;
                        // Example: tick 240 gives 240 / 20 = 12 seconds, shown as "00:12"; tick
                        // 100 gives 5, padded to "00:05".
                        String string_record_count = "" + record_bar_count / 20;
                        if (record_bar_count / 20 < 10) {
                            time = "00:0" + string_record_count;
                        } else time = "00:" + string_record_count;
                        tv_record_time.setText(time);
                    }
                } catch (Exception ex) {
                    All.Logd("41973" + ex.toString());
                }
            }

            @Override
            public void onFinish() {
                // At the maximum length the recording stops on its own. By then the half-second
                // lock has long run out, so stopRecord goes through.
                record_bar_count = 0;
                stopRecord();
            }
        };
    }


    /**
     * Runtime permissions exist from API 23 (M) on. Audio is asked for first, and storage only
     * once audio is granted, so each tap asks for at most one permission, under request code 1.
     */
    void Device_authority() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int audioPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            int readExternalStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (audioPermission != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "App required access to audio", Toast.LENGTH_SHORT).show();
                requestPermissions(
                        new String[]{
                                Manifest.permission.RECORD_AUDIO
                        }, 1);
            } else if (readExternalStoragePermission != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "App required access to audio file", Toast.LENGTH_SHORT).show();
                requestPermissions(
                        new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                        }, 1);
            }
        }


    }

    void startRecord() {
        try {

            // Only one missing permission is requested per tap, audio first. The check below
            // returns while audio is missing, so recording needs another tap after access is
            // granted.
            Device_authority();
            if (!checkPermissionFromDevice())
                return;

            //create app folder in fileDir
            File dir2 = new File(ct.getFilesDir() + "/SpaQall");
            if (!dir2.exists()) {
                dir2.mkdir();
            }

            //if there is the same file, delete it when re record
            File rm_file = new File(ct.getFilesDir() + "/SpaQall/Newrecord.mp4");
            if (rm_file.exists()) {
                rm_file.delete();
            }

            //start record
            mediarecorder = new MediaRecorder();
            mediarecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mediarecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mediarecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

            // AAC at 192 kbps and 44.1 kHz in an MPEG-4 container.
            mediarecorder.setAudioEncodingBitRate(192000);
            mediarecorder.setAudioSamplingRate(44100);
            mediarecorder.setOutputFile(rm_file.getAbsolutePath());

            mediarecorder.prepare();
            mediarecorder.start();
            ChatMsg.all_flag = !ChatMsg.all_flag;

            iv_record.setImageResource(R.mipmap.record_off);
            iv_stop.setImageResource(R.mipmap.stop_on);
            iv_bar.setImageResource(R.mipmap.mic_bar_black);
            v_record_bar.setBackgroundColor(getResources().getColor(R.color.black));
            ll_select.setVisibility(View.GONE);

            // The timer is rebuilt at each start so the bar step uses the current widths. The
            // half-second lock starts together with it.
            record_timer_initialization();
            record_timer.start();
            record_delay_timer.start();
            // Set only after start succeeded; any exception above skips this and the catch leaves
            // it false.
            recording = true;

            // Tells the other side the user is talking; stopRecord sends watching again.
            StatusSend(E_S.talking);
        } catch (Exception ex) {
            All.toast("0701 =>" + ex.toString(), ct);
            recording = false;
        }

    }

    void stopRecord() {
        try {
            // Returns within the first half second of a recording, and the recording keeps going.
            if (!record_can_stop)
                return;
            recording = false;
            // Starts the cooldown: the count in seconds for the toast, the flag for the record
            // button, and the timer that clears the flag.
            waiting_record_count = SpaQall.record_interSec;
            waiting_record_show = true;
            waiting_record_timer.start();

            iv_bar.setX(0);
            record_bar_count = 0;
            record_timer.cancel();
            ll_select.setVisibility(View.VISIBLE);

            iv_record.setImageResource(R.mipmap.record_on);
            iv_stop.setImageResource(R.mipmap.stop_off);
            iv_bar.setImageResource(R.mipmap.mic_bar_gray);
            tv_record_time.setText("00:00");
            v_record_bar.setBackgroundColor(getResources().getColor(R.color.gray));

            // Status goes back to watching before the recorder is touched, so it is sent even if
            // stop throws below.
            StatusSend(E_S.watching);

            // If stop throws, for example when too little audio was captured, the catch only shows
            // a toast and nothing is uploaded.
            mediarecorder.stop();
            mediarecorder.release();
            mediarecorder = null;

            File f = new File(ct.getFilesDir() + "/SpaQall/Newrecord.mp4");
            if (f.exists())
                update_record(f);
        } catch (Exception ex) {
            All.toast("0712 =>" + ex.toString(), ct);
        }


    }


    /**
     * Uploads the clip to User_UploadVoice without a room id. The returned file name then goes
     * either through the translation check, when translation is on and the languages differ, or
     * straight to chatVoice_Create with no text.
     */
    void update_record(final File f) {

        D_Loading load = new D_Loading(ct);
        load.show();

        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=User_UploadVoice");
        post.AddFile("filename", f, "myfile[]");

        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String response) {
                try {
                    load.dismiss();

                    JSONObject jo = new JSONObject(response);

                    // On a false Result or an unparsable response, the clip is not sent; a toast
                    // appears and the details go to the server log.
                    if (jo.getBoolean("Result")) {

                        String voiceFN = jo.getString("fileName");

                        if (doTrans && !is_same_lan)
                            chatVoice_Check(voiceFN);
                        else
                            chatVoice_Create(voiceFN, false, "");
                    } else {
                        All.toast("( Network signal is unstable !!) (code:4)", ct);

                        String msg = "( Network signal is unstable !!) " +
                                "(code:4)\n " +
                                "Error=>" + jo.getString("Msg");
                        msg += "\n Response : " + response;
                        debug_test(msg);
                    }
                } catch (Exception e) {
                    All.toast("( Network signal is unstable !!) (code:5)", ct);

                    String msg = "( Network signal is unstable !!) " +
                            "(code:5)\n " +
                            "Error =>" + e.toString();
                    msg += "\n Response : " + response;
                    debug_test(msg);


                }
            }
        };
        post.GO();
    }

    /**
     * While this check is pending, is_in_translation_voice blocks new recordings, and the request
     * may take up to 60 seconds. Its result dialog lets the user edit the text before sending.
     */
    void chatVoice_Check(final String voiceFN) {
        All.toast(SpaQall.getLA("en_695"), ct);
        is_in_translation_voice = true;

        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ChatVoice_Check");
        post.AddField("chatRoomId", Chatting_Room.id + "");
        post.AddField("voiceFN", voiceFN + "");
        post.timeOut = 60000;

        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String response) {
                try {
                    // Cleared first so that every response path, including a failed parse,
                    // unblocks the record button.
                    is_in_translation_voice = false;
                    JSONObject jo = new JSONObject(response);

                    if (jo.getBoolean("Result")) {

                        String navText = jo.getString("navText");

                        // The listener is attached after show; its callbacks are read only when
                        // the user acts in the dialog.
                        final D_Trs_Result res = new D_Trs_Result(ct, Chatting_Room.id, voiceFN, navText);
                        res.tv_title.setText(SpaQall.getLA("en_338"));
                        res.show();
                        res.lsn = new D_Trs_Result.LSN() {
                            @Override
                            public void get_msg() {
                                // Sends the clip with whatever text is in the dialog's field at
                                // the time of the tap, edited or not.
                                chatVoice_Create(voiceFN, true, res.et_text.getText().toString());
                                res.dismiss();

                            }

                            @Override
                            public void cancel() {
                                // Cancelling ends the cooldown at once, so the user can record
                                // again without waiting.
                                waiting_record_show = false;
                                waiting_record_timer.cancel();
                            }
                        };
                    } else {
                        All.toast("085=>" + jo.getString("Msg"), ct);
                        debug_test("085=>" + jo.getString("Msg"));
                    }
                } catch (Exception e) {
                    // After an exception the cooldown restarts and an empty result dialog opens,
                    // so the user can still send the clip with typed text or cancel it.
                    waiting_record_count = SpaQall.record_interSec;
                    waiting_record_show = true;
                    waiting_record_timer.start();
                    is_in_translation_voice = false;

                    final D_Trs_Result res = new D_Trs_Result(ct, Chatting_Room.id, voiceFN, "");
                    res.show();
                    res.lsn = new D_Trs_Result.LSN() {
                        @Override
                        public void get_msg() {
                            // In this fallback, the text the user typed is sent with the voice.
                            chatVoice_Create(voiceFN, true, res.et_text.getText().toString());
                            res.dismiss();
                        }

                        @Override
                        public void cancel() {
                            // This cancel also clears recording, unlike the cancel in the success
                            // path.
                            recording = false;
                            waiting_record_show = false;
                            waiting_record_timer.cancel();
                        }
                    };


                    All.toast("( Network signal is unstable !!) (code:6)", ct);
                    String msg = "( Network signal is unstable !!) " +
                            "(code:6)\n " +
                            "NetWork Error 7171 =>" + e.toString();
                    msg += "\n Response:" + response;
                    debug_test(msg);

                }
            }
        };
        post.GO();


    }


    /**
     * navText is added only when do_trans is true, so a clip sent without translation carries just
     * the room and file name. On success a poll picks up the new message.
     */
    void chatVoice_Create(final String voiceFN, boolean do_trans, String navText) {

        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ChatVoice_Create");
        if (do_trans)
            post.AddField("navText", navText + "");
        post.AddField("chatRoomId", Chatting_Room.id + "");
        post.AddField("voiceFN", voiceFN + "");


        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String response) {
                try {
                    JSONObject jo = new JSONObject(response);

                    if (jo.getBoolean("Result")) {

                        getChat();
                    } else {
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    All.toast("( Network signal is unstable !!) (code:7) \n " +
                            "Please try again", ct);

                    String msg = "( Network signal is unstable !!) " +
                            "(code:7)  \n " +
                            "NetWork Error 7718=> " + e.toString();
                    msg += "\n Response:" + response;
                    debug_test(msg);

                }
            }
        };
        post.GO();

    }

    /**
     * Central poll, run once from onCreate, every 5 seconds from Timer, and after each successful
     * send. It applies the room status, translation flag, time, languages, feeling score and new
     * messages from one response.
     */
    void getChat() {

        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ChatRoom_Refresh");
        post.AddField("chatRoomId", Chatting_Room.id + "");
        post.AddField("chatIndex", index + "");
        post.ShowLog = false;
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String response) {
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getBoolean("Result")) {

                        String status = jo.getString("status");
                        String chatlanCP = jo.getString("chatLanCP");
                        String chatlanTK = jo.getString("chatLanTalker");


                        // An "end" status starts ending, but the rest of the response is still
                        // applied; endChat's guard keeps repeated "end" polls to a single request.
                        if (status.equals("end")) {
                            endChat();
                        }

                        // Everything below depends on doTrans being present, and messages also
                        // depend on secPassed. A response without them changes neither the clock
                        // nor the list, but it can still end the chat.
                        if (!jo.isNull("doTrans")) {
                            doTrans = jo.getInt("doTrans") == 1;
                            doTransUI();

                            if (!jo.isNull("secPassed")) {

                                secPassed = jo.getInt("secPassed");

                                if (!jo.isNull("durationLimit")) {
                                    durationLimit = jo.getInt("durationLimit");
                                }


                                // The if only copies the new value; the result is the same as
                                // assigning it directly.
                                Boolean is_same_lan_new = chatlanCP.equals(chatlanTK);
                                if (is_same_lan_new != is_same_lan) {
                                    is_same_lan = is_same_lan_new;
                                }

                                // The language of the other participant: the talker's when the
                                // user is CP, the CP's otherwise.
                                String lancode = Room_isCP ? chatlanTK : chatlanCP;
                                LanUI(lancode);


                                // Runs once, on the first response with secPassed: it starts the
                                // per-second clock, stops the 15-second no-show timer, shows the
                                // list and closes the waiting dialog.
                                if (!is_stamp_countdown) {
                                    is_stamp_countdown = true;
                                    stamp_timer.start();
                                    CheckUserTimer.cancel();

                                    ///// Show List View
                                    lv_msg.setVisibility(View.VISIBLE);
                                    wait_talker.dismiss();

                                    if (Chatting_Room.isCons) {
                                        String word_to_display = SpaQall.getLA("en_842") + "\n";
                                        word_to_display += SpaQall.getLA("en_843") + "\n";
                                        word_to_display += SpaQall.getLA("en_844");
                                        All.toast(word_to_display, ct);
                                    }
                                }

                                if (!jo.isNull("nlpScore")) {
                                    nlpCheck(jo.getDouble("nlpScore"));
                                }

                                JSONArray AL_jo = jo.getJSONArray("AR_ChatMsg");

                                for (int i = 0; i < AL_jo.length(); i++) {
                                    JSONObject jo2 = AL_jo.getJSONObject(i);

                                    // index advances with every message in the response,
                                    // duplicates included, so after the loop it holds the id of
                                    // the last one.
                                    index = jo2.getInt("id");

                                    // Responses can overlap with messages already shown, so each
                                    // id is checked against al_msg before the message is added.
                                    if (!dupMsgCheck(index)) {
                                        ChatMsg msg = new ChatMsg();
                                        msg.setByJO(jo2);

                                        msg.photoUrl = other.photoUrl_128;
                                        al_msg.add(msg);

                                    }
                                }
                                // Scrolls to the bottom whenever the response listed any messages,
                                // even if all were duplicates; an empty array leaves the scroll
                                // position alone.
                                if (AL_jo.length() != 0) {
                                    MsgScroll();
                                }
                            }
                        }
                    } else {

                        // A failure here is only logged to the server with no toast, because this
                        // runs every 5 seconds.
                        String msg = "( Network signal is unstable !!)" +
                                " (code:9) " +
                                jo.getString("Msg") +
                                "\n Response : " + response;
                        debug_test(msg);

                    }
                } catch (Exception e) {

                    String msg = "( Network signal is unstable !!)" +
                            " (code:10)" +
                            " \n " + e.toString() +
                            " \n Response: " + response;
                    debug_test(msg);


                }
            }
        };
        post.GO();
    }


    //// NLP Color
    void nlpCheck(final double nlp) {

        // Colours change only after SpaQall.dsec_nlp seconds, only when the talker has nlpOn, and
        // only for a score different from the last one. Bands: [0.5, 1], [0.25, 0.5), [0, 0.25),
        // [-0.25, 0), [-0.5, -0.25), [-1, -0.5). A score outside [-1, 1] is stored but repaints
        // nothing. Example: 0.3 falls in the second band, "Obviously Positive".
        if (secPassed > SpaQall.dsec_nlp && Chatting_Room.talker.nlpOn && nlp != nlpScore) {

            nlpScore = nlp;
            if (nlpScore >= 0.5 && nlpScore <= 1) {
                topColor(0xFF, 0x2B, 0x2B, 0x2B);
                BGColor(0xFF, 0xFC, 0xD3, 0x3A);
                nlpColorSet(0xFF, 0xFC, 0xEE, 0x47, "Very Positive");
            } else if (nlpScore >= 0.25 && nlpScore < 0.5) {

                topColor(0xFF, 0xFF, 0x78, 0x00);
                BGColor(0xFF, 0xFF, 0xE7, 0xD6);
                nlpColorSet(0xFF, 0xFA, 0x78, 0x00, "Obviously Positive");


            } else if (nlpScore >= 0 && nlpScore < 0.25) {
                topColor(0xFF, 0xEF, 0xC2, 0x33);
                BGColor(0xFF, 0xFC, 0xFB, 0xE4);
                nlpColorSet(0xFF, 0xFB, 0xB0, 0x3B, "Slightly Positive");

            } else if (nlpScore >= -0.25 && nlpScore < 0) {

                topColor(0xFF, 0x91, 0xD8, 0x2B);
                BGColor(0xFF, 0xEE, 0xF9, 0xE5);
                nlpColorSet(0xFF, 0x91, 0xD8, 0x2B, "Slightly Negative");


            } else if (nlpScore >= -0.5 && nlpScore < -0.25) {
                // In the two negative bands the colours depend on whether the user is CP; the
                // label is the same for both sides.
                if (Room_isCP) {
                    topColor(0xFF, 0x33, 0x52, 0x7F);
                    BGColor(0xFF, 0x4e, 0x88, 0xaf);
                    nlpColorSet(0xFF, 0x33, 0x52, 0x7F, "Obviously Negative");

                } else {
                    topColor(0xFF, 0x29, 0xB5, 0xCC);
                    BGColor(0xFF, 0xf0, 0xf8, 0xff);
                    nlpColorSet(0xFF, 0x29, 0xB5, 0xCC, "Obviously Negative");


                }
            } else if (nlpScore >= -1 && nlpScore < -0.5) {
                if (Room_isCP) {
                    topColor(0xFF, 0x4D, 0x4D, 0x4D);
                    BGColor(0xFF, 0x33, 0x33, 0x33);
                    nlpColorSet(0xFF, 0x33, 0x33, 0x33, "Very Negative");

                } else {
                    topColor(0xFF, 0x23, 0x4E, 0x94);
                    BGColor(0xFF, 0x8C, 0xBF, 0xD9);
                    nlpColorSet(0xFF, 0x23, 0x4E, 0x8C, "Very Negative");

                }
            }
        }
    }


    /**
     * Fades the title bar and its background view from their current colours to the target over 5
     * seconds, then restarts the status bar timer so the status bar follows for the same 5
     * seconds. Both backgrounds must be ColorDrawable for the casts.
     */
    void topColor(int Aval, int Rval, int Gval, int Bval) {
        ObjectAnimator colorFade = ObjectAnimator.ofObject(rl_title, "backgroundColor", new ArgbEvaluator(), ((ColorDrawable) rl_title.getBackground()).getColor(), Color.argb(Aval, Rval, Gval, Bval));
        colorFade.setDuration(5000);
        colorFade.start();
        ObjectAnimator colorFade1 = ObjectAnimator.ofObject(rl_titleBG, "backgroundColor", new ArgbEvaluator(), ((ColorDrawable) rl_titleBG.getBackground()).getColor(), Color.argb(Aval, Rval, Gval, Bval));
        colorFade1.setDuration(5000);
        colorFade1.start();

        statusBarColor_timer.start();
    }

    /**
     * Fades the page background over 5 seconds, from its current colour as a ColorDrawable.
     */
    void BGColor(int Aval, int Rval, int Gval, int Bval) {
        ObjectAnimator colorFade = ObjectAnimator.ofObject(rl_BG, "backgroundColor", new ArgbEvaluator(), ((ColorDrawable) rl_BG.getBackground()).getColor(), Color.argb(Aval, Rval, Gval, Bval));
        colorFade.setDuration(5000);
        colorFade.start();

    }

    /**
     * Colours the feeling panel in the menu dialog, sets its label and picks an icon by label;
     * "Slightly Negative" uses the neutral icon. Text is gray_font only for "Very Positive" and
     * white for every other label.
     */
    void nlpColorSet(int Aval, int Rval, int Gval, int Bval, String state) {
        ObjectAnimator colorFade = ObjectAnimator.ofObject(d_chatting.rl_feel, "backgroundColor", new ArgbEvaluator(), ((ColorDrawable) d_chatting.rl_feel.getBackground()).getColor(), Color.argb(Aval, Rval, Gval, Bval));
        colorFade.setDuration(5000);
        colorFade.start();
        d_chatting.tv_feel.setText(state);


        switch (state) {
            case "Very Positive":
                d_chatting.iv_feel.setImageResource(R.mipmap.yf_very_positive);
                break;
            case "Obviously Positive":
                d_chatting.iv_feel.setImageResource(R.mipmap.yf_obviously_positive);
                break;
            case "Slightly Positive":
                d_chatting.iv_feel.setImageResource(R.mipmap.yf_slightly_positive);
                break;
            case "Slightly Negative":
                d_chatting.iv_feel.setImageResource(R.mipmap.yf_neutral);
                break;
            case "Obviously Negative":
                d_chatting.iv_feel.setImageResource(R.mipmap.yf_obviously_negative);
                break;
            case "Very Negative":
                d_chatting.iv_feel.setImageResource(R.mipmap.yf_very_negative);
                break;
            default:
                break;
        }

        Boolean isVP = state.equals("Very Positive");
        d_chatting.tv_feel.setTextColor(getResources().getColor(isVP ? R.color.gray_font : R.color.white));
        d_chatting.tv_nlp.setTextColor(getResources().getColor(isVP ? R.color.gray_font : R.color.white));
    }

    /////////////////////////////////////////////////////////////////// End Chat
    void endChat() {
        // Set before the request and cleared only on failure, so a failed end can be tried again,
        // while after success the screen moves on to the end screen.
        if (is_ending)
            return;
        is_ending = true;


        final D_Loading load = new D_Loading(ct);
        load.show();

        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ChatRoom_End");
        post.AddField("chatRoomId", Chatting_Room.id + "");

        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String response) {
                try {


                    JSONObject jo = new JSONObject(response);
                    if (jo.getBoolean("Result")) {
                        // The loading dialog is dismissed before the screen switch, so it does not
                        // stay over the activity as it finishes.
                        load.dismiss();
                        endChatFinish(jo);
                    } else {
                        load.dismiss();
                        is_ending = false;
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    load.dismiss();
                    is_ending = false;
                    All.Logd("14178=>" + e.toString());
                }
            }
        };
        post.GO();
    }

    /**
     * Ends the chat with linkOutBy and minsLO added, then calls EmailLO before switching screens.
     * This variant does not check or set is_ending.
     */
    void endChat(String linkoutBy, int minsLO) {

        final D_Loading load = new D_Loading(ct);
        load.show();

        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ChatRoom_End");
        post.AddField("chatRoomId", Chatting_Room.id + "");
        post.AddField("linkOutBy", linkoutBy);
        post.AddField("minsLO", minsLO + "");


        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String response) {
                try {


                    JSONObject jo = new JSONObject(response);
                    if (jo.getBoolean("Result")) {
                        load.dismiss();
                        EmailLO();
                        endChatFinish(jo);
                    } else {
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    All.Logd("14178=>" + e.toString());
                }
            }
        };
        post.GO();
    }

    /**
     * Posts the room id to ChatRoom_EmailLO; only a log line is written, whatever the response is.
     */
    void EmailLO() {
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ChatRoom_EmailLO");
        post.AddField("chatRoomId", Chatting_Room.id + "");

        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String response) {
                try {
                    All.Logd("7762");

                } catch (Exception e) {
                    All.Logd(e.toString());
                }
            }
        };
        post.GO();
    }


    void endChatFinish(JSONObject jo) {
        try {
            // If the end screen is already the current context, another end response does nothing,
            // so the end screen opens only once.
            if (SpaQall.ctnow.getClass() == Act_Endchat.class)
                return;

            JSONObject jo_chatroom = jo.getJSONObject("chatRoom");
            // This local room shadows the field and is filled from the response, so the end screen
            // sees the server's final room state in Static_Data.End_Room.
            ChatRoom Chatting_Room = new ChatRoom();

            Chatting_Room.setByJO(jo_chatroom);
            Static_Data.End_Room = Chatting_Room;

            Intent i = new Intent(ct, Act_Endchat.class);
            ct.startActivity(i);
            // The end screen is started before this one finishes, so the chat screen does not
            // return to the back stack.
            finish();
        } catch (Exception ex) {
            All.Logd("14178=>" + ex.toString());
        }
    }

    /**
     * Reached only when CheckUserTimer runs out with no timed poll response, meaning the session
     * never started. It posts ChatRoom_Clean without a room id, reloads the user through
     * SpaQall.UserMe on success, and closes the screen.
     */
    void ExitRoom() {


        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ChatRoom_Clean");
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String response) {

                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo.getBoolean("Result")) {
                        SpaQall.UserMe(ct);
                        finish();
                    } else {
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    All.Logd("14178=>" + e.toString());
                }
            }
        };
        post.GO();
    }

    //// Status Send

    void StatusSend(E_S e_s) {
        // Example: each keystroke after the second asks for typing, but only the first one posts.
        // TempStatus is updated before the request, so a failed post is not retried, and the
        // response is ignored.
        if (TempStatus == e_s)
            return;
        TempStatus = e_s;

        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ChatRoom_UpdateUser");
        post.AddField("chatRoomId", Chatting_Room.id + "");
        post.AddField("status", e_s.toString());

        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String response) {
            }

        };

        post.GO();
    }

    /**
     * Formats seconds as hh:mm:ss. Example: 3725 gives 1 hour, 2 minutes and 5 seconds, shown as
     * "01:02:05". Minutes and seconds are always two digits; hours get a leading zero under 10 and
     * print in full at 100 or more.
     */
    String Hour_System(int number) {
        String stringhr_set;
        int hr = number / 3600;
        stringhr_set = "" + hr;
        int min = (int) (number % 3600 / 60);
        String stringmin_set = "" + min;
        if (min < 10) {
            stringmin_set = "0" + stringmin_set;
        }
        int sec = (int) (number % 60);
        String stringsec_set = "" + sec;
        if (sec < 10) {
            stringsec_set = "0" + stringsec_set;
        }

        if (hr < 10) {
            stringhr_set = "0" + stringhr_set;
        }
        return stringhr_set + ":" + stringmin_set + ":" + stringsec_set;
    }

    void MsgScroll() {
        // Refresh and selection are posted together so the list first learns of the new items and
        // then jumps to the last one.
        lv_msg.post(new Runnable() {
            @Override
            public void run() {

                adapter_msg.notifyDataSetChanged();
                lv_msg.setSelection(adapter_msg.getCount() - 1);
            }
        });
    }

    /**
     * StatusSend posts the constant's name ("watching", "talking", "typing" or "listening"); Tick
     * checks for "talking", "listening" and "typing" when it reads Static_Data.Chat_Status.
     */
    enum E_S {
        watching,
        talking,
        typing,
        listening
    }

    Boolean dupMsgCheck(Integer ChatId) {
        // Scans from the newest end because new ids are most likely to match recent messages; it
        // returns false on an empty list.
        for (int i = al_msg.size() - 1; i >= 0; i--) {

            if (ChatId == al_msg.get(i).id) {
                return true;
            }
        }
        return false;
    }

    ///////// Debug log ///////////
    void debug_test(String msg) {

        // Sends a message text to the server's debug log. If that post also fails, a toast shows
        // the details, so failures are never fully silent.
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=LogDebug_Create");
        post.AddField("msg", msg);

        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String response) {

                try {
                    JSONObject jo = new JSONObject(response);
                    if (!jo.getBoolean("Result")) {

                        All.toast("3360 Debug_log =>" + jo.getString("Msg")
                                + "\n Response :" + response
                                , ct);
                    }
                } catch (Exception e) {

                    All.toast("( Network signal is unstable !!) \n Response (code:0):"
                                    + response +"\n debug_log :" + e.toString()
                            , ct);
                }
            }

        };
        post.GO();

    }

    /////////  permission  /////////
    private boolean checkPermissionFromDevice() {
        // Checks audio only; storage is asked for in Device_authority but is not needed to start
        // recording.
        int record_audio_result = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
        return record_audio_result == PackageManager.PERMISSION_GRANTED;
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // A cancelled picker returns here with nothing to do.
        if (resultCode == RESULT_CANCELED) return;
        if (requestCode == All.RC_PhotoSelect) {

            All.Logd("1652=>" + data.getData());
            try {
                // The picked content is copied into the fixed file SpaQall/temp in app storage,
                // replacing any earlier copy, so the upload works on a plain File.
                final InputStream imageStream = ct.getContentResolver().openInputStream(data.getData());

                final File dir = new File(ct.getFilesDir() + "/SpaQall");
                if (!dir.exists()) {
                    dir.mkdir();
                }

                final File file = new File(ct.getFilesDir() + "/SpaQall/temp");

                All.Logd("1652-3=>" + file.exists());

                if (file.exists()) file.delete();

                OutputStream outStream = null;
                try {
                    outStream = new FileOutputStream(file);
                    byte[] intBuffer = new byte[1024];
                    int intLen = 0;

                    // Copies in 1 KB chunks until read returns -1 at the end of the stream.
                    while ((intLen = imageStream.read(intBuffer)) > 0) {
                        outStream.write(intBuffer, 0, intLen);
                    }

                    outStream.close();
                    imageStream.close();

                } catch (Exception e) {
                    // On a copy failure both streams are closed and nothing is uploaded.
                    All.toast("0545-4=>" + e.toString(), ct);
                    try {
                        if (outStream != null) outStream.close();
                        imageStream.close();
                    } catch (Exception ignored) {
                    }
                    return;
                }


                if (file.exists()) {
                    All.Logd("1652-6=>" + file.length());
                }

                ChatMsgImgUpload(file);


            } catch (Exception ex) {
                All.Logd("0545-5=>" + ex.toString());
            }
        }
    }


    /**
     * Rows come straight from al_msg. getView ignores the recycled view and inflates a fresh row
     * each time, and getItem returns an empty string rather than a message.
     */
    class Adapter_Msg extends BaseAdapter {

        public Adapter_Msg(Context ct) {
        }

        @Override
        public int getCount() {
            return al_msg.size();
        }

        @Override
        public Object getItem(int i) {
            return "";
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // The sender decides the row: the user's own messages get no photo or name and the
            // right-hand layout; all other messages use the other participant's photo, name and
            // the left-hand layout.
            final ChatMsg msg = al_msg.get(i);
            msg.photoUrl = msg.senderId == User.me.Id ? null
                    : other.photoUrl_128;
            msg.Username = msg.senderId == User.me.Id ? null
                    : other.username;

            msg.isChatter = true;

            // A new listener is attached on every bind. Playback start and stop report listening
            // or watching, and the all-notes action goes to CreateAllNote.
            msg.lsn = new ChatMsg.LSN() {
                @Override
                public void AllNote() {
                    CreateAllNote();
                }

                @Override
                public void StatusChange() {


                    StatusSend(msg.mediaplayer.isPlaying() ? E_S.listening : E_S.watching);
                }
            };

            int layoutId = msg.senderId == User.me.Id ? R.layout.v_msg_right : R.layout.v_msg_left;

            View v = LayoutInflater.from(ct).inflate(layoutId, null);


            msg.updateUI(ct, v);

            return v;
        }
    }


    /**
     * On success every message loaded so far is marked as a note locally, and the list is redrawn
     * without a new poll.
     */
    void CreateAllNote() {
        final D_Loading load = new D_Loading(ct);
        load.show();
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ChatNote_AddAll");
        post.AddField("chatRoomId", Chatting_Room.id + "");

        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String response) {
                try {
                    load.dismiss();

                    JSONObject jo = new JSONObject(response);
                    if (jo.getBoolean("Result")) {
                        All.toast(SpaQall.getLA("en_370"), ct);

                        for (int i = 0; i < al_msg.size(); i++) {
                            al_msg.get(i).isNote = true;
                        }
                        adapter_msg.notifyDataSetChanged();

                    } else {
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    All.toast("Update NetWork error 080=>" + e.toString(), ct);
                }
            }
        };
        post.GO();
    }

/**
 * Runs only when the room's CP has consultant data. The server may return one pending notice,
 * shown in a yes/no dialog: consultants see both buttons with their own labels, everyone else sees
 * only the yes button.
 */
void ConsNotify() {

     if(Chatting_Room.CP.consdata==null)
         return;


    final D_Loading load = new D_Loading(ct);
    load.show();
    Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ConsNotify_Check");
    post.AddField("consId", Chatting_Room.CP.consdata.id + "");
    post.AddField("chatRoomId", Chatting_Room.id+ "");

    post.postListener = new Post.PostListener() {
        @Override
        public void OnFinish(String response) {
            try {
                load.dismiss();

                JSONObject jo = new JSONObject(response);
                if (jo.getBoolean("Result")) {

                    if(!jo.isNull("consNotify")){
                        JSONObject jo_notify = jo.getJSONObject("consNotify");
                        final int id = jo_notify.getInt("id");
                        String context=jo_notify.getString("context");

                        final D_YN d_yn =new D_YN(ct);
                        d_yn.tv_title.setText(SpaQall.getLA("en_121"));
                        d_yn.tv_subTitle.setText(context);
                        d_yn.btn_yes.setText(SpaQall.getLA(User.me.isCons ?"en_1258":"en_50"));
                        d_yn.btn_no.setText(SpaQall.getLA(User.me.isCons ?"en_1259":"en_8"));
                        d_yn.btn_no.setVisibility(User.me.isCons ?View.VISIBLE:View.GONE);
                        d_yn.v_bar.setVisibility(User.me.isCons ?View.VISIBLE:View.GONE);
                        d_yn.btn_yes.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each button sends its reply for the notice's id and closes the
                                // dialog; the result shows only as a toast.
                                ConsReply(id,"YES");
                                d_yn.dismiss();
                            }
                        });
                        d_yn.btn_no.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ConsReply(id,"NO");
                                d_yn.dismiss();
                            }
                        });
                        d_yn.show();

                    }


                } else {
                    All.toast(jo.getString("Msg"), ct);
                }
            } catch (Exception e) {
                All.Logd("185614=>" + e.toString());
            }
        }
    };
    post.GO();
}

    /**
     * Posts the notice id and "YES" or "NO" to ConsNotify_Reply and confirms with a localized
     * toast on success.
     */
    void ConsReply(int id,String reply) {
        final D_Loading load = new D_Loading(ct);
        load.show();
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ConsNotify_Reply");
        post.AddField("id", id + "");
        post.AddField("reply", reply + "");

        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String response) {
                try {
                    load.dismiss();

                    JSONObject jo = new JSONObject(response);
                    if (jo.getBoolean("Result")) {
                        All.toast(SpaQall.getLA("en_38"), ct);


                    } else {
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    All.Logd("185614=>" + e.toString());
                }
            }
        };
        post.GO();
    }


}
