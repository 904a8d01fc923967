/*
 * Models one open request: fills its fields from a server JSON object, binds them into a row view,
 * and wires that row's buttons to server actions. setByJO must run before updateUI, which reads
 * creator, createTime and feel. Each action first stops guests with GuestRemind, then posts to an
 * API.php endpoint and applies the JSON reply in an asynchronous OnFinish callback. State that
 * outlives one binding (is_trs, trs_text, isLike, likeCount) lives on the object, so a later
 * updateUI shows the current values.
 */
package com.android.spaqall;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.android.spaqall.All.Logd;
import static com.android.spaqall.All.isDev;
import static com.android.spaqall.All.rootUrl;
import static com.android.spaqall.All.toast;
import static com.android.spaqall.SpaQall.GuestRemind;
import static com.android.spaqall.SpaQall.LanUI;
import static com.android.spaqall.SpaQall.Purchase;
import static com.android.spaqall.SpaQall.RemainingToDMY;
import static com.android.spaqall.SpaQall.TempOR;
import static com.android.spaqall.SpaQall.getLA;
import static com.android.spaqall.SpaQall.isHaveDialog;
import static com.android.spaqall.User.me;

public class OpenRequest {
    /**
     * secCountDown is passed to RemainingToDMY for the time label; minAgo is parsed but not read
     * in this class.
     */
    int id, minAgo, secCountDown;
    User creator;
    String createTime, feel;
    int likeCount = 0, replyCount = 0, callCount = 0;
    /**
     * is_trs records whether tv_feel currently shows trs_text (true) or the original feel (false);
     * Trans flips it.
     */
    Boolean commentable = false, is_trs = false, isTop = false, isLike = false;
    /**
     * Stays null until the first successful Dict_Get reply; Trans tests it for null to decide
     * whether a network call is still needed.
     */
    String trs_text;
    ArrayList<Tag> al_tag = new ArrayList<>();
    /**
     * The default listener does nothing, so Hide only affects the list if a caller has put its own
     * LSN here first.
     */
    LSN lsn = new LSN() {
        @Override
        public void hide(OpenRequest or) {

        }
    };

    interface LSN{
        void hide(OpenRequest or);
    }

    /**
     * Only id and creator are required: if either is missing, the outer catch logs and every later
     * field keeps its old or default value. Each optional field has its own try, so one missing
     * key does not stop the rest.
     */
    void setByJO(JSONObject jo) {
        try {
            if(isDev)Logd("115=>" + jo);

            id = jo.getInt("id");
            creator = new User();
            creator.setByJO(jo.getJSONObject("creator"));
            try {
                minAgo = jo.getInt("minAgo");
            } catch (Exception e) {
                Logd("4113=>" + e.toString());
            }
            try {
                createTime = jo.getString("createTime");
            } catch (Exception e) {
                Logd("9033=>" + e.toString());
            }
            try {
                secCountDown = jo.getInt("secCountDown");
            } catch (Exception e) {
                Logd("8133=>" + e.toString());
            }
            try {
                // Clearing first means parsing the same object twice does not duplicate tags; if
                // ar_tag is missing the list is left empty.
                al_tag.clear();
                JSONArray ja_tag = jo.getJSONArray("ar_tag");
                for (int i = 0; i < ja_tag.length(); i++) {
                    JSONObject _jo = ja_tag.getJSONObject(i);
                    Tag t = new Tag();
                    t.setByJO(_jo);
                    al_tag.add(t);
                }
            } catch (Exception e) {
                Logd("8103=>" + e.toString());
            }
            try {
                feel = jo.getString("feel");
            } catch (Exception e) {
                Logd("8003=>" + e.toString());
            }
            try {
                // isTop is read only when the key is present, so it keeps its previous value
                // otherwise; the other flags rely on the catch instead.
                if (jo.has("isTop")) isTop = jo.getInt("isTop") == 1;
            } catch (Exception e) {
                Logd("8104=>" + e.toString());
            }
            try {
                // Flags arrive as integers; only exactly 1 counts as true, so 0, 2 or a missing
                // key leave the flag false or unchanged.
                isLike = jo.getInt("isLike") == 1;
            } catch (Exception e) {
                Logd("8104=>" + e.toString());
            }
            try {
                likeCount = jo.getInt("likeCount");
            } catch (Exception e) {
                Logd("8105=>" + e.toString());
            }
            try {
                replyCount = jo.getInt("replyCount");
            } catch (Exception e) {
                Logd("3303=>" + e.toString());
            }
            try {
                callCount = jo.getInt("callCount");
            } catch (Exception e) {
                Logd("8106=>" + e.toString());
            }
            try {
                commentable = jo.getInt("commentable") == 1;
            } catch (Exception e) {
                Logd("8106=>" + e.toString());
            }
        } catch (Exception e) {
            Logd("80304=>" + e.toString());
        }
    }

