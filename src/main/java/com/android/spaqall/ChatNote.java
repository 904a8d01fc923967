/*
 * Models a note attached to a chat. setByJO fills the note from JSON and can parse an embedded
 * message through ChatMsg.setByJO. updateUI binds the note row, offers edit, delete and copy to
 * the owner, and embeds the message's own view. update and delete post to the server API and
 * report success through lsn; after a successful update the note first refills itself from the
 * note the server returns.
 */
package com.android.spaqall;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class ChatNote {
    /**
     * msgId stays 0 when the JSON has a null msgId.
     */
    int userId, msgId,id;
    String  createTime,Hour_system_time,text,timeFromStart;
    ChatMsg msg;
    /**
     * The owner is told when this note is removed or changed on the server; the default no-op
     * instance lets both be called without a null check.
     */
    interface LSN{
        public void remove();
        public void update();
    }

    LSN lsn =new LSN() {
        @Override
        public void remove() {

        }
        @Override
        public void update() {

        }
    };



    /**
     * Unlike ChatMsg, the whole parse shares one try, so the first missing key among id, userId,
     * createTime, text or timeFromStart stops the rest and leaves the later fields unchanged.
     */
    void setByJO(JSONObject jo){
        try{
            id= jo.getInt("id");
            userId = jo.getInt("userId");
            createTime = jo.getString("createTime");
            text =  jo.getString("text");
            timeFromStart =  jo.getString("timeFromStart");

            if(!jo.isNull("msgId"))
                msgId = jo.getInt("msgId");

            if(!jo.isNull("msg")) {
                msg = new ChatMsg();
                msg.setByJO(jo.getJSONObject("msg"));
            }

            // For a createTime shaped like "YYYY-MM-DD HH:MM:SS", this keeps the "YYYY-MM-DD
            // HH:MM" part.
            Hour_system_time =createTime.substring(0,16);
        }catch(Exception ex){All.Logd("08021=>"+ex.toString());}

    }

    void updateUI(Context ct, View rootView){

        ImageView iv_delete = rootView.findViewById(R.id.iv_delete);
        ImageView iv_edit = rootView.findViewById(R.id.iv_edit);
        ImageView iv_copy = rootView.findViewById(R.id.iv_copy);
        TextView tv_time = rootView.findViewById(R.id.tv_time);
        TextView tv_text = rootView.findViewById(R.id.tv_text);
        RelativeLayout rl_msg = rootView.findViewById(R.id.rl_msg);


        tv_text.setText(text);
        tv_time.setText(timeFromStart);

        // Only the note's author sees edit and delete, and copy also needs an attached message.
        Boolean isMine = (userId== User.me.Id);
        //  set visibility
        iv_delete.setVisibility(isMine?View.VISIBLE:View.GONE);
        iv_edit.setVisibility(isMine?View.VISIBLE:View.GONE);
        iv_copy.setVisibility(isMine && msg!=null?View.VISIBLE:View.GONE);

        iv_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    ClipboardManager clipboard = (ClipboardManager) ct.getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the attached message's text, or an empty string when it has none, and
                    // confirms with a toast.
                    ClipData clip = ClipData.newPlainText(null, msg.text!=null?msg.text:"");
                    clipboard.setPrimaryClip(clip);
                    All.toast(SpaQall.getLA("en_581"),ct);

                }catch(Exception ex){All.Logd("171=>"+ex.toString());}
            }
        });


        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // delete runs only after the user confirms in the yes/no dialog.
                D_YN  yn_d= new D_YN(ct);
                yn_d.tv_title.setText(SpaQall.getLA("en_172"));
                yn_d.tv_subTitle.setText(SpaQall.getLA("en_173"));
                yn_d.iv_photo.setImageResource(R.mipmap.delete_car);
                yn_d.lsn = new D_YN.LSN() {
                    @Override
                    public void run_ok() {
                        delete(ct);
                        yn_d.dismiss();
                    }
                };
                yn_d.show();
            }
        });


        iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                D_YN_Text  d_yn =new D_YN_Text(ct);
                d_yn.tv_title.setText(SpaQall.getLA("en_436"));
                d_yn.et_text.setText(text);
                d_yn.btn_send.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Blank or whitespace-only input is ignored and the dialog stays open;
                        // otherwise the trimmed text is sent.
                        if(d_yn.et_text.getText().toString().trim().isEmpty()) return;
                        String text =d_yn.et_text.getText().toString().trim();
                        update(ct,text);
                        d_yn.dismiss();
                    }
                });
                d_yn.show();
            }
        });


        if(msg!=null){


            // if note view is add in list view then to initiate the note view must be remove befor add the view.

            // handle the list view adapter
            rl_msg.removeAllViews();
            // A fresh message view is inflated on each bind, and the earlier removeAllViews clears
            // the one left by a previous bind of a reused row.
            View msg_v = LayoutInflater.from(ct).inflate(R.layout.v_msg_left,null);
            RelativeLayout msglayout  = msg_v.findViewById(R.id.rl_msg);
            ImageView iv_img  =msg_v.findViewById(R.id.iv_img);
            // Must run before the long-click overrides below. ChatMsg.updateUI attaches ChatOption
            // to long presses, and these handlers replace it with ones that only consume the
            // press, so an embedded message shows no options.
            msg.updateUI(ct,msg_v);

            // remove the option
            msglayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });

            // remove the option
            iv_img.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    return true;
                }
            });

            rl_msg.addView(msg_v);
        }
    }


    /**
     * Posts noteId and the new text to ChatNote_Update. The loading dialog is dismissed first in
     * the callback, so it closes even if the reply cannot be parsed. On Result true the note
     * reloads from the returned "note" object and then calls lsn.update; otherwise the server's
     * Msg is shown.
     */
    void update(Context ct,String text){

        D_Loading d_loading = new D_Loading(ct);
        d_loading.show();

        Post post  = new Post(ct, All.rootUrl+"/API.php?ReqType=ChatNote_Update");
        post.AddField("noteId",id+"");
        post.AddField("text",text);
        post.postListener =new Post.PostListener() {
            @Override
            public void OnFinish(String rawData) {
                try{
                    d_loading.dismiss();


                    JSONObject jo =new JSONObject(rawData);
                    if(jo.getBoolean("Result")) {
                        All.toast(SpaQall.getLA("en_435"),ct);
                         jo =jo.getJSONObject("note");
                        setByJO(jo);
                        lsn.update();
                    }
                    else All.toast(jo.getString("Msg"),ct);

                }catch(Exception ex){All.Logd("1800=>"+ex.toString());}
            }
        };
        post.GO();


    }

    /**
     * Posts noteId to ChatNote_Delete. On Result true it shows a toast and calls lsn.remove so the
     * owner can drop the row; otherwise the server's Msg is shown, and parse errors are only
     * logged.
     */
    void delete(Context ct){
        D_Loading d_loading = new D_Loading(ct);
        d_loading.show();

        Post post  = new Post(ct, All.rootUrl+"/API.php?ReqType=ChatNote_Delete");
        post.AddField("noteId",id+"");
        post.postListener =new Post.PostListener() {
            @Override
            public void OnFinish(String rawData) {
                try{
                    d_loading.dismiss();

                    JSONObject jo =new JSONObject(rawData);
                    if(jo.getBoolean("Result")) {
                        All.toast(SpaQall.getLA("en_735"),ct);
                        lsn.remove();
                    }
                    else All.toast("Failed to delete "+ jo.getString("Msg"),ct);

                }catch(Exception ex){All.Logd("18177=>"+ex.toString());}
            }
        };
        post.GO();

    }
}
