/*
 * Represents one subscription plan read from JSON and builds its card view. setByJo fills the plan
 * fields and a list of Member feature flags. updateUI inflates a fresh v_upgrade_plan view, fills
 * in the price and limits, and marks each usable feature row with a hook image and black text.
 * updateUI_FAQ then hides the status button, while updateUI_Plan calls set_action, which wires
 * that button to a web sign-up page or to a PayPal prompt depending on the user's current plan.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberPlan
{
    /**
     * The three limits start at 0 and keep their current value when the JSON holds null or lacks
     * the key.
     */
    int id, maxPhoto=0, maxNote=0, maxVideoLink=0;
    String name, priceName, planId;
    ArrayList<Member> al_member = new ArrayList<>();
    /**
     * Both stay null until setByJo reads them; each is true only when the JSON integer is exactly
     * 1, so 2 gives false.
     */
    Boolean isLive, doShow;

    /**
     * Set anew by each updateUI call; updateUI_FAQ and set_action look up their views in it, so
     * they must run after updateUI.
     */
    View v_member_plan;

    /**
     * The fields up to doShow are required: the first missing one throws, the outer catch logs,
     * and every later field, including the member list, keeps its previous value.
     */
    void setByJo(JSONObject jo)
    {
        try
        {
            id = jo.getInt("id");
            name = jo.getString("name");
            priceName = jo.getString("priceName");
            planId = jo.getString("planId");
            isLive = jo.getInt("isLive") == 1;
            doShow = jo.getInt("doShow") == 1;

            if (!jo.isNull("maxPhoto")) maxPhoto = jo.getInt("maxPhoto");
            if (!jo.isNull("maxNote")) maxNote = jo.getInt("maxNote");
            if (!jo.isNull("maxVideoLink")) maxVideoLink = jo.getInt("maxVideoLink");

            // The list is cleared only after the required fields parse, so a re-parse replaces the
            // features instead of appending, while a parse that fails before this point keeps the
            // old list.
            al_member.clear();
            JSONArray ja_tempJA = jo.getJSONArray("ja_memberFunc");
            for (int i=0; i<ja_tempJA.length(); i++)
            {
                // A bad array entry is logged and skipped. Member.setByJo catches its own errors,
                // though, so an entry with a missing key is still added with null fields.
                try
                {
                    JSONObject tempJO = ja_tempJA.getJSONObject(i);

                    Member temp = new Member();
                    temp.setByJo(tempJO);
                    al_member.add(temp);
                }
                catch (Exception e)
                {
                    All.Logd("003=>" + e.toString());
                }
            }
        }
        catch (Exception e)
        {
            All.Logd("0141=>" + e.toString());
        }
    }

    /**
     * Same card with the status button hidden, so neither subscribing nor cancelling is offered.
     */
    void updateUI_FAQ(Context ct)
    {
        updateUI(ct);

        RelativeLayout rl_status = v_member_plan.findViewById(R.id.rl_status); rl_status.setVisibility(View.GONE);
    }

    void updateUI_Plan(Context ct)
    {
        updateUI(ct);

        set_action(ct);
    }

    void updateUI(Context ct)
    {
        // A new view is inflated without a parent on each call and replaces the one held before.
        LayoutInflater layoutInflater = LayoutInflater.from(ct);
        v_member_plan = layoutInflater.inflate(R.layout.v_upgrade_plan, null);

        TextView tv_title = v_member_plan.findViewById(R.id.tv_title),
                 tv_price = v_member_plan.findViewById(R.id.tv_price);

        TextView tv_1 = v_member_plan.findViewById(R.id.tv_1),
                 tv_2 = v_member_plan.findViewById(R.id.tv_2),
                 tv_3 = v_member_plan.findViewById(R.id.tv_3),
                 tv_4 = v_member_plan.findViewById(R.id.tv_4),
                 tv_5 = v_member_plan.findViewById(R.id.tv_5),
                 tv_6 = v_member_plan.findViewById(R.id.tv_6),
                 tv_7 = v_member_plan.findViewById(R.id.tv_7),
                 tv_8 = v_member_plan.findViewById(R.id.tv_8);

        ImageView iv_1 = v_member_plan.findViewById(R.id.iv_1),
                  iv_2 = v_member_plan.findViewById(R.id.iv_2),
                  iv_3 = v_member_plan.findViewById(R.id.iv_3),
                  iv_4 = v_member_plan.findViewById(R.id.iv_4),
                  iv_5 = v_member_plan.findViewById(R.id.iv_5),
                  iv_6 = v_member_plan.findViewById(R.id.iv_6),
                  iv_7 = v_member_plan.findViewById(R.id.iv_7),
                  iv_8 = v_member_plan.findViewById(R.id.iv_8);

        tv_title.setText(name);
        tv_price.setText(priceName);

        tv_2.setText(SpaQall.getLA("en_663") + " : " + maxPhoto);
        // The switch is strictly above 10000: a maxNote of 20000 shows en_664 with en_612, while
        // 10000 or less shows en_664 with en_665.
        tv_3.setText((maxNote >10000 ? SpaQall.getLA("en_664")+" : "+SpaQall.getLA("en_612") : SpaQall.getLA("en_664")+" : "+SpaQall.getLA("en_665")));
        tv_6.setText(SpaQall.getLA("en_767"));
        // A limit of 0 shows the label alone; 3 shows the label followed by " : 3".
        tv_7.setText(maxVideoLink == 0 ? SpaQall.getLA("en_548") : SpaQall.getLA("en_548")+" : "+maxVideoLink);

        for (int i=0; i<al_member.size(); i++)
        {
            try
            {
                Member m = al_member.get(i);
                // Unusable features are skipped, so their rows keep the look they were inflated
                // with. A null usable from a failed Member parse throws on unboxing, and the catch
                // below skips that entry.
                if (!m.usable) continue;

                // Feature names map to rows: fullChatView covers rows 1 to 4 and 7, exposure row
                // 5, unlockCP7 and rate100 both row 6, and badge row 8. Other names change
                // nothing. unlockCP7 also replaces row 6's text, overriding the en_767 set above.
                if (m.name.equals("fullChatView"))
                {
                    tv_1.setTextColor(ct.getResources().getColor(R.color.black));
                    tv_2.setTextColor(ct.getResources().getColor(R.color.black));
                    tv_3.setTextColor(ct.getResources().getColor(R.color.black));
                    tv_4.setTextColor(ct.getResources().getColor(R.color.black));

                    iv_1.setImageResource(R.mipmap.upgrade_hook);
                    iv_2.setImageResource(R.mipmap.upgrade_hook);
                    iv_3.setImageResource(R.mipmap.upgrade_hook);
                    iv_4.setImageResource(R.mipmap.upgrade_hook);

                    tv_7.setTextColor(ct.getResources().getColor(R.color.black));
                    iv_7.setImageResource(R.mipmap.upgrade_hook);
                }
                else if (m.name.equals("exposure"))
                {
                    tv_5.setTextColor(ct.getResources().getColor(R.color.black));

                    iv_5.setImageResource(R.mipmap.upgrade_hook);
                }
                else if (m.name.equals("unlockCP7"))
                {
                    tv_6.setText(SpaQall.getLA("en_294"));
                    tv_6.setTextColor(ct.getResources().getColor(R.color.black));
                    iv_6.setImageResource(R.mipmap.upgrade_hook);
                }
                else if (m.name.equals("rate100"))
                {
                    tv_6.setTextColor(ct.getResources().getColor(R.color.black));
                    iv_6.setImageResource(R.mipmap.upgrade_hook);
                }
                else if (m.name.equals("badge"))
                {
                    tv_8.setTextColor(ct.getResources().getColor(R.color.black));
                    iv_8.setImageResource(R.mipmap.upgrade_hook);
                }
            }
            catch (Exception e)
            {
                All.Logd("4454=>" + e.toString());
            }
        }
    }

    /**
     * One feature flag of a plan, matched by its name in updateUI.
     */
    class Member
    {
        String name;
        Boolean usable;

        void setByJo(JSONObject jo)
        {
            try
            {
                name = jo.getString("name");
                usable = jo.getBoolean("usable");
            }
            catch (Exception e)
            {
                All.Logd("01741=>" + e.toString());
            }
        }
    }

    /**
     * Needs v_member_plan from updateUI. It also sets the static
     * Act_Member_Upgrade.have_member_sub, which the sign-up listener reads only when clicked.
     */
    void set_action(final Context ct)
    {
        RelativeLayout rl_status = v_member_plan.findViewById(R.id.rl_status);
        ImageView iv_status = v_member_plan.findViewById(R.id.iv_status);
        TextView tv_status = v_member_plan.findViewById(R.id.tv_status);

        final View.OnClickListener bpa = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // With any plan on record, sign-up only shows a notice. This also holds on
                    // cards for a different plan: they show Sign up, but the click lands here
                    // because the flag is true.
                    if (Act_Member_Upgrade.have_member_sub)
                    {
                        D_OK msg = new D_OK(ct);
                        msg.tv_title.setText(SpaQall.getLA("en_121"));
                        msg.tv_subTitle.setText(SpaQall.getLA("en_302"));
                        msg.iv_icon.setImageResource(R.mipmap.remind);
                        msg.show();
                    }
                    else
                    {
                        // The user id is sent scaled and offset, so an Id of 10 becomes 10*123+456
                        // = 1686. t takes a fresh random value on each click, so each URL differs.
                        final String userId = All.rootUrl + "/?Page=Subscription&userId=" + (User.me.Id * 123 + 456),
                                     planId = "&planId_PayPal=" + MemberPlan.this.planId,
                                     t = "&t=" + Math.random();

                        Uri uri = Uri.parse(userId + planId + t);
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);

                        // Chrome is tried first. If startActivity throws, for example when Chrome
                        // is not installed, the package is cleared and any app that handles the
                        // URI opens it.
                        try
                        {
                            i.setPackage("com.android.chrome");
                            ct.startActivity(i);
                        }
                        catch (Exception e)
                        {
                            i.setPackage(null);
                            ct.startActivity(i);
                        }
                    }
                }
                catch (Exception e)
                {
                    All.Logd("1753=>" + e.toString());
                }
            }
        };

        final View.OnClickListener cancular = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Confirmation dialog; only its OK button opens PayPal.
                final D_OK msg = new D_OK(ct);
                msg.tv_title.setText(SpaQall.getLA("en_121"));
                msg.tv_subTitle.setText(SpaQall.getLA("en_444"));
                msg.iv_icon.setImageResource(R.mipmap.remind);
                msg.btn_ok.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            String url_pp = "https://www.paypal.com/";

                            // isLive picks between the live site and the sandbox site.
                            if (!isLive)
                            {
                                url_pp = "https://www.sandbox.paypal.com";
                            }

                            Uri uri = Uri.parse(url_pp);
                            Intent i = new Intent(Intent.ACTION_VIEW, uri);
                            ct.startActivity(i);

                            // Dismissed only after the browser starts, so a failed launch leaves
                            // the dialog open.
                            msg.dismiss();
                        }
                        catch (Exception e)
                        {
                            All.Logd("1754=>" + e.toString());
                        }
                    }
                });
                msg.show();
            }
        };

        Act_Member_Upgrade.have_member_sub = User.me.memberPlan == null ? false : true;

        if (User.me.memberPlan == null) //沒有訂紀錄的時候
        {
            iv_status.setImageResource(R.mipmap.cart);
            tv_status.setText("Sign up");

            rl_status.setOnClickListener(bpa);
        }
        else //有訂紀錄的時候
        {
            Boolean sameSub = User.me.memberPlan.planId_PayPal.equals(planId);  //訂閱ID相同？
            if (sameSub) //訂閱紀錄與按鈕的訂閱是一樣的？
            {
                iv_status.setImageResource(R.mipmap.upgrade_cancel);
                tv_status.setText(SpaQall.getLA("en_44"));
                // Only this branch changes the background, so the plan the user holds looks
                // different from the Sign up cards.
                rl_status.setBackground(ContextCompat.getDrawable(ct, R.drawable.sha_bg_cr4_gray4d));
                rl_status.setOnClickListener(cancular);
            }
            else//訂閱不一樣
            {
                iv_status.setImageResource(R.mipmap.cart);
                tv_status.setText("Sign up");

                rl_status.setOnClickListener(bpa);
            }
        }
    }
}
