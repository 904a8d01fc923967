/*
 * Shows a paged list of notifications fetched from the server. onCreate binds the views, attaches
 * the adapter and requests the first page. Each response appends its parsed entries to al_noti and
 * refreshes the list. The adapter calls reload when it renders the final row, so scrolling to the
 * bottom fetches the next page until a short page sets isOK. isLoading stops a second request from
 * starting while one is pending.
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

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_Home_Noti extends AppCompatActivity {
    Context ct = this;

    Button btn_back, btn_menu;
    ListView lv_noti;
    Adapter_Noti adapter_noti;
    ArrayList<Noti> al_noti = new ArrayList<Noti>();

    /**
     * Sent as pageNow starting at 1, and advanced only after a full page arrives.
     */
    int page = 1;
    int pageSize = 10;
    /**
     * Becomes true once a page returns fewer than pageSize items, after which reload does nothing.
     */
    Boolean isOK=false;
    boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.fg_noti);
        setUI();
        setActions();

        reload();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Stores this activity in SpaQall.ctnow each time it returns to the foreground.
        SpaQall.ctnow = this;
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    void setUI() {
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_menu = (Button) findViewById(R.id.btn_menu);
        lv_noti = (ListView) findViewById(R.id.lv_noti);
    }

    void setActions() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        adapter_noti = new Adapter_Noti(ct);
        lv_noti.setAdapter(adapter_noti);

    }

    void reload() {
        // This guard makes reload idempotent while a request is in flight or after the last page.
        if (isOK || isLoading) {
            return;
        }
        isLoading = true;
        final D_Loading load = new D_Loading(ct);
        load.show();

        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=Notification_List");
        post.AddField("pageSize", "" + pageSize);
        post.AddField("pageNow", "" + page);
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String Result) {
                // Cleared before parsing, so a failed or malformed response still lets a later
                // reload retry the same page.
                isLoading = false;
                try {
                    load.dismiss();

                    JSONObject joMain = new JSONObject(Result);
                    Boolean status = joMain.getBoolean("Result");
                    // When Result is false, nothing is appended and page stays unchanged.
                    if (status) {
                        JSONArray ar = joMain.getJSONArray("ar_notification");
                        for (int i = 0; i < ar.length(); i++) {
                            JSONObject jo = ar.getJSONObject(i);

                            Noti noti = new Noti();
                            noti.setByJO(jo);
                            al_noti.add(noti);
                        }
                        adapter_noti.notifyDataSetChanged();

                        // A short page means there is nothing more to load
                        isOK = ar.length() < pageSize;
                        // With pageSize 10, a page of 10 items moves page from 1 to 2, while a
                        // page of 4 sets isOK and leaves page unchanged.
                        page = ar.length() < pageSize ? page : page + 1;

                    } else {
                        All.Logd("819=>" + joMain.getString("Msg"));
                    }

                } catch (Exception e) {
                    // Parse errors are only logged, and entries already added stay in the list.
                    All.Logd("819463=>" + e.toString());
                }
            }
        };
        post.GO();
    }

    class Adapter_Noti extends BaseAdapter {
        public Adapter_Noti(Context c) { }

        @Override
        public int getCount() {
            return al_noti.size();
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
            // A recycled row view is reused as it is, and Noti.updateUI overwrites its contents.
            if (view == null)
                view = LayoutInflater.from(ct).inflate(R.layout.v_noti, null);
            al_noti.get(i).updateUI(ct, view);

            // Showing the last row requests the next page
            if (i == al_noti.size() - 1) {
                // Re-rendering the last row is harmless because reload returns early while loading
                // or when finished.
                reload();
            }
            return view;
        }
    }

}
