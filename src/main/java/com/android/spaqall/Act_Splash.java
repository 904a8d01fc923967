/*
 * Drives the splash screen. It loads app options from the User_GetOptions API, stores them in
 * SpaQall's static fields and tag lists, and compares the installed version name with the server's
 * minimum. If the app is older, it shows an update dialog that opens All.androidLink and exits.
 * Otherwise it waits out the rest of SpaQall.splashTime and then either logs in with the stored
 * email and password or opens Act_Intro. setData runs before the version check because it sets
 * verName_android.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;

import org.json.JSONObject;

public class Act_Splash extends AppCompatActivity {
    Context ct=this;
    String pw_ok,email_ok;
    /**
     * Captured when the activity is constructed; runOK subtracts it to find how long loading took.
     */
    Long timeCreate=System.currentTimeMillis();
    static FirebaseAnalytics mFirebaseAnalytics;
    /////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_splash);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        All.init(ct);
        reload();
    }
    /////////////////////////////////////////////////////////
    void reload(){
        Post p=new Post(ct,All.rootUrl+"/API.php?ReqType=User_GetOptions");
        p.postListener=new Post.PostListener() {
            @Override
            public void OnFinish(String result) {
                try {
                    JSONObject jo=new JSONObject(result);
                    if(jo.getBoolean("Result")){
                        setData(jo);
                        // versionName must parse as a double, so "1.5" gives 1.5; a name such as
                        // "1.5.2" throws and ends in the catch below with the network toast.
                        double version = Double.parseDouble(ct.getPackageManager().getPackageInfo(ct.getPackageName(), 0).versionName); //AppVersion
                        if(version>=SpaQall.verName_android){
                            runOK();
                        }else{
                            runUpdate();
                        }
                    }else{
                        // On a false Result the screen stays as it is and only a toast is shown;
                        // nothing here sends the request again.
                        All.toast("( Network signal is unstable !!)\nPlease try again",ct);
                    }
                }catch (Exception e){All.toast("( Network signal is unstable !!)\nPlease try again",ct);All.Logd("102744=>"+e.toString());}
            }
        };
        p.GO();
    }
    void runUpdate(){
        D_OK ok=new D_OK(ct);
        ok.tv_title.setText(SpaQall.getLA("en_915"));
        ok.tv_subTitle.setText(SpaQall.getLA("en_916"));
        ok.iv_icon.setImageResource(R.mipmap.remind);
        ok.btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri uri = Uri.parse(All.androidLink);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                ct.startActivity(intent);
                ok.dismiss();
                // The process exits right after the store link is opened, so an outdated app does
                // not continue past the splash.
                System.exit(0);
            }
        });
        ok.show();
    }
    void runOK(){
        Long time_used=System.currentTimeMillis() - timeCreate;
        // The remaining wait is splashTime minus the elapsed time, floored at 0: with splashTime
        // 3000 and 1200 ms used it waits 1800 ms, and with 3500 ms used it waits 0.
        Long time_wait=SpaQall.splashTime - time_used>0 ? SpaQall.splashTime - time_used :0;
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                pw_ok=All.sp.getString(SP.password,null);
                email_ok=All.sp.getString(SP.email,null);
                // Credentials come from shared preferences; if either the password or the email is
                // missing, the user goes to Act_Intro instead of an automatic login.
                if(pw_ok==null || email_ok==null){
                    Intent i = new Intent(getApplicationContext(), Act_Intro.class);
                    startActivity(i);
                    finish();
                }else {
                    Login(email_ok,pw_ok);
                }

            }
        }, time_wait);
    }
    void setData(JSONObject jo){
        // The three try blocks are independent. A missing key stops only the later assignments in
        // the same block, which keep their previous values, while the following blocks still run.
        try {
            SpaQall.ja_country=jo.getJSONArray("AR_Country");
            SpaQall.ja_age=jo.getJSONArray("AR_Age");
            SpaQall.ja_lan=jo.getJSONArray("AR_Language");
            SpaQall.ja_emotion=jo.getJSONArray("AR_TagEmotion");
            SpaQall.ja_pt=jo.getJSONArray("AR_TagPT");
            SpaQall.ja_topic=jo.getJSONArray("AR_TagTopics");
            SpaQall.ja_tip=jo.getJSONArray("ar_tip");
            SpaQall.ja_city=jo.getJSONArray("ja_city");
            SpaQall.ja_consType=jo.getJSONArray("ja_consType");
            SpaQall.ja_eapCompProbType=jo.getJSONArray("ja_eapCompProbType");
            SpaQall.ja_consTypeItem=jo.getJSONArray("ja_consTypeItem");
            SpaQall.ja_cbHelpProb=jo.getJSONArray("ja_cbHelpProb");

            SpaQall.jo_lan=jo.getJSONObject("lanApp");
        }catch (Exception e){All.Logd("0305=>"+e.toString());}
        //----------
        try {
            // The lists are cleared first so a repeated setData call does not duplicate tags, and
            // each tag takes its type from the array it came from.
            SpaQall.al_emotion.clear();
            SpaQall.al_pt.clear();
            SpaQall.al_topic.clear();
            for (int i = 0; i <SpaQall.ja_emotion.length() ; i++) {
                JSONObject jo_tag=SpaQall.ja_emotion.getJSONObject(i);
                Tag tag=new Tag();
                tag.setByJO(jo_tag);
                tag.type=Tag.E_Type.emotion;
                SpaQall.al_emotion.add(tag);
            }
            for (int i = 0; i <SpaQall.ja_pt.length() ; i++) {
                JSONObject jo_tag=SpaQall.ja_pt.getJSONObject(i);
                Tag tag=new Tag();
                tag.setByJO(jo_tag);
                tag.type= Tag.E_Type.personalTraits;
                SpaQall.al_pt.add(tag);
            }
            for (int i = 0; i <SpaQall.ja_topic.length() ; i++) {
                JSONObject jo_tag=SpaQall.ja_topic.getJSONObject(i);
                Tag tag=new Tag();
                tag.setByJO(jo_tag);
                tag.type=Tag.E_Type.topics;
                SpaQall.al_topic.add(tag);
            }
        }catch (Exception e){All.Logd("0122=>"+e.toString());}
        //----------

        try {
            JSONObject jo1=jo.getJSONObject("jo_sysConfig");
            SpaQall.secs_maxRequestWait=jo1.getInt("secs_maxRequestWait");
            SpaQall.max_qoins_tip=jo1.getInt("maxQoins_Tip");
            SpaQall.record_interSec=jo1.getDouble("record_interSec");
            SpaQall.record_maxSec=jo1.getDouble("record_maxSec");
            SpaQall.dsec_nlp=jo1.getInt("dsec_nlp");
            SpaQall.tipPercent_Default=jo1.getInt("tipPercent_Default");
            SpaQall.OR_feelMaxChar=jo1.getInt("OR_feelMaxChar");
            SpaQall.banner_dSec=jo1.getInt("banner_dSec");
            SpaQall.marquee_dSec=jo1.getInt("marquee_dSec");
            SpaQall.unlockQoins=jo1.getInt("unlockQoins");
            SpaQall.hostName=jo1.getString("hostName");
            // verName_android arrives as a string and is parsed to a double for the comparison in
            // reload.
            SpaQall.verName_android=Double.parseDouble(jo1.getString("verName_android"));
        }catch (Exception e){All.Logd("1643=>"+e.toString());}
    }
    void Login(String email,String pw){
        Post post=new Post(ct,All.rootUrl+"/API.php?ReqType=User_LogIn");
        post.AddField("Email",email);
        post.AddField("Password",pw);

        post.postListener=new Post.PostListener() {
            @Override
            public void OnFinish(String result) {
                try {
                    JSONObject jo=new JSONObject(result);

                    // A rejected login sends the user to Act_Intro and closes the splash; an
                    // unparsable reply only shows a toast and leaves the splash open.
                    if(jo.getBoolean("Result")){
                        SpaQall.LoginFinish(ct,jo,email,pw);
                    }else {
                        Intent i = new Intent(getApplicationContext(), Act_Intro.class);
                        startActivity(i);
                        finish();
                    }
                }catch (Exception e){All.toast("( Network signal is unstable !!)\nPlease try again",ct);All.Logd("102766=>"+e.toString());}
            }
        };
        post.GO();
    }
}
