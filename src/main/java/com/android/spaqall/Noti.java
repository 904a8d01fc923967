/*
 * Models one notification read from a server JSON object and binds it to a list-row view. setByJO
 * fills the fields, and updateUI draws them and wires the taps. notiClick then sends a tap to the
 * unlock dialog, an open-request message, the sender's profile or the full-notification screen. A
 * call message with no reply yet shows an inline reply box, and its send button posts through
 * CallMsgReply. Unlocking posts to the server, refills this same object from the returned message
 * and redraws it, so setByJO can run more than once on one instance.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.json.JSONObject;

public class Noti {
    int id;
    E_Type e_type;

    enum E_Type {
        regular,
        callMsg,
        callMsgReply,
        ORMsg
    }

    int minAgo;
    User sender;
    String createTime;
    String message;
    /**
     * The server sends seen and isLock as integers, and only the value 1 counts as true. A missing
     * key keeps the current value.
     */
    Boolean seen = false;
    Boolean isLock = false;
    /**
     * Holds the notification this one answers. setByJO parses it recursively, and when it is
     * present the reply box stays hidden.
     */
    Noti msgReplied;
    /**
     * Never read from JSON. It is derived at the end of setByJO and is true only for a callMsg
     * that has no msgReplied.
     */
    Boolean isShowReply = false;
    OpenRequest OR;

    public Noti() {
        e_type = E_Type.regular;
    }

    /**
     * Reads each key in its own try block, so a missing or malformed key is logged and leaves that
     * field unchanged instead of stopping the rest. On a fresh Noti that means the constructor
     * defaults; on a refill from UnLock it means the previous values.
     */
    void setByJO(JSONObject jo) {

        try {
            if (All.isDev)
                All.Logd("332=>" + jo.toString());
            try {
                id = jo.getInt("id");
            } catch (Exception ex) {
                All.Logd("339=>" + ex.toString());
            }
            try {
                // A JSON null minAgo keeps the previous value instead of throwing.
                if (!jo.isNull("minAgo"))
                    minAgo = jo.getInt("minAgo");
            } catch (Exception ex) {

                All.Logd("334=>" + ex.toString());
            }
            try {

                createTime = jo.getString("createTime");
            } catch (Exception ex) {
                All.Logd("335=>" + ex.toString());
            }

            try {
                String t = jo.getString("type");
                // Any unrecognised type string falls back to regular, while a missing type key
                // leaves e_type as it was.
                switch (t) {
                    case "callMsg":
                        e_type = E_Type.callMsg;
                        break;
                    case "callMsgReply":
                        e_type = E_Type.callMsgReply;
                        break;
                    case "ORMsg":
                        e_type = E_Type.ORMsg;
                        break;
                    default:
                        e_type = E_Type.regular;
                        break;
                }

            } catch (Exception ex) {
                All.Logd("336=>" + ex.toString());
            }

            try {

                message = jo.getString("message");
            } catch (Exception ex) {
                All.Logd("337=>" + ex.toString());
            }

            try {
                // sender is replaced only when the key is present and non-null, so a refill
                // without it keeps the old sender.
                if (!jo.isNull("sender")) {
                    JSONObject sub_jo = jo.getJSONObject("sender");
                    sender = new User();
                    sender.setByJO(sub_jo);
                }
            } catch (Exception ex) {
                All.Logd("33117=>" + ex.toString());
            }
            try {

                seen = jo.getInt("seen") == 1;
            } catch (Exception ex) {
                All.Logd("30037=>" + ex.toString());
            }
            try {

                isLock = jo.getInt("isLock") == 1;
            } catch (Exception ex) {
                All.Logd("30037=>" + ex.toString());
            }


            try {
                if (!jo.isNull("msgReplied")) {
                    msgReplied = new Noti();
                    msgReplied.setByJO(jo.getJSONObject("msgReplied"));
                }
            } catch (Exception ex) {
                All.Logd("38037=>" + ex.toString());
            }

            try {
                if (!jo.isNull("OR")) {
                    OR = new OpenRequest();
                    OR.setByJO(jo.getJSONObject("OR"));
                }
            } catch (Exception ex) {
                All.Logd("337=>" + ex.toString());
            }

            // Computed after msgReplied is parsed because it depends on it. A callMsg that has a
            // msgReplied gives false, and so does every other type.
            isShowReply = e_type == E_Type.callMsg && msgReplied == null;


        } catch (Exception ex) {
            All.Logd("1153788=>" + ex.toString());
        }
    }

    /**
     * Binds the fields to the row view v. The whole body shares one try, so if any step throws,
     * the later steps are skipped, including the listener wiring, and only a log line remains.
     */
    void updateUI(final Context ct, View v) {
        try {
            RelativeLayout rl_block = v.findViewById(R.id.rl_block);
            RelativeLayout rl_info = v.findViewById(R.id.rl_info);
            LinearLayout ll_reply = v.findViewById(R.id.ll_reply);
            ImageView iv_photo = v.findViewById(R.id.iv_photo);
            TextView tv_date = v.findViewById(R.id.tv_date);
            TextView tv_msg = v.findViewById(R.id.tv_msg);
            TextView tv_en_909 = v.findViewById(R.id.tv_en_909);
            sender.updateUI(ct, v);
            tv_msg.setText(message);
            // The same 150 also appears in the reply counter built in CallMsgUI.
            tv_en_909.setText(SpaQall.getLA("en_909").replace("####", "150"));

            // Keeps characters 5 to 15 of createTime, which is 11 characters. A string shorter
            // than 16 throws, and the rest of updateUI is skipped.
            tv_date.setText(createTime.substring(5, 16));
            // The background shows read state: white when seen, gray otherwise.
            rl_block.setBackground(ContextCompat.getDrawable(ct, seen ? R.drawable.sha_bg_cr0_white : R.drawable.sha_bg_cr0_grayae));

            ll_reply.setVisibility(isShowReply ? View.VISIBLE : View.GONE);

            rl_info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    notiClick(ct, v);

                }
            });

            iv_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    photoClick(ct);

                }
            });

            // The reply widgets are wired only while the reply box is visible.
            if (isShowReply)
                CallMsgUI(ct, v);
        } catch (Exception ex) {
            All.Logd("1047=>" + ex.toString());
        }
    }

    void photoClick(Context ct) {
        if (sender.Id != User.me.Id && sender.Id != 1)
            sender.profile(ct);
    }

    /**
     * The checks run in order and the first match wins. A locked callMsgReply opens the unlock
     * dialog whoever sent it, and ORMsg goes to its OpenRequest. Next, a sender who is neither the
     * current user nor id 1 opens that profile, and everything else opens the full-notification
     * screen.
     */
    void notiClick(Context ct, View v) {
        if (isLock && e_type == E_Type.callMsgReply)
            LockUI(ct, v);
        else if (e_type == E_Type.ORMsg)
            OR.ShowMsg(ct);
        else if (sender.Id != User.me.Id && sender.Id != 1)
            sender.profile(ct);
        else
            ShowAll(ct);

    }

    void CallMsgUI(Context ct, View v) {
        TextView tv_et_count = v.findViewById(R.id.tv_et_count);
        EditText et_text = v.findViewById(R.id.et_text);
        Button btn_send = v.findViewById(R.id.btn_send);
        et_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts the whole field text on every change, so a paste updates the counter in
                // one step.
                int c = et_text.getText().toString().length();
                tv_et_count.setText(c + " / 150");
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = et_text.getText().toString();
                // Empty text sends nothing.
                if (!s.isEmpty())
                    CallMsgReply(ct, v, s);
            }
        });
        SpaQall.LanUI(ct, v, new int[]{910});
    }

    /**
     * Posts a reply back to this notification's sender, created locked and linked to this
     * notification through replyForId. On success, clearing isShowReply and redrawing hides the
     * reply box.
     */
    void CallMsgReply(final Context ct, final View v, String s) {
        final D_Loading load = new D_Loading(ct);
        load.show();
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=BellNotify_Create");
        post.AddField("title", s);
        post.AddField("context", "");
        post.AddField("type", "callMsgReply");
        post.AddField("receiverId", (sender.Id) + "");
        post.AddField("senderId", User.me.Id + "");
        post.AddField("replyForId", id + "");
        post.AddField("isLock", "1");


        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String result) {
                try {
                    // Dismissed before parsing, so a malformed response still closes the loading
                    // dialog.
                    load.dismiss();
                    JSONObject jo = new JSONObject(result);
                    if (jo.getBoolean("Result")) {
                        isShowReply = false;
                        updateUI(ct, v);
                    } else
                        All.Logd("819=>" + jo.getString("Msg"));

                } catch (Exception ex) {
                    All.Logd("819463=>" + ex.toString());
                }
            }
        };
        post.GO();
    }

    /**
     * Builds a yes/no dialog that shows the unlock price and the user's current balance. Tapping
     * the extra row starts a purchase, and confirming runs UnLock before the dialog closes.
     */
    void LockUI(final Context ct, final View v) {
        D_YN d_yn = new D_YN(ct);
        String other = SpaQall.getLA("en_200") + User.me.qoinsChat.balance + " Qoins ";
        String link = "(" + SpaQall.getLA("en_937") + " " + SpaQall.getLA("en_198") + ")";
        String msg = SpaQall.getLA("en_936").replaceFirst("##", SpaQall.unlockQoins + "");
        d_yn.iv_photo.setImageResource(R.mipmap.unlock);
        d_yn.tv_title.setText(SpaQall.getLA("en_934"));
        d_yn.tv_subTitle.setText(msg);
        d_yn.tv_other.setText(other);
        d_yn.tv_link.setText(link);
        d_yn.btn_no.setText(SpaQall.getLA("en_44"));
        d_yn.btn_yes.setText(SpaQall.getLA("en_122"));
        d_yn.rl_other.setVisibility(View.VISIBLE);
        d_yn.rl_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SpaQall.Purchase(ct);

            }
        });
        d_yn.lsn = new D_YN.LSN() {
            @Override
            public void run_ok() {
                UnLock(ct, v);
                d_yn.dismiss();
            }
        };
        d_yn.show();
    }

    /**
     * Posts the notification id. On success the server's bellMsg refills this object through
     * setByJO, which also recomputes isShowReply, and then the row is redrawn and the full screen
     * opens. A false Result shows a notice whose button leads to purchasing.
     */
    void UnLock(final Context ct, final View v) {
        final D_Loading load = new D_Loading(ct);
        load.show();
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=Bell_Unlock");
        post.AddField("notiId", id + "");
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String result) {
                try {
                    load.dismiss();
                    JSONObject jo = new JSONObject(result);
                    if (jo.getBoolean("Result")) {
                        JSONObject jo_msg = jo.getJSONObject("bellMsg");
                        setByJO(jo_msg);
                        updateUI(ct, v);
                        ShowAll(ct);
                    } else {
                        D_OK d_ok = new D_OK(ct);
                        d_ok.tv_title.setText(SpaQall.getLA("en_323"));
                        d_ok.tv_subTitle.setText(SpaQall.getLA("en_324"));
                        d_ok.iv_icon.setImageResource(R.mipmap.remind);
                        d_ok.btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SpaQall.Purchase(ct);
                                d_ok.dismiss();
                            }
                        });
                        d_ok.show();
                    }
                } catch (Exception ex) {
                    All.Logd("8163=>" + ex.toString());
                }
            }
        };
        post.GO();
    }

    /**
     * Reference to this instance, used inside ShowAll.
     */
    Noti me = this;


    /**
     * Hands this instance to the next screen through the static SpaQall.TempNoti, which must be
     * set before startActivity runs.
     */
    void ShowAll(Context ct) {
        SpaQall.TempNoti = me;
        Intent i = new Intent(ct, Act_Noti_All.class);
        ct.startActivity(i);
    }

}
