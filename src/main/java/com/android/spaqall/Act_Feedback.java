/*
 * Lets the user pick one of three feedback categories and send a message with it through the
 * Feedback_Create request. Three buttons select a category by index, mirrored in parallel lists of
 * checkboxes and labels. The checkboxes are disabled, so the buttons are the only way to change
 * the choice. On submit, the first checked box becomes a title and the text is sent; a success
 * dialog closes the activity when tapped.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class Act_Feedback extends AppCompatActivity {
    Context ct = this;
    Button btn_back,btn_submit,btn_1,btn_2,btn_3;
    EditText et_text;
    /**
     * Parallel lists: index i of all_cb and all_tv belong to the same category, in the order
     * cb1/tv_en_1170, cb2/tv_en_1019, cb3/tv_en_154.
     */
    ArrayList<CheckBox> all_cb = new ArrayList<>();
    ArrayList<TextView> all_tv = new ArrayList<>();
    User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_feedback);
        InitUI();
        setUI();
        setActions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }

    void InitUI(){
        View mView = findViewById(android.R.id.content).getRootView();
        SpaQall.InitLanUI(ct,mView);
    }

    void setUI(){
        btn_back = findViewById(R.id.btn_back);
        btn_submit = findViewById(R.id.btn_submit);
        et_text = findViewById(R.id.et_text);

        btn_1 = findViewById(R.id.btn_1);
        btn_2 = findViewById(R.id.btn_2);
        btn_3 = findViewById(R.id.btn_3);

        all_tv.add(findViewById(R.id.tv_en_1170));
        all_tv.add(findViewById(R.id.tv_en_1019));
        all_tv.add(findViewById(R.id.tv_en_154));
        all_cb.add(findViewById(R.id.cb1));
        all_cb.add(findViewById(R.id.cb2));
        all_cb.add(findViewById(R.id.cb3));

        for (int i=0;i<all_cb.size();i++){
            // Disabled, so taps on the boxes themselves do nothing; selection goes through btn_1
            // to btn_3.
            all_cb.get(i).setEnabled(false);
        }
        et_text.setHint(SpaQall.getLA("en_139"));

    }

    void setActions(){
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedback();
            }
        });

        btn_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check(0);
            }
        });
        btn_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check(1);
            }
        });
        btn_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                check(2);
            }
        });


        //default
        check(0);


    }


    /**
     * Single selection: every box is cleared and greyed first, so oldValue is always false here
     * and the chosen box ends checked with a blue label. Example: check(2) leaves only cb3 checked
     * and tv_en_154 blue.
     */
    void check(int index){
        for(int i=0;i<all_cb.size();i++){
            all_cb.get(i).setChecked(false);
            all_tv.get(i).setTextColor(getResources().getColor(R.color.gray_font));
        }
        Boolean oldValue = all_cb.get(index).isChecked();
        all_cb.get(index).setChecked(!oldValue);
        all_tv.get(index).setTextColor(
                (oldValue)? getResources().getColor(R.color.gray_font) :getResources().getColor(R.color.bluesky));
    }

    void feedback(){
        String context = et_text.getText().toString();
        String title = "";
        int line_index = 0;
        Boolean has_check = false;
        // Takes the first checked box; line_index is one-based, with 0 meaning none.
        for(int i=0;i<all_cb.size();i++){
            if(all_cb.get(i).isChecked()){
                line_index = i + 1;
                has_check = true;
                break;
            }
        }

        // The category check runs before the empty-text check, and either failure returns without
        // sending.
        if(!has_check){
            All.toast(SpaQall.getLA("en_429"),ct);
            return;
        }else if(context.equals("")){
            All.toast(SpaQall.getLA("en_139"),ct);
            return;
        }else {
            // Maps 1 to chat, 2 to purchase and anything else, here 3, to other; for example,
            // btn_2 gives line_index 2 and the title purchase.
            title = (line_index==1)?"chat":(line_index==2)?"purchase":"other";
        }

        D_Loading load_ = new D_Loading(ct);
        load_.show();

        Post post = new Post(ct,All.rootUrl+"/API.php?ReqType=Feedback_Create");
        post.AddField("title",title+"");
        post.AddField("context",context);
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String result) {
                try{
                    // Dismissed before parsing, so the dialog closes even if the response is not
                    // valid JSON.
                    load_.dismiss();
                    JSONObject jo = new JSONObject(result);
                    if(jo.getBoolean("Result")){
                        report_msg();
                    }else{
                        All.toast("085=>"+jo.getString("Msg"),ct);
                    }

                }catch (Exception ex){
                    All.Logd("1811=>"+ex.toString());
                }
            }
        };
        post.GO();


    }


    void report_msg(){
        D_Message msg = new D_Message(ct);
        msg.tv_title.setText(SpaQall.getLA("en_269"));
        // Tapping the message block both closes the dialog and finishes the activity.
        msg.rl_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                msg.dismiss();
                finish();
            }
        });
        msg.show();

    }

}
