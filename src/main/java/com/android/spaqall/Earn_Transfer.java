/*
 * Holds one transfer record parsed from JSON and renders it into a v_purchase row with its value
 * and creation time.
 */
package com.android.spaqall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

public class Earn_Transfer {
    // Model===============================================================
    int id;
    String createTime;
    /**
     * Kept as the raw JSON string and shown unformatted.
     */
    String value;

    // UI===============================================================
    View v_transfer;

    // system===============================================================
    void setByJO(JSONObject jo) {
        try {
            id = jo.getInt("id");
            value = jo.getString("value");
            createTime = jo.getString("createTime");
        }
        catch (Exception e) { All.Logd("43279=>" + e.toString()); }
    }

    /* UI */
    void updateUI_Transfer(Context ct) {
        try {
            v_transfer = LayoutInflater.from(ct).inflate(R.layout.v_purchase, null);
            TextView tv_qoins_count = (TextView) v_transfer.findViewById(R.id.tv_qoins_count);
            TextView tv_date = (TextView) v_transfer.findViewById(R.id.tv_date);
            // createTime needs a space: the part before it goes on the first line and the part
            // after on the second. Otherwise t[1] throws and the catch logs it.
            String[] t = createTime.split(" ");
            tv_qoins_count.setText(value);
            tv_date.setText(t[0] + "\n" + t[1]);
        }
        catch (Exception e) { All.Logd("0489=>" + e.toString()); }
    }
}
