/*
 * Shows a row of tabs and, under them, a list of image-and-caption rows for the chosen tab. Page
 * stores the tab in e_page and restyles every tab so only the chosen one looks selected. It then
 * refills al_func through the matching Add method, inflates a row view for each item and tells the
 * adapter. Each CFunc pairs a caption with the name of a mipmap image and keeps its own row view,
 * which Adapter_Func returns directly. setActions ends by opening the edit tab, after the adapter
 * exists.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public class Act_ChatFunction extends AppCompatActivity {
    Button btn_back;
    /**
     * There is one tab view per E_Page value, and Page restyles every one of them from e_page.
     */
    TextView tv_nlp, tv_note, tv_memo, tv_search, tv_calendar, tv_chat, tv_edit, tv_or, tv_cr;
    Context ct = this;
    ListView lv_func;
    Adapter_Func adapter_func;
    /**
     * This holds the rows of the current tab only; each call to Page clears and refills it.
     */
    ArrayList<CFunc> al_func = new ArrayList<CFunc>();
    /**
     * The starting value nlp is replaced by the Page(E_Page.edit) call in setActions, so edit is
     * the tab first shown.
     */
    E_Page e_page = E_Page.nlp;
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chatfunc);
        InitUI();
        setUI();
        setActions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }

    /**
     * The two fixed headings are filled from localized strings looked up by key.
     */
    void InitUI() {
        TextView tv_784 = findViewById(R.id.tv_en_784);
        TextView tv_785 = findViewById(R.id.tv_en_785);
        tv_784.setText(SpaQall.getLA("en_784"));
        tv_785.setText(SpaQall.getLA("en_785"));
    }

    void setUI() {
        btn_back = findViewById(R.id.btn_back);
        tv_nlp = findViewById(R.id.tv_nlp);
        tv_note = findViewById(R.id.tv_note);
        tv_memo = findViewById(R.id.tv_memo);
        tv_search = findViewById(R.id.tv_search);
        tv_calendar = findViewById(R.id.tv_calendar);
        tv_chat = findViewById(R.id.tv_chat);
        tv_edit = findViewById(R.id.tv_edit);
        tv_or = findViewById(R.id.tv_or);
        tv_cr = findViewById(R.id.tv_cr);
        lv_func = findViewById(R.id.lv_func);

        // setActions sets every tab label again, and uses a different key for tv_note, so the text
        // set there is what finally shows.
        tv_note.setText(SpaQall.getLA("en_104"));
        tv_memo.setText(SpaQall.getLA("en_543"));
    }

    void setActions() {

        // The captions are set here, after setUI has found the views; running setActions before
        // setUI would hit null views.
        tv_nlp.setText(SpaQall.getLA("en_372"));
        tv_note.setText(SpaQall.getLA("en_358"));
        tv_memo.setText(SpaQall.getLA("en_543"));
        tv_search.setText(SpaQall.getLA("en_52"));
        tv_calendar.setText(SpaQall.getLA("en_779"));
        tv_chat.setText(SpaQall.getLA("en_56"));
        tv_edit.setText(SpaQall.getLA("en_188"));
        tv_cr.setText(SpaQall.getLA("en_83"));
        tv_or.setText(SpaQall.getLA("en_703"));

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Each tab only switches the page; the list content itself is built by Page.
        tv_nlp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Page(E_Page.nlp);
            }
        });
        tv_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Page(E_Page.note);
            }
        });
        tv_memo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Page(E_Page.memo);
            }
        });
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Page(E_Page.search);
            }
        });
        tv_calendar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Page(E_Page.calendar);
            }
        });
        tv_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Page(E_Page.chat);
            }
        });
        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Page(E_Page.edit);
            }
        });
        tv_cr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Page(E_Page.cr);
            }
        });
        tv_or.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Page(E_Page.or);
            }
        });

        // The adapter must exist before the first Page call, because Page ends by notifying it.
        adapter_func = new Adapter_Func(ct);
        lv_func.setAdapter(adapter_func);
        // The screen opens on the edit tab, and this call also fills the list for the first time.
        Page(E_Page.edit);
    }

    /**
     * Each call rebuilds everything, even when pg is already the current page: all tabs are
     * restyled, the list is refilled and new row views are inflated. For example, tapping search
     * gives tv_search the sha_bg_cr24_blue background with white text and every other tab
     * bg_cornerblue24 with bluesky text. AddSearch then puts four items in al_func.
     */
    void Page(E_Page pg) {
        e_page = pg;
        tv_nlp.setBackground(getDrawable(e_page == E_Page.nlp ? R.drawable.sha_bg_cr24_blue : R.drawable.bg_cornerblue24));
        tv_nlp.setTextColor(getResources().getColor(e_page == E_Page.nlp ? R.color.white : R.color.bluesky));
        tv_note.setBackground(getDrawable(e_page == E_Page.note ? R.drawable.sha_bg_cr24_blue : R.drawable.bg_cornerblue24));
        tv_note.setTextColor(getResources().getColor(e_page == E_Page.note ? R.color.white : R.color.bluesky));
        tv_memo.setBackground(getDrawable(e_page == E_Page.memo ? R.drawable.sha_bg_cr24_blue : R.drawable.bg_cornerblue24));
        tv_memo.setTextColor(getResources().getColor(e_page == E_Page.memo ? R.color.white : R.color.bluesky));
        tv_search.setBackground(getDrawable(e_page == E_Page.search ? R.drawable.sha_bg_cr24_blue : R.drawable.bg_cornerblue24));
        tv_search.setTextColor(getResources().getColor(e_page == E_Page.search ? R.color.white : R.color.bluesky));
        tv_calendar.setBackground(getDrawable(e_page == E_Page.calendar ? R.drawable.sha_bg_cr24_blue : R.drawable.bg_cornerblue24));
        tv_calendar.setTextColor(getResources().getColor(e_page == E_Page.calendar ? R.color.white : R.color.bluesky));
        tv_chat.setBackground(getDrawable(e_page == E_Page.chat ? R.drawable.sha_bg_cr24_blue : R.drawable.bg_cornerblue24));
        tv_chat.setTextColor(getResources().getColor(e_page == E_Page.chat ? R.color.white : R.color.bluesky));
        tv_edit.setBackground(getDrawable(e_page == E_Page.edit ? R.drawable.sha_bg_cr24_blue : R.drawable.bg_cornerblue24));
        tv_edit.setTextColor(getResources().getColor(e_page == E_Page.edit ? R.color.white : R.color.bluesky));
        tv_cr.setBackground(getDrawable(e_page == E_Page.cr ? R.drawable.sha_bg_cr24_blue : R.drawable.bg_cornerblue24));
        tv_cr.setTextColor(getResources().getColor(e_page == E_Page.cr ? R.color.white : R.color.bluesky));
        tv_or.setBackground(getDrawable(e_page == E_Page.or ? R.drawable.sha_bg_cr24_blue : R.drawable.bg_cornerblue24));
        tv_or.setTextColor(getResources().getColor(e_page == E_Page.or ? R.color.white : R.color.bluesky));

        // The list is cleared first so no item from the previous tab remains, and every E_Page
        // value has a case below, so it is always refilled.
        al_func.clear();
        switch (e_page) {
            case nlp:
                AddNlp();
                break;
            case memo:
                AddMemo();
                break;
            case note:
                AddNote();
                break;
            case calendar:
                AddCalendar();
                break;
            case chat:
                AddChat();
                break;
            case search:
                AddSearch();
                break;
            case edit:
                AddEdit();
                break;
            case or:
                AddOR();
                break;
            case cr:
                AddCR();
                break;
        }

        // Row views are built here, so getView finds v already set and returns it without
        // inflating.
        for (int i = 0; i < al_func.size(); i++) {
            al_func.get(i).v = LayoutInflater.from(ct).inflate(R.layout.v_func, null);
            al_func.get(i).updateUI(al_func.get(i).v);
        }
        adapter_func.notifyDataSetChanged();

        // Posting queues the jump to the top behind the layout of the new rows, so a new tab
        // starts at its first item.
        lv_func.post(new Runnable() {
            @Override
            public void run() {
                lv_func.setSelection(0);
            }
        });

    }

    /**
     * The Add methods only append items. A caption is either a localized string or empty, and an
     * empty caption gives a picture-only row.
     */
    void AddNlp() {
        al_func.add(new CFunc(SpaQall.getLA("en_781"), "func_nlp1"));
        al_func.add(new CFunc(SpaQall.getLA("en_782"), "func_nlp3"));
        al_func.add(new CFunc("", "func_nlp4"));
        al_func.add(new CFunc(SpaQall.getLA("en_226"), "func_nlp2"));
    }

    void AddNote() {
        al_func.add(new CFunc(SpaQall.getLA("en_375"), "func_note1"));
        al_func.add(new CFunc(SpaQall.getLA("en_783"), "func_note2"));
        al_func.add(new CFunc("", "func_note3"));
    }

    void AddMemo() {
        al_func.add(new CFunc(SpaQall.getLA("en_570"), "func_memo1"));
        al_func.add(new CFunc("", "func_memo2"));
    }

    void AddSearch() {
        al_func.add(new CFunc(SpaQall.getLA("en_791"), "func_s1"));
        al_func.add(new CFunc(SpaQall.getLA("en_792"), "func_s2"));
        al_func.add(new CFunc(SpaQall.getLA("en_793"), "func_s3"));
        al_func.add(new CFunc("", "func_s4"));
    }

    void AddOR() {
        al_func.add(new CFunc(SpaQall.getLA("en_794"), "func_or1"));
        // Three localized strings joined by newlines make one multi-line caption under a single
        // image.
        al_func.add(new CFunc(SpaQall.getLA("en_795") + "\n" + SpaQall.getLA("en_796") + "\n" + SpaQall.getLA("en_797"), "func_or2"));
    }

    void AddEdit() {
        al_func.add(new CFunc(SpaQall.getLA("en_798"), "func_edit1"));
        al_func.add(new CFunc(SpaQall.getLA("en_799"), "func_edit2"));
        al_func.add(new CFunc(SpaQall.getLA("en_800"), "func_edit3"));
        al_func.add(new CFunc(SpaQall.getLA("en_801"), "func_edit4"));
    }

    void AddChat() {
        al_func.add(new CFunc(SpaQall.getLA("en_805"), "func_chat1"));
        al_func.add(new CFunc(SpaQall.getLA("en_806"), "func_chat2"));
        al_func.add(new CFunc(SpaQall.getLA("en_807"), "func_chat3"));
        al_func.add(new CFunc(SpaQall.getLA("en_808"), "func_chat4"));
        al_func.add(new CFunc("", "func_chat5"));
    }

    void AddCR() {
        al_func.add(new CFunc(SpaQall.getLA("en_802"), "func_cr1"));
        al_func.add(new CFunc(SpaQall.getLA("en_833"), "func_cr2"));
        al_func.add(new CFunc(SpaQall.getLA("en_803"), "func_cr3"));
        al_func.add(new CFunc(SpaQall.getLA("en_804"), "func_cr4"));
        al_func.add(new CFunc("", "func_cr5"));
    }

    void AddCalendar() {
        al_func.add(new CFunc(SpaQall.getLA("en_809"), "func_cal1"));
        al_func.add(new CFunc(SpaQall.getLA("en_810"), "func_cal2"));
        al_func.add(new CFunc(SpaQall.getLA("en_811"), "func_cal3"));
    }

    /**
     * Page compares values by name, so the order of declaration does not decide which tab is
     * shown.
     */
    enum E_Page {edit, search, cr, chat, or, calendar, note, memo, nlp}

    /**
     * One list row, made of a caption, the name of a mipmap resource, and its inflated view, which
     * is kept in v once built.
     */
    class CFunc {
        String link, title;
        View v;

        /**
         * The image id is found by name at run time; getIdentifier returns 0 when no mipmap has
         * that name, and the image view is then left without a drawable.
         */
        void updateUI(View v) {
            ImageView iv = v.findViewById(R.id.iv);
            TextView tv_name = v.findViewById(R.id.tv_name);
            // When the title is empty the caption view is hidden, so the row shows only its image.
            tv_name.setVisibility(title.isEmpty() ? View.GONE : View.VISIBLE);
            tv_name.setText(title);
            // The link names a mipmap resource
            iv.setImageResource(getResources().getIdentifier(link, "mipmap", getPackageName()));
        }

        /**
         * Arguments come title first and then link, the order every Add call uses.
         */
        CFunc(String title, String link) {
            this.title = title;
            this.link = link;
        }
    }

    /**
     * It returns the views stored in the CFunc items instead of recycling the view the list
     * offers, so each row keeps its own view while its item is in al_func.
     */
    class Adapter_Func extends BaseAdapter {
        /**
         * The context argument is not kept; inflating uses the activity's ct field.
         */
        public Adapter_Func(Context ct) {

        }

        @Override
        public int getCount() {
            return al_func.size();
        }

        @Override
        public Object getItem(int i) {
            // Every position returns an empty string, and nothing in this class reads items
            // through the adapter.
            return "";
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // When the item already has a view, that view is returned and the recycled view passed
            // in is left unused.
            if (al_func.get(i).v != null) {
                return al_func.get(i).v;
            } else {
                CFunc us = al_func.get(i);
                us.v = LayoutInflater.from(ct).inflate(R.layout.v_func, null);
                us.updateUI(us.v);
                return us.v;
            }
        }
    }
}