    /**
     * Every view is null-checked, so one method can bind layouts that contain only some of these
     * ids. Click handlers capture ct and v, so later actions update this same row. Any exception,
     * for example a createTime shorter than 16 characters, is logged and ends binding of the
     * remaining views.
     */
    void updateUI(Context ct, View parentView) {
        try { 
            Button btn_chat, btn_more, btn_profile, btn_msg;
            TextView tv_time, tv_timeAgo, tv_like, tv_call, tv_msg, tv_see, tv_feel;
            LinearLayout ll_tag;
            RelativeLayout rl_trans, rl_block;
            ImageView iv_like, iv_menu;

            View v = parentView;
     
            btn_chat = v.findViewById(R.id.btn_or_chat);
            btn_more = v.findViewById(R.id.btn_or_more);
            btn_profile = v.findViewById(R.id.btn_or_profile);
            btn_msg = v.findViewById(R.id.btn_or_msg);

            tv_timeAgo = v.findViewById(R.id.tv_or_timeAgo);
            tv_feel = v.findViewById(R.id.tv_or_feel);
            tv_like = v.findViewById(R.id.tv_or_like);
            tv_call = v.findViewById(R.id.tv_or_call);        
            tv_time = v.findViewById(R.id.tv_or_time);
            tv_msg = v.findViewById(R.id.tv_or_msg);
            tv_see = v.findViewById(R.id.tv_or_see);
            ll_tag = v.findViewById(R.id.ll_or_tag);
            rl_trans = v.findViewById(R.id.rl_or_trans);
            rl_block = v.findViewById(R.id.rl_or_block);
            iv_like = v.findViewById(R.id.iv_or_like);
            iv_menu = v.findViewById(R.id.iv_or_menu);

            // The creator binds its own views inside the same parent before the request fields are
            // set.
            creator.updateUI(ct, v);

            // Keeps the first 16 characters of createTime.
            if (tv_time != null) tv_time.setText(createTime.substring(0, 16));
            if (tv_timeAgo != null)
                tv_timeAgo.setText(RemainingToDMY(ct, secCountDown));
            if (tv_like != null) tv_like.setText("" + likeCount);
            if (tv_call != null) tv_call.setText("" + callCount);
            // With replyCount 3 the label is the getLA("en_927") text followed by " (3)".
            if (tv_msg != null) tv_msg.setText(getLA("en_927") + " (" + replyCount + ")");
            if (iv_like != null)
                iv_like.setImageResource(isLike ? R.mipmap.rose_on : R.mipmap.rose_off);
            if (tv_feel != null) {
                tv_feel.setText(is_trs ? trs_text : feel);
                // Visibility follows the original feel, not trs_text, so an empty feel hides the
                // view even after a translation.
                tv_feel.setVisibility(feel.isEmpty() ? GONE : VISIBLE);
                tv_feel.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        ClipboardManager ClipMan = (ClipboardManager) ct.getSystemService(Context.CLIPBOARD_SERVICE);
                        // The copied text is always the original feel, even while the translation
                        // is on screen.
                        ClipData ClipData = android.content.ClipData.newPlainText(null, feel);
                        ClipMan.setPrimaryClip(ClipData);

                        toast(getLA("en_581"), ct);

                        return true;
                    }
                });
            }

            if (tv_see != null) tv_see.setText(getLA(is_trs ? "en_453" : "en_32"));

            // The background is picked by comparing the creator id with the signed-in user's id.
            if (rl_block != null)
                rl_block.setBackground(ContextCompat.getDrawable(ct, creator.Id == me.Id ? R.drawable.sha_bg_cn12_blue : R.drawable.sha_bg_cn12_gray));

            if (rl_trans != null) {
                // The translate control is hidden for an empty feel, so Trans is never offered for
                // empty text.
                rl_trans.setVisibility(feel.isEmpty() ? GONE : VISIBLE);
                rl_trans.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Trans(ct, v);
                    }
                });
            }

            if (ll_tag != null) {
                // Tags are re-added in two passes, topics first and then emotion, so the order
                // does not follow al_tag: for [emotion A, topics B, topics C] the row shows B, C,
                // A. Tags of any other type are not shown.
                ll_tag.removeAllViews();
                for (Tag t : al_tag)
                    if (t.type == Tag.E_Type.topics) {
                        t.setUI(ct, true, 20);
                        ll_tag.addView(t.v);
                    }
                for (Tag t : al_tag)
                    if (t.type == Tag.E_Type.emotion) {
                        t.setUI(ct, true, 20);
                        ll_tag.addView(t.v);
                    }
            }
            if (btn_msg != null)
                btn_msg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ShowMsg(ct);
                    }
                });
            if (btn_chat != null)
                btn_chat.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        chatRequest(ct);
                    }
                });
            if (btn_more != null) btn_more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    more(ct);
                }
            });
            if (btn_profile != null)
                btn_profile.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        creator.profile(ct);
                    }
                });
            if (iv_like != null) {
                iv_like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A tap sends a public like; a long press opens the flower dialog through
                        // PubFlower instead.
                        Like(ct, v, true);
                    }
                });
                iv_like.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        PubFlower(ct, v);
                        return true;
                    }
                });
            }
            if (iv_menu != null) {
                iv_menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ORFunc(ct);
                    }
                });
            }

            // These ids are passed to LanUI together with the row view.
            int[] AR_ids = new int[]{27, 56, 82, 927};
            LanUI(ct, v, AR_ids);
        } catch (Exception e) {
            Logd("1487=>" + e.toString());
        }
    }

    /**
     * The guest check and the self check run before any dialog or request, so a guest or the
     * creator never creates a chat request.
     */
    void chatRequest(Context ct) {
        if(me.isGuest){
            GuestRemind(ct);
            return;
        }
        if(creator.Id == me.Id){
            toast(getLA("en_655"), ct);
            return;
        }

        D_Loading load = new D_Loading(ct);
        load.show();

        Post post = new Post(ct, rootUrl + "/API.php?ReqType=ChatRequest_Create");
        post.AddField("requesterId", "" + me.Id);
        post.AddField("responserId", "" + creator.Id);
        post.AddField("ORId", "" + id);
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String ResText) {
                try {
                    // The loading dialog is dismissed before parsing, so it closes even when the
                    // reply is not valid JSON.
                    load.dismiss();
                    JSONObject jo = new JSONObject(ResText);
                    if (jo.getBoolean("Result")) {
                        JSONObject jo_chatRequest = jo.getJSONObject("chatRequest");
                        ChatRequest chatRequest = new ChatRequest();
                        chatRequest.setByJO(jo_chatRequest);

                        D_WFR wfr = new D_WFR(ct, chatRequest);
                        wfr.show();
                    } else {
                        // Error code "001" also shows a dialog whose OK button calls Purchase and
                        // closes it; the toast of Msg below runs for every failure, including this
                        // one.
                        if(jo.getString("errorCode").equals("001")){
                            D_OK ok = new D_OK(ct);
                            ok.tv_title.setText(getLA("en_323"));
                            ok.tv_subTitle.setText(getLA("en_324"));
                            ok.iv_icon.setImageResource(R.mipmap.remind);
                            ok.btn_ok.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Purchase(ct);
                                    ok.dismiss();
                                }
                            });
                            ok.show();
                        }
                        toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    Logd("19462=>" + e.toString());
                }
            }
        };
        post.GO();
    }

    /**
     * After one successful fetch, later calls only flip between feel and trs_text with no network
     * request.
     */
    void Trans(Context ct, View parent) {
        if(me.isGuest){
            GuestRemind(ct);
            return;
        }
        TextView tv_feel = parent.findViewById(R.id.tv_or_feel), tv_see = parent.findViewById(R.id.tv_or_see);
        if (trs_text != null) {
            is_trs = !is_trs;
            tv_feel.setText(is_trs ? trs_text : feel);
            tv_see.setText(getLA(is_trs ? "en_453" : "en_32"));
            return;
        }

        D_Loading load = new D_Loading(ct);
        load.show();
        Post post = new Post(ct, rootUrl + "/API.php?ReqType=Dict_Get");
        // The target language is the code of the first entry in the user's language list.
        post.AddField("dstLng", "" + me.al_lan.get(0).code);
        // The field name ends in [], so feel is sent as a one-element array; the reply's ja_Dict
        // is read only at index 0.
        post.AddField("ja_navText[]", feel);
        post.AddField("callFor", "feel");
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String ResText) {
                try {
                    load.dismiss();
                    JSONObject jo = new JSONObject(ResText);
                    if (jo.getBoolean("Result")) {
                        JSONArray ja_Dict = jo.getJSONArray("ja_Dict");
                        // Caching the reply here is what lets the early-return branch above skip
                        // the network next time.
                        trs_text = ja_Dict.getJSONObject(0).getString("trsText");

                        tv_feel.setText(trs_text);
                        tv_see.setText(getLA("en_453"));

                        is_trs = true;
                    } else {
                        toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    Logd("84463=>" + e.toString());
                }
            }
        };
        post.GO();
    }

    void ShowMsg(Context ct) {
        // The object is passed through the shared static TempOR, not the Intent, so TempOR must be
        // assigned before startActivity.
        TempOR = this;
        Intent goA = new Intent(ct, Act_ORMsg.class);
        ct.startActivity(goA);
    }

    void more(Context ct) {
        // isHaveDialog blocks opening a second dialog while one is already showing.
        if(isHaveDialog())return;
        D_OR_More morePop = new D_OR_More(ct, this);
        morePop.show();
    }

    void PubFlower(Context ct, View parent) {
        if(me.isGuest){
            GuestRemind(ct);
            return;
        }
        if(isHaveDialog()) return;
        // An already liked request cannot get a flower, matching the check at the start of Like.
        if(isLike) return;
        D_OR_Flower flowerPop = new D_OR_Flower(ct, this, parent);
        flowerPop.show();
    }

    /**
     * Only adds a like: once isLike is true the method returns early, so nothing here removes a
     * like. The loading dialog keeps the button covered until the reply arrives.
     */
    void Like(Context ct, View parent, Boolean isPublic) {
        if(me.isGuest){
            GuestRemind(ct);
            return;
        }
        if(isLike)return;
        
        ImageView iv_like = parent.findViewById(R.id.iv_or_like);
        TextView tv_like = parent.findViewById(R.id.tv_or_like);

        D_Loading load = new D_Loading(ct);
        load.show();

        Post post = new Post(ct, rootUrl + "/API.php?ReqType=OpenRequest_Like");
        post.AddField("orId", "" + id);
        // only a non-public like sends the "anonymous" field under its name
        post.AddField(isPublic ? "" : "anonymous", "anonymous");
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String ResText) {
                try {
                    load.dismiss();
                    JSONObject jo = new JSONObject(ResText);
                    if (jo.getBoolean("Result")) {
                        // The server's values replace the local ones instead of adding one
                        // locally: with likeCount 4 and a reply of isLike true and likeCount 5,
                        // the row shows rose_on and "5".
                        isLike = jo.getBoolean("isLike");
                        likeCount = jo.getInt("likeCount");

                        // The views were looked up before the request, so the callback updates the
                        // row that was tapped.
                        if (iv_like != null)
                            iv_like.setImageResource(isLike ? R.mipmap.rose_on : R.mipmap.rose_off);
                        if (tv_like != null) tv_like.setText("" + likeCount);
                    } else {
                        toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    Logd("7746=>" + e.toString());
                }
            }
        };
        post.GO();
    }

    void ORFunc(Context ct){
        if(me.isGuest){
            GuestRemind(ct);
            return;
        }
        D_OR_Func orFunc = new D_OR_Func(ct, this);
        orFunc.show();
    }

    /**
     * The listener is told to hide the request before the post is sent, so the caller can drop it
     * from the list at once. A failed reply only shows a toast and does not restore the item.
     */
    void Hide(Context ct){
        if(me.isGuest){
            GuestRemind(ct);
            return;
        }
        
        lsn.hide(this);

        Post post = new Post(ct, rootUrl + "/API.php?ReqType=OpenRequest_Hide");
        post.AddField("orId", "" + id);
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String ResText) {
                try {
                    JSONObject jo = new JSONObject(ResText);
                    // A successful reply needs no further action because the listener already ran.
                    if (!jo.getBoolean("Result")) {
                        toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    Logd("14946=>" + e.toString());
                }
            }
        };
        post.GO();
    }
}
