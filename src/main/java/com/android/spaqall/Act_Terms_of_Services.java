/*
 * Shows the terms of service text: reload posts name "tos" to the TextBig_Detail API behind a
 * loading dialog and puts the returned "context" field into the TextView.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class Act_Terms_of_Services extends AppCompatActivity {
    Context ct=this;
    Button btn_back;
    TextView tv;
    User user;

    /////////////////////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_terms_of_services);
        InitUI();
        setUI();
        setActions();
        reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this activity as SpaQall.ctnow each time it comes to the foreground.
        SpaQall.ctnow=this;
    }

    ///////////////////////////////////////////////////////
    void InitUI(){
        View rootView = findViewById(android.R.id.content).getRootView();
        SpaQall.LanUI(ct,rootView,new int[]{233});
    }

    void setUI(){
        btn_back=(Button) findViewById(R.id.btn_back);
        tv=(TextView) findViewById(R.id.tv);
    }

    void setActions(){
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    /////////////////////////////////////////////////////////////////
    void reload(){
        D_Loading d=new D_Loading(ct);
        d.show();
        Post post=new Post(ct,All.rootUrl+"/API.php?ReqType=TextBig_Detail");
        post.AddField("name","tos");
        post.postListener=new Post.PostListener() {
            @Override
            public void OnFinish(String result) {
                try {
                    JSONObject jo=new JSONObject(result);
                    // The loading dialog is dismissed on every path through the handler: after
                    // success, after a false Result, and in the catch when parsing fails. A false
                    // Result shows the server's Msg prefixed with 21=>.
                    if(jo.getBoolean("Result")){
                        tv.setText(jo.getString("context"));
                    }else {
                        All.toast("21=>"+jo.getString("Msg"),ct);
                    }
                    d.dismiss();
                }catch (Exception e){d.dismiss();All.toast("71777=>"+e.toString(),ct);}
            }
        };
        post.GO();
    }
}
