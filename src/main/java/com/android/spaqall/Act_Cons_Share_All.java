/*
 * Shows shared consultation entries in a list that loads ten at a time. reload requests the
 * current page and appends the parsed ConShare entries to al_share. Adapter_Share calls reload
 * whenever it binds the last row, so scrolling to the end fetches the next page. isLoading keeps
 * one request in flight at a time, and isOK, set after a short page, stops all further requests.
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

public class Act_Cons_Share_All extends AppCompatActivity {

    Context ct = this;
    Button btn_back;
    TextView tv_title;
    ListView lv_share;

    ArrayList<ConShare> al_share = new ArrayList<>();
    Adapter_Share adapter_share;
    /**
     * Next page number to request, counting from 1. It advances only after a full page.
     */
    int page = 1;
    int pageSize = 10;
    Boolean isOK = false;
    /** True while a page is on its way, so binding the last row again asks for no second copy. */
    Boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_cons_share_all);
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

    void setUI() {
        btn_back = (Button) findViewById(R.id.btn_back);
        tv_title = (TextView) findViewById(R.id.tv_title);
        lv_share = (ListView) findViewById(R.id.lv_share);
    }

    void setActions() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        adapter_share = new Adapter_Share();
        lv_share.setAdapter(adapter_share);
    }

    void InitUI() {
        View vRoot = findViewById(android.R.id.content).getRootView();
        SpaQall.LanUI(ct, vRoot, new int[]{1020});
    }

    void reload() {
        // Once isOK is set, this screen never requests anything more.
        if (isOK || isLoading) return;
        isLoading = true;
        D_Loading D = new D_Loading(ct);
        D.show();
        Post P = new Post(ct, All.rootUrl + "/API.php?ReqType=ConsShare_List");
        P.AddField("pageSize", pageSize + "");
        P.AddField("pageNow", page + "");
        P.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String response) {
                try {
                    // Cleared first so that a failed or malformed reply does not block later
                    // requests.
                    isLoading = false;
                    D.dismiss();
                    JSONObject jo = new JSONObject(response);
                    if (jo.getBoolean("Result")) {
                        JSONArray ja_consShare = jo.getJSONArray("ja_consShare");
                        for (int i = 0; i < ja_consShare.length(); i++) {
                            JSONObject jo_consShare = ja_consShare.getJSONObject(i);
                            ConShare consShare = new ConShare();
                            consShare.setByJO(jo_consShare);
                            al_share.add(consShare);
                        }
                        // a short page means there is nothing more to load
                        isOK = ja_consShare.length() < pageSize ? true : false;
                        // Example with 20 entries in all: page 1 returns 10 and page becomes 2,
                        // page 2 returns 10 and page becomes 3, then page 3 returns 0 and isOK
                        // stops loading.
                        page = ja_consShare.length() < pageSize ? page : page+1 ;
                        adapter_share.notifyDataSetChanged();
                    } else {
                        // On Result false the page number is unchanged, so the same page is
                        // requested again the next time the last row is bound.
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    All.Logd("0467=>" + e.toString());
                }
            }
        };
        P.GO();
    }

    class Adapter_Share extends BaseAdapter {

        public Adapter_Share() {
        }

        @Override
        public int getCount() {
            return al_share.size();
        }

        @Override
        public Object getItem(int position) {
            return "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call, and convertView is not reused.
            View v1 = LayoutInflater.from(ct).inflate(R.layout.v_conshare_all, null);
            al_share.get(position).updateUI(ct, v1);
            // reaching the last row loads the next page
            if (position == al_share.size() - 1) reload();
            return v1;
        }
    }
}
