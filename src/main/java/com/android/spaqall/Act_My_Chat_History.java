/*
 * Lists the current user's chat rooms from the server one page at a time, filtered by the search
 * box, and shows each room in a row that opens its history. Search appends each page to al_chat,
 * and the adapter asks for the next page when it draws the last row. The isOK flag blocks
 * overlapping or pointless requests. InitSearch restarts from page one when the user searches, and
 * onResume merges a single room update left in Static_Data.jo_Updated_Room by another screen.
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

public class Act_My_Chat_History extends AppCompatActivity {
    Context ct = this;

    void InitUI() {
        View act_v = findViewById(android.R.id.content).getRootView();
        SpaQall.LanUI(ct, act_v, new int[]{186});
    }

    Button btn_back, btn_qm;
    RelativeLayout rl_qm;
    ListView lv;
    EditText et_text;
    ImageView iv_search;

    void setUI() {
        btn_back = findViewById(R.id.btn_back);
        btn_qm = findViewById(R.id.btn_qm);
        rl_qm = findViewById(R.id.rl_qm);
        lv = findViewById(R.id.lv);
        et_text = findViewById(R.id.et_text);
        iv_search = findViewById(R.id.iv_search);

        // The question-mark button's container appears only when User.me.isCons is true.
        rl_qm.setVisibility(User.me.isCons ? View.VISIBLE : View.GONE);
        et_text.setHint(SpaQall.getLA("en_52"));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_my_chat_history);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Cleared before the first load so that an update left from an earlier visit is not merged
        // in onResume.
        Static_Data.jo_Updated_Room = null;

        InitUI();
        setUI();
        setActions();
        Search();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity in the shared SpaQall.ctnow each time it comes back to the
        // foreground.
        SpaQall.ctnow = this;

        // The stored JSON is parsed once to learn its id, then the matching row is refilled from
        // the same JSON and the list is redrawn. If no loaded room has that id, nothing changes.
        // The field is cleared either way, so each update is applied only once.
        if (Static_Data.jo_Updated_Room != null) {
            ChatRoom r = new ChatRoom();
            r.setByJO(Static_Data.jo_Updated_Room);

            for (ChatRoom r2 : al_chat) {
                if (r2.id == r.id) {
                    r2.setByJO(Static_Data.jo_Updated_Room);
                    adapter_room.notifyDataSetChanged();
                    break;
                }
            }
            Static_Data.jo_Updated_Room = null;
        }
    }

    void setActions() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        btn_qm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                D_OK d = new D_OK(ct);
                d.iv_icon.setImageResource(R.mipmap.remind);
                d.tv_title.setText(SpaQall.getLA("en_1289"));
                d.tv_subTitle.setText(SpaQall.getLA("en_1290"));
                d.show();
            }
        });


        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InitSearch();
            }
        });


        et_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's Done action starts a new search; returning false lets the
                // editor carry on with its own handling of the action.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InitSearch();
                }
                return false;
            }
        });


        adapter_room = new Adapter_Room();
        lv.setAdapter(adapter_room);
    }

    Adapter_Room adapter_room;

    ArrayList<ChatRoom> al_chat = new ArrayList<>();
    int page = 1, pageSize = 10;
    /**
     * True while a page is on its way and once a short page has come back. Search does nothing
     * until the page arrives or InitSearch resets it.
     */
    Boolean isOK = false;

    /**
     * Empties the loaded rooms and resets paging and the isOK guard, so the following Search
     * fetches page one for the current keyword.
     */
    void InitSearch() {
        al_chat.clear();
        page = 1;
        pageSize = 10;
        isOK = false;
        Search();
    }

    void Search() {
        // Stops a second request while one is pending or after the last page has arrived.
        if (isOK) return;
        isOK = true;

        D_Loading d = new D_Loading(ct);
        d.show();

        Post p = new Post(ct, All.rootUrl + "/API.php?ReqType=Search2");
        p.AddField("keyWord", et_text.getText().toString().trim());
        p.AddField("type", "chat");
        p.AddField("listMe", "listMe");
        p.AddField("pageSize", "" + pageSize);
        p.AddField("pageNow", "" + page);
        p.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String data) {
                try {
                    // The loading dialog is closed before parsing, so it goes away on every path,
                    // including bad JSON.
                    d.dismiss();
                    JSONObject jo = new JSONObject(data);
                    if (jo.getBoolean("Result")) {
                        JSONArray ja = jo.getJSONArray("ja_chat");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject chatJO = ja.getJSONObject(i);
                            ChatRoom r = new ChatRoom();
                            r.setByJO(chatJO);
                            al_chat.add(r);
                        }
                        adapter_room.notifyDataSetChanged();
                        // A page shorter than pageSize marks the end and keeps isOK true; a full
                        // page clears it and moves to the next page. With pageSize 10, ten rows on
                        // page 1 give isOK false and page 2, while seven rows leave isOK true and
                        // page at 1.
                        isOK = ja.length() < pageSize;
                        page = ja.length() < pageSize ? page : ++page;
                    } else {
                        // On a failed result or an exception, isOK is cleared so the next Search
                        // can retry the same page.
                        isOK = false;
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception ex) {
                    isOK = false;
                    All.Logd("194603=>" + ex.toString());
                }
            }
        };
        p.GO();
    }

    class Adapter_Room extends BaseAdapter {
        public Adapter_Room() {
        }

        @Override
        public int getCount() {
            return al_chat.size();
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
        public View getView(final int position, View v, ViewGroup parent) {
            // Android may pass an old row to reuse, so every field and the listener below are set
            // again for the room at this position.
            if (v == null) v = LayoutInflater.from(ct).inflate(R.layout.v_pc_my_history, null);
            final ChatRoom r = al_chat.get(position);
            r.updateUI(ct, v);

            // When isCP is set, talker fills the person part of the row; otherwise CP does.
            if (r.isCP) r.talker.updateUI(ct, v);
            else r.CP.updateUI(ct, v);

            TextView tv_linkOutBy = v.findViewById(R.id.tv_linkOutBy);
            TextView tv_titleMe = v.findViewById(R.id.tv_room_titleMe);
            ImageView iv_title = v.findViewById(R.id.iv_room_title);
            ImageView iv_evalu = v.findViewById(R.id.iv_room_evalu);
            Button btn_into_room = v.findViewById(R.id.btn_into_room);

            iv_title.setVisibility(r.titleListMe.isEmpty() ? View.GONE : View.VISIBLE);
            // The evaluation icon shows only for rooms with isCons when the current user has
            // consdata. It is checked if consEvalu is present and unchecked otherwise.
            iv_evalu.setVisibility(r.isCons && User.me.consdata != null ? View.VISIBLE : View.GONE);
            iv_evalu.setImageResource(r.consEvalu != null ? R.mipmap.checked_black : R.mipmap.uncheck_black);
            tv_titleMe.setText(r.titleListMe);
            tv_linkOutBy.setText(r.linkOutBy);

            btn_into_room.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    r.Chat_History(ct, false);
                }
            });

            // Drawing the last row requests the next page; the isOK guard in Search makes this do
            // nothing while a page is loading or after the final page.
            if (position == al_chat.size() - 1) Search();
            return v;
        }
    }
}
