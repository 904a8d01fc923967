/*
 * Shows one chat room's message history. onCreate builds the views and the settings sheet, wires
 * the listeners, then reload fetches the room's messages into al_msg, and Adapter_Msg draws each
 * one on the left or right according to swap. onResume copies the room from the settings sheet
 * into SpaQall.TempRoom and room, so UpdateUI and every handler that reads room depend on it
 * having run. Liking the room, marking all messages as notes and translating every message are
 * each a POST whose reply updates room or al_msg and redraws. Translation stores each message's
 * translated text by index, then TrsUI switches the list between original and translated text.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_Chat_History extends AppCompatActivity {
    Context ct = this;
    View vRoot;
    RelativeLayout rl_like,rl_menu,rl_talker,rl_CP;
    ImageView iv_go_bottom;
    Button btn_back,btn_menu,btn_like;
    TextView tv_likeCount,tv_CP_name,tv_talker_name,tv_title;
    LinearLayout ll_room_tag;
    ListView lv_msg;
    ArrayList<ChatMsg> al_msg = new ArrayList<>();
    ChatRoom room;//room宣告
    /**
     * Stays null until reload's reply arrives; TrsUI and CreateAllNote call notifyDataSetChanged
     * on it, so they need that reply first.
     */
    Adapter_Msg adapter_msg;

    /**
     * Created in setUI; setActions and onResume reach into its fields, so setUI has to run before
     * both.
     */
    D_Chat_History_Setting D_Setting;

    Boolean swap = false; //兩個聊天用戶誰是發起者，左或右不一定

    Boolean before_trs = false;//進來查聊天紀錄，是不是以前翻好的

    Boolean is_translation = false;//是否已完成翻譯
    Boolean trs_mode = false;//是否顯示翻譯文字
    /**
     * Set from reload's reply. The confirm dialog shows it cut to an int (12.8 shows as 12), while
     * Translation sends the full double.
     */
    double trsFee_shouldPay = 0;//翻譯所有歷史聊天紀錄要付的費用
    double trsFee_paid = 0;//翻譯所有歷史聊天紀錄已付的費用
    Boolean trsSouldPay = false;//是否需付翻譯費

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chat_history);
        // Order matters: setUI creates D_Setting before setActions attaches listeners to its
        // buttons, and reload runs last because its reply writes to lv_msg and D_Setting.rl_trs.
        InitUI();
        setUI();
        setActions();
        reload();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity as SpaQall.ctnow every time it comes to the front.
        SpaQall.ctnow = this;
        // room is only assigned here, so code that runs from onCreate (reload) reads
        // SpaQall.TempRoom directly instead. Act_Report clears TempRoom when it closes and another
        // history (from Act_Chatting_Search) sets its own, so the settings sheet's room puts it back.
        SpaQall.TempRoom = D_Setting.room;
        room = SpaQall.TempRoom;//取得目前聊天室
        UpdateUI();
        D_Setting.updateUI();//tv_title
    }
    @Override
    protected void onStop() {
        super.onStop();
        // Flips the shared ChatMsg.all_flag on every stop, so two stops bring it back to its
        // earlier value.
        ChatMsg.all_flag = !ChatMsg.all_flag;
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // is_from_public picks which room title UpdateUI shows; it is reset when this screen is
        // destroyed.
        Static_Data.is_from_public = false;
    }

    void InitUI(){
        // The window's root view, passed to InitLanUI here and to room.updateUI in UpdateUI.
        vRoot = findViewById(android.R.id.content).getRootView();
        SpaQall.InitLanUI(ct,vRoot);
    }
    void setUI(){

        btn_back = findViewById(R.id.btn_back);
        btn_menu = findViewById(R.id.btn_menu);
        btn_like = findViewById(R.id.btn_like);
        ll_room_tag = findViewById(R.id.ll_room_tag);

        rl_like = findViewById(R.id.rl_like);
        rl_menu = findViewById(R.id.rl_menu);
        rl_talker = findViewById(R.id.rl_talker);
        rl_CP = findViewById(R.id.rl_CP);

        tv_title = findViewById(R.id.tv_title);
        tv_likeCount = findViewById(R.id.tv_likeCount);

        lv_msg = findViewById(R.id.lv_msg);
        iv_go_bottom = findViewById(R.id.iv_go_bottom);

        tv_CP_name = findViewById(R.id.tv_CP_name);
        tv_talker_name = findViewById(R.id.tv_talker_name);

        // Default title until UpdateUI replaces it with the room's own title.
        tv_title.setText(SpaQall.getLA("en_186"));

        D_Setting = new D_Chat_History_Setting(ct);//初始化設定視窗
    }
    void setActions(){

        // After the room is renamed from the settings sheet, the sheet closes and the header is
        // redrawn with the new title.
        D_Setting.Chat_Title.lsn = new D_Change_Chat_Title.LSN() {
            @Override
            public void Update_Title() {
                D_Setting.dismiss();
                UpdateUI();
            }
        };

        D_Setting.btn_room_trs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Once the messages are translated, the button only toggles between original and
                // translated text and sends no new request.
                if (is_translation)
                {
                    TrsUI();
                }
                else
                {
                    if (!before_trs)//進來查聊天紀錄，沒被翻譯過
                    {
                        // A room not translated before asks for confirmation first; "####" in the
                        // en_558 text is replaced by the fee as an int, and only OK starts
                        // Translation.
                        D_YN transfer = new D_YN(ct);
                        transfer.tv_title.setText(SpaQall.getLA("en_121"));
                        String ss = SpaQall.getLA("en_558");
                        transfer.tv_subTitle.setText(ss.replace("####",""+(int)trsFee_shouldPay));
                            transfer.iv_photo.setImageResource(R.mipmap.remind);
                            transfer.lsn = new D_YN.LSN() {
                                @Override
                                public void run_ok() {
                                    transfer.dismiss();
                                    Translation();
                                }
                            };
                            transfer.show();
                    }
                    else Translation();

                }

            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                D_Setting.animation_show();
            }
        });
        btn_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                like();
            }
        });
        iv_go_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posting waits until the list has laid out its rows; on an empty list the index
                // passed is -1.
                lv_msg.post(new Runnable() {
                    @Override
                    public void run() {
                        lv_msg.setSelection(al_msg.size()-1);//跳到最後元素
                    }
                });
            }
        });

        rl_CP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Puts the CP user in SpaQall.TempUser just before opening Act_Profile; rl_talker
                // below does the same with the talker.
                SpaQall.TempUser = room.CP;
                Intent it = new Intent(ct,Act_Profile.class);
                ct.startActivity(it);
            }
        });
        rl_talker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpaQall.TempUser = room.talker;
                Intent it = new Intent(ct,Act_Profile.class);
                ct.startActivity(it);
            }
        });
        // rl_menu, which the screen finds and gives nothing else to do, opens the chat help pages.
        rl_menu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ct, Act_ChatFunction.class));
            }
        });
        // Starts the tag row empty; UpdateUI refills it from room.ar_talkerTag.
        ll_room_tag.removeAllViews();
    }
    void UpdateUI(){
        // Reads room, which is only set in onResume.
        room.updateUI(ct,vRoot);//更新聊天室顯示
        User rp = room.talker;User cp = room.CP;

        // Each name is consdata.name when consdata exists, otherwise the plain username.
        tv_talker_name.setText(rp.consdata==null ? rp.username : rp.consdata.name);
        tv_CP_name.setText(cp.consdata==null ? cp.username : cp.consdata.name);


        // Rooms opened from a public list show room.title, others titleListMe; an empty title
        // falls back to the en_186 text in both the header and the sheet.
        String title = Static_Data.is_from_public ? room.title : room.titleListMe;
        tv_title.setText(
                title.equals("") ? SpaQall.getLA("en_186") : title
        );

        D_Setting.tv_title.setText(
                title.equals("") ? SpaQall.getLA("en_186") : title
        );

        // A blue-sky background marks a liked room and a gray one marks an unliked room; like()
        // applies the same choice after each toggle.
        rl_like.setBackground(ContextCompat.getDrawable(ct,room.isLike ? R.drawable.sha_bg_cr40_bluesky : R.drawable.sha_bg_cr16_gray_9e));

        // Cleared first so that repeated calls from onResume and the rename listener do not add
        // the same tags again.
        ll_room_tag.removeAllViews();
        for (Tag x :room.ar_talkerTag)
        {
            x.setUI(ct,true,20);
            ll_room_tag.addView(x.v);
        }
    }
    void reload(){
        // Any exception in the reply, including a missing key, is only logged, which leaves the
        // list empty and the adapter unset.
        D_Loading load = new D_Loading(ct);load.show();
        Post post = new Post(ct,All.rootUrl + "/API.php?ReqType=ChatMsg_List");
        post.AddField("chatRoomId",SpaQall.TempRoom.id+"");
        post.postListener = new Post.PostListener() {

            @Override
            public void OnFinish(String s) {
                try{
                    // Dismissed before parsing so the dialog closes even when the reply is not
                    // valid JSON.
                    load.dismiss();
                    JSONObject je = new JSONObject(s);
                    if (je.getBoolean("Result"))
                    {
                        JSONArray ja_chatMsg = je.getJSONArray("ja_chatMsg");
                        swap = je.getBoolean("swap");

                        before_trs = je.getBoolean("is_trs");//已翻過
                        trsSouldPay = je.getBoolean("trsSouldPay");
                        trsFee_shouldPay = je.getDouble("trsFee_shouldPay");
                        trsFee_paid = je.getDouble("trsFee_paid");


                        // setData appends without clearing al_msg; reload runs once, from
                        // onCreate.
                        setData(ja_chatMsg);//copy chatMsg al_msg
                        adapter_msg = new Adapter_Msg(ct);
                        lv_msg.setAdapter(adapter_msg);
                        // Static_Data.move_msg_id is set by the search screen before it opens this
                        // one; an id not in the list leaves the scroll position alone.
                        Move_to_msg(Static_Data.move_msg_id);
                        // The translate entry is hidden when the room has no messages or the
                        // user's first language has canTrs false.
                        D_Setting.rl_trs.setVisibility(
                                ja_chatMsg.length()==0 || !User.me.al_lan.get(0).canTrs ? View.GONE : View.VISIBLE);
                    }
                    else  All.toast(je.getString("Msg"),ct);
                }catch (Exception ex){All.Logd("19463=>"+ex.toString());}
            }
        };
        post.GO();
    }
    void setData(JSONArray ja_msg){
        // Each message is parsed on its own, so a bad entry is logged and skipped while the rest
        // are still added in order.
        for (int i=0;i<ja_msg.length();i++)
        {
            try{
                JSONObject je = ja_msg.getJSONObject(i);

                ChatMsg m = new ChatMsg();
                m.setByJO(je);
                al_msg.add(m);

            }catch (Exception ex){All.Logd("0018=> "+ex.toString());}
        }
    }
    void like(){//按讚聊天室
        // Sends only the room id; the reply's isLike gives the new state.
        D_Loading load = new D_Loading(ct);load.show();
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ChatRoom_Like");
        post.AddField("chatRoomId",room.id+"");
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String s) {
                try{
                    load.dismiss();
                    JSONObject je = new JSONObject(s);
                    if (je.getBoolean("Result"))
                    {
                        // The count is adjusted from its old value, not read from the reply: with
                        // likeCount 5, isLike true gives 6 and false gives 4.
                        int likeCount = room.likeCount;
                        //跟後台更新
                        room.isLike = je.getBoolean("isLike");
                        room.likeCount = room.isLike ? likeCount+1 : likeCount-1;

                        tv_likeCount.setText(""+room.likeCount);
                        rl_like.setBackground(ContextCompat.getDrawable(ct,
                                room.isLike ? R.drawable.sha_bg_cr40_bluesky : R.drawable.sha_bg_cr16_gray_9e));
                    }
                    else All.toast(je.getString("Msg"),ct);
                }catch (Exception ex){All.Logd("194602=>"+ex.toString());}
            }
        };
        post.GO();
    }
    /**
     * One row per al_msg entry. getView inflates a fresh view on every call, and each call also
     * refreshes the message's photo and chatter flag from room before drawing.
     */
    class Adapter_Msg extends BaseAdapter{

        public Adapter_Msg(Context ct) {
        }

        @Override
        public int getCount() {
            return al_msg.size();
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
            ChatMsg m = al_msg.get(i);
            // Uses the CP's photo when the CP sent the message, otherwise the talker's photo.
            m.photoUrl = room.CP.Id == m.senderId ? room.CP.photoUrl_128 : room.talker.photoUrl_128;
            // True only when the current user is one of the two room members; only those messages
            // get the AllNote listener below.
            m.isChatter = (room.CP.Id == User.me.Id) || (room.talker.Id == User.me.Id);

            // With swap false, talker messages go left and CP messages right; swap true reverses
            // this.
            Boolean is_left = swap != (room.talker.Id==m.senderId);
            View rView = LayoutInflater.from(ct).inflate(is_left?R.layout.v_msg_left:R.layout.v_msg_right,null);
            m.updateUI(ct,rView);
            if (m.isChatter)
            {
                m.lsn = new ChatMsg.LSN() {
                    @Override
                    public void AllNote() {
                        CreateAllNote();
                    }

                    @Override
                    public void StatusChange() {

                    }
                };
            }
            // When the last row is drawn for a viewer who is not a member and lacks
            // isFullChatView, the en_426 toast appears, and it appears again each time that row is
            // redrawn.
            if (i == al_msg.size() - 1)//最後一個
            {
                if (!m.isChatter &&!User.me.isFullChatView)
                {
                    is_show_remind = true;
                    All.toast(SpaQall.getLA("en_426"),ct);
                }
            }

            return rView;
        }
    }
    /**
     * On success, every loaded message gets isNote set and the list is redrawn; on failure the
     * server's Msg is shown as a toast.
     */
    void CreateAllNote(){
        D_Loading load = new D_Loading(ct);load.show();
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ChatNote_AddAll");
        post.AddField("chatRoomId",SpaQall.TempRoom.id+"");
        post.postListener = new Post.PostListener() {

            @Override
            public void OnFinish(String s) {
                try{
                    load.dismiss();
                    JSONObject je = new JSONObject(s);
                    if (je.getBoolean("Result"))
                    {
                        All.toast(SpaQall.getLA("en_370"),ct);
                        for (int i=0;i<al_msg.size();i++)
                        {
                            al_msg.get(i).isNote = true;
                        }
                        adapter_msg.notifyDataSetChanged();

                    }
                    else  All.toast(je.getString("Msg"),ct);
                }catch (Exception ex){All.toast("Update NetWork error 080=>"+ex.toString(),ct);}
            }
        };
        post.GO();
    }
    /**
     * Index of the message to scroll to, or -1 for none; it is a field so the posted Runnable can
     * read it.
     */
    Integer move_pos = -1;
    void Move_to_msg(int msgid){
        move_pos = -1;

        for (int i=0;i<al_msg.size();i++)
        {
            // The first message with a matching id wins.
            if (al_msg.get(i).id==msgid)
            {
                move_pos = i;
                break;
            }
        }

        if(move_pos != -1)
        {
            lv_msg.post(new Runnable() {
                @Override
                public void run() {
                    lv_msg.setSelection(move_pos);
                }
            });
        }

    }
    Boolean is_show_remind = false;
    void TrsUI(){
        // Each call flips the mode and its label, so Translation calling this once leaves
        // translated text showing and the next tap shows the original again.
        trs_mode = !trs_mode;
        D_Setting.tv_trs.setText(
                SpaQall.getLA(trs_mode?"en_453":"en_32")
        );
        // Switches every message between its translated text (other_trs) and its original text
        // (org_msg) before the list is redrawn.
        for (int i=0;i<al_msg.size();i++)
        {
            al_msg.get(i).e_mode = trs_mode ? ChatMsg.E_Mode.other_trs : ChatMsg.E_Mode.org_msg;
        }
        adapter_msg.notifyDataSetChanged();
        D_Setting.dismiss();
    }
    void Translation(){//翻譯所有msg
        // The target language is the user's first language, so al_lan must not be empty.
        String myLan = User.me.al_lan.get(0).code;

        Post post = new Post(ct,All.rootUrl + "/API.php?ReqType=Dict_Get");

        post.AddField("dstLng",myLan +"");
        post.AddField("trsFee",trsFee_shouldPay +"");
        post.AddField("chatRoomId",room.id +"");
        post.AddField("callFor","pcTrs");
        
        // One ja_navText[] field per message, in al_msg order, so reply index i matches al_msg
        // index i. A message without text (a voice message) sends an empty one.
        for (int i=0;i<al_msg.size();i++){
            post.AddField("ja_navText[]",al_msg.get(i).text == null ? "" : al_msg.get(i).text);
        }


        // The dialog is shown only after every field has been added.
        D_Loading load = new D_Loading(ct);load.show();
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String s) {
                try{
                    load.dismiss();
                    JSONObject je = new JSONObject(s);
                    if (je.getBoolean("Result"))
                    {
                        JSONArray ja_Dict = je.getJSONArray("ja_Dict");
                        // Reply entry i is written to al_msg entry i. A reply longer than al_msg
                        // makes get(i) throw; the exception is only logged, entries before it stay
                        // filled, and is_translation stays false.
                        for (int i=0;i<ja_Dict.length();i++){
                            JSONObject jsonObject = ja_Dict.getJSONObject(i);
                            String trsText = jsonObject.getString("trsText");
                            al_msg.get(i).other_TrsText = trsText;
                        }
                        // Set before TrsUI so that later taps on the translate button only toggle
                        // the view.
                        is_translation = true;
                        TrsUI();
                    }
                    else  All.toast(je.getString("Msg"),ct);
                }catch (Exception ex){All.Logd("819463=>"+ex.toString());}
            }
        };
        post.GO();
    }
}
