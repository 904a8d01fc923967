/*
 * Shows the cities from SpaQall.ja_city in a list dialog where each row toggles a check image,
 * allowing at most three selected cities. The constructor stores the caller's current cities in
 * al_NowCity, binds the views, then builds al_city from the shared JSON array, marking an entry
 * selected when its id matches one in al_NowCity. Adapter_City draws al_city, and its row buttons
 * flip City.isSelect in place, so al_city is the state that both the rows and CheckRange read. The
 * back button closes the dialog.
 */
package com.android.spaqall;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

public class D_City extends Dialog {
    /**
     * Lets the anonymous click listeners reach the dialog, since inside them this would mean the
     * listener.
     */
    Dialog me = this;
    Context ct;

    ArrayList<City> al_city = new ArrayList<>();
    ArrayList<City> al_NowCity = new ArrayList<>();

    Adapter_City adapter_city;
    ListView lv;

    Button btn_ok;
    Button btn_back;

    public D_City(Context context, ArrayList<City> al) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.d_city);

        // al_NowCity must be set before setActions runs, because CheckCityId reads it while
        // al_city is built.
        this.al_NowCity = al;
        this.ct = context;

        setUI();

        setActions();

    }

    void setUI() {
        View v = findViewById(android.R.id.content).getRootView();
        int ls[] = new int[]{1315, 1316};
        SpaQall.LanUI(ct ,v ,ls);

        lv = (ListView)findViewById(R.id.lv);
        btn_ok = (Button)findViewById(R.id.btn_ok);
        btn_back = (Button)findViewById(R.id.btn_back);
    }

    void setActions() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                me.dismiss();
            }
        });
        // An entry that fails to parse is logged and skipped, so al_city can be shorter than
        // ja_city.
        for (int i=0; i< SpaQall.ja_city.length() ; i++) {
            try {
                JSONObject jo = SpaQall.ja_city.getJSONObject(i);
                City city = new City();
                city.setByJO(jo);
                city.isSelect = CheckCityId(city.id);
                al_city.add(city);
            }catch (Exception e) {
                All.Logd("13=>" + e.toString());
            }
        }

        adapter_city = new Adapter_City();
        lv.setAdapter(adapter_city);
    }

    /**
     * Scans al_NowCity and returns true at the first entry whose id compares equal by ==; an empty
     * list gives false.
     */
    Boolean CheckCityId(Integer input_id) {
        for (int i=0 ; i< al_NowCity.size() ; i++) {
            if (input_id == al_NowCity.get(i).id) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts the selected cities in al_city and tests minLen <= count <= maxLen; for example, with
     * 2 selected, CheckRange(0, 2) is true.
     */
    Boolean CheckRange(int minLen, int maxLen) {
        int selectLen = 0;
        for (City c: al_city) {
            if (c.isSelect) selectLen+=1;
        }
        if (selectLen >= minLen && selectLen <= maxLen) {
            return true;
        }else {
            return false;
        }
    }

    class Adapter_City extends BaseAdapter {
        @Override
        public int getCount() {
            return al_city.size();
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
            final City c = al_city.get(i);

            View v = LayoutInflater.from(ct).inflate(R.layout.v_city_row ,null);

            TextView tv = (TextView)v.findViewById(R.id.tv);
            final ImageView iv = (ImageView)v.findViewById(R.id.iv);
            Button btn = (Button)v.findViewById(R.id.btn);

            tv.setText(c.name);
            iv.setImageResource(c.isSelect ? R.mipmap.checked_black : R.mipmap.uncheck_black);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A tap on a selected row always deselects it, while an unselected row is
                    // selected only when 0 to 2 are already chosen: with 2 selected a third gets
                    // in, and with 3 selected the en_1316 toast shows instead.
                    if(CheckRange(0 ,2) || c.isSelect) {
                        c.isSelect = !c.isSelect;
                        adapter_city.notifyDataSetChanged();
                    }else {
                        All.toast(SpaQall.getLA("en_1316") ,ct);
                    }
                }
            });

            return v;
        }
    }

}
