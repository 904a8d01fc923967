/*
 * Referral screen with two tabs: one shares the user's own referral code, the other enters another
 * user's code to bind. State comes from User.me: refCode is displayed and shared, codeInputable
 * picks between the bind input and a bound message, and HaveZecCode decides whether binding first
 * asks for confirmation. UpdateUI redraws from User.me on create and again after a successful
 * bind, which replaces User.me with the server's copy.
 */
package com.android.spaqall;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class Act_Invite extends AppCompatActivity {

    /**
     * The activity itself, used as the Context for dialogs, toasts and posts from inside
     * listeners.
     */
    Context ct=this;

    Button btn_back;

    View v_invite,v_code;
    TextView tv_copy,tv_invite,tv_bind;
    LinearLayout ll_invite_block,ll_code_block,ll_bind_block;
    RelativeLayout rl_invite,rl_code,rl_copy_btn,rl_done_btn;
    EditText et_text;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_invite);
        InitUI();
        setUI();
        setActions();
        UpdateUI();
    }
    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow=this;
    }

    void InitUI(){
        View v_root= findViewById(android.R.id.content).getRootView();
        SpaQall.InitLanUI(ct,v_root);

        //特殊前處理
        ((TextView)findViewById(R.id.tv_bind)).setText(SpaQall.getLA("en_467"));
    }
    void setUI(){
        btn_back=(Button)findViewById(R.id.btn_back);
        tv_copy=(TextView)findViewById(R.id.tv_copy);
        tv_invite=(TextView)findViewById(R.id.tv_invite);
        tv_bind=(TextView)findViewById(R.id.tv_bind);
        rl_invite=(RelativeLayout)findViewById(R.id.rl_invite);
        rl_code=(RelativeLayout)findViewById(R.id.rl_code);
        rl_done_btn=(RelativeLayout)findViewById(R.id.rl_done_btn);
        rl_copy_btn=(RelativeLayout)findViewById(R.id.rl_copy_btn);
        ll_invite_block=(LinearLayout)findViewById(R.id.ll_invite_block);
        ll_code_block=(LinearLayout)findViewById(R.id.ll_code_block);
        ll_bind_block=(LinearLayout)findViewById(R.id.ll_bind_block);
        et_text=(EditText)findViewById(R.id.et_text);
        v_invite=findViewById(R.id.v_invite);
        v_code=findViewById(R.id.v_code);


    }


    void setActions(){

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rl_copy_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String s1=SpaQall.getLA("en_758");
                String s2=SpaQall.getLA("en_759");
                String s3=SpaQall.getLA("en_760");
                // The Android link is followed by a full-width space before its label, while the
                // iOS link uses an ordinary space.
                String iA=All.androidLink+"　(Android Link)";
                String Ios=All.iOSLink+" (IOS Link)";


                // Builds the text as s1, blank line, s2, blank line, s3, newline, then the Android
                // link, the iOS link and the web root, each separated by a blank line. Every
                // "XXXX" anywhere in that combined text is then replaced by the user's refCode.
                String s=s1+"\n\n"+s2+"\n\n"+s3+"\n"+iA+"\n\n"+Ios+"\n\n"+All.rootUrl_web;
                s=s.replace("XXXX",User.me.refCode);

                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT,s );
                shareIntent.setType("text/plain");
                // A chooser with a null title lets the user pick any app that accepts plain-text
                // ACTION_SEND.
                Intent chooser = Intent.createChooser(shareIntent, null);
                startActivity(chooser);
            }
        });

        rl_done_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                check();
            }
        });

        rl_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View_invite(true);
            }
        });
        rl_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View_invite(false);
            }
        });

        // A long press copies the displayed code as plain text with no label and confirms with a
        // toast. Returning true consumes the event, so no click follows it.
        tv_invite.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                try{
                    ClipboardManager clipboard = (ClipboardManager)ct.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText(null,tv_invite.getText().toString());
                    clipboard.setPrimaryClip(clip);

                    All.toast(SpaQall.getLA("en_581"),ct);

                }catch (Exception e){All.Logd("137171=>"+e.toString());}
                return true;
                }
        });
    }
    void UpdateUI(){

        // Exactly one of the two is visible: the input block when the user may still enter a code,
        // otherwise the bound message.
        ll_bind_block.setVisibility(User.me.codeInputable? View.VISIBLE:View.GONE);
        tv_bind.setVisibility(User.me.codeInputable? View.GONE:View.VISIBLE);

        // Concatenating with "" turns refCode into text whatever its type.
        tv_invite.setText(""+User.me.refCode);

    }

    /**
     * Copies s to the clipboard as plain text with no label and confirms with the localized toast;
     * errors are only logged.
     */
    void Copy(String s){
        try{
            ClipboardManager clipboard = (ClipboardManager)ct.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null,s);
            clipboard.setPrimaryClip(clip);

            All.toast(SpaQall.getLA("en_581"),ct);

        }catch (Exception e){All.Logd("7171=>"+e.toString());}
    }


    /**
     * true shows the invite tab's indicator and block and hides the code tab's pair; false does
     * the opposite.
     */
    void View_invite(Boolean b){
        v_invite.setVisibility(b? View.VISIBLE:View.GONE);
        ll_invite_block.setVisibility(b? View.VISIBLE:View.GONE);
        v_code.setVisibility(b? View.GONE:View.VISIBLE);
        ll_code_block.setVisibility(b? View.GONE:View.VISIBLE);
    }

    void check(){

        final String code=et_text.getText().toString().trim();

        // The confirmation dialog appears only when the trimmed input is exactly 20 characters and
        // the user has HaveZecCode. Any other input, including an empty one, goes straight to
        // done.
        if(code.length()==20 && User.me.HaveZecCode){

            final D_YN dyn=new D_YN(ct);
            dyn.tv_title.setText(SpaQall.getLA("en_121"));
            dyn.tv_subTitle.setText(SpaQall.getLA("en_814"));
            dyn.iv_photo.setImageResource(R.mipmap.remind);
            // Only the OK path is overridden; the dialog is dismissed before the bind request is
            // posted.
            dyn.lsn=new D_YN.LSN() {
                @Override
                public void run_ok() {
                    dyn.dismiss();
                    done(code);
                }
            };
            dyn.show();
        }else {
            done(code);
        }

    }

    /**
     * Posts the code to User_Bind. The server's Msg is toasted whatever the Result. On success,
     * User.me is overwritten from userMe and UpdateUI runs, so the bind block hides if
     * codeInputable becomes false.
     */
    void done(String code){
        D_Loading load=new D_Loading(ct);
        load.show();
        Post post=new Post(ct,All.rootUrl+"/API.php?ReqType=User_Bind");
        post.AddField("refCode",code);
        post.postListener=new Post.PostListener() {
            @Override
            public void OnFinish(String re) {
                try{
                    load.dismiss();

                    JSONObject jo=new JSONObject(re);

                    All.toast(jo.getString("Msg"),ct);
                    if(jo.getBoolean("Result")){
                        JSONObject userMe=jo.getJSONObject("userMe");
                        User.me.setByJO(userMe);

                        UpdateUI();
                    }

                }catch (Exception e){All.Logd("1603=>"+e.toString());All.toast(e.toString(),ct);}
            }
        };
        post.GO();
    }
}
