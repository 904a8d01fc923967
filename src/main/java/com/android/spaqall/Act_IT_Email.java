/*
 * Collects a name, a company email, a confirmation of that email and an employee id, and posts
 * them to the EapActReq_Create request. Email and confirmation are required; the two emails are
 * not compared here. On success a message dialog shows the server's Msg, and tapping it closes
 * both the dialog and the screen. A failure Result shows Msg as a toast, and any exception in the
 * callback shows a fixed toast.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class Act_IT_Email extends AppCompatActivity {


    Context ct = this;
    Button btn_back,btn_done;
    EditText et_name,et_email,et_check,et_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_it_email);

        InitUI();
        setUI();
        setActions();
    }
    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }
    @Override
    protected void onStop() {
        super.onStop();

    }
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
    void InitUI(){
        View layout = findViewById(android.R.id.content).getRootView();
        TextView tv_warn = findViewById(R.id.tv_warn);
        SpaQall.InitLanUI(ct,layout);

        // The warning text joins two language entries with a blank line between them.
        String s = SpaQall.getLA("en_1032")+"\n\n"+SpaQall.getLA("en_1033");
        tv_warn.setText(s);
    }
    void setUI(){
        // The layout resizes when the keyboard opens, so the fields and the done button stay
        // reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        btn_back = findViewById(R.id.btn_back);
        btn_done = findViewById(R.id.btn_done);
        et_name = findViewById(R.id.et_name);
        et_email = findViewById(R.id.et_email);
        et_check = findViewById(R.id.et_check);
        et_id = findViewById(R.id.et_id);
    }
    void setActions(){
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
    }
    void done(){
        // Only email and confirmation are checked; an empty name or id is still sent as an empty
        // string.
        Boolean b1 = et_email.getText().toString().trim().isEmpty();
        Boolean b2 = et_check.getText().toString().trim().isEmpty();

        if(b1||b2){
            // Returns before the loading dialog is created, so nothing is sent.
            All.toast("資料尚未填寫完整",ct);
            return;
        }

        D_Loading d_loading = new D_Loading(ct);
        d_loading.show();
        Post p = new Post(ct, All.rootUrl+"/API.php?ReqType=EapActReq_Create");

        p.AddField("compEmail",et_email.getText().toString().trim());
        p.AddField("emailConfirm",et_check.getText().toString().trim());
        p.AddField("realName",et_name.getText().toString().trim());
        p.AddField("employId",et_id.getText().toString().trim());

        p.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String s) {
                try{
                    // Dismissed before parsing, so the dialog closes even when the response is
                    // invalid.
                    d_loading.dismiss();
                    JSONObject o = new JSONObject(s);
                    if(o.getBoolean("Result")){
                        D_Message d_message = new D_Message(ct);
                        d_message.tv_title.setText(o.getString("Msg"));
                        // Tapping the message closes it and ends this screen in the same step.
                        d_message.rl_block.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                d_message.dismiss();
                                finish();
                            }
                        });
                        d_message.show();
                    }else{
                        All.toast(o.getString("Msg"),ct);
                    }
                }catch (Exception e){
                    // Non-JSON text or a missing Result or Msg key lands here: it is logged, and
                    // the fixed toast is shown.
                    All.Logd("102766=>"+e.toString());
                    All.toast("資料傳送失敗，請稍後再試",ct);
                }
            }
        };
        p.GO();
    }
}
