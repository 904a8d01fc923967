/*
 * Shows one of two terms texts fetched from the Terms_Get API. SpaQall.TermsTitle is read twice:
 * setUI uses it as the heading, and reload compares it with the en_790 language string to decide
 * which field of the reply to display.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import org.json.JSONObject;

public class Act_Terms extends AppCompatActivity {
    Context ct=this;
    ImageView iv_back;
    TextView tv_terms,tv_title;
    ////////////////////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_terms);
        InitUI();
        setUI();
        setActions();
        reload();
    }
    ///////////////////////////////////////////////////
    void InitUI(){
        View rootView = findViewById(android.R.id.content).getRootView();
        SpaQall.LanUI(ct,rootView,new int[]{4,5});
    }
    void setUI(){
        iv_back= (ImageView) findViewById(R.id.iv_back);
        tv_terms= (TextView) findViewById(R.id.tv_terms);
        tv_title= (TextView) findViewById(R.id.tv_title);
        tv_title.setText(SpaQall.TermsTitle);
    }

    void setActions(){
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
    //////////////////////////////////////////////////////
    void reload(){
        Post post=new Post(ct,All.rootUrl+"/API.php?ReqType=Terms_Get");
        post.postListener=new Post.PostListener() {
            @Override
            public void OnFinish(String result) {
                try {
                    JSONObject jo=new JSONObject(result);
                    if(jo.getBoolean("Result")){
                        String key;
                        // If the title equals en_790 the "terms" field is shown, otherwise
                        // "terms_EAP"; a null TermsTitle throws here and lands in the catch with
                        // the error toast.
                        key = SpaQall.TermsTitle.equals(SpaQall.getLA("en_790")) ? "terms" : "terms_EAP";
                        String value=jo.getString(key);
                        tv_terms.setText(value);
                    }else {
                        // A false Result and any parse failure both show the same error toast and
                        // leave the text empty.
                        All.toast("errors 1958-1",ct);
                    }
                }catch (Exception e){All.Logd("102710=>"+e.toString());All.toast("errors 1958-1",ct);}
            }
        };
        post.GO();
    }
}
