/*
 * Shows two lists for the chat room held in SpaQall.TempRoom: notes for the room and memos about
 * the other person in it, with tabs that switch between them. Loading is chained: reload_chat
 * fetches the notes and on success calls reload_memo. A single loading dialog kept in the field d
 * is dismissed at whichever step ends the chain. Adding a memo goes through a text dialog that
 * puts the new ChatMemo at the top before it is created. Each row's ChatNote or ChatMemo gets a
 * listener that lets it refresh or remove itself.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_Note extends AppCompatActivity {
    Context ct = this;
    Window window;
    int chatRoomId;
    Adapter_Note adapter_note;
    Adapter_Memo adapter_memo;
    ArrayList<ChatNote> al_note = new ArrayList<>();
    ArrayList<ChatMemo> al_memo = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_note_memo);
        // The room id is read once here, so later changes to SpaQall.TempRoom do not change which
        // room's notes are requested.
        chatRoomId = SpaQall.TempRoom.id;

        window = getWindow();
        // Keeps the display on while this screen is showing.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setUI();
        setActions();
        reload_chat();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }

    Button btn_back;
    RelativeLayout rl_post, rl_memo_note, rl_chat_note;
    TextView tv_title, tv_memo, tv_chat;
    ImageView iv_go_bottom;
    ListView lv_note, lv_memo;

    void setUI() {
        btn_back = findViewById(R.id.btn_back);
        lv_memo = findViewById(R.id.lv_memo);
        tv_memo = findViewById(R.id.tv_memo);
        lv_note = findViewById(R.id.lv_note);
        tv_chat = findViewById(R.id.tv_chat);
        tv_title = findViewById(R.id.tv_title);
        rl_post = findViewById(R.id.rl_post);
        rl_memo_note = findViewById(R.id.rl_memo_note);
        rl_chat_note = findViewById(R.id.rl_chat_note);
        iv_go_bottom = findViewById(R.id.iv_go_bottom);

        tv_memo.setText(SpaQall.getLA("en_543"));
        tv_chat.setText(SpaQall.getLA("en_104"));
    }

    void setActions() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        tv_memo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_chat(false);
            }
        });


        tv_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                change_chat(true);
            }
        });


        rl_post.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                D_YN_Text d = new D_YN_Text(ct);
                d.tv_title.setText(SpaQall.getLA("en_570"));
                d.btn_send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty or whitespace-only text is ignored and the dialog stays open.
                        if (d.et_text.getText().toString().trim().isEmpty()) return;

                        String memo = d.et_text.getText().toString().trim();
                        final ChatMemo u = new ChatMemo();
                        // The memo is inserted at index 0 and the list refreshed before Create is
                        // called, so it appears at the top at once.
                        al_memo.add(0, u);
                        adapter_memo.notifyDataSetChanged();
                        u.Create(ct, chatRoomId, memo);
                        // This listener refreshes the list on update and ignores remove. Each
                        // later draw of the row replaces it with Adapter_Memo's listener, which
                        // also handles remove.
                        u.lsn = new ChatMemo.LSN() {
                            @Override
                            public void update() {
                                adapter_memo.notifyDataSetChanged();
                            }

                            @Override
                            public void remove() {
                            }
                        };
                        d.dismiss();
                    }
                });
                d.show();
            }
        });


        iv_go_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting to the list's queue makes the jump run after pending layout, so it lands
                // on whichever note is last at that time.
                lv_note.post(new Runnable() {
                    @Override
                    public void run() {
                        // Selects index size minus one; with 25 notes that is row 24.
                        lv_note.setSelection(al_note.size() - 1);
                    }
                });
            }
        });


        tv_title.setText(SpaQall.getLA("en_104") + " / " + SpaQall.getLA("en_543"));
        adapter_note = new Adapter_Note();
        lv_note.setAdapter(adapter_note);

        adapter_memo = new Adapter_Memo();
        lv_memo.setAdapter(adapter_memo);
    }

    /**
     * true selects the notes tab: it highlights that tab, shows rl_chat_note and hides the memo
     * list and the add-memo button. false does the reverse. Only the tab taps call this, so the
     * starting state comes from the layout.
     */
    void change_chat(boolean chat) {
        if (chat) {
            tv_memo.setTextColor(getResources().getColor(R.color.gray));
            tv_memo.setBackground(ContextCompat.getDrawable(ct, R.drawable.sha_bg_cr24_white));

            tv_chat.setTextColor(getResources().getColor(R.color.white));
            tv_chat.setBackground(ContextCompat.getDrawable(ct, R.drawable.sha_bg_cr24_blue));

            rl_post.setVisibility(View.GONE);
            rl_chat_note.setVisibility(View.VISIBLE);
            rl_memo_note.setVisibility(View.GONE);
        } else {
            tv_chat.setTextColor(getResources().getColor(R.color.gray));
            tv_chat.setBackground(ContextCompat.getDrawable(ct, R.drawable.sha_bg_cr24_white));

            tv_memo.setTextColor(getResources().getColor(R.color.white));
            tv_memo.setBackground(ContextCompat.getDrawable(ct, R.drawable.sha_bg_cr24_blue));

            rl_post.setVisibility(View.VISIBLE);
            rl_chat_note.setVisibility(View.GONE);
            rl_memo_note.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shared by reload_chat and reload_memo. reload_memo dismisses it, so it must run only after
     * reload_chat has created it.
     */
    D_Loading d;

    void reload_chat() {
        d = new D_Loading(ct);
        d.show();
        Post p = new Post(ct, All.rootUrl + "/API.php?ReqType=ChatNote_List");
        p.AddField("chatRoomId", "" + chatRoomId);
        p.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String data) {
                try {
                    JSONObject jo = new JSONObject(data);
                    if (jo.getBoolean("Result")) {
                        JSONArray ja = jo.getJSONArray("ja_chatNote");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject cn = ja.getJSONObject(i);
                            ChatNote n = new ChatNote();
                            n.setByJO(cn);
                            al_note.add(n);
                        }
                        adapter_note.notifyDataSetChanged();
                        // Memos are fetched only after the notes load successfully; on any failure
                        // the chain stops and the dialog is closed.
                        reload_memo();
                    } else {
                        d.dismiss();
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception ex) {
                    d.dismiss();
                    All.Logd("1812=>" + ex.toString());
                }
            }
        };
        p.GO();
    }

    void reload_memo() {
        Post p = new Post(ct, All.rootUrl + "/API.php?ReqType=ChatMemo_ListObj");

        int talkerId = SpaQall.TempRoom.talker.Id;
        int cpId = SpaQall.TempRoom.CP.Id;
        // Sends the other person's id: if the current user's Id equals CP's Id, the talker's Id is
        // sent, otherwise CP's. With User.me.Id 5, CP Id 5 and talker Id 9, objId is "9"; with CP
        // Id 7 it is "7".
        p.AddField("objId", User.me.Id == cpId ? "" + talkerId : "" + cpId);
        p.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String data) {
                try {
                    JSONObject jo = new JSONObject(data);
                    if (jo.getBoolean("Result")) {
                        d.dismiss();
                        JSONArray ja = jo.getJSONArray("ja_chatMemo");
                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject cn = ja.getJSONObject(i);
                            ChatMemo n = new ChatMemo();
                            n.setByJO(cn);
                            // Server memos go after anything already in al_memo, such as a memo
                            // added from the dialog while loading was still running.
                            al_memo.add(n);
                        }
                        adapter_memo.notifyDataSetChanged();
                    } else {
                        d.dismiss();
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception ex) {
                    d.dismiss();
                    All.Logd("1812=>" + ex.toString());
                }
            }
        };
        p.GO();
    }

    /**
     * Binds each ChatMemo to a reused v_memo row and hands it a listener tied to that row's
     * position.
     */
    class Adapter_Memo extends BaseAdapter {
        public Adapter_Memo() {
        }

        @Override
        public int getCount() {
            return al_memo.size();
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
            if (v == null) v = LayoutInflater.from(ct).inflate(R.layout.v_memo, null);
            final ChatMemo u = al_memo.get(position);
            u.updateUI(ct, v);

            // The listener is replaced on every bind. remove deletes the item at the position
            // captured when the row was last drawn, then redraws the list.
            u.lsn = new ChatMemo.LSN() {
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

    /**
     * Binds each ChatNote to a reused v_note row and keeps the jump-to-bottom arrow in step with
     * the scroll position.
     */
    class Adapter_Note extends BaseAdapter {
        public Adapter_Note() {
        }

        @Override
        public int getCount() {
            return al_note.size();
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
            // The arrow is worked out again on every bind and hides once the last visible position
            // is beyond size minus three. With 20 notes, a last visible position of 18 hides it
            // and 17 shows it.
            int last = lv_note.getLastVisiblePosition();
            iv_go_bottom.setVisibility(last > al_note.size() - 3 ? View.GONE : View.VISIBLE);

            if (v == null) v = LayoutInflater.from(ct).inflate(R.layout.v_note, null);
            final ChatNote u = al_note.get(position);
            u.updateUI(ct, v);

            // As with memos, remove drops the note at the captured position and redraws, and
            // update only redraws.
            u.lsn = new ChatNote.LSN() {
                @Override
                public void remove() {
                    al_note.remove(position);
                    adapter_note.notifyDataSetChanged();
                }

                @Override
                public void update() {
                    adapter_note.notifyDataSetChanged();
                }
            };
            return v;
        }
    }
}
