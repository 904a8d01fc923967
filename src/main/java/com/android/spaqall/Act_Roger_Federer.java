/*
 * Shows two lists of users, those being followed and the fans, fetched together from the API and
 * filtered by the keyword typed in et_text. One adapter serves both lists: e_types decides which
 * list getCount and getView read. updateUI switches e_types, refreshes both counts and the
 * underline bars, then tells the list to redraw. reload replaces both lists on each successful
 * reply, so the first load and every search refresh followers and fans at once. The starting tab
 * comes from Static_Data, and SpaQall.TempUser supplies only the name shown at the top.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_Roger_Federer extends AppCompatActivity {
    Context ct = this;

    Button btn_back;
    Button btn_follow,btn_fans;
    EditText et_text;

    View v_bar_follow,v_bar_fans;
    TextView tv_followCount,tv_fansCount, tv_name;

    /**
     * Used here only for its username in the title.
     */
    User user;
    ArrayList<User> al_follow = new ArrayList<>();
    ArrayList<User> al_fan = new ArrayList<>();

    //////////////////////////////////////////////////////////////// system method \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_roger_federer);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Starts on the tab stored in Static_Data, overriding the field's default of follow; the
        // bars only reflect it once updateUI first runs, after the first reply.
        e_types = Static_Data.e_social_types;
        user = SpaQall.TempUser;
        setUI();
        setActions();

        // Loads once on start, using whatever et_text holds as the keyword.
        reload();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        SpaQall.ctnow = this;
    }

    //////////////////////////////////////////////////////////////// custom method \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
    void setUI()
    {

        btn_back = findViewById(R.id.btn_back);
        btn_follow = findViewById(R.id.btn_follow);
        btn_fans = findViewById(R.id.btn_fans);
        tv_fansCount = findViewById(R.id.tv_fansCount);
        tv_followCount = findViewById(R.id.tv_followCount);
        tv_name = findViewById(R.id.tv_name);
        v_bar_follow = findViewById(R.id.v_bar_follow);
        v_bar_fans = findViewById(R.id.v_bar_fans);
        lv_user = findViewById(R.id.lv_user);
        iv_search = findViewById(R.id.iv_search);
        et_text = findViewById(R.id.et_text);

        et_text.setHint(SpaQall.getLA("en_52"));

        // Needs SpaQall.TempUser to be set before this screen starts.
        tv_name.setText(user.username);
    }

    void setActions()
    {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        btn_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Switching tabs only redraws from the lists already loaded; no new request is
                // made.
                updateUI(E_Social_types.follow);
            }
        });

        btn_fans.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                updateUI(E_Social_types.fan);
            }
        });

        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                reload();
            }
        });

        et_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Only the Done key searches; returning false lets the keyboard go on with its own
                // handling of the action.
                if (actionId == EditorInfo.IME_ACTION_DONE) reload();
                return false;
            }
        });

        // Replaces the adapter made at the field declaration; this instance is the one the list
        // shows and the one updateUI notifies.
        adapter_user = new Adapter_User();
        lv_user.setAdapter(adapter_user);


    }

    E_Social_types e_types = E_Social_types.follow;

    void updateUI(E_Social_types e)
    {
        // Stored first because getCount and getView read e_types when notifyDataSetChanged makes
        // the list redraw.
        e_types = e;

        // Both counts are refreshed whichever tab is chosen, each as its label text, a space and
        // the list size.
        tv_fansCount.setText(SpaQall.getLA("en_109")+" "+al_fan.size());
        tv_followCount.setText(SpaQall.getLA("en_73")+" "+al_follow.size());

        v_bar_follow.setVisibility( (e_types==E_Social_types.follow) ? View.VISIBLE : View.GONE );
        v_bar_fans.setVisibility( (e_types==E_Social_types.fan) ? View.VISIBLE : View.GONE );

        adapter_user.notifyDataSetChanged();
    }

    void reload()
    {
        final D_Loading load = new D_Loading(ct);
        load.show();
        Post post_user_login = new Post(ct, All.rootUrl + "/API.php?ReqType=User_getFF");
        // The keyword is sent as typed, without trimming; both lists come back filtered in one
        // reply.
        post_user_login.AddField("KeyWord", et_text.getText().toString());
        post_user_login.postListener = new Post.PostListener()
        {
            @Override
            public void OnFinish(String ServerReturn)
            {
                try {

                    load.dismiss();
                    JSONObject jo = new JSONObject(ServerReturn);
                    if (jo.getBoolean("Result")){

                        JSONArray ja_fan = jo.getJSONArray("ar_fans");
                        JSONArray ja_follow = jo.getJSONArray("ar_following");

                        // Each list is cleared just before it is refilled, so repeated searches
                        // never stack results. The loop variable user shadows the field, which
                        // stays unchanged.
                        al_follow.clear();
                        for (int i=0;i<ja_follow.length();i++){
                            JSONObject jo_user = ja_follow.getJSONObject(i);
                            User user = new User();
                            user.setByJO(jo_user);
                            al_follow.add(user);
                        }

                        al_fan.clear();
                        for (int i=0;i<ja_fan.length();i++){
                            JSONObject jo_user = ja_fan.getJSONObject(i);
                            User user = new User();
                            user.setByJO(jo_user);
                            al_fan.add(user);
                        }

                        // Redraws the current tab with the new data and counts.
                        updateUI(e_types);
                    }else{
                        // With Result false the old lists stay on screen and only the server's Msg
                        // is shown.
                        All.toast(jo.getString("Msg"),ct);
                    }
                } catch (Exception e) {
                    // On a malformed reply both lists are emptied and shown empty, so earlier
                    // results aren't mistaken for the answer to the new keyword.
                    All.Logd("1856_885=>" + e.toString());
                    al_follow.clear();
                    al_fan.clear();
                    updateUI(e_types);
                    All.toast("Unable to load the lists.", ct);
                }
            }
        };
        post_user_login.GO();
    }

    ListView lv_user;
    ImageView iv_search;
    Adapter_User adapter_user = new Adapter_User();
    class Adapter_User extends BaseAdapter {
        public Adapter_User()
        {
        }

        @Override
        public int getCount() {
            // Must pick the same list as getView, since the positions the list asks for are
            // counted from this size.
            ArrayList<User> all_user = (e_types==E_Social_types.follow) ? al_follow : al_fan;
            return all_user.size();
        }

        @Override
        public Object getItem(int pos) {
            return "";
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View inflatedView, ViewGroup parent)
        {
            // Rows are recycled: a view is inflated only when none is passed in, so every row must
            // be fully reset below.
            if(inflatedView == null) inflatedView = LayoutInflater.from(ct).inflate(R.layout.v_fan, null);

            ArrayList<User> all_user = (e_types==E_Social_types.follow) ? al_follow : al_fan;
            final User u = all_user.get(pos);
            u.updateUI(ct,inflatedView);

            RelativeLayout rl_block = inflatedView.findViewById(R.id.rl_block);
            RelativeLayout rl_rate = inflatedView.findViewById(R.id.rl_rate);
            RelativeLayout rl_qoins = inflatedView.findViewById(R.id.rl_qoins);

            // INVISIBLE rather than GONE keeps the row's layout the same whether or not the user
            // has a rating; a rating of 0 hides both the rate and qoins blocks.
            rl_rate.setVisibility((u.rating==0) ? View.INVISIBLE : View.VISIBLE );
            rl_qoins.setVisibility((u.rating==0) ? View.INVISIBLE : View.VISIBLE );

            // The listener is set on every bind, so a recycled row opens the profile of the user
            // now shown in it, not an earlier one.
            rl_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v)
                {
                    u.profile(ct);
                }
            });

            int[] all_id = {
                    107
            };
            SpaQall.LanUI(ct, inflatedView, all_id);

            return inflatedView;
        }
    }
}
