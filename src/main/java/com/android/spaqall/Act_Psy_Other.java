/*
 * Shows the current user's external-service registrations and offers a form to file a new one.
 * onCreate localizes the layout, binds the views, resets the form, wires the listeners and then
 * fetches the existing records for User.me.consdata.id. The date, kind and city pickers record
 * their choice in each TextView's tag, with 0 meaning unset. RegCreate checks those tags and the
 * required text fields before posting. Each server reply is parsed into ConsExtServReg objects
 * that are appended to al_reg, which Adapter_Reg renders row by row.
 */
package com.android.spaqall;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_Psy_Other extends AppCompatActivity {
    /**
     * ct is the activity itself, used as the Context for dialogs, inflation and localized lookups;
     * inside the anonymous listeners, this would refer to the listener rather than the activity.
     */
    Context ct=this;
    Button btn_back,btn_done;
    /**
     * rl_1 and rl_2 are the two switch controls passed to ViewChange; rl_main_1 and rl_main_2 are
     * the panels they show, and v_1 and v_2 toggle alongside them.
     */
    RelativeLayout rl_date,rl_kind,rl_city,rl_1,rl_2,rl_main_1,rl_main_2;
    View v_1,v_2;
    /**
     * Each picker TextView's tag holds an Integer: 0 while nothing is chosen, the selected id for
     * kind and city, and 1 for date once a date is picked. RegCreate casts these tags to int, so
     * they must always be set.
     */
    TextView tv_kind,tv_date,tv_city;
    ListView lv_reg;
    EditText et_amount,et_note,et_UserName,et_RealName,et_code,et_items,et_region;//ReqType=ConsExtServReg_Create
    Adapter_Reg adapter_reg;
    /**
     * Backing list for adapter_reg; getCount reads its size directly, and both RegList and
     * RegCreate append to it.
     */
    ArrayList<ConsExtServReg> al_reg=new ArrayList<ConsExtServReg>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_psy_other);
        // The order matters: setUI binds the fields that setActions uses, and setActions creates
        // adapter_reg before RegList, whose callback calls notifyDataSetChanged on it.
        InitUI();
        setUI();
        setActions();
        RegList();
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Sets a static field shared with other code on every resume, so it refers to this
        // activity whenever the activity is in front.
        SpaQall.ctnow=this;
    }
    void InitUI(){
        // Keeps the soft keyboard closed on entry even though the layout holds several EditTexts.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        View view = findViewById(android.R.id.content).getRootView();
        int[] str_id={168,1041,1055,1059,1060,1337,1350};
        // LanUI gets the whole root view together with these ids, so it runs over the full layout
        // after setContentView.
        SpaQall.LanUI(ct,view,str_id);
    }
    void setUI(){
        btn_back=findViewById(R.id.btn_back);
        btn_done=findViewById(R.id.btn_done);
        rl_1=findViewById(R.id.rl_1);rl_2=findViewById(R.id.rl_2);
        rl_main_1=findViewById(R.id.rl_main_1);rl_main_2=findViewById(R.id.rl_main_2);
        rl_date=findViewById(R.id.rl_date);rl_kind=findViewById(R.id.rl_kind);
        rl_city=findViewById(R.id.rl_city);
        v_1=findViewById(R.id.v_1);v_2=findViewById(R.id.v_2);
        tv_kind=findViewById(R.id.tv_kind);tv_date=findViewById(R.id.tv_date);tv_city=findViewById(R.id.tv_city);
        lv_reg=findViewById(R.id.lv_reg);
        et_amount=findViewById(R.id.et_amount);et_code=findViewById(R.id.et_code);
        et_note=findViewById(R.id.et_note);et_RealName=findViewById(R.id.et_RealName);et_UserName=findViewById(R.id.et_UserName);
        et_items=findViewById(R.id.et_items);et_region=findViewById(R.id.et_region);
        // Runs last because it writes into the views bound just above.
        InitInputUI();
    }
    void InitInputUI(){
        // Setting all three tags here guarantees that RegCreate's (int) casts always find an
        // Integer, even before the user touches a picker.
        tv_date.setTag(0);tv_kind.setTag(0);tv_city.setTag(0);
        // Until a choice is made the pickers show placeholder text; RegCreate checks only the
        // tags, never this text.
        tv_date.setText(SpaQall.BR(ct,"en_1229","*"));
        tv_kind.setText(SpaQall.BR(ct,"en_1052","*"));
        tv_city.setText(SpaQall.BR(ct,"en_1053","*"));
        et_amount.setText("");et_note.setText("");et_UserName.setText("");et_RealName.setText("");
        et_code.setText("");et_region.setText("");et_items.setText("");
        et_UserName.setHint(SpaQall.BR(ct,"en_1282","*"));
        et_RealName.setHint(SpaQall.BR(ct,"en_1283","*"));
        et_amount.setHint(SpaQall.BR(ct,"en_1064","*"));
        et_code.setHint(SpaQall.BR(ct,"en_1055","*"));
        et_items.setHint(SpaQall.BR(ct,"en_1065","*"));
        et_region.setHint(SpaQall.BR(ct,"en_1287","*"));
        // et_note is the only field given "" instead of "*", and it is also the only text input
        // that RegCreate does not require.
        et_note.setHint(SpaQall.BR(ct,"en_1066",""));
    }
    void setActions(){
        // The adapter is attached before any data arrives; rows appear once a callback fills
        // al_reg and calls notifyDataSetChanged.
        adapter_reg=new Adapter_Reg();
        lv_reg.setAdapter(adapter_reg);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen; nothing typed in the form is kept.
                Act_Psy_Other.this.finish();
            }
        });btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Done only asks for confirmation; validation and the request happen in RegCreate
                // after OK, and the dialog is dismissed after the call returns.
                D_YN d_yn=new D_YN(ct);
                d_yn.tv_title.setText(SpaQall.getLA("en_1153"));
                d_yn.tv_subTitle.setText(SpaQall.getLA("en_1154"));
                d_yn.iv_photo.setImageResource(R.mipmap.remind);
                d_yn.lsn=new D_YN.LSN() {
                    @Override
                    public void run_ok() {
                        RegCreate();
                        d_yn.dismiss();
                    }
                };
                d_yn.show();
            }
        });
        rl_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker always opens at today's date, not at a date chosen earlier.
                Calendar calendar=Calendar.getInstance();
                int year=calendar.get(Calendar.YEAR);
                int month=calendar.get(Calendar.MONTH);
                int day=calendar.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog dpd=new DatePickerDialog(view.getContext(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int iyear, int imon, int iday) {
                        // DatePicker months are zero-based, so one is added; for example, imon 0
                        // and iday 9 become "01" and "09".
                        int mon=imon+1;
                        String day_s,mon_sm;
                        // Zero-padding keeps the text in yyyy-MM-dd form, which RegCreate posts
                        // unchanged as the date field.
                        day_s=iday<10?"0"+iday:""+iday;
                        mon_sm=mon<10?"0"+mon:""+mon;
                        String dsp=iyear+"-"+mon_sm+"-"+day_s;
                        tv_date.setText(dsp);
                        // Tag 1 only marks that a date exists; RegCreate tests for nonzero and
                        // takes the value from the text.
                        tv_date.setTag(1);
                    }
                }, year, month, day);dpd.show();
            }
        });
        rl_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                D_Select_Single d_ss=new D_Select_Single(ct);
                d_ss.tv_title.setText(SpaQall.getLA("en_1053"));
                // Each item in SpaQall.ja_city must be a JSONObject with an int-readable id and a
                // name for run_select to accept it.
                d_ss.loadList(SpaQall.ja_city);
                d_ss.lsn=new D_Select_Single.LSN() {
                    @Override
                    public void run_select(Object o) {
                        try{
                            // If the item has the wrong type or lacks id or name, the exception is
                            // logged, the dialog stays open and the tag keeps its previous value.
                            JSONObject jsonObject=(JSONObject)o;
                            int id=jsonObject.getInt("id");
                            String name=jsonObject.getString("name");
                            // This id is what RegCreate posts as cityId; an id of 0 would look
                            // unset and block submission.
                            tv_city.setTag(id);
                            tv_city.setText(name);
                            d_ss.dismiss();
                        }catch (Exception e){
                            All.Logd("1525=>"+e.toString());
                        }
                    }
                };d_ss.show();
            }
        });
        rl_kind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowKind();
            }
        });
        rl_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewChange(true);
            }
        });rl_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ViewChange(false);
            }
        });
        // Starts with the first panel visible.
        ViewChange(true);
    }
    /**
     * Builds the kind list from SpaQall.ja_consType, keeping only entries whose hasExtServ equals
     * 1, and shows it in a single-choice dialog.
     */
    void ShowKind(){
        try{
            JSONArray ja=new JSONArray();
            for(int i=0;i<SpaQall.ja_consType.length();i++){
                JSONObject jo=SpaQall.ja_consType.getJSONObject(i);
                // A missing hasExtServ, id or name makes getInt or getString throw, which abandons
                // the whole method before any dialog is shown.
                Boolean hasExKindS=jo.getInt("hasExtServ")==1;
                if(hasExKindS){
                    JSONObject jo_c=new JSONObject();
                    // id is stored as a string, and run_select reads it back with getInt, which
                    // org.json accepts for numeric strings.
                    jo_c.put("id",""+jo.getInt("id"));
                    jo_c.put("name",""+jo.getString("name"));
                    ja.put(jo_c);
                }
            }
            // If no entry qualifies, the dialog opens with an empty list.
            D_Select_Single d_ss=new D_Select_Single(ct);
            d_ss.tv_title.setText(SpaQall.getLA("en_1052"));
            d_ss.loadList(ja);
            d_ss.lsn=new D_Select_Single.LSN() {
                @Override
                public void run_select(Object o) {
                    try{
                        JSONObject jsonObject=(JSONObject)o;
                        int id=jsonObject.getInt("id");
                        String name=jsonObject.getString("name");
                        // The numeric id becomes the tag that RegCreate posts as consTypeId.
                        tv_kind.setTag(id);
                        tv_kind.setText(name);
                        d_ss.dismiss();
                    }catch (Exception e){
                        All.Logd("5245=>"+e.toString());
                    }
                }
            };d_ss.show();
        }catch (Exception e){
            All.Logd("1325=>"+e.toString());
        }
    }
    void RegList(){
        // The loading dialog is dismissed first inside the callback's try, before parsing, so a
        // malformed reply still closes it.
        D_Loading load=new D_Loading(ct);
        load.show();
        Post post=new Post(ct,All.rootUrl+"/API.php?ReqType=ConsExtServReg_List");
        post.AddField("consId",""+User.me.consdata.id);
        post.postListener=new Post.PostListener() {
            @Override
            public void OnFinish(String data) {
                try{
                    load.dismiss();
                    JSONObject jObject=new JSONObject(data);
                    // Expected reply: Result true with a ja_consExtServReg array, or Result false
                    // with a Msg that is shown as a toast.
                    Boolean Result=jObject.getBoolean("Result");
                    if(Result){
                        JSONArray ja_reg=jObject.getJSONArray("ja_consExtServReg");
                        for(int i=0;i<ja_reg.length();i++){
                            JSONObject jo_reg=ja_reg.getJSONObject(i);
                            ConsExtServReg consExtServReg=new ConsExtServReg();
                            consExtServReg.setByJO(jo_reg);
                            // Rows are appended to whatever al_reg already holds.
                            al_reg.add(consExtServReg);
                        }
                        adapter_reg.notifyDataSetChanged();
                    }else{
                        All.toast(jObject.getString("Msg"),ct);
                    }
                }catch (Exception e){
                    All.Logd("10273=>"+e.toString());
                }
            }
        };post.GO();
    }
    void RegCreate(){
        // Each flag is true when its input is missing: a tag still 0, or text that is empty after
        // trimming; et_note is not checked.
        Boolean a=(int)tv_date.getTag()==0,
                b=(int)tv_kind.getTag()==0,
                c=(int)tv_city.getTag()==0,
                d=et_RealName.getText().toString().trim().isEmpty(),e=et_UserName.getText().toString().trim().isEmpty(),
                f=et_region.getText().toString().trim().isEmpty(),g=et_amount.getText().toString().trim().isEmpty(),
                h=et_items.getText().toString().trim().isEmpty(),i=et_code.getText().toString().trim().isEmpty();
        if(a||b||c||d||e||f||g||h||i){
            // Every flag is logged so the missing field can be seen; the user gets a toast and no
            // request is sent.
            All.Logd("a=>"+a);All.Logd("b=>"+b);All.Logd("c=>"+c);All.Logd("d=>"+d);
            All.Logd("e=>"+e);All.Logd("f=>"+f);All.Logd("g=>"+g);All.Logd("h=>"+h);
            All.Logd("i=>"+i);
            All.toast("資料尚未填寫完整",ct);
        }else{
            D_Loading load=new D_Loading(ct);
            load.show();
            Post post=new Post(ct,All.rootUrl+"/API.php?ReqType=ConsExtServReg_Create");
            // The kind and city tags are the selected ids, turned into strings by concatenation.
            post.AddField("consTypeId",""+tv_kind.getTag());
            post.AddField("cityId",""+tv_city.getTag());
            // The date is posted as displayed, in the yyyy-MM-dd form built by the picker
            // listener.
            post.AddField("date",tv_date.getText().toString());
            post.AddField("agentRealName",et_RealName.getText().toString().trim());
            post.AddField("agentUsername",et_UserName.getText().toString().trim());
            post.AddField("amount",et_amount.getText().toString().trim());
            post.AddField("consOfficeName",et_region.getText().toString().trim());//醫事機構/事務所/保險公司 中文名稱
            post.AddField("items",et_items.getText().toString().trim());//療程/諮詢 名稱
            post.AddField("code",et_code.getText().toString().trim());
            post.AddField("notes",et_note.getText().toString().trim());
            post.postListener=new Post.PostListener() {
                @Override
                public void OnFinish(String data) {
                    // As in RegList, the loading dialog closes before the reply is parsed.
                    try{load.dismiss();
                        JSONObject jObject=new JSONObject(data);
                        Boolean Result=jObject.getBoolean("Result");
                        if(Result){
                            // On success the server returns the new record under consExtServReg,
                            // and appending it lets the list show it without another fetch.
                            JSONObject jo_reg=jObject.getJSONObject("consExtServReg");
                            ConsExtServReg consExtServReg=new ConsExtServReg();
                            consExtServReg.setByJO(jo_reg);
                            al_reg.add(consExtServReg);
                            adapter_reg.notifyDataSetChanged();
                            // On success this sets the three tags back to 0 and clears every
                            // field, so the next submit needs a fresh date, kind and city.
                            InitInputUI();
                        }else{
                            All.toast(jObject.getString("Msg"),ct);
                        }
                    }catch (Exception e){
                        All.Logd("10273=>"+e.toString());
                    }
                }
            };post.GO();
        }
    }
    /**
     * true shows v_1 and rl_main_1 and hides the second pair; false does the reverse, so exactly
     * one panel is visible.
     */
    void ViewChange(Boolean fir){
        v_1.setVisibility(fir?View.VISIBLE:View.GONE);rl_main_1.setVisibility(fir?View.VISIBLE:View.GONE);
        v_2.setVisibility(fir?View.GONE:View.VISIBLE);rl_main_2.setVisibility(fir?View.GONE:View.VISIBLE);
    }
    /**
     * Renders al_reg live: the count follows the list size, and each row is filled by that
     * record's updateUI.
     */
    class Adapter_Reg extends BaseAdapter{
        @Override
        public int getCount() {
            return al_reg.size();
        }
        @Override
        public Object getItem(int i) {
            // Returns "" rather than the record, so code that needs the data must index al_reg
            // directly.
            return "";
        }
        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call; the view argument passed in is not reused.
            View v=LayoutInflater.from(ct).inflate(R.layout.v_consextservreg,null);
            ConsExtServReg consExtServReg=al_reg.get(i);
            consExtServReg.updateUI(ct,v);
            return v;
        }
    }
    /**
     * Holds one registration; every field keeps its default unless setByJO finds a non-null value
     * for its key.
     */
    class ConsExtServReg{
        int id=0;
        int userId=0;
        int typeId=0;
        int consId=0;
        int amount=0;
        String items="";
        String notes="";
        String typeName="";
        /**
         * Unlike the other strings, code has no default and stays null until set; updateUI prints
         * null as "".
         */
        String code;//統一編號
        String agentUsername="";//業務代表帳號
        String agentRealName="";//業務代表名稱
        String date="";//申請時間
        Boolean confirmed=false;
        /**
         * Each field is parsed in its own try, so a bad value is logged and keeps its default
         * while the rest still load; for example, amount "abc" leaves amount at 0.
         */
        void setByJO(JSONObject jo){
            try{
                if(!jo.isNull("id")){id=jo.getInt("id");}
            }catch (Exception e){
                All.Logd("9894=>"+e.toString());
            }
            try{
                if(!jo.isNull("userId")){userId=jo.getInt("userId");}
            }catch (Exception e){
                All.Logd("4168=>"+e.toString());
            }
            try{
                if(!jo.isNull("typeId")){typeId=jo.getInt("typeId");}
            }catch (Exception e){
                All.Logd("6811=>"+e.toString());
            }
            try{
                // confirmed becomes true only when the value equals 1; any other integer gives
                // false.
                if(!jo.isNull("confirmed")){confirmed=jo.getInt("confirmed")==1;}
            }catch (Exception e){
                All.Logd("6811=>"+e.toString());
            }
            try{
                if(!jo.isNull("consId")){consId=jo.getInt("consId");}
            }catch (Exception e){
                All.Logd("4999=>"+e.toString());
            }
            try{
                if(!jo.isNull("amount")){amount=jo.getInt("amount");}
            }catch (Exception e){
                All.Logd("6863=>"+e.toString());
            }
            try{
                if(!jo.isNull("items")){items=jo.getString("items");}
            }catch (Exception e){
                All.Logd("4937=>"+e.toString());
            }
            try{
                if(!jo.isNull("code")){code=jo.getString("code");}
            }catch (Exception e){
                All.Logd("4937=>"+e.toString());
            }
            try{
                if(!jo.isNull("notes")){notes=jo.getString("notes");}
            }catch (Exception e){
                All.Logd("5892=>"+e.toString());
            }
            try{
                if(!jo.isNull("date")){date=jo.getString("date");}
            }catch (Exception e){
                All.Logd("5049=>"+e.toString());
            }
            try{
                if(!jo.isNull("typeName")){typeName=jo.getString("typeName");}
            }catch (Exception e){
                All.Logd("6822=>"+e.toString());
            }
            try{
                if(!jo.isNull("agentUsername")){agentUsername=jo.getString("agentUsername");}
            }catch (Exception e){
                All.Logd("7870=>"+e.toString());
            }
            try{
                if(!jo.isNull("agentRealName")){agentRealName=jo.getString("agentRealName");}
            }catch (Exception e){
                All.Logd("4196=>"+e.toString());
            }
        }
        /**
         * Looks up each TextView by id and sets only the ones it finds, so a row layout without
         * some of these views still renders.
         */
        void updateUI(Context ct,View v){
            TextView tv_reg_amount=v.findViewById(R.id.tv_reg_amount);
            TextView tv_reg_agentRealName=v.findViewById(R.id.tv_reg_agentRealName);
            TextView tv_reg_agentUserName=v.findViewById(R.id.tv_reg_agentUserName);
            TextView tv_reg_items=v.findViewById(R.id.tv_reg_items);
            TextView tv_reg_note=v.findViewById(R.id.tv_reg_note);
            TextView tv_reg_status=v.findViewById(R.id.tv_reg_status);
            TextView tv_reg_time=v.findViewById(R.id.tv_reg_time);
            TextView tv_reg_typeName=v.findViewById(R.id.tv_reg_typeName);
            TextView tv_reg_code=v.findViewById(R.id.tv_reg_code);
            // The amount is shown as a plain integer after "$"; for example, 1500 becomes "$1500".
            if(tv_reg_amount!=null)tv_reg_amount.setText("$"+amount);
            if(tv_reg_items!=null)tv_reg_items.setText(items);
            // The label comes from SpaQall.getLA and is followed by ": " and the code, or by
            // nothing when code is null.
            if(tv_reg_code!=null)tv_reg_code.setText(SpaQall.getLA("en_1055")+": "+(code==null?"":code));
            if(tv_reg_note!=null)tv_reg_note.setText(notes);
            if(tv_reg_agentRealName!=null)tv_reg_agentRealName.setText(agentRealName);
            if(tv_reg_agentUserName!=null)tv_reg_agentUserName.setText(agentUsername);
            if(tv_reg_status!=null){
                // Confirmed records get R.color.bluesky and label en_1231; all others get
                // R.color.red and en_1067. getResources() here comes from the enclosing activity,
                // because this inner class is non-static.
                tv_reg_status.setTextColor(
                        getResources().getColor(confirmed?R.color.bluesky:R.color.red));
                tv_reg_status.setText(SpaQall.getLA(confirmed?"en_1231":"en_1067"));
            }if(tv_reg_time!=null)tv_reg_time.setText(date);
            if(tv_reg_typeName!=null)tv_reg_typeName.setText(typeName);
        }
    }
}
