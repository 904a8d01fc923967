/*
 * Finishes creating an account for the email held in SpaQall.TempEmail. The user picks a country
 * and types a username, and the Next button posts both to SignUp_Google. On success the server
 * sends back a password, which is kept in pw and posted with the email to User_LogIn. A successful
 * login response goes to SpaQall.LoginFinish. The chosen country id is stored as btn_country's
 * tag, and PWGet checks that tag before any request is sent.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_QSignUp extends AppCompatActivity {
    Context ct = this;
    String email;
    /**
     * Password returned by the sign-up response; Login sends it together with email.
     */
    String pw;
    EditText et_username;
    TextView tv_country;
    Button btn_country;
    Button btn_next;
    D_Select_Single d_select_single;
    RelativeLayout rl_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_qsign_up);
        email = SpaQall.TempEmail;
        InitUI();
        setUI();
        setActions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points SpaQall.ctnow at this activity each time it comes to the foreground.
        SpaQall.ctnow = this;
    }

    void InitUI() {
        View vRoot = findViewById(android.R.id.content).getRootView();
        SpaQall.InitLanUI(ct, vRoot);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    void setUI() {
        // Resizes the window when the keyboard opens, so the username field and Next button stay
        // reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        rl_info = (RelativeLayout)findViewById(R.id.rl_info);
        et_username = (EditText)findViewById(R.id.et_username);
        tv_country = (TextView)findViewById(R.id.tv_country);
        btn_country = (Button)findViewById(R.id.btn_country);
        btn_next = (Button)findViewById(R.id.btn_next);

        // A tag of 0 means no country is chosen yet. PWGet compares the tag's text with "0".
        btn_country.setTag(0);
        tv_country.setText(SpaQall.getLA("en_20"));
    }

    void setActions() {
        btn_country.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                countrySelect();
            }
        });

        btn_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PWGet();
            }
        });

        // rl_info stays hidden until the 100 ms timer ends. onTick does nothing, so only onFinish
        // has an effect.
        rl_info.setVisibility(View.GONE);
        new CountDownTimer(100, 100) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                rl_info.setVisibility(View.VISIBLE);
            }
        }.start();
    }

    /**
     * Turns each country entry into an {id, name} pair for the single-choice dialog, taking the
     * name from localName and storing the id as a string.
     */
    void countrySelect() {
        try {
            JSONArray ja_quest = new JSONArray();
            for(int i = 0; i<SpaQall.ja_country.length(); i++) {
                JSONObject jo = SpaQall.ja_country.getJSONObject(i);
                JSONObject jo_quest = new JSONObject();
                jo_quest.put("id", jo.getInt("id")+"");
                jo_quest.put("name", jo.getString("localName")+"");
                ja_quest.put(jo_quest);
            }
            d_select_single = new D_Select_Single(ct);
            d_select_single.show();
            d_select_single.tv_title.setText(SpaQall.getLA("en_22"));
            d_select_single.loadList(ja_quest);
            d_select_single.lsn = new D_Select_Single.LSN() {
                @Override
                public void run_select(Object oid) {
                    try {
                        JSONObject jo_select = (JSONObject) oid;
                        int id = jo_select.getInt("id");
                        String name = jo_select.getString("name");
                        tv_country.setText(name);
                        // The tag becomes the int id, so PWGet later reads its text, e.g. "7", and
                        // no longer sees "0".
                        btn_country.setTag(id);
                        d_select_single.dismiss();
                    } catch (Exception e) {
                        All.toast("error 1525",ct);
                        All.Logd("1525=?"+e.toString());
                    }
                }
            };

        } catch (Exception e) {
            // If the list fails to build, the error is only logged, and the dialog may not have
            // been shown.
            All.Logd("088=>" + e.toString());
        }
    }

    void PWGet() {
        // With no country chosen, no request is sent. The user sees a prompt and the picker opens
        // again.
        if(btn_country.getTag().toString().equals("0")) {
            All.toast(SpaQall.getLA("en_22"), ct);
            countrySelect();
            return;
        }
        D_Loading load = new D_Loading(ct);
        load.show();

        String url = All.rootUrl+"/API.php?ReqType=SignUp_Google";
        Post p = new Post(ct,url);
        p.AddField("Email",email);
        p.AddField("countryId",btn_country.getTag() + "");
        // Surrounding spaces are trimmed from the username before sending.
        p.AddField("Username",et_username.getText().toString().trim() );
        p.AddField("token", "sfnca");
        p.postListener = new Post.PostListener() {

            @Override
            public void OnFinish(String data) {
                try{
                    // The loading dialog is dismissed before parsing, so it closes even if the
                    // response is not valid JSON.
                    load.dismiss();
                    JSONObject jo= new JSONObject(data);

                    if(jo.getBoolean("Result") == true) {
                        // The password from the response is the only credential Login uses for
                        // this new account.
                        pw = jo.getString("password");
                        Login();
                    } else {
                        All.toast(jo.getString("Msg"),ct);
                    }
                }catch (Exception e){
                    All.Logd("102777=>"+e.toString());
                }
            }
        };
        p.GO();
    }

    @Override
    public void onBackPressed(){

    }

    void Login() {
        D_Loading load = new D_Loading(ct);
        load.show();
        String url = All.rootUrl+"/API.php?ReqType=User_LogIn";
        Post p = new Post(ct,url);
        p.AddField("Email",email);
        p.AddField("Password",pw);
        p.postListener = new Post.PostListener() {

            @Override
            public void OnFinish(String data) {
                try{
                    load.dismiss();
                    JSONObject jo= new JSONObject(data);

                    if(jo.getBoolean("Result") == true) {
                        // SpaQall.LoginFinish receives the full login response together with the
                        // email and password used.
                        SpaQall.LoginFinish(ct, jo, email, pw);
                    } else {
                        All.toast(jo.getString("Msg"),ct);
                    }
                }catch (Exception e){
                    All.Logd("102701=>"+e.toString());
                    // A login parse failure is also shown to the user as the exception text, not
                    // just logged.
                    All.toast(e.toString(),ct);
                }
            }
        };
        p.GO();
    }
}
