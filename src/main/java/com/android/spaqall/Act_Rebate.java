/*
 * Shows the user's consume rebates fetched from ConsumeRebate_List. reload posts the request once
 * from onCreate. It parses each ja_consumeRebate element into a Rebate added to al_rebate, puts
 * the unRedeem count in the header text and keeps quota in a field. notifyDataSetChanged then
 * redraws the list. Adapter_Rebate draws one row per Rebate plus one extra footer row that shows
 * quota. The question-mark button opens an explanatory dialog.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_Rebate extends AppCompatActivity {
    Context ct = this;
    Button btn_back;
    Button btn_qm;
    View vRoot;
    TextView tv_unRedeem;
    ListView lv_rebate;

    ArrayList<Rebate> al_rebate = new ArrayList<>();
    Adapter_Rebate adapter_rebate;
    /**
     * Read by the footer row. It shows 0 until a successful response sets it.
     */
    int quota = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_rebate);
        InitUI();
        setUI();
        setActions();
        reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }

    void InitUI() {
        vRoot = findViewById(android.R.id.content).getRootView();
        SpaQall.LanUI(ct, vRoot, new int[]{1227,1334});
    }

    void setUI() {
        btn_back = (Button)findViewById(R.id.btn_back);
        btn_qm = (Button)findViewById(R.id.btn_qm);
        tv_unRedeem = (TextView) findViewById(R.id.tv_unRedeem);
        lv_rebate = (ListView) findViewById(R.id.lv_rebate);
    }

    void setActions() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_qm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                D_OK d = new D_OK(ct);
                d.iv_icon.setImageResource(R.mipmap.charge_description);
                d.tv_title.setText(SpaQall.getLA("en_1284"));
                d.tv_subTitle.setText(SpaQall.getLA("en_1285"));
                d.show();
            }
        });

        // The adapter is attached before reload's response arrives, so at first the list shows
        // only the footer with quota 0.
        adapter_rebate = new Adapter_Rebate();
        lv_rebate.setAdapter(adapter_rebate);

    }

    void reload() {
        D_Loading load = new D_Loading(ct);
        load.show();
        String url = All.rootUrl + "/API.php?ReqType=ConsumeRebate_List";
        Post p = new Post(ct,url);
        p.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String data) {
                try{
                    // Dismissed before parsing, so the loading dialog closes even when the JSON is
                    // invalid.
                    load.dismiss();
                    JSONObject jo= new JSONObject(data);
                    if(jo.getBoolean("Result") == true) {
                        JSONArray ja_consumeRebate = jo.getJSONArray("ja_consumeRebate");
                        // Each entry is appended to al_rebate in server order, and that order is
                        // the row order.
                        for(int i = 0; i<ja_consumeRebate.length(); i++) {
                            JSONObject jo_cr = ja_consumeRebate.getJSONObject(i);
                            Rebate temp = new Rebate();
                            temp.setByJO(jo_cr);
                            al_rebate.add(temp);
                        }
                        int unRedeem = jo.getInt("unRedeem");
                        // quota is stored in the field rather than set directly, because the
                        // footer view only reads it when getView runs after notifyDataSetChanged.
                        quota = jo.getInt("quota");
                        tv_unRedeem.setText(SpaQall.getLA("en_1336")+" " + unRedeem);
                        adapter_rebate.notifyDataSetChanged();
                    } else {
                        All.toast(jo.getString("Msg"),ct);
                    }
                }catch (Exception e){
                    // Any parse failure is only logged. Entries already appended stay in
                    // al_rebate, but the list is not notified.
                    All.Logd("10273=>"+e.toString());
                }
            }
        };
        p.GO();
    }

    class Adapter_Rebate extends BaseAdapter {

        public Adapter_Rebate() {
        }

        @Override
        public int getCount() {
            // One more row than there are rebates, for the footer. For example, 3 rebates give 4
            // rows: positions 0–2 are rebates and position 3 is the footer. An empty list gives
            // only the footer.
            return al_rebate.size()+1;
        }

        @Override
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Only the last position, equal to al_rebate.size(), gets the footer layout.
            if(i == al_rebate.size()) {
                // A new view is inflated on every call instead of reusing the one passed in, so a
                // footer view is never handed back as a rebate row or the reverse.
                view = LayoutInflater.from(ct).inflate(R.layout.v_rebate_bottom,null);
                TextView tv_quota = (TextView) view.findViewById(R.id.tv_quota);
                TextView tv_en_1291 = (TextView) view.findViewById(R.id.tv_en_1291);
                tv_en_1291.setText(" ( "+SpaQall.getLA("en_1291") + " )");
                tv_quota.setText(quota+"");
            } else {
                view = LayoutInflater.from(ct).inflate(R.layout.v_rebate, null);
                Rebate temp = al_rebate.get(i);
                temp.updateUI(ct, view);
            }

            return view;
        }

        @Override
        public Object getItem(int i) {
            // Nothing in this file calls getItem. Rows take their data straight from al_rebate.
            return "";
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
    }

    /**
     * Fields keep their defaults (0 or null) when the JSON lacks a key or holds null for it.
     */
    class Rebate {
        int id;
        int amount;
        int total;
        String rebateName;
        String createTime;


        /**
         * Each key is read in its own try block, so one bad value skips only that field. For
         * example, "amount":"abc" leaves amount at 0 while total and the strings are still read.
         * isNull skips keys that are absent or JSON null.
         */
        void setByJO(JSONObject jo) {
            All.Logd(jo.toString());
            try {
                try {
                    if(!jo.isNull("id")) {
                        id = jo.getInt("id");
                    }
                } catch (Exception e) {
                    All.Logd("6551=>" + e.toString());
                }

                try {
                    if(!jo.isNull("amount")) {
                        amount = jo.getInt("amount");
                    }
                } catch (Exception e) {
                    All.Logd("4015=>" + e.toString());
                }

                try {
                    if(!jo.isNull("total")) {
                        total = jo.getInt("total");
                    }
                } catch (Exception e) {
                    All.Logd("7562=>" + e.toString());
                }

                try {
                    if(!jo.isNull("createTime")) {
                        createTime = jo.getString("createTime");
                    }
                } catch (Exception e) {
                    All.Logd("6245=>" + e.toString());
                }

                try {
                    if(!jo.isNull("rebateName")) {
                        rebateName = jo.getString("rebateName");
                    }
                } catch (Exception e) {
                    All.Logd("8290=>" + e.toString());
                }

            } catch (Exception e) {
                All.Logd("01141=>" + e.toString());
            }
        }

        /**
         * Each view is looked up in the given row and set only if found, so a row layout without
         * one of these ids still works.
         */
        void updateUI(Context ct, View v) {
            TextView tv_RebateName = (TextView) v.findViewById(R.id.tv_RebateName);
            TextView tv_Rebate_amount = (TextView) v.findViewById(R.id.tv_Rebate_amount);
            TextView tv_Rebate_total = (TextView) v.findViewById(R.id.tv_Rebate_total);
            TextView tv_Rebate_time = (TextView) v.findViewById(R.id.tv_Rebate_time);

            if(tv_RebateName != null) {
                tv_RebateName.setText(rebateName);
            }

            if(tv_Rebate_time != null) {
                // At most the first 16 characters of createTime are shown; a null value shows
                // nothing.
                tv_Rebate_time.setText(createTime == null ? "" : createTime.substring(0, Math.min(16, createTime.length())));
            }

            if(tv_Rebate_amount != null) {
                // Shows an explicit sign before the absolute value: 25 becomes "+25", -10 becomes
                // "-10", and 0 becomes "+0".
                tv_Rebate_amount.setText( (amount >=0? "+": "-") + Math.abs(amount));
            }

            if(tv_Rebate_total != null) {
                tv_Rebate_total.setText(total+"");
            }
        }
    }
}
