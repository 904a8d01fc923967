/*
 * Shows a read-only list of other quota adjustments, fetched once when the screen opens. reload
 * posts one request and, on a true Result, swaps the whole ja array for ja_quotaOther and notifies
 * Adapter_Rebate, whose getCount and getView read ja directly. Each row shows the quota and adjust
 * names plus two timestamps cut to minutes.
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

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_OtherAdjust extends AppCompatActivity {
    Context ct = this;
    View vRoot;
    Button btn_back;
    ListView lv_rebate;
    /**
     * Starts empty so the adapter reports zero rows before the reply arrives; it is replaced, not
     * appended to, on each successful load.
     */
    JSONArray ja = new JSONArray();
    Adapter_Rebate adapter_rebate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_otheradjust);
        InitUI();
        setUI();
        setActions();
        reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity as the app-wide current context each time it comes to the front.
        SpaQall.ctnow = this;
    }

    void InitUI() {
        vRoot = findViewById(android.R.id.content).getRootView();
        SpaQall.LanUI(ct, vRoot,new int[]{1321});
    }

    void setUI() {
        btn_back = findViewById(R.id.btn_back);
        lv_rebate = findViewById(R.id.lv_rebate);
    }

    void setActions() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        adapter_rebate = new Adapter_Rebate();
        lv_rebate.setAdapter(adapter_rebate);
    }

    void reload() {
        final D_Loading load = new D_Loading(ct);
        load.show();
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=EapQuotaOther_List");
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String str) {
                try {
                    load.dismiss();
                    JSONObject jo = new JSONObject(str);
                    if (jo.getBoolean("Result")) {
                        // A reply whose Result is false toasts Msg and leaves ja as it was.
                        ja=jo.getJSONArray("ja_quotaOther");
                        adapter_rebate.notifyDataSetChanged();
                    } else {
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception ex) {
                    All.Logd("10273=>" + ex.toString());
                }
            }
        };
        post.GO();
    }

    class Adapter_Rebate extends BaseAdapter {

        @Override
        public int getCount() {
            // Row count tracks ja's current length, so a swapped array shows after
            // notifyDataSetChanged.
            return ja.length();
        }

        @Override
        public Object getItem(int i) {
            return "";
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View vCell, ViewGroup viewGroup) {
            try{
                // Reuses the recycled cell when one is given and inflates only when vCell is null.
                if(vCell==null) vCell = LayoutInflater.from(ct).inflate(R.layout.v_otheradjust,null);
                // Language texts are applied on every call, recycled cells included.
                SpaQall.LanUI(ct,vCell,new int[]{62});
                // Any failure here, such as a bad index into ja, is logged and the cell is
                // returned as it is.
                updateUI(vCell, ja.getJSONObject(position));
            }catch(Exception ex){
                All.Logd(ex.toString());
            }
            return vCell;
        }

        /**
         * Each field is set in its own try, so one missing key leaves the others filled.
         */
        void updateUI(View myView, JSONObject jo) {
            TextView tv_quotaName = myView.findViewById(R.id.tv_quotaName);
            TextView tv_adjustName = myView.findViewById(R.id.tv_adjustName);
            TextView tv_time = myView.findViewById(R.id.tv_time);
            TextView tv_bk_time = myView.findViewById(R.id.tv_bk_time);
            try{tv_quotaName.setText(jo.getString("quotaName"));}catch (Exception ex){All.Logd("654=>" + ex.toString());}
            try{tv_adjustName.setText(jo.getString("adjustName"));}catch (Exception ex){All.Logd("4154=>" + ex.toString());}
            // Keeps the first 16 characters: a 19-character "YYYY-MM-DD hh:mm:ss" value becomes
            // "YYYY-MM-DD hh:mm". A value shorter than 16 characters throws. The error is logged
            // and that text view is cleared.
            try{tv_time.setText(jo.getString("createTime").substring(0,16));}catch (Exception ex){tv_time.setText("");All.Logd("6014=>" + ex.toString());}
            // Same 16-character cut as createTime, applied to the time key.
            try{tv_bk_time.setText(jo.getString("time").substring(0,16));}catch (Exception ex){tv_bk_time.setText("");All.Logd("6532=>" + ex.toString());}
        }
    }
}
