/*
 * Sends the typed email address in a User_ForgetPW request and reports the outcome. On success a
 * confirmation dialog appears, and tapping its button closes the activity; a Result of false shows
 * the server message as a toast and keeps the screen open for another try.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class Act_Forgot_Password extends AppCompatActivity {
    Context ct = this;
    EditText et_text;
    Button btn_back,btn_done;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_forgot_password);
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
        View mView = findViewById(android.R.id.content).getRootView();
        int[] dis_Ids={
                17,
                38,
                47,
                686,
        };
        SpaQall.LanUI(ct,mView,dis_Ids);
    }

    void setUI(){
        // The window resizes rather than pans when the keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        btn_back = findViewById(R.id.btn_back);
        btn_done = findViewById(R.id.btn_done);

        et_text = findViewById(R.id.et_text);

    }

    void setActions(){
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                done();
            }
        });
    }

    void done(){
        D_Loading load = new D_Loading(ct);
        load.show();

        Post post = new Post(ct,All.rootUrl+"/API.php?ReqType=User_ForgetPW");
        // The field text is sent as typed, with no local check; an empty box still issues the
        // request.
        post.AddField("Email",et_text.getText().toString());
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String result) {
                try{
                    // Dismissed first, so the loading dialog closes even if parsing throws.
                    load.dismiss();
                    JSONObject jo = new JSONObject(result);
                    if(jo.getBoolean("Result")){
                        D_OK ok = new D_OK(ct);
                        ok.tv_title.setText(SpaQall.getLA("en_17"));
                        ok.tv_subTitle.setText(SpaQall.getLA("en_49"));
                        ok.iv_icon.setImageResource(R.mipmap.remind);
                        // Only the OK button finishes this activity; the dialog must be
                        // acknowledged before the screen closes.
                        ok.btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ok.dismiss();
                                finish();
                            }
                        });
                        ok.show();
                    }else{
                        All.toast(jo.getString("Msg"),ct);
                    }

                }catch (Exception ex){
                    // Parse or key errors are only logged; the loading dialog is already gone and
                    // the screen stays open.
                    All.Logd("819463=>"+ex.toString());
                }
            }
        };
        post.GO();


    }

}
