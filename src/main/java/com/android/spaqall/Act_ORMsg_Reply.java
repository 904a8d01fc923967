/*
 * Shows the replies to one message of an open request and lets the user add a reply. The request
 * and the message come from SpaQall.TempOR and SpaQall.TempORMsg, which must be set before launch.
 * reload fills al_msg from ORMsgReply_List, and ReplyCreate appends the reply that
 * ORMsgReply_Create returns. Adapter_Msg draws four kinds of row from that state: the request
 * header, the message with the reply input, a reply count and one row per reply. The input
 * controls live in the message row, so btn_send and et_text are found only when that row is first
 * drawn.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_ORMsg_Reply extends AppCompatActivity {
    Context ct = this;
    Button btn_back,btn_send;
    ListView lv_msg;
    EditText et_text;
    OpenRequest or;
    ORMsg ormsg;
    ArrayList<ORMsgReply> al_msg =new ArrayList<>();
    Adapter_Msg adapter_msg;
    /**
     * Holds the row 1 view, created on its first draw and kept for the activity's life.
     */
    View v_reply;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ormsg_reply);
        or = SpaQall.TempOR;
        ormsg = SpaQall.TempORMsg;
        setUI();
        setActions();
        // No loading dialog is shown here, unlike the send path; the list shows only its three
        // fixed rows until the replies arrive.
        reload();
    }
    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }

    void setUI(){
        View vRoot = findViewById(android.R.id.content).getRootView();
        int[] lanIds= new int[] { 927 };
        SpaQall.LanUI(ct,vRoot,lanIds);
        btn_back = findViewById(R.id.btn_back);
        lv_msg = findViewById(R.id.lv_msg);
    }
    void setActions(){
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        adapter_msg = new Adapter_Msg();
        lv_msg.setAdapter(adapter_msg);
    }
    void reload(){
        Post p = new Post(ct,All.rootUrl+"/API.php?ReqType=ORMsgReply_List");
        p.AddField("orMsgId",""+ormsg.id);
        p.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String result) {
                try{
                    JSONObject jo = new JSONObject(result);
                    Boolean r = jo.getBoolean("Result");
                    // On Result false the message is only logged, with no toast, and the list
                    // keeps its rows.
                    if(r) {
                        // The list is replaced wholesale, so repeated loads do not duplicate
                        // replies.
                        al_msg.clear();
                        JSONArray ja = jo.getJSONArray("ja_OrMsgReply");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject ormsgjo = ja.getJSONObject(i);
                            ORMsgReply ms = new ORMsgReply();
                            ms.setByJO(ormsgjo);
                            al_msg.add(ms);
                        }
                        updateMsg();
                    }else
                        All.Logd("667=>" + jo.getString("Msg"));
                }catch(Exception er){
                    All.Logd("1850144=>" + er.toString());
                }
            }
        };
        p.GO();
    }
    void ReplyCreate(){
        // A guest gets the reminder instead of a post, and blank or all-space text is not sent.
        if(User.me.isGuest){
            SpaQall.GuestRemind(ct);
            return;
        }
        // et_text is assigned when row 1 is drawn, and this method is reached only through
        // btn_send in that same row, so the field is set by then.
        if(et_text.getText().toString().trim().isEmpty())
            return;
        D_Loading load = new D_Loading(ct);
        load.show();
        Post p = new Post(ct,All.rootUrl+"/API.php?ReqType=ORMsgReply_Create");
        p.AddField("orMsgId",""+ormsg.id);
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
                        JSONObject ormsgjo = jo.getJSONObject("orMsgReply");
                        ORMsgReply msg = new ORMsgReply();
                        msg.setByJO(ormsgjo);
                        // The new reply is appended at the end and counted through al_msg.size();
                        // there is no separate total as on the message screen.
                        al_msg.add(msg);
                        updateMsg();
                    }else {
                        All.Logd("667=>" + jo.getString("Msg"));
                        et_text.setText(content);
                    }
                }catch(Exception er){
                    All.Logd("19944=>" + er.toString());
                    et_text.setText(content);
                }
            }
        };
        p.GO();
    }
    void updateMsg(){
        adapter_msg.notifyDataSetChanged();
        // Index size+2 is the last row: with 2 replies there are 5 rows, 0 to 4, and row 4 is
        // selected.
        lv_msg.setSelection(al_msg.size()+2);
    }
    class Adapter_Msg extends BaseAdapter {
        @Override
        public int getCount() {
            // Three fixed rows come before the replies, so even with no replies the list has 3
            // rows.
            return al_msg.size()+3;
        }
        @Override
        public Object getItem(int position) {
            return "";
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        // Row 1 has a view type of its own, so its one view is never handed to another row.
        @Override
        public int getViewTypeCount() {
            return 2;
        }
        @Override
        public int getItemViewType(int position) {
            return position == 1 ? 1 : 0;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            if(position == 0) {
                v = LayoutInflater.from(ct).inflate(R.layout.v_ormsg_top, null);
                or.updateUI(ct,v);
            }else if(position == 1){
                if(v_reply == null)
                    v_reply = LayoutInflater.from(ct).inflate(R.layout.v_ormsg_reply, null);
                v = v_reply;
                // The message row is redrawn from ormsg on each pass, and its callback refreshes
                // the list when the message reports a change.
                ormsg.updateUI(ct,v);
                ormsg.lsn = new ORMsg.LSN() {
                    @Override
                    public void DataNotify() {
                        adapter_msg.notifyDataSetChanged();
                    }
                };
                // Row 1 is inflated once and reused on every redraw, so btn_send and et_text keep
                // the typed text.
                btn_send = v.findViewById(R.id.btn_send);
                et_text = v.findViewById(R.id.et_text);
                // setOnClickListener replaces the earlier listener on each redraw, so one tap
                // still sends only once.
                btn_send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ReplyCreate();
                    }
                });
            } else if(position == 2){
                v = LayoutInflater.from(ct).inflate(R.layout.v_ormsg_count, null);
                TextView tv_msg_count = v.findViewById(R.id.tv_msg_count);
                // The count is the number of loaded replies, read from al_msg when the row is
                // drawn.
                tv_msg_count.setText(SpaQall.getLA("en_929").replace("####",""+al_msg.size()));
            }else {
                v = LayoutInflater.from(ct).inflate(R.layout.v_or_msg, null);
                // Each row from 3 on shows al_msg[position-3]; the reply's callback is an
                // ORMsg.LSN and also refreshes the whole list.
                ORMsgReply m = al_msg.get(position-3);
                m.updateUI(ct,v);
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
