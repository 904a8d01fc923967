/*
 * Shows an action sheet for one chat message that offers to copy its text, its translation or
 * both, to add a note to it, and to save its image to the gallery. In the constructor, setUI binds
 * views, and setActions wires taps and hides rows that do not fit the message's type, mode and
 * note state. While shown, the dialog is registered with SpaQall.addDialog, and it is unregistered
 * on dismiss. Each action closes the sheet only on success; a failure leaves it open with a toast
 * or a log entry.
 */
package com.android.spaqall;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import org.json.JSONObject;

public class D_Chat_Option extends Dialog {
    Dialog me = this;
    Context ct;
    RelativeLayout
            rl_trs,
            rl_nav,
            rl_block,
            rl_note,
            rl_all_note,
            rl_both,
            rl_img;
    Button
            btn_note,
            btn_copy,
            btn_nav_copy,
            btn_trs_copy,
            btn_all_note,
            btn_img;

    /**
     * The message acted on; its view msg.v must be set, since CreateNote and saveToGallery look up
     * views inside it.
     */
    ChatMsg msg;
    public D_Chat_Option(Context ct, ChatMsg msg) {
        super(ct, android.R.style.Theme_Translucent_NoTitleBar);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_chat_option);

        this.ct = ct;
        this.msg = msg;

        InitUI();
        setUI();
        setActions();
    }

    void InitUI(){

        View vw = findViewById(android.R.id.content).getRootView();
        SpaQall.LanUI(ct, vw, new int[] {375, 376, 377, 381, 382});
    }

    void setUI(){

        // Pairs SpaQall.addDialog on show with SpaQall.removeDialog on dismiss, so each showing is
        // matched by one removal.
        me.setOnShowListener(new OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                SpaQall.addDialog(me);
            }
        });

        me.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                SpaQall.removeDialog(me);
            }
        });

        rl_block = (RelativeLayout) findViewById(R.id.rl_block);
        rl_trs = (RelativeLayout) findViewById(R.id.rl_trs);
        rl_nav = (RelativeLayout) findViewById(R.id.rl_nav);
        rl_note = (RelativeLayout) findViewById(R.id.rl_note);
        rl_all_note = (RelativeLayout) findViewById(R.id.rl_all_note);
        rl_both = (RelativeLayout) findViewById(R.id.rl_both);
        rl_img = (RelativeLayout) findViewById(R.id.rl_img);

        btn_note = (Button) findViewById(R.id.btn_note);
        btn_copy = (Button) findViewById(R.id.btn_copy);
        btn_nav_copy = (Button) findViewById(R.id.btn_nav_copy);
        btn_trs_copy = (Button) findViewById(R.id.btn_trs_copy);
        btn_all_note = (Button) findViewById(R.id.btn_all_note);
        btn_img = (Button) findViewById(R.id.btn_img);
    }

    void setActions(){
        rl_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                me.dismiss();
            }
        });

        btn_note.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateNote(ct);
            }
        });

        btn_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joins the original and the translation with a newline; for example, text "Hi"
                // and trsText "Hola" are copied as two lines.
                Copy(msg.text + "\n" + msg.trsText);
            }
        });

        btn_nav_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Copy(msg.text);
            }
        });

        btn_trs_copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Copy(msg.trsText);
            }
        });

        btn_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveToGallery();
            }
        });

        // A message counts as translated when its type is trsText or trsVoice, or when its mode is
        // other_trs, whatever its type.
        Boolean isTrs = msg.e_type == ChatMsg.E_Type.trsText || msg.e_type == ChatMsg.E_Type.trsVoice ||msg.e_mode == ChatMsg.E_Mode.other_trs;
        Boolean isImg = msg.e_type == ChatMsg.E_Type.img;
        Boolean isNavVoice = msg.e_type == ChatMsg.E_Type.navVoice;

        // Note rows show only for messages whose isChatter is true and that are not noted yet, so
        // a noted message cannot be noted again from here.
        rl_note.setVisibility(msg.isChatter && !msg.isNote? View.VISIBLE: View.GONE);
        rl_all_note.setVisibility(msg.isChatter && !msg.isNote? View.VISIBLE: View.GONE);
        rl_both.setVisibility(isTrs ? View.VISIBLE: View.GONE);
        // Copying the original is hidden for img and navVoice messages; an img message whose mode
        // is not other_trs shows only rl_img among the copy and image rows.
        rl_nav.setVisibility(isImg || isNavVoice ? View.GONE: View.VISIBLE);
        rl_trs.setVisibility(isTrs ? View.VISIBLE: View.GONE);
        rl_img.setVisibility(isImg ? View.VISIBLE: View.GONE);

    }

    /**
     * Creates a note with empty text for msg.id. On success it sets msg.isNote and shows the
     * iv_noted mark on the message view, so the note rows stay hidden the next time a sheet opens
     * for that message.
     */
    void CreateNote(final Context ct){

        final D_Loading load = new D_Loading(ct);
        load.show();

        Post p = new Post(ct, All.rootUrl + "/API.php?ReqType=ChatNote_Create");
        p.AddField("text", "");
        p.AddField("msgId", "" + msg.id);
        p.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String value) {
                try {

                    // Closed before parsing, so the spinner goes away on every reply, including
                    // ones that end in the catch.
                    load.dismiss();
                    JSONObject obj = new JSONObject(value);
                    if (obj.getBoolean("Result") == true) {
                        All.toast(SpaQall.getLA("en_369"), ct);
                        msg.isNote = true;
                        msg.v.findViewById(R.id.iv_noted).setVisibility(msg.isNote? View.VISIBLE: View.GONE);
                        me.dismiss();

                    } else {
                        All.toast(obj.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    All.toast("Update NetWork error 080=>" + e.toString(), ct);
                }
            }
        };
        p.GO();
    }


    /**
     * Copies as plain text with a null label; the toast and dismiss run only if nothing before
     * them threw, and otherwise the sheet stays open and the error is only logged.
     */
    void Copy(String txt){
        try{
            ClipboardManager clipboard = (ClipboardManager )
                    ct.getSystemService(ct.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, txt);
            clipboard.setPrimaryClip(clip);
            All.toast(SpaQall.getLA("en_581"), ct);
            me.dismiss();
        }catch (Exception e){
            All.Logd("137171=>" + e.toString());
        }
    }


    private void saveToGallery() {
        try {

            ImageView iv_img = (ImageView) msg.v.findViewById(R.id.iv_img);

            // The drawing cache gives a bitmap of iv_img as it is currently drawn, at the view's
            // on-screen size.
            iv_img.setDrawingCacheEnabled(true);
            Bitmap bitmap = iv_img.getDrawingCache();

            ContentResolver contentResolver = ct.getContentResolver();
            // insertImage returns null when it fails, and that case is turned into an exception so
            // the catch shows the error. The title is "SpaQall_" plus the current time in
            // milliseconds.
            if (MediaStore.Images.Media.insertImage(contentResolver, bitmap, "SpaQall_" + System.currentTimeMillis(), "") == null) {
                throw new Exception("insertImage returned null");
            }

            me.dismiss();

            All.toast(SpaQall.getLA("en_581"), ct);
        }catch (Exception e){
            All.Logd("06=>" + e.toString());
            All.toast("Save image error 06=>" + e.toString(), ct);
        }
    }
}
