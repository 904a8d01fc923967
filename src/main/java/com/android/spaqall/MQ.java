/*
 * Holds one item read from a JSON object and binds it to whichever of its views a given layout
 * contains. setByJO must run first: it fills id, the two kn strings, title, context and an
 * optional User. updateUI then copies title and context into the text fields, shows or hides the
 * user row, and wires two buttons. The title button hands this object to Act_MQ_All through the
 * static SpaQall.TempMQ before starting that activity.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class MQ
{
    int id;
    String knTitle, knContext, title, context;
    User user;

    /**
     * The anonymous listeners below need the outer object, and inside them this is the listener,
     * so me gives them that reference.
     */
    MQ me = this;

    /**
     * Each string field sits in its own try, so a missing or wrongly typed key is logged and
     * leaves only that field at its prior value while the rest still load. A missing or
     * non-integer id throws first, and the outer catch then skips every field.
     */
    void setByJO(JSONObject jo)
    {
        try
        {
            id = jo.getInt("id");

            try
            {
                // A null or absent user leaves any earlier User in place; the field is never
                // cleared back to null here.
                if (!jo.isNull("user"))
                {
                    user = new User();
                    user.setByJO(jo.getJSONObject("user"));
                }
            }
            catch (Exception e)
            {
                All.Logd("1049=>" + e.toString());
            }

            try
            {
                knTitle = jo.getString("knTitle");
            }
            catch (Exception e)
            {
                All.Logd("1050=>" + e.toString());
            }

            try
            {
                knContext = jo.getString("knContext");
            }
            catch (Exception e)
            {
                All.Logd("1051=>" + e.toString());
            }

            try
            {
                title = jo.getString("title");
            }
            catch (Exception e)
            {
                All.Logd("1052=>" + e.toString());
            }

            try
            {
                context = jo.getString("context");
            }
            catch (Exception e)
            {
                All.Logd("1053=>" + e.toString());
            }
        }
        catch (Exception e)
        {
            All.Logd("1054=>" + e.toString());
        }
    }

    /*
     * 只更新畫面中存在的元件
     * */
    void updateUI(final Context ct, View v)
    {
        TextView tv_mq_title, tv_mq_context;
        Button btn_mq, btn_user;
        RelativeLayout rl_user;

        EditText et_mq_title, et_mq_context;

        try
        {
            tv_mq_title = v.findViewById(R.id.tv_mq_title);
            tv_mq_context = v.findViewById(R.id.tv_mq_context);
            btn_mq = v.findViewById(R.id.btn_mq);
            btn_user = v.findViewById(R.id.btn_user);
            rl_user = v.findViewById(R.id.rl_user);

            et_mq_title = v.findViewById(R.id.et_mq_title);
            et_mq_context = v.findViewById(R.id.et_mq_context);

            if (tv_mq_title != null) tv_mq_title.setText(title);
            if (tv_mq_context != null) tv_mq_context.setText(context);
            if (et_mq_title != null) et_mq_title.setText(title);
            if (et_mq_context != null) et_mq_context.setText(context);

            // The row is shown only when setByJO found a user object.
            if (rl_user != null) rl_user.setVisibility(user == null ? View.GONE : View.VISIBLE);

            if (btn_user != null) btn_user.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // user is read at click time, so a later setByJO that adds a user takes effect
                    // without rebinding the button.
                    if (user != null) user.profile(ct);
                }
            });

            if (btn_mq != null) btn_mq.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The static field is set before startActivity so the launched activity can
                    // get this object; every click overwrites it.
                    SpaQall.TempMQ = me;
                    Intent intent = new Intent(ct, Act_MQ_All.class);
                    ct.startActivity(intent);
                }
            });
        }
        catch (Exception e)
        {
            All.Logd("51135=>" + e.toString());
        }
    }
}
