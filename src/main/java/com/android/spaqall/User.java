/*
 * Parses one user record from a server JSON object into mutable fields and nested helper objects,
 * then draws those fields into whatever matching views a given layout holds. setByJO reads the
 * required keys first and then every optional key inside its own try, so one bad key loses only
 * that value; updateUI and consData.updateUI read the result, so they show defaults until setByJO
 * has run. The static me is the requesting user: chatRequest, Follow and ChatCall compare against
 * it or send its Id, post to the API through Post, and act on the JSON reply in a listener.
 * consData repeats the parse-then-render pattern for its own block of fields, drawn into the same
 * root view.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Objects can be refilled by calling setByJO again: some fields are reset before their key is
 * read, while most scalars change only when their key is present, so a reused object can keep
 * values from an earlier JSON.
 */
public class User {
    int Id;
    String username;
    String photoFN;
    URL photoUrl_128;
    URL photoUrl_256;
    URL photoUrl_512;
    /**
     * Stays 0 when the cost key is absent or JSON null.
     */
    int cost = 0;
    String more;
    Country country;
    int rating = 0;
    /**
     * The text "Choose" is treated as no age by updateUI, which hides the age views; the empty
     * default is shown as blank text with the views visible.
     */
    String ageName = "";
    int ageId;
    /**
     * Holds only languages whose usable flag was set, in JSON order; updateUI shows at most the
     * first three.
     */
    ArrayList<Lan> al_lan;
    ArrayList<Tag> al_tag;
    int chatTime_Total;
    int chatTime_avg;
    int topCD;
    QoinsEarned qoinsEarned;
    QoinsChat qoinsChat;
    int lan1Id;
    int lan2Id;
    URL level_icon;
    int followCount;
    int refBind = 0;
    String email;
    String deviceLan;
    int fansCount;
    int idleTime = 0;
    MemberPlan memberPlan;
    String refCode = "";
    String paypalEmail;
    ArrayList<Photo> al_photo;
    /**
     * Every boxed Boolean field here starts with a value, and setByJO assigns only primitives from
     * getBoolean or comparisons, so the if-tests and ternaries that unbox them do not meet null.
     */
    Boolean isGuest = false;
    Boolean onlinePublic = true;
    Boolean isBlock = false;
    Boolean blockMe = false;
    Boolean pnFollow = true;
    Boolean pnLike = true;
    Boolean pnOR = true;
    quotaNC quotanc;
    quotaComp quotacomp;
    Boolean codeInputable = false;
    Boolean isChatting = false;
    Boolean isFollowing = false;
    /**
     * -1 is the value that makes updateUI hide rl_CP_call; it is replaced only by a non-null
     * puCount key.
     */
    int puCount = -1;
    int quotaRemain = 0;
    /**
     * setByJO restores 999999 on every call before reading, so this is the value whenever
     * cbCountDown is absent or null.
     */
    int cbCountDown = 999999;
    int ratingCount;
    Boolean HaveZecCode = false;
    String eapCompName;
    Boolean nlpOn = false;
    Boolean isAmb = false;

    /**
     * Kept as male when the JSON has no gender key; an unrecognised gender string sets none.
     */
    E_Gender e_gender = E_Gender.male;
    SPRole spRole = SPRole.none;
    /**
     * Shared by every instance; chatRequest, Follow and ChatCall dereference it, so it must be
     * assigned before any of them runs.
     */
    static User me;
    static String loginToken;
    int ratingTalker = 0;
    Boolean homeShow = false;
    Boolean openSlot = false;
    Boolean isInterFB = false;
    Boolean isAPU = false;
    Boolean isCons = false;
    Boolean isFullChatView = false;
    Boolean isExpusure = false;
    Boolean isUnlockCP7 = false;
    Boolean isBadge = false;
    /**
     * Null unless the JSON had a consData key; when set, its name prefixes the shown username and
     * updateUI passes the same root view on to it.
     */
    consData consdata;


    /**
     * The lists are created here so setByJO's clear() calls and updateUI's loops and size checks
     * always have a list to work on.
     */
    public User() {
        al_tag = new ArrayList<>();
        al_lan = new ArrayList<>();
        al_photo = new ArrayList<>();
    }

