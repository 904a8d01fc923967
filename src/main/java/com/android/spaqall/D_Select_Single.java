/*
 * Shows a titled list of JSON objects, one row per array element, each with its name field and a
 * select button that passes the whole element to the lsn callback. The constructor only finds the
 * views; the list appears once a caller passes the array to loadList.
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
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;

public class D_Select_Single extends Dialog
{
    Context ct;
    Dialog me = this;
    TextView tv_title;
    ListView lv_ss;
    /**
     * The adapter reads this field directly for its count and its rows and keeps no copy of its
     * own.
     */
    JSONArray ja;

    public D_Select_Single(Context _ct)
    {
        super(_ct, android.R.style.Theme_Translucent_NoTitleBar);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.d_select_single);

        ct = _ct;

        setUI();
    }

    void setUI()
    {
        tv_title = findViewById(R.id.tv_title);
        lv_ss = findViewById(R.id.lv_ss);
    }

    void loadList(JSONArray _ja)
    {
        // The array is stored before the adapter is set, because setting the adapter makes the
        // ListView call getCount, which reads ja.
        ja = _ja;

        Adapter_SS adapter_ss;
        adapter_ss = new Adapter_SS(ct);
        lv_ss.setAdapter(adapter_ss);
    }

    class Adapter_SS extends BaseAdapter
    {
        private LayoutInflater myInflater;

        public Adapter_SS(Context context)
        {
            myInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount()
        {
            return ja.length();
        }

        @Override
        public Object getItem(int i)
        {
            return "";
        }

        @Override
        public long getItemId(int i)
        {
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent)
        {
            // A new row is inflated on every call without using convertView; a missing name leaves
            // the layout's text in place and is only logged.
            View v = myInflater.inflate(R.layout.row_ss, null);
            TextView tv_name = v.findViewById(R.id.tv_name);
            Button btn_select = v.findViewById(R.id.btn_select);
            try {
                tv_name.setText(ja.getJSONObject(position).getString("name"));
            } catch (Exception e) {
                All.Logd("0314=>"+e.toString());
            }

            btn_select.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    try {
                        // The final position captures each row's own index, so each button selects
                        // its own element; a failed lookup shows an error toast.
                        lsn.run_select(ja.getJSONObject(position));
                    } catch (Exception e) {
                        All.toast("error 1520", ct);
                        All.Logd("1520=>"+e.toString());
                    }
                }
            });
            return v;
        }
    }

    /**
     * A no-op default; a caller assigns its own to react to a selection, and a selection does not
     * close the dialog.
     */
    LSN lsn = new LSN()
    {
        @Override
        public void run_select(Object obj)
        {

        }
    };
    interface LSN
    {
        void run_select(Object obj);
    }
}
