/*
 * Represents one consultation time slot in one of three states: unAvail when no JSON is given,
 * Avail when slot data exists, and BK when that data also carries a booking. setByJO resets the
 * slot through Init before parsing, and updateUI draws an AM/PM label, the hour and minute, and a
 * checked or unchecked look from that state.
 */
package com.android.spaqall;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

class ConsAT {
    ConsAT me = this;

    int id, consId;
    String createTime, time;

    Booking bk;
    E_Type e_type = E_Type.unAvail;
    Boolean isSelect = false;

    /**
     * Init does not reset time or isSelect, so a reused object keeps its old values for those two.
     */
    void Init() {
        id = 0;
        consId = 0;
        createTime = null;
        bk = null;
        e_type = E_Type.unAvail;
    }


    void setByJO(final JSONObject jb) {
        try {
            Init();
            if (jb != null) {
                // Avail is set before the required fields are read, so a missing id, consId,
                // createTime or time leaves the slot marked Avail with only the fields read so
                // far.
                e_type = E_Type.Avail;
                id = jb.getInt("id");
                consId = jb.getInt("consId");
                createTime = jb.getString("createTime");
                time = jb.getString("time");
                if (jb.has("consBooking")) {
                    e_type = E_Type.BK;
                    bk = new Booking();
                    bk.setByJO(jb.getJSONObject("consBooking"));
                }
            }
        } catch (Exception e) {
            All.Logd("1188=>" + e.toString());
        }
    }

    void updateUI(Context ct, final View view) {
        ImageView iv = (ImageView) view.findViewById(R.id.iv);
        RelativeLayout rl_back = (RelativeLayout) view.findViewById(R.id.rl_back);
        Button btn_click = (Button) view.findViewById(R.id.btn_click);
        // Characters 11 to 13 hold the hour of a yyyy-MM-dd HH:mm:ss value: an hour of 09 gives AM
        // and the text 09:30, while 12 or later gives PM.
        String s_th_time = time.substring(11, 13);
        int n_th_time = Integer.parseInt(s_th_time);
        String amPm = n_th_time < 12 ? "AM" : "PM";
        ((TextView) view.findViewById(R.id.tv_day)).setText(amPm);
        ((TextView) view.findViewById(R.id.tv_time)).setText(time.substring(11, 16));

        // Only Avail gets the checked icon and color, so BK and unAvail look the same.
        iv.setImageResource(e_type == E_Type.Avail ? R.mipmap.checked_black : R.mipmap.uncheck_black);
        rl_back.setBackgroundColor(ct.getResources().getColor(e_type == E_Type.Avail ? R.color.gray_checked : R.color.gray_uncheck));
        btn_click.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    enum E_Type {
        unAvail, Avail, BK
    }
}
