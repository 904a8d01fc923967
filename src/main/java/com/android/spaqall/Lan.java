/*
 * Holds one language entry parsed from server JSON and can show its name in a row view.
 */
package com.android.spaqall;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;

public class Lan {
    Lan me = this;
    View v;

    int id;
    String name, code;
    Boolean usable = true, canTrs = true;

    /**
     * Keys are read in order, so a missing key stops the parsing and leaves later fields at their
     * defaults; usable and canTrs are true only when the value is 1.
     */
    void setByJO(JSONObject jo)
    {
        try
        {
            this.id = jo.getInt("id");
            this.name = jo.getString("Name");
            this.code = jo.getString("code");
            this.usable = jo.getInt("usable") == 1;
            this.canTrs = jo.getInt("canTrs") == 1;
        }
        catch (Exception e)
        {
            All.Logd("710399=>" + e.toString());
        }


    }

    void setUI(Context _ct)
    {
        v = LayoutInflater.from(_ct).inflate(R.layout.v_lan, null);
        setUI_OR(_ct,v);
    }

    void setUI_OR(Context _ct, View _v)
    {
        // A null view is skipped.
        if (_v != null) {
            TextView tv_lan = _v.findViewById(R.id.tv_lan);
            tv_lan.setText(name);
        }
    }
}
