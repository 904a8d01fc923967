/*
 * On creation, posts a Qpon_GetValid request with no fields. For each entry in the reply's ja_qpon
 * array it stores a Qpon and adds a row to ll_list showing its translated name, value and time
 * limit. A false Result toasts the server's message with a fixed prefix; any exception is both
 * logged and toasted.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the user's currently valid qpons from the server into all_qpon and lists them.
 */
public class Act_Valid_Qpon extends AppCompatActivity {

    Context ct = this;
    User user;
    /**
     * Filled in reply order, alongside the rows of ll_list; nothing in this class reads it back.
     */
    ArrayList<Qpon> all_qpon = new ArrayList<Qpon>();

    //UI..
    Button btn_back;
    LinearLayout ll_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_valid_qpon);

        setUI();
        setActions();
        reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }

    //UI...
    void setUI(){
        btn_back = findViewById(R.id.btn_back);
        ll_list = findViewById(R.id.ll_list);
        // Clears anything the layout placed in ll_list, so it holds only rows added by reload.
        ll_list.removeAllViews();
    }
    void setActions(){
        btn_back.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    void reload(){
        D_Loading load = new D_Loading(ct);
        // Dismissed first in OnFinish, before any parsing, so a bad reply still closes it.
        load.show();
        Post post = new Post(ct, All.rootUrl+"/API.php?ReqType=Qpon_GetValid");
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String js) {
                try {
                    load.dismiss();
                    JSONObject jo = new JSONObject(js);
                    if(jo.getBoolean("Result")){
                        JSONArray ja_qpon = jo.getJSONArray("ja_qpon");
                        // Rows are added inside the loop, so if one entry fails to parse, the rows
                        // before it stay shown and the rest are skipped.
                        for (int i=0;i<ja_qpon.length();i++){
                            JSONObject jo_qpon = ja_qpon.getJSONObject(i);
                            Qpon qpon = new Qpon();
                            qpon.setByJO(jo_qpon);
                            all_qpon.add(qpon);
                            // One row a qpon: its name, value and time limit.
                            View row = LayoutInflater.from(ct).inflate(R.layout.v_qoins_yellow, null);
                            ((TextView) row.findViewById(R.id.tv_name)).setText(SpaQall.getLA(qpon.name));
                            ((TextView) row.findViewById(R.id.tv_value)).setText("" + qpon.value);
                            ((TextView) row.findViewById(R.id.tv_time)).setText(qpon.timeLimit);
                            ll_list.addView(row);
                        }
                    }else{
                        All.toast("1415=>"+jo.getString("Msg"), ct);
                    }
                }catch (Exception e){
                    // Errors here are shown to the user as well as logged, both with the same
                    // prefix.
                    All.Logd("18=>"+e.toString());
                    All.toast("18=>"+e.toString(), ct);
                }
            }
        };
        post.GO();
    }
}
