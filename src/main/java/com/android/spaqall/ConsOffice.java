/*
 * Holds an office record read from JSON and writes its name, address and phone number into
 * whichever of three TextViews the given view contains.
 */
package com.android.spaqall;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

class ConsOffice {
    int id;
    int typeId;
    int cityId;
    String name;
    String address;
    String phoneNumber;

    /**
     * Each getter is called without a null check, so a missing key or a wrongly typed value
     * throws, is logged under the same tag, and leaves that field unchanged. The later fields
     * still load.
     */
    void setByJO(JSONObject jo){
        try{id  =jo.getInt("id");}                      catch(Exception e){All.Logd("1112=>" + e.toString());}
        try{typeId  =jo.getInt("typeId");}              catch(Exception e){All.Logd("1112=>" + e.toString());}
        try{cityId  =jo.getInt("cityId");}              catch(Exception e){All.Logd("1112=>" + e.toString());}
        try{name  =jo.getString("name");}               catch(Exception e){All.Logd("1112=>" + e.toString());}
        try{address  =jo.getString("address");}         catch(Exception e){All.Logd("1112=>" + e.toString());}
        try{phoneNumber=jo.getString("phoneNumber");}   catch(Exception e){All.Logd("1112=>" + e.toString());}
    }

    /**
     * typeId and cityId are not shown. Only the three text fields reach the view.
     */
    void updateUI (Context ct,View dia_v){
        TextView tv_office_name = (TextView) dia_v.findViewById(R.id.tv_office_name);
        TextView tv_office_address = (TextView) dia_v.findViewById(R.id.tv_office_address);
        TextView tv_office_number = (TextView) dia_v.findViewById(R.id.tv_office_number);
        if(tv_office_name!=null) {tv_office_name.setText(name);}
        if(tv_office_address!=null) {tv_office_address.setText(address);}
        if(tv_office_number!=null) {tv_office_number.setText(phoneNumber);}
    }
}
