/*
 * Holds one earned-from-view entry parsed from JSON and renders it into a v_purchase row showing
 * the amount and its creation time.
 */
package com.android.spaqall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;

import org.json.JSONObject;

public class Earn_FromView {
    // Model===============================================================
    int id;
    double sum;
    String createTime;

    /**
     * Up to two decimals and no grouping: 1234.5 shows as "1234.5" and 3.0 as "3".
     */
    DecimalFormat kunit = new DecimalFormat("#.##");
    // UI===============================================================
    View v_from_view;

    // system===============================================================
    void setByJO(JSONObject jo) {
        // Fields are read in order, so a missing key stops parsing there and keeps the fields
        // already read.
        try {
            id = jo.getInt("id");
            sum = jo.getDouble("sum");
            createTime = jo.getString("createTime");
        }
        catch (Exception e) { All.Logd("4327=>" + e.toString()); }
    }

    /* UI */
    void updateUI_From_View(Context ct) {
        try {
            v_from_view = LayoutInflater.from(ct).inflate(R.layout.v_purchase, null);
            TextView tv_qoins_count = (TextView) v_from_view.findViewById(R.id.tv_qoins_count);
            TextView tv_date = (TextView) v_from_view.findViewById(R.id.tv_date);
            tv_qoins_count.setText(kunit.format(sum));
            // Splits createTime at spaces and shows the first two parts on two lines, so "A B"
            // gives "A" over "B". With no space, t[1] throws after the amount is already set.
            String[] t = createTime.split(" ");
            tv_date.setText(t[0] + "\n" + t[1]);
        }
        catch (Exception e) { All.Logd("00714=>" + e.toString()); }
    }
}
