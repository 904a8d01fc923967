/*
 * A search screen that asks a server for people or chat rooms and pages the results into one of
 * two lists. The search uses a keyword, selected tags, one sort order, and country and role
 * filters. onCreate localizes and binds the views, wires every listener, then fetches the user's
 * stored search keywords. Typing, or the soft keyboard opening, shows up to five stored keywords
 * that start with the typed text. InitSearch resets paging for the current mode and calls reload,
 * which posts the request and fills the list; each adapter calls reload again when its last row is
 * drawn, until a short page marks that mode complete. The mode, order strings, selected tags and
 * page counters are shared state: reload reads them, and mode switches and the filter buttons
 * reset them.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that owns all search state; the two inner adapters read its result lists directly.
 */
public class Act_Search extends AppCompatActivity {
    Context ct = this;
    RelativeLayout rl_fil_role, rl_delete_all, rl_filter, rl_fil_like, rl_fil_rating, rl_fil_total, rl_fil_time, rl_fil_country, rl_tag, rl_filter_cover;
    LinearLayout ll_tag_block, ll_filter_block, ll_key_block, ll_key;
    Button btn_back, btn_chat, btn_people, btn_fil_cancel, btn_fil_apply, btn_country, btn_role;
    TextView tv_cancel, tv_no_match, tv_tag_and, tv_tag_or, tv_time_desc, tv_time_asc
            , tv_total_desc, tv_total_asc, tv_rating_desc, tv_rating_asc
            , tv_like_desc, tv_like_asc, tv_country, tv_role;
    ListView lv_people, lv_chat;
    /**
     * Stored search keywords for each mode, filled by get_search_key; both stay null until its
     * first successful response.
     */
    JSONArray ja_people_key, ja_chat_key;
    View v_people, v_chat;
    EditTextBackEvent et_text;
    ImageView iv_search, iv_fil_cancel, iv_tag_cancel;
    /**
     * Parallel to al_tv: entry i is true while sort button i is highlighted. setUI fills both
     * lists with eight entries, and every reset sets all flags to false.
     */
    ArrayList<Boolean> al_tv_b = new ArrayList<Boolean>();
    /**
     * The eight sort buttons in a fixed order: time desc/asc, total desc/asc, rating desc/asc,
     * like desc/asc. The click handler derives the order field and direction from the index, so
     * this order must not change.
     */
    ArrayList<TextView> al_tv = new ArrayList<TextView>();

    Adapter_People adapter_people;
    Adapter_Chat adapter_chat;

    /**
     * Backing lists for the two adapters; reload clears them on page 1 and appends later pages.
     */
    ArrayList<User> al_people = new ArrayList<User>();
    ArrayList<ChatRoom> al_chat = new ArrayList<ChatRoom>();
    /**
     * Tags the user has checked; reload sends each one as a tagId[] field.
     */
    ArrayList<Tag> al_search_tag = new ArrayList<Tag>();

    /**
     * Set just before the cancel button clears the text, so the text watcher skips one keyword
     * refresh; the watcher then resets it.
     */
    Boolean is_cancel = false;
    /**
     * Last keyboard state seen by the layout listener, so each show or hide transition acts only
     * once.
     */
    Boolean is_key_up = false;
    /**
     * When true, reload sends tagLogicAnd=and; otherwise the field is omitted.
     */
    Boolean is_tag_and = false;
    E_SMode e_mode = E_SMode.people;

    /**
     * Each holds "", "asc" or "desc". The sort buttons leave at most one of them non-empty, and
     * reload sends only the non-empty ones.
     */
    String time_order = "";
    String view_order = "";
    String rating_order = "";
    String like_order = "";

    /**
     * Selects which list, keyword array, filter rows and page counter are in use.
     */
    enum E_SMode {
        people, chat
    }

    /**
     * Rows requested per page; a response shorter than this marks its mode as complete.
     */
    int pageSize = 20;
    /**
     * One-based page counters kept separately per mode, so each list pages on its own.
     */
    int pagePeople = 1;
    int pageChat = 1;

