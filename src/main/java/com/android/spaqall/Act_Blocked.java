/*
 * Shows the signed-in user's blocked users in a list and lets each one be removed from it.
 * onCreate binds the views and then calls reload, which posts to the User_Blocked endpoint. When
 * the JSON reply has Result true, reload rebuilds al_block from ar_blocked and attaches a new
 * Adapter_Block. Each row's text button calls Unblock, which posts the blocker and blocked ids
 * and, on success, drops that row and refreshes the list. A false Result toasts the server's Msg,
 * while parse errors are only logged.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_Blocked extends AppCompatActivity {
    Context ct=this;
    ListView lv_block;
    Button btn_back;

    Adapter_Block adapter_block;
    /**
     * Backing list for Adapter_Block: reload clears and refills it, and Unblock removes from it by
     * row position.
     */
    ArrayList<User> al_block=new ArrayList<User>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_blocked);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        InitUI();
        setUI();
        setActions();
        reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Stores this activity in the shared SpaQall.ctnow field each time it comes back to the
        // foreground.
        SpaQall.ctnow=this;
    }

    void InitUI(){
        View vRoot = findViewById(android.R.id.content).getRootView();
        SpaQall.LanUI(ct,vRoot,new int[]{228});
    }
    void setUI(){
        btn_back=(Button)findViewById(R.id.btn_back);
        lv_block=(ListView)findViewById(R.id.lv_block);
    }
    void setActions(){
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    void reload(){
        D_Loading load=new D_Loading(ct);
        load.show();

        Post post=new Post(ct, All.rootUrl+"/API.php?ReqType=User_Blocked");
        post.postListener=new Post.PostListener() {
            @Override
            public void OnFinish(String s) {
                try{
                    // The loader is dismissed before parsing, so it closes even when the reply is
                    // not valid JSON and the catch below runs.
                    load.dismiss();
                    JSONObject joData=new JSONObject(s);
                    if(joData.getBoolean("Result")){
                        JSONArray ar_blockedIds=joData.getJSONArray("ar_blocked");
                        al_block.clear();
                        for (int i=0;i<ar_blockedIds.length();i++){
                            JSONObject joUser=ar_blockedIds.getJSONObject(i);
                            User user=new User();
                            user.setByJO(joUser);

                            al_block.add(user);
                        }
                        // A fresh adapter is attached after each successful load. Unblock relies
                        // on adapter_block being set, and that holds because rows, and so their
                        // unblock buttons, exist only after this line has run.
                        adapter_block=new Adapter_Block();
                        lv_block.setAdapter(adapter_block);
                    }else {
                        All.toast(joData.getString("Msg"),ct);
                    }
                }catch (Exception ex){
                    All.Logd("19464=>"+ex.toString());
                }
            }
        };
        post.GO();

    }
    void Unblock(Context ct, User user,int position){
        D_Loading load=new D_Loading(ct);
        load.show();

        Post post=new Post(ct,All.rootUrl+"/API.php?ReqType=User_Block");
        // The blocker is always the current user from User.me, and the blocked id comes from the
        // tapped row's User.
        post.AddField("blockerId",""+User.me.Id);
        post.AddField("blockedId",""+user.Id);
        post.postListener=new Post.PostListener() {
            @Override
            public void OnFinish(String s) {
                try{
                    load.dismiss();
                    JSONObject joData=new JSONObject(s);

                    if(joData.getBoolean("Result")){
                        // Removes by the index captured when the row was bound, so the row must
                        // still sit at that position when the reply arrives.
                        al_block.remove(position);
                        adapter_block.notifyDataSetChanged();
                    }else {
                        All.toast(joData.getString("Msg"),ct);
                    }
                }catch (Exception ex){
                    All.Logd("1856_5=>"+ex.toString());
                }
            }
        };
        post.GO();
    }
    class Adapter_Block extends BaseAdapter{

        public Adapter_Block() {
        }

        @Override
        public int getCount() {
            return al_block.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view is reused when one is given. The listener below is set again on
            // every bind, so it always refers to this position and user.
            if(convertView==null){
                convertView= LayoutInflater.from(ct).inflate(R.layout.v_blocked,null);
            }
            User user=al_block.get(position);
            user.updateUI(ct,convertView);
            TextView tv_block=(TextView)convertView.findViewById(R.id.tv_block);

            tv_block.setText(SpaQall.getLA("en_278"));
            tv_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Unblock(ct,user,position);
                }
            });

            return convertView;
        }

        @Override
        public Object getItem(int position) {
            return "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
