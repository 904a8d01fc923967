/*
 * Holds one chat room between a CP user and a talker. setByJO fills it from a server JSON object,
 * and updateUI binds it to a row view whose buttons either toggle a server-translated title or
 * open the chat history screen. Parsing wraps almost every field in its own try, so one bad or
 * missing key is logged and skipped rather than ending the parse. updateUI expects setByJO to have
 * set CP, talker and createTime first. Chat_History hands this instance to the next screen through
 * the static SpaQall.TempRoom, not through the Intent.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatRoom {
    /**
     * TheRoom always equals this; it is what Chat_History stores in SpaQall.TempRoom.
     */
    ChatRoom TheRoom = this;

    int id;
    String title = "";
    String createTime;
    /**
     * Both come from 0/1 integers, and updateUI shows the room as public only when both are true.
     */
    Boolean publicCP = false, publicTalker = false;
    int viewCount;
    int likeCount;
    consEvalu consEvalu;

    User CP, talker;
    Boolean isCons = false;
    /**
     * Amounts are plain ints taken as sent; a missing key keeps the previous value, 0 on a new
     * object.
     */
    int cpEarnSession = 0, cpEarnTip = 0, talkerPaySession = 0, talkerPayCRSF = 0, talkerPayTotal = 0, qponDeduction = 0;
    String mins;
    String titleCP = "";
    int duration;
    int durationLO=0;
    String status;
    OpenRequest OR;

    String chatLanTalker, chatLanCP;
    Boolean isLike = false;
    String stCP = "";
    String stTalker = "";
    ArrayList<Tag> ar_tag = new ArrayList<>();
    ArrayList<Tag> ar_talkerTag = new ArrayList<>();
    int ratingCP=0,ratingTalker=0;
    Booking roomBK;

    String titleListMe = "";
    String linkOutBy;

    /**
     * True when the parsed CP has the same Id as User.me; it is only recomputed when the JSON has
     * a CP key, so otherwise it keeps its prior value.
     */
    Boolean isCP = false;

    //翻譯
    Boolean isTrs = false;
    /**
     * Caches the translated title once fetched, while isTrs chooses which of title and titleTrs is
     * shown.
     */
    String titleTrs;


    //region 呼叫起始
    void setByJO(JSONObject jb) {
        // id, title and createTime are read outside any inner try, so if one is missing the outer
        // catch ends parsing and no later field is updated; each later field has its own try, so a
        // failure there skips only that field.
        try {
            if(All.isDev)All.Logd("123=>" + jb.toString());
            id = jb.getInt("id");
            title = jb.getString("title");
            createTime = jb.getString("createTime");
            // Any integer other than 1 gives false; a missing key or a non-integer throws and
            // keeps the previous value.
            try { publicCP = jb.getInt("publicCP") == 1;
            }catch(Exception ex){All.Logd("1049=>" + ex.toString());}

            try { publicTalker = jb.getInt("publicTalker") == 1;
            }catch(Exception ex){All.Logd("1049=>" + ex.toString());}

            try { if(jb.has("likeCount")) likeCount = jb.getInt("likeCount");
            }catch(Exception ex){All.Logd("1050=>" + ex.toString());}

            try { if (jb.has("viewCount")) viewCount = jb.getInt("viewCount");
            }catch(Exception ex){All.Logd("1051=>" + ex.toString());}

            try {
                if (jb.has("OR")) {
                    OR = new OpenRequest();
                    OR.setByJO(jb.getJSONObject("OR"));
                }
            }catch(Exception ex){All.Logd("1171=>" + ex.toString());}

            try {
                // Clearing first makes a re-parse replace the tags instead of appending; isNull is
                // true for a missing key as well as a JSON null, so either leaves the list empty.
                ar_tag.clear();
                if (!jb.isNull("ar_tag")) {
                    JSONArray ja = jb.getJSONArray("ar_tag");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject tempJb = ja.getJSONObject(i);
                        Tag tempTag = new Tag();
                        tempTag.setByJO(tempJb);
                        ar_tag.add(tempTag);
                    }
                }
            }catch(Exception ex){All.Logd("1103=>" + ex.toString());}

            try {
                // Same clear-then-fill pattern as ar_tag, for the talker's tags.
                ar_talkerTag.clear();
                if (!jb.isNull("ar_talkerTag")) {
                    JSONArray ja = jb.getJSONArray("ar_talkerTag");
                    for (int i = 0; i < ja.length(); i++) {
                        JSONObject tempJb = ja.getJSONObject(i);
                        Tag tempTag = new Tag();
                        tempTag.setByJO(tempJb);
                        ar_talkerTag.add(tempTag);
                    }
                }
            }catch(Exception ex){All.Logd("1104=>" + ex.toString());}

            try {
                // consEvalu, CP and talker are reset to null before the key check, so a room
                // parsed again without these keys drops the old objects instead of keeping them.
                consEvalu = null;
                if (jb.has("consEvalu")) {
                    consEvalu = new consEvalu();
                    consEvalu.setByJO(jb.getJSONObject("consEvalu"));
                }
            }catch(Exception ex){All.Logd("1109=>" + ex.toString());}

            try {
                CP = null;
                if (jb.has("CP")) {
                    CP = new User();
                    CP.setByJO(jb.getJSONObject("CP"));
                    // If User.me is not set, this comparison throws and the catch leaves isCP
                    // unchanged while CP stays parsed.
                    isCP = CP.Id == User.me.Id;
                }
            }catch(Exception ex){All.Logd("1109=>" + ex.toString());}

            try {
                talker = null;
                if (jb.has("talker")) {
                    talker = new User();
                    talker.setByJO(jb.getJSONObject("talker"));
                }
            }catch(Exception ex){All.Logd("1112=>" + ex.toString());}

            // org.json getBoolean also accepts the strings "true" and "false"; any other value
            // throws and keeps the previous isCons.
            try { isCons = jb.getBoolean("isCons");
                All.Logd("1112=>"+isCons);
            }catch(Exception ex){All.Logd("1112=>" + ex.toString());}

            try { stCP  = jb.getString("stCP");
            }catch(Exception ex){All.Logd("1112=>" + ex.toString());}

            try { stTalker = jb.getString("stTalker");
            }catch(Exception ex){All.Logd("1112=>" + ex.toString());}

            try { duration = jb.getInt("duration");
            }catch(Exception ex){All.Logd("1114=>" + ex.toString());}

            try { mins = jb.getString("mins");
            }catch(Exception ex){All.Logd("1105=>" + ex.toString());}

            // A missing or null titleCP leaves the prior text, "" on a new object.
            try { if(!jb.isNull("titleCP")) titleCP  = jb.getString("titleCP");
            }catch(Exception ex){All.Logd("11077=>" + ex.toString());}

            try { status = jb.getString("status");
            }catch(Exception ex){All.Logd("1126=>" + ex.toString());}

            try { chatLanTalker  = jb.getString("chatLanTalker");
            }catch(Exception ex){All.Logd("1153-1" + ex.toString());}

            try { chatLanCP  = jb.getString("chatLanCP");
            }catch(Exception ex){All.Logd("1153-2" + ex.toString());}

            try { isLike  = jb.getInt("isLike") == 1;
            }catch(Exception ex){All.Logd("1153-3" + ex.toString());}

            try { cpEarnSession  = jb.getInt("cpEarnSession");
            }catch(Exception ex){All.Logd("1153-4" + ex.toString());}

            try { cpEarnTip  = jb.getInt("cpEarnTip");
            }catch(Exception ex){All.Logd("1153-11" + ex.toString());}

            try { talkerPaySession  = jb.getInt("talkerPaySession");
            }catch(Exception ex){All.Logd("1153-5" + ex.toString());}

            try { talkerPayCRSF  = jb.getInt("talkerPayCRSF");
            }catch(Exception ex){All.Logd("1153-6" + ex.toString());}

            try { talkerPayTotal  = jb.getInt("talkerPayTotal");
            }catch(Exception ex){All.Logd("1153-7" + ex.toString());}

            try { qponDeduction  = jb.getInt("qponDeduction");
            }catch(Exception ex){All.Logd("1153-8" + ex.toString());}


            // Ratings stay 0 on a new object when the server sends null or omits them.
            try { if(!jb.isNull("ratingCP")) ratingCP  = jb.getInt("ratingCP");
            }catch(Exception ex){All.Logd("1153-9" + ex.toString());}

            try { if(!jb.isNull("ratingTalker"))  ratingTalker  = jb.getInt("ratingTalker");
            }catch(Exception ex){All.Logd("1153-10" + ex.toString());}

            try{  if (jb.has("titleListMe")) titleListMe = jb.getString("titleListMe");
            }catch(Exception ex){All.Logd("11590=>" + ex.toString());}

            try{   if(!jb.isNull("linkOutBy")) linkOutBy=jb.getString("linkOutBy");
            }catch(Exception ex){All.Logd("11590=>" + ex.toString());}

            try{   if (!jb.isNull("durationLO"))  durationLO = jb.getInt("durationLO");
            }catch(Exception ex){All.Logd("11590=>" + ex.toString());}

            // A present, non-null consBooking becomes roomBK; otherwise roomBK keeps its previous
            // value.
            try{   if (!jb.isNull("consBooking")) {
                    roomBK = new Booking();
                    roomBK.setByJO(jb.getJSONObject("consBooking"));
                }
            }catch(Exception ex){All.Logd("11590=>" + ex.toString());}

        } catch (Exception e) {
            All.Logd("1156=>" + e.toString());
        }
    }

    void updateUI(Context ct, final View view) {
        // Each widget is looked up and written only if it exists in the given layout, so one
        // method serves layouts that hold only some of these ids. CP and talker are used without
        // null checks; if either is null the exception stops the binding at that point and is only
        // logged.
        try {

            ImageView iv_talker = (ImageView) view.findViewById(R.id.iv_talker);
            ImageView iv_CP = (ImageView) view.findViewById(R.id.iv_CP);
            ImageView iv_talker_flag = (ImageView) view.findViewById(R.id.iv_talker_flag);
            ImageView iv_CP_flag = (ImageView) view.findViewById(R.id.iv_CP_flag);
            ImageView ivRoomPub = (ImageView) view.findViewById(R.id.iv_room_pub);

            TextView tv_room_title = (TextView) view.findViewById(R.id.tv_room_title);
            TextView tv_viewCount = (TextView) view.findViewById(R.id.tv_viewCount);
            TextView tv_likeCount = (TextView) view.findViewById(R.id.tv_likeCount);

            TextView tv_CP_name = (TextView) view.findViewById(R.id.tv_CP_name);
            TextView tv_talker_name = (TextView) view.findViewById(R.id.tv_talker_name);
            TextView tv_CP_lan1 = (TextView) view.findViewById(R.id.tv_CP_lan1);
            TextView tv_CP_lan2 = (TextView) view.findViewById(R.id.tv_CP_lan2);
            TextView tv_CP_fan = (TextView) view.findViewById(R.id.tv_CP_fan);
            TextView tv_talker_fan = (TextView) view.findViewById(R.id.tv_talker_fan);
            TextView tv_talker_lan1 = (TextView) view.findViewById(R.id.tv_talker_lan1);
            TextView tv_talker_lan2 = (TextView) view.findViewById(R.id.tv_talker_lan2);

            TextView tvTime = (TextView) view.findViewById(R.id.tv_room_time);
            TextView tvMin = (TextView) view.findViewById(R.id.tv_room_min);
            TextView tvDate = (TextView) view.findViewById(R.id.tv_room_date);

            LinearLayout llTag = (LinearLayout) view.findViewById(R.id.ll_room_tag);
            View v_CP_bar = view.findViewById(R.id.v_cp_bar);
            View v_talker_bar = view.findViewById(R.id.v_talker_bar);

            Button btn_room_trs = (Button) view.findViewById(R.id.btn_room_trs);
            Button btn_room_into = (Button) view.findViewById(R.id.btn_room_into);

            // Only the first two entries of al_lan are shown; an empty list gives blank text.
            if (tv_CP_lan1 != null) tv_CP_lan1.setText(CP.al_lan.size() > 0 ? CP.al_lan.get(0).name : "");
            if (tv_CP_lan2 != null) tv_CP_lan2.setText(CP.al_lan.size() > 1 ? CP.al_lan.get(1).name : "");
            if (tv_CP_fan != null) tv_CP_fan.setText(CP.fansCount + "");

            if (tv_talker_lan1 != null) tv_talker_lan1.setText(talker.al_lan.size() > 0 ? talker.al_lan.get(0).name : "");
            if (tv_talker_lan2 != null) tv_talker_lan2.setText(talker.al_lan.size() > 1 ? talker.al_lan.get(1).name : "");
            if (tv_talker_fan != null) tv_talker_fan.setText(talker.fansCount + "");

            // The bar between the two language labels is shown only when a second language exists,
            // so a list of size 1 hides it.
            if (v_CP_bar != null)
                v_CP_bar.setVisibility(CP.al_lan.size() > 1 ? View.VISIBLE : View.GONE);

            if (v_talker_bar != null)
                v_talker_bar.setVisibility(talker.al_lan.size() > 1 ? View.VISIBLE : View.GONE);

            // For a 19-character value shaped like yyyy-MM-dd HH:mm:ss, length minus 9 keeps the
            // first 10 characters (the date) and length minus 3 keeps 16 (date, hours and
            // minutes); a value shorter than 9 characters throws and ends the binding.
            if (tvDate != null) tvDate.setText(createTime.substring(0, createTime.length() - 9));
            if (tvTime != null) tvTime.setText(createTime.substring(0, createTime.length() - 3));
            if (tvMin != null) tvMin.setText(mins);
            // The title follows the current toggle, so binding again keeps whichever text TitleTrs
            // last chose.
            if (tv_room_title != null)
                tv_room_title.setText(isTrs ? titleTrs : title);
            if (tv_viewCount != null) tv_viewCount.setText(viewCount + "");
            if (tv_likeCount != null) tv_likeCount.setText(likeCount + "");
            // A user with consdata is shown as "consdata.name-username", otherwise just the
            // username.
            if (tv_talker_name != null)
                tv_talker_name.setText(talker.consdata == null ? talker.username : talker.consdata.name + "-" + talker.username);
            if (tv_CP_name != null)
                tv_CP_name.setText(CP.consdata == null ? CP.username : CP.consdata.name + "-" + CP.username);

            if (iv_talker != null) All.PutImage(iv_talker, talker.photoUrl_128, ct, "010");
            if (iv_CP != null) All.PutImage(iv_CP, CP.photoUrl_128, ct, "011");
            // Flags load only when the user has a country, so a user without one leaves the flag
            // image as it was.
            if (iv_talker_flag != null && talker.country != null)
                All.PutImage(iv_talker_flag, talker.country.url_country, ct, "012");
            if (iv_CP_flag != null && CP.country != null)
                All.PutImage(iv_CP_flag, CP.country.url_country, ct, "013");

            // The eye icon needs both sides public; either side private shows no_view.
            if (ivRoomPub != null)
                ivRoomPub.setImageResource(publicCP && publicTalker ? R.mipmap.eye : R.mipmap.no_view);

            if (llTag != null) {
                // Removing old children first stops a view that is bound again from collecting
                // tags from earlier rooms; each Tag builds its own view t.v in setUI before it is
                // added.
                llTag.removeAllViews();
                for (Tag t : ar_tag) {
                    t.setUI(ct, true, 12);
                    llTag.addView(t.v);
                }
            }

            // The listener captures the row view so TitleTrs can find the title TextView again on
            // click.
            if (btn_room_trs != null)
                btn_room_trs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TitleTrs(ct,view);
                    }
                });

            if (btn_room_into != null)
                btn_room_into.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Chat_History(ct,true);
                    }
                });

        } catch (Exception ex) {
            All.Logd("116=>" + ex.toString());
        }
    }


    //endregion


    //region Chat_History
    void Chat_History(Context ct, Boolean is_from_public) {
        // Both statics must be written before startActivity because they, not Intent extras, carry
        // the room; each call overwrites the previous values.
        Static_Data.is_from_public = is_from_public;
        SpaQall.TempRoom = TheRoom;
        Intent i = new Intent(ct, Act_Chat_History.class);
        ct.startActivity(i);
    }
    //endregion


    void TitleTrs(final Context ct, final View view){
        // Once a translation is cached and the view has a title, a click only flips between
        // original and translated text with no network call; otherwise it asks the server's
        // Dict_Get endpoint.
        final TextView tv_room_title = (TextView) view.findViewById(R.id.tv_room_title);
        if (titleTrs != null && tv_room_title != null) {
            isTrs = !isTrs;
            tv_room_title.setText(isTrs ? titleTrs : title);
        } else {
            final D_Loading load = new D_Loading(ct);
            load.show();

            // The target language is the first entry of User.me.al_lan, so that list must be
            // non-empty; the title is sent as the single element of ja_navText[], which is why the
            // reply's first ja_Dict entry is taken as its translation.
            Post p = new Post(ct, All.rootUrl + "/API.php?ReqType=Dict_Get");
            p.AddField("dstLng", User.me.al_lan.get(0).code + "");
            p.AddField("callFor", "pcTitle");
            p.AddField("ja_navText[]", title);
            p.postListener = new Post.PostListener() {
                @Override
                public void OnFinish(String postResult) {
                    try {
                        // Dismissing before parsing closes the loading dialog even when the reply
                        // is not valid JSON.
                        load.dismiss();
                        JSONObject jb = new JSONObject(postResult);
                        if (jb.getBoolean("Result")) {
                            JSONArray ja = jb.getJSONArray("ja_Dict");
                            JSONObject trsJb = ja.getJSONObject(0);
                            titleTrs = trsJb.getString("trsText");
                            // A fresh translation is shown at once, and the next click takes the
                            // cached branch and toggles back to the original.
                            isTrs = true;
                            tv_room_title.setText(titleTrs);
                        } else All.toast(jb.getString("Msg"), ct);
                    } catch (Exception ex) {
                        All.Logd("819463=>" + ex.toString());
                    }
                }

            };
            // postListener is assigned before GO so the reply has a handler.
            p.GO();
        }
    }


    /**
     * Evaluation record attached to a room. Each field is guarded by isNull in its own try, so a
     * missing or null key keeps the Java default (0 or null) and one bad field does not stop the
     * rest.
     */
    class consEvalu {
        int id, chatRoomId, ratingPsychol, ratingPsychia;
        String createTime, description, agentExpect, points, advice, notice;
        JSONArray ja_prob;

        void setByJO(JSONObject jb) {
            try { if(!jb.isNull("id")) id = jb.getInt("id");
            } catch (Exception ex) {All.Logd("3860=>" + ex.toString());}
            try { if(!jb.isNull("chatRoomId")) chatRoomId = jb.getInt("chatRoomId");
            } catch (Exception ex) {All.Logd("2633=>" + ex.toString());}
            try { if(!jb.isNull("ratingPsychol")) ratingPsychol = jb.getInt("ratingPsychol");
            } catch (Exception ex) {All.Logd("7684=>" + ex.toString());}
            try { if(!jb.isNull("ratingPsychia")) ratingPsychia = jb.getInt("ratingPsychia");
            } catch (Exception ex) {All.Logd("6417=>" + ex.toString());}
            try { if(!jb.isNull("createTime") ) createTime = jb.getString("createTime");
            } catch (Exception ex) {All.Logd("3038=>" + ex.toString());}
            try { if(!jb.isNull("description")) description = jb.getString("description");
            } catch (Exception ex) {All.Logd("4727=>" + ex.toString());}
            try { if(!jb.isNull("agentExpect")) agentExpect = jb.getString("agentExpect");
            } catch (Exception ex) {All.Logd("5198=>" + ex.toString());}
            try { if(!jb.isNull("points")) points = jb.getString("points");
            } catch (Exception ex) {All.Logd("2031=>" + ex.toString());}
            try { if(!jb.isNull("advice")) advice = jb.getString("advice");
            } catch (Exception ex) {All.Logd("6835=>" + ex.toString());}
            try { if(!jb.isNull("notice")) notice = jb.getString("notice");
            } catch (Exception ex) {All.Logd("2167=>" + ex.toString());}
            // The problem list is kept as the raw JSONArray without converting its entries.
            try { if(!jb.isNull("ja_prob")) ja_prob = jb.getJSONArray("ja_prob");
            } catch (Exception ex) {All.Logd("2167=>" + ex.toString());}
        }
    }

}
