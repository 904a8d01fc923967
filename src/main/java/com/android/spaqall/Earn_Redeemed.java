/*
 * Holds one redemption record parsed from JSON and renders it into a v_redeemed row. A null
 * grantTime marks the entry as not yet granted, which picks the pending text and the unredeem
 * icon. Once grantTime is set, the row shows the paid amount and the grant date through a
 * localized template.
 */
package com.android.spaqall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class Earn_Redeemed {
    // Model===============================================================
    int id, value, dAgo, mAgo, userId;
    double pay;
    String createTime, estiTime, paypalEmail, grantTime;

    /**
     * Groups thousands with no decimals, so a value of 25000 shows as "25,000".
     */
    DecimalFormat kunit = new DecimalFormat("#,###");
    // UI===============================================================
    View v_redeemed;

    // system===============================================================
    void setByJO(JSONObject jo) {
        try {
            All.Logd(jo.toString());
            id = jo.getInt("id");
            value = jo.getInt("value");
            dAgo = jo.getInt("dAgo");
            mAgo = jo.getInt("mAgo");
            userId = jo.getInt("userId");
            createTime = jo.getString("createTime");

            // isNull is also true for an absent key, so these four optional fields keep 0 or null
            // when missing. If any of the six required reads above fails, these lines are skipped.
            if (!jo.isNull("pay"))
                pay = jo.getDouble("pay");
            if (!jo.isNull("estiTime"))
                estiTime = jo.getString("estiTime");
            if (!jo.isNull("grantTime"))
                grantTime = jo.getString("grantTime");
            if (!jo.isNull("paypalEmail"))
                paypalEmail = jo.getString("paypalEmail");
        }
        catch (Exception e) { All.Logd("43279=>" + e.toString()); }
    }

    /* UI */
    void updateUI_Redeemed(Context ct) {
        try {
            v_redeemed = LayoutInflater.from(ct).inflate(R.layout.v_redeemed, null);
            TextView tv_value = (TextView) v_redeemed.findViewById(R.id.tv_value);
            TextView tv_time = (TextView) v_redeemed.findViewById(R.id.tv_time);
            TextView tv_text = (TextView) v_redeemed.findViewById(R.id.tv_text);
            TextView tv_w = (TextView) v_redeemed.findViewById(R.id.tv_w);
            ImageView iv_icon = (ImageView) v_redeemed.findViewById(R.id.iv_icon);

            tv_w.setVisibility(grantTime == null ? View.GONE : View.VISIBLE);
            tv_text.setText(grantTime == null ? SpaQall.getLA("en_463") : "");

            if (grantTime != null)
                tv_w.setText(SpaQall.getLA("en_465").replace("$$.$$", pay + "").replace("MM/DD/YYYY", grantTime.substring(0, grantTime.length() - 9)));

            tv_value.setText(kunit.format((double) value));
            // Drops the last three characters of createTime, so "10:15:30" becomes "10:15".
            tv_time.setText(createTime.substring(0, createTime.length() - 3));
            iv_icon.setImageResource(grantTime == null ? R.mipmap.paypal_unredeem : R.mipmap.paypal_redeem);
        }
        catch (Exception e) { All.Logd("00044=>" + e.toString()); }
    }
}
