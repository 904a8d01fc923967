/*
 * Lists feedback entries for the user passed in through SpaQall.TempUser. onCreate captures that
 * user, binds views and attaches Adapter_FB, and then FeedbackList posts the user's Id as objId to
 * the ChatComment_List request. On success each element of ja_feedback is parsed into a ProfileFB
 * and stored in al_FB, and the adapter is notified. Adapter_FB reads al_FB directly, so the list
 * and the adapter share that state, and each row is filled by its ProfileFB.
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

public class Act_Profile_FB extends AppCompatActivity {
    Context ct = this;

    Button btn_back;
    TextView tv_title;
    ListView lv_fb;

    User user;

    /**
     * Backing data for Adapter_FB; getCount and getView read it directly.
     */
    ArrayList<ProfileFB> al_FB = new ArrayList<>();
    Adapter_FB adapter_fb;

    //region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_profile_fb);
        // TempUser must be set before this screen opens, because FeedbackList reads user.Id and
        // would fail on null.
        user = SpaQall.TempUser;

        InitUI();
        setUI();
        setActions();

        // Runs after setActions, because the reply handler notifies adapter_fb, which setActions
        // creates.
        FeedbackList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }
    //endregion

    //region InitUI
    void InitUI()
    {
        // Get root view
        View vRoot = findViewById(android.R.id.content).getRootView();
        // Int Language UI
        SpaQall.LanUI(ct, vRoot, new int[]{1232});
    }
    //endregion
    //region setUI
    void setUI()
    {
        btn_back = (Button)findViewById(R.id.btn_back);
        tv_title = (TextView)findViewById(R.id.tv_title);
        lv_fb = (ListView)findViewById(R.id.lv_fb);
    }
    //endregion
    //region setActions
    void setActions()
    {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Set ListView adapter
        adapter_fb = new Adapter_FB();
        lv_fb.setAdapter(adapter_fb);
    }
    //endregion

    //region FeedbackList
    void FeedbackList() {
        // [Start] D_Loading
        final D_Loading d = new D_Loading(ct);
        d.show();
        // Get API url
        String url = All.rootUrl + "/API.php?ReqType=ChatComment_List";
        // Set Post fields
        Post post = new Post(ct, url);
        post.AddField("objId", user.Id + "");
        // Set Listener, when POST_BACK
        post.postListener = new Post.PostListener() {
            public void OnFinish(String s) {
                try {
                    // [Start] Close D_Loading
                    d.dismiss();
                    // Convert to JSONObject
                    JSONObject jo = new JSONObject(s);
                    if (jo.getBoolean("Result")) {
                        // Cleared before refilling, so a reply replaces the list instead of
                        // appending to it.
                        al_FB.clear();
                        JSONArray ja_feedback = jo.getJSONArray("ja_feedback");
                        for (int i = 0; i < ja_feedback.length(); i++) {
                            JSONObject feedback = ja_feedback.getJSONObject(i);
                            ProfileFB f = new ProfileFB();
                            f.setByJO(feedback);
                            al_FB.add(f);
                        }
                        // The ListView redraws only after this notification.
                        adapter_fb.notifyDataSetChanged();
                    } else {
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    // Failures are both logged and toasted with the same numeric prefix, so the
                    // user sees the same text as the log.
                    All.Logd("185614=>" + e.toString());
                    All.toast("185614=>" + e.toString(), ct);
                }
            }
        };
        // [Finish] Start Post
        post.GO();
    }
    //endregion

    //region Adapter_FB
    class Adapter_FB extends BaseAdapter {
        public Adapter_FB() {}
        @Override
        public int getCount() {
            return al_FB.size();
        }
        @Override
        public Object getItem(int i) {
            return "";
        }
        @Override
        public long getItemId(int i) {
            // The row id is simply the position.
            return i;
        }
        @Override
        public View getView(int Position, View v, ViewGroup vg) {
            // [Start] Initial View
            v = LayoutInflater.from(ct).inflate(R.layout.v_profile_feedback, null);
            // [Finish] Initial View

            // Get ProfileFB @ position
            ProfileFB pf = al_FB.get(Position);
            // Update ProfileFB_UI
            pf.updateUI(ct, v);
            return v;
        }
    }
    //endregion
}
