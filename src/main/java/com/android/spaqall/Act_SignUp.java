/*
 * Runs the sign-up screen. It collects a username, the password twice, an email and a country,
 * checks the passwords and the country locally, and posts everything to the EmailCheck_Create API.
 * On success it opens an email activation dialog and starts a timer that repeatedly calls login
 * with the entered email and password until the server accepts them. A successful login sets
 * is_login and cancels the timer, and onResume then starts Act_Main. The timer field
 * cdt_emailCheck is shared by waitForActivate, login, the dialog's dismiss listener and onDestroy,
 * and each of them can cancel it.
 */
package com.android.spaqall;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_SignUp extends AppCompatActivity {
    Context ct=this;
    RelativeLayout rl_info;
    ImageView iv_back,iv_ps,iv_psA;
    Button btn_next,btn_country;
    TextView tv_country;
    EditText et_username,et_password,et_passwordA,et_email,et_fake;
    D_Select_Single d_select_single;
    CountDownTimer cdt_emailCheck;
    /**
     * is_show_ps and is_show_psA record whether each password field is in its shown state;
     * is_login becomes true only after a login request from this screen succeeds.
     */
    Boolean is_show_ps=false,is_show_psA=false,is_login=false;
    /////////////////////////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_signup);
        InitUI();
        setUI();
        setActions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow=this;
        // If a background login has already succeeded, coming back to this screen opens Act_Main;
        // this activity itself is not finished here.
        if(is_login){startActivity(new Intent((ct),Act_Main.class));}
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling timer so no more login requests are sent once the activity is
        // destroyed.
        if(cdt_emailCheck!=null){cdt_emailCheck.cancel();}
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    void InitUI(){
        View rootView = findViewById(android.R.id.content).getRootView();
        SpaQall.InitLanUI(ct,rootView);
    }
    void setUI(){
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        rl_info= (RelativeLayout) findViewById(R.id.rl_info);
        iv_back= (ImageView) findViewById(R.id.iv_back);
        iv_ps= (ImageView) findViewById(R.id.iv_ps);
        iv_psA= (ImageView) findViewById(R.id.iv_psA);
        et_username= (EditText) findViewById(R.id.et_username);
        et_password= (EditText) findViewById(R.id.et_password);
        et_passwordA= (EditText) findViewById(R.id.et_passwordA);
        et_fake= (EditText) findViewById(R.id.et_fake);
        et_email= (EditText) findViewById(R.id.et_email);
        tv_country= (TextView) findViewById(R.id.tv_country);
        btn_country= (Button) findViewById(R.id.btn_country);
        btn_next= (Button) findViewById(R.id.btn_next);

        //data
        btn_country.setTag(0);
        // The country label shows the en_20 language string until countrySelect replaces it with
        // the chosen name.
        tv_country.setText(SpaQall.getLA("en_20"));
    }
    void setActions(){
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btn_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countrySelect();
            }
        });
        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emailCheck();
            }
        });

        iv_ps.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                is_show_ps=!is_show_ps;
                iv_ps.setImageResource(is_show_ps ? R.mipmap.close_eyes : R.mipmap.eyes_blue);
                // 129 is TYPE_CLASS_TEXT plus TYPE_TEXT_VARIATION_PASSWORD, the masked text mode,
                // and the shown state uses 128 instead; afterwards the selection is set to the
                // text length so the cursor sits at the end.
                et_password.setInputType(is_show_ps ? 128 : 129);
                et_password.setSelection(et_password.getText().length());
            }
        });
        iv_psA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                is_show_psA=!is_show_psA;
                iv_psA.setImageResource(is_show_psA ? R.mipmap.close_eyes : R.mipmap.eyes_blue);
                et_passwordA.setInputType(is_show_psA ? 128 : 129);
                et_passwordA.setSelection(et_passwordA.getText().length());
            }
        });

        // rl_info is hidden here and made visible by a one-shot 100 ms timer, so it appears a
        // moment after setup; onTick does nothing.
        rl_info.setVisibility(View.GONE);
        new CountDownTimer(100,100) {
            @Override
            public void onTick(long l) {

            }
            @Override
            public void onFinish() {
                rl_info.setVisibility(View.VISIBLE);
            }
        }.start();
    }
    /////////////////////////////////////////////////////////////////////////////////////////
    void countrySelect(){
        try {
            JSONArray ja=new JSONArray();
            // Converts each ja_country entry into the {id, name} shape that loadList takes,
            // storing the id as a string; for example {id:5, localName:"X"} becomes
            // {"id":"5","name":"X"}.
            for (int i = 0; i < SpaQall.ja_country.length(); i++) {
                JSONObject jo1=SpaQall.ja_country.getJSONObject(i);
                JSONObject jo=new JSONObject();
                jo.put("id",""+jo1.getInt("id"));
                jo.put("name",""+jo1.getString("localName"));
                ja.put(jo);
            }
            d_select_single = new D_Select_Single(ct);
            d_select_single.show();
            d_select_single.tv_title.setText(SpaQall.getLA("en_22"));
            d_select_single.loadList(ja);
            d_select_single.lsn=new D_Select_Single.LSN() {
                @Override
                public void run_select(Object obj) {
                   try {
                       JSONObject jo1=(JSONObject) obj;
                       // getInt reads the string id back, since org.json converts numeric strings,
                       // so "5" yields 5; that int becomes the button tag that emailCheck tests.
                       int id=jo1.getInt("id");
                       String name=jo1.getString("name");
                       tv_country.setText(name);
                       btn_country.setTag(id);
                       d_select_single.dismiss();
                   }catch (Exception e){
                       All.toast("error 1525",ct);
                       All.Logd("1525=?"+e.toString());
                   }
                }
            };
        }catch (Exception e){All.Logd("088=>"+e.toString());}
    }
    ///////////////////////////////////////////////////////////////////////////
    //focuses the given field and shows the soft keyboard
    public void et_focus(EditText et){
        et.requestFocus();
        // The keyboard request is posted to run 200 ms later, after the focus request.
        et.postDelayed(new Runnable(){
            @Override public void run(){
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
            }
        },200);
    }
    //---check
    void emailCheck(){
        String pw=et_password.getText().toString();
        String pwCheck=et_passwordA.getText().toString();
        // Only the password pair and the country are validated here; the server checks username
        // and email and names the bad field in errorDesc. An empty password and a mismatch show
        // the same en_16 message.
        if(pw.isEmpty()){
            All.toast(SpaQall.getLA("en_16"),ct);
            et_focus(et_password);
            return;
        }
        if(!pw.equals(pwCheck)){
            All.toast(SpaQall.getLA("en_16"),ct);
            et_focus(et_passwordA);
            return;
        }
        // The tag starts as the integer 0 set in setUI and is replaced by the chosen country id,
        // so the string "0" means no country has been chosen yet, and in that case the picker is
        // reopened.
        if(btn_country.getTag().toString().equals("0")){
            All.toast(SpaQall.getLA("en_22"),ct);
            countrySelect();
            return;
        }

        // The response handler dismisses this dialog as its first step, so the dialog closes even
        // when the reply fails to parse.
        ProgressDialog progressDialog=new ProgressDialog(ct);progressDialog.setMessage("Loading...");progressDialog.show();
        Post post=new Post(ct,All.rootUrl+"/API.php?ReqType=EmailCheck_Create");

        post.AddField("Username",et_username.getText().toString());
        post.AddField("Password",et_password.getText().toString());
        post.AddField("CheckPW",et_passwordA.getText().toString());
        post.AddField("Name","");
        post.AddField("Email",et_email.getText().toString());
        // countryId is sent as the string form of the button tag.
        post.AddField("countryId",""+btn_country.getTag());

        post.postListener=new Post.PostListener() {
            @Override
            public void OnFinish(String result) {
                try {
                    progressDialog.dismiss();
                    JSONObject jo=new JSONObject(result);
                    if(jo.getBoolean("Result")){
                        waitForActivate();
                    }else {
                        All.toast(jo.getString("Msg"),ct);
                        // errorDesc picks which field gets focus, and any other value leaves focus
                        // unchanged; a missing errorDesc throws, which adds the error 0019 toast
                        // after the server message.
                        switch (jo.getString("errorDesc")){
                            case "pw":et_focus(et_password);break;
                            case "username":et_focus(et_username);break;
                            case "email":et_focus(et_email);break;
                        }
                    }
                }catch (Exception e){
                    All.toast("error 0019",ct);
                    All.Logd("0019=>"+e.toString());
                }
            }
        };

        post.GO();
    }
    ///////////////////////////////////////////////////////////////////
    void waitForActivate(){
        // The trimmed email is used only for the dialog text; the polling in onTick reads the
        // untrimmed field again on every tick.
        String email=et_email.getText().toString().trim();
        D_EmailCheck d_ck=new D_EmailCheck(ct,email);
        d_ck.tv_title.setText(SpaQall.getLA("en_23"));
        d_ck.tv_subTitle.setText(SpaQall.getLA("en_24").replace("_SpqVar_",email));
        d_ck.show();

        // Runs for up to 86400000 ms (24 hours) and calls login every SpaQall.time_emailCheck ms;
        // onFinish does nothing, so polling simply stops when that time runs out.
        cdt_emailCheck=new CountDownTimer(86400000, SpaQall.time_emailCheck) {
            @Override
            public void onFinish() {}
            @Override
            public void onTick(long l) {
                String email=et_email.getText().toString();
                String pw=et_password.getText().toString();
                login(email,pw);
            }
        };
        // Resend repeats the whole emailCheck request, and on success that builds a new dialog and
        // replaces cdt_emailCheck with a new timer.
        d_ck.lsn=new D_EmailCheck.LSN() {
            @Override
            public void run_resendEmail() {
                d_ck.dismiss();
                //dismissing the dialog also stops the timer
                emailCheck();
            }
        };
        d_ck.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                cdt_emailCheck.cancel();
            }
        });

        // The timer is started only after both dialog listeners are attached.
        cdt_emailCheck.start();
    }
    ///////////////////////////////////////////////////////////////////////
    void login(String email,String pw){
        // Each call is one login attempt. A false Result or an unparsable reply is ignored, so the
        // next timer tick simply tries again. On success the response and credentials go to
        // SpaQall.LoginFinish, is_login is set for onResume, and polling stops.
        Post post=new Post(ct,All.rootUrl+"/API.php?ReqType=User_LogIn");

        post.AddField("Email",email);
        post.AddField("Password",pw);

        post.postListener=new Post.PostListener() {
            @Override
            public void OnFinish(String result) {
                try {
                    JSONObject jo=new JSONObject(result);
                    if(jo.getBoolean("Result")){
                        SpaQall.LoginFinish(ct,jo,email,pw);
                        is_login=true;
                        cdt_emailCheck.cancel();
                    }

                }catch (Exception e){All.Logd("102777=>"+e.toString());}
            }
        };
        post.GO();
    }
}