    /**
     * Reads Id, Username, photoFN and cost with no inner guard, then each optional key in its own
     * try so a missing or mistyped key is logged and skipped while the rest are still read.
     */
    void setByJO(JSONObject j_User) {
        try {
            All.Logd("332=>" + j_User.toString());
            // The statements from Id through cost sit only under the outer try: if one fails, the
            // outer catch logs it and every later field keeps its previous value.
            Id = j_User.getInt("Id");
            username = j_User.getString("Username");
            photoFN = j_User.getString("photoFN");
            // All three URLs come from one file name with a size suffix; photoFN "abc" gives
            // All.rootUrl + "/upload/userPhoto/abc_128", then "_256" and "_512".
            photoUrl_128 = new URL(All.rootUrl + "/upload/userPhoto/" + j_User.getString("photoFN") + "_128");
            photoUrl_256 = new URL(All.rootUrl + "/upload/userPhoto/" + j_User.getString("photoFN") + "_256");
            photoUrl_512 = new URL(All.rootUrl + "/upload/userPhoto/" + j_User.getString("photoFN") + "_512");
            // isNull is true for both an absent key and a JSON null, so either case gives 0.
            cost = (j_User.isNull("cost")) ? 0 : j_User.getInt("cost");
            // gender
            try {
                // An absent key keeps the current gender; "male" and "female" map directly and any
                // other string maps to none, which hides the gender views in updateUI.
                if(j_User.has("gender")) {
                    switch (j_User.getString("gender")) {
                        case "male":
                            e_gender = E_Gender.male;
                            break;
                        case "female":
                            e_gender = E_Gender.female;
                            break;
                        default:
                            e_gender = E_Gender.none;
                            break;
                    }
                }
            } catch (Exception e) {
                All.Logd("1501=>" + e.toString());
            }
            // level icon
            try {
                // The URL is rebuilt only when level_icon is present; otherwise the earlier value
                // stays.
                if(j_User.has("level_icon")) {
                    level_icon = new URL(All.rootUrl + "/upload/memberLevel/" + j_User.getString("level_icon"));
                }
            } catch (Exception e) {
                All.Logd("1502=>" + e.toString());
            }
            // country
            try {
                // country is cleared before the check so a JSON without country drops one parsed
                // earlier.
                country = null;
                if(j_User.has("country")) {
                    country = new Country();
                    country.setByJO(j_User.getJSONObject("country"));
                }
            } catch (Exception e) {
                All.Logd("1503=>" + e.toString());
            }
            // Lan1 Id
            try {
                // Like most scalar fields below, lan1Id changes only when its key is present; a
                // missing key leaves the default or the value from an earlier call.
                if(j_User.has("lan1Id")) {
                    lan1Id = j_User.getInt("lan1Id");
                }
            } catch (Exception e) {
                All.Logd("1504=>" + e.toString());
            }
            // Lan2 Id
            try {
                if(j_User.has("lan2Id")) {
                    lan2Id = j_User.getInt("lan2Id");
                }
            } catch (Exception e) {
                All.Logd("1505=>" + e.toString());
            }
            // age id
            try {
                if(j_User.has("ageId")) {
                    ageId = j_User.getInt("ageId");
                }
            } catch (Exception e) {
                All.Logd("1506=>" + e.toString());
            }
            // more
            try {
                if(j_User.has("more")) {
                    more = j_User.getString("more");
                }
            } catch (Exception e) {
                All.Logd("1507=>" + e.toString());
            }
            // age name
            try {
                if(j_User.has("ageName")) {
                    ageName = j_User.getString("ageName");
                }
            } catch (Exception e) {
                All.Logd("1508=>" + e.toString());
            }
            // Rating
            try {
                if(j_User.has("rating")) {
                    rating = j_User.getInt("rating");
                }
            } catch (Exception e) {
                All.Logd("1509=>" + e.toString());
            }
            // follow count
            try {
                if(j_User.has("followCount")) {
                    followCount = j_User.getInt("followCount");
                }
            } catch (Exception e) {
                All.Logd("1510=>" + e.toString());
            }
            // email
            try {
                if(j_User.has("email")) {
                    email = j_User.getString("email");
                }
            } catch (Exception e) {
                All.Logd("1511=>" + e.toString());
            }
            // device lan
            try {
                // Guarded with isNull rather than has, so an explicit JSON null is skipped as well
                // as a missing key.
                if(!j_User.isNull("deviceLan")) {
                    deviceLan = j_User.getString("deviceLan");
                }
            } catch (Exception e) {
                All.Logd("1512=>" + e.toString());
            }
            // fans count
            try {
                if(j_User.has("fansCount")) {
                    fansCount = j_User.getInt("fansCount");
                }
            } catch (Exception e) {
                All.Logd("1513=>" + e.toString());
            }
            // idle time
            try {
                    // No presence check here: a missing idleTime makes getInt throw, the catch
                    // logs it and idleTime keeps its earlier value, 0 on a fresh object.
                    idleTime = j_User.getInt("idleTime");
            } catch (Exception e) {
                All.Logd("42203=>" + e.toString());
            }
            // memberPlan
            try {
                // Reset to null first, so memberPlan is non-null only when this JSON carries a
                // non-null memberPlan.
                memberPlan = null;
                if(!j_User.isNull("memberPlan")) {
                    memberPlan = new MemberPlan();
                    memberPlan.setByJO(j_User.getJSONObject("memberPlan"));
                }
            } catch (Exception e) {
                All.Logd("1803=>" + e.toString());
            }
            // paypalEmail
            try {
                if(j_User.has("paypalEmail")) {
                    paypalEmail = j_User.getString("paypalEmail");
                }
            } catch (Exception e) {
                All.Logd("1803=>" + e.toString());
            }
            // ar_tag
            try {
                // Cleared before filling so repeated calls do not pile up tags; if one entry
                // fails, the tags added before it remain.
                al_tag.clear();
                if(j_User.has("ar_tag")) {
                    JSONArray ja_tag = j_User.getJSONArray("ar_tag");
                    for(int ti=0; ti<ja_tag.length(); ti++) {
                        JSONObject j_tagObj = ja_tag.getJSONObject(ti);
                        Tag tag = new Tag();
                        tag.setByJO(j_tagObj);
                        al_tag.add(tag);
                    }
                }
            } catch (Exception e) {
                All.Logd("1407=>" + e.toString());
            }
            // isChatting
            try {
                if(j_User.has("isChatting")) {
                    // updateUI uses this flag for the v_online indicator's visibility and colour.
                    isChatting = j_User.getBoolean("isChatting");
                }
            } catch (Exception e) {
                All.Logd("8947=>" + e.toString());
            }
            // isAmb
            try {
                if(j_User.has("isAmb")) {
                    isAmb = j_User.getBoolean("isAmb");
                }
            } catch (Exception e) {
                All.Logd("8947=>" + e.toString());
            }
            // refBind
            try {
                // isNull-guarded like deviceLan, so a JSON null keeps refBind at its previous
                // value.
                if(!j_User.isNull("refBind")) {
                    refBind = j_User.getInt("refBind");
                }
            } catch (Exception e) {
                All.Logd("0047=>" + e.toString());
            }
            // refCode
            try {
                if(j_User.has("refCode")) {
                    refCode = j_User.getString("refCode");
                }
            } catch (Exception e) {
                All.Logd("0048=>" + e.toString());
            }
            // chatTime_Total
            try {
                if(j_User.has("chatTime_Total")) {
                    chatTime_Total = j_User.getInt("chatTime_Total");
                }
            } catch (Exception e) {
                All.Logd("1947=>" + e.toString());
            }
            // chatTime_avg
            try {
                if(j_User.has("chatTime_avg")) {
                    chatTime_avg = j_User.getInt("chatTime_avg");
                }
            } catch (Exception e) {
                All.Logd("1948=>" + e.toString());
            }
            // topCD
            try {
                if(j_User.has("topCD")) {
                    topCD = j_User.getInt("topCD");
                }
            } catch (Exception e) {
                All.Logd("19471=>" + e.toString());
            }
            // ratingTalker
            try {
                if(j_User.has("ratingTalker")) {
                    ratingTalker = j_User.getInt("ratingTalker");
                }
            } catch (Exception e) {
                All.Logd("194" + e.toString());
            }
            // qoinsEarned
            try {
                // The object is assigned before its five ints are read in order, so a missing key
                // stops the reads there, leaves qoinsEarned non-null and the remaining counters at
                // 0.
                qoinsEarned = null;
                if(j_User.has("qoinsEarned")) {
                    JSONObject j_qoinsEarned = j_User.getJSONObject("qoinsEarned");
                    qoinsEarned = new QoinsEarned();
                    qoinsEarned.balance = j_qoinsEarned.getInt("balance");
                    qoinsEarned.fromChat = j_qoinsEarned.getInt("fromChat");
                    qoinsEarned.fromView = j_qoinsEarned.getInt("fromView");
                    qoinsEarned.transfer = j_qoinsEarned.getInt("transfer");
                    qoinsEarned.redeemed = j_qoinsEarned.getInt("redeemed");
                }
            } catch (Exception e) {
                All.Logd("1430=>" + e.toString());
            }
            // qoinsChat
            try {
                // Same pattern as qoinsEarned: reset to null, then seven ints read in order, and a
                // failure stops at the first missing key with later counters left at 0.
                qoinsChat = null;
                if(j_User.has("qoinsChat")) {
                    JSONObject j_qoinsChat = j_User.getJSONObject("qoinsChat");
                    qoinsChat = new QoinsChat();
                    qoinsChat.other = j_qoinsChat.getInt("other");
                    qoinsChat.balance = j_qoinsChat.getInt("balance");
                    qoinsChat.purchase = j_qoinsChat.getInt("purchase");
                    qoinsChat.transfer = j_qoinsChat.getInt("transfer");
                    qoinsChat.qpon = j_qoinsChat.getInt("qpon");
                    qoinsChat.spent = j_qoinsChat.getInt("spent");
                    qoinsChat.trsFee = j_qoinsChat.getInt("trsFee");
                }
            } catch (Exception e) {
                All.Logd("1440=>" + e.toString());
            }
            // quotanc
            try {
                // The JSON key is quotaNC while the field is quotanc; it is reset to null so an
                // absent key clears an earlier quota.
                quotanc = null;
                if(j_User.has("quotaNC")) {
                    JSONObject j_quotaNC = j_User.getJSONObject("quotaNC");
                    quotanc = new quotaNC();
                    quotanc.setByJO(j_quotaNC);
                }
            } catch (Exception e) {
                All.Logd("1440=>" + e.toString());
            }
            // quotacomp
            try {
                quotacomp = null;
                if(j_User.has("quotaComp")) {
                    JSONObject j_quotaComp = j_User.getJSONObject("quotaComp");
                    quotacomp = new quotaComp();
                    quotacomp.setByJO(j_quotaComp);
                }
            } catch (Exception e) {
                All.Logd("1440=>" + e.toString());
            }
            // ar_photo
            try {
                // Each Photo is added even if its own parse failed, because Photo.setByJO catches
                // its errors internally; only a failure reading the array itself stops the loop.
                al_photo.clear();
                if(j_User.has("ar_photo")) {
                    JSONArray ja_photo = j_User.getJSONArray("ar_photo");
                    for(int fi=0; fi<ja_photo.length(); fi++) {
                        Photo photo = new Photo();
                        photo.setByJO(ja_photo.getJSONObject(fi));
                        al_photo.add(photo);
                    }
                }
            } catch (Exception e) {
                All.Logd("0403=>" + e.toString());
            }
            // ar_lan
            try {
                // Entries without the usable flag are dropped; three entries with the second
                // unusable give a two-item list, shown by updateUI in tv_lan1 and tv_lan2.
                al_lan.clear();
                if(j_User.has("ar_lan")) {
                    JSONArray ja_lan = j_User.getJSONArray("ar_lan");
                    for(int li=0; li<ja_lan.length(); li++) {
                        JSONObject j_lanObj = ja_lan.getJSONObject(li);
                        Lan lan = new Lan();
                        lan.setByJO(j_lanObj);
                        if(lan.usable) al_lan.add(lan);
                    }
                }
            } catch (Exception e) {
                All.Logd("1444=>" + e.toString());
            }
            // MemberFunc
            try {
                // The four flags are cleared on every call so a function missing from this JSON
                // turns off; unrecognised strings are ignored and repeated ones change nothing.
                isFullChatView = false;
                isExpusure = false;
                isUnlockCP7 = false;
                isBadge = false;
                if(j_User.has("ja_memberFunc")) {
                    JSONArray ja_memberFunc = j_User.getJSONArray("ja_memberFunc");
                    for(int fi=0; fi<ja_memberFunc.length(); fi++) {
                        String memberFunc = ja_memberFunc.getString(fi);
                        switch (memberFunc)
                        {
                            case "fullChatView":
                                isFullChatView = true;
                                break;
                            case "exposure":
                                isExpusure = true;
                                break;
                            case "unlockCP7":
                                isUnlockCP7 = true;
                                break;
                            case "badge":
                                isBadge = true;
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                All.Logd("2203=>" + e.toString());
            }
            // isBlock
            try {
                if(j_User.has("isBlock")) {
                    isBlock = j_User.getBoolean("isBlock");
                }
            } catch (Exception e) {
                All.Logd("2243=>" + e.toString());
            }
            // blockMe
            try {
                if(j_User.has("blockMe")) {
                    blockMe = j_User.getBoolean("blockMe");
                }
            } catch (Exception e) {
                All.Logd("2243-2=>" + e.toString());
            }
            // nlpOn
            try {
                if(j_User.has("nlpOn")) {
                    nlpOn = j_User.getBoolean("nlpOn");
                }
            } catch (Exception e) {
                All.Logd("2243-3=>" + e.toString());
            }
            // pnLike
            try {
                if(j_User.has("pnLike")) {
                    // pnLike is a string flag: only the exact text "public" gives true, any other
                    // string gives false, and an absent key keeps the default true.
                    pnLike = (j_User.getString("pnLike").equals("public"));
                }
            } catch (Exception e) {
                All.Logd("1425=>" + e.toString());
            }
            // pnFollow
            try {
                if(j_User.has("pnFollow")) {
                    // Integer flags such as this one and homeShow, pnOR and openSlot below are
                    // true only for 1; 0, 2 or any other int gives false.
                    pnFollow = (j_User.getInt("pnFollow") == 1);
                }
            } catch (Exception e) {
                All.Logd("1426=>" + e.toString());
            }
            // homeShow
            try {
                if(j_User.has("homeShow")) {
                    homeShow = (j_User.getInt("homeShow") == 1);
                }
            } catch (Exception e) {
                All.Logd("1427=>" + e.toString());
            }
            // pnOR
            try {
                if(j_User.has("pnOR")) {
                    pnOR = (j_User.getInt("pnOR") == 1);
                }
            } catch (Exception e) {
                All.Logd("1427=>" + e.toString());
            }
            // openSlot
            try {
                if(j_User.has("openSlot")) {
                    openSlot = (j_User.getInt("openSlot") == 1);
                }
            } catch (Exception e) {
                All.Logd("1428=>" + e.toString());
            }
            // onlinePublic
            try {
                if(j_User.has("onlinePublic")) {
                    onlinePublic = j_User.getBoolean("onlinePublic");
                }
            } catch (Exception e) {
                All.Logd("1432=>" + e.toString());
            }
            // isFollowing
            try {
                if(j_User.has("isFollowing")) {
                    isFollowing = j_User.getBoolean("isFollowing");
                }
            } catch (Exception e) {
                All.Logd("1437=>" + e.toString());
            }
            // ratingCount
            try {
                if(j_User.has("ratingCount")) {
                    ratingCount = j_User.getInt("ratingCount");
                }
            } catch (Exception e) {
                All.Logd("1533=>" + e.toString());
            }
            // quotaRemain
            try {
                if(j_User.has("quotaRemain")) {
                    quotaRemain = j_User.getInt("quotaRemain");
                }
            } catch (Exception e) {
                All.Logd("3448=>" + e.toString());
            }
            // cbCountDown
            try {
                // Reset before reading, so an absent or null cbCountDown gives 999999 rather than
                // the value from an earlier call.
                cbCountDown = 999999;
                if(!j_User.isNull("cbCountDown")) {
                    cbCountDown = j_User.getInt("cbCountDown");
                }
            } catch (Exception e) {
                All.Logd("3448=>" + e.toString());
            }
            // codeInputable
            try {
                if(j_User.has("codeInputable")) {
                    codeInputable = j_User.getBoolean("codeInputable");
                }
            } catch (Exception e) {
                All.Logd("7002=>" + e.toString());
            }
            // HaveZecCode
            try {
                // Only the presence of a non-null zecCode is recorded; the code's value itself is
                // not stored.
                HaveZecCode = !(j_User.isNull("zecCode"));
            } catch (Exception e) {
                All.Logd("7003=>" + e.toString());
            }
            // isAPU
            try {
                // No presence check: a missing isAPU throws, is logged, and isAPU keeps its
                // previous value.
                isAPU = (j_User.getInt("isAPU") == 1);
            } catch (Exception e) {
                All.Logd("7004=>" + e.toString());
            }
            // puCount
            try {
                // puCount keeps -1 on a fresh object when the key is absent or null, which hides
                // the call count in updateUI.
                if(!j_User.isNull("puCount")) {
                    puCount = j_User.getInt("puCount");
                }
            } catch (Exception e) {
                All.Logd("150032=>" + e.toString());
            }
            // isGuest
            try {
                if(!j_User.isNull("isGuest")) {
                    // 1 means guest; chatRequest and Follow stop with a reminder when me has this
                    // set.
                    isGuest = (j_User.getInt("isGuest") == 1);
                }
            } catch (Exception e) {
                All.Logd("150032=>" + e.toString());
            }
            // consData
            try {
                consdata = null;
                // isCons is set from key presence before parsing, so it stays true even if reading
                // the consData object then fails.
                isCons = j_User.has("consData");
                if(j_User.has("consData")) {
                    consdata = new consData();
                    consdata.setByJO(j_User.getJSONObject("consData"));
                }
            } catch (Exception e) {
                All.Logd("150032=>" + e.toString());
            }
            // compActData
            try {
                // Both values are reset first; func_interFB is read before compName, so a missing
                // compName leaves isInterFB set while eapCompName stays null.
                isInterFB = false;
                eapCompName = null;
                if(j_User.has("compActData")) {
                    JSONObject j_compActData = j_User.getJSONObject("compActData");
                    isInterFB = (j_compActData.getInt("func_interFB") == 1);
                    eapCompName = j_compActData.getString("compName");
                }
            } catch (Exception e) {
                All.Logd("150032=>" + e.toString());
            }


        } catch (Exception e) {
            // Reached only by failures in the statements ahead of the first inner try, since every
            // later block catches its own errors.
            All.Logd("1339=>" + e.toString());
        }
    }

    /**
     * Each view is looked up on the given root and null-checked before use, so the same method can
     * fill any layout holding some subset of these ids. The whole body shares one try, so an
     * exception stops the remaining updates and leaves those views as they were.
     */
    void updateUI(Context ct, View v) {
        try {
            TextView tv_name = v.findViewById(R.id.tv_name);
            TextView tv_cost = v.findViewById(R.id.tv_cost);
            TextView tv_more = v.findViewById(R.id.tv_more);
            TextView tv_rating = v.findViewById(R.id.tv_rating);
            TextView tv_rating_count = v.findViewById(R.id.tv_rating_count);
            TextView tv_lan1 = v.findViewById(R.id.tv_lan1);
            TextView tv_lan2 = v.findViewById(R.id.tv_lan2);
            TextView tv_lan3 = v.findViewById(R.id.tv_lan3);
            ImageView iv_photo = v.findViewById(R.id.iv_photo);
            ImageView iv_flag = v.findViewById(R.id.iv_flag);
            ImageView iv_star_01 = v.findViewById(R.id.iv_star_01);
            ImageView iv_star_02 = v.findViewById(R.id.iv_star_02);
            ImageView iv_star_03 = v.findViewById(R.id.iv_star_03);
            ImageView iv_star_04 = v.findViewById(R.id.iv_star_04);
            ImageView iv_star_05 = v.findViewById(R.id.iv_star_05);
            ImageView iv_sp = v.findViewById(R.id.iv_sp);
            ImageView iv_amb = v.findViewById(R.id.iv_amb);
            ImageView iv_crown = v.findViewById(R.id.iv_crown);
            ImageView iv_idleTime = v.findViewById(R.id.iv_idleTime);
            View v_online = v.findViewById(R.id.v_online);
            View v_bar = v.findViewById(R.id.v_bar);
            LinearLayout ll_tag = v.findViewById(R.id.ll_tag);
            LinearLayout ll_tag2 = v.findViewById(R.id.ll_tag2);
            Button btn_more = v.findViewById(R.id.btn_more);
            RelativeLayout rl_CP_call = v.findViewById(R.id.rl_CP_call);
            TextView tv_age = v.findViewById(R.id.tv_age);
            TextView tv_country = v.findViewById(R.id.tv_country);
            TextView tv_cp_call = v.findViewById(R.id.tv_cp_call);
            View v_age_bar = v.findViewById(R.id.v_age_bar);
            View v_sex_bar = v.findViewById(R.id.v_sex_bar);
            ImageView iv_sex = v.findViewById(R.id.iv_sex);

            // The listener captures ct and opens this user's profile through profile().
            if(btn_more != null) {
                btn_more.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        profile(ct);
                    }
                });
            }

            if(tv_cp_call != null) tv_cp_call.setText("" + puCount);
            // With the default puCount of -1 the block is hidden; puCount 3 shows "3" and makes it
            // visible.
            if(rl_CP_call != null) rl_CP_call.setVisibility(puCount == -1 ? View.GONE : View.VISIBLE);

            if(ll_tag != null) {
                // Containers are emptied first so calling updateUI again does not add the same
                // tags twice.
                ll_tag.removeAllViews();
                for(Tag tag : al_tag) {
                    if(tag.type == Tag.E_Type.personalTraits){
                        tag.setUI(ct, true,12);
                        ll_tag.addView(tag.v);
                    }
                }
            }
            // ll_tag2 takes topic tags first and emotion tags after them, each group in al_tag
            // order; ll_tag takes only personal-trait tags.
            if(ll_tag2 != null) {
                ll_tag2.removeAllViews();
                for(Tag tag : al_tag) {
                    if(tag.type == Tag.E_Type.topics){
                        tag.setUI(ct, true,12);
                        ll_tag2.addView(tag.v);
                    }
                }
                for(Tag tag : al_tag) {
                    if(tag.type == Tag.E_Type.emotion){
                        tag.setUI(ct, true,12);
                        ll_tag2.addView(tag.v);
                    }
                }
            }
            if(tv_cost != null) tv_cost.setText("" + cost);
            if(tv_more != null) tv_more.setText("" + more);
            // With consdata present and name "X", username "Y" shows as "X-Y"; without consdata
            // only the username is shown.
            if(tv_name != null) tv_name.setText(consdata == null ? username : (consdata.name + "-" + username));
            if(iv_photo != null) {
                // The 128 size of the photo is used here.
                All.PutImage(iv_photo, photoUrl_128, ct, "1105");
            }
            // Language slots follow al_lan order: with two languages tv_lan1 and tv_lan2 show
            // them, tv_lan3 is gone and v_bar is visible.
            if(tv_lan1 != null) tv_lan1.setText(al_lan.size() > 0 ? al_lan.get(0).name : "");
            if(tv_lan2 != null) {
                tv_lan2.setText(al_lan.size() > 1 ? al_lan.get(1).name : "");
                tv_lan2.setVisibility(al_lan.size() > 1 ? View.VISIBLE : View.GONE);
            }
            if(tv_lan3 != null) {
                tv_lan3.setText(al_lan.size() > 2 ? al_lan.get(2).name : "");
                tv_lan3.setVisibility(al_lan.size() > 2 ? View.VISIBLE : View.GONE);
            }
            // INVISIBLE rather than GONE keeps the separator's space in the layout when there is
            // only one language.
            if(v_bar != null) v_bar.setVisibility(al_lan.size() > 1 ? View.VISIBLE : View.INVISIBLE);
            if(iv_flag != null && country != null) {
                All.PutImage(iv_flag, country.url_country, ct, "115");
            }
            // rating is an int, so 4 shows "4.0"; star k is full when rating is above k-1, giving
            // four full stars and one empty for 4.
            if(tv_rating != null) tv_rating.setText(rating + ".0");
            if(tv_rating_count != null) tv_rating_count.setText("(" + ratingCount + ")");
            if(iv_star_01 != null) iv_star_01.setImageResource(rating > 0 ? R.mipmap.star_gold_full : R.mipmap.star_gold_empty);
            if(iv_star_02 != null) iv_star_02.setImageResource(rating > 1 ? R.mipmap.star_gold_full : R.mipmap.star_gold_empty);
            if(iv_star_03 != null) iv_star_03.setImageResource(rating > 2 ? R.mipmap.star_gold_full : R.mipmap.star_gold_empty);
            if(iv_star_04 != null) iv_star_04.setImageResource(rating > 3 ? R.mipmap.star_gold_full : R.mipmap.star_gold_empty);
            if(iv_star_05 != null) iv_star_05.setImageResource(rating > 4 ? R.mipmap.star_gold_full : R.mipmap.star_gold_empty);
            // The limit is 60*60*24*28 = 2,419,200; idleTime above it hides the icon, and exactly
            // 2,419,200 still shows it.
            if(iv_idleTime != null) iv_idleTime.setVisibility(idleTime > 60 * 60 * 24 * 28 ? View.GONE : View.VISIBLE);
            if(tv_age != null) tv_age.setText(ageName.equals("Choose") ? "" : ageName);
            if(tv_age != null) tv_age.setVisibility(ageName.equals("Choose") ? View.GONE : View.VISIBLE);
            if(tv_country != null) tv_country.setText(country == null ? "" : country.name);
            if(v_age_bar != null) v_age_bar.setVisibility(ageName.equals("Choose") ? View.GONE : View.VISIBLE);
            // The gender bar and icon are hidden for none; otherwise male gets the gentleman image
            // and female the female image.
            if(v_sex_bar != null) v_sex_bar.setVisibility(e_gender == E_Gender.none ? View.GONE : View.VISIBLE);
            if(iv_sex != null) iv_sex.setVisibility(e_gender == E_Gender.none ? View.GONE : View.VISIBLE);
            if(iv_sex != null) iv_sex.setImageResource(e_gender == E_Gender.male ? R.mipmap.gentleman_gray : R.mipmap.female_gray);
            if(iv_amb != null) iv_amb.setVisibility(isAmb ? View.VISIBLE : View.GONE);
            // iv_sp and iv_crown are hidden here whatever the fields hold.
            if(iv_sp != null) iv_sp.setVisibility(View.GONE);
            if(iv_crown != null) iv_crown.setVisibility(View.GONE);
            // When chatting the dot is visible on a red background; otherwise it is invisible and
            // its background set to green.
            if(v_online != null) v_online.setVisibility(isChatting ? View.VISIBLE : View.INVISIBLE);
            if(v_online != null) v_online.setBackground(ContextCompat.getDrawable(ct, isChatting ? R.drawable.sha_bg_red_cn12 : R.drawable.sha_bg_green_cn12));

            // consData fills its own views within the same root, after the common fields above.
            if(consdata != null) consdata.updateUI(ct, v);

            SpaQall.LanUI(ct, v, new int[]{27, 56});
        } catch (Exception e) {
            All.Logd("UserUpdateUI=>" + e.toString());
        }
    }

