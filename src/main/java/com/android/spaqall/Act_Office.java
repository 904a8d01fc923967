/*
 * Runs a two-tab screen: one tab lists offices, optionally filtered by city, and the other lists
 * the user's applications, with a form to apply for a kind and city. The kind and city choices are
 * kept as integer ids in the tags of tv_kind and tv_city, starting at 0, and are read back by
 * ConsOfficeList and ConsApply. ViewChange switches tabs, and opening the second tab or a
 * successful application reloads the applications list. Each request shows a D_Loading dialog that
 * the reply handler dismisses; a list is refilled only when the reply's Result is true, otherwise
 * Msg is toasted.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_Office extends AppCompatActivity {
    Context ct = this;
    Button btn_back, btn_done;
    RelativeLayout rl_main_1, rl_main_2, rl_1, rl_2, rl_kind, rl_city, rl_code;
    View v_1, v_2;
    TextView tv_kind, tv_city;
    ListView lv_office, lv_apply;
    Integer officeId;

    ArrayList<ConsOffice> al_office = new ArrayList<>();
    Adapter_Office adapter_office;
    ArrayList<ConsApply> al_apply = new ArrayList<>();
    Adapter_Apply adapter_apply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_office);
        // InitUI runs first because it only applies language texts to the root view; setUI must
        // run before ConsOfficeList, since that call reads the tag setUI puts on tv_city.
        InitUI();
        setUI();
        setActions();
        ConsOfficeList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }

    void InitUI() {
        View vActivity = findViewById(android.R.id.content).getRootView();
        SpaQall.LanUI(ct, vActivity,new int[]{168,1040,1050,1051,1054,1055,1292});
    }

    void setUI() {
        btn_back = findViewById(R.id.btn_back);
        btn_done = findViewById(R.id.btn_done);
        rl_1 = findViewById(R.id.rl_1);
        rl_2 = findViewById(R.id.rl_2);
        rl_main_1 = findViewById(R.id.rl_main_1);
        rl_main_2 = findViewById(R.id.rl_main_2);
        rl_kind = findViewById(R.id.rl_kind);
        rl_city = findViewById(R.id.rl_city);
        rl_code = findViewById(R.id.rl_code);
        v_1 = findViewById(R.id.v_1);
        v_2 = findViewById(R.id.v_2);
        tv_kind = findViewById(R.id.tv_kind);
        tv_city = findViewById(R.id.tv_city);
        lv_office = findViewById(R.id.lv_office);
        lv_apply = findViewById(R.id.lv_apply);

        tv_kind.setText(SpaQall.getLA("en_1052"));
        tv_city.setText(SpaQall.getLA("en_1053"));
        // Tag 0 stands for no choice yet; ConsOfficeList casts the city tag to Integer, so it must
        // be set before the first load.
        tv_kind.setTag(0);
        tv_city.setTag(0);
    }

    void setActions() {
        adapter_office = new Adapter_Office();
        lv_office.setAdapter(adapter_office);
        adapter_apply= new Adapter_Apply();
        lv_apply.setAdapter(adapter_apply);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Applies with whatever kind and city tags are set at the time of the tap.
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ConsApply();
            }
        });

        rl_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows an information dialog about the code; nothing is sent.
                D_OK d_ok=new D_OK(ct);
                d_ok.iv_icon.setImageResource(R.mipmap.charge_description);
                d_ok.tv_title.setText(SpaQall.getLA("en_1055"));
                d_ok.tv_subTitle.setText(SpaQall.getLA("en_1058"));
                d_ok.show();
            }
        });

        rl_kind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final D_Select_Single d_ss = new D_Select_Single(ct);
                d_ss.tv_title.setText(SpaQall.getLA("en_1052"));
                // Each item chosen arrives as a JSONObject with id and name; the id goes to the
                // tag, the name to the text.
                d_ss.loadList(SpaQall.ja_consType);
                d_ss.lsn = new D_Select_Single.LSN() {
                    @Override
                    public void run_select(Object o) {
                        try {
                            JSONObject jo = (JSONObject) o;
                            int id = jo.getInt("id");
                            String name = jo.getString("name");
                            // Only the tag is read later, and the kind does not filter the office
                            // list, so nothing is reloaded here.
                            tv_kind.setTag(id);
                            tv_kind.setText(name);
                            d_ss.dismiss();
                        } catch (Exception ex) {
                            All.Logd("1525=>" + ex.toString());
                        }
                    }
                };
                d_ss.show();
            }
        });

        rl_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final D_Select_Single d_ss = new D_Select_Single(ct);
                d_ss.tv_title.setText(SpaQall.getLA("en_1053"));
                d_ss.loadList(SpaQall.ja_city);
                d_ss.lsn = new D_Select_Single.LSN() {
                    @Override
                    public void run_select(Object o) {
                        try {
                            JSONObject jo = (JSONObject) o;
                            int id = jo.getInt("id");
                            String name = jo.getString("name");
                            tv_city.setTag(id);
                            tv_city.setText(name);
                            // A new city reloads the office list filtered by it.
                            ConsOfficeList();
                            d_ss.dismiss();
                        } catch (Exception ex) {
                            All.Logd("1525=>" + ex.toString());
                        }
                    }
                };
                d_ss.show();
            }
        });

        rl_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewChange(true);
            }
        });

        rl_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewChange(false);
                // Each switch to the second tab fetches the applications again from the server.
                ConsApplyList();
            }
        });
    }

    /**
     * true shows the first tab's marker view and content and hides the second's; false does the
     * reverse.
     */
    void ViewChange(Boolean first) {
        v_1.setVisibility(first ? View.VISIBLE : View.GONE);
        rl_main_1.setVisibility(first ? View.VISIBLE : View.GONE);
        v_2.setVisibility(first ? View.GONE : View.VISIBLE);
        rl_main_2.setVisibility(first ? View.GONE : View.VISIBLE);
    }

    void ConsOfficeList() {
        final D_Loading load = new D_Loading(ct);
        load.show();
        // Reads 0 before any city is chosen, else the id picked in the city dialog.
        int cityId=(Integer) tv_city.getTag();
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ConsOffice_List");
        // Sends the field under the name cityId only when a city was chosen.
        post.AddField(cityId== 0 ? "" : "cityId", cityId+ "");
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String str) {
                try {
                    load.dismiss();
                    JSONObject jPost = new JSONObject(str);
                    if (jPost.getBoolean("Result")) {
                        // Cleared only on success, so a failed reply keeps the previous list on
                        // screen.
                        al_office.clear();
                        JSONArray jArray = jPost.getJSONArray("ja_consOffice");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jo = jArray.getJSONObject(i);
                            ConsOffice consOffice = new ConsOffice();
                            consOffice.setByJO(jo);
                            al_office.add(consOffice);
                        }
                        adapter_office.notifyDataSetChanged();
                    } else {
                        All.toast(jPost.getString("Msg"), ct);
                    }
                } catch (Exception ex) {
                    All.Logd("10273=>" + ex.toString());
                }
            }
        };
        post.GO();
    }

    /**
     * Applies for a visit of the chosen kind in the chosen city. The code given shows on the
     * applications tab, and the client data form opens for the office to know who comes.
     */
    void ConsApply() {
        final D_Loading load = new D_Loading(ct);
        load.show();
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ConsApply_Create");
        // Tags are sent as they stand, so 0 goes out for a kind or city not yet chosen.
        post.AddField("consTypeId", "" + tv_kind.getTag());
        post.AddField("cityId", "" + tv_city.getTag());
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String str) {
                try {
                    load.dismiss();
                    JSONObject jPost = new JSONObject(str);
                    if (jPost.getBoolean("Result")) {
                        // The localized message holds the placeholder XXXX, replaced by the code
                        // from the reply; a code of 4821 turns XXXX into 4821.
                        All.toast(SpaQall.getLA("en_1057").replace("XXXX", jPost.getString("code")), ct);
                        ViewChange(false);
                        // The tab is shown and its list requested before the client form activity
                        // starts on top.
                        ConsApplyList();
                        startActivity(new Intent(ct, Act_ConsClientInfo.class));
                    } else {
                        All.toast(jPost.getString("Msg"), ct);
                    }
                } catch (Exception ex) {
                    All.Logd("10273=>" + ex.toString());
                }
            }
        };
        post.GO();
    }

    void ConsApplyList() {
        final D_Loading load = new D_Loading(ct);
        load.show();
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ConsApply_List");
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String str) {
                try {
                    load.dismiss();
                    JSONObject jPost = new JSONObject(str);
                    if (jPost.getBoolean("Result")) {
                        // Same clear-on-success rule as the office list.
                        al_apply.clear();
                        JSONArray jArray = jPost.getJSONArray("ja_consApply");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jo = jArray.getJSONObject(i);
                            ConsApply consApply = new ConsApply();
                            consApply.setByJO(jo);
                            al_apply.add(consApply);
                        }
                        adapter_apply.notifyDataSetChanged();
                    } else {
                        All.toast(jPost.getString("Msg"), ct);
                    }
                } catch (Exception ex) {
                    All.Logd("10273=>" + ex.toString());
                }
            }
        };
        post.GO();
    }

    /**
     * Adapter_Office and Adapter_Apply read the activity's lists directly, so each list change
     * must be followed by notifyDataSetChanged on its adapter.
     */
    class Adapter_Office extends BaseAdapter {

        @Override
        public int getCount() {
            return al_office.size();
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
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // No row reuse: a new cell is inflated on each call.
            View vCell= LayoutInflater.from(ct).inflate(R.layout.v_consoffice,null);
            ConsOffice consOffice=al_office.get(i);
            consOffice.updateUI(ct,vCell);
            return vCell;
        }
    }

    class Adapter_Apply extends BaseAdapter {

        @Override
        public int getCount() {
            return al_apply.size();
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
        public View getView(final int i, View view, ViewGroup viewGroup) {
            // Same pattern as Adapter_Office, with the application row layout.
            View vCell= LayoutInflater.from(ct).inflate(R.layout.v_consapply,null);
            ConsApply consApply=al_apply.get(i);
            consApply.updateUI(ct,vCell);
            return vCell;
        }
    }

    /**
     * Holds one application parsed from ja_consApply and fills its row; it shares its name with
     * the method ConsApply(), which Java keeps apart since one is a type and one a method.
     */
    class ConsApply {
        int id;
        int userId;
        int consOfficeId;
        Boolean pass;
        String code;
        String time;
        String date;
        String typeName;
        String officeName;
        String cityName;

        /**
         * Each field sits in its own try, so a missing or mistyped key logs and leaves just that
         * field at its default: 0 for the ints, null for the rest.
         */
        void setByJO(JSONObject jo) {
            try{id = jo.getInt("id");}catch (Exception ex){All.Logd("9779=>"+ex.toString());}
            try{userId = jo.getInt("userId");}catch (Exception ex){All.Logd("5838=>"+ex.toString());}
            try{consOfficeId = jo.getInt("consOfficeId");}catch (Exception ex){All.Logd("8413=>"+ex.toString());}
            // Only the number 1 gives true; any other number gives false, and a missing key leaves
            // pass null.
            try{pass = jo.getInt("pass")==1;}catch (Exception ex){All.Logd("7980=>"+ex.toString());}
            try{code = jo.getString("code");}catch (Exception ex){All.Logd("2029=>"+ex.toString());}
            try{time = jo.getString("time");}catch (Exception ex){All.Logd("6060=>"+ex.toString());}
            try{date = jo.getString("date");}catch (Exception ex){All.Logd("2255=>"+ex.toString());}
            try{typeName = jo.getString("typeName");}catch (Exception ex){All.Logd("4276=>"+ex.toString());}
            try{officeName = jo.getString("officeName");}catch (Exception ex){All.Logd("4299=>"+ex.toString());}
            try{cityName = jo.getString("cityName");}catch (Exception ex){All.Logd("1570=>"+ex.toString());}
        }

        /**
         * Every view is null-checked, so a row layout may omit any of them.
         */
        void updateUI(Context ct, View vCell) {
            TextView tv_apply_code = vCell.findViewById(R.id.tv_apply_code);
            TextView tv_apply_time = vCell.findViewById(R.id.tv_apply_time);
            TextView tv_apply_date = vCell.findViewById(R.id.tv_apply_date);
            TextView tv_apply_typeName = vCell.findViewById(R.id.tv_apply_typeName);
            TextView tv_apply_officeName = vCell.findViewById(R.id.tv_apply_officeName);
            TextView tv_apply_cityName = vCell.findViewById(R.id.tv_apply_cityName);

            // Prefixes the code with the localized label and a colon; code 4821 shows as the label
            // followed by :4821.
            if (tv_apply_code != null) tv_apply_code.setText(SpaQall.getLA("en_1055")+":"+code);
            if (tv_apply_time != null) tv_apply_time.setText(time);
            if (tv_apply_date != null) tv_apply_date.setText(date);
            if (tv_apply_typeName != null) tv_apply_typeName.setText(typeName);
            if (tv_apply_officeName != null) tv_apply_officeName.setText(officeName);
            if (tv_apply_cityName != null) tv_apply_cityName.setText(cityName);
        }
    }
}
