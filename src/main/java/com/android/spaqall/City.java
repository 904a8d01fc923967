package com.android.spaqall;

import org.json.JSONObject;

public class City {
    int id;
    String name;
    /**
     * Set by D_City while the user picks cities. setByJO does not touch it.
     */
    boolean isSelect;

    /**
     * When id is missing, the outer catch skips everything, so name is not read either.
     */
    void setByJO(JSONObject jo){
        try{
            id  =jo.getInt("id");
            try{name  =jo.getString("name");}catch(Exception e){All.Logd("1805=>" + e.toString());}
        }catch(Exception e){All.Logd("1045=>" + e.toString());}
    }
}
