/*
 * Holds one shared case with its title, body text, creation time and optional creator, filled by
 * setByJO and bound to a view by updateUI. Clicking the case area stores this instance in the
 * static SpaQall.TempConShare before opening Act_Psy_Share_Case, so the object travels through
 * that field rather than the Intent.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class ConShare {
    int id;
    String createTime;
    String title;
    String context;
    User creator;
    /**
     * me lets the click listener refer to this object, because this inside the anonymous class is
     * the listener.
     */
    ConShare me=this;
    void setByJO(JSONObject jb) {

        try {
            if(All.isDev)All.Logd("105=>" + jb);
            // Each field has its own try, so a missing key is logged and leaves only that field at
            // its previous value.
            try {id=jb.getInt("id");
            } catch (Exception ex) {All.Logd("8104=>" + ex.toString());}

            try {createTime = jb.getString("createTime");
            } catch (Exception ex) {All.Logd("8104=>" + ex.toString());}

            try {title = jb.getString("title");
            } catch (Exception ex) {All.Logd("8104=>" + ex.toString());}

            try {context = jb.getString("context");
            } catch (Exception ex) {All.Logd("8104=>" + ex.toString());}

            try {  if(!jb.isNull("creator")) {
                creator = new User();
                creator.setByJO(jb.getJSONObject("creator"));
            }  }catch (Exception ex) {All.Logd("8104=>" + ex.toString());}

        } catch (Exception e) {
            All.Logd("804=>" + e.toString());
        }
    }

    void updateUI(final Context ct, View view) {
        TextView tv_title=(TextView)view.findViewById(R.id.tv_title);
        TextView tv_context=(TextView)view.findViewById(R.id.tv_context);
        TextView tv_time=(TextView)view.findViewById(R.id.tv_time);
        TextView tv_date=(TextView)view.findViewById(R.id.tv_date);
        RelativeLayout rl_share_case=(RelativeLayout) view.findViewById(R.id.rl_share_case);

        if(tv_title!=null)tv_title.setText(title);
        if(tv_context!=null)tv_context.setText(context);
        // createTime must be at least 16 characters, because substring throws otherwise and this
        // method has no catch. For yyyy-MM-dd HH:mm:ss the time shows 16 characters and the date
        // 11, the eleventh being the space.
        if(tv_time!=null)tv_time.setText(createTime.substring(0,16));
        if(tv_date!=null)tv_date.setText(createTime.substring(0,11));

        // creator may be null. When present, it fills its own parts of the same view.
        if(creator!=null)creator.updateUI(ct,view);

        if(rl_share_case!=null)
            rl_share_case.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SpaQall.TempConShare=me;
                    Intent i = new Intent(ct,Act_Psy_Share_Case.class);
                    ct.startActivity(i);
                }
            });
    }



}
