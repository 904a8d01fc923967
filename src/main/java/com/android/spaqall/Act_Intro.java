/*
 * Entry screen that offers three ways to log in: the email screens, Google sign-in through
 * Firebase, and a guest account. onCreate sets the login mode to Normal, applies localized text,
 * wires the views and the Google client, and clears the FCM instance ID in the background. On the
 * Google path, the button starts the sign-in intent and onActivityResult passes the ID token to
 * AuthWithGoogle, which gives a Firebase credential. SignUpGoogle then either logs in with a
 * password the server returns or opens Act_QSignUp. The guest path fetches credentials from the
 * server and also ends in Login, which hands a successful response to SpaQall.LoginFinish.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.iid.FirebaseInstanceId;

import org.json.JSONObject;

public class Act_Intro extends AppCompatActivity {

    /**
     * Holds the activity itself, so anonymous listeners and dialogs can use it as their Context.
     */
    Context ct=this;

    TextView tv_guest,tv_en_789,tv_en_790;

    RelativeLayout rl_google,rl_login,rl_signUp,rl_it;

    /**
     * Request code matched in onActivityResult to recognise the Google sign-in result; other
     * request codes pass through untouched.
     */
    final int RC_SIGN_IN=1;
    GoogleSignInClient mGoogleSignInClient;
    GoogleSignInOptions gso;

    FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.v_intro_login);
        // Resets the shared login mode each time this screen is created, before any login route
        // can run.
        SpaQall.e_login= E_LoginMode.Normal;
        InitUI();
        setUI();
        setActions();
        CancelFCM();
    }
    /**
     * Deletes the Firebase instance ID on a new thread because deleteInstanceId blocks; nothing
     * waits for the thread, and a failure is only logged.
     */
    void CancelFCM(){
        new Thread(new Runnable() {
            public void run() {
                try {
                    FirebaseInstanceId.getInstance().deleteInstanceId();
                }catch (Exception e){
                    All.Logd("7187=>"+e.toString());
                }

            }
        }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity as the app's current context every time it comes back to the
        // foreground.
        SpaQall.ctnow=this;
    }

    void InitUI(){

        View v_root= findViewById(android.R.id.content).getRootView();
        // These IDs go to SpaQall.LanUI together with the root view to localize this layout; their
        // meaning is defined there.
        int[] LAIds=new int[]{2,788,789,790,856,899,1001};

        SpaQall.LanUI(ct,v_root,LAIds);
    }


    void setUI(){


        tv_en_789=findViewById(R.id.tv_en_789);
        tv_en_790=findViewById(R.id.tv_en_790);
        rl_google=findViewById(R.id.rl_google);
        rl_login=findViewById(R.id.rl_login);
        rl_signUp=findViewById(R.id.rl_signUp);
        rl_it=findViewById(R.id.rl_it);
        tv_guest=findViewById(R.id.tv_guest);

        mAuth=FirebaseAuth.getInstance();

        // Requesting an ID token for the web client ID is what later lets AuthWithGoogle build a
        // Firebase credential; the email is requested as well.
        gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        mGoogleSignInClient= GoogleSignIn.getClient(this,gso);
        // Signing out of the cached Google account means the next sign-in intent does not silently
        // reuse an account chosen earlier.
        mGoogleSignInClient.signOut();

        tv_guest.setText(SpaQall.getLA("en_1002"));

        // setFlags replaces every paint flag with the underline flag alone, which drops
        // anti-aliasing; that is why it is switched back on right after.
        tv_en_789.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_en_789.getPaint().setAntiAlias(true);

        tv_en_790.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_en_790.getPaint().setAntiAlias(true);
    }
    void setActions(){

        rl_it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Information dialog; its subtitle joins two localized strings with a newline.
                D_OK dok=new D_OK(ct);
                dok.iv_icon.setImageResource(R.mipmap.remind);
                dok.tv_title.setText(SpaQall.getLA("en_1003"));
                dok.tv_subTitle.setText(SpaQall.getLA("en_1004")+ "\n"+ SpaQall.getLA("en_1005"));
                dok.show();
            }
        });
        tv_en_789.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both links open the same Act_Terms screen; the title travels through the static
                // SpaQall.TermsTitle, so it must be set before startActivity.
                SpaQall.TermsTitle=SpaQall.getLA("en_789");
                Intent i=new Intent(getApplicationContext(),Act_Terms.class);
                startActivity(i);
            }
        });
        tv_en_790.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                SpaQall.TermsTitle=SpaQall.getLA("en_790");
                Intent i=new Intent(getApplicationContext(),Act_Terms.class);
                startActivity(i);
            }
        });

        rl_signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i=new Intent(getApplicationContext(),Act_SignUp.class);
                startActivity(i);
            }
        });
        rl_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i=new Intent(getApplicationContext(),Act_Login.class);
                startActivity(i);
            }
        });
        rl_google.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen account comes back in onActivityResult under RC_SIGN_IN.
                Intent i=mGoogleSignInClient.getSignInIntent();
                startActivityForResult(i,RC_SIGN_IN);
            }
        });
        tv_guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Guest();
            }
        });
    }

    /**
     * Asks the server for guest credentials and, when Result is true, passes the returned Email
     * and Password to Login. When Result is false it shows the server's Msg instead. If the
     * response is not valid JSON, the exception is only logged, after the loading dialog has
     * already been dismissed.
     */
    void Guest(){
        D_Loading load= new D_Loading(ct);
        load.show();

        Post post=new Post(ct,All.rootUrl+"/API.php?ReqType=GuestLoginInfo_Get");
        post.postListener=new Post.PostListener() {
            @Override
            public void OnFinish(String re) {
                try{

                    load.dismiss();
                    JSONObject jo=new JSONObject(re);
                    boolean R=jo.getBoolean("Result");
                    if(R){
                        String Email=jo.getString("Email");
                        String pw=jo.getString("Password");

                        Login(Email,pw);

                    }else {
                        All.toast(jo.getString("Msg"),ct);
                        return ;
                    }
                }catch (Exception e){All.Logd("102701=>"+e.toString());}
            }
        };
        post.GO();

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode==RC_SIGN_IN){

                    // getResult(ApiException.class) rethrows a failed or cancelled sign-in as
                    // ApiException, which is only logged, so the user simply stays on this screen.
                    Task<GoogleSignInAccount> task =GoogleSignIn.getSignedInAccountFromIntent(data);
                    try {
                        GoogleSignInAccount A_account = task.getResult(ApiException.class);
                        AuthWithGoogle(A_account.getIdToken());
                    } catch (ApiException e) {

                        Log.w(All.tag, "Google sign in failed", e);

                    }

        }

    }
    /**
     * Exchanges the Google ID token for a Firebase credential (no access token) and signs in. The
     * listener is tied to this activity. On success, the Firebase user's email is passed on to
     * SignUpGoogle; on failure, the error is only logged.
     */
    void AuthWithGoogle(String idToken){
        AuthCredential credential =GoogleAuthProvider.getCredential(idToken, null);
        mAuth.signInWithCredential(credential)
                .addOnCompleteListener(Act_Intro.this, new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser fu=mAuth.getCurrentUser();

                            SignUpGoogle(fu.getEmail());

                        } else {
                            Log.w(All.tag, "signInWithCredential:failure", task.getException());
                        }
                    }
                });
    }

    /**
     * Sends the Google email to the server. When Result is true, the server returns a password and
     * the user is logged in with that email and password. Otherwise the email is stored in
     * SpaQall.TempEmail and Act_QSignUp is opened.
     */
    void SignUpGoogle(String email){
        D_Loading load=new D_Loading(ct);
        load.show();

        Post post= new Post(ct,All.rootUrl+"/API.php?ReqType=SignUp_Google");
        post.AddField("Email",email);
        post.AddField("token","<API_TOKEN>");
        post.postListener=new Post.PostListener() {
            @Override
            public void OnFinish(String re) {
                try{
                    load.dismiss();
                    JSONObject jo=new JSONObject(re);
                    boolean result=jo.getBoolean("Result");

                    if(result){
                        String Password=jo.getString("password");
                        Login(email,Password);

                    }else {
                        // Set before startActivity so the static field already holds the email
                        // when Act_QSignUp starts.
                        SpaQall.TempEmail=email;
                        Intent i= new Intent(getApplicationContext(),Act_QSignUp.class);
                        startActivity(i);
                    }
                }catch (Exception e){All.Logd("102701=>"+e.toString());}
            }
        };
        post.GO();
    }

    /**
     * Shared final step for the guest and Google routes: it posts the email and password to
     * User_LogIn. When Result is true, the response and both credentials go to
     * SpaQall.LoginFinish. When it is false, the server's Msg is toasted. Unlike the other
     * callbacks, a parse exception here is also shown to the user as a toast.
     */
    void Login(final String Email,final String pw){

        D_Loading load=new D_Loading(ct);
        load.show();

        Post post=new Post(ct, All.rootUrl+"/API.php?ReqType=User_LogIn");
        post.AddField("Email",Email);
        post.AddField("Password",pw);

        post.postListener=new Post.PostListener() {
            @Override
            public void OnFinish(String re) {
                try{
                    load.dismiss();

                    JSONObject jo=new JSONObject(re);
                    boolean R=jo.getBoolean("Result");


                    if(R){
                        SpaQall.LoginFinish(ct,jo,Email,pw);

                    }else {
                        All.toast(jo.getString("Msg"),ct);
                        return ;
                    }
                }catch (Exception e){All.Logd("102701=>"+e.toString()); All.toast(e.toString(),ct);}

            }
        };
        post.GO();
    }
}
