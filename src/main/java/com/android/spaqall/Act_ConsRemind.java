/*
 * Lists the reminders attached to the chat room in SpaQall.TempRoom and lets the user add one.
 * reload fetches the full list, rebuilds al_remind on success and notifies Adapter_Remind, which
 * draws each ConsRemind into its own row. RemindCreate posts the typed text and then calls reload,
 * so the list shown always comes from the server rather than being patched locally.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_ConsRemind extends AppCompatActivity {
    Context ct = this;
    ChatRoom Room;

    Button btn_back, btn_done;
    EditText et_text;
    TextView tv_title;
    ListView lv_remind;

    ArrayList<ConsRemind> al_remind = new ArrayList<>();

    Adapter_Remind adapter_remind;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_consremind);
        Room = SpaQall.TempRoom;
        setUI();
        setActions();
        // setActions must create the adapter before reload runs, because reload's callback
        // notifies it.
        reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }

    void setUI() {
        View vRoot = findViewById(android.R.id.content).getRootView();
        btn_back =  (Button) findViewById(R.id.btn_back);
        btn_done =  (Button) findViewById(R.id.btn_done);
        lv_remind =   (ListView) findViewById(R.id.lv_remind);
        tv_title =   (TextView) findViewById(R.id.tv_title);
        et_text =   (EditText) findViewById(R.id.et_text);

        // The title shows the username of Room.talker.
        tv_title.setText(Room.talker.username);

        SpaQall.LanUI(ct, vRoot, new int[]{168, 1060, 1109});

        et_text.setHint(SpaQall.getLA("en_562").replace("####", "50"));

    }

    void setActions() {

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RemindCreate();
            }
        });

        adapter_remind = new Adapter_Remind();
        lv_remind.setAdapter(adapter_remind);
    }

    /**
     * The list is cleared only once a successful reply arrives, so a failed request leaves the old
     * rows on screen.
     */
    void reload() {
        D_Loading D = new D_Loading(ct);
        D.show();
        Post P = new Post(ct, All.rootUrl + "/API.php?ReqType=ConsRemind_List");
        P.AddField("chatRoomId", Room.id  + "");
        P.postListener=new Post.PostListener() {
            @Override
            public void OnFinish(String response) {
                try {
                    D.dismiss();
                    JSONObject jo = new JSONObject(response);
                    if (jo.getBoolean("Result")){
                        al_remind.clear();
                        JSONArray ja_consRemind = jo.getJSONArray("ja_consRemind");
                        for (int i = 0; i < ja_consRemind.length(); i++) {
                            JSONObject jo_consRemind = ja_consRemind.getJSONObject(i);
                            ConsRemind consRemind = new ConsRemind();
                            consRemind.setByJO(jo_consRemind);
                            al_remind.add(consRemind);
                        }
                        adapter_remind.notifyDataSetChanged();
                    } else {All.toast(jo.getString("Msg"), ct);}
                } catch (Exception e) {
                    All.Logd("10273=>"+e.toString());
                }
            }
        };
        P.GO();
    }

    void RemindCreate() {
        // Blank or whitespace-only text sends nothing.
        if (et_text.getText().toString().trim().isEmpty()) return;
        String context = et_text.getText().toString().trim();
        // The field is emptied as soon as the request is built, before the reply comes back.
        et_text.setText("");
        D_Loading D = new D_Loading(ct);
        D.show();
        Post P = new Post(ct, All.rootUrl + "/API.php?ReqType=ConsRemind_Create");
        P.AddField("chatRoomId", Room.id  + "");
        P.AddField("context", context);
        P.postListener=new Post.PostListener() {
            @Override
            public void OnFinish(String response) {
                try {
                    D.dismiss();
                    JSONObject jo = new JSONObject(response);
                    if (jo.getBoolean("Result")){

                        // Reloads the whole list so the new reminder appears exactly as the server
                        // lists it.
                        reload();

                    } else {All.toast(jo.getString("Msg"), ct);}
                } catch (Exception e) {
                    All.Logd("10273=>"+e.toString());
                }
            }
        };
        P.GO();
    }

    /**
     * One reminder row. Its fields stay null when the JSON lacks them or holds null.
     */
    class ConsRemind{

        String createTime, context;

        void setByJO(JSONObject jo) {
            // Each field is read in its own try, so a bad createTime does not stop context from
            // loading.
            try {
                if (!jo.isNull("createTime"))createTime = jo.getString("createTime");
            } catch (Exception e) {
                All.Logd("7870=>"+e.toString());
            }
            try {
                if (!jo.isNull("context"))this.context = jo.getString("context");
            } catch (Exception e) {
                All.Logd("4196=>"+e.toString());
            }
        }

        /**
         * Looks the views up inside the given row and skips any id the row does not contain.
         */
        void updateUI(Context ct, View vRoot) {
            TextView tv_ConsRemind_time = (TextView) vRoot.findViewById(R.id.tv_ConsRemind_time);
            TextView tv_ConsRemind_context = (TextView) vRoot.findViewById(R.id.tv_ConsRemind_context);
            if (tv_ConsRemind_time!=null)
                tv_ConsRemind_time.setText(createTime);
            if (tv_ConsRemind_context!=null)
                tv_ConsRemind_context.setText(context);
        }
    }

    class Adapter_Remind extends BaseAdapter {

        public Adapter_Remind(){}

        @Override
        public int getCount() {
            return al_remind.size();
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
         * Inflates a new row on every call and ignores convertView. It then fills the row from
         * al_remind by position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v1 = LayoutInflater.from(ct).inflate(R.layout.v_consremind, null);
            al_remind.get(position).updateUI(ct, v1);
            return v1;
        }
    }
}
