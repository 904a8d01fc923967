/*
 * Holds one subscription plan parsed from a JSON object and builds its card view. It also wires
 * the card's status button to either start a new order or remind an already subscribed user about
 * payment. setByJo must run first, since updateUI reads name, price, func and subscribed. updateUI
 * must run before Set_Action or updateUI_FAQ, because it creates v_super_plan, which both of them
 * look up. Act_Member_Upgrade.have_super_sub is shared across plans: any card can set it, and
 * every card's subscribe button reads it.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SuperPlan {
    int id;
    String name;
    String id_payPal;
    int bindLimit;
    int inviteLimit;
    Boolean subscribed;
    Boolean isLive;
    double price;
    /**
     * Feature rows, each an object with enable, newLine and desc. updateUI renders them into at
     * most four on-screen rows.
     */
    JSONArray func;

    View v_super_plan;

    /**
     * Reads the fields in order. The first missing or mistyped key throws and is logged, and that
     * field and every later one keep their previous values. isLive is true only when the integer
     * is exactly 1.
     */
    void setByJo(JSONObject jo){
        try {
            this.id=jo.getInt("id");
            this.name=jo.getString("name");
            this.id_payPal=jo.getString("id_payPal");
            this.bindLimit=jo.getInt("bindLimit");
            this.inviteLimit=jo.getInt("inviteLimit");
            this.price=jo.getDouble("price");
            this.subscribed =jo.getBoolean("subscribed");
            this.isLive =jo.getInt("isLive")==1;
            this.func =jo.getJSONArray("func");

        } catch (Exception e) {All.Logd("01141=>" + e.toString()); }
    }

    /**
     * Asks the server to create an order for planId. On success it opens the server's checkout
     * page for the returned orderId in a browser; otherwise it shows the server's Msg as a toast.
     * Any parse or launch failure is only logged.
     */
    void SuperPal_OrderCreate(Context ct, Integer planId) {
        final Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=SuperPal_OrderCreate");
        post.AddField("planId", planId + "");

        post.postListener =new Post.PostListener(){
            public void OnFinish(String s) {
                try {
                    JSONObject jo=new JSONObject(s);
                    boolean Result = jo.getBoolean("Result");
                    if(Result) {
                        int orderId = jo.getInt( "orderId" );

                        Uri uri = Uri.parse(All.rootUrl+"/?Page=SuperPal&orderId="+orderId);

                        Intent it = new Intent(Intent.ACTION_VIEW, uri);

                        // Prefer Chrome, fall back to any browser
                        try{
                            it.setPackage("com.android.chrome");
                            ct.startActivity(it);
                        } catch (Exception e) {
                            // Clearing the package lets the system pick any app that handles the
                            // URL. This path runs when launching Chrome throws, for example when
                            // Chrome is not installed.
                            it.setPackage(null);
                            ct.startActivity(it);
                        }

                    } else All.toast(jo.getString("Msg"),ct);
                } catch (Exception e) {All.Logd("19461=>" + e.toString()); }
            }};
        post.GO();
    }

    /**
     * Builds the same card content as the plan card but removes the status button, and no click
     * action is attached.
     */
    void updateUI_FAQ(Context ct){
        updateUI(ct);
        RelativeLayout rl_status=(RelativeLayout) v_super_plan.findViewById(R.id.rl_status);


        rl_status.setVisibility(View.GONE);
    }
    void updateUI_Plan(Context ct){
        updateUI(ct);
        Set_Action(ct);
    }
    /**
     * Inflates a fresh card on every call and replaces v_super_plan, so views from an earlier call
     * stop being updated.
     */
    void updateUI(Context ct){
        v_super_plan= LayoutInflater.from(ct).inflate(R.layout.v_upgrade_superpal, null);

        RelativeLayout rl_status=(RelativeLayout) v_super_plan.findViewById(R.id.rl_status);
        ImageView iv_status=(ImageView) v_super_plan.findViewById(R.id.iv_status);
        TextView tv_unit=(TextView) v_super_plan.findViewById(R.id.tv_unit);
        TextView tv_title=(TextView) v_super_plan.findViewById(R.id.tv_title);
        TextView tv_price=(TextView) v_super_plan.findViewById(R.id.tv_price);
        TextView tv_status=(TextView) v_super_plan.findViewById(R.id.tv_status);

        ArrayList<LinearLayout> ll_1 = new ArrayList<>();
        ArrayList<TextView> tv_desc = new ArrayList<>();
        tv_desc.add( (TextView) v_super_plan.findViewById(R.id.tv_1));
        tv_desc.add( (TextView) v_super_plan.findViewById(R.id.tv_2));
        tv_desc.add( (TextView) v_super_plan.findViewById(R.id.tv_3));
        tv_desc.add( (TextView) v_super_plan.findViewById(R.id.tv_4));
        ll_1.add(    (LinearLayout) v_super_plan.findViewById(R.id.ll_1));
        ll_1.add(    (LinearLayout) v_super_plan.findViewById(R.id.ll_2));
        ll_1.add(    (LinearLayout) v_super_plan.findViewById(R.id.ll_3));
        ll_1.add(    (LinearLayout) v_super_plan.findViewById(R.id.ll_4));

        tv_title.setText(this.name);
        tv_price.setText(this.price+"");
        tv_unit.setVisibility(price==0?View.GONE:View.VISIBLE);

        // A free plan (price 0) shows a localized label instead of the number and hides both the
        // unit and the status button, so it cannot be ordered. This overrides the text set two
        // lines above.
        tv_price.setText(price==0? SpaQall.getLA("en_611") : this.price+"");
        rl_status.setVisibility(price==0?View.GONE:View.VISIBLE);

        try {
            // Example: entries A, B (newLine) and C give row 0 the text "A\nB" and row 1 the text
            // C. Only four rows exist, so an entry that needs a fifth throws, and the catch skips
            // the rest. A newLine entry's enable flag also sets the visibility of the row it
            // joins.
            int j=0;
            for (int i = 0; i < func.length(); i++) {
                JSONObject jo=func.getJSONObject(i);
                Boolean enable=jo.getBoolean("enable");
                Boolean newLine=jo.getBoolean("newLine");
                String desc=jo.getString("desc");

                // A "newLine" entry is appended to the previous row
                j=newLine?j-1:j;

                ll_1.get(j).setVisibility(enable?View.VISIBLE:View.GONE);
                tv_desc.get(j).setText(newLine? tv_desc.get(j).getText().toString()+"\n"+desc : desc);
                j++;
            }
        } catch (Exception e) {All.Logd("447=>" + e.toString());  }

        // Only ever turns the shared flag on. A subscribed plan sets it to true and an
        // unsubscribed one leaves it unchanged, so once any card is subscribed, every other card
        // sees it.
        Act_Member_Upgrade.have_super_sub=!subscribed?Act_Member_Upgrade.have_super_sub:subscribed;
        tv_status.setText(subscribed?SpaQall.getLA("en_44"):"Sign up");
        iv_status.setImageResource(subscribed?R.mipmap.upgrade_cancel:R.mipmap.cart);
        rl_status.setBackground(subscribed?ContextCompat.getDrawable(ct,R.drawable.sha_bg_cr4_gray4d):ContextCompat.getDrawable(ct,R.drawable.btn_home_chat));
    }

    /**
     * Needs v_super_plan from updateUI. A subscribed plan gets a reminder dialog that opens
     * PayPal. An unsubscribed plan gets the order flow, which is blocked by a warning when any
     * plan is already subscribed.
     */
    void Set_Action(Context ct){
        RelativeLayout rl_status=(RelativeLayout) v_super_plan.findViewById(R.id.rl_status);

        View.OnClickListener subscribe = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Act_Member_Upgrade.have_super_sub){
                    D_OK d_warn = new D_OK(ct);
                    d_warn.tv_title.setText(SpaQall.getLA("en_121"));
                    d_warn.tv_subTitle.setText(SpaQall.getLA("en_302"));
                    d_warn.iv_icon.setImageResource(R.mipmap.remind);
                    d_warn.show();
                } else SuperPal_OrderCreate(ct,id);
            }
        };
        View.OnClickListener doPayment = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final D_OK d_warn = new D_OK(ct);
                d_warn.tv_title.setText(SpaQall.getLA("en_121"));
                d_warn.tv_subTitle.setText(SpaQall.getLA("en_444"));
                d_warn.iv_icon.setImageResource(R.mipmap.remind);

                d_warn.btn_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // isLive picks the live PayPal site or its sandbox.
                            String url=isLive?"https://www.paypal.com/":"https://www.sandbox.paypal.com";
                            Uri uri = Uri.parse(url);
                            Intent it = new Intent(Intent.ACTION_VIEW, uri);
                            ct.startActivity(it);
                            d_warn.dismiss();
                        } catch (Exception e) {All.Logd("442354=>" + e.toString());}
                    }
                });

                d_warn.show();
            }
        };
        rl_status.setOnClickListener( subscribed? doPayment : subscribe);
    }
}
