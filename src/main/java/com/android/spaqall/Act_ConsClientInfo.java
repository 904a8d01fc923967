/*
 * A form screen for entering a client's name, mobile number, gender, birth year, city, district
 * and address and submitting it to the server. Each picker row opens a dialog and records its
 * choice in a TextView tag, where 0 means nothing chosen yet. Choosing a city clears the district,
 * fetches that city's districts from the server into ja_dist and then opens the district list. The
 * Done button asks for confirmation, then InfoCreate checks every required value before posting
 * the form and, on success, updates the current user and closes the screen.
 */
package com.android.spaqall;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_ConsClientInfo extends AppCompatActivity
{
    Context ct = this;

    //UI

    RelativeLayout rl_sex,rl_city, rl_dist,rl_birthday;
    EditText  et_name,et_number,et_address ;
    TextView tv_sex,tv_city, tv_dist,tv_birthday ;
    Button btn_back;
    Button btn_done;
    //var
    JSONArray  ja_dist;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_consclientinfo);
        // Resizing the window when the soft keyboard opens keeps the lower input fields reachable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        InitUI();
        setUI();
        // setActions must run after setUI, because it attaches listeners to the view fields that
        // setUI looks up.
        setActions ();
    }
    @Override
    protected void onResume(){
        super.onResume();
        // Records this activity in a static field shared through SpaQall each time it returns to
        // the foreground.
        SpaQall.ctnow = this;
    }
    void InitUI() {
        View rootView = findViewById(android.R.id.content).getRootView();
        SpaQall.InitLanUI(ct,rootView);
    }

    void setUI() {
        btn_back = (Button) findViewById(R.id.btn_back);
        btn_done = (Button) findViewById(R.id.btn_done);
        rl_sex = (RelativeLayout) findViewById(R.id.rl_sex);
        rl_city = (RelativeLayout)  findViewById(R.id.rl_city);
        rl_birthday = (RelativeLayout)  findViewById(R.id.rl_birthday);
        rl_dist = (RelativeLayout)  findViewById(R.id.rl_dist);
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_city = (TextView)  findViewById(R.id.tv_city);
        tv_birthday = (TextView)  findViewById(R.id.tv_birthday);
        tv_dist = (TextView)  findViewById(R.id.tv_dist);
        et_name = (EditText) findViewById(R.id.et_name);
        et_number = (EditText)  findViewById(R.id.et_number);
        et_address = (EditText)  findViewById(R.id.et_address);
        InitInputUI();
    }

    void InitInputUI() {
        // Tag 0 marks each picker as unset; InfoCreate casts these tags to int and compares them
        // with 0, so every picker needs an Integer tag before the form is sent.
        tv_birthday.setTag(0);
        tv_sex.setTag(0);
        tv_city.setTag(0);
        tv_dist.setTag(0);

        et_name.setHint(SpaQall.BR(ct,"en_340","*"));
        et_number.setHint(SpaQall.BR(ct,"en_945","*"));
        et_address.setHint(SpaQall.BR(ct,"en_948",""));

        tv_birthday.setText(SpaQall.BR(ct,"en_944","*"));
        tv_sex.setText(SpaQall.BR(ct,"en_191","*"));
        tv_city.setText(SpaQall.BR(ct,"en_946","*"));
        tv_dist.setText(SpaQall.BR(ct,"en_947","*"));
    }

    void setActions() {

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                D_YN d_yn = new D_YN(ct);
                d_yn.tv_title.setText(SpaQall.getLA("en_1153"));
                d_yn.tv_subTitle.setText(SpaQall.getLA("en_1154"));
                d_yn.iv_photo.setImageResource(R.mipmap.remind );
                d_yn.lsn = new D_YN.LSN() {
                    @Override
                    public void run_ok(){
                        // The form is only validated and sent after the user confirms in the
                        // dialog.
                        InfoCreate();
                        d_yn.dismiss();
                    }
                };
                d_yn.show();
            }
        });

        rl_birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BirthdayUI();
            }});


        rl_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // city
                D_Select_Single d_ss = new D_Select_Single(ct);
                d_ss.tv_title.setText(SpaQall.getLA("en_946"));
                d_ss.loadList(SpaQall.ja_city);
                d_ss.lsn = new D_Select_Single.LSN() {
                    @Override
                    public void run_select(Object item) {
                        try {

                            JSONObject jo = (JSONObject) item;
                            int cityId = jo.getInt("id");
                            String name = jo.getString("name");

                            // The city id goes in the tag and the name in the label; InfoCreate
                            // later sends the tag as cityId.
                            tv_city.setTag(cityId);
                            tv_city.setText(name);

                            // get area
                            tv_dist.setTag(0);
                            tv_dist.setText(SpaQall.BR(ct,"en_947","*"));
                            ja_dist = null;

                            // Loads districts asynchronously; the dialog closes right away while
                            // the district list opens later from the response.
                            ConsDistList(cityId);
                            d_ss.dismiss();
                        } catch (Exception e) {
                            // Any JSON error leaves the dialog open and the earlier selection
                            // unchanged, apart from steps already done.
                            All.Logd("1525=>" + e.toString());
                        }
                    }
                };
                d_ss.show();
            }
        });



        rl_dist.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does nothing until a city has been chosen and its districts have arrived.
                ShowList();
            }
        });


        rl_sex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show sex
                try
                {
                    JSONArray ja = new JSONArray();
                    // Builds two entries with ids "1" and "2"; getInt later parses the string id,
                    // so the tag becomes 1 or 2, and InfoCreate sends "male" for 1 and "female"
                    // otherwise.
                    for(int i =1 ;i<3 ;i++){
                        JSONObject jo = new JSONObject();
                        jo.put("id",""+i);
                        jo.put("name",SpaQall.getLA(i==1?"en_28":"en_29") );
                        ja.put(jo);
                    }
                    D_Select_Single d_ss2 = new D_Select_Single(ct);
                    d_ss2.tv_title.setText(SpaQall.getLA("en_191"));
                    d_ss2.loadList(ja);
                    d_ss2.lsn = new D_Select_Single.LSN() {
                        @Override
                        public void run_select(Object item) {
                            try {
                                JSONObject jo = (JSONObject) item;
                                int id = jo.getInt("id");
                                tv_sex.setTag(id);
                                tv_sex.setText(jo.getString("name"));
                                d_ss2.dismiss();
                            } catch (Exception e) {
                                All.Logd("1525=>" + e.toString());
                            }
                        }
                    };
                    d_ss2.show();

                }catch (Exception e){
                    All.Logd("1169=>"+e.toString());
                }
            }
        });
    }

    /**
     * Opens a spinner-style date dialog that is reduced to a year picker; only the chosen year is
     * kept as the birthday text.
     */
    void BirthdayUI(){
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
        {
            public void onDateSet(DatePicker view, int y, int m, int d) {
                try{
                    // Month and day are ignored, so the birthday text is just the year, for
                    // example "1990", and tag 1 marks it as set.
                    tv_birthday.setText(""+y);
                    tv_birthday.setTag(1);
                }catch (Exception e){
                    All.Logd("0216=>"+e.toString());
                }
            }
        };



        // The Holo dialog theme gives the spinner layout whose internal child views are looked up
        // by id below.
        DatePickerDialog datepickerDialog = new DatePickerDialog(
                new ContextThemeWrapper(ct, android.R.style.Theme_Holo_Light_Dialog_NoActionBar),
                dateSetListener, year, month, day
        ){
            @Override
            protected void onCreate(Bundle savedInstanceState) {
                super.onCreate(savedInstanceState);
                // The internal picker container and year spinner are found by resource name at
                // runtime; if either is missing, the dialog keeps its full layout.
                LinearLayout mSpinners = (LinearLayout) findViewById(getContext().getResources().getIdentifier("android:id/pickers", null, null));
                if (mSpinners != null) {
                    NumberPicker np = (NumberPicker) findViewById(getContext().getResources().getIdentifier("android:id/year", null, null));
                    if (np != null) {
                        mSpinners.removeAllViews();
                        // The latest selectable year is the current year minus 12, so a current
                        // year of Y allows Y−12 at most.
                        np.setMaxValue(year-12);
                        // All spinners are removed and only the year one is added back, so month
                        // and day are no longer shown.
                        mSpinners.addView(np);
                    }
                }

                // The day spinner is also hidden separately, which covers layouts where the
                // container lookup above finds nothing.
                View dayPicker = findViewById(getContext().getResources().getIdentifier("android:id/day", null, null));
                if (dayPicker != null) {
                    dayPicker.setVisibility(View.GONE);
                }

            }
        };


        datepickerDialog.setTitle( SpaQall.getLA("en_944"));
        datepickerDialog.show();
    }

    void ShowList(){
        // A null list means no city has been chosen yet or its districts have not arrived.
        if(ja_dist==null){
            return;
        }
        D_Select_Single d_ss = new D_Select_Single(ct);
        d_ss.tv_title.setText(SpaQall.getLA("en_947"));
        d_ss.loadList(ja_dist);
        d_ss.lsn = new D_Select_Single.LSN() {
            @Override
            public void run_select(Object item) {
                try {
                    JSONObject jo = (JSONObject) item;
                    int id = jo.getInt("id");
                    String name = jo.getString("name");

                    // A district id of 0 would still count as unset in InfoCreate.
                    tv_dist.setTag(id);
                    tv_dist.setText(name);
                    d_ss.dismiss();
                } catch (Exception e) {
                    All.Logd("1525=>" + e.toString());
                }
            }
        };
        d_ss.show();
    }

    /**
     * Posts the city id to the district-list request, showing a loading dialog until the reply
     * comes.
     */
    void ConsDistList(int cityId){
        D_Loading load = new D_Loading(ct);
        load.show();
        Post p = new Post(ct,All.rootUrl +"/API.php?ReqType=ConsDist_List");
        p.AddField("cityId", ""+cityId);
        p.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String strJO){
                try{
                    // Dismissing first closes the loading dialog even when parsing the reply
                    // fails.
                    load.dismiss();
                    JSONObject jo = new JSONObject(strJO);

                    if(jo.getBoolean("Result")){
                        // The district array is read from the reply's "ja_city" key and shown at
                        // once.
                        ja_dist = jo.getJSONArray("ja_city");
                        ShowList();
                    }
                    else{
                        // A false Result shows the server's message and leaves ja_dist null, so
                        // the district row stays inert.
                        All.toast(jo.getString("Msg") ,ct);
                    }
                }catch (Exception e){
                    All.Logd("10273=>"+e.toString());
                }
            }
        };
        p.GO();
    }

    /**
     * Each flag is true when its value is missing: blank name or number after trimming, or a tag
     * still at 0. The form is sent only if all six are false, and the address may be empty.
     */
    void InfoCreate(){
        Boolean  a = et_name.getText().toString().trim().isEmpty() ;
        Boolean  b = et_number.getText().toString().trim().isEmpty() ;
        Boolean  c = (int)tv_sex.getTag()==0 ;
        Boolean  d = (int)tv_birthday.getTag()==0 ;
        Boolean  e = (int)tv_dist.getTag()==0 ;
        Boolean  f = (int)tv_city.getTag()==0 ;
        if (!a &&  !b && !c && !d && !e && !f) {
            D_Loading load = new D_Loading(ct);
            load.show();
            Post p = new Post(ct, All.rootUrl + "/API.php?ReqType=ConsClientInfo_Create");
            p.AddField("name", et_name.getText().toString().trim() );
            // Tag 1 sends "male" and any other set value sends "female".
            p.AddField("gender",  (int)tv_sex.getTag()==1?"male":"female" );
            // The birthday sent is the label text, which holds only the selected year.
            p.AddField("birthday",tv_birthday.getText().toString().trim());
            p.AddField("mobNumber",et_number.getText().toString().trim() );
            // City and district ids go as their tag values turned into strings, such as "5".
            p.AddField("cityId", tv_city.getTag()+"");
            p.AddField("distId", tv_dist.getTag()+"");
            p.AddField("address", ""+et_address.getText().toString().trim());
            p.postListener = new Post.PostListener() {
                @Override
                public void OnFinish(String strJO) {
                    try {
                        load.dismiss();
                        JSONObject jo = new JSONObject(strJO);
                        if (jo.getBoolean("Result")) {
                            JSONObject joMe = jo.getJSONObject("userMe");
                            // On success the current user's data is refreshed from the returned
                            // "userMe" object before the screen closes.
                            User.me.setByJO(joMe);
                            finish();
                        } else {
                            // On failure the screen stays open with the entered values so the user
                            // can retry.
                            All.toast(jo.getString("Msg"), ct);
                        }
                    } catch (Exception e) {
                        All.Logd("10273=>" + e.toString());
                    }
                }
            };
            p.GO();
        }
        else{
            // Logs which required values are missing, then shows a toast asking the user to
            // complete the form; nothing is sent.
            All.Logd("a=>"+a);
            All.Logd("b=>"+b);
            All.Logd("c=>"+c);
            All.Logd("d=>"+d);
            All.Logd("e=>"+e);
            All.Logd("f=>"+f);
            All.toast("資料尚未完整填寫" ,ct);

        }

    }
}