    /**
     * Guest check comes first, then the self check, and only then ChatCall; doTrans must be
     * non-null because ChatCall unboxes it.
     */
    void chatRequest(Context ct, Boolean doTrans) {
        // check is me
        if(me.isGuest) {
            SpaQall.GuestRemind(ct);
            return;
        }
        if(me.Id == this.Id) {
            All.toast(SpaQall.getLA("en_655"), ct);
            return;
        }
        ChatCall(ct, doTrans);
    }

    /**
     * Sends only the target Id, not a wanted state; the resulting following state comes from the
     * reply's isFollowing, which sets both the field and the icon.
     */
    void Follow(Context ct, ImageView iv_follow) {
        if(me.isGuest) {
            SpaQall.GuestRemind(ct);
            return;
        }
        D_Loading load = new D_Loading(ct);
        load.show();
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=User_Follow");
        post.AddField("objectId", "" + Id);
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String result) {
                try {
                    // Dismissed before parsing so the loading dialog closes even when the reply is
                    // not valid JSON.
                    load.dismiss();
                    JSONObject j_res = new JSONObject(result);
                    if(j_res.getBoolean("Result")) {
                        // bind view
                        isFollowing = j_res.getBoolean("isFollowing");
                        iv_follow.setImageResource(isFollowing ? R.mipmap.follow_on2: R.mipmap.follow_off2);
                        All.toast(SpaQall.getLA(isFollowing ? "en_646" : "en_452"), ct);
                    } else {
                        All.toast(j_res.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    All.Logd("16044=>" + e.toString());
                }
            }
        };
        post.GO();
    }

