/*
 * Searches one chat room's messages for a keyword and lists the matches page by page. reload posts
 * the keyword, the page, the room id and the other member's id, and setData appends the rooms from
 * ja_chat and the matching messages from ja_keyword into two lists that Adapter_All pairs by
 * index. Drawing the last row calls reload again, which fetches the next page until a short page
 * sets isOK. Tapping a row stores the message id in Static_Data.move_msg_id and opens the history
 * through ChatRoom.Chat_History.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_Chatting_Search extends AppCompatActivity {
    Context ct = this;
    Button btn_back;
    ImageView iv_search;
    EditText et_text;
    ListView lv;
    Adapter_All adapter_all;
    ArrayList<ChatRoom> al_chat = new ArrayList<>();//搜尋到的聊天
    ArrayList<KeyWord> al_keyword = new ArrayList<>();//搜尋到的聊天用的關鍵字
    LinearLayout ll_select;
    /**
     * Taken from SpaQall.TempRoom in onCreate; reload needs its id and both of its members.
     */
    ChatRoom room;

    //搜尋

    int page = 1, pageSize = 10;
    Boolean isOK = false;
    /**
     * Starts empty, so a first search with an empty box does not reset anything and still fetches
     * page 1.
     */
    String last_Search_text = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_chat_history);
        // Keeps the keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        room = SpaQall.TempRoom;
        setUI();
        setActions();
        reload();

    }
    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }
    void setUI(){
        btn_back = findViewById(R.id.btn_back);
        lv = findViewById(R.id.lv);
        et_text = findViewById(R.id.et_text);
        iv_search = findViewById(R.id.iv_search);
        ll_select = findViewById(R.id.ll_select);
    }
    void setActions(){
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
        et_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The Done key searches; returning false lets the editor's own handling of the
                // action still run.
                if (actionId==EditorInfo.IME_ACTION_DONE){reload();}
                return false;
            }
        });

        // The adapter must exist before reload, which calls notifyDataSetChanged on it when the
        // keyword changes.
        adapter_all = new Adapter_All(ct);
        lv.setAdapter(adapter_all);
        ll_select.setVisibility(View.GONE);
    }
    void reload()
    {
        //搜尋method
        String keyWord = et_text.getText().toString();
        // A new keyword clears the results and restarts at page 1; the same keyword keeps paging
        // from the saved page.
        if (!last_Search_text.equals(keyWord))//關鍵字改變時重新搜尋
        {
            al_chat.clear();
            al_keyword.clear();
            adapter_all.notifyDataSetChanged();
            last_Search_text = keyWord;
            isOK = false;
            page = 1;
        }


        // isOK marks the last page for this keyword, or a page on its way, so further calls make
        // no request.
        if (isOK) return;
        isOK = true;


        D_Loading load = new D_Loading(ct);load.show();
        Post post = new Post(ct,All.rootUrl + "/API.php?ReqType=Chatting_Search");
        post.AddField("keyWord",keyWord);
        post.AddField("pageSize",pageSize+"");
        post.AddField("pageNow",page+"");
        post.AddField("chatRoomId",room.id+"");
        int  myid = User.me.Id;
        int RP_id = room.talker.Id;
        int CP_id = room.CP.Id;
        // If the current user is the CP, objId is the talker's id; in every other case, including
        // a user who is neither member, it is the CP's id.
        int toId = myid == CP_id ? RP_id : CP_id;


        post.AddField("objId",toId+"");
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String s) {
                try{

                    load.dismiss();
                    JSONObject je = new JSONObject(s);
                    if (je.getBoolean("Result"))
                    {
                        JSONArray ja_chat = je.getJSONArray("ja_chat");
                        // ja_keyword may be absent or null in the reply, and setData then adds no
                        // keywords.
                        JSONArray ja_keyword = je.isNull("ja_keyword") ? null : je.getJSONArray("ja_keyword");

                        setData(ja_chat,ja_keyword);

                        // With pageSize 10, a full page of 10 clears isOK and moves to page 2; a
                        // page of 7 sets isOK and keeps the page, which ends paging for this
                        // keyword.
                        isOK = ja_chat.length()<pageSize;
                        page = ja_chat.length()<pageSize ? page : page + 1;
                    }
                    else { isOK = false; All.toast(je.getString("Msg"),ct); }

                }catch (Exception ex){isOK = false; All.Logd("194603=>"+ex.toString());}
            }
        };
        post.GO();
    }

    /**
     * Both loops share one try, so a bad entry stops every entry after it while the ones already
     * added stay.
     */
    void setData(JSONArray ja_chat, JSONArray ja_keyword){
        try{
            for (int i=0;i<ja_chat.length();i++)
            {
                JSONObject je = ja_chat.getJSONObject(i);
                ChatRoom d = new ChatRoom();
                d.setByJO(je);
                al_chat.add(d);
            }
            if (ja_keyword != null)
            {
                for (int i=0;i<ja_keyword.length();i++)
                {
                    JSONObject je = ja_keyword.getJSONObject(i);
                    KeyWord k = new KeyWord();
                    k.setByJO(je);
                    al_keyword.add(k);
                }
            }
            adapter_all.notifyDataSetChanged();


        }catch (Exception ex){All.Logd("0912086=>"+ex.toString());}

    }
    class Adapter_All extends BaseAdapter{

        public Adapter_All(Context ct) {
        }

        @Override
        public int getCount() {
            return al_chat.size();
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
            // Reuses the recycled row view when the list supplies one.
            if (view == null) view = LayoutInflater.from(ct).inflate(R.layout.v_pc_my_history,null);
            ChatRoom c = al_chat.get(i);

            // Keyword i belongs to room i; a row with no keyword gets id 0 and empty text.
            int msgid = i<al_keyword.size() ? al_keyword.get(i).id : 0;
            String msgText = i<al_keyword.size() ? al_keyword.get(i).text : "";
            // The row shows the room and the message found in it, which the history opens at.
            c.updateUI(ct, view);
            ((TextView) view.findViewById(R.id.tv_room_titleMe)).setText(msgText);
            view.findViewById(R.id.btn_into_room).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Static_Data.move_msg_id = msgid;
                    c.Chat_History(ct, false);
                }
            });

            // Drawing the last row asks for the next page; the isOK guard in reload stops repeat
            // requests while a page is loading or after the last one.
            if (i==al_chat.size()-1)//最後一個，載入下一頁
            {
                reload();
            }
            return view;
        }
    }
    /**
     * One matching message: its id, which the history scrolls to, and its text. A parse failure is
     * logged and leaves the defaults of id 0 and null text.
     */
    class KeyWord{
        int id;//訊息id
        String text;
        void setByJO(JSONObject je){
            try{
                id = je.getInt("msgid");
                text = je.getString("text");
            }catch (Exception ex){All.Logd("44783=> "+ex.toString());}
        }
    }
}
