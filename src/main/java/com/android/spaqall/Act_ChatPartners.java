/*
 * Lists users for one home-screen category, read from the static FG_Home.e_click, which decides
 * both the title and the endpoint called. reload posts pageSize and pageNow to that endpoint and
 * appends the users it gets back to al_cp, skipping ids already in the list. The adapter calls
 * reload whenever it draws the last row, so scrolling to the end pages through the results.
 * Loading stops once a page comes back with fewer than pageSize users.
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

public class Act_ChatPartners extends AppCompatActivity {
    Button btn_back;
    ListView lv_cp;
    Adapter_CP adapter_cp;
    Context ct = this;
    ArrayList<User> al_cp = new ArrayList<>();
    /**
     * page is the next page to request, starting at 1, and it moves forward only after a full
     * page.
     */
    int page = 1, pageSize = 10;
    /**
     * This is set once a short page arrives; from then on reload returns at once for as long as
     * this screen lives.
     */
    Boolean isOK = false;
    /**
     * This is true while a request is waiting, and it is cleared first in OnFinish whatever the
     * reply is.
     */
    boolean loading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chatpartners);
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
        TextView tv_title = findViewById(R.id.tv_title);
        // For a category with no case here, the title keeps the text the layout gives it.
        switch (FG_Home.e_click) {
            case CP:
                tv_title.setText(SpaQall.getLA("en_905"));
                break;
            case Match:
                tv_title.setText(SpaQall.getLA("en_917"));
                break;
            case Recent:
                tv_title.setText(SpaQall.getLA("en_918"));
                break;
            case PickUp:
                tv_title.setText(SpaQall.getLA("en_919"));
                break;
            case RecentChat:
                tv_title.setText(SpaQall.getLA("en_921"));
                break;
            case Ambass:
                tv_title.setText(SpaQall.getLA("en_922"));
                break;
            case ChatMuch:
                tv_title.setText(SpaQall.getLA("en_923"));
                break;
            case Nice:
                tv_title.setText(SpaQall.getLA("en_924"));
                break;
        }
    }

    void setUI() {
        btn_back = findViewById(R.id.btn_back);
        lv_cp = findViewById(R.id.lv_cp);
    }

    void setActions() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        adapter_cp = new Adapter_CP(ct);
        lv_cp.setAdapter(adapter_cp);

        al_cp.clear();
    }

    void reload() {
        // A request is marked as pending here, so showing the last row again does not re-request
        // the same page. CheckDup keeps its users from being added twice.
        if (isOK || loading) return;
        loading = true;
        // A loading dialog appears for every page, including the pages requested by scrolling.
        D_Loading ld = new D_Loading(ct);
        ld.show();

        // If e_click matches no case below, this stays empty and the request goes out with an
        // empty ReqType.
        String apiName = "";
        switch (FG_Home.e_click) {
            case CP:
                apiName = "CP_List";
                break;
            case Match:
                apiName = "HomeMatch_List";
                break;
            case Recent:
                apiName = "HomeRecent_List";
                break;
            case PickUp:
                apiName = "HomeAPU_List";
                break;
            case RecentChat:
                apiName = "HomeRecentChat_List";
                break;
            case Ambass:
                apiName = "HomeAmbass_List";
                break;
            case ChatMuch:
                apiName = "HomeChatMuch_List";
                break;
            case Nice:
                apiName = "HomeNiceCP_List";
                break;
        }

        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=" + apiName);
        post.AddField("pageSize", pageSize + "");
        post.AddField("pageNow", page + "");
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String S) {
                loading = false;
                try {
                    // The dialog is dismissed before parsing, so it also closes when the reply is
                    // not valid JSON.
                    ld.dismiss();
                    JSONObject js = new JSONObject(S);
                    Boolean Result = js.getBoolean("Result");
                    if (Result) {
                        JSONArray ja_cp = js.getJSONArray("ja_CP");
                        for (int i = 0; i < ja_cp.length(); i++) {
                            JSONObject jo = ja_cp.getJSONObject(i);
                            User us = new User();
                            us.setByJO(jo);

                            if (!CheckDup(us)) al_cp.add(us);
                        }
                        adapter_cp.notifyDataSetChanged();
                        // A short page means there is nothing more to load
                        isOK = ja_cp.length() >= pageSize ? false : true;
                        // With pageSize 10, a reply of 10 users keeps isOK false and moves page
                        // from 1 to 2, while a reply of 7 sets isOK and page stays the same.
                        page = ja_cp.length() >= pageSize ? page + 1 : page;

                    } else {
                        // A false Result only logs Msg and leaves page and isOK as they were, so
                        // drawing the last row again asks for the same page.
                        All.Logd("12946=>" + js.getString("Msg"));
                    }
                } catch (Exception ex) {
                    All.Logd("12946=>" + ex.toString());
                }
            }
        };
        post.GO();
    }

    /**
     * Users are compared by Id alone, scanning from the last entry, and an empty list gives false.
     */
    Boolean CheckDup(User us) {
        for (int i = al_cp.size() - 1; i >= 0; i--) {
            if (al_cp.get(i).Id == us.Id) {
                return true;
            }
        }
        return false;
    }

    class Adapter_CP extends BaseAdapter {

        public Adapter_CP(Context ct) {

        }

        @Override
        public int getCount() {
            return al_cp.size();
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
        public View getView(int i, View view, ViewGroup viewGroup) {
            // When the list offers a recycled row it is reused, and updateUI then rewrites it for
            // this user.
            View v = view;
            if (v == null) {
                v = LayoutInflater.from(ct).inflate(R.layout.v_cp_all, null);
            }
            User us = al_cp.get(i);
            us.updateUI(ct, v);

            TextView tv_idle = v.findViewById(R.id.tv_idle);
            tv_idle.setText(SpaQall.secToDMY(ct, Integer.valueOf(us.idleTime)));

            // Showing the last row loads the next page
            if (i == al_cp.size() - 1) reload();

            return v;
        }

    }

}
