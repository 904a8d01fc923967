/*
 * Fills a record from JSON one key at a time; a missing or mistyped key is ignored and leaves that
 * field unchanged, and only a failure while reading creator is logged.
 */
package com.android.spaqall;

import org.json.JSONObject;

public class Qpon {
    int id, value;
    String name, timeInit, timeLimit;
    User creator;

    void setByJO(JSONObject jo) {
        try {
            id = jo.getInt("id");
        } catch (Exception e) {
        }
        try {
            name = jo.getString("name");
        } catch (Exception e) {
        }
        try {
            timeInit = jo.getString("timeInit");
        } catch (Exception e) {
        }
        try {
            timeLimit = jo.getString("timeLimit");
        } catch (Exception e) {
        }
        try {
            value = jo.getInt("value");
        } catch (Exception e) {
        }
        try {
            // A creator is built only when the key holds a non-null value; otherwise the field
            // keeps its previous value.
            if (!jo.isNull("creator")) {
                creator = new User();
                creator.setByJO(jo.getJSONObject("creator"));
            }
        } catch (Exception e) {
            All.Logd("175=>" + e.toString());
        }


    }
}
