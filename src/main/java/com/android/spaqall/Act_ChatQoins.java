/*
 * Shows the user's chat qoins ledger as a header of totals, a row of tabs and a ListView whose
 * rows come from whichever tab is selected. onCreate binds the views, wires the listeners, fills
 * the totals from User.me.qoinsChat, then calls reload(), which posts to the API, parses six JSON
 * arrays into six row lists and refreshes the adapter. Click records the selected E_type, restyles
 * the tabs and notifies the adapter. Adapter_Qoins reads e_type and the lists on every call, so
 * that field and those lists are state shared by the tab handlers, the network callback and the
 * adapter. Each inner row class parses one JSON object and fills one inflated row layout.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.Intent;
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

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_ChatQoins extends AppCompatActivity {
    /**
     * The activity itself, used as Context for resources, inflation, the loading dialog and the
     * row classes' updateUI calls.
     */
    Context ct = this;
    Button btn_purchase, btn_transfer, btn_qpon, btn_spent, btn_chat, btn_translation, btn_other;
    Button btn_back;
    ListView lv_data;
    ArrayList<ImageView> al_iv = new ArrayList<>();
    /**
     * Raw arrays from the last successful response, each turned into its matching list by one Set*
     * method.
     */
    JSONArray ja_purchase;
    JSONArray ja_qpon;
    JSONArray ja_chat;
    JSONArray ja_trsFee;
    JSONArray ja_transfer;
    JSONArray ja_other;
    /**
     * Row lists read by Adapter_Qoins; each Set* method clears and refills only its own list.
     */
    ArrayList<Chat_Purchase> al_purchase = new ArrayList<>();
    ArrayList<Chat_Qpon> al_qpon = new ArrayList<>();
    ArrayList<Chat_Chat> al_chat = new ArrayList<>();
    ArrayList<Chat_trsFee> al_trsFee = new ArrayList<>();

    ArrayList<Chat_Transfer> al_transfer = new ArrayList<>();
    ArrayList<Chat_Other> al_other = new ArrayList<>();

    /**
     * Groups thousands with no fraction digits, so 1234567 becomes "1,234,567" and 2500.0 becomes
     * "2,500"; the grouping separator follows the default locale.
     */
    DecimalFormat kunit = new DecimalFormat("#,###");
    TextView tv_balance, tv_purchase_title, tv_transfer_title, tv_qpon_title, tv_spent_title, tv_translation_title, tv_chat_title, tv_other_title;
    TextView tv_purchase, tv_transfer, tv_qpon, tv_spent, tv_chat, tv_translation, tv_other;
    RelativeLayout rl_spent_detail;
    RelativeLayout rl_purchase, rl_transfer, rl_qpon, rl_spent;
    Adapter_Qoins adapter_qoins = new Adapter_Qoins();
    /**
     * Tab currently shown; starts at purchase and decides which list and row layout the adapter
     * uses.
     */
    E_type e_type = E_type.purchase;
    View v_chat, v_translation, v_other;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setUI must run first because setActions, InitUI and Click all dereference the views it
        // looks up; setActions attaches the adapter before Click notifies it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chatqoins);
        setUI();
        setActions();
        InitUI();
        // reload is asynchronous, so the list shows zero rows until its callback fills the lists.
        reload();
        StatusBar();
        // Styles the purchase tab as selected on first display.
        Click(E_type.purchase);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points SpaQall.ctnow at this activity each time it comes to the foreground.
        SpaQall.ctnow = this;
    }


    /**
     * Clearing the translucent flag and adding FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS lets
     * setStatusBarColor take effect, since the window must draw the bar background itself.
     */
    void StatusBar() {
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(ct, R.color.greenTopic));
    }

    /**
     * chat, translation and other are sub-tabs shown under the spent tile; the other three are
     * top-level tiles.
     */
    enum E_type {purchase, transfer, qpon, chat, translation, other}


    void setUI() {
        lv_data = (ListView) findViewById(R.id.lv_data);
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_purchase = (Button) findViewById(R.id.btn_purchase);
        btn_transfer = (Button) findViewById(R.id.btn_transfer);
        btn_qpon = (Button) findViewById(R.id.btn_qpon);
        btn_spent = (Button) findViewById(R.id.btn_spent);
        btn_chat = (Button) findViewById(R.id.btn_chat);
        btn_translation = (Button) findViewById(R.id.btn_translation);
        btn_other = (Button) findViewById(R.id.btn_other);
        tv_balance = (TextView) findViewById(R.id.tv_balance);
        rl_spent_detail = (RelativeLayout) findViewById(R.id.rl_spent_detail);


        // The three image views are kept in this order in al_iv.
        al_iv.add((ImageView) findViewById(R.id.iv_ex1));
        al_iv.add((ImageView) findViewById(R.id.iv_ex2));
        al_iv.add((ImageView) findViewById(R.id.iv_ex3));

        rl_purchase = (RelativeLayout) findViewById(R.id.rl_purchase);
        rl_transfer = (RelativeLayout) findViewById(R.id.rl_transfer);
        rl_qpon = (RelativeLayout) findViewById(R.id.rl_qpon);
        rl_spent = (RelativeLayout) findViewById(R.id.rl_spent);

        tv_purchase_title = (TextView) findViewById(R.id.tv_purchase_title);
        tv_transfer_title = (TextView) findViewById(R.id.tv_transfer_title);
        tv_qpon_title = (TextView) findViewById(R.id.tv_qpon_title);
        tv_spent_title = (TextView) findViewById(R.id.tv_spent_title);
        tv_chat_title = (TextView) findViewById(R.id.tv_chat_title);
        tv_translation_title = (TextView) findViewById(R.id.tv_translation_title);
        tv_other_title = (TextView) findViewById(R.id.tv_other_title);


        tv_purchase = (TextView) findViewById(R.id.tv_purchase);
        tv_transfer = (TextView) findViewById(R.id.tv_transfer);
        tv_qpon = (TextView) findViewById(R.id.tv_qpon);
        tv_spent = (TextView) findViewById(R.id.tv_spent);
        tv_chat = (TextView) findViewById(R.id.tv_chat);
        tv_translation = (TextView) findViewById(R.id.tv_translation);
        tv_other = (TextView) findViewById(R.id.tv_other);


        v_chat = findViewById(R.id.v_chat);
        v_translation = findViewById(R.id.v_translation);
        v_other = findViewById(R.id.v_other);


    }


    /**
     * Titles come from SpaQall.getLA by key. The totals come from User.me.qoinsChat, which must
     * already be loaded before this activity opens, and reload() does not refresh them.
     */
    void InitUI() {
        tv_other_title.setText(SpaQall.getLA("en_154"));
        tv_chat_title.setText(SpaQall.getLA("en_56"));
        tv_translation_title.setText(SpaQall.getLA("en_640"));
        tv_spent_title.setText(SpaQall.getLA("en_209"));
        tv_qpon_title.setText(SpaQall.getLA("en_149"));
        tv_transfer_title.setText(SpaQall.getLA("en_195"));
        tv_purchase_title.setText(SpaQall.getLA("en_198"));

        // The spent tile shows the sum of the three sub-tab totals; for example, 120 chat, 30
        // translation and 50 other show as "200".
        int totalSpent = User.me.qoinsChat.spent + User.me.qoinsChat.trsFee + User.me.qoinsChat.other;
        tv_balance.setText("" + kunit.format(User.me.qoinsChat.balance));
        tv_purchase.setText("" + kunit.format(User.me.qoinsChat.purchase));
        tv_transfer.setText("" + kunit.format(User.me.qoinsChat.transfer));
        tv_qpon.setText("" + kunit.format(User.me.qoinsChat.qpon));
        tv_spent.setText("" + kunit.format(totalSpent));
        tv_chat.setText("" + kunit.format(User.me.qoinsChat.spent));
        tv_translation.setText("" + kunit.format(User.me.qoinsChat.trsFee));
        tv_other.setText("" + kunit.format(User.me.qoinsChat.other));
    }


    /**
     * Maps each tab button to its E_type. The spent tile and the chat sub-tab both select chat, so
     * opening spent lands on its chat list.
     */
    void setActions() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_purchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Click(E_type.purchase);
            }
        });
        btn_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Click(E_type.transfer);
            }
        });
        btn_qpon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Click(E_type.qpon);
            }
        });
        btn_spent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Click(E_type.chat);
            }
        });
        btn_chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Click(E_type.chat);
            }
        });
        btn_translation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Click(E_type.translation);
            }
        });
        btn_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Click(E_type.other);
            }
        });
        // The qpon total opens the qpons still valid.
        tv_qpon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ct, Act_Valid_Qpon.class));
            }
        });
        // Swallows taps so they don't fall through to views underneath.
        rl_spent_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // Attached once here; later changes reach the list only through notifyDataSetChanged.
        lv_data.setAdapter(adapter_qoins);
    }

    /**
     * For Click(translation), spent is true, so the sub-tab row is shown and the spent tile turns
     * white with black text. Translation's texts turn black, chat and other go gray, and only
     * v_translation stays visible. For purchase, transfer or qpon, spent is false and the sub-tab
     * row is hidden.
     */
    void Click(E_type e_type){
        All.Logd("6999=>"+e_type);
        this.e_type = e_type;
        // True for any of the three sub-tabs, which all belong under the spent tile.
        Boolean spent = this.e_type ==E_type.chat || e_type ==E_type.translation || e_type ==E_type.other;
        rl_spent_detail.setVisibility(spent?View.VISIBLE:View.GONE);

        rl_purchase.setBackground(ContextCompat.getDrawable(ct, this.e_type ==E_type.purchase? R.drawable.sha_bg_cr4_white : R.drawable.sha_bg_cr4_transparent));
        rl_transfer.setBackground(ContextCompat.getDrawable(ct, this.e_type ==E_type.transfer? R.drawable.sha_bg_cr4_white : R.drawable.sha_bg_cr4_transparent));
        rl_qpon.setBackground(ContextCompat.getDrawable(ct, this.e_type ==E_type.qpon? R.drawable.sha_bg_cr4_white : R.drawable.sha_bg_cr4_transparent));
        rl_spent.setBackground(ContextCompat.getDrawable(ct, spent? R.drawable.sha_bg_cr4_white : R.drawable.sha_bg_cr4_transparent));


        // The selected top-level tile shows black text on the white background; the others show
        // white text on the transparent one.
        tv_purchase_title.setTextColor(  getResources().getColor( this.e_type ==E_type.purchase ?R.color.black : R.color.white));
        tv_purchase.setTextColor(  getResources().getColor( this.e_type ==E_type.purchase ?R.color.black : R.color.white));
        tv_transfer_title.setTextColor(  getResources().getColor( this.e_type ==E_type.transfer ?R.color.black : R.color.white));
        tv_transfer.setTextColor(  getResources().getColor( this.e_type ==E_type.transfer ?R.color.black : R.color.white));
        tv_qpon_title.setTextColor(  getResources().getColor( this.e_type ==E_type.qpon ?R.color.black : R.color.white));
        tv_qpon.setTextColor(  getResources().getColor( this.e_type ==E_type.qpon ?R.color.black : R.color.white));
        tv_spent_title.setTextColor (getResources().getColor( spent ?R.color.black : R.color.white));
        tv_spent.setTextColor (getResources().getColor( spent ?R.color.black : R.color.white));


        // Sub-tab texts are black when selected and gray otherwise.
        tv_chat_title.setTextColor(  getResources().getColor( this.e_type ==E_type.chat ?R.color.black : R.color.gray));
        tv_chat.setTextColor(  getResources().getColor( this.e_type ==E_type.chat ?R.color.black : R.color.gray));
        tv_translation_title.setTextColor(  getResources().getColor( this.e_type ==E_type.translation ?R.color.black : R.color.gray));
        tv_translation.setTextColor(  getResources().getColor( this.e_type ==E_type.translation ?R.color.black : R.color.gray));
        tv_other_title.setTextColor(  getResources().getColor( this.e_type ==E_type.other ?R.color.black : R.color.gray));
        tv_other.setTextColor(  getResources().getColor( this.e_type ==E_type.other ?R.color.black : R.color.gray));


        // Only the marker under the selected sub-tab is visible, and none is visible when a
        // top-level tab is selected.
        v_chat.setVisibility( this.e_type ==E_type.chat ?View.VISIBLE:View.GONE);
        v_translation.setVisibility( this.e_type ==E_type.translation ?View.VISIBLE:View.GONE);
        v_other.setVisibility( this.e_type ==E_type.other ?View.VISIBLE:View.GONE);
        // Makes the ListView call getCount and getView again with the new e_type, which switches
        // both the list and the row layout.
        adapter_qoins.notifyDataSetChanged();
    }


    /**
     * The loading dialog is dismissed on each of the three callback paths: success, Result false
     * with the server's Msg shown as a toast, and any exception, which is logged. A missing array
     * key throws before any Set* runs, so the lists keep their earlier rows.
     */
    void reload() {
        final D_Loading load = new D_Loading(ct);
        load.show();
        // The request URL carries only the ReqType query; the shown code adds no other parameters.
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=Qoins_GetChat");
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String res) {
                try {
                    JSONObject jo = new JSONObject(res);
                    if (jo.getBoolean("Result")) {
                        ja_purchase = jo.getJSONArray("ja_purchase");
                        ja_transfer = jo.getJSONArray("ja_transfer");
                        ja_qpon = jo.getJSONArray("ja_qpon");
                        // The server's ja_spent array feeds the chat sub-tab, and ja_trsFee feeds
                        // the translation sub-tab.
                        ja_chat = jo.getJSONArray("ja_spent");//Chat
                        ja_trsFee = jo.getJSONArray("ja_trsFee");//Translation
                        ja_other = jo.getJSONArray("ja_other");
                        // All six lists are rebuilt before a single notify, so whichever tab is
                        // selected redraws from fresh data.
                        SetPurchase();
                        SetTransfer();
                        SetQpon();
                        SetChat();//Spent Chat
                        SetTrs(); //Translation
                        SetOther();//Spent Other.
                        adapter_qoins.notifyDataSetChanged();
                        load.dismiss();
                    } else {
                        load.dismiss();
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    load.dismiss();
                    All.Logd("19462=>" + e.toString());
                }
            }
        };
        // Starts the request; OnFinish receives the response text.
        post.GO();

    }

    /**
     * Clears and then refills the list. setByJO catches its own errors, so an object missing a
     * field is still added with its unset fields left null or 0. Only a non-object element stops
     * the loop: with five elements and a bad third, two rows remain.
     */
    void SetPurchase() {
        try {
            al_purchase.clear();
            for (int a = 0; a < ja_purchase.length(); a++) {
                JSONObject j = ja_purchase.getJSONObject(a);
                Chat_Purchase purchase = new Chat_Purchase();
                purchase.setByJO(j);
                al_purchase.add(purchase);
            }
        } catch (Exception e) {
            All.Logd("09771=>" + e.toString());
        }

    }

    /**
     * Same clear-and-refill as SetPurchase, over the transfer array.
     */
    void SetTransfer() {
        try {
            al_transfer.clear();
            for (int a = 0; a < ja_transfer.length(); a++) {
                JSONObject j = ja_transfer.getJSONObject(a);
                Chat_Transfer transfer = new Chat_Transfer();
                transfer.setByJO(j);
                al_transfer.add(transfer);
            }
        } catch (Exception e) {
            All.Logd("10067=>" + e.toString());
        }
    }

    /**
     * Same clear-and-refill pattern over the qpon array.
     */
    void SetQpon() {
        try {
            al_qpon.clear();
            for (int a = 0; a < ja_qpon.length(); a++) {
                JSONObject j = ja_qpon.getJSONObject(a);
                Chat_Qpon qpon = new Chat_Qpon();
                qpon.setByJO(j);
                al_qpon.add(qpon);
            }
        } catch (Exception e) {
            All.Logd("1005=>" + e.toString());
        }
    }


    /**
     * Builds the chat sub-tab's rows from the array read under the server key ja_spent.
     */
    void SetChat() {
        try {
            al_chat.clear();
            for (int a = 0; a < ja_chat.length(); a++) {
                JSONObject j = ja_chat.getJSONObject(a);
                Chat_Chat chat = new Chat_Chat();
                chat.setByJO(j);
                al_chat.add(chat);
            }
        } catch (Exception e) {
            All.Logd("10044=>" + e.toString());
        }
    }


    /**
     * Builds the translation sub-tab's rows from ja_trsFee.
     */
    void SetTrs() {
        try {
            al_trsFee.clear();
            for (int a = 0; a < ja_trsFee.length(); a++) {
                JSONObject j = ja_trsFee.getJSONObject(a);
                Chat_trsFee chat = new Chat_trsFee();
                chat.setByJO(j);
                al_trsFee.add(chat);
            }
        } catch (Exception e) {
            All.Logd("1870144=>" + e.toString());
        }
    }

    /**
     * Builds the other sub-tab's rows, then logs how many were parsed.
     */
    void SetOther() {
        try {
            al_other.clear();
            for (int a = 0; a < ja_other.length(); a++) {
                JSONObject j = ja_other.getJSONObject(a);

                Chat_Other other = new Chat_Other();
                other.setByJO(j);
                al_other.add(other);
            }
            All.Logd("99=>"+al_other.size());


        } catch (Exception e) {
            All.Logd("1870144=>" + e.toString());
        }
    }

    /**
     * Inflates a fresh row for each getView and ignores convertView, because each tab uses its own
     * row layout. getItem returns an empty string for every position; rows are reached through the
     * lists by position.
     */
    class Adapter_Qoins extends BaseAdapter {

        @Override
        public int getCount() {
            All.Logd("166=>"+e_type);
            // The enum has six values and five explicit cases, so the default branch serves only
            // the other tab.
            switch (e_type) {
                default: return  al_other.size();
                case purchase:
                    return al_purchase.size();
                case transfer:
                    return al_transfer.size();
                case qpon:
                    return al_qpon.size();
                case chat:
                    return al_chat.size();
                case translation:
                    return al_trsFee.size();
            }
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
            switch (e_type) {
                default:
                    v = LayoutInflater.from(ct).inflate( R.layout.v_spent_other, null);
                    al_other.get(position).updateUI(ct, v);
                break;
                case purchase:
                    v = LayoutInflater.from(ct).inflate(R.layout.v_purchase, null);
                    al_purchase.get(position).updateUI(ct, v);
                    break;
                case transfer:
                    // Transfer reuses the purchase row layout, since both show an amount and a
                    // date under the same view ids.
                    v = LayoutInflater.from(ct).inflate(R.layout.v_purchase, null);
                    al_transfer.get(position).updateUI(ct, v);
                    break;
                case qpon:
                    v = LayoutInflater.from(ct).inflate(R.layout.v_qoins_yellow, null);
                    al_qpon.get(position).updateUI(ct, v);
                    break;
                case chat:
                    v = LayoutInflater.from(ct).inflate( R.layout.v_spent_chat, null);
                    al_chat.get(position).updateUI(ct, v);
                    break;
                case translation:
                    v = LayoutInflater.from(ct).inflate( R.layout.v_spent_trs, null);
                    al_trsFee.get(position).updateUI(ct, v);
                    break;
            }
            return v;
        }
    }

    /**
     * Inner class, so updateUI can use the activity's kunit formatter.
     */
    public class Chat_Purchase {

        int id;
        String QAB;
        String createTime;


        /**
         * Assignments stop at the first missing key: without QAB, createTime also stays null.
         */
        void setByJO(JSONObject j) {
            try {
                id = j.getInt("id");
                QAB = j.getString("QAB");
                createTime = j.getString("createTime");

            } catch (Exception e) {
                All.Logd("40441=>" + e.toString());
            }
        }

        void updateUI(Context ct, View vi) {
            try {
                TextView tv_qoins_count = (TextView) vi.findViewById(R.id.tv_qoins_count);
                TextView tv_date = (TextView) vi.findViewById(R.id.tv_date);
                // A time with one space becomes two lines, the part before the space above the
                // part after it. Without a space, split[1] throws, which is caught after the count
                // has already been set.
                String[] split = createTime.split(" ");
                // QAB arrives as text and is parsed as a double before grouping, so "2500.0" shows
                // "2,500". A non-numeric value throws before the date is set.
                tv_qoins_count.setText(kunit.format(Double.parseDouble(QAB)));
                tv_date.setText(split[0] + "\n" + split[1]);
            } catch (Exception e) {
                All.Logd("007148=>" + e.toString());
            }
        }
    }

    /**
     * Same parsing and display as Chat_Purchase, with the amount read from the "value" key.
     */
    public class Chat_Transfer {

        int id;
        String value;
        String createTime;

        void setByJO(JSONObject j) {
            try {
                id = j.getInt("id");
                value = j.getString("value");
                createTime = j.getString("createTime");

            } catch (Exception e) {
                All.Logd("424478=>" + e.toString());
            }
        }

        void updateUI(Context ct, View vi) {
            try {
                TextView tv_qoins_count = (TextView) vi.findViewById(R.id.tv_qoins_count);
                TextView tv_date = (TextView) vi.findViewById(R.id.tv_date);
                String[] split = createTime.split(" ");
                // "value" is parsed as a double and grouped, so "1500" shows "1,500".
                tv_qoins_count.setText(kunit.format(Double.parseDouble(value)));
                tv_date.setText(split[0] + "\n" + split[1]);
            } catch (Exception e) {
                All.Logd("007147=>" + e.toString());
            }
        }
    }

    /**
     * One qpon row: the time limit, value and name are kept as text.
     */
    public class Chat_Qpon {

        int id;
        String timeLimit;
        String name;
        String value;

        void setByJO(JSONObject j) {
            try {
                id = j.getInt("id");
                timeLimit = j.getString("timeLimit");
                name = j.getString("name");
                value = j.getString("value");


            } catch (Exception e) {
                All.Logd("4377=>" + e.toString());
            }
        }

        /**
         * The time limit is shown after a fixed " TimeLimit  " prefix and the value is shown
         * unformatted. The name is used as a key for SpaQall.getLA rather than shown directly.
         */
        void updateUI(Context ct, View vi) {
            try {
                TextView tv_time = (TextView) vi.findViewById(R.id.tv_time);
                TextView tv_value = (TextView) vi.findViewById(R.id.tv_value);
                TextView tv_name = (TextView) vi.findViewById(R.id.tv_name);
                tv_time.setText(" TimeLimit  " + timeLimit);
                tv_value.setText(value);
                tv_name.setText(SpaQall.getLA(name));

            } catch (Exception e) {
                All.Logd("8877=>" + e.toString());
            }
        }
    }

    /**
     * One chat spending row: a date, three cost parts and a total, all kept as text.
     */
    public class Chat_Chat {

        int id;
        String createTime;
        String chat;
        String crsf;
        String tip;
        String total;

        void setByJO(JSONObject j) {
            try {
                id = j.getInt("id");
                createTime = j.getString("createTime");
                chat = j.getString("chat");
                crsf = j.getString("crsf");
                tip = j.getString("tip");
                total = j.getString("total");

            } catch (Exception e) {
                All.Logd("0027=>" + e.toString());
            }
        }

        /**
         * The date and the three parts are shown exactly as received. Only the total is parsed and
         * grouped, so "1234.0" shows "1,234"; a non-numeric total throws after the other fields
         * are set.
         */
        void updateUI(Context ct, View vi) {
            try {
                TextView tv_date = (TextView) vi.findViewById(R.id.tv_date);
                TextView tv_chat_cost_count = (TextView) vi.findViewById(R.id.tv_chat_cost_count);
                TextView tv_crsf_count = (TextView) vi.findViewById(R.id.tv_crsf_count);
                TextView tv_tip_count = (TextView) vi.findViewById(R.id.tv_tip_count);
                TextView tv_total_count = (TextView) vi.findViewById(R.id.tv_total_count);
                tv_date.setText(createTime);
                tv_chat_cost_count.setText(chat);
                tv_crsf_count.setText(crsf);
                tv_tip_count.setText(tip);
                tv_total_count.setText( kunit.format(Double.parseDouble(total)));
            } catch (Exception e) {
                All.Logd("8876=>" + e.toString());
            }
        }
    }


    /**
     * One translation fee row with a date and an integer cost.
     */
    public class Chat_trsFee {



        String createTime;
        int value;

        /**
         * value is read with getInt, so a missing or non-integer value aborts only that last
         * assignment, after createTime is already set.
         */
        void setByJO(JSONObject j) {
            try {

                createTime = j.getString("createTime");
                value = j.getInt("value");

            } catch (Exception e) {
                All.Logd("0027=>" + e.toString());
            }
        }

        /**
         * The date is shown whole rather than split into two lines, and the cost is grouped, so
         * 1500 shows "1,500".
         */
        void updateUI(Context ct, View vi) {
            try {
                TextView tv_date = (TextView) vi.findViewById(R.id.tv_date);
                TextView tv_cost = (TextView) vi.findViewById(R.id.tv_cost);
                tv_date.setText(createTime);
                tv_cost.setText( kunit.format(value));
            } catch (Exception e) {
                All.Logd("8876=>" + e.toString());
            }
        }
    }


    /**
     * One row of other spending: a date, a name and an integer amount.
     */
    public class Chat_Other {



        String createTime;
        String name;
        int value;

        /**
         * value is read first, so if it is missing, createTime and name both stay null.
         */
        void setByJO(JSONObject j) {
            try {

                value = j.getInt("value");
                createTime = j.getString("createTime");
                name = j.getString("name");
            } catch (Exception e) {
                All.Logd("0027=>" + e.toString());
            }
        }

        /**
         * Unlike the qpon row, the name is shown as received and not looked up through
         * SpaQall.getLA.
         */
        void updateUI(Context ct, View vi) {
            try {
                TextView tv_time = (TextView) vi.findViewById(R.id.tv_time);
                TextView tv_value = (TextView) vi.findViewById(R.id.tv_value);
                TextView tv_type = (TextView) vi.findViewById(R.id.tv_type);
                tv_time.setText(createTime);
                tv_value.setText( kunit.format(value));
                tv_type.setText(name);
            } catch (Exception e) {
                All.Logd("8876=>" + e.toString());
            }
        }
    }
}
