/*
 * Lets the user report one target, a chat room, another user or an OpenRequest, by ticking one or
 * more of five reasons and adding optional text. The target comes from SpaQall's Temp fields in
 * onCreate, and setUI then picks e_type from whichever is set. setActions and report both branch
 * on that choice, so setUI must run before them. report checks the input, posts it to the API
 * under a request type matching e_type, and closes the screen once the user taps the success
 * dialog.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class Act_Report extends AppCompatActivity {
    Context ct = this;

    Button btn_back,btn_submit;
    ChatRoom room;
    User user;
    OpenRequest or;
    EditText et_text,et_model;

    /**
     * Parallel lists: index k holds the k-th checkbox and the label beside it, and rl_(k+1) is the
     * row that toggles them. check, cb_check and the optId numbers all rely on the order in which
     * setUI fills these lists.
     */
    ArrayList<CheckBox> all_cb = new ArrayList<>();
    ArrayList<TextView> all_tv = new ArrayList<>();
    RelativeLayout rl_1,rl_2,rl_3,rl_4,rl_5;

    enum E_Type{
        user,room,or
    }
    /**
     * Set again in setUI from whichever target is present; this default only matters before that
     * runs.
     */
    E_Type e_type = E_Type.room;

    //////////////////////////////////////////////////////////////// system method \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // These static fields must be set before this activity starts. onDestroy clears them when
        // the screen closes, so each report screen needs them set again.
        room = SpaQall.TempRoom;
        user = SpaQall.TempUser;
        or = SpaQall.TempOR;

        // The layout must be set before InitUI and setUI, which look up its views.
        setContentView(R.layout.act_report);

        // Keeps the soft keyboard hidden when the screen opens, even though the screen has two
        // text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        InitUI();
        setUI();
        setActions();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Records this activity as the one in front each time it resumes, including when the user
        // comes back from another screen.
        SpaQall.ctnow = this;
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Clearing here keeps a later report screen from picking up a target that was left over
        // from this one. A screen only recreated (the device turned) keeps its target.
        if (isChangingConfigurations()) return;
        SpaQall.TempRoom = null;
        SpaQall.TempUser = null;
        SpaQall.TempOR = null;
    }

    //////////////////////////////////////////////////////////////// custom method \\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\\
    void InitUI()
    {
        // Passes the window's root view, so InitLanUI gets the whole screen rather than a single
        // widget.
        View all = findViewById(android.R.id.content).getRootView();

        SpaQall.InitLanUI(ct,all);
    }

    void setUI()
    {
        btn_back = findViewById(R.id.btn_back);
        btn_submit = findViewById(R.id.btn_submit);
        et_text = findViewById(R.id.et_text);
        et_model = findViewById(R.id.et_model);

        rl_1 = findViewById(R.id.rl_1);
        rl_2 = findViewById(R.id.rl_2);
        rl_3 = findViewById(R.id.rl_3);
        rl_4 = findViewById(R.id.rl_4);
        rl_5 = findViewById(R.id.rl_5);

        // Added in row order: the label at index k must belong to row k+1 so that check and
        // cb_check recolor the right text.
        all_tv.add((TextView) findViewById(R.id.tv_en_163));
        all_tv.add((TextView) findViewById(R.id.tv_en_164));
        all_tv.add((TextView) findViewById(R.id.tv_en_165));
        all_tv.add((TextView) findViewById(R.id.tv_en_544));
        all_tv.add((TextView) findViewById(R.id.tv_en_154));

        all_cb.add((CheckBox) findViewById(R.id.cb1));
        all_cb.add((CheckBox) findViewById(R.id.cb2));
        all_cb.add((CheckBox) findViewById(R.id.cb3));
        all_cb.add((CheckBox) findViewById(R.id.cb4));
        all_cb.add((CheckBox) findViewById(R.id.cb5));


        // Room wins over user, and user wins over or; when neither room nor user is set, e_type
        // falls to or.
        if (room != null){
            e_type = E_Type.room;
        }
        else if (user != null){
            e_type = E_Type.user;
        }
        else {
            e_type = E_Type.or;
        }
        et_text.setHint(SpaQall.getLA("en_167"));
        et_model.setHint(SpaQall.getLA("en_167"));
    }

    void setActions()
    {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                report();
            }
        });

        // Tapping anywhere on a row toggles its checkbox through check, with k running from 0 for
        // rl_1 to 4 for rl_5.
        rl_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                check(0);
            }
        });
        rl_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                check(1);
            }
        });
        rl_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                check(2);
            }
        });
        rl_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                check(3);
            }
        });
        rl_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                check(4);
            }
        });

        // A tap on the checkbox itself is handled separately: the widget has already flipped its
        // own state, so cb_check only recolors the label.
        all_cb.get(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                cb_check(0);
            }
        });
        all_cb.get(1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                cb_check(1);
            }
        });
        all_cb.get(2).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                cb_check(2);
            }
        });
        all_cb.get(3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                cb_check(3);
            }
        });
        all_cb.get(4).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                cb_check(4);
            }
        });

        // the fourth option is only shown to the owner of the reported room
        Boolean b;
        // The && stops before room is read unless the target is a room, so reports on users or on
        // or never touch room.
        b = (e_type == E_Type.room) && (room.CP.Id==User.me.Id);

        rl_4.setVisibility(b ? View.VISIBLE : View.GONE);
    }

    void check(final int k)
    {
        // b is the state before the toggle, so the color follows the new state. A box that was
        // checked becomes unchecked and its label turns gray_font; an unchecked box becomes
        // checked and its label turns bluesky.
        Boolean b = all_cb.get(k).isChecked();
        all_cb.get(k).setChecked(!b);

        all_tv.get(k).setTextColor(  b ? getResources().getColor(R.color.gray_font) : getResources().getColor(R.color.bluesky));
    }

    void cb_check(final int k)
    {
        // Here the click has already changed the box, so b is the new state and maps the other way
        // round from check: checked gives bluesky, unchecked gives gray_font.
        Boolean b = all_cb.get(k).isChecked();
        all_tv.get(k).setTextColor(  b ? getResources().getColor(R.color.bluesky) : getResources().getColor(R.color.gray_font));
    }

    String DeviceInfo()
    {
        try{
            String str = "";

            // Each line is the field name, "=> " and its value, ending with a newline.
            str += "Build.DEVICE=> " + Build.DEVICE + "\n";
            str += "Build.BRAND=> " + Build.BRAND + "\n";
            str += "Build.PRODUCT=> " + Build.PRODUCT + "\n";
            str += "Build.MODEL=> " + Build.MODEL + "\n";
            str += "Build.DISPLAY=> " + Build.DISPLAY + "\n";
            str += "Build.BOARD=> " + Build.BOARD + "\n";
            str += "BBuild.FINGERPRINT=> " + Build.FINGERPRINT + "\n";
            str += "Build.ID=> " + Build.ID + "\n";
            str += "Build.HOST=> " + Build.HOST + "\n";
            str += "Build.MANUFACTURER=> " + Build.MANUFACTURER + "\n";

            return str;
        }catch(Exception e){ All.Logd("996=>" + e.toString());return "error"; }
    }

    void report()
    {
        String s,s2;

        // Both texts are trimmed before the length test, so surrounding spaces don't count toward
        // the limit; empty text is allowed.
        s = et_text.getText().toString().trim();
        s2 = et_model.getText().toString().trim();

        // Either text over 200 characters stops here with a toast and nothing is sent; exactly 200
        // characters passes.
        if (s.length()>200 || s2.length()>200) { All.toast(SpaQall.getLA("en_167"),ct); return; }

        Boolean b = false;
        // At least one reason must be ticked; the loop stops at the first checked box.
        for (int i=0;i<all_cb.size();i++){
            if (all_cb.get(i).isChecked()){ b=true;break; }
        }

        if (!b){ All.toast(SpaQall.getLA("en_268"),ct);return; }

        String requestType;

        // The request type follows e_type, with room handled by default.
        switch (e_type){
            case user: requestType = "ReportUser_Create"; break;
            case or: requestType = "ReportOR_Create"; break;
            default: requestType = "ReportCR_Create"; break;
        }

        // The loading dialog is shown before the request and dismissed first thing in OnFinish.
        final D_Loading load = new D_Loading(ct);
        load.show();

        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=" + requestType);

        // Only the id field for the current target is sent, under a different name for each type.
        if (e_type == E_Type.user) post.AddField("reportedId", "" + user.Id);
        if (e_type == E_Type.or) post.AddField("orId", "" + or.id);
        if (e_type == E_Type.room) post.AddField("chatRoomId", "" + room.id);

        post.AddField("reporterId", "" + User.me.Id);
        post.AddField("description", s);
        post.AddField("model", s2);
        post.AddField("deviceBrand", Build.BRAND + "");

        // Each checked reason is sent as its 1-based position under the repeated key optId[]. For
        // example, with cb1 and cb3 checked the post carries optId[]=1 and optId[]=3.
        for (int i=0;i<all_cb.size();i++){
            if (all_cb.get(i).isChecked()) post.AddField("optId[]", "" + (i + 1));
        }

        post.postListener = new Post.PostListener()
        {
            @Override
            public void OnFinish(String ServerReturn)
            {
                try {
                    load.dismiss();
                    // The reply must be JSON with a boolean Result; if it isn't, the exception is
                    // logged and the screen stays open with no message.
                    JSONObject jo = new JSONObject(ServerReturn);
                    if (jo.getBoolean("Result")){
                        final D_Message dMsg = new D_Message(ct);
                        // The screen closes only after the user taps the dialog's rl_block, which
                        // also dismisses the dialog.
                        dMsg.rl_block.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dMsg.dismiss();
                                finish();
                            }
                        });
                        dMsg.show();
                    }else{
                        // On failure the server's Msg is shown and the form keeps its input, so
                        // the user can send again.
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception e) {All.Logd("18=>" + e.toString());}
            }
        };

        post.GO();

    }
}
