/*
 * Holds one feedback record read from JSON and shows it in a layout. setByJO reads rating, ST,
 * createTime and mins, each in its own try, so a missing or mistyped key only logs an error and
 * leaves that field at its previous value. updateUI then writes the text fields and fills five
 * star images from the rating.
 */
package com.android.spaqall;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

public class ProfileFB {

    /**
     * With the default of 0, all five stars are shown empty.
     */
    int rating = 0;
    String ST, createTime, mins;

    void setByJO(JSONObject jo) {
        try {
            try {
                rating = jo.getInt("rating");
            } catch (Exception e) {
                All.Logd("8104=>" + e.toString());
            }
            try {
                ST = jo.getString("ST");
            } catch (Exception e) {
                All.Logd("8104=>" + e.toString());
            }
            try {
                createTime = jo.getString("createTime");
            } catch (Exception e) {
                All.Logd("6604=>" + e.toString());
            }
            try {
                mins = jo.getString("mins");
            } catch (Exception e) {
                All.Logd("6784=>" + e.toString());
            }
        } catch (Exception e) {
            All.Logd("804=>" + e.toString());
        }
    }


    void updateUI(Context ct, View login_fb) {
        TextView tv_ST = (TextView) login_fb.findViewById(R.id.tv_FB_ST);
        TextView tv_time = (TextView) login_fb.findViewById(R.id.tv_FB_time);
        TextView tv_mins = (TextView) login_fb.findViewById(R.id.tv_FB_mins);
        ImageView iv_star1 = (ImageView) login_fb.findViewById(R.id.iv_FBstar_01);
        ImageView iv_star2 = (ImageView) login_fb.findViewById(R.id.iv_FBstar_02);
        ImageView iv_star3 = (ImageView) login_fb.findViewById(R.id.iv_FBstar_03);
        ImageView iv_star4 = (ImageView) login_fb.findViewById(R.id.iv_FBstar_04);
        ImageView iv_star5 = (ImageView) login_fb.findViewById(R.id.iv_FBstar_05);

        tv_ST.setText(ST);
        // Drops the last three characters, so "10:30:00" is shown as "10:30"; createTime must be
        // non-null and at least three characters long, or this throws.
        tv_time.setText(createTime.substring(0, createTime.length() - 3));
        tv_mins.setText(mins);

        // Star k is full when rating is at least k; for example, a rating of 3 fills stars one to
        // three and leaves four and five empty.
        iv_star1.setImageResource(rating > 0 ? R.mipmap.star_gold_full : R.mipmap.star_gold_empty);
        iv_star2.setImageResource(rating > 1 ? R.mipmap.star_gold_full : R.mipmap.star_gold_empty);
        iv_star3.setImageResource(rating > 2 ? R.mipmap.star_gold_full : R.mipmap.star_gold_empty);
        iv_star4.setImageResource(rating > 3 ? R.mipmap.star_gold_full : R.mipmap.star_gold_empty);
        iv_star5.setImageResource(rating > 4 ? R.mipmap.star_gold_full : R.mipmap.star_gold_empty);

    }


}
