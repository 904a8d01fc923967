/*
 * Lets the signed-in user edit their profile in one of two forms: a plain user form, or a
 * consultant form when User.me has consultant data. onCreate finds the views, fills hints and
 * consultant fields, and installs click handlers, then calls reload. reload fetches the current
 * user from the server and runs updateUI, which fills the name, languages, age, photos, gender and
 * tag grids. Edits are kept in view text and tags, in the local user object (gender and tags) and
 * in al_NowCity (cities). Done posts them through UserUpdate or ConsUpdate, which store the
 * returned user in User.me and close the screen; picked photos come back through onActivityResult
 * and are passed to lsn.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Edit state is partly kept in view tags: tv_age and each language label carry an int id, and
 * rl_gender carries the chosen gender.
 */
public class Act_AboutYou extends AppCompatActivity {
    /**
     * ct is this activity; it serves as the Context for dialogs, requests and toasts, and onResume
     * casts it back to AppCompatActivity.
     */
    Context ct = this;
    RelativeLayout rl_gender,rl_name,rl_city;
    LinearLayout ll_rate,ll_levelList,ll_photo;
    TextView tv_male,tv_female,tv_country,tv_age, tv_name, tv_lan1,tv_lan2;
    TextView tv_cons_lan1,tv_cons_lan2,tv_cons_lan3,tv_cons_city;
    GridLayout gl_emotion,gl_topic,gl_pt;
    EditText et_more, et_care,et_exp,et_skill,et_CT_1,et_CT_2,et_CT_3;
    EditText et_CS_1,et_CS_2,et_CS_3,et_caseCount;
    Button btn_male,btn_female,btn_lan1,btn_lan2,btn_cons_lan1,btn_cons_lan2,btn_cons_lan3;
    Button btn_age,btn_done,btn_back,btn_rate;
    View vRoot;
    /**
     * Cities chosen for a consultant; the city dialog's OK handler refills it and ConsUpdate sends
     * one cityId[] field per entry.
     */
    ArrayList<City> al_NowCity = new ArrayList<>();
    /**
     * Scratch user that holds only the gender and tag choices made on this screen; UserUpdate
     * reads e_gender and al_tag from it, while User.me keeps the server's copy until a save
     * succeeds.
     */
    User user = new User();
    /**
     * Receiver of the temp photo file that onActivityResult copies.
     */
    LSN lsn;
    TextView tv_more_count;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_aboutyou);
        // These calls must run in this order after setContentView, because setActions uses the
        // views found by setUI. reload runs last and fills the views only when its response
        // arrives.
        InitUI();
        setUI();
        setActions();
        reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers this screen as SpaQall's current activity each time it comes to the front, not
        // only when it is first created.
        SpaQall.ctnow = (AppCompatActivity) Act_AboutYou.this.ct;
    }

    void InitUI(){
        vRoot = findViewById(android.R.id.content).getRootView();
        // Applies the shared language strings over the whole view tree before the one label below
        // is set.
        SpaQall.InitLanUI(ct,vRoot);
        ((TextView)findViewById(R.id.tv_en_39_2)).setText(SpaQall.getLA("en_39"));
    }

    void setUI(){
        rl_name = findViewById(R.id.rl_name);
        rl_gender = findViewById(R.id.rl_gender);
        rl_city = findViewById(R.id.rl_city);
        tv_more_count = findViewById(R.id.tv_more_count);
        ll_rate = findViewById(R.id.ll_rate);
        ll_levelList = findViewById(R.id.ll_levelList);
        ll_photo = findViewById(R.id.ll_photo);
        tv_name = findViewById(R.id.tv_name);
        tv_female = findViewById(R.id.tv_female);
        tv_male = findViewById(R.id.tv_male);
        tv_country = findViewById(R.id.tv_country);
        tv_age = findViewById(R.id.tv_age);
        tv_lan1 = findViewById(R.id.tv_lan1);
        tv_lan2 = findViewById(R.id.tv_lan2);
        tv_cons_lan1 = findViewById(R.id.tv_cons_lan1);
        tv_cons_lan2 = findViewById(R.id.tv_cons_lan2);
        tv_cons_lan3 = findViewById(R.id.tv_cons_lan3);
        tv_cons_city = findViewById(R.id.tv_cons_city);
        gl_emotion = findViewById(R.id.gl_emotion);
        gl_topic = findViewById(R.id.gl_topic);
        gl_pt = findViewById(R.id.gl_pt);
        et_more = findViewById(R.id.et_more);
        et_care = findViewById(R.id.et_care);
        et_skill = findViewById(R.id.et_skill);
        et_exp = findViewById(R.id.et_exp);
        et_CT_1 = findViewById(R.id.et_CT_1);
        et_CT_2 = findViewById(R.id.et_CT_2);
        et_CT_3 = findViewById(R.id.et_CT_3);
        et_CS_1 = findViewById(R.id.et_CS_1);
        et_CS_2 = findViewById(R.id.et_CS_2);
        et_CS_3 = findViewById(R.id.et_CS_3);
        et_caseCount = findViewById(R.id.et_caseCount);
        btn_male = findViewById(R.id.btn_male);
        btn_female = findViewById(R.id.btn_female);
        btn_age = findViewById(R.id.btn_age);
        btn_lan1 = findViewById(R.id.btn_lan1);
        btn_lan2 = findViewById(R.id.btn_lan2);
        btn_done = findViewById(R.id.btn_done);
        btn_back = findViewById(R.id.btn_back);
        btn_rate = findViewById(R.id.btn_rate);
        btn_cons_lan1 = findViewById(R.id.btn_cons_lan1);
        btn_cons_lan2 = findViewById(R.id.btn_cons_lan2);
        btn_cons_lan3 = findViewById(R.id.btn_cons_lan3);

        LinearLayout
        ll_user = findViewById(R.id.ll_user),
        ll_cons = findViewById(R.id.ll_cons);

        // IS_CONS depends only on consdata being non-null. The Done handler instead chooses its
        // request by User.me.isCons, so a change to one test should be checked against the other.
        Boolean IS_CONS;
        IS_CONS = User.me.consdata!=null;

        // Every hint uses the same en_562 text with its "####" placeholder replaced by a number
        // for that field, for example "500" for skills and "10" for each certificate.
        et_skill.setHint(SpaQall.getLA("en_562").replace("####","500"));
        et_exp.setHint(SpaQall.getLA("en_562").replace("####","300"));
        et_care.setHint(SpaQall.getLA("en_562").replace("####","500"));
        et_CT_1.setHint(SpaQall.getLA("en_562").replace("####","10"));
        et_CT_2.setHint(SpaQall.getLA("en_562").replace("####","10"));
        et_CT_3.setHint(SpaQall.getLA("en_562").replace("####","10"));
        et_CS_1.setHint(SpaQall.getLA("en_562").replace("####","50"));
        et_CS_2.setHint(SpaQall.getLA("en_562").replace("####","50"));
        et_CS_3.setHint(SpaQall.getLA("en_562").replace("####","50"));

        tv_male.setText(SpaQall.getLA("en_28"));
        tv_female.setText(SpaQall.getLA("en_29"));
        tv_country.setText(SpaQall.getLA("en_20"));
        // The age and language labels show the en_20 text until reload's updateUI replaces them.
        tv_age.setText(SpaQall.getLA("en_20"));
        tv_lan1.setText(SpaQall.getLA("en_20"));
        tv_lan2.setText(SpaQall.getLA("en_20"));
        // Without consultant data every consultant field starts empty.
        et_skill.setText(   IS_CONS? User.me.consdata.skills:"");
        et_exp.setText(     IS_CONS? User.me.consdata.experience:"");
        et_care.setText(    IS_CONS? User.me.consdata.caringWords:"");
        et_CT_1.setText(    IS_CONS? User.me.consdata.certificate_1:"");
        et_CT_2.setText(    IS_CONS? User.me.consdata.certificate_2:"");
        et_CT_3.setText(    IS_CONS? User.me.consdata.certificate_3:"");
        et_CS_1.setText(    IS_CONS? User.me.consdata.caseShare_1:"");
        et_CS_2.setText(    IS_CONS? User.me.consdata.caseShare_2:"");
        et_CS_3.setText(    IS_CONS? User.me.consdata.caseShare_3:"");
        // Concatenating with "" turns the numeric case count into text for the field.
        et_caseCount.setText(   IS_CONS? 
                            ""+User.me.consdata.caseCount:"");
        // Only one of the two sections is visible: consultants see ll_cons and other users see
        // ll_user.
        ll_user.setVisibility(IS_CONS? View.GONE:View.VISIBLE);
        ll_cons.setVisibility(IS_CONS? View.VISIBLE:View.GONE);


    }

    void setActions(){
        //Consultant
        if(User.me.consdata!=null){
            // The consultant data fills its own views in the root view before the handlers below
            // are attached.
            User.me.consdata.updateUI(ct,vRoot);
            // This makes al_NowCity a copy of consdata.al_city. The clear() and add() calls in the
            // city dialog therefore leave the consultant's city list untouched until it is saved.
            al_NowCity = new ArrayList<>(User.me.consdata.al_city);
        }

        ll_levelList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ct,Act_AdjustRate.class);
                startActivity(i);
            }
        });
        rl_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    // The dialog receives al_NowCity so it can start from the current choice.
                    D_City d_city = new D_City(ct,al_NowCity);
                    d_city.btn_ok.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // CheckRange(1,3) must pass, meaning between one and three cities;
                            // otherwise a toast is shown and the dialog stays open with al_NowCity
                            // unchanged.
                            if(!d_city.CheckRange(1,3)){All.toast(SpaQall.getLA("en_1316"),ct);return;}
                            // al_NowCity is rebuilt from the dialog's selected cities in the
                            // dialog's own order.
                            al_NowCity.clear();
                            String Name = "";
                            for(City c:d_city.al_city){
                                if(c.isSelect){
                                    Name+=(Name.isEmpty()?"":",")+c.name;
                                    al_NowCity.add(c);
                                }
                            }
                            // The selected names are joined with commas, for example "A,B".
                            tv_cons_city.setText(Name);
                            d_city.dismiss();
                        }
                    });
                    d_city.show();
                }catch (Exception e){All.Logd("087=>"+e.toString());}
            }
        });
        rl_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consultants get 1000 as the dialog's limit argument and other users get 20.
                int limit = User.me.isCons? 1000:20;
                D_Edittext d_edittext = new D_Edittext(ct,limit);
                d_edittext.tv_title.setText(SpaQall.getLA("en_340"));
                d_edittext.et_text.setText(tv_name.getText().toString());
                d_edittext.show();
                // The OK callback is attached after show(). It trims the text before showing it,
                // so "  abc " becomes "abc".
                d_edittext.lsn = new D_Edittext.LSN() {
                    @Override
                    public void run_ok(String text) {
                        tv_name.setText(text.trim());
                        d_edittext.dismiss();
                    }
                };
            }
        });
        btn_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ct,Act_AdjustRate.class);
                startActivity(i);
            }
        });
        // One handler serves both buttons. Tapping the gender already chosen clears it to none;
        // tapping the other one selects it instead. For example, from male, tapping male gives
        // none and tapping female gives female.
        View.OnClickListener gender = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(v.getId()==R.id.btn_male){
                    user.e_gender = (user.e_gender == User.E_Gender.male)? User.E_Gender.none: User.E_Gender.male;
                }
                else{
                    user.e_gender = (user.e_gender == User.E_Gender.female)? User.E_Gender.none: User.E_Gender.female;
                }
                Boolean
                male = user.e_gender == User.E_Gender.male,
                female = user.e_gender == User.E_Gender.female;
                // The chosen side gets the blue background and white text, and the other side gets
                // no background and blueLogin text.
                tv_male.setBackground(male? getDrawable(R.drawable.bg_bgblue_cn24):null);
                tv_male.setTextColor(male? getResources().getColor(R.color.white):getResources().getColor(R.color.blueLogin));
                tv_female.setBackground(female? getDrawable(R.drawable.bg_bgblue_cn24):null);
                tv_female.setTextColor(female? getResources().getColor(R.color.white):getResources().getColor(R.color.blueLogin));
                // rl_gender's tag mirrors the choice, but UserUpdate sends user.e_gender, not this
                // tag.
                rl_gender.setTag(male? User.E_Gender.male: (female? User.E_Gender.female: User.E_Gender.none));
            }
        };
        btn_male.setOnClickListener(gender);
        btn_female.setOnClickListener(gender);

        btn_age.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ageSelect();
            }
        });
        // All five language buttons open the same picker, and each one writes into its own label.
        btn_lan1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {LanSelect(tv_lan1);}
        });
        btn_lan2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {LanSelect(tv_lan2);}
        });
        btn_cons_lan1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {LanSelect(tv_cons_lan1);}
        });
        btn_cons_lan2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {LanSelect(tv_cons_lan2);}
        });
        btn_cons_lan3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {LanSelect(tv_cons_lan3);}
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {finish();}
        });
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is chosen by User.me.isCons at the moment of the tap.
                if(User.me.isCons){ConsUpdate();}
                else{UserUpdate();}
            }
        });

        // et_more is filled from User.me only here; updateUI does not refresh it after reload.
        et_more.setText(User.me.more);
        // Shows the current length against 1000, so a 12-character text shows "12 / 1000".
        tv_more_count.setText((et_more.getText().toString().length())+" / 1000");
        et_more.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try{
                    // The length is recounted from the whole field on each change instead of from
                    // before and count, so pastes and deletions are handled the same way.
                    int now = et_more.getText().toString().length();
                    tv_more_count.setText(now+" / 1000");
                }catch (Exception e){All.Logd("12=>"+e.toString());}
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
    void ageSelect(){
        // The dialog is shown before its title and list are set.
        D_Select_Single d_select_single = new D_Select_Single(ct);
        d_select_single.show();
        d_select_single.tv_title.setText(SpaQall.getLA("en_638"));
        // Each entry is a JSON object with "name" and "id". The name is displayed, and the int id
        // is kept as the tag that UserUpdate sends as ageId.
        d_select_single.loadList(SpaQall.ja_age);
        d_select_single.lsn = new D_Select_Single.LSN() {
            @Override
            public void run_select(Object item) {
                try{
                    JSONObject jo = (JSONObject) item;
                    tv_age.setText(jo.getString("name"));
                    tv_age.setTag(jo.getInt("id"));
                    d_select_single.dismiss();
                }catch (Exception e){All.toast("error 1525",ct);All.Logd("1525=>"+e.toString());}
            }
        };
    }
    void LanSelect(TextView tv){
        try{
            D_Select_Single d_ss = new D_Select_Single(ct);
            d_ss.tv_title.setText(SpaQall.getLA("en_39"));
            // The shared list is turned into text and parsed again to get a separate copy, so
            // removing its first entry leaves SpaQall.ja_lan unchanged.
            JSONArray ja = new JSONArray(SpaQall.ja_lan.toString());
            ja.remove(0);
            d_ss.loadList(ja);
            d_ss.lsn = new D_Select_Single.LSN() {
                @Override
                public void run_select(Object item) {
                    try{
                        JSONObject jo = (JSONObject) item;
                        int lanId = jo.getInt("id");
                        // The check covers all five language labels, including tv itself, so
                        // choosing the language tv already shows is also refused as a duplicate.
                        if(dupCheck(lanId)){All.toast(SpaQall.getLA("en_693"),ct);return;}
                        tv.setText(jo.getString("name"));
                        tv.setTag(lanId);
                        // The dialog closes only after a valid choice that is not a duplicate.
                        d_ss.dismiss();
                    }catch (Exception e){All.Logd(e.toString());}
                }
            };
            d_ss.show();
        }catch (Exception e){All.Logd(e.toString());}

    }
    /**
     * Casts the tag of each of the five language labels to int and compares it with lanId, so
     * every label must already hold an Integer tag, as updateUI sets. The single | evaluates all
     * five comparisons. For example, tags 3,1,1,1,1 and lanId 3 give true.
     */
    Boolean dupCheck(int lanId){
        Boolean dup =
                (int)tv_lan1.getTag() == lanId
                        |(int)tv_lan2.getTag() == lanId
                        |(int)tv_cons_lan1.getTag() == lanId
                        |(int)tv_cons_lan2.getTag() == lanId
                        |(int)tv_cons_lan3.getTag() == lanId;

        return dup;
    }

    /**
     * This fetches the current user and replaces User.me before the views are filled. The loading
     * dialog is dismissed when the response arrives.
     */
    void reload(){
        D_Loading d_loading = new D_Loading(ct);
        d_loading.show();
        Post post = new Post(ct,All.rootUrl+ "/API.php?ReqType=User_Simple");
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String response) {
                try{
                    // Dismissed before parsing, so the dialog also closes when the response cannot
                    // be read.
                    d_loading.dismiss();
                    JSONObject jo = new JSONObject(response);
                    // When Result is false, the server's Msg is shown and the views keep their
                    // defaults.
                    if(jo.getBoolean("Result")){
                        try{
                            JSONObject JO_user = jo.getJSONObject("user");
                            User.me.setByJO(JO_user);
                            // updateUI runs only after User.me has been replaced, so it reads the
                            // new data.
                            updateUI();
                        }catch (Exception e){All.Logd("0425=>"+e.toString());}
                    }
                    else{All.toast(jo.getString("Msg"),ct);}
                }catch (Exception e){All.Logd("10273=>"+e.toString());}
            }
        };
        post.GO();
    }
    void updateUI(){
        // Both language sets come from the same al_lan list. The user labels take its first two
        // entries and the consultant labels its first three, with en_20 shown for each missing
        // entry.
        tv_name.setText(User.me.username);
        tv_country.setText(User.me.country.localName);
        tv_age.setText(User.me.ageName);
        tv_lan1.setText(User.me.al_lan.size()>0? User.me.al_lan.get(0).name:SpaQall.getLA("en_20"));
        tv_lan2.setText(User.me.al_lan.size()>1? User.me.al_lan.get(1).name:SpaQall.getLA("en_20"));

        tv_cons_lan1.setText(User.me.al_lan.size()>0? User.me.al_lan.get(0).name:SpaQall.getLA("en_20"));
        tv_cons_lan2.setText(User.me.al_lan.size()>1? User.me.al_lan.get(1).name:SpaQall.getLA("en_20"));
        tv_cons_lan3.setText(User.me.al_lan.size()>2? User.me.al_lan.get(2).name:SpaQall.getLA("en_20"));

        tv_age.setTag(User.me.ageId);
        // A missing entry gets 1 as its tag, so every label holds an int for dupCheck and the
        // updates. For example, with one language tv_lan2 shows en_20 and carries tag 1.
        tv_lan1.setTag(User.me.al_lan.size()>0? User.me.al_lan.get(0).id:1);
        tv_lan2.setTag(User.me.al_lan.size()>1? User.me.al_lan.get(1).id:1);
        tv_cons_lan1.setTag(User.me.al_lan.size()>0? User.me.al_lan.get(0).id:1);
        tv_cons_lan2.setTag(User.me.al_lan.size()>1? User.me.al_lan.get(1).id:1);
        tv_cons_lan3.setTag(User.me.al_lan.size()>2? User.me.al_lan.get(2).id:1);

        setPhoto();
        // The gender choices start from the gender shown, which UserUpdate sends.
        user.e_gender = User.me.e_gender;
        // Each grid is rebuilt from the app-wide tag lists, with the tags User.me already has
        // drawn as selected.
        setUserTag(SpaQall.al_topic,gl_topic);
        setUserTag(SpaQall.al_emotion,gl_emotion);
        setUserTag(SpaQall.al_pt,gl_pt);
        Boolean
        male = User.me.e_gender == User.E_Gender.male,
        female = User.me.e_gender == User.E_Gender.female;
        // Uses the same styling as the gender handler, but takes the gender from User.me.
        tv_male.setBackground(male? getDrawable(R.drawable.bg_bgblue_cn24):null);
        tv_male.setTextColor(male? getResources().getColor(R.color.white):getResources().getColor(R.color.blueLogin));
        tv_female.setBackground(female? getDrawable(R.drawable.bg_bgblue_cn24):null);
        tv_female.setTextColor(female? getResources().getColor(R.color.white):getResources().getColor(R.color.blueLogin));
        rl_gender.setTag(male? User.E_Gender.male: (female? User.E_Gender.female: User.E_Gender.none));
    }
    /**
     * Searches User.me.al_photo in order by slot number and returns the first match, or null when
     * no photo sits in that slot.
     */
    User.Photo FindPhoto(int position){
        for(int i=0;i<User.me.al_photo.size();i++){if(User.me.al_photo.get(i).position==position){return User.me.al_photo.get(i);}}
        return null;
    }
    void setPhoto(){
        // Cleared first, so a rebuild after a photo change does not add a second row of slots.
        ll_photo.removeAllViews();
        Integer white = ct.getResources().getColor(R.color.white),
                blue = ct.getResources().getColor(R.color.blueLogin);
        // Always builds three slots, positions 0 to 2; a slot without a photo keeps a white border
        // and no image.
        for(int i=0;i<3;i++){
            View v = LayoutInflater.from(ct).inflate(R.layout.v_photo,null);
            CircleImageView iv_photo = v.findViewById(R.id.iv_photo);
            User.Photo photo = FindPhoto(i);
            iv_photo.setBorderColor(white);
            if(photo!=null){
                All.PutImage(iv_photo, photo.photoUrl_512, ct,"0418");
                // The cover photo gets a blue border. With all slots filled and the cover in slot
                // 1, the borders are white, blue, white.
                iv_photo.setBorderColor(photo.isCover? blue: white);
            }
            // pos is a final copy of i so the click handler can use it.
            final int pos = i;
            iv_photo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The photo is looked up again at click time, so the dialog gets the current
                    // one, or null for an empty slot.
                    User.Photo photo = FindPhoto(pos);
                    D_PhotoAbout d_photoAbout = new D_PhotoAbout(ct,photo,pos);
                    d_photoAbout.lsn = new D_PhotoAbout.LSN() {
                        @Override
                        public void UpdateUI() {
                            // The dialog's callback rebuilds all three slots from User.me.
                            setPhoto();
                        }
                    };
                    d_photoAbout.show();
                }
            });
            ll_photo.addView(v);
        }
    }
    /**
     * Clears gl and adds one view per tag in al_tag. Tags that User.me has are appended to
     * user.al_tag and drawn as selected.
     */
    void setUserTag(ArrayList<Tag> al_tag, GridLayout gl){
        gl.removeAllViews();
        for(Tag tag:al_tag){
            // user.al_tag is appended to on each call and is never cleared here.
            if(User.me.hasTag(tag)){user.al_tag.add(tag);}
            tag.setUI(ct,User.me.hasTag(tag),20);
            tag.lsn = new Tag.LSN() {
                @Override
                public void click(Tag tag) {
                    // A tap toggles the tag in user.al_tag. If the tag is present, the last entry
                    // with the same id is removed, because the loop keeps overwriting index;
                    // otherwise the tag is appended.
                    if( user.hasTag(tag)){
                        All.Logd("2100-1");
                        int index = -1;
                        for(int i=0;i<user.al_tag.size();i++){
                            All.Logd("2100-3=>"+user.al_tag.get(i).id+"/"+tag.id);
                            if (user.al_tag.get(i).id==tag.id){index = i;}
                        }
                        if(index>=0){All.Logd("2100-6=>"+user.al_tag.size());user.al_tag.remove(index);All.Logd("2100-7=>"+user.al_tag.size());}
                    }
                    else{user.al_tag.add(tag);}
                    All.Logd("2100-5=>"+user.hasTag(tag));
                    // Redraws the tag from its new state in user.al_tag.
                    tag.updateUI(ct,user.hasTag(tag));
                }
            };
            gl.addView(tag.v);
        }
    }
    void UserUpdate(){
        D_Loading d_loading = new D_Loading(ct);
        d_loading.show();
        // Sends the name, the age and language tags, the trimmed about text, user.e_gender, and
        // one tagId[] field per entry in user.al_tag.
        Post post = new Post(ct,All.rootUrl+"/API.php?ReqType=User_Update");
        post.AddField("Username",tv_name.getText().toString());
        // The country is sent from User.me as it is; no handler on this screen changes it.
        post.AddField("countryId",User.me.country.id+"");
        // ageId is the int tag set by updateUI or by the age picker; concatenating with "" turns
        // it into text.
        post.AddField("ageId",tv_age.getTag()+"");
        post.AddField("lan1Id",tv_lan1.getTag()+"");
        post.AddField("lan2Id",tv_lan2.getTag()+"");
        post.AddField("more",et_more.getText().toString().trim()+"");
        post.AddField("gender",user.e_gender.toString());
        for(Tag tag:user.al_tag){post.AddField("tagId[]",tag.id+"");}
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String response) {
                try{
                    d_loading.dismiss();
                    JSONObject jo = new JSONObject(response);
                    // On success the returned userMe replaces User.me and the screen closes; on
                    // failure Msg is shown and the screen stays open.
                    if(jo.getBoolean("Result")){
                        All.toast(SpaQall.getLA("en_435"),ct);
                        JSONObject jo_user = jo.getJSONObject("userMe");
                        User.me.setByJO(jo_user);
                        finish();
                    }
                    else{All.toast(jo.getString("Msg"),ct);}
                }catch (Exception e){All.Logd("10278=>"+e.toString());}
            }
        };
        post.GO();

    }
    void ConsUpdate(){
        D_Loading d_loading = new D_Loading(ct);
        d_loading.show();
        // Sends the name, three language tags, the trimmed text fields and one cityId[] per city
        // in al_NowCity.
        String s_caseCount = et_caseCount.getText().toString().trim();
        Post post = new Post(ct,All.rootUrl+"/API.php?ReqType=ConsUserProfile_Update");
        post.AddField("username",tv_name.getText().toString());
        post.AddField("lan1Id",""+tv_cons_lan1.getTag());
        post.AddField("lan2Id",""+tv_cons_lan2.getTag());
        post.AddField("lan3Id",""+tv_cons_lan3.getTag());
        post.AddField("skills",et_skill.getText().toString().trim());
        post.AddField("experience",et_exp.getText().toString().trim());
        post.AddField("caringWords",et_care.getText().toString().trim());
        post.AddField("certificate_1",et_CT_1.getText().toString().trim());
        post.AddField("certificate_2",et_CT_2.getText().toString().trim());
        post.AddField("certificate_3",et_CT_3.getText().toString().trim());
        post.AddField("caseShare_1",et_CS_1.getText().toString().trim());
        post.AddField("caseShare_2",et_CS_2.getText().toString().trim());
        post.AddField("caseShare_3",et_CS_3.getText().toString().trim());
        // An empty count is sent as "0". Other values go as typed after trimming, so " 12 " is
        // sent as "12".
        post.AddField("caseCount",s_caseCount.isEmpty()? "0":s_caseCount);
        for(City c:al_NowCity){post.AddField("cityId[]",""+c.id);}
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String response) {
                try{
                    d_loading.dismiss();
                    JSONObject jo = new JSONObject(response);
                    if(jo.getBoolean("Result")){
                        All.toast(SpaQall.getLA("en_435"),ct);
                        // This reply keeps its user under "user", whereas UserUpdate reads
                        // "userMe".
                        JSONObject jo_user = jo.getJSONObject("user");
                        User.me.setByJO(jo_user);
                        finish();
                    }
                    else{All.toast(jo.getString("Msg"),ct);}
                }catch (Exception e){All.Logd("10278=>"+e.toString());}
            }
        };
        post.GO();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A RESULT_CANCELED ends here before data is read. Only All.RC_PhotoSelect
        // copies the picked content.
        if (resultCode == RESULT_CANCELED) {
            return;
        } else if (requestCode == All.RC_PhotoSelect) {
            All.Logd("1652=>" + data.getData());
            try {
                InputStream inputStream = ct.getContentResolver().openInputStream(data.getData());
                // Makes sure the SpaQall folder under the app's files directory exists before the
                // temp file is written.
                File fd = new File(ct.getFilesDir() + "/SpaQall");
                if (!fd.exists()) {
                    fd.mkdir();
                }
                File temp = new File(ct.getFilesDir() + "/SpaQall/temp");
                All.Logd("1652-3=>" + temp.exists());
                // Any earlier temp file is removed before the new copy is written.
                if (temp.exists()) {
                    temp.delete();
                }
                // A failed copy is printed and the pick is dropped, so photoHandle below only
                // receives a fully copied temp file.
                try {
                    OutputStream outputStream = new FileOutputStream(temp);
                    int read = 0;
                    // Copies in 1024-byte chunks until read returns no more bytes; a 2500-byte
                    // image is copied as 1024, 1024 and 452 bytes.
                    byte[] bytes = new byte[1024];

                    while ((read = inputStream.read(bytes)) > 0) {
                        outputStream.write(bytes, 0, read);
                    }
                    outputStream.close();
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }

                if (temp.exists()) {
                    All.Logd("1652-6=>" + temp.length());
                }
                // The receiver in lsn gets the copied file at SpaQall/temp under the files
                // directory.
                lsn.photoHandle(temp);
            } catch (Exception e) {
                All.Logd("0545-5=>" + e.toString());
            }
        }
    }
    /**
     * Callback that hands a copied photo file to its owner.
     */
    interface LSN {
        void photoHandle(File temp);
    }
}
