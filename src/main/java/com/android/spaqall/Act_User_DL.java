/*
 * Screen that posts a User_Download request with no fields when done is pressed. On success it
 * refreshes User.me from the returned user object and shows a mail dialog; that dialog's OK button
 * closes both the dialog and the screen. A false Result shows the server's message as a toast, and
 * an unparsable reply is only logged. InitUI applies translated text to the layout before setUI
 * and setActions look up views and attach handlers.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class Act_User_DL extends AppCompatActivity {

    Context ct = this;
    User user;
    //UI...
    Button btn_back, btn_done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_dl);

        InitUI();
        setUI();
        setActions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }

    //UI...
    void InitUI(){
        View v = findViewById(android.R.id.content).getRootView();
        // Passes the root of the whole window, so LanUI can reach every view, along with this
        // screen's set of numbers.
        SpaQall.LanUI(ct, v, new int[]{229,281,282,283});
    }
    void setUI(){
        btn_back = findViewById(R.id.btn_back);
        btn_done = findViewById(R.id.btn_done);
    }
    void setActions(){
        btn_back.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_done.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User_DL();
            }
        });
    }

    //Logic...
    void User_DL(){
        // Shown before the request and dismissed at the top of OnFinish, so any reply, good or
        // bad, closes it.
        D_Loading load = new D_Loading(ct);
        load.show();
        Post post = new Post(ct, All.rootUrl+"/API.php?ReqType=User_Download");
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String js) {
                try {
                    load.dismiss();
                    JSONObject jo = new JSONObject(js);
                    if(jo.getBoolean("Result")){
                        JSONObject joUser = jo.getJSONObject("user");
                        User.me.setByJO(joUser);

                        D_OK okMail = new D_OK(ct);
                        okMail.iv_icon.setImageResource(R.mipmap.mail);
                        okMail.tv_title.setText(SpaQall.getLA("en_283"));
                        okMail.tv_subTitle.setText(SpaQall.getLA("en_284"));
                        okMail.show();
                        // The listener is set after show() and replaces any earlier click listener
                        // on btn_ok. OK closes the dialog first, then finishes the activity.
                        okMail.btn_ok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                okMail.dismiss();
                                finish();
                            }
                        });
                    }else{
                        // Result false: the server's Msg is toasted and the screen stays open, so
                        // done can be pressed again.
                        All.toast(jo.getString("Msg"),ct);
                    }
                }catch (Exception e){
                    All.Logd("194617=>"+e.toString());
                }
            }
        };
        post.GO();
    }
}
