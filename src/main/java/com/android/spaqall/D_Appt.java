/*
 * Dialog where the user picks a time, writes a problem text and posts a consultation booking. The
 * constructor inflates the layout, applies localized labels, finds the views and wires the clicks
 * in that order, because setAction uses the views that setUI assigns. Tapping the backdrop block
 * closes the dialog.
 */
package com.android.spaqall;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.json.JSONObject;

public class D_Appt extends Dialog {
    Context ct;
    Dialog me=this;
    EditText et_text;
    Button btn_done;
    RelativeLayout rl_block;
    NumberPicker numberPicker;
    /**
     * Labels shown in the picker. done reads al_time at the picker's index, so both lists must
     * match in length and order.
     */
    ArrayList<String> al_str=new ArrayList<>();
    ArrayList<String> al_time=new ArrayList<>();
    int consTypeId=1;
    public D_Appt(Context c) {
        super(c, android.R.style.Theme_Translucent_NoTitleBar);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.d_appt);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        ct=c;
        InitUI();
        setUI();
        setAction();
    }
    /**
     * Must run after al_str is filled, since the range comes from its size: with three labels the
     * values run from 0 to 2 and start at 0.
     */
    void setNP(){
        // The one-element array only supplies toArray's element type. With exactly one label it is
        // filled in place; with more labels a new array is returned.
        String[] array = {al_str.size() +""};
        final String[] values = al_str.toArray(array);
        numberPicker.setMinValue(0);
        numberPicker.setMaxValue(al_str.size()-1);
        numberPicker.setDisplayedValues(values);
        numberPicker.setValue(0);
        numberPicker.setWrapSelectorWheel(false);
        // Blocking descendant focus keeps the picker's inner text field from taking focus and
        // opening the keyboard.
        numberPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        numberPicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
            }
        });
    }
    void InitUI() {
        View dia_v = this.findViewById(android.R.id.content).getRootView();
        SpaQall.LanUI(ct, dia_v,new int[]{168,1045,1082,1454});
    }
    void setUI(){
        btn_done=findViewById(R.id.btn_done);
        et_text=findViewById(R.id.et_text);
        numberPicker =findViewById(R.id.picker);
        rl_block=findViewById(R.id.rl_block);
        et_text.setHint(SpaQall.getLA("en_562").replace("####","100"));
    }
    void setAction(){
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        rl_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                me.dismiss();
            }
        });
    }
    /**
     * The loading dialog closes as soon as any reply arrives. On a true Result it sends a push
     * notification, toasts a confirmation and closes. Otherwise it toasts the server's Msg and
     * stays open for another try.
     */
    void done(){
        final D_Loading D = new D_Loading(ct);
        D.show();
        Post post= new Post(ct,All.rootUrl+"/API.php?ReqType=ConsBooking_Create");
        // With no free time listed an empty time is sent, which the server refuses.
        post.AddField("time",al_time.isEmpty()?"":al_time.get(numberPicker.getValue()));
        post.AddField("probDesc",et_text.getText().toString().trim());
        post.AddField("consTypeId",consTypeId+"");
        post.AddField("fcmLater","");
        post.postListener=new Post.PostListener() {@Override public void OnFinish(String s) {
            try {
                D.dismiss();
                JSONObject jo=new JSONObject(s);
                if(jo.getBoolean("Result")){
                    SpaQall.FCMSend(ct);
                    All.toast(SpaQall.getLA("en_1048"),ct);
                    me.dismiss();
                }else{All.toast(jo.getString("Msg"),ct);}
            } catch (Exception e) {All.Logd("18544=>" + e.toString());}
        }};
        post.GO();
    }
}
