/*
 * Signs the user in with email and password and rearranges the screen while the soft keyboard is
 * open. onCreate applies the localized texts, binds the views and wires the listeners. The login
 * button passes the field contents to Login, which shows a loading dialog, posts them, and on
 * success hands the reply to SpaQall.LoginFinish. The is_show_ps and is_key_up fields carry state
 * between listener calls, one for password visibility and one for keyboard detection.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class Act_Login extends AppCompatActivity{
    Context ct = this;

    EditText et_email,et_password;
    ImageView iv_back,iv_ps,iv_logo;
    TextView tv_welcome;
    RelativeLayout rl_info,rl_login,rl_forget;
    Button btn_login;

    Boolean is_show_ps;
    /**
     * Chained assignment: is_show_ps is set to false and the same value is then given to
     * is_key_up, so both start false.
     */
    Boolean is_key_up = is_show_ps = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login);
        InitUI();
        setUI();
        setActions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
        // Every time this screen resumes, the login mode is reset to Normal.
        SpaQall.e_login = E_LoginMode.Normal;
    }

    void InitUI(){
        View act_v = findViewById(android.R.id.content).getRootView();
        SpaQall.InitLanUI(ct,act_v);
    }

    void setUI(){
        // With ADJUST_RESIZE the content view shrinks while the keyboard is shown, and that
        // shrinking is what the global layout listener measures.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        iv_back = findViewById(R.id.iv_back);
        iv_ps = findViewById(R.id.iv_ps);
        iv_logo = findViewById(R.id.iv_logo);
        rl_info = findViewById(R.id.rl_info);
        tv_welcome = findViewById(R.id.tv_welcome);
        et_email = findViewById(R.id.et_email);
        et_password = findViewById(R.id.et_password);
        rl_login = findViewById(R.id.rl_login);
        btn_login = findViewById(R.id.btn_login);
        rl_forget = findViewById(R.id.rl_forget);

        rl_info.setVisibility(View.GONE);
        // rl_info stays hidden and becomes visible when a 100 ms timer ends; onTick is empty
        // because only the finish matters.
        new CountDownTimer(100,100){
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                rl_info.setVisibility(View.VISIBLE);
            }
        }.start();

        tv_welcome.setText(SpaQall.getLA("en_45"));
    }


    /**
     * Passing true hides the back arrow, the logo and the welcome text to free space while the
     * keyboard is up; false shows them again.
     */
    void isHidden(Boolean b){
        iv_back.setVisibility(b ? View.GONE : View.VISIBLE);
        iv_logo.setVisibility(b ? View.GONE : View.VISIBLE);
        tv_welcome.setVisibility(b ? View.GONE : View.VISIBLE);
    }

    void setActions(){
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        iv_ps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips between visible and masked password, swapping the eye icon and the input
                // type. setSelection then places the cursor after the last character.
                is_show_ps = !is_show_ps;
                iv_ps.setImageResource(is_show_ps ? R.mipmap.close_eyes : R.mipmap.eyes_blue);
                et_password.setInputType(is_show_ps ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                et_password.setSelection(et_password.getText().length());
            }
        });

        rl_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ct,Act_Forgot_Password.class);
                ct.startActivity(intent);
            }
        });

        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields are sent as typed, with no local checks before the request.
                String email = et_email.getText().toString();
                String pw = et_password.getText().toString();
                Login(email,pw);
            }
        });

        // Action Key Up Down (Show/Hide Keyboard)
        final View activityRootView = findViewById(android.R.id.content);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // diff is the root view height minus the content height. For example, a root of
                // 2000 and content of 1300 gives 700, which is above 500 and counts as keyboard
                // up. is_key_up makes isHidden run only on transitions, not on every layout pass.
                int diff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if(diff > 500 ){
                    if(!is_key_up){
                        All.Logd("key up");
                        isHidden(true);
                    }
                    is_key_up = true;
                }
                else if((is_key_up)){
                    All.Logd("key down");
                    isHidden(false);
                    is_key_up = false;
                }
            }
        });
    }

    void Login(final String email,final String pw){
        D_Loading load = new D_Loading(ct);
        load.show();
        Post post = new Post(ct,All.rootUrl+"/API.php?ReqType=User_LogIn");
        post.AddField("Email",email);
        post.AddField("Password",pw);
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String json) {
                try{
                    // The loading dialog is dismissed before the reply is parsed, so it closes
                    // even when parsing then fails.
                    load.dismiss();
                    JSONObject root = new JSONObject(json);
                    if(root.getBoolean("Result")){
                        // The typed email and password are forwarded along with the parsed reply.
                        SpaQall.LoginFinish(ct,root,email,pw);
                    }
                    else{
                        // If a failed reply has no "emailed" key, getBoolean throws and the catch
                        // shows the error.
                        if(root.getBoolean("emailed")){
                            // When the failed reply says an email was sent, a D_OK dialog is shown
                            // instead of the server message.
                            new D_OK(ct).show();
                        }
                        else{
                            All.toast(root.getString("Msg"),ct);
                        }
                    }
                }
                catch (Exception e){
                    All.Logd("102701=>"+e.toString());
                    // Parse errors are shown to the user as the raw exception text.
                    All.toast(e.toString(),ct);
                }
            }
        };
        post.GO();
    }
}
