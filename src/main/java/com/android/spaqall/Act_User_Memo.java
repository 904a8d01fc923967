/*
 * Lists the memos held for one user, the one stored in SpaQall.TempUser when the screen is
 * created. onCreate looks up the views and binds Adapter_Memo to lv_memo. reload then posts that
 * user's Id to ChatMemo_ListObj and appends each returned memo to al_memo. The adapter reads
 * al_memo directly, and each memo it draws gets a listener through which the memo can remove
 * itself or ask for a redraw.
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

public class Act_User_Memo extends AppCompatActivity {

    Context ct = this;
    User user;

    //UI...
    ListView lv_memo;
    Button btn_back;
    //data...
    Adapter_Memo adapter_memo;
    /**
     * Backing list: reload appends to it, the adapter reads it, and a memo's remove callback
     * deletes from it.
     */
    ArrayList<ChatMemo> al_memo = new ArrayList<ChatMemo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_memo);
        // TempUser must be set before this screen opens; a null there throws in reload when
        // user.Id is read.
        user = SpaQall.TempUser;

        InitUI();
        setUI();
        setActions();
        // reload runs after setUI because its callback notifies adapter_memo, which setUI creates.
        reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }

    //UI...
    void InitUI(){
        View v = findViewById(android.R.id.content).getRootView();
        SpaQall.LanUI(ct, v, new int[]{543});
    }
    void setUI(){
        btn_back = findViewById(R.id.btn_back);
        lv_memo = findViewById(R.id.lv_memo);
        adapter_memo = new Adapter_Memo();
        lv_memo.setAdapter(adapter_memo);
    }
    void setActions(){
        btn_back.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    void reload(){
        D_Loading load = new D_Loading(ct);
        load.show();
        Post post = new Post(ct, All.rootUrl+"/API.php?ReqType=ChatMemo_ListObj");
        post.AddField("objId", user.Id +"");
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String js) {
                try {
                    load.dismiss();
                    JSONObject jo = new JSONObject(js);
                    if(jo.getBoolean("Result")){
                        JSONArray ja_chatMemo = jo.getJSONArray("ja_chatMemo");

                        // Entries are appended; al_memo is not cleared here, and reload is only
                        // called from onCreate.
                        for(int i=0;i<ja_chatMemo.length();i++) {
                            JSONObject joMemo = ja_chatMemo.getJSONObject(i);
                            ChatMemo cm = new ChatMemo();
                            cm.setByJO(joMemo);
                            al_memo.add(cm);
                        }
                        // Called once, after the whole array is parsed. If any entry throws, the
                        // catch makes this call instead.
                        adapter_memo.notifyDataSetChanged();
                    }else{
                        All.toast(jo.getString("Msg"), ct);
                    }
                }catch (Exception e){
                    All.Logd("181782=>"+e.toString());
                    // Redraws whatever entries were parsed before the failure.
                    adapter_memo.notifyDataSetChanged();
                }
            }
        };
        post.GO();
    }

    //Adapter
    class Adapter_Memo extends BaseAdapter {
        @Override
        public int getCount() {
            return al_memo.size();
        }
        @Override
        public Object getItem(int i) {
            // Rows are drawn from al_memo in getView, so the value returned here is not used by
            // this class.
            return "";
        }
        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            View v = convertView;
            // Recycled rows are reused as they are; updateUI then rewrites them with the memo at
            // this position.
            if(v==null){
                v = LayoutInflater.from(ct).inflate(R.layout.v_memo,null);
            }

            ChatMemo cm = al_memo.get(position);
            cm.updateUI(ct,v);

            // The listener is set anew on each bind. remove deletes by the position captured at
            // this bind, then notifies so the visible rows are drawn again with their new
            // positions.
            cm.lsn = new ChatMemo.LSN() {
                @Override
                public void remove() {
                    al_memo.remove(position);
                    adapter_memo.notifyDataSetChanged();
                }
                @Override
                public void update() {
                    adapter_memo.notifyDataSetChanged();
                }
            };
            return v;
        }
    }
}
