/*
 * Builds a country record from JSON, with the flag address made from the shared root URL and the
 * flagFN file name.
 */
package com.android.spaqall;

import java.net.URL;

import org.json.JSONObject;

public class Country {
    int id;
    String name;
    String localName;
    URL url_country;
    void setByJO(JSONObject jo){
        try{
            // A missing id skips the other three fields entirely.
            id  =jo.getInt("id");
            try{name  =jo.getString("name");}catch(Exception e){All.Logd("1802=>" + e.toString());}
            try{localName  =jo.getString("localName");}catch(Exception e){All.Logd("1803=>" + e.toString());}
            try{url_country  =new URL( All.rootUrl +"/upload/country/"+ jo.getString("flagFN"));}catch(Exception e){All.Logd("1804=>" + e.toString());}
        }catch(Exception e){All.Logd("1044=>" + e.toString());}
    }
}
