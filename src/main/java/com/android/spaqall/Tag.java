/*
 * Represents one tag parsed from JSON and renders it as a clickable pill whose colours depend on
 * its type and on whether it is selected. setByJO fills id, name and type. setUI inflates a view
 * and styles it through setUI_Handle, and updateUI later restyles that same view when the
 * selection changes. Clicks are forwarded to lsn with this tag. lsn is read at click time, so
 * callers can replace it after the view is built.
 */
package com.android.spaqall;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class Tag {
    int id;
    String name;
    E_Type type=E_Type.topics;
    /**
     * Maps the server's type string to a constant; any unrecognised value falls back to topics.
     */
    enum E_Type{
        topics,emotion,personalTraits;
        E_Type getByStr(String typeStr){
            if(typeStr.equals("Topics")) return topics;
            if(typeStr.equals("Emotion")) return emotion;
            if(typeStr.equals("PersonalTraits")) return personalTraits;
            return topics;
        }
    }

    View v;
    /**
     * Lets the anonymous click listener pass this tag, rather than itself, to lsn.
     */
    Tag me=this;

    /**
     * The default listener does nothing, so clicks are ignored until a caller assigns a listener.
     */
    LSN lsn = new LSN(){
        public void click(Tag tag){};
    };
    interface LSN {
        void  click(Tag tag);
    }

    /**
     * The type key is optional; when it is absent the tag stays topics. A missing id or name
     * throws and is logged, leaving the later fields unset.
     */
    void setByJO(JSONObject jo){
        try {
            this.id=jo.getInt("id");
            this.name=jo.getString("name");
            if(jo.has("type")) type=type.getByStr(jo.getString("type"));
        } catch (Exception e) {All.Logd("115354=>" + e.toString());}
    }

    void setUI(Context context,boolean select, int length,int layout){
        v= LayoutInflater.from(context).inflate(layout, null);
        setUI_Handle(context,select,length,v);
    }
    void setUI(Context context,boolean select, int length){
        v= LayoutInflater.from(context).inflate(R.layout.v_tag, null);
        setUI_Handle(context,select,length,v);
    }
    void setUI_Handle(Context context,boolean select, int length,View view){
        TextView tv_name=(TextView) view.findViewById(R.id.tv_name);
        RelativeLayout rl_tag=(RelativeLayout) view.findViewById(R.id.rl_tag);
        RelativeLayout rl_bg=(RelativeLayout) view.findViewById(R.id.rl_bg);

        rl_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lsn.click(me);
            }
        });
        // setMaxWidth takes pixels, so the cap is length times 20 pixels; for example, length 8
        // allows 160 px.
        tv_name.setMaxWidth(length* 20);

        tv_name.setText("#"+name);
        if(view!=null){
            Drawable bg_select=context.getDrawable(R.drawable.sha_bgy_cr16);
            Drawable bg_unSelect=context.getDrawable(R.drawable.sha_bgw_cn16y);
            int textColor_select=context.getResources().getColor(R.color.white);
            int textColor_unSelect=context.getResources().getColor(R.color.home_yellow);

            // Emotion tags keep the yellow defaults, personal traits switch to gray and topics
            // switch to green. Selected text is white for every type.
            if (type==E_Type.personalTraits) {
                bg_select=context.getDrawable(R.drawable.sha_bggray_cngray16);
                bg_unSelect=context.getDrawable(R.drawable.sha_bgw_cngray16);
                textColor_unSelect=context.getResources().getColor(R.color.gray);

            }
            if (type==E_Type.topics) {
                bg_select=context.getDrawable(R.drawable.sha_bggreen_cn16);
                bg_unSelect=context.getDrawable(R.drawable.sha_bgw_cn16green);
                textColor_unSelect=context.getResources().getColor(R.color.greenTopic);
            }

            rl_bg.setBackground( select?bg_select:bg_unSelect);
            tv_name.setTextColor(select?textColor_select:textColor_unSelect );
        }
    }
    /**
     * Restyles the existing view without rebuilding it or its click listener. It does nothing if
     * setUI has not run yet.
     */
    void updateUI(Context context,boolean select){
        if(v!=null){
            TextView tv_name=(TextView) v.findViewById(R.id.tv_name);
            RelativeLayout rl_bg=(RelativeLayout) v.findViewById(R.id.rl_bg);

            tv_name.setText("#"+name);

            Drawable bg_select=context.getDrawable(R.drawable.sha_bgy_cr16);
            Drawable bg_unSelect=context.getDrawable(R.drawable.sha_bgw_cn16y);
            int textColor_select=context.getResources().getColor(R.color.white);
            int textColor_unSelect=context.getResources().getColor(R.color.home_yellow);

            if (type==E_Type.personalTraits) {
                bg_select=context.getDrawable(R.drawable.sha_bggray_cngray16);
                bg_unSelect=context.getDrawable(R.drawable.sha_bgw_cngray16);
                textColor_unSelect=context.getResources().getColor(R.color.gray);

            }
            if (type==E_Type.topics) {
                bg_select=context.getDrawable(R.drawable.sha_bggreen_cn16);
                bg_unSelect=context.getDrawable(R.drawable.sha_bgw_cn16green);
                textColor_unSelect=context.getResources().getColor(R.color.greenTopic);
            }

            rl_bg.setBackground( select?bg_select:bg_unSelect);
            tv_name.setTextColor(select?textColor_select:textColor_unSelect );
        }
    }
}
