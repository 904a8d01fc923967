/*
 * Shows the signed-in user's earned-qoin totals and four history lists (from chat, from view,
 * transfers, redeemed), switched by a top row of three tabs and a row of two subtabs inside the
 * earned tab. onCreate binds the views, wires the listeners and fills the totals from
 * User.me.qoinsEarned. It then calls reload, which posts the chosen period to the Qoins_GetEarned
 * endpoint and rebuilds every list from the returned JSON arrays. The chosen period lives only as
 * the text of tv_select_time, which time_filter writes and reload reads back.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_EarnedQoins extends AppCompatActivity {

    /**
     * Single context reference shared by the loading dialog, Post, drawable lookups and the row
     * views built by the adapters.
     */
    Context ct = this;
    Button
            btn_back, btn_te, btn_transfer, btn_redeemed,
            btn_fc, btn_fv;
    RelativeLayout
            rl_chooses, rl_earn;
    LinearLayout
            ll_select;
    TextView
            tv_te_count, tv_transfer_count, tv_redeemed_count,
            tv_fc_count, tv_fv_count, tv_cb_count,
            tv_week, tv_month, tv_6month,
            tv_select_time;

    /**
     * The three_* lists run in parallel: index 0 is earned, 1 is transfer and 2 is redeemed,
     * matching the _id taken by rl_change_of_three. The add order in setUI must keep all three
     * lists in step.
     */
    ArrayList<RelativeLayout> three_rl = new ArrayList<>();
    ArrayList<TextView> three_tv= new ArrayList<>();
    ArrayList<TextView> three_ctv= new ArrayList<>();
    /**
     * The two_* lists run in parallel: index 0 is from-chat and 1 is from-view, matching the _id
     * taken by rl_change_of_two.
     */
    ArrayList<RelativeLayout> two_rl= new ArrayList<>();
    ArrayList<TextView> two_tv= new ArrayList<>();
    ArrayList<TextView> two_ctv= new ArrayList<>();
    ArrayList<View> two_v= new ArrayList<>();

    ListView lv_from_view, lv_from_chat, lv_transfer, lv_redeemed;
    LinearLayout ll_time;

    /**
     * Raw arrays from the last successful reload; each updateUI_* method parses one of them into
     * its al_* list, which the matching adapter reads.
     */
    JSONArray ja_fromChat, ja_fromView, ja_transfer, ja_redeemed;
    ArrayList<Earn_Transfer> al_transfer = new ArrayList<>();
    ArrayList<Earn_Redeemed> al_redeemed = new ArrayList<>();
    ArrayList<Earn_FromChat> al_earn = new ArrayList<>();
    ArrayList<Earn_FromView> al_view = new ArrayList<>();

    /**
     * Groups thousands and shows no fraction digits, so 1234567 prints as "1,234,567", with the
     * default locale's separator.
     */
    DecimalFormat kunit = new DecimalFormat("#,###");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_earnedqoins);

        // setUI must run first, because setActions and updateUI dereference the fields it assigns.
        setUI();
        setActions();
        updateUI();

        // The first load uses whatever text the layout gives tv_select_time; reload maps any text
        // other than the week or month label to "6month".
        reload();
    }



    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }

    void setUI()
    {
        btn_back = findViewById(R.id.btn_back);
        btn_te = findViewById(R.id.btn_te);
        btn_transfer = findViewById(R.id.btn_transfer);
        btn_redeemed = findViewById(R.id.btn_redeemed);
        btn_fc = findViewById(R.id.btn_fc);
        btn_fv = findViewById(R.id.btn_fv);

        rl_chooses = findViewById(R.id.rl_chooses);
        rl_earn = findViewById(R.id.rl_earn);
        ll_select = findViewById(R.id.ll_select);

        tv_te_count = findViewById(R.id.tv_te_count);
        tv_transfer_count = findViewById(R.id.tv_transfer_count);
        tv_redeemed_count = findViewById(R.id.tv_redeemed_count);
        tv_fc_count = findViewById(R.id.tv_fc_count);
        tv_fv_count = findViewById(R.id.tv_fv_count);
        tv_cb_count = findViewById(R.id.tv_cb_count);
        tv_week = findViewById(R.id.tv_week);
        tv_month = findViewById(R.id.tv_month);
        tv_6month = findViewById(R.id.tv_6month);
        tv_select_time = findViewById(R.id.tv_select_time);

        three_rl.add((RelativeLayout) findViewById(R.id.rl_te));
        three_rl.add((RelativeLayout) findViewById(R.id.rl_transfer));
        three_rl.add((RelativeLayout) findViewById(R.id.rl_redeemed));
        three_tv.add((TextView) findViewById(R.id.tv_te));
        three_tv.add((TextView) findViewById(R.id.tv_transfer));
        three_tv.add((TextView) findViewById(R.id.tv_redeemed));
        // These are the same TextViews as tv_te_count, tv_transfer_count and tv_redeemed_count, so
        // tab recoloring also recolors the totals that updateUI writes.
        three_ctv.add((TextView) findViewById(R.id.tv_te_count));
        three_ctv.add((TextView) findViewById(R.id.tv_transfer_count));
        three_ctv.add((TextView) findViewById(R.id.tv_redeemed_count));

        two_rl.add((RelativeLayout) findViewById(R.id.rl_fc));
        two_rl.add((RelativeLayout) findViewById(R.id.rl_fv));
        two_tv.add((TextView) findViewById(R.id.tv_fc));
        two_tv.add((TextView) findViewById(R.id.tv_fv));
        two_ctv.add((TextView) findViewById(R.id.tv_fc_count));
        two_ctv.add((TextView) findViewById(R.id.tv_fv_count));
        two_v.add( findViewById(R.id.v_fc));
        two_v.add( findViewById(R.id.v_fv));

        lv_from_view = findViewById(R.id.lv_from_view);
        lv_from_chat = findViewById(R.id.lv_from_chat);
        lv_transfer = findViewById(R.id.lv_transfer);
        lv_redeemed = findViewById(R.id.lv_redeemed);
        ll_time = findViewById(R.id.ll_time);

        // These labels must equal what time_filter writes, because reload identifies the period by
        // comparing text with the same getLA strings.
        tv_month.setText(SpaQall.getLA("en_419"));
        tv_6month.setText(SpaQall.getLA("en_420"));
    }

    /**
     * Hides every panel that belongs to any top tab, so rl_change_of_three can then show exactly
     * the panels of one tab.
     */
    void All_GONE()
    {
        rl_earn.setVisibility(View.GONE);
        lv_from_chat.setVisibility(View.GONE);
        lv_from_view.setVisibility(View.GONE);
        lv_redeemed.setVisibility(View.GONE);
        lv_transfer.setVisibility(View.GONE);
        ll_select.setVisibility(View.GONE);
        ll_time.setVisibility(View.GONE);
    }

    /**
     * Marks subtab _id (0 chat, 1 view) with black text and a visible underline view, and turns
     * the other gray with its underline gone. It touches neither rl_earn nor the top row. An _id
     * outside 0..1 grays both tabs and hides both lists. Any exception is logged and swallowed.
     */
    void rl_change_of_two(int _id) {
        try {
            for (int i = 0; i < two_rl.size(); i++) {

                if(i == _id) {
                    two_tv.get(i).setTextColor(getResources().getColor(R.color.black));
                    two_ctv.get(i).setTextColor(getResources().getColor(R.color.black));
                    two_v.get(i).setVisibility(View.VISIBLE);

                }
                else {
                    two_tv.get(i).setTextColor(getResources().getColor(R.color.gray));
                    two_ctv.get(i).setTextColor(getResources().getColor(R.color.gray));
                    two_v.get(i).setVisibility(View.GONE);
                }
            }

            // Only these two lines decide which earned list is visible; they apply whatever the
            // top tab is.
            lv_from_chat.setVisibility(_id==0? View.VISIBLE:View.GONE);
            lv_from_view.setVisibility(_id==1? View.VISIBLE:View.GONE);
        }
        catch (Exception ex) {
            All.Logd("1950=>"+ex.toString());
        }
    }

    /**
     * Example: _id 1 hides everything, shows only lv_transfer, gives the transfer tab the white
     * rounded background, and leaves the other tabs with no background, font_blue labels and white
     * counts. Exceptions are logged and swallowed.
     */
    void rl_change_of_three(int _id)
    {
        try {
            All_GONE();
            if (_id == 0) {
                rl_earn.setVisibility(View.VISIBLE);
                // Always shows the chat list, whatever subtab was underlined, so callers follow
                // this with rl_change_of_two to keep the underline and list in sync.
                lv_from_chat.setVisibility(View.VISIBLE);
                ll_select.setVisibility(View.VISIBLE);
            } else if (_id == 1) {
                lv_transfer.setVisibility(View.VISIBLE);
            } else if (_id == 2) {
                lv_redeemed.setVisibility(View.VISIBLE);
            }

            for (int i = 0; i < three_rl.size(); i++) {
                if(i==_id)
                {
                    three_rl.get(i).setBackground(ContextCompat.getDrawable(ct, R.drawable.sha_bg_cr4_white));
                    three_tv.get(i).setTextColor(getResources().getColor(R.color.blueLogin));
                    three_ctv.get(i).setTextColor(getResources().getColor(R.color.blueLogin));
                }
                else
                {
                    // A resource id of 0 removes the background entirely.
                    three_rl.get(i).setBackgroundResource(0);
                    three_tv.get(i).setTextColor(getResources().getColor(R.color.font_blue));
                    three_ctv.get(i).setTextColor(getResources().getColor(R.color.white));
                }
            }
        } catch (Exception ex) {
            All.Logd("1080=>"+ex.toString());
        }
    }

    void setActions()
    {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_te.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the subtab to chat so the underline matches the list that tab 0 just made
                // visible.
                rl_change_of_three(0);
                rl_change_of_two(0);
            }
        });
        btn_transfer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_change_of_three(1);
            }
        });
        btn_redeemed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rl_change_of_three(2);
            }
        });

        btn_fc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes only the subtab and leaves the top row as it is.
                rl_change_of_two(0);
            }
        });
        btn_fv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order matters: tab 0 shows the chat list, then the subtab call swaps it for
                // the view list.
                rl_change_of_three(0);
                rl_change_of_two(1);
            }
        });
        rl_chooses.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the period picker; time_filter or All_GONE hides it again.
                ll_time.setVisibility(View.VISIBLE);
            }
        });

        tv_week.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time_filter(0);
            }
        });
        tv_month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time_filter(1);
            }
        });
        tv_6month.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time_filter(2);
            }
        });
    }

    /**
     * Writes the localized label for _id (0 week, 1 month, 2 six months) into tv_select_time,
     * closes the picker and reloads. An _id outside 0..2 keeps the old label but still closes and
     * reloads.
     */
    void time_filter(int _id)
    {
        switch (_id)
        {
            case 0:
                tv_select_time.setText(SpaQall.getLA("en_207"));
                break;
            case 1:
                tv_select_time.setText(SpaQall.getLA("en_419"));
                break;
            case 2:
                tv_select_time.setText(SpaQall.getLA("en_420"));
                break;
        }

        ll_time.setVisibility(View.GONE);
        reload();
    }

    void reload()
    {
        // The dialog is shown before the request, and each path through OnFinish dismisses it.
        D_Loading d_loading = new D_Loading(ct);
        d_loading.show();

        Post post = new Post(ct, All.rootUrl+"/API.php?ReqType=Qoins_GetEarned");
        String _txt = tv_select_time.getText().toString();
        // Maps the label back to the request value. For example, text equal to getLA("en_419")
        // gives "month"; any text matching neither the week nor the month label gives "6month".
        String timeName = _txt.equals(SpaQall.getLA("en_207"))?"week":
                _txt.equals(SpaQall.getLA("en_419"))?"month":"6month";
        post.AddField("timeName", timeName);

        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String _response) {
                try {
                    // Expects an object with a boolean Result. On true it reads four arrays; on
                    // false it toasts Msg. A missing key throws a JSONException, which is logged,
                    // and the dialog is dismissed.
                    JSONObject jo = new JSONObject(_response);
                    boolean Result = jo.getBoolean("Result");
                    if(Result)
                    {
                        ja_redeemed = jo.getJSONArray("ja_redeemed");
                        ja_transfer = jo.getJSONArray("ja_transfer");
                        ja_fromChat = jo.getJSONArray("ja_fromChat");
                        ja_fromView = jo.getJSONArray("ja_fromView");

                        // Each call clears its list, refills it and attaches a new adapter, so
                        // data from the previous period is replaced.
                        updateUI_transfer();
                        updateUI_fromChat();
                        updateUI_redeemed();
                        updateUI_fromView();

                        // One-shot flag: it is reset here and opens the redeemed tab once the
                        // fresh data is in place.
                        if(Static_Data.is_redeem) {
                            Static_Data.is_redeem=false;
                            rl_change_of_three(2);
                        }

                        d_loading.dismiss();
                    }
                    else {
                        d_loading.dismiss();
                        All.toast(jo.getString("Msg"), ct);
                    }
                }
                catch (Exception ex)
                {
                    All.Logd("11946=>"+ex.toString());
                    d_loading.dismiss();
                }
            }
        };

        post.GO();
    }

    /**
     * Fills the totals from User.me.qoinsEarned, cast to double for DecimalFormat. It runs only
     * from onCreate, so reload does not change these numbers.
     */
    void updateUI()
    {
        tv_cb_count.setText(kunit.format((double)User.me.qoinsEarned.balance));

        tv_transfer_count.setText(kunit.format((double)User.me.qoinsEarned.transfer));
        tv_redeemed_count.setText(kunit.format((double)User.me.qoinsEarned.redeemed));
        tv_fc_count.setText(kunit.format((double)User.me.qoinsEarned.fromChat));
        tv_fv_count.setText(kunit.format((double)User.me.qoinsEarned.fromView));
        // The earned total is computed here as fromView plus fromChat, e.g. 1200 + 300 shows
        // "1,500".
        tv_te_count.setText(kunit.format((double)(User.me.qoinsEarned.fromView + User.me.qoinsEarned.fromChat)) );
    }

    /**
     * Reads al_transfer live, so the count and rows follow whatever the list holds when the
     * ListView draws. getView ignores convertView; it refreshes each Earn_Transfer with
     * updateUI_Transfer(ct) and returns the view that object keeps.
     */
    class Adapter_Transfer extends BaseAdapter {
        public Adapter_Transfer(Context c) {
        }
        public int getCount() {
            return al_transfer.size();
        }
        public Object getItem(int position) {
            return "";
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            Earn_Transfer earn = al_transfer.get(position);
            earn.updateUI_Transfer(ct);
            return earn.v_transfer;
        }
    }
    /**
     * Same pattern over al_redeemed: each Earn_Redeemed refreshes and returns its own v_redeemed.
     */
    class Adapter_Redeemed extends BaseAdapter {
        public Adapter_Redeemed(Context c) { }
        public int getCount() { return al_redeemed.size(); }
        public Object getItem(int position) {
            return "";
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            Earn_Redeemed earn = al_redeemed.get(position);
            earn.updateUI_Redeemed(ct);
            return earn.v_redeemed;
        }
    }
    /**
     * Same pattern over al_earn, returning each Earn_FromChat's own v_earn_info.
     */
    class Adapter_FromChat extends BaseAdapter {
        public Adapter_FromChat(Context c) { }
        public int getCount() {
            return al_earn.size();
        }
        public Object getItem(int position) {
            return "";
        }
        public long getItemId(int position) {
            return position;
        }
        public View getView(int position, View convertView, ViewGroup parent) {
            Earn_FromChat earn_info = al_earn.get(position);
            earn_info.updateUI_Earn_Info(ct);
            return earn_info.v_earn_info;
        }
    }
    /**
     * Same pattern over al_view, returning each Earn_FromView's own v_from_view.
     */
    class Adapter_FromView extends BaseAdapter {
        public Adapter_FromView(Context c) { }
        public int getCount() {
            return al_view.size();
        }

        public Object getItem(int position) {
            return "";
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            Earn_FromView view = al_view.get(position);
            view.updateUI_From_View(ct);
            return view.v_from_view;
        }
    }

    /**
     * Builds one Earn_FromChat per object in ja_fromChat, in array order. If ja_fromChat is null
     * or an element fails to parse, the exception ends the loop and the adapter step is skipped;
     * the error is logged.
     */
    void updateUI_fromChat()
    {
        try {
            al_earn.clear();
            for(int i = 0; i< ja_fromChat.length(); i++)
            {
                JSONObject jo = ja_fromChat.getJSONObject(i);
                Earn_FromChat earn = new Earn_FromChat();
                earn.setByJO(jo);
                al_earn.add(earn);
            }

            // A new adapter is attached on every reload, and the ListView then reads the
            // just-filled al_earn.
            Adapter_FromChat adapter = new Adapter_FromChat(ct);
            lv_from_chat.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        catch (Exception ex)
        {
            All.Logd("1005=>"+ex.toString());
        }
    }

    /**
     * Same rebuild for ja_fromView into al_view and lv_from_view, with the same exception
     * behavior.
     */
    void updateUI_fromView()
    {
        try {
            al_view.clear();
            for(int i = 0; i< ja_fromView.length(); i++)
            {
                JSONObject jo = ja_fromView.getJSONObject(i);
                Earn_FromView view = new Earn_FromView();
                view.setByJO(jo);
                al_view.add(view);
            }

            Adapter_FromView adapter = new Adapter_FromView(ct);
            lv_from_view.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        catch (Exception ex)
        {
            All.Logd("1004=>"+ex.toString());
        }
    }

    /**
     * Same rebuild for ja_redeemed into al_redeemed and lv_redeemed.
     */
    void updateUI_redeemed()
    {
        try {
            al_redeemed.clear();
            for(int i = 0; i< ja_redeemed.length(); i++)
            {
                JSONObject jo = ja_redeemed.getJSONObject(i);
                Earn_Redeemed redeemed = new Earn_Redeemed();
                redeemed.setByJO(jo);
                al_redeemed.add(redeemed);
            }

            Adapter_Redeemed adapter = new Adapter_Redeemed(ct);
            lv_redeemed.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        catch (Exception ex)
        {
            All.Logd("1006=>"+ex.toString());
        }
    }

    /**
     * Same rebuild for ja_transfer into al_transfer and lv_transfer.
     */
    void updateUI_transfer()
    {
        try {
            al_transfer.clear();
            for(int i = 0; i< ja_transfer.length(); i++)
            {
                JSONObject jo = ja_transfer.getJSONObject(i);
                Earn_Transfer transfer = new Earn_Transfer();
                transfer.setByJO(jo);
                al_transfer.add(transfer);
            }

            Adapter_Transfer adapter = new Adapter_Transfer(ct);
            lv_transfer.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
        catch (Exception ex)
        {
            All.Logd("1006=>"+ex.toString());
        }
    }
}
