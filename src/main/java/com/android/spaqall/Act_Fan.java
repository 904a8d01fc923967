/*
 * Lists the users returned by the User_getFF request for the user held in SpaQall.TempUser, with a
 * keyword box to narrow the list. onCreate captures that user, wires the views, shows an empty
 * list and then sends the request. The response fills al_fan, and a fresh Adapter_Fan reads that
 * list directly to draw each row. The search icon and the keyboard's done action both repeat the
 * request with the current keyword.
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

public class Act_Fan extends AppCompatActivity {
    Context ct = this;
    /**
     * Taken from SpaQall.TempUser in onCreate, so that field must be set before this activity
     * starts.
     */
    User page_user;
    /**
     * Backing list read by Adapter_Fan; set_data_fan replaces its contents on each successful
     * response.
     */
    ArrayList<User> al_fan = new ArrayList<>();
    Button btn_back;
    ListView lv_fan;
    TextView tv_title;
    ImageView iv_search;
    EditText et_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_fan);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        page_user = SpaQall.TempUser;

        setUI();
        setActions();
        // The list shows empty and the title blank until the first response arrives.
        Update_UI_Empty();
        reload();

    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }

    void reload(){
        D_Loading load = new D_Loading(ct);
        load.show();

        Post p = new Post(ct,All.rootUrl+"/API.php?ReqType=User_getFF");
        // objId is sent only when viewing another user; for the signed-in user's own page the
        // field is left out.
        if(page_user.Id != User.me.Id){
            p.AddField("objId",page_user.Id+"");
        }
        // An empty search box sends an empty KeyWord.
        p.AddField("KeyWord",et_text.getText().toString());
        p.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String result) {
                try{
                    JSONObject jo = new JSONObject(result);
                    if(jo.getBoolean("Result")){
                        JSONArray ar_fans = jo.getJSONArray("ar_fans");
                        set_data_fan(ar_fans);
                        updateUI();

                    }else{
                        All.toast(jo.getString("Msg"),ct);
                    }
                    // Dismissed after either branch; the catch also dismisses it when parsing or
                    // the UI update throws.
                    load.dismiss();

                }catch (Exception ex){
                    load.dismiss();
                    All.Logd("1856_885=>"+ex.toString());
                }

            }
        };
        p.GO();


    }

    void setUI(){
        btn_back = findViewById(R.id.btn_back);
        lv_fan = findViewById(R.id.lv_fan);
        tv_title = findViewById(R.id.tv_title);
        iv_search = findViewById(R.id.iv_search);
        et_text = findViewById(R.id.et_text);
        et_text.setHint(SpaQall.getLA("en_52"));
    }

    void setActions(){
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Act_Fan.this.reload();
            }
        });

        et_text.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    Act_Fan.this.reload();
                }
                // Returning false leaves the keyboard's default handling of the action in place.
                return false;
            }
        });

    }

    void Update_UI_Empty(){
        al_fan.clear();
        tv_title.setText("");
        // The constructor argument is not stored; rows use the activity's ct.
        Adapter_Fan ad = new Adapter_Fan(ct);
        lv_fan.setAdapter(ad);
        ad.notifyDataSetChanged();
    }


    void set_data_fan(JSONArray ar_fans){
        try{
            al_fan.clear();
            // A bad element stops the loop, leaving al_fan with only the users read before it.
            for (int i=0;i<ar_fans.length();i++){
                JSONObject jo = ar_fans.getJSONObject(i);
                User u = new User();
                u.setByJO(jo);
                al_fan.add(u);
            }
        }catch (Exception ex){
            All.Logd("1856_9=>"+ex.toString());
        }
    }

    void updateUI(){
        tv_title.setText(page_user.username);
        // A new adapter is set on each update rather than notifying the old one; either way it
        // reads al_fan.
        Adapter_Fan ad = new Adapter_Fan(ct);
        lv_fan.setAdapter(ad);
        ad.notifyDataSetChanged();

    }

    //sub class
    class Adapter_Fan extends BaseAdapter {

        public Adapter_Fan(Context ct) {
        }

        @Override
        public int getCount() {
            return al_fan.size();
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
            // Recycled rows are reused and fully rebound, so each bind resets the data, the
            // visibility and the click listener for the current user.
            View v = convertView;
            if(v == null){
                v = LayoutInflater.from(ct).inflate(R.layout.v_fan,null);
            }

            User u = al_fan.get(position);

            u.updateUI(ct,v);

            RelativeLayout rl_block = v.findViewById(R.id.rl_block);
            RelativeLayout rl_rate = v.findViewById(R.id.rl_rate);
            RelativeLayout rl_qoins = v.findViewById(R.id.rl_qoins);

            // A rating of 0 hides the rating block but keeps its space, since INVISIBLE still
            // takes up layout room.
            rl_rate.setVisibility((u.rating == 0)?View.INVISIBLE:View.VISIBLE);
            rl_qoins.setVisibility((u.rating != 0)?View.VISIBLE:View.INVISIBLE);


            rl_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Captures this position's user, so a recycled view opens the right profile
                    // after rebinding.
                    u.profile(ct);
                }
            });

            // Localized text is applied on every bind, after the user data is drawn.
            SpaQall.LanUI(ct,v,new int[]{107});

            return v;
        }

    }

}
