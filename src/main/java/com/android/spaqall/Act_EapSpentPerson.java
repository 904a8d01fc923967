/*
 * Shows a list of per-person spent-time records from the server's EapSpentPerson_List request,
 * reading them from the response's ja_spentP array. onCreate sets labels, binds the views, creates
 * and attaches the adapter, then posts the request. The callback swaps the shared array ja and
 * notifies the adapter. The adapter takes its row count and each row's text straight from ja, so a
 * replaced ja shows up on the next redraw.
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

public class Act_EapSpentPerson extends AppCompatActivity {
    /**
     * Lets the click listener, the request callback and the adapter share the activity as their
     * Context.
     */
    Context ct = this;
    View vRoot;
    Button btn_back;
    ListView lv_eap;

    Adapter_Eap adapter_eap;
    /**
     * An empty array until the response arrives, so getCount returns 0 at first.
     */
    JSONArray ja = new JSONArray();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_eapspentperson);
        InitUI();
        setUI();
        setActions();
        // Called last, because the response callback needs adapter_eap, which setActions has
        // already created.
        reload();
    }

    protected void onResume() {
        super.onResume();
        // Refreshes SpaQall's static ctnow to this activity on every resume.
        SpaQall.ctnow = this;
    }

    void InitUI() {
        // Passes the whole window root so SpaQall.LanUI can translate labels anywhere in the
        // layout.
        vRoot = findViewById(android.R.id.content).getRootView();
        int[] v = {1386, 1387};
        SpaQall.LanUI(ct, vRoot, v);
    }

    void setUI() {
        btn_back = (Button) findViewById(R.id.btn_back);
        lv_eap = (ListView) findViewById(R.id.lv_eap);
    }

    void setActions() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        adapter_eap = new Adapter_Eap();
        lv_eap.setAdapter(adapter_eap);
    }

    void reload() {
        D_Loading dl = new D_Loading(ct);
        dl.show();
        String url = All.rootUrl + "/API.php?ReqType=EapSpentPerson_List";
        Post post = new Post(ct, url);
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String res) {
                try {
                    // Closed ahead of the JSON parse, so a malformed response still removes the
                    // loading dialog.
                    dl.dismiss();
                    JSONObject jb = new JSONObject(res);
                    if (jb.getBoolean("Result")) {
                        // This screen's records come from the ja_spentP key. If Result is false,
                        // the old ja stays and the server's Msg is toasted instead.
                        ja = jb.getJSONArray("ja_spentP");
                        adapter_eap.notifyDataSetChanged();
                    } else {
                        All.toast(jb.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    All.Logd("10273=>" + e.toString());
                }
            }
        };
        post.GO();
    }

    class Adapter_Eap extends BaseAdapter {
        public int getCount() {
            return ja.length();
        }

        public Object getItem(int position) {
            return "";
        }

        public long getItemId(int position) {
            // Each row's id is its position in ja.
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View vu = convertView;

            try {
                if (vu == null) {
                    LayoutInflater inflater = LayoutInflater.from(ct);
                    // A new row view is inflated only when no recycled one is offered.
                    vu = inflater.inflate(R.layout.v_eaperson, null);
                }

                int[] v = {62};
                // Reapplied on each bind, so reused rows get their fixed label text again.
                SpaQall.LanUI(ct, vu, v);
                updateUI(vu, ja.getJSONObject(position));
            } catch (Exception e) {
                All.Logd(e.toString());
            }
            return vu;
        }

        void updateUI(View vu, JSONObject jo) {
            try {
                TextView tv_name = (TextView) vu.findViewById(R.id.tv_name);
                tv_name.setText(jo.getString("name"));
            } catch (Exception e) {
                All.Logd("654=>" + e.toString());
            }

            try {
                TextView tv_time = (TextView) vu.findViewById(R.id.tv_time);
                // Blanked before the cut so that a bad or short createTime, which makes getString
                // or substring throw, leaves the field empty instead of showing a recycled row's
                // old time.
                tv_time.setText("");
                // Cuts the value to its first 16 characters. A yyyy-MM-dd HH:mm:ss string loses
                // its seconds.
                tv_time.setText(jo.getString("createTime").substring(0, 16));
            } catch (Exception e) {
                All.Logd("654=>" + e.toString());
            }

            try {
                TextView tv_cons = (TextView) vu.findViewById(R.id.tv_cons);
                String consName = jo.getString("consName");
                String la_t = "en_1389";
                // the translated text marks the consumable name with UUUU
                tv_cons.setText(SpaQall.getLA(la_t).replace("UUUU", consName));
            } catch (Exception e) {
                All.Logd("654=>" + e.toString());
            }

            try {
                TextView tv_cb_time = (TextView) vu.findViewById(R.id.tv_cb_time);
                tv_cb_time.setText("");
                // Same blank-then-cut handling as createTime, applied to cbTime.
                tv_cb_time.setText(jo.getString("cbTime").substring(0, 16));
            } catch (Exception e) {
                All.Logd("654=>" + e.toString());
            }

            try {
                TextView tv_spentTime = (TextView) vu.findViewById(R.id.tv_spentTime);
                // Shown verbatim from the record.
                tv_spentTime.setText(jo.getString("spentTime"));
            } catch (Exception e) {
                All.Logd("654=>" + e.toString());
            }
        }
    }


}
