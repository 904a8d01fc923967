/*
 * Lets the user pick one language for the current chat room from User.me.al_lan and send that
 * choice to the server. onCreate takes the room from SpaQall.TempRoom and the preselected code
 * from Static_Data.use_lancode, then builds one row per language. The rows share the all_cb and
 * all_tv lists and the setcode field, so picking one row unchecks every other row. Submitting
 * posts setcode together with the user's role in the room. Only a reply whose "Result" is true
 * writes the code back to Static_Data.use_lancode and closes the screen.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class Act_Language extends AppCompatActivity{
    Context ct = this;

    ChatRoom Room;

    Button btn_back,btn_submit;
    LinearLayout ll_list;

    User user;
    /**
     * all_cb and all_tv are filled in step by update_UI, so index j in both lists belongs to the
     * same row. The click handlers rely on that pairing to reset checkbox and text colour
     * together.
     */
    ArrayList<CheckBox> all_cb = new ArrayList<>();
    ArrayList<TextView> all_tv = new ArrayList<>();

    /**
     * Holds the currently selected language code and starts from the stored one; an empty string
     * means nothing is chosen yet, and set_lan refuses to send in that case.
     */
    String setcode = "";
    /**
     * True when the current user is the room's CP; set_lan turns it into the "CP" or "talker" role
     * field.
     */
    Boolean Room_isCP =  false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_language);

        Room = SpaQall.TempRoom;
        setcode = Static_Data.use_lancode;
        // Room must already be placed in SpaQall.TempRoom before this activity starts, because
        // Room.CP is dereferenced here during onCreate.
        Room_isCP = Room.CP.Id == User.me.Id;

        InitUI();
        setUI();
        setActions();
        // setUI has to run before update_UI, since update_UI adds its rows to the ll_list that
        // setUI looks up.
        update_UI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }

    void InitUI(){
        View act_v = findViewById(android.R.id.content).getRootView();
        SpaQall.LanUI(ct,act_v, new int[]{38,39,142});
    }

    void setUI(){
        btn_back = findViewById(R.id.btn_back);
        btn_submit = findViewById(R.id.btn_submit);

        ll_list = findViewById(R.id.ll_list);
        ll_list.removeAllViews();

    }

    void setActions(){
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                set_lan();
            }
        });
    }

    void update_UI(){
        try {
            User me = User.me;
            // Builds one row per entry of me.al_lan, so an empty list shows no rows. An exception
            // stops adding further rows and is only logged.
            for(int i=0;i<me.al_lan.size();i++){
                View row = LayoutInflater.from(ct).inflate(R.layout.row_select_lan, null);
                TextView tv_lan = row.findViewById(R.id.tv_lan);
                CheckBox cb = row.findViewById(R.id.cb);
                String code = me.al_lan.get(i).code;
                RelativeLayout rl_block = row.findViewById(R.id.rl_block);
                tv_lan.setText(me.al_lan.get(i).name);

                all_cb.add(cb);
                all_tv.add(tv_lan);

                // The checkbox behaves as a single choice: clearing every row and then rechecking
                // this one means a tap on an already checked box leaves it checked instead of
                // toggling it off.
                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for(int j=0;j<all_cb.size();j++){
                            all_cb.get(j).setChecked(false);
                            all_tv.get(j).setTextColor(getResources().getColor(R.color.gray_font));
                        }
                        cb.setChecked(true);
                        tv_lan.setTextColor(getResources().getColor(R.color.bluesky));
                        setcode = code;
                    }
                });

                // A tap anywhere on the row block does the same selection, but only when this row
                // is not already checked.
                rl_block.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(!cb.isChecked()) {
                            for (int j=0;j<all_cb.size();j++){
                                all_cb.get(j).setChecked(false);
                                all_tv.get(j).setTextColor(getResources().getColor(R.color.gray_font));
                            }
                            cb.setChecked(true);
                            tv_lan.setTextColor(getResources().getColor(R.color.bluesky));
                            setcode = code;
                        }
                    }
                });

                // Preselects the row that matches the stored code. If no row matches, none is
                // checked while setcode still holds the old code, which a submit would send
                // unchanged.
                if(setcode.equals(code)){
                    cb.setChecked(true);
                    tv_lan.setTextColor(getResources().getColor(R.color.bluesky));
                }

                ll_list.addView(row);
            }
        }
        catch (Exception e){
            All.Logd("update_UI: 1721"+e.toString());
        }

    }

    void set_lan(){
        if(setcode.equals("")){
            All.toast("Choose a language",ct);
            return;
        }

        Post post = new Post(ct,All.rootUrl+"/API.php?ReqType=ChatRoom_lanChange");
        post.AddField("chatRoomId",Room.id+"");
        post.AddField("doTrans","1");
        post.AddField("lanCode", setcode);
        // The server gets "CP" when the user is the room's CP and "talker" otherwise.
        String str_user_role = Room_isCP ? "CP":"talker";
        post.AddField("userRole", str_user_role);
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String json) {
                try{
                    JSONObject root = new JSONObject(json);
                    // The stored code changes only on success; a false result shows the server's
                    // Msg, and a reply that fails to parse is logged and shown as a toast.
                    if(root.getBoolean("Result")){
                        Static_Data.use_lancode = setcode;
                        finish();
                    }
                    else{
                        All.toast("1165=>"+root.getString("Msg"),ct);
                    }
                }
                catch (Exception e){
                    All.Logd("1318=>"+e.toString());
                    All.toast("1318=>"+e.toString(),ct);
                }
            }
        };
        post.GO();
    }
}
