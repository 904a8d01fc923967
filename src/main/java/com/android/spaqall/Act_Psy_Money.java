/*
 * Shows a list of records for one year, fetched from the server, with controls to step to the
 * previous or next year and to open a detail screen for a tapped row. onCreate binds the views and
 * wires the listeners and the adapter, then loads the starting year. ListLoad posts the year and,
 * on success, rebuilds al_cm from the response's "ja" array and refreshes the adapter. The adapter
 * reads al_cm by position. A tapped row reaches Act_Psy_Money_Detail through the static
 * SpaQall.TempConsMoney, not through the Intent.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_Psy_Money extends AppCompatActivity {
    Context ct = this;
    View vRoot;

    Button btn_back;
    RelativeLayout rl_left;
    RelativeLayout rl_right;
    TextView tv_year;
    ListView lv;

    ArrayList<ConsMoney> al_cm = new ArrayList<>();
    Adapter_Money adapter_money;

    /**
     * Year whose rows are currently shown; it starts at 2021 and is replaced only after a
     * successful load.
     */
    int year = 2021;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_psy_money);
        setUI();
        // setActions must follow setUI because it attaches listeners to the views found there. It
        // must precede ListLoad so that adapter_money exists when the response arrives.
        setActions();
        tv_year.setText(year + "年");
        ListLoad(year);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stores this activity as the current context each time it returns to the foreground.
        SpaQall.ctnow = this;
    }

    void setUI() {
        vRoot = findViewById(android.R.id.content).getRootView();
        btn_back = findViewById(R.id.btn_back);
        rl_left = findViewById(R.id.rl_left);
        rl_right = findViewById(R.id.rl_right);
        tv_year = findViewById(R.id.tv_year);
        lv = findViewById(R.id.lv);
        SpaQall.LanUI(ct, vRoot,
                new int[]{1185, 1220, 1221,
                        1224, 1225});
    }

    void setActions() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rl_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only requests the next year and leaves the field alone. From 2021 a tap asks for
                // 2022, and if that load fails the field stays 2021, so another tap asks for 2022
                // again.
                ListLoad(year + 1);
            }
        });
        rl_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ListLoad(year - 1);
            }
        });

        adapter_money = new Adapter_Money();
        lv.setAdapter(adapter_money);
    }

    void ListLoad(int year) {
        // The year and its label change only when the request for that year succeeds, so they
        // always match the rows in the list.

        final D_Loading load = new D_Loading(ct);
        // The dialog is dismissed as the first step of OnFinish, before any parsing, so it closes
        // even when the JSON throws.
        load.show();

        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ConsAppropri_List");
        post.AddField("year", year + "");
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String jsonResult) {
                try {
                    load.dismiss();
                    JSONObject jo = new JSONObject(jsonResult);
                    boolean Result = jo.getBoolean("Result");
                    if (Result) {
                        // Cleared only on success, so a failed request keeps the previous year's
                        // rows on screen.
                        al_cm.clear();
                        JSONArray ja = jo.getJSONArray("ja");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject o = ja.getJSONObject(i);
                            ConsMoney cm = new ConsMoney();
                            cm.setByJO(o);
                            al_cm.add(cm);
                        }
                        adapter_money.notifyDataSetChanged();
                        // The qualifier is needed because the parameter year shadows the field.
                        Act_Psy_Money.this.year = year;
                        tv_year.setText(year + "年");
                    } else {
                        String Msg = jo.getString("Msg");
                        // On a failed result, the server's Msg is shown as a toast and the list
                        // and the year label stay as they were.
                        All.toast(Msg, ct);
                    }

                } catch (Exception e) {
                    // Parse errors are only logged, and the user sees no message.
                    All.Logd("102701=>" + e.toString());
                }
            }
        };
        post.GO();
    }

    class Adapter_Money extends BaseAdapter {

        @Override
        public int getCount() {
            return al_cm.size();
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
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null) {
                // A new row is inflated only when there is no recycled view to reuse.
                view = LayoutInflater.from(ct).inflate(R.layout.v_psy_money, null);
            }
            ConsMoney cm = al_cm.get(position);
            cm.updateUI(ct, view);

            LinearLayout ll_block = view.findViewById(R.id.ll_block);
            // Rows alternate backgrounds: positions 0, 2 and 4 are white, and positions 1, 3 and 5
            // are gray.
            ll_block.setBackground(ContextCompat.getDrawable(ct,
                    (position % 2 == 0) ? R.drawable.sha_bg_cr0_white : R.drawable.sha_bg_cr0_grayae));
            // The listener is set again on every bind because recycled views would otherwise keep
            // the position of an earlier row.
            ll_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen reads this static field in its onCreate.
                    SpaQall.TempConsMoney = al_cm.get(position);
                    Intent it = new Intent(ct, Act_Psy_Money_Detail.class);
                    ct.startActivity(it);
                }
            });

            return view;
        }
    }

}
