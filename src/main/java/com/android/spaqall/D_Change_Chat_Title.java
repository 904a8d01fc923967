/*
 * Dialog for renaming a chat room. It reads the room from SpaQall.TempRoom, prefills the current
 * title and posts the new one. When the user is the room's CP, titleCP is the title shown and
 * changed; otherwise title is. On success it updates the room and then notifies lsn.
 */
package com.android.spaqall;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

public class D_Change_Chat_Title extends Dialog {
    Context ct;
    Dialog me=this;
    ChatRoom room;
    /**
     * Must be assigned by the caller before a rename succeeds, because the success path calls it
     * without a null check.
     */
    LSN lsn;
    Button btn_send,btn_cancel;
    TextView tv_title;
    EditText et_text;
    public D_Change_Chat_Title(Context c) {
        super(c, android.R.style.Theme_Translucent_NoTitleBar);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_translation_result);
        ct=c;
        // TempRoom must be set before construction. setByJO later changes this same object, so
        // other holders of it see the new title.
        room= SpaQall.TempRoom;
        InitUI();
        setUI();
        setActions();
        setCancelable(false);
        tv_title.setText(SpaQall.getLA(room.CP.Id== User.me.Id ?"en_433":"en_352"));
    }
    void InitUI() {View dia_v = this.findViewById(android.R.id.content).getRootView();
        SpaQall.LanUI(ct, dia_v, new int[]{44,179});
    }
    void setUI(){
        btn_send=findViewById(R.id.btn_send);
        btn_cancel=findViewById(R.id.btn_cancel);
        tv_title=findViewById(R.id.tv_title);
        et_text =findViewById(R.id.et_text);
    }
    void setActions(){
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Dismisses the dialog.
                me.dismiss();
            }
        });
        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Change_title(et_text.getText().toString());
            }
        });
        et_text.setText(room.CP.Id== User.me.Id ?room.titleCP:room.title);
    }
    void Change_title(String t){
        // Blank input is ignored without any message; non-blank text is sent untrimmed.
        if(t.trim().isEmpty()){return;}
        final D_Loading D = new D_Loading(ct);D.show();
        String reqType=("ChatRoom_SetTitle");
        if(User.me.Id==room.CP.Id) reqType=("ChatRoom_SetTitleCP");
        Post post =new Post(ct,All.rootUrl+"/API.php?ReqType="+reqType);
        post.AddField("chatRoomId",room.id+"");
        if(User.me.Id==room.CP.Id){post.AddField("titleCP",t+"");}
        else{post.AddField("title",t+"");}
        post.postListener=new Post.PostListener(){@Override public void OnFinish(String s) {
            try {
                D.dismiss();
                JSONObject jo=new JSONObject(s);
                if(jo.getBoolean("Result")){
                    JSONObject jo_r=jo.getJSONObject("chatRoom");
                    // The returned room is also stored in Static_Data, and the dialog closes
                    // before the listener runs.
                    Static_Data.jo_Updated_Room =jo_r;
                    room.setByJO(jo_r);
                    me.dismiss();
                    lsn.Update_Title();
                }else{All.toast("147171=>"+jo.getString("Msg"),ct);}
            }catch(Exception e){All.Logd("1856_775=>"+e.toString());}
        }};
        post.GO();
    }
    interface LSN{
        void Update_Title();
    }
}
