/*
 * Lists items for one type, read from SpaQall.TempIT, in one of three orderings, and lets the user
 * filter them by keyword and city. onCreate turns the type into a numeric id from 1 to 5, used by
 * both the D_Appt dialog and every search request. Search posts a request chosen by e_type and
 * fills al_atGroup in time mode, or al_cons in the other two modes; Adapter_AT reads the same
 * e_type to choose the list and row layout. Filter and the city dialog change e_type or the city
 * tag and then search again. UserAT_List separately loads time labels into d_appt.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_IT extends AppCompatActivity {

    Context ct = this;

    Button btn_back,btn_01,btn_02,btn_03;
    TextView tv_01,tv_02,tv_03;
    EditTextBackEvent et_text;
    RelativeLayout rl_filter,rl_city,rl_01,rl_02,rl_03;
    ListView lv;
    ImageView iv_search;
    LinearLayout ll_select;
    TextView tv_filter,tv_city;

    /**
     * Built in CreateAppt during setUI, so it exists before btn_01 can be tapped and before the
     * UserAT_List callback assigns its lists.
     */
    D_Appt d_appt;
    /**
     * The default is overwritten in onCreate before any method reads it.
     */
    E_IType e_itype = E_IType.psy;
    Adapter_AT adapter_at;

    /**
     * Filled only in time mode; the adapter shows entry i at row i+1 because row 0 is a header.
     */
    ArrayList<ConsATGroup> al_atGroup = new ArrayList<>();
    /**
     * Filled only in the rate and count modes, one row per entry with no header.
     */
    ArrayList<User> al_cons = new ArrayList<>();
    /**
     * Paired by index with al_time: entry i of each comes from the same ja_userAT object.
     */
    ArrayList<String> al_str = new ArrayList<>();
    ArrayList<String> al_time = new ArrayList<>();

    /**
     * Decides both the request type sent by Search and which list and layout Adapter_AT uses.
     */
    enum E_Type{
        time,
        rate,
        count
    }
    E_Type e_type = E_Type.time;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_it);

        // Must run before setUI, because CreateAppt and the rl_02 visibility both read e_itype.
        e_itype = SpaQall.TempIT;

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // setUI must run before setActions, since the listeners are attached to views that setUI
        // looks up.
        InitUI();
        setUI();
        setActions();

        // Both requests start at once, and each shows and dismisses its own loading dialog.
        UserAT_List();
        Search();
    }
    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }

    void InitUI(){
        View layout = findViewById(android.R.id.content).getRootView();

        int[] str = {1038};
        SpaQall.LanUI(ct, layout, str);
    }

    void setUI(){
        CreateAppt();

        btn_back = findViewById(R.id.btn_back);

        et_text = findViewById(R.id.et_text);
        lv = findViewById(R.id.lv);
        iv_search = findViewById(R.id.iv_search);
        ll_select = findViewById(R.id.ll_select);
        tv_01 = findViewById(R.id.tv_01);
        tv_02 = findViewById(R.id.tv_02);
        tv_03 = findViewById(R.id.tv_03);
        tv_filter = findViewById(R.id.tv_filter);
        tv_city = findViewById(R.id.tv_city);
        rl_01 = findViewById(R.id.rl_01);
        rl_02 = findViewById(R.id.rl_02);
        rl_03 = findViewById(R.id.rl_03);
        rl_filter = findViewById(R.id.rl_filter);
        rl_city = findViewById(R.id.rl_city);
        btn_01 = findViewById(R.id.btn_01);
        btn_02 = findViewById(R.id.btn_02);
        btn_03 = findViewById(R.id.btn_03);

        tv_01.setText(SpaQall.getLA("en_1453"));
        tv_02.setText(SpaQall.getLA("en_1040"));
        tv_03.setText(SpaQall.getLA("en_1041"));
        tv_filter.setText(SpaQall.getLA("en_1042"));
        tv_city.setText(SpaQall.getLA("en_1323"));

        // Tag 1 matches the id of the first filter option, the default time ordering.
        tv_filter.setTag(1);
        // The city tag holds the selected city id as an Integer; 0 means no city. Search casts it
        // with (int), so it must always be set to an Integer.
        tv_city.setTag(0);

        String s = SpaQall.getLA("en_1036")+","+SpaQall.getLA("en_1037");
        et_text.setHint(s);

        // The first option row is hidden when User.me.consdata is non-null.
        rl_01.setVisibility(User.me.consdata!=null?View.GONE:View.VISIBLE);
        rl_02.setVisibility(e_itype==E_IType.psy?View.VISIBLE:View.GONE);

        Boolean b1 = rl_01.getVisibility()==View.GONE;
        Boolean b2 = rl_02.getVisibility()==View.GONE;
        Boolean b3 = rl_03.getVisibility()==View.GONE;

        // The option bar is hidden only when all three rows are gone; rl_03 keeps the visibility
        // set in the layout.
        ll_select.setVisibility(b1&&b2&&b3?View.GONE:View.VISIBLE);
    }

    /**
     * Uses the same type-to-id mapping, psy 1 through health 5, as the TypeId switch in Search.
     * Change both together.
     */
    void CreateAppt(){
        d_appt= new D_Appt(ct);
        switch (e_itype){
            case psy:
                d_appt.consTypeId = 1;
                break;
            case law:
                d_appt.consTypeId = 2;
                break;
            case HR:
                d_appt.consTypeId = 3;
                break;
            case insur:
                d_appt.consTypeId = 4;
                break;
            case health:
                d_appt.consTypeId = 5;
                break;
        }
    }
    void setActions(){
        adapter_at = new Adapter_AT();
        lv.setAdapter(adapter_at);

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d_appt.show();
            }
        });
        btn_02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ct,Act_Office.class);
                startActivity(intent);
            }
        });
        btn_03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ct,Act_LTP.class);
                startActivity(intent);
            }
        });
        rl_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filter();
            }
        });
        // Shows a single-choice city list headed by an extra "all" entry whose id is 0.
        rl_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try{
                    JSONArray ja = new JSONArray();

                    JSONObject o = new JSONObject();
                    // The id is stored as the string "0"; run_select reads it with getInt, which
                    // converts numeric strings, so choosing this entry sets the tag to 0 and
                    // Search then sends no city.
                    o.put("id","0");
                    o.put("name", SpaQall.getLA("en_1323"));
                    ja.put(0,o);

                    // Cities from SpaQall.ja_city follow the extra entry, so list index 0 is
                    // always the "all" entry.
                    for(int i=0;i<SpaQall.ja_city.length();i++){
                        ja.put(SpaQall.ja_city.getJSONObject(i));
                    }

                    D_Select_Single d_ss;
                    d_ss = new D_Select_Single(ct);
                    d_ss.tv_title.setText(SpaQall.getLA("en_1053"));
                    d_ss.loadList(ja);
                    d_ss.lsn =new D_Select_Single.LSN() {
                        @Override
                        public void run_select(Object oo) {
                            try{
                                JSONObject o = (JSONObject)oo;
                                int id = o.getInt("id");
                                String name = o.getString("name");

                                tv_city.setTag(id);
                                tv_city.setText(name);

                                // The search uses the new tag at once; the dialog is dismissed
                                // afterwards.
                                Search();

                                d_ss.dismiss();
                            }catch (Exception e){
                                All.Logd("1525=>"+e.toString());
                            }
                        }
                    };
                    d_ss.show();
                }catch (Exception e){
                    All.Logd("1525=>"+e.toString());
                }
            }
        });
        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Search();
            }
        });
        et_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME Done action starts a search. Returning false leaves the event to
                // the default handling.
                if(actionId==EditorInfo.IME_ACTION_DONE){
                    Search();
                }
                return false;
            }
        });
        et_text.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Picks the endpoint from e_type, sends the keyword, the type id and the city, and replaces
     * the matching list when the response arrives.
     */
    void Search(){
        // This default is the same value as the time case.
        String ReqType="ConsAT_ListGroup";
        switch (e_type){
            case time:
                ReqType="ConsAT_ListGroup";
                break;
            case rate:
                ReqType="Cons_ListByRating";
                break;
            case count:
                ReqType="Cons_ListByChatCount";
                break;
        }

        // Dismissed as the first step of the callback, before parsing, so a bad response still
        // removes the dialog.
        D_Loading d_loading = new D_Loading(ct);
        d_loading.show();

        Post p = new Post(ct,All.rootUrl+"/API.php?ReqType="+ReqType);
        Integer TypeId=1;
        switch (e_itype){
            case psy:
                TypeId=1;
                break;
            case law:
                TypeId=2;
                break;
            case HR:
                TypeId=3;
                break;
            case insur:
                TypeId=4;
                break;
            case health:
                TypeId=5;
                break;
        }

        Boolean b = et_text.getText().toString().trim().isEmpty();

        // An empty field name leaves the value out of the request
        p.AddField(b?"":"keyWord",et_text.getText().toString().trim());
        p.AddField("typeId[]",TypeId+"");
        // For example, tag 0 gives an empty field name, so no city is sent; tag 7 sends cityId=7.
        p.AddField((int)tv_city.getTag()!=0?"cityId":"",(int)tv_city.getTag()+"");

        p.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String s) {
                try{
                    d_loading.dismiss();
                    JSONObject o = new JSONObject(s);
                    // When Result is false, the server Msg is shown and the current lists stay as
                    // they are.
                    if(o.getBoolean("Result")){
                        // Branches on the value of e_type at the time the response arrives, not
                        // when the request was sent.
                        if(e_type==E_Type.time){
                            // Clearing before refilling makes each search replace the rows instead
                            // of adding to them.
                            al_atGroup.clear();

                            JSONArray ja_consAT = o.getJSONArray("ja_consAT");
                            for(int i=0;i<ja_consAT.length();i++){
                                JSONObject jo_cons = ja_consAT.getJSONObject(i);

                                ConsATGroup consATGroup = new ConsATGroup();
                                consATGroup.setByJO(jo_cons);
                                al_atGroup.add(consATGroup);
                            }
                        }else{
                            al_cons.clear();

                            JSONArray ja_consAgent = o.getJSONArray("ja_consAgent");
                            for(int i=0;i<ja_consAgent.length();i++){
                                JSONObject jo_cons = ja_consAgent.getJSONObject(i);

                                User user = new User();
                                user.setByJO(jo_cons);
                                al_cons.add(user);
                            }
                        }
                        adapter_at.notifyDataSetChanged();
                    }else{
                        All.toast(o.getString("Msg"),ct);
                    }
                }catch (Exception e){
                    All.Logd("10273=>"+e.toString());
                }
            }
        };
        p.GO();
    }
    /**
     * Fetches the user's available times and hands them to d_appt as display labels and matching
     * time values.
     */
    void UserAT_List(){
        D_Loading d_loading = new D_Loading(ct);
        d_loading.show();

        Post p = new Post(ct,All.rootUrl+"/API.php?ReqType=ConsBookingUserAT_List");
        p.ShowLog=false;
        p.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String s) {
                try{
                    d_loading.dismiss();
                    JSONObject o = new JSONObject(s);
                    if(o.getBoolean("Result")){
                        JSONArray ja_userAT = o.getJSONArray("ja_userAT");
                        al_str.clear();

                        for(int i=0;i<ja_userAT.length();i++){
                            JSONObject jo_at = ja_userAT.getJSONObject(i);

                            // Each label is date, a space, weekday, two spaces, then dTime; the
                            // raw "time" value goes into al_time at the same index.
                            String s1 = jo_at.getString("date")+" "+jo_at.getString("weekday")+"  "+jo_at.getString("dTime");
                            al_str.add(s1);

                            al_time.add(jo_at.getString("time"));
                        }
                        // Both lists are passed by reference, and setNP is called only after both
                        // have been assigned.
                        d_appt.al_str = al_str;
                        d_appt.al_time = al_time;
                        d_appt.setNP();
                    }
                }catch (Exception e){
                    All.Logd("18544=>"+e.toString());
                }
            }
        };
        p.GO();
    }

    /**
     * Builds rows from al_atGroup or al_cons depending on e_type. A new view is inflated on every
     * call and the recycled view is ignored.
     */
    class Adapter_AT extends BaseAdapter{
        @Override
        public View getView(int position, View v, ViewGroup p) {
            if(e_type==E_Type.time){
                // Row 0 is the header showing the consultation type
                if(position==0){
                    v = LayoutInflater.from(ct).inflate(R.layout.v_it_appt_top,null);
                    TextView tv_type = v.findViewById(R.id.tv_type);
                    switch (e_itype){
                        case psy:
                            tv_type.setText(SpaQall.getLA("en_1014"));
                            break;
                        case law:
                            tv_type.setText(SpaQall.getLA("en_1015"));
                            break;
                        case HR:
                            tv_type.setText(SpaQall.getLA("en_1016"));
                            break;
                        case insur:
                            tv_type.setText(SpaQall.getLA("en_1017"));
                            break;
                        case health:
                            tv_type.setText(SpaQall.getLA("en_1018"));
                            break;
                    }
                }else{
                    v = LayoutInflater.from(ct).inflate(R.layout.v_it_appt,null);
                    LinearLayout ll_block = v.findViewById(R.id.ll_block);
                    // Even positions use the white drawable and odd positions the grayae drawable,
                    // so position 1, the first group, is gray.
                    ll_block.setBackground(ContextCompat.getDrawable(ct, position%2==0?R.drawable.sha_bg_cr0_white:R.drawable.sha_bg_cr0_grayae));

                    // The header row takes position 0, so row 3 shows al_atGroup.get(2).
                    ConsATGroup consATGroup = al_atGroup.get(position-1);
                    consATGroup.updateUI(ct,v);
                }
            }else{
                v = LayoutInflater.from(ct).inflate(R.layout.v_it_cons,null);
                // There is no header in these modes, so the position indexes al_cons directly.
                User user = al_cons.get(position);
                user.updateUI(ct,v);
            }
            return v;
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        @Override
        public Object getItem(int position) {
            return "";
        }
        @Override
        public int getCount() {
            // For example, 3 groups give 4 rows in time mode, while 3 entries in rate mode give 3
            // rows.
            return e_type==E_Type.time?1+al_atGroup.size():al_cons.size();
        }
    }

    /**
     * Keeps the raw group object for updateUI and copies three date strings from it. Each key is
     * read in its own try, so a missing key leaves only that field null.
     */
    class ConsATGroup{
        JSONObject jo;

        String date;
        String dateName;
        String dayName;

        void setByJO(JSONObject o){
            try{
                jo = o;
                try{
                    date = o.getString("date");
                }catch (Exception e){
                    All.Logd("1112=>"+e.toString());
                }
                try{
                    dateName = o.getString("dateName");
                }catch (Exception e){
                    All.Logd("1112=>"+e.toString());
                }
                try{
                    dayName = o.getString("dayName");
                }catch (Exception e){
                    All.Logd("1112=>"+e.toString());
                }
            }catch (Exception e){
                All.Logd("1112=>"+e.toString());
            }
        }

        /**
         * For each key A to E, reads that slot's array and splits up to five names into not-full
         * and full text. It then fills the views whose resource names end in the matching
         * lowercase letter.
         */
        void updateUI(Context ct,View v){
            TextView tv_time = v.findViewById(R.id.tv_time);
            if(tv_time!=null){
                // A missing dateName or dayName prints as "null" here.
                tv_time.setText(dateName+"\n"+dayName);
            }
            try {
                String[] ids = {"A","B","C","D","E"};
                String[] eds = {"a","b","c","d","e"};

                for(int ai=0;ai<ids.length;ai++){

                    // A missing key throws and reaches the outer catch, which also skips every
                    // later key in this group.
                    JSONArray ja =  jo.getJSONArray(ids[ai]);

                    String s1="";
                    String s2="";

                    int qi1=0;
                    int qi2=0;

                    for(int ai2=0;ai2<ja.length();ai2++){
                        AT at = new AT();
                        at.setByJO(ja.getJSONObject(ai2));

                        // The check comes after parsing, so only entries 0 to 4 are shown; the
                        // sixth is parsed and then dropped.
                        if(ai2==5)break;

                        // Each name goes to exactly one string, and the counters add a newline
                        // only before the second and later names. For example, X free, Y full and
                        // Z free give s1 "X\nZ" and s2 "Y".
                        s1+= !at.isFull?(qi1==0?at.name:"\n"+at.name):"";
                        s2+= at.isFull?(qi2==0?at.name:"\n"+at.name):"";

                        if(!at.isFull){
                            ++qi1;
                        }
                        if(at.isFull){
                            ++qi2;
                        }
                    }
                    // getIdentifier returns 0 for a name that does not exist, and the null checks
                    // below let a row layout leave out any of these views.
                    int id0 = ct.getResources().getIdentifier("tv_more_"+eds[ai],"id", ct.getPackageName());
                    int id1 = ct.getResources().getIdentifier("tv_on_"+eds[ai],"id", ct.getPackageName());
                    int id2 = ct.getResources().getIdentifier("tv_off_"+eds[ai],"id", ct.getPackageName());
                    int id3 = ct.getResources().getIdentifier("rl_"+eds[ai],"id", ct.getPackageName());

                    TextView tv1 = v.findViewById(id1);
                    TextView tv2 = v.findViewById(id2);
                    TextView tv0 = v.findViewById(id0);
                    RelativeLayout rl = v.findViewById(id3);

                    if(tv0!=null){
                        // The "more" view appears once the array reaches the five-name display
                        // cap.
                        tv0.setVisibility(ja.length()>=5?View.VISIBLE:View.GONE);
                    }
                    if(tv1!=null){
                        tv1.setText(s1);
                    }
                    if(tv2!=null){
                        // The full-names view is hidden when no entry is full.
                        tv2.setVisibility(s2.isEmpty()?View.GONE:View.VISIBLE);
                        tv2.setText(s2);
                    }
                    if(rl!=null){
                        // The listener captures this slot's array, so the dialog lists every
                        // entry, not just the first five, and does nothing for an empty array.
                        rl.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v2) {
                                if(ja.length()==0)return;
                                D_Select_Single d_ss;
                                d_ss =new D_Select_Single(ct);
                                d_ss.tv_title.setText(SpaQall.getLA("en_1038"));
                                d_ss.loadList(ja);
                                d_ss.lsn =new D_Select_Single.LSN() {
                                    @Override
                                    public void run_select(Object ooo) {
                                        try{
                                            JSONObject o = (JSONObject)ooo;
                                            int userId = o.getInt("userId");

                                            // Only Id is set on the new User, which is stored in
                                            // SpaQall.TempUser before Act_Profile is started.
                                            User user = new User();
                                            user.Id =userId;
                                            SpaQall.TempUser = user;
                                            Intent intent = new Intent(ct,Act_Profile.class);
                                            ct.startActivity(intent);
                                        }catch (Exception e){
                                            All.Logd("1525=>"+e.toString());
                                        }
                                    }
                                };
                                d_ss.show();
                            }
                        });
                    }
                }
            }catch (Exception e){
                All.Logd("559=>"+e.toString());
            }
        }

        /**
         * Holds one entry of a slot array. isFull is true only when "full" is 1; any other
         * integer, or a missing key, leaves it false.
         */
        class AT{
            int userId;
            String name;
            Boolean isFull=false;

            void setByJO(JSONObject o){
                try{
                    try{
                        userId = o.getInt("userId");
                    }catch (Exception e){
                        All.Logd("1112=>"+e.toString());
                    }
                    try{
                        name = o.getString("name");
                    }catch (Exception e){
                        All.Logd("1112=>"+e.toString());
                    }
                    try{
                        int full = o.getInt("full");
                        isFull =full==1?true:false;
                    }catch (Exception e){
                        All.Logd("1112=>"+e.toString());
                    }
                }catch (Exception e){
                    All.Logd("1112=>"+e.toString());
                }
            }
        }
    }

    /**
     * Offers three orderings whose string ids "1" to "3" are read back with getInt and map to
     * time, rate and count.
     */
    void Filter(){
        try{
            JSONArray ja = new JSONArray();
            for(int i=0;i<3;i++){
                JSONObject o = new JSONObject();
                o.put("id",(i+1)+"");
                switch (i){
                    case 0:
                        o.put("name",SpaQall.getLA("en_1042"));
                        break;
                    case 1:
                        o.put("name",SpaQall.getLA("en_1043"));
                        break;
                    case 2:
                        o.put("name",SpaQall.getLA("en_1047"));
                        break;
                }
                ja.put(o);
            }

            D_Select_Single d_ss;
            d_ss = new D_Select_Single(ct);
            d_ss.show();
            d_ss.tv_title.setText(SpaQall.getLA("en_20"));
            d_ss.loadList(ja);
            d_ss.lsn =new D_Select_Single.LSN() {
                @Override
                public void run_select(Object oo) {
                    try{
                        JSONObject o = (JSONObject)oo;
                        int Id = o.getInt("id");
                        switch (Id){
                            case 1:
                                e_type = E_Type.time;
                                break;
                            case 2:
                                e_type = E_Type.rate;
                                break;
                            case 3:
                                e_type = E_Type.count;
                                break;
                        }
                        // Both lists are cleared and the adapter refreshed before searching,
                        // because getCount switches lists with e_type and stale rows from the old
                        // mode would otherwise stay on screen.
                        al_atGroup.clear();
                        al_cons.clear();
                        adapter_at.notifyDataSetChanged();

                        String name = o.getString("name");

                        tv_filter.setText(name);

                        Search();

                        d_ss.dismiss();
                    }catch (Exception e){
                        All.Logd("1525=>"+e.toString());
                    }
                }
            };
        }catch (Exception e){
            All.Logd("1525=>"+e.toString());
        }
    }
}