    /**
     * True once a mode has received its last page; reload then does nothing for that mode until
     * InitSearch clears the flag.
     */
    Boolean isOKPeople = false;
    Boolean isOKChat = false;
    /**
     * Blocks overlapping requests between sending a search and handling its response.
     */
    Boolean isReloading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_search);
        // The order matters: setUI binds the fields that setActions wires, and the hint set in
        // setActions replaces the one setUI sets.
        InitUI();
        setUI();
        setActions();
        // Until this response arrives, the keyword list has nothing to show.
        get_search_key();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Publishes this activity as the app's current context through a static field.
        SpaQall.ctnow = this;
    }

    void InitUI() {
        View viewroot = findViewById(android.R.id.content).getRootView();
        // Passes the whole view tree and the context to SpaQall.InitLanUI.
        SpaQall.InitLanUI(ct, viewroot);
    }

    void setUI() {
        // Clearing first keeps a repeat call from adding duplicate buttons or flags.
        al_tv.clear();
        al_tv_b.clear();
        btn_people = (Button) findViewById(R.id.btn_people);
        btn_chat = (Button) findViewById(R.id.btn_chat);
        btn_fil_cancel = (Button) findViewById(R.id.btn_fil_cancel);
        btn_fil_apply = (Button) findViewById(R.id.btn_fil_apply);
        btn_country = (Button) findViewById(R.id.btn_country);
        btn_role = (Button) findViewById(R.id.btn_role);
        btn_back = (Button) findViewById(R.id.btn_back);
        et_text = (EditTextBackEvent) findViewById(R.id.et_text);
        lv_people = (ListView) findViewById(R.id.lv_people);
        lv_chat = (ListView) findViewById(R.id.lv_chat);
        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_fil_cancel = (ImageView) findViewById(R.id.iv_fil_cancel);
        iv_tag_cancel = (ImageView) findViewById(R.id.iv_tag_cancel);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_no_match = (TextView) findViewById(R.id.tv_no_match);
        tv_tag_and = (TextView) findViewById(R.id.tv_tag_and);
        tv_tag_or = (TextView) findViewById(R.id.tv_tag_or);
        rl_filter = (RelativeLayout) findViewById(R.id.rl_filter);
        rl_fil_like = (RelativeLayout) findViewById(R.id.rl_fil_like);
        rl_fil_rating = (RelativeLayout) findViewById(R.id.rl_fil_rating);
        rl_fil_total = (RelativeLayout) findViewById(R.id.rl_fil_total);
        rl_fil_time = (RelativeLayout) findViewById(R.id.rl_fil_time);
        rl_filter_cover = (RelativeLayout) findViewById(R.id.rl_filter_cover);
        rl_fil_country = (RelativeLayout) findViewById(R.id.rl_fil_country);
        rl_fil_role = (RelativeLayout) findViewById(R.id.rl_fil_role);
        rl_delete_all = (RelativeLayout) findViewById(R.id.rl_delete_all);
        rl_tag = (RelativeLayout) findViewById(R.id.rl_tag);
        ll_filter_block = (LinearLayout) findViewById(R.id.ll_filter_block);
        ll_key_block = (LinearLayout) findViewById(R.id.ll_key_block);
        ll_tag_block = (LinearLayout) findViewById(R.id.ll_tag_block);
        ll_key = (LinearLayout) findViewById(R.id.ll_key);
        v_people = findViewById(R.id.v_people);
        v_chat = findViewById(R.id.v_chat);
        tv_time_desc = (TextView) findViewById(R.id.tv_time_desc);
        tv_time_asc = (TextView) findViewById(R.id.tv_time_asc);
        tv_total_desc = (TextView) findViewById(R.id.tv_total_desc);
        tv_total_asc = (TextView) findViewById(R.id.tv_total_asc);
        tv_rating_desc = (TextView) findViewById(R.id.tv_rating_desc);
        tv_rating_asc = (TextView) findViewById(R.id.tv_rating_asc);
        tv_like_desc = (TextView) findViewById(R.id.tv_like_desc);
        tv_like_asc = (TextView) findViewById(R.id.tv_like_asc);
        tv_country = (TextView) findViewById(R.id.tv_country);
        tv_role = (TextView) findViewById(R.id.tv_role);
        al_tv.add(tv_time_desc);
        al_tv.add(tv_time_asc);
        al_tv.add(tv_total_desc);
        al_tv.add(tv_total_asc);
        al_tv.add(tv_rating_desc);
        al_tv.add(tv_rating_asc);
        al_tv.add(tv_like_desc);
        al_tv.add(tv_like_asc);
        // One false flag per sort button, keeping al_tv_b aligned with al_tv by index.
        for (int i = 0; i < al_tv.size(); i++)
            al_tv_b.add(false);
        // Role and country labels start at the same localized text that the filter reset and the
        // first entry of the country and role dialogs use.
        tv_role.setText(SpaQall.getLA("en_521"));
        tv_country.setText(SpaQall.getLA("en_521"));
        tv_tag_or.setText(SpaQall.getLA("en_571"));
        tv_tag_and.setText(SpaQall.getLA("en_572"));
        btn_fil_cancel.setText(SpaQall.getLA("en_70"));
        btn_fil_apply.setText(SpaQall.getLA("en_71"));
        tv_like_desc.setText(SpaQall.getLA("en_416"));
        tv_like_asc.setText(SpaQall.getLA("en_417"));
        tv_rating_desc.setText(SpaQall.getLA("en_416"));
        tv_rating_asc.setText(SpaQall.getLA("en_417"));
        tv_no_match.setText(SpaQall.getLA("en_365"));
        tv_time_desc.setText(SpaQall.getLA("en_414"));
        tv_time_asc.setText(SpaQall.getLA("en_415"));
        tv_total_desc.setText(SpaQall.getLA("en_416"));
        tv_total_asc.setText(SpaQall.getLA("en_417"));
        tv_cancel.setText(SpaQall.getLA("en_44"));
        et_text.setHint(SpaQall.getLA("en_52"));
    }

    void setActions() {
        // Shows the people-mode hint to match the starting mode; ViewChange swaps it on each mode
        // change.
        et_text.setHint(SpaQall.getLA("en_12") + "," + SpaQall.getLA("en_714"));
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_people.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab of the mode already shown returns early, so its state is not
                // reset.
                if (e_mode == E_SMode.people) return;
                ViewChange(E_SMode.people);
            }
        });
        btn_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (e_mode == E_SMode.chat) return;
                ViewChange(E_SMode.chat);
            }
        });
        btn_fil_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets every filter: the four orders, the country and role labels and tags, and
                // the sort highlights. The panel stays open, and no search runs until Apply.
                time_order = "";
                view_order = "";
                rating_order = "";
                like_order = "";
                tv_country.setText(SpaQall.getLA("en_521"));
                tv_role.setText(SpaQall.getLA("en_521"));
                // A null tag makes reload send no countryId.
                tv_country.setTag(null);
                tv_role.setTag(null);
                for (int i = 0; i < al_tv.size(); i++) {
                    al_tv.get(i).setBackground(ct.getDrawable(R.drawable.sha_bgw_cnb24));
                    al_tv.get(i).setTextColor(ct.getResources().getColor(R.color.blueLogin));
                    al_tv_b.set(i, false);
                }
            }
        });
        btn_fil_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the panel and starts a fresh search from page one of the current mode.
                ll_filter_block.setVisibility(View.GONE);
                InitSearch();
            }
        });
        btn_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CountrySelect();
            }
        });
        btn_role.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RoleSelect();
            }
        });
        // An empty listener makes the panel clickable, so taps inside it stop there instead of
        // reaching views underneath.
        ll_key_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        ll_filter_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        rl_delete_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Key_Delete_All();
            }
        });
        // Tapping the cover outside the panel closes it without applying or resetting anything.
        rl_filter_cover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_filter_block.setVisibility(View.GONE);
            }
        });
        rl_tag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_tag_block.setVisibility(View.VISIBLE);
            }
        });
        tv_tag_and.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tag_op(true);
            }
        });
        tv_tag_or.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tag_op(false);
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before setText, because the watcher fires during setText; it skips
                // one keyword refresh and clears the flag itself.
                is_cancel = true;
                et_text.setText("");
                // Closes all overlays and rebuilds the tag rows, which also empties the tag
                // selection.
                tag_update_UI();
            }
        });
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InitSearch();
            }
        });
        iv_fil_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_filter_block.setVisibility(View.GONE);
            }
        });
        iv_tag_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ll_tag_block.setVisibility(View.GONE);
            }
        });
        rl_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rating and country rows show only in people mode, and time, total and like rows
                // only in chat mode, so only that mode's sort fields can be chosen.
                rl_fil_rating.setVisibility(e_mode == E_SMode.people ? View.VISIBLE : View.GONE);
                rl_fil_country.setVisibility(e_mode == E_SMode.people ? View.VISIBLE : View.GONE);
                rl_fil_time.setVisibility(e_mode == E_SMode.chat ? View.VISIBLE : View.GONE);
                rl_fil_total.setVisibility(e_mode == E_SMode.chat ? View.VISIBLE : View.GONE);
                rl_fil_like.setVisibility(e_mode == E_SMode.chat ? View.VISIBLE : View.GONE);
                ll_filter_block.setVisibility(View.VISIBLE);
            }
        });
        et_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the Done action starts a search. The method returns false in every case, so
                // the event is never reported as consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InitSearch();
                    handled = false;
                }
                return handled;
            }
        });


        // Watches layout passes of the content view and detects the soft keyboard from the gap
        // between the root height and the content height.
        final View activityRootView = getWindow().getDecorView().findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        if (heightDiff > 500) { // a large height difference is taken as the soft keyboard being shown
                            // Only the change to shown refreshes the keyword list; later layouts
                            // while the keyboard stays open do nothing.
                            if (!is_key_up) {
                                All.Logd("key up");
                                key_update_UI();
                            }
                            is_key_up = true;
                        } else {
                            // Hiding the keyboard also hides the keyword list.
                            if (is_key_up) {
                                All.Logd("key down");
                                is_key_up = false;
                                ll_key_block.setVisibility(View.GONE);
                            }
                        }
                    }
                });

        et_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every text change rebuilds the keyword list, except the one caused by the cancel
                // button, which uses up is_cancel.
                if (!is_cancel) {
                    key_update_UI();
                } else is_cancel = false;
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Each sort button toggles. A tap clears all four orders and all highlights, then selects
        // this button alone if it was off. Index 5 gives 5/2 = 2 and 5%2 = 1, so rating_order
        // becomes asc; tapping it again leaves everything cleared.
        for (int i = 0; i < al_tv.size(); i++) {
            final int index = i;
            al_tv.get(index).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Boolean b = al_tv_b.get(index);
                    al_tv_b.set(index, !b);
                    time_order = "";
                    view_order = "";
                    rating_order = "";
                    like_order = "";
                    for (int a = 0; a < al_tv.size(); a++) {
                        al_tv.get(a).setBackground(ct.getDrawable(R.drawable.sha_bgw_cnb24));
                        al_tv.get(a).setTextColor(ct.getResources().getColor(R.color.blueLogin));
                        al_tv_b.set(a, false);
                    }
                    if (!b) {
                        al_tv.get(index).setBackground(ct.getDrawable(R.drawable.sha_bg_cr24_blue));
                        al_tv.get(index).setTextColor(ct.getResources().getColor(R.color.white));
                        al_tv_b.set(index, !b);
                        String s = index % 2 == 1 ? "asc" : "desc";
                        switch (index / 2) {
                            case 0:
                                time_order = s;
                                break;
                            case 1:
                                view_order = s;
                                break;
                            case 2:
                                rating_order = s;
                                break;
                            case 3:
                                like_order = s;
                                break;
                        }

                    }
                }
            });
        }

        // The adapters read al_people and al_chat from the activity; reload changes those lists
        // and then calls notifyDataSetChanged.
        adapter_chat = new Adapter_Chat(ct);
        adapter_people = new Adapter_People(ct);
        lv_people.setAdapter(adapter_people);
        lv_chat.setAdapter(adapter_chat);

        // Builds the tag rows and starts with OR logic for tags highlighted.
        tag_update_UI();
        tag_op(false);
    }

    /**
     * Restarts only the current mode: its page returns to 1 and its complete flag is cleared,
     * while the other mode keeps its paging. reload then treats page 1 as a new result set and
     * clears that list.
     */
    void InitSearch() {
        pagePeople = e_mode == E_SMode.people ? 1 : pagePeople;
        pageChat = e_mode == E_SMode.chat ? 1 : pageChat;
        isOKPeople = e_mode == E_SMode.people ? false : isOKPeople;
        isOKChat = e_mode == E_SMode.chat ? false : isOKChat;
        reload();
    }

    /**
     * Fetches stored search keywords for both modes. On success both arrays are replaced; a false
     * Result shows the server's message as a toast, and parse errors are only logged. reload calls
     * this again after each successful search.
     */
    void get_search_key() {
        final Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=SearchRecord_List");
        post.ShowLog = false;
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.getBoolean("Result")) {
                        ja_people_key = jo.getJSONArray("ja_people");
                        ja_chat_key = jo.getJSONArray("ja_chat");
                    } else {
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    All.Logd("19466=>" + e.toString());
                }
            }
        };
        post.GO();
    }

    /**
     * Stores the tag logic and highlights exactly one of the AND and OR buttons, the chosen one in
     * blue with white text.
     */
    void tag_op(Boolean is_tag_and) {
        this.is_tag_and = is_tag_and;
        tv_tag_and.setBackground(is_tag_and == false ? ct.getDrawable(R.drawable.sha_bgw_cnb24) : ct.getDrawable(R.drawable.sha_bg_cr24_blue));
        tv_tag_and.setTextColor(is_tag_and == false ? ct.getResources().getColor(R.color.blueLogin) : ct.getResources().getColor(R.color.white));

        tv_tag_or.setBackground(is_tag_and == true ? ct.getDrawable(R.drawable.sha_bgw_cnb24) : ct.getDrawable(R.drawable.sha_bg_cr24_blue));
        tv_tag_or.setTextColor(is_tag_and == true ? ct.getResources().getColor(R.color.blueLogin) : ct.getResources().getColor(R.color.white));
    }

    /**
     * Shows a single-choice dialog of countries, headed by an extra entry with id 0. Picking an
     * entry sets the label to its name and stores the Country in the label's tag, or null for id
     * 0, so reload sends countryId only for a real country. Errors while building the list are
     * logged; errors on selection show a toast and are logged.
     */
    void CountrySelect() {
        try {
            final JSONArray ja_country = new JSONArray();
            JSONObject jo = new JSONObject();
            jo.put("id", 0);
            jo.put("name", SpaQall.getLA("en_521"));
            ja_country.put(jo);
            // Copies the shared country list after the id 0 entry, so each country's position
            // shifts by one.
            for (int i = 0; i < SpaQall.ja_country.length(); i++) ja_country.put(SpaQall.ja_country.get(i));

            D_Select_Single d_select_single = new D_Select_Single(ct);
            d_select_single.show();
            d_select_single.tv_title.setText(SpaQall.getLA("en_22"));
            d_select_single.loadList(ja_country);
            d_select_single.lsn = new D_Select_Single.LSN() {
                @Override
                public void run_select(Object c) {
                    try {
                        JSONObject selected = (JSONObject) c;
                        Country country = new Country();
                        country.setByJO(selected);
                        tv_country.setText(country.name);
                        tv_country.setTag(country.id == 0 ? null : country);
                        d_select_single.dismiss();
                    } catch (Exception e) {
                        All.toast("error 1525", ct);
                        All.Logd("1525=?" + e.toString());
                    }
                }
            };
        } catch (Exception e) {
            All.Logd("1525=>" + e.toString());
        }
    }

    /**
     * Offers three name-only entries. The chosen name becomes the label text, which reload maps to
     * a role value; reload does not read the JSON object stored in the tag.
     */
    void RoleSelect() {
        try {
            JSONArray ja_role = new JSONArray();
            ja_role.put(new JSONObject().put("name", SpaQall.getLA("en_521")));
            ja_role.put(new JSONObject().put("name", SpaQall.getLA("en_300")));
            ja_role.put(new JSONObject().put("name", SpaQall.getLA("en_771")));

            D_Select_Single d_select_single = new D_Select_Single(ct);
            d_select_single.show();
            d_select_single.tv_title.setText(SpaQall.getLA("en_770"));
            d_select_single.loadList(ja_role);
            d_select_single.lsn = new D_Select_Single.LSN() {
                @Override
                public void run_select(Object c) {
                    try {
                        JSONObject jo = (JSONObject) c;
                        tv_role.setText(jo.getString("name"));
                        tv_role.setTag(jo);
                        d_select_single.dismiss();
                    } catch (Exception e) {
                        All.Logd("1525=>" + e.toString());
                    }
                }
            };
        } catch (Exception e) {
            All.Logd("1525=?" + e.toString());
        }
    }

    /**
     * Hides the no-match text and all three overlay panels, rebuilds the emotion and topic tag
     * rows from the shared lists, and empties the selection. Rebuilt rows all start unchecked, so
     * clearing al_search_tag keeps the checkmarks and the selection in step. Errors are only
     * logged.
     */
    void tag_update_UI() {
        try {
            tv_no_match.setVisibility(View.GONE);
            ll_key_block.setVisibility(View.GONE);
            ll_filter_block.setVisibility(View.GONE);
            ll_tag_block.setVisibility(View.GONE);

            LinearLayout ll_topic = (LinearLayout) findViewById(R.id.ll_topic);
            LinearLayout ll_emotion = (LinearLayout) findViewById(R.id.ll_emotion);

            ll_topic.removeAllViews();
            ll_emotion.removeAllViews();

            // Type 2 fills the emotion container and type 1 the topic container.
            InsertTag(ll_emotion, 2, true);
            InsertTag(ll_topic, 1, true);

            al_search_tag.clear();
        } catch (Exception e) {
            All.Logd("8870=>" + e.toString());
        }
    }

    /**
     * Adds one row to ll for each tag in the list chosen by TagType 0, 1 or 2. With is_bg, topic
     * tags are green, emotion tags yellow and others gray; without it all are gray. The check
     * state lives in the check icon's tag as a mipmap resource id. Tapping the row or the icon
     * toggles that state and the tag's membership in al_search_tag.
     */
    void InsertTag(LinearLayout ll, final Integer TagType, Boolean is_bg) {
        ArrayList<Tag> al_tag = null;
        switch (TagType) {
            case 0:
                al_tag = SpaQall.al_pt;
                break;
            case 1:
                al_tag = SpaQall.al_topic;
                break;
            case 2:
                al_tag = SpaQall.al_emotion;
                break;
        }
        int c0 = ct.getResources().getColor(R.color.gray_font);
        int t1 = ct.getResources().getColor(R.color.SearchTagGreen);
        int t2 = ct.getResources().getColor(R.color.SearchTagYellow);
        for (int i = 0; i < al_tag.size(); i++) {
            View view = LayoutInflater.from(ct).inflate(R.layout.row_search_tag, null);
            final Tag tag = al_tag.get(i);
            final ImageView iv_check = view.findViewById(R.id.iv_check);
            final TextView tv_text = view.findViewById(R.id.tv_text);
            final RelativeLayout rl_block = view.findViewById(R.id.rl_block);
            tv_text.setText("#" + tag.name);
            tv_text.setTextColor(is_bg ? (tag.type == Tag.E_Type.topics ? t1 : tag.type == Tag.E_Type.emotion ? t2 : c0) : c0);
            // Every row starts unchecked. The tag holds an Integer, so the click handlers compare
            // its string form with the checked id as a string.
            iv_check.setTag(R.mipmap.uncheck_black);

            rl_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (iv_check.getTag().toString().equals(R.mipmap.checked_black + "")) {
                        al_search_tag.remove(tag);
                        iv_check.setTag(R.mipmap.uncheck_black);
                        iv_check.setImageResource(R.mipmap.uncheck_black);
                    } else {
                        al_search_tag.add(tag);
                        iv_check.setTag(R.mipmap.checked_black);
                        iv_check.setImageResource(R.mipmap.checked_black);
                    }
                }
            });
            // The icon repeats the row's toggle, so a tap on either has the same effect.
            iv_check.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (iv_check.getTag().toString().equals(R.mipmap.checked_black + "")) {
                        al_search_tag.remove(tag);
                        iv_check.setTag(R.mipmap.uncheck_black);
                        iv_check.setImageResource(R.mipmap.uncheck_black);
                    } else {
                        al_search_tag.add(tag);
                        iv_check.setTag(R.mipmap.checked_black);
                        iv_check.setImageResource(R.mipmap.checked_black);
                    }
                }
            });
            ll.addView(view);
        }
    }

    /**
     * Rebuilds the stored-keyword list for the current mode and shows the panel only if a row was
     * added. Tapping a row fills the field and searches; tapping its delete icon removes the
     * keyword on the server and locally, then rebuilds. Until get_search_key has replied the array
     * is null, so the call ends in the catch with the list already emptied.
     */
    void key_update_UI() {
        try {
            ll_filter_block.setVisibility(View.GONE);
            ll_key.removeAllViews();
            String Key = et_text.getText().toString();
            int keyLen = Key.length();
            JSONObject jo;
            // Picks the keyword array of the current mode.
            JSONArray ja = e_mode == E_SMode.people ? ja_people_key : ja_chat_key;
            int pos = 0;
            for (int i = 0; i < ja.length(); i++) {
                jo = ja.getJSONObject(i);
                // The length check runs before substring, so substring never reads past keyWord.
                // Typing "ca" matches "cat", since substring(0, 2) is "ca"; "c" is skipped because
                // 2 > 1.
                final String keyWord = jo.getString("keyWord");
                // show stored keywords that start with the typed text (all of them when empty)
                if (keyLen == 0 || keyLen <= keyWord.length() && keyWord.substring(0, keyLen).equals(Key)) {
                    final int id = jo.getInt("id");
                    final String Tkey = jo.getString("keyWord");
                    // Position in the array at build time; the delete handler uses it to drop the
                    // entry locally.
                    final int index = i;
                    final View v = LayoutInflater.from(ct).inflate(R.layout.row_search_key, null);
                    TextView tv_key = v.findViewById(R.id.tv_text);
                    RelativeLayout rl_key = v.findViewById(R.id.rl_block);
                    ImageView iv_key_delete = v.findViewById(R.id.iv_cancel);
                    rl_key.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // setText fires the text watcher, which rebuilds the list and may show
                            // this panel, so the panel is hidden after it.
                            et_text.setText(keyWord);
                            et_text.setSelection(et_text.getText().length());
                            ll_key_block.setVisibility(View.GONE);

                            // Toggles the soft keyboard when the input method is active, then
                            // searches with the chosen keyword.
                            InputMethodManager imm = (InputMethodManager) ct.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm.isActive())
                                imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);

                            InitSearch();
                        }
                    });
                    iv_key_delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The server deletion runs on its own; the row is removed at once
                            // without waiting for its result.
                            Key_Delete(id);
                            ll_key.removeView(v);
                            if (ll_key.getChildCount() == 0) ll_key_block.setVisibility(View.GONE);
                            if (e_mode == E_SMode.people) ja_people_key.remove(index);
                            else if (e_mode == E_SMode.chat) ja_chat_key.remove(index);

                            // Rebuilding re-captures every row's index against the shortened
                            // array.
                            key_update_UI();
                        }
                    });
                    tv_key.setText(Tkey);
                    ll_key.addView(v);
                    pos++;
                }
                // pos counts added rows; the loop stops once pos passes 4, so at most five rows
                // show.
                if (pos > 4) break;
            }
            ll_key_block.setVisibility(ll_key.getChildCount() == 0 ? View.GONE : View.VISIBLE);
        } catch (Exception e) {
            All.Logd("4170=>" + e.toString());
        }
    }

    /**
     * Switches the visible list, tab indicator and hint to the given mode, and clears the sort
     * orders, their highlights and the tag selection. Country and role filters are kept, as are
     * each mode's page counter and loaded rows, so switching back shows the earlier results. No
     * request is sent; a new search needs InitSearch.
     */
    void ViewChange(E_SMode open) {
        try {
            e_mode = open;
            time_order = "";
            view_order = "";
            rating_order = "";
            like_order = "";
            String s1 = SpaQall.getLA("en_12") + "," + SpaQall.getLA("en_714");
            String s2 = SpaQall.getLA("en_12") + "," + SpaQall.getLA("en_155") + "," + SpaQall.getLA("en_56");
            et_text.setHint(e_mode == E_SMode.people ? s1 : s2);

            lv_people.setVisibility(e_mode == E_SMode.people ? View.VISIBLE : View.GONE);
            lv_chat.setVisibility(e_mode == E_SMode.chat ? View.VISIBLE : View.GONE);
            v_people.setVisibility(e_mode == E_SMode.people ? View.VISIBLE : View.GONE);
            v_chat.setVisibility(e_mode == E_SMode.chat ? View.VISIBLE : View.GONE);
            tv_no_match.setVisibility(View.GONE);
            for (int i = 0; i < al_tv.size(); i++) {
                al_tv.get(i).setBackground(ct.getDrawable(R.drawable.sha_bgw_cnb24));
                al_tv.get(i).setTextColor(ct.getResources().getColor(R.color.blueLogin));
                al_tv_b.set(i, false);
            }
            tag_update_UI();
        } catch (Exception e) {
            All.Logd("a44=>" + e.toString());
        }
    }

    /**
     * Requests one page for the current mode unless that mode is complete or a request is already
     * running. It sends the type, the trimmed keyword, any non-empty orders, the tag logic when
     * AND is on, the page size and number, one tagId[] per selected tag, the role unless it maps
     * to all, and countryId when set. On success page 1 replaces the list and scrolls it to the
     * top; later pages append.
     */
    void reload() {
        All.Logd("002=>" + e_mode);
        All.Logd("003=>" + isOKPeople);
        All.Logd("004=>" + isOKChat);
        // These checks make the adapters' last-row calls do nothing once paging is done or while a
        // response is pending.
        if (e_mode == E_SMode.people && isOKPeople) return;
        else if (e_mode == E_SMode.chat && isOKChat) return;
        else if (isReloading) return;
        final D_Loading load = new D_Loading(ct);
        load.show();
        // Set before sending and cleared first in the response handler, whatever the result.
        isReloading = true;
        tv_no_match.setVisibility(View.GONE);
        ll_key_block.setVisibility(View.GONE);
        ll_filter_block.setVisibility(View.GONE);
        ll_tag_block.setVisibility(View.GONE);
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=Search2");
        post.AddField("type", e_mode == E_SMode.people ? "people" : "chat");
        post.AddField("keyWord", et_text.getText().toString().trim());
        if (!rating_order.equals("")) post.AddField("ratingOrder", rating_order);
        if (!time_order.equals("")) post.AddField("timeOrder", time_order);
        if (!like_order.equals("")) post.AddField("likeOrder", like_order);
        if (!view_order.equals("")) post.AddField("viewOrder", view_order);
        if (is_tag_and) post.AddField("tagLogicAnd", "and");
        post.AddField("pageSize", pageSize + "");
        post.AddField("pageNow", e_mode == E_SMode.people ? pagePeople + "" : pageChat + "");
        for (Tag tag : al_search_tag)
            post.AddField("tagId[]", tag.id + "");
        String roleStr = tv_role.getText().toString() + "";
        // Maps the role label text to a server value; any other text gives all, and then no role
        // field is sent.
        String role = roleStr.equals(SpaQall.getLA("en_517")) ? "superpal" : roleStr.equals(SpaQall.getLA("en_300")) ? "premiumCP" : roleStr.equals(SpaQall.getLA("en_771")) ? "freeUser" : "all";
        if (!role.equals("all")) post.AddField("role", role);
        Country country = (Country) tv_country.getTag();
        if (country != null) post.AddField("countryId", country.id + "");
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String result) {
                try {
                    isReloading = false;
                    load.dismiss();
                    JSONObject jo = new JSONObject(result);
                    if (jo.getBoolean("Result")) {
                        // The branch follows e_mode as it is when the response arrives.
                        if (e_mode == E_SMode.people) {
                            JSONArray ja = jo.getJSONArray("ja_people");
                            if (pagePeople == 1) {
                                // Posting the scroll makes it run after this handler has cleared
                                // and refilled the list.
                                lv_people.post(new Runnable() {
                                    public void run() {
                                        lv_people.setSelection(0);
                                    }
                                });
                                al_people.clear();
                            }
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject joo = ja.getJSONObject(i);
                                User cp = new User();
                                cp.setByJO(joo);
                                al_people.add(cp);
                            }
                            adapter_people.notifyDataSetChanged();
                            // A short page marks the end. With pageSize 20, a full page of 20
                            // moves to the next page number; 7 rows set isOKPeople and leave the
                            // page unchanged.
                            isOKPeople = (ja.length() < pageSize);
                            pagePeople = ja.length() < pageSize ? pagePeople : pagePeople + 1;
                            tv_no_match.setVisibility(al_people.size() == 0 ? View.VISIBLE : View.GONE);
                        } else if (e_mode == E_SMode.chat) {
                            JSONArray ja = jo.getJSONArray("ja_chat");
                            if (pageChat == 1) {
                                lv_chat.post(new Runnable() {
                                    public void run() {
                                        lv_chat.setSelection(0);
                                    }
                                });
                                al_chat.clear();
                            }
                            for (int i = 0; i < ja.length(); i++) {
                                JSONObject joo = ja.getJSONObject(i);
                                ChatRoom chatRoom = new ChatRoom();
                                chatRoom.setByJO(joo);
                                al_chat.add(chatRoom);
                            }
                            adapter_chat.notifyDataSetChanged();
                            // Same paging rule for chat: fewer than pageSize rows ends paging, a
                            // full page advances pageChat.
                            isOKChat = (ja.length() < pageSize);
                            pageChat = ja.length() < pageSize ? pageChat : pageChat + 1;
                            tv_no_match.setVisibility(al_chat.size() == 0 ? View.VISIBLE : View.GONE);
                        }
                        // Refreshes the stored keywords after every successful search.
                        get_search_key();
                    } else {
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    All.Logd("19466=>" + e.toString());
                }
            }
        };
        post.GO();
    }

    /**
     * Shows al_people rows, binding each reused or newly inflated view with User.updateUI. The
     * constructor does not use its argument; the activity's context is used instead.
     */
    class Adapter_People extends BaseAdapter {
        public Adapter_People(Context ct) {
        }

        @Override
        public int getCount() {
            return al_people.size();
        }

        @Override
        public Object getItem(int position) {
            return "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Holds the last row returned; each getView call overwrites it.
         */
        View view;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            view = convertView;
            if (view == null) {
                view = LayoutInflater.from(ct).inflate(R.layout.v_search_people, null);
            }

            final User cp = al_people.get(position);
            cp.updateUI(ct, view);


            RelativeLayout rl_block = view.findViewById(R.id.rl_block);
            rl_block.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the profile of the user shown in this row.
                    cp.profile(ct);
                }
            });

            // reaching the last row loads the next page
            if (position == al_people.size() - 1) reload();
            return view;

        }

    }

    /**
     * Works like the people adapter but over al_chat: rows are bound with ChatRoom.updateUI and
     * have no click handler.
     */
    class Adapter_Chat extends BaseAdapter {

        public Adapter_Chat(Context ct) {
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

        View view;

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            view = convertView;
            if (view == null) {
                view = LayoutInflater.from(ct).inflate(R.layout.v_search_chat, null);
            }

            final ChatRoom chatRoom = al_chat.get(position);
            chatRoom.updateUI(ct, view);

            // reaching the last row loads the next page
            if (position == al_chat.size() - 1) reload();
            return view;

        }

    }

    /**
     * Deletes one stored keyword on the server by record id; only a false Result is reported, as a
     * toast.
     */
    void Key_Delete(int id) {
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=SearchRecord_Delete");
        post.AddField("recordId", id + "");
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    if (!jo.getBoolean("Result")) {
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    All.Logd("19466=>" + e.toString());
                }
            }
        };
        post.GO();
    }

    void Key_Delete_All() {
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=SearchRecord_DeleteAll");
        // Captured so the response clears the array of the mode the request was sent for, even if
        // the mode changed meanwhile.
        final E_SMode mode = e_mode;
        post.AddField("type", e_mode == E_SMode.people ? "people" : "chat");//people | chat
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.getBoolean("Result")) {
                        // On success the list is hidden and the local keyword array for the
                        // deleted mode is emptied.
                        ll_key_block.setVisibility(View.GONE);
                        if (mode == E_SMode.people) ja_people_key = new JSONArray();
                        else ja_chat_key = new JSONArray();
                    } else {
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    All.Logd("19466=>" + e.toString());
                }
            }
        };
        post.GO();
    }
}