    /**
     * Performs no guest or self check of its own; those happen in chatRequest.
     */
    void ChatCall(Context ct, Boolean doTrans) {
        D_Loading load = new D_Loading(ct);
        load.show();
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ChatRequest_Create");
        post.AddField("requesterId", "" + me.Id);
        post.AddField("responserId", "" + this.Id);
        // The flag is sent as "1" or "0"; fcmByData is sent empty.
        post.AddField("doTrans", "" + (doTrans ? "1" : "0"));
        post.AddField("fcmByData", "");
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String result) {
                try {
                    load.dismiss();
                    JSONObject j_res = new JSONObject(result);
                    if(j_res.getBoolean("Result")) {
                        // On success the reply's chatRequest object is parsed and shown in a D_WFR
                        // dialog.
                        JSONObject j_chatRequest = j_res.getJSONObject("chatRequest");
                        ChatRequest chatRequest = new ChatRequest();
                        chatRequest.setByJO(j_chatRequest);
                        D_WFR d_wfr = new D_WFR(ct, chatRequest);
                        d_wfr.show();
                    } else {
                        // purchase
                        if(j_res.getString("errorCode").equals("001")) {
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
                        All.toast(j_res.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    All.Logd("19467=>" + e.toString());
                }
            }
        };
        post.GO();
    }

    /**
     * Stores this object in the static SpaQall.TempUser, overwriting any earlier value, then
     * starts Act_Profile with an Intent carrying no extras.
     */
    void profile(Context ct) {
        SpaQall.TempUser = this;
        Intent it = new Intent(ct, Act_Profile.class);
        ct.startActivity(it);
    }

    /**
     * Compares ids only and scans the whole list; an empty list gives false and the argument must
     * be non-null.
     */
    boolean hasTag(Tag tag) {
        boolean Ret = false;
        for(Tag t : al_tag) {
            if(tag.id == t.id) Ret = true;
        }
        return Ret;
    }

    /**
     * none stands for any gender string other than male or female.
     */
    enum E_Gender {male, female, none}

    /**
     * Non-static inner class, so each instance is tied to the User whose setByJO created it.
     */
    class quotaNC {
        int person = 0;
        int rebate = 0;
        int other = 0;
        int used = 0;
        int remain = 0;

        /**
         * Each key is read in its own try; an absent or JSON null key leaves that counter at 0, or
         * at its earlier value on a reused object.
         */
        void setByJO(JSONObject j) {
            try {
                if(!j.isNull("person")) {
                    person = j.getInt("person");
                }
            } catch (Exception e) {
                All.Logd("1507=>" + e.toString());
            }
            try {
                if(!j.isNull("rebate")) {
                    rebate = j.getInt("rebate");
                }
            } catch (Exception e) {
                All.Logd("1507=>" + e.toString());
            }
            try {
                if(!j.isNull("other")) {
                    other = j.getInt("other");
                }
            } catch (Exception e) {
                All.Logd("1507=>" + e.toString());
            }
            try {
                if(!j.isNull("used")) {
                    used = j.getInt("used");
                }
            } catch (Exception e) {
                All.Logd("1507=>" + e.toString());
            }
            try {
                if(!j.isNull("remain")) {
                    remain = j.getInt("remain");
                }
            } catch (Exception e) {
                All.Logd("1507=>" + e.toString());
            }
        }
    }

    class quotaComp {
        int limit = 0;
        int used = 0;
        int remain = 0;

        /**
         * Same per-key pattern as quotaNC: absent or null keys keep their current value, 0 by
         * default.
         */
        void setByJO(JSONObject j) {
            try {
                if(!j.isNull("limit")) {
                    limit = j.getInt("limit");
                }
            } catch (Exception e) {
                All.Logd("1507=>" + e.toString());
            }
            try {
                if(!j.isNull("used")) {
                    used = j.getInt("used");
                }
            } catch (Exception e) {
                All.Logd("1507=>" + e.toString());
            }
            try {
                if(!j.isNull("remain")) {
                    remain = j.getInt("remain");
                }
            } catch (Exception e) {
                All.Logd("1507=>" + e.toString());
            }
        }
    }

    /**
     * Static, so a Photo can be built without a User.
     */
    static class Photo {
        String photoFN;
        URL photoUrl_128;
        URL photoUrl_256;
        URL photoUrl_512;
        int position;
        boolean isCover;

        /**
         * One try covers all reads: photoFN, position and isCover must all be present, or the
         * method stops there and leaves the URLs null.
         */
        void setByJO(JSONObject j_Photo) {
            try {
                photoFN = j_Photo.getString("photoFN");
                position = j_Photo.getInt("position");
                // Any positive value counts as cover; 2 gives true, 0 gives false.
                isCover = j_Photo.getInt("isCover") > 0;
                photoUrl_128 = new URL(All.rootUrl + "/upload/userPhoto/" + photoFN + "_128");
                photoUrl_256 = new URL(All.rootUrl + "/upload/userPhoto/" + photoFN + "_256");
                photoUrl_512 = new URL(All.rootUrl + "/upload/userPhoto/" + photoFN + "_512");
            } catch (Exception e) {
                All.Logd("0406=>" + e.toString());
            }
        }
    }

    class MemberPlan {
        String planId_PayPal;

        /**
         * A missing planId_PayPal is logged and leaves the field null.
         */
        void setByJO(JSONObject j) {
            try {
                planId_PayPal = j.getString("planId_PayPal");
            } catch (Exception e) {
                All.Logd("1802=>" + e.toString());
            }
        }
    }

    /**
     * Has no parser of its own; User.setByJO fills the counters directly.
     */
    class QoinsEarned {
        int balance = 0;
        int fromChat = 0;
        int fromView = 0;
        int transfer = 0;
        int redeemed = 0;
    }

    /**
     * Filled directly by User.setByJO, in the order other, balance, purchase, transfer, qpon,
     * spent, trsFee.
     */
    class QoinsChat {
        int balance = 0;
        int purchase = 0;
        int transfer = 0;
        int qpon = 0;
        int spent = 0;
        int trsFee = 0;
        int other = 0;
    }

    enum SPRole {none, mySuperPal, myPartner}

    /**
     * Filled from the consData key by its own setByJO; updateUI then writes its fields into any
     * matching views in the given root.
     */
    class consData {
        int id;
        int userId;
        int typeId;
        String consType;
        String typeName;
        int commission;
        Boolean bellNotify_newCB = false;
        int consOfficeId;
        String name;
        String idNumber;
        String mobNumber;
        String status;
        String telNumber;
        String bankInfo;
        String bankAccount;
        String lineId;
        String weChat;
        String address;
        String whatsapp;
        String introducer;
        String caringWords;
        String skills;
        String recentTime;
        String experience;
        String linkGM;
        String linkZoom;
        ConsOffice office;
        ArrayList<City> al_city = new ArrayList<>();;
        String licenseType;
        String licenseId;
        String passDate;
        int monthFee;
        int commExtServ;
        String certificate_1;
        String certificate_2;
        String certificate_3;
        String caseShare_1;
        String caseShare_2;
        String caseShare_3;
        int caseCount;

        /**
         * Each field is read in its own try and only when its key is non-null, so absent keys keep
         * defaults or values from an earlier call; office, al_city, recentTime and the two links
         * are reset instead.
         */
        void setByJO(JSONObject j) {
            try {if(!j.isNull("id")) {id = j.getInt("id");}} catch (Exception e) {All.Logd("1507=>" + e.toString());}
            try {if(!j.isNull("userId")) {userId = j.getInt("userId");}} catch (Exception e) {All.Logd("1507=>" + e.toString());}
            try {if(!j.isNull("typeId")) {typeId = j.getInt("typeId");}} catch (Exception e) {All.Logd("1507=>" + e.toString());}
            try {if(!j.isNull("commission")) {commission = j.getInt("commission");}} catch (Exception e) {All.Logd("1507=>" + e.toString());}
            try {if(!j.isNull("bellNotify_newCB")) {bellNotify_newCB = (j.getInt("bellNotify_newCB") == 1);}} catch (Exception e) {All.Logd("1507=>" + e.toString());}
            try {if(!j.isNull("consOfficeId")) {consOfficeId = j.getInt("consOfficeId");}} catch (Exception e) {All.Logd("1507=>" + e.toString());}
            try {if(!j.isNull("name")) {name = j.getString("name");}} catch (Exception e) {All.Logd("1507=>" + e.toString());}
            try {if(!j.isNull("idNumber")) {idNumber = j.getString("idNumber");}} catch (Exception e) {All.Logd("1507=>" + e.toString());}
            try {if(!j.isNull("mobNumber")) {mobNumber = j.getString("mobNumber");}} catch (Exception e) {All.Logd("1507=>" + e.toString());}
            try {if(!j.isNull("status")) {status = j.getString("status");}} catch (Exception e) {All.Logd("1507=>" + e.toString());}
            try {if(!j.isNull("telNumber")) {telNumber = j.getString("telNumber");}} catch (Exception e) {All.Logd("1507=>" + e.toString());}
            try {if(!j.isNull("bankInfo")) {bankInfo = j.getString("bankInfo");}} catch (Exception e) {All.Logd("1507=>" + e.toString());}
            try {if(!j.isNull("bankAccount")) {bankAccount = j.getString("bankAccount");}} catch (Exception e) {All.Logd("1507=>" + e.toString());}
            try {if(!j.isNull("caringWords")) {caringWords = j.getString("caringWords");}} catch (Exception e) {All.Logd("1507=>" + e.toString());}
            try {if(!j.isNull("skills")) {skills = j.getString("skills");}} catch (Exception e) {All.Logd("1507=>" + e.toString());}
            // recentTime is cleared to "" first and then taken from the time field of the nested
            // recentAT object.
            try {recentTime = ""; if(!j.isNull("recentAT")) {recentTime = j.getJSONObject("recentAT").getString("time");};} catch (Exception e) {All.Logd("1507=>" + e.toString());}

            try {if(!j.isNull("experience")) {experience = j.getString("experience");}} catch (Exception e) {All.Logd("1507=>" + e.toString());}
            try {if(!j.isNull("lineId")) {lineId = j.getString("lineId");}} catch (Exception e) {All.Logd("1507=>" + e.toString());}
            try {if(!j.isNull("weChat")) {weChat = j.getString("weChat");}} catch (Exception e) {All.Logd("1507=>" + e.toString());}
            try {if(!j.isNull("address")) {address = j.getString("address");}} catch (Exception e) {All.Logd("1507=>" + e.toString());}
            try {if(!j.isNull("whatsapp")) {whatsapp = j.getString("whatsapp");}} catch (Exception e) {All.Logd("1507=>" + e.toString());}
            try {if(!j.isNull("passDate")) {passDate = j.getString("passDate");}} catch (Exception e) {All.Logd("1507=>" + e.toString());}
            try {if(!j.isNull("introducer")) {introducer = j.getString("introducer");}} catch (Exception e) {All.Logd("1507=>" + e.toString());}
            try {if(!j.isNull("consType")) {consType = j.getString("consType");}} catch (Exception e) {All.Logd("1507=>" + e.toString());}
            try {if(!j.isNull("typeName")) {typeName = j.getString("typeName");}} catch (Exception e) {All.Logd("1327=>" + e.toString());}
            try {
                // Reset to null so an absent or null consOffice drops an office parsed earlier.
                office = null;
                if(!j.isNull("consOffice")) {
                    office = new ConsOffice();
                    office.setByJO(j.getJSONObject("consOffice"));
                }
            } catch (Exception e) {All.Logd("11137=>" + e.toString());}
            try {
                // Cleared first; cities are appended in array order, and a failing entry stops the
                // loop keeping those already added.
                al_city.clear();
                if(!j.isNull("ja_city")) {
                    JSONArray ja = j.getJSONArray("ja_city");
                    for(int ci=0;ci<ja.length();ci++) {
                        JSONObject jobj_city = ja.getJSONObject(ci);
                        City city = new City();
                        city.setByJO(jobj_city);
                        al_city.add(city);
                    }
                }
            } catch (Exception e) {All.Logd("10037=>" + e.toString());}
            try {if(!j.isNull("licenseType")) {licenseType = j.getString("licenseType");}} catch (Exception e) {All.Logd("1327=>" + e.toString());}
            try {if(!j.isNull("licenseId")) {licenseId = j.getString("licenseId");}} catch (Exception e) {All.Logd("1327=>" + e.toString());}
            try {if(!j.isNull("monthFee")) {monthFee = j.getInt("monthFee");}} catch (Exception e) {All.Logd("1327=>" + e.toString());}
            try {if(!j.isNull("commExtServ")) {commExtServ = j.getInt("commExtServ");}} catch (Exception e) {All.Logd("1327=>" + e.toString());}
            // These seven reads share one try: the first missing key stops the rest, which keep
            // their earlier values.
            try {
                certificate_1 = j.getString("certificate_1");
                certificate_2 = j.getString("certificate_2");
                certificate_3 = j.getString("certificate_3");
                caseShare_1 = j.getString("caseShare_1");
                caseShare_2 = j.getString("caseShare_2");
                caseShare_3 = j.getString("caseShare_3");
                caseCount = j.getInt("caseCount");
            } catch (Exception e) {All.Logd("1027=>" + e.toString());}
            try {
                // Unlike the fields above, the links are set to null when absent or null instead
                // of keeping a previous value.
                linkGM = j.isNull("linkGM") ? null : j.getString("linkGM");
            } catch (Exception e) {All.Logd("15042=>" + e.toString());}
            try {
                linkZoom = j.isNull("linkZoom") ? null : j.getString("linkZoom");
            } catch (Exception e) {All.Logd("154542=>" + e.toString());}
        }

        /**
         * Every view is looked up on the root and null-checked, so layouts without some of these
         * ids are handled; the office's own views are filled last.
         */
        void updateUI(Context ct, View v) {
            TextView tv_realName = v.findViewById(R.id.tv_realName);
            TextView tv_idNumber = v.findViewById(R.id.tv_idNumber);
            TextView tv_mobNumber = v.findViewById(R.id.tv_mobNumber);
            TextView tv_typeName = v.findViewById(R.id.tv_typeName);
            TextView tv_telNumber = v.findViewById(R.id.tv_telNumber);
            TextView tv_bankInfo = v.findViewById(R.id.tv_bankInfo);
            TextView tv_bankAccount = v.findViewById(R.id.tv_bankAccount);
            TextView tv_lineId = v.findViewById(R.id.tv_lineId);
            TextView tv_weChat = v.findViewById(R.id.tv_weChat);
            TextView tv_address = v.findViewById(R.id.tv_address);
            TextView tv_whatsapp = v.findViewById(R.id.tv_whatsapp);
            TextView tv_introducer = v.findViewById(R.id.tv_introducer);
            TextView tv_recentTime = v.findViewById(R.id.tv_recentTime);
            TextView tv_skill = v.findViewById(R.id.tv_skill);
            TextView tv_experience = v.findViewById(R.id.tv_experience);
            TextView tv_caringWords = v.findViewById(R.id.tv_caringWords);
            TextView tv_commission = v.findViewById(R.id.tv_commission);
            TextView tv_consStatus = v.findViewById(R.id.tv_consStatus);
            TextView tv_licenseType = v.findViewById(R.id.tv_licenseType);
            TextView tv_licenseId = v.findViewById(R.id.tv_licenseId);
            TextView tv_monthFee = v.findViewById(R.id.tv_monthFee);
            TextView tv_commExtServ = v.findViewById(R.id.tv_commExtServ);
            TextView tv_passDate = v.findViewById(R.id.tv_passDate);
            TextView tv_cons_city = v.findViewById(R.id.tv_cons_city);

            if(tv_realName != null) tv_realName.setText(name);
            if(tv_idNumber != null) tv_idNumber.setText(idNumber);
            if(tv_mobNumber != null) tv_mobNumber.setText(mobNumber);
            if(tv_typeName != null) tv_typeName.setText(typeName);
            if(tv_telNumber != null) tv_telNumber.setText(telNumber);
            if(tv_bankInfo != null) tv_bankInfo.setText(bankInfo);
            // Mask example: an account of length 10 gives ten asterisks followed by its last five
            // characters, 15 characters in all. Five or fewer characters, or a null account, give
            // "*****".
            if(tv_bankAccount != null) {
                int len = bankAccount == null ? 0 : bankAccount.length();
                // String.format with width len pads "" to len spaces, and replace turns each space
                // into an asterisk.
                String out = len > 0 ? String.format("%" + len + "s", "").replace(' ', '*') : "";
                out = len > 5 ? (out + bankAccount.substring(len-5, len)) : "*****";
                tv_bankAccount.setText(out);
            }
            if(tv_lineId != null) tv_lineId.setText(lineId);
            if(tv_weChat != null) tv_weChat.setText(weChat);
            if(tv_address != null) tv_address.setText(address);
            if(tv_whatsapp != null) tv_whatsapp.setText(whatsapp);
            if(tv_introducer != null) tv_introducer.setText(introducer);
            if(tv_recentTime != null) tv_recentTime.setText(recentTime);
            if(tv_skill != null) tv_skill.setText(skills);
            if(tv_experience != null) tv_experience.setText(experience);
            if(tv_caringWords != null) tv_caringWords.setText(caringWords);
            // Commission is shown with a fixed prefix; 500 gives "NTD $500".
            if(tv_commission != null) tv_commission.setText("NTD $" + commission);
            if(tv_consStatus != null) tv_consStatus.setText(status);
            if(tv_licenseType != null) tv_licenseType.setText(licenseType);
            if(tv_licenseId != null) tv_licenseId.setText(licenseId);
            if(tv_monthFee != null) tv_monthFee.setText("" + monthFee);
            if(tv_commExtServ != null) tv_commExtServ.setText("" + commExtServ);
            if(tv_passDate != null) tv_passDate.setText(passDate);
            // Names are joined with commas and trimmed. Cities "A" and "B" give "A,B"; an empty
            // list gives "".
            String cityString = "";
            if(tv_cons_city != null) {
                try {
                    for (int ci = 0; ci < al_city.size(); ci++) {
                        cityString += (ci > 0 ? "," : "") + al_city.get(ci).name;
                    }
                    tv_cons_city.setText(cityString.trim());
                } catch (Exception e) {All.Logd("996=>" + e.toString());}
            }
            // The office writes into the same root view after the consData fields.
            if(office != null) office.updateUI(ct, v);
        }
    }

}
