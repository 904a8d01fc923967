/*
 * Lists open requests page by page, fetching the next page when the list's last row is drawn.
 * reload posts the page number and size, appends the parsed OpenRequest items to al_or and
 * advances ORPage. Adapter_OR draws al_or and calls reload again from getView. FG_Home.e_click
 * picks the title key, the request type and the row layout, so all three match the same role. Each
 * item gets a hide callback that removes it through HideOR.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_ORRequests extends AppCompatActivity {
    Context ct = this;
    Button btn_back;
    TextView tv_title;
    ListView lv_or;

    ArrayList<OpenRequest> al_or = new ArrayList<>();
    Adapter_OR adapter_or;
    /**
     * Set once a page comes back shorter than ORPageSize; after that reload returns at once, so
     * the list stops growing.
     */
    Boolean isOK = false;
    /**
     * True while a page request is pending; reload() returns at once until it finishes.
     */
    boolean isLoading = false;
    /**
     * Next page to request, starting at 1; only a full page moves it on.
     */
    int ORPage = 1;
    int ORPageSize = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_openrequests);
        setUI();
        setActions();
        InitUI();
        reload();
    }

    @Override
    protected void onResume() {
        // Registers this activity as the app-wide current context each time it comes to the front.
        super.onResume();
        SpaQall.ctnow = this;
    }

    void setUI() {
        btn_back = findViewById(R.id.btn_back);
        tv_title = findViewById(R.id.tv_title);
        lv_or = findViewById(R.id.lv_or);
    }

    void setActions() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        adapter_or = new Adapter_OR();
        lv_or.setAdapter(adapter_or);
    }

    void InitUI() {
        tv_title.setText(SpaQall.getLA(FG_Home.e_click== FG_Home.E_Role.OR?"en_703":"en_926"));
    }

    void reload() {
        if (isOK || isLoading) return;
        isLoading = true;
        final D_Loading load = new D_Loading(ct);
        load.show();
        String reqType = FG_Home.e_click== FG_Home.E_Role.OR?"OpenRequest_List":"OpenRequest_ListExp";
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType="+reqType);
        post.AddField("pageSize", ORPageSize+"");
        post.AddField("pageNow", ORPage+"");
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String str) {
                // Cleared before parsing, so a failed or unparsable reply still lets a later
                // redraw of the last row try the same page again.
                isLoading = false;
                try {
                    load.dismiss();
                    JSONObject jPost = new JSONObject(str);
                    if (jPost.getBoolean("Result")) {
                        JSONArray ar = jPost.getJSONArray("ar_OR");
                        for (int i = 0; i < ar.length(); i++) {
                            JSONObject jOR = ar.getJSONObject(i);
                            OpenRequest or = new OpenRequest();
                            or.setByJO(jOR);
                            or.lsn = new OpenRequest.LSN() {
                                @Override
                                public void hide(OpenRequest or) {
                                    HideOR(or);
                                }
                            };
                            al_or.add(or);
                        }
                        adapter_or.notifyDataSetChanged();
                        // Example with ORPageSize 50: 50 items leave isOK false and move ORPage
                        // from 1 to 2; 12 items, or 0, set isOK and keep ORPage.
                        isOK = ar.length() < ORPageSize;
                        ORPage = ar.length() < ORPageSize ? ORPage : ORPage + 1;
                    }
                } catch (Exception ex) {
                    All.Logd("0467=>" + ex.toString());
                }
            }
        };
        post.GO();
    }

    /**
     * Called by an item's hide callback; removes that object from al_or and redraws, without
     * changing ORPage.
     */
    void HideOR(OpenRequest or) {
        al_or.remove(or);
        adapter_or.notifyDataSetChanged();
    }

    class Adapter_OR extends BaseAdapter {

        @Override
        public int getCount() {
            return al_or.size();
        }

        @Override
        public Object getItem(int arg0) {
            return "";
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(final int index, View arg1, ViewGroup arg2) {
            // Inflates a new cell on each call instead of reusing arg1.
            View vCell = LayoutInflater.from(ct).inflate(FG_Home.e_click== FG_Home.E_Role.OR?R.layout.v_or_all:R.layout.v_or_home, null);
            final OpenRequest or = al_or.get(index);
            or.updateUI(ct,vCell);

            final ImageView iv_photo = vCell.findViewById(R.id.iv_photo);
            iv_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    or.creator.profile(ct);
                }
            });

            SpaQall.LanUI(ct, vCell,new int[]{27, 32, 56});

            // Drawing the last row asks for the next page, which keeps the list scrolling on until
            // isOK is set.
            if (index == al_or.size() - 1) reload();
            return vCell;
        }
    }
}
