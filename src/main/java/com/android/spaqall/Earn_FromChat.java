/*
 * Holds one earning record from a chat session, filled from JSON by setByJO and turned into a
 * v_earn_info row by updateUI_Earn_Info. Amounts stay as strings until display, where formatAmount
 * turns them into grouped whole numbers. The filled view is then handed to the room's talker for
 * its part of the row.
 */
package com.android.spaqall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class Earn_FromChat {
    // Model===============================================================
    ChatRoom room;
    String createTime, durationName, session, tip, total, crsf;

    /**
     * Groups thousands and drops decimals, rounding half-even, so "1234.56" shows as "1,235".
     */
    DecimalFormat kunit = new DecimalFormat("#,###");
    // UI===============================================================
    View  v_earn_info;

    // system===============================================================
    void setByJO(JSONObject jo) {
        All.Logd("071=>" + jo.toString());
        try {
            // room is created before parsing, so it is non-null even if chatRoom is missing. A
            // missing chatRoom or createTime ends parsing and leaves every later field null.
            room = new ChatRoom();
            room.setByJO(jo.getJSONObject("chatRoom"));
            createTime = jo.getString("createTime");

            // Each optional field has its own try, so a missing key leaves just that field null
            // and parsing goes on.
            try {
                durationName = jo.getString("durationName");
            } catch (Exception e) { All.Logd("881=>" + e.toString()); }
            try {
                session = jo.getString("session");
            } catch (Exception e) { All.Logd("882=>" + e.toString()); }
            try {
                session = jo.getString("session");
            } catch (Exception e) { All.Logd("882=>" + e.toString()); }
            try {
                tip = jo.getString("tip");
            } catch (Exception e) { All.Logd("883=>" + e.toString()); }
            try {
                crsf = jo.getString("crsf");
            } catch (Exception e) { All.Logd("883=>" + e.toString()); }
            try {
                total = jo.getString("total");
            } catch (Exception e) { All.Logd("884=>" + e.toString()); }
        }
        catch (Exception e) { All.Logd("1156=>" + e.toString()); }
    }

    /* UI */
    void updateUI_Earn_Info(Context ct) {
        // A missing amount shows empty. A non-numeric amount makes parseDouble throw. The lines
        // after it, including room.talker.updateUI, are then skipped.
        try {
            // Inflated with no parent, so the view is not attached anywhere; each call replaces
            // the previous v_earn_info.
            v_earn_info= LayoutInflater.from(ct).inflate(R.layout.v_earn_info, null);
            ((TextView)v_earn_info.findViewById(R.id.tv_session)).setText(formatAmount(session));
            ((TextView)v_earn_info.findViewById(R.id.tv_tip)).setText(formatAmount(tip));
            ((TextView)v_earn_info.findViewById(R.id.tv_total)).setText(formatAmount(total));
            ((TextView)v_earn_info.findViewById(R.id.tv_crsf)).setText(formatAmount(crsf));
            ((TextView)v_earn_info.findViewById(R.id.tv_time)).setText(createTime.substring(0, createTime.length() - 3));
            ((TextView)v_earn_info.findViewById(R.id.tv_time_unit)).setText(durationName);

            room.talker.updateUI(ct, v_earn_info);
        }
        catch (Exception e) { All.Logd("0071=>" + e.toString()); }
    }

    private String formatAmount(String amount) {
        return amount == null ? "" : kunit.format(Double.parseDouble(amount));
    }
}
