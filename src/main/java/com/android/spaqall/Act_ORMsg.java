/*
 * Shows one open request with its message thread and lets the user post messages to it. The
 * request comes from the shared SpaQall.TempOR. reload fetches the request and its messages from
 * ORMsg_List into or, al_msg and msgCount, and updateUI then redraws the header and input bar and
 * scrolls the list. Adapter_Msg builds rows from that same state: a request header, a count line
 * and one row per message, though the last two kinds appear only while the request is commentable.
 * The creator can call ORComment, which posts OR_Commentable and applies the returned request
 * through updateUI.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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

public class Act_ORMsg extends AppCompatActivity {
    Context ct = this;
    Button btn_back,btn_send;
    RelativeLayout rl_msg;
    ListView lv_msg;
    EditText et_text;
    OpenRequest or;
    View vRoot;
    ArrayList<ORMsg> al_msg =new ArrayList<>();
    Adapter_Msg adapter_msg;
    /**
     * Records whether the keyboard was judged open at the last layout pass, so the layout listener
     * scrolls only once per opening.
     */
    Boolean is_key_up = false;
    /**
     * Holds the message total from the server; ORMsg_Create adds one per successful post, so the
     * count row keeps up without a reload.
     */
    int msgCount = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_or_msg);
        // TempOR must already hold the request, since reload reads or.id straight after.
        or = SpaQall.TempOR;
        setUI();
        setActions();
        reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
        // Act_ORMsg_Reply reads the request from TempOR, which Act_Report clears.
        SpaQall.TempOR = or;
        adapter_msg.notifyDataSetChanged();
    }

    void setUI(){
        vRoot = findViewById(android.R.id.content).getRootView();
        btn_back = findViewById(R.id.btn_back);
        btn_send = findViewById(R.id.btn_send);
        rl_msg = findViewById(R.id.rl_msg);
        lv_msg = findViewById(R.id.lv_msg);
        et_text = findViewById(R.id.et_text);
        et_text.setHint(SpaQall.getLA("en_139"));
        int[] lanIds= new int[] { 927 };
        SpaQall.LanUI(ct,vRoot,lanIds);
    }
    void setActions(){
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ORMsg_Create();
            }
        });
        adapter_msg = new Adapter_Msg();
        lv_msg.setAdapter(adapter_msg);
        View activityRootView = findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
                @Override
                public void onGlobalLayout() {
                    // A gap above 500 between the root view's height and the content view's height
                    // is taken as the soft keyboard being open.
                    int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                    if (heightDiff > 500) {
                        // This listener fires on every layout pass, so updateMsg runs only on the
                        // closed-to-open change; while the keyboard stays up the list is not
                        // scrolled again.
                        if(!is_key_up){
                            updateMsg();
                        }
                        is_key_up = true;
                    }else {
                        if (is_key_up) {
                            is_key_up = false;
                        }
                    }
                }
        });
    }
    void reload(){
        D_Loading load = new D_Loading(ct);
        load.show();
        Post p = new Post(ct,All.rootUrl+"/API.php?ReqType=ORMsg_List");
        p.AddField("orId",""+or.id);
        p.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String result) {
                try{
                    load.dismiss();
                    JSONObject jo = new JSONObject(result);
                    Boolean r = jo.getBoolean("Result");
                    // On Result false nothing on screen changes; the loader has already been
                    // dismissed.
                    if(r) {
                        JSONObject orjo = jo.getJSONObject("OR");
                        or.setByJO(orjo);
                        // The list is replaced, not merged, so a reload leaves no duplicates of
                        // messages already appended by ORMsg_Create.
                        al_msg.clear();
                        JSONArray ja = jo.getJSONArray("ja_OrMsg");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject ormsgjo = ja.getJSONObject(i);
                            ORMsg ms = new ORMsg();
                            ms.setByJO(ormsgjo);
                            al_msg.add(ms);
                        }
                        msgCount = jo.getInt("msgCount");
                        updateUI();
                    }
                }catch(Exception er){
                    All.Logd("1856_544=>" + er.toString());
                }
            }
        };
        p.GO();
    }
    void updateUI(){
        or.updateUI(ct,vRoot);
        Button btn_or_comment = findViewById(R.id.btn_or_comment);
        ImageView iv_or_comment = findViewById(R.id.iv_or_comment);
        RelativeLayout rl_msg = findViewById(R.id.rl_msg);
        // The input bar shows only while the request is commentable.
        rl_msg.setVisibility(or.commentable?View.VISIBLE:View.GONE);
        iv_or_comment.setImageResource(or.commentable?R.mipmap.ormsg_on:R.mipmap.ormsg_off);
        // The creator always sees the state icon, and others see it only when the request is not
        // commentable; the toggle button is for the creator alone.
        iv_or_comment.setVisibility(User.me.Id == or.creator.Id || !or.commentable?View.VISIBLE:View.GONE);
        btn_or_comment.setVisibility(User.me.Id == or.creator.Id?View.VISIBLE:View.GONE);
        btn_or_comment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ORComment(ct);
            }
        });
        updateMsg();
    }

    void updateMsg(){
        adapter_msg.notifyDataSetChanged();
        // Selects the last row: a commentable request has size+2 rows, so the index is size+1, and
        // 3 messages give 5 rows and select row 4. Otherwise only the header exists, at 0.
        lv_msg.setSelection(or.commentable?al_msg.size()+1:0);
    }
    void ORMsg_Create(){
        // A guest gets the reminder instead of a post, and blank or all-space text is never sent.
        if(User.me.isGuest){
            SpaQall.GuestRemind(ct);
            return;
        }
        if(et_text.getText().toString().trim().isEmpty())
            return;
        D_Loading load = new D_Loading(ct);
        load.show();
        Post p = new Post(ct,All.rootUrl+"/API.php?ReqType=ORMsg_Create");
        p.AddField("orId",""+or.id);
        // The trimmed text is kept in a final local so the callback can restore it after the field
        // is cleared.
        final String content = et_text.getText().toString().trim();
        p.AddField("content",content);
        // The field is cleared before the reply arrives, and text from a failed send is put back.
        et_text.setText("");
        p.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String result) {
                try{
                    load.dismiss();
                    JSONObject jo = new JSONObject(result);
                    Boolean r = jo.getBoolean("Result");
                    if(r) {
                        JSONObject ormsgjo = jo.getJSONObject("ORMsg");
                        ORMsg msg = new ORMsg();
                        msg.setByJO(ormsgjo);
                        // The stored message the server returns is appended instead of reloading
                        // the thread, then the count grows and the list scrolls to it.
                        al_msg.add(msg);
                        msgCount++;
                        updateMsg();
                    }
                    else {
                        All.toast(jo.getString("Msg"), ct);
                        et_text.setText(content);
                    }
                }catch(Exception er){
                    All.Logd("1856700=>" + er.toString());
                    et_text.setText(content);
                }
            }
        };
        p.GO();
    }
    void ORComment(Context ct){
        // Only the request's creator may change whether it is commentable; anyone else returns
        // before any request is sent.
        if(User.me.Id != or.creator.Id)
            return;
        D_Loading load = new D_Loading(ct);
        load.show();
        Post p = new Post(ct,All.rootUrl+"/API.php?ReqType=OR_Commentable");
        p.AddField("orId",""+or.id);
        p.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String result) {
                try{
                    load.dismiss();
                    JSONObject jo = new JSONObject(result);
                    Boolean r = jo.getBoolean("Result");
                    if(r) {
                        JSONObject orjo = jo.getJSONObject("OR");
                        or.setByJO(orjo);
                        updateUI();
                    }
                }catch(Exception er){
                    All.Logd("18542544=>" + er.toString());
                }
            }
        };
        p.GO();
    }
    class Adapter_Msg extends BaseAdapter {
        @Override
        public int getCount() {
            // Row 0 is the request header, row 1 the message count and each row from 2 on shows
            // al_msg[position-2]. A request that is not commentable shows only the header, a count
            // of 1.
            return or.commentable?al_msg.size()+2:1;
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
            View v;
            if(position == 0) {
                v = LayoutInflater.from(ct).inflate(R.layout.v_ormsg_top, null);
                or.updateUI(ct,v);
            } else if(position == 1){
                v = LayoutInflater.from(ct).inflate(R.layout.v_ormsg_count, null);
                TextView tv_msg_count = v.findViewById(R.id.tv_msg_count);
                tv_msg_count.setText(SpaQall.getLA("en_929").replace("####",""+msgCount));
            }else{
                v = LayoutInflater.from(ct).inflate(R.layout.v_or_msg, null);
                ORMsg m = al_msg.get(position-2);
                m.updateUI(ct,v);
                // Each drawn message gets a callback that refreshes the whole list when that
                // message reports a data change.
                m.lsn = new ORMsg.LSN() {
                    @Override
                    public void DataNotify() {
                        adapter_msg.notifyDataSetChanged();
                    }
                };
            }
            return v;
        }
    }
}
