/*
 * Models one booking parsed from a server JSON object, shows it in list rows and detail views, and
 * wires the row's controls to server requests. setByJO fills the fields; it sets viewUser to the
 * client when the current user has consultant data and to the agent otherwise, and it derives
 * isMulAgent from e_type, so e_type must already be request when setByJO runs for the multi-agent
 * row to appear. The update methods read those fields, with e_type choosing the status text and
 * which actions apply. Accept, Ignore and Cancel post to the server API and call lsn.reload on
 * success. Cancelling takes a check request, a confirmation dialog, a second check and then the
 * cancel request.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class Booking {
    /**
     * Callback the owning screen can replace so that a successful accept, ignore or cancel
     * triggers a refresh.
     */
    interface LSN {
        void reload();
    }

    /**
     * countDown is treated as seconds by updateBKInfo's arithmetic. applyId and secAgo come only
     * from a nested bookingApply object.
     */
    int id, atId, userId, consId, applyId, countDown, applyCount, secAgo;

    /**
     * These boxed flags start false, and setByJO only overwrites isApplied and isCancelled when
     * their keys hold values.
     */
    Boolean isApplied = false, isCancelled = false, isSelect = false, isMulAgent = false;
    String consTypeName, createTime;
    String probDesc, time;
    String weekday, date, timeName;

    User viewUser, client, agent;

    /**
     * Evaluated once, when the booking is created, from User.me, which must be non-null at that
     * point. A later change to User.me.consdata does not update this flag.
     */
    Boolean isCons = User.me.consdata != null;

    /**
     * The default listener does nothing, so lsn.reload can be called safely even when no owner has
     * set a listener.
     */
    LSN lsn = new LSN() {
        @Override
        public void reload() {

        }
    };

    /**
     * Anonymous listeners need this field to hand the booking itself to SpaQall.TempBooking,
     * because inside them `this` refers to the listener.
     */
    Booking me = this;

    enum E_Type {
        none, request, opening, coming, past;
    }

    /**
     * Nothing in this class assigns e_type beyond this default. It is read by setByJO,
     * updateBKInfo, RowAction, BKProfile and CancelAction.
     */
    E_Type e_type = E_Type.none;

    /**
     * Each key is read in its own try block, so one bad value is logged and skipped without
     * stopping the rest. isNull also returns true for a missing key, so an absent key leaves the
     * field's previous value in place rather than throwing.
     */
    void setByJO(JSONObject jo) {
        try {
            if (!jo.isNull("id")) id = jo.getInt("id");
        } catch (Exception ex) {
            All.Logd("5028=>" + ex.toString());
        }

        try {
            if (!jo.isNull("atId")) atId = jo.getInt("atId");
        } catch (Exception ex) {
            All.Logd("1394=>" + ex.toString());
        }

        try {
            if (!jo.isNull("userId")) userId = jo.getInt("userId");
        } catch (Exception ex) {
            All.Logd("8277=>" + ex.toString());
        }

        All.Logd(jo.toString());

        try {
            if (!jo.isNull("consId")) consId = jo.getInt("consId");
        } catch (Exception ex) {
            All.Logd("2953=>" + ex.toString());
        }

        try {
            if (!jo.isNull("applyCount")) applyCount = jo.getInt("applyCount");
        } catch (Exception ex) {
            All.Logd("2953=>" + ex.toString());
        }

        try {
            if (!jo.isNull("countDown")) countDown = jo.getInt("countDown");
        } catch (Exception ex) {
            All.Logd("1922=>" + ex.toString());
        }

        try {
            // Only the integer 1 counts as applied. Any other number gives false, and a
            // non-numeric value throws and keeps the old flag.
            if (!jo.isNull("applied")) isApplied = jo.getInt("applied") == 1 ? true : false;
        } catch (Exception ex) {
            All.Logd("1922=>" + ex.toString());
        }

        try {
            if (!jo.isNull("consTypeName")) consTypeName = jo.getString("consTypeName");
        } catch (Exception ex) {
            All.Logd("1922=>" + ex.toString());
        }

        try {
            if (!jo.isNull("createTime")) createTime = jo.getString("createTime");
        } catch (Exception ex) {
            All.Logd("1230=>" + ex.toString());
        }

        try {
            if (!jo.isNull("probDesc")) probDesc = jo.getString("probDesc");
        } catch (Exception ex) {
            All.Logd("3234=>" + ex.toString());
        }

        try {
            if (!jo.isNull("time")) time = jo.getString("time");
        } catch (Exception ex) {
            All.Logd("8282=>" + ex.toString());
        }

        try {
            if (!jo.isNull("weekday")) weekday = jo.getString("weekday");
        } catch (Exception ex) {
            All.Logd("5548=>" + ex.toString());
        }

        try {
            if (!jo.isNull("date")) date = jo.getString("date");
        } catch (Exception ex) {
            All.Logd("3167=>" + ex.toString());
        }

        try {
            if (!jo.isNull("timeName")) timeName = jo.getString("timeName");
        } catch (Exception ex) {
            All.Logd("8593=>" + ex.toString());
        }

        try {
            if (!jo.isNull("cancelled")) isCancelled = jo.getInt("cancelled") == 1 ? true : false;
        } catch (Exception ex) {
            All.Logd("8593=>" + ex.toString());
        }

        // Clears the three user references first, so a booking parsed again does not keep users
        // from earlier JSON when the new object omits them.
        viewUser = null;
        client = null;
        agent = null;

        try {
            if (!jo.isNull(("client"))) {
                client = new User();
                client.setByJO(jo.getJSONObject("client"));
            }
        } catch (Exception ex) {
            All.Logd("2463=>" + ex.toString());
        }

        // When bookingApply is present, applyId, the agent and secAgo come from that nested object
        // and any top-level agent is ignored. If a read fails partway, the values assigned before
        // the failure stay set.
        try {
            if (jo.has("bookingApply")) {
                JSONObject itemJO = jo.getJSONObject("bookingApply");
                applyId = itemJO.getInt("id");
                agent = new User();
                agent.setByJO(itemJO.getJSONObject("agent"));

                secAgo = itemJO.getInt("secAgo");
            } else if (!jo.isNull("agent")) {
                agent = new User();
                agent.setByJO(jo.getJSONObject("agent"));
            }
        } catch (Exception ex) {
            All.Logd("2463=>" + ex.toString());
        }

        // viewUser is the other party: a consultant sees the client, and anyone else sees the
        // agent.
        viewUser = isCons ? client : agent;

        // A request with at least one application is shown as a multi-agent row. For example,
        // e_type request with applyCount 3 gives true, and applyCount 0 or any other e_type gives
        // false.
        isMulAgent = e_type == E_Type.request && applyCount > 0 ? true : false;
    }

    /**
     * Every view is looked up and set only if the layout contains it, so the same method can fill
     * rows and detail screens that show different subsets of fields.
     */
    void updateBKInfo(final Context ct, View rv) {
        TextView tv_Booking_number = (TextView) rv.findViewById(R.id.tv_Booking_number);
        TextView tv_Booking_probDesc = (TextView) rv.findViewById(R.id.tv_Booking_probDesc);
        TextView tv_Booking_time = (TextView) rv.findViewById(R.id.tv_Booking_time);
        TextView tv_Booking_weekday = (TextView) rv.findViewById(R.id.tv_Booking_weekday);
        TextView tv_Booking_date = (TextView) rv.findViewById(R.id.tv_Booking_date);
        TextView tv_Booking_timeName = (TextView) rv.findViewById(R.id.tv_Booking_timeName);
        TextView tv_Booking_Status = (TextView) rv.findViewById(R.id.tv_Booking_Status);

        TextView tv_Booking_agentName = (TextView) rv.findViewById(R.id.tv_Booking_agentName);
        TextView tv_Booking_consTypeName = (TextView) rv.findViewById(R.id.tv_Booking_consTypeName);

        if (tv_Booking_number != null) tv_Booking_number.setText("" + id);

        if (tv_Booking_probDesc != null) tv_Booking_probDesc.setText(probDesc);

        // Keeps the first 16 characters, for example trimming the seconds from a yyyy-MM-dd
        // HH:mm:ss timestamp. createTime must be non-null and at least 16 characters long here.
        if (tv_Booking_time != null) tv_Booking_time.setText(createTime.substring(0, 16));

        if (tv_Booking_weekday != null) tv_Booking_weekday.setText(weekday);

        if (tv_Booking_date != null) tv_Booking_date.setText(date);

        if (tv_Booking_timeName != null) tv_Booking_timeName.setText(timeName);

        if (tv_Booking_consTypeName != null)tv_Booking_consTypeName.setText(consTypeName);

        if (tv_Booking_Status != null) {
            // A request or opening booking uses one template. Other bookings use a day-based
            // template when at least 86400 seconds remain, and another template otherwise. The
            // placeholders are filled as days, hours and minutes: countDown 90061 gives XX=1,
            // YY=3661/3600=1 and ZZ=61/60=1. A template without a placeholder is left unchanged by
            // that replace.
            String s = SpaQall.getLA(e_type == E_Type.request || e_type == E_Type.opening ? "en_1067" : (countDown >= 86400 ? "en_1074" : "en_1358"))
                    .replaceAll("XX", "" + countDown / 86400)
                    .replaceAll("YY", "" + (countDown % 86400) / 3600)
                    .replaceAll("ZZ", "" + (countDown % 3600) / 60);
            // A cancelled booking shows the cancellation text instead. If it is not cancelled and
            // countDown is negative, the status is left blank.
            if (isCancelled) s = SpaQall.getLA("en_1076");
            else if (countDown < 0) s = "";
            tv_Booking_Status.setText(s);

            tv_Booking_Status.setTextColor(ct.getResources().getColor(isCancelled ? R.color.red : R.color.blueLogin));
        }

        if (tv_Booking_agentName != null) {
            String s = "";
            // Shows an empty name when viewUser is null or has no consultant data.
            if (viewUser != null && viewUser.consdata != null) {
                // A consultant's viewUser is the client, who has no consdata.
                s = viewUser.consdata.name;
            }
            tv_Booking_agentName.setText(s);
        }
    }

    /**
     * viewUser fills its own views in the row first, and then the booking fills its fields.
     */
    void updateUI(final Context ct, View rv) {
        if (viewUser != null) {
            viewUser.updateUI(ct, rv);
        }

        updateBKInfo(ct, rv);
    }

    /**
     * Fills the multi-agent row: the status shows applyCount in place of "##", the accept/ignore
     * bar is hidden, a tap opens the list of applications, and a long press starts a cancel.
     */
    void updateUISelect(final Context ct, View rv) {
        TextView tv_Booking_Status = (TextView) rv.findViewById(R.id.tv_Booking_Status);
        LinearLayout ll_profile = (LinearLayout) rv.findViewById(R.id.ll_profile);
        RelativeLayout rl_booking_func = (RelativeLayout) rv.findViewById(R.id.rl_booking_func);

        if (tv_Booking_Status != null) {
            tv_Booking_Status.setText(SpaQall.getLA("en_1351").replace("##", "" + applyCount));
        }

        if (rl_booking_func != null) rl_booking_func.setVisibility(View.GONE);

        if (ll_profile != null) {
            ll_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Intent carries no extras, so the apply-list screen gets the booking
                    // through this static field.
                    SpaQall.TempBooking = me;

                    Intent it = new Intent(ct, Act_Booking_ApplyList.class);
                    ct.startActivity(it);
                }
            });
            ll_profile.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    CancelAction(ct);
                    return true;
                }
            });
        }
    }

    /**
     * Multi-agent rows get the booking fields and the select behaviour. Other rows get viewUser's
     * details and the booking fields plus the accept/ignore actions.
     */
    void updateUIRow(final Context ct, View rv) {
        TextView tv_name = (TextView) rv.findViewById(R.id.tv_name);
        if (tv_name != null)
            tv_name.setText(SpaQall.getLA(isMulAgent ? "en_1038" : "en_1070"));

        if (isMulAgent) {
            updateBKInfo(ct, rv);
            updateUISelect(ct, rv);
        } else {
            updateUI(ct, rv);
            RowAction(ct, rv);
        }
    }

    /**
     * Sets the tap and long-press handlers on the profile area and decides whether the
     * accept/ignore bar is visible. The labels and request types depend on whether the current
     * user is a consultant.
     */
    void RowAction(final Context ct, View rv) {
        TextView tv_Booking_ignore = (TextView) rv.findViewById(R.id.tv_Booking_ignore);
        TextView tv_Booking_confirm = (TextView) rv.findViewById(R.id.tv_Booking_confirm);
        LinearLayout ll_profile = (LinearLayout) rv.findViewById(R.id.ll_profile);
        RelativeLayout rl_booking_func = (RelativeLayout) rv.findViewById(R.id.rl_booking_func);

        if (ll_profile != null) {
            ll_profile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BKProfile(ct);
                }
            });
            ll_profile.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    CancelAction(ct);
                    return true;
                }
            });
        }

        if (rl_booking_func != null) {
            // isOrder is true when the current user created this booking.
            Boolean isOrder = userId == User.me.Id;
            Boolean isAgentOrder = e_type == E_Type.past || e_type == E_Type.coming;
            // The bar is shown only when all four conditions are false, for example a request or
            // opening made by someone else that has not been applied to and has no applications.
            rl_booking_func.setVisibility(isOrder || isAgentOrder || isApplied || isMulAgent ? View.GONE : View.VISIBLE);
        }

        if (tv_Booking_ignore != null) {
            tv_Booking_ignore.setText(SpaQall.getLA("en_1072"));

            tv_Booking_ignore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A consultant ignores the booking itself, and anyone else ignores an
                    // application, which matches the id that Ignore sends.
                    Ignore(isCons ? "ConsBooking_Ignore" : "ConsBookingApply_Ignore", ct);
                }
            });
        }

        if (tv_Booking_confirm != null) {
            tv_Booking_confirm.setText(SpaQall.getLA(isCons ? "en_1094" : "en_5"));

            tv_Booking_confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A consultant creates an application for this booking, and anyone else
                    // accepts the application given by applyId.
                    Accept(isCons ? "ConsBookingApply_Create" : "ConsBookingApply_Accept", ct);
                }
            });
        }
    }

    /**
     * An upcoming booking with a known other party opens that user's profile directly. All other
     * bookings open the booking detail screen through SpaQall.TempBooking.
     */
    void BKProfile(Context ct) {
        if (e_type == E_Type.coming && viewUser != null) {
            viewUser.profile(ct);
            return;
        }

        SpaQall.TempBooking = me;

        Intent it = new Intent(ct, Act_Booking_Profile.class);
        ct.startActivity(it);
    }

    void CancelAction(Context ct) {
        // Past and opening bookings cannot be cancelled
        if (e_type == E_Type.past || e_type == E_Type.opening) return;

        CancelCheckUI(ct);
    }

    /**
     * First cancel step: asks the server whether cancelling is allowed and whether doAdjust
     * applies, then shows a confirmation whose text gains an extra line when doAdjust is true.
     * Confirming runs the second check with the doAdjust value seen here.
     */
    void CancelCheckUI(final Context ct) {
        final D_Loading dloading = new D_Loading(ct);
        dloading.show();

        // The request type depends on whether the current user is a consultant; the booking id is
        // sent either way.
        String reg = isCons ? "ConsBooking_CancelCheckByA" : "ConsBooking_CancelCheckByC";

        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=" + reg);
        // Only a consultant sends consId. Otherwise both the field name and the value passed are
        // empty strings.
        post.AddField(isCons ? "consId" : "", isCons ? "" + User.me.consdata.id : "");
        post.AddField("consBookingId", "" + id);
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(final String Result) {
                try {
                    // The loading dialog is dismissed before parsing, so it closes even when the
                    // response is not valid JSON.
                    dloading.dismiss();

                    JSONObject jo = new JSONObject(Result);
                    if (jo.getBoolean("Result")) {
                        final Boolean isAdjust = jo.getBoolean("doAdjust");

                        String msg = SpaQall.getLA("en_1081") + (isAdjust ? "\n" + SpaQall.getLA(isCons ? "en_1096" : "en_1327") : "");

                        final D_YN d = new D_YN(ct);
                        d.tv_title.setText(SpaQall.getLA("en_44"));
                        d.tv_subTitle.setText(msg);
                        d.iv_photo.setImageResource(R.mipmap.delete_car);
                        d.lsn = new D_YN.LSN() {
                            @Override
                            public void run_ok() {
                                CancelCheckAgain(isAdjust, ct);

                                d.dismiss();
                            }
                        };
                        d.show();
                    } else {
                        // A false Result shows the server's Msg and ends the cancel flow.
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    All.Logd("819463=>" + e.toString());
                }
            }
        };
        post.GO();
    }

    /**
     * Repeats the check after confirmation. If doAdjust is the same as at the first check, it
     * cancels at once. If doAdjust has changed, it shows a new confirmation built from the new
     * value before cancelling.
     */
    void CancelCheckAgain(final Boolean adj, final Context ct) {
        final D_Loading dloading = new D_Loading(ct);
        dloading.show();

        String reg = isCons ? "ConsBooking_CancelCheckByA" : "ConsBooking_CancelCheckByC";

        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=" + reg);
        post.AddField(isCons ? "consId" : "", isCons ? "" + User.me.consdata.id : "");
        post.AddField("consBookingId", "" + id);
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(final String Result) {
                try {
                    dloading.dismiss();

                    JSONObject jo = new JSONObject(Result);
                    if (jo.getBoolean("Result")) {
                        Boolean isAdjust = jo.getBoolean("doAdjust");

                        // Compares the new doAdjust value with the one the user already confirmed,
                        // for example false then, true now, which asks again.
                        if (isAdjust != adj) {
                            final D_YN d = new D_YN(ct);

                            String msg = SpaQall.getLA("en_1081") + (isAdjust ? "\n" + SpaQall.getLA(isCons ? "en_1096" : "en_1327") : "");
                            d.tv_title.setText(SpaQall.getLA("en_44"));
                            d.tv_subTitle.setText(msg);
                            d.iv_photo.setImageResource(R.mipmap.delete_car);
                            d.lsn = new D_YN.LSN() {
                                @Override
                                public void run_ok() {
                                    Cancel(ct);

                                    d.dismiss();
                                }
                            };
                            d.show();
                        } else {
                            Cancel(ct);
                        }
                    } else {
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    All.Logd("819463=>" + e.toString());
                }
            }
        };
        post.GO();
    }

    /**
     * Posts the given request type. A consultant sends consId and the booking id, and anyone else
     * sends the application id. On success it shows a toast and asks the owner to reload.
     */
    void Accept(String var, final Context ct) {
        final D_Loading dloading = new D_Loading(ct);
        dloading.show();

        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=" + var);
        post.AddField(isCons ? "consId" : "", isCons ? "" + User.me.consdata.id : "");
        post.AddField(isCons ? "consBookingId" : "applyId", isCons ? "" + id : "" + applyId);
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(final String res) {
                try {
                    dloading.dismiss();

                    JSONObject jo = new JSONObject(res);
                    All.Logd(jo.toString());

                    if (jo.getBoolean("Result")) {
                        All.toast(SpaQall.getLA("en_38"), ct);

                        lsn.reload();
                    } else {
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception ex) {
                    All.Logd("819463=>" + ex.toString());
                }
            }
        };
        post.GO();
    }

    /**
     * Final cancel request. The request type depends on the user's role, and the booking id is
     * sent in both cases. Reached only through CancelCheckAgain.
     */
    void Cancel(final Context ct) {
        final D_Loading dloading = new D_Loading(ct);
        dloading.show();

        String reg = isCons ? "ConsBooking_CancelByAgent" : "ConsBooking_CancelByClient";

        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=" + reg);
        post.AddField(isCons ? "consId" : "", isCons ? "" + User.me.consdata.id : "");
        post.AddField("consBookingId", "" + id);
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(final String res) {
                try {
                    dloading.dismiss();

                    JSONObject jo = new JSONObject(res);
                    All.Logd(jo.toString());

                    if (jo.getBoolean("Result")) {
                        All.toast(SpaQall.getLA("en_38"), ct);
                        lsn.reload();
                    } else {
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception ex) {
                    All.Logd("819463=>" + ex.toString());
                }
            }
        };
        post.GO();
    }

    /**
     * Mirrors Accept: the request type comes from the caller, and the same role-based fields are
     * sent. Success shows a toast and reloads through lsn.
     */
    void Ignore(String var, final Context ct) {
        final D_Loading dloading = new D_Loading(ct);
        dloading.show();

        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=" + var);
        post.AddField(isCons ? "consId" : "", isCons ? "" + User.me.consdata.id : "");
        post.AddField(isCons ? "consBookingId" : "applyId", isCons ? "" + id : "" + applyId);
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(final String res) {
                try {
                    dloading.dismiss();

                    JSONObject jo = new JSONObject(res);
                    if (jo.getBoolean("Result")) {
                        All.toast(SpaQall.getLA("en_38"), ct);

                        lsn.reload();
                    } else {
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception ex) {
                    All.Logd("819463=>" + ex.toString());
                }
            }
        };
        post.GO();
    }
}
