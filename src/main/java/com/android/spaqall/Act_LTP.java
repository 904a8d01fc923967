/*
 * Activity screen that lists the user's consumption registrations fetched from the server and lets
 * the user submit a new one. onCreate applies localized labels, binds views, wires listeners and
 * then requests the list. The results fill al_reg, which Adapter_Reg renders through each
 * ConsumeReg's updateUI. The form keeps its completion state in view tags: the date, kind, city
 * and code TextViews hold 0 until a value is chosen or fetched. A code must be requested for the
 * chosen kind before submitting, because ApplyCreate refuses to post while the code tag is 0; a
 * successful submit prepends the returned record and resets the form.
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

public class Act_LTP extends AppCompatActivity {

    /**
     * Captured at construction and used as the Context for dialogs, toasts and requests, so every
     * helper shown here is bound to this activity.
     */
    Context ct=this;
    Button btn_back,btn_done;
    RelativeLayout rl_1,rl_2,rl_main_1,rl_main_2,rl_date,rl_kind,rl_city;
    View v_1,v_2;
    /**
     * tv_date, tv_kind, tv_city and tv_code carry an Integer tag that doubles as a "filled" flag
     * (0 means unset), so any new tag written to them must stay an Integer for the (int) casts in
     * Code and ApplyCreate.
     */
    TextView tv_date,tv_kind,tv_city,tv_code,tv_get_code;
    /**
     * Backing list for lv_reg. The adapter reads it directly, so every change here must be
     * followed by notifyDataSetChanged on the UI thread.
     */
    ArrayList<ConsumeReg> al_reg=new ArrayList<ConsumeReg>();
    ListView lv_reg;
    EditText et_item,et_note,et_amount,et_name,et_region;
    Adapter_Reg adapter_reg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ltp);
        InitUI();
        setUI();
        setActions();
        RegList();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Published as the current foreground context each time the screen resumes, so shared code
        // reading SpaQall.ctnow targets this activity while it is visible.
        SpaQall.ctnow=this;
    }

    void InitUI(){

        // Keeps the keyboard closed on entry even though the layout contains several EditTexts.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        View rootView = findViewById(android.R.id.content).getRootView();
        // Passes the root view together with a fixed set of label keys to SpaQall.LanUI; the
        // numbers are used exactly as given and must match what LanUI expects.
        SpaQall.LanUI(ct,rootView,new int[] {
                168,
                1041,
                1058,
                1059,
                1060,
                1054,
                1055,
                1186
        });
    }
    /**
     * Binds every view field; all listeners and InitInputUI depend on these being non-null, so it
     * has to run before setActions.
     */
    void setUI(){

        btn_back=(Button)findViewById(R.id.btn_back);
        btn_done=(Button)findViewById(R.id.btn_done);

        rl_1=(RelativeLayout)findViewById(R.id.rl_1);
        rl_2=(RelativeLayout)findViewById(R.id.rl_2);

        rl_main_1=(RelativeLayout)findViewById(R.id.rl_main_1);
        rl_main_2=(RelativeLayout)findViewById(R.id.rl_main_2);

        rl_kind=(RelativeLayout)findViewById(R.id.rl_kind);
        rl_city=(RelativeLayout)findViewById(R.id.rl_city);
        rl_date=(RelativeLayout)findViewById(R.id.rl_date);

        v_1=findViewById(R.id.v_1);
        v_2=findViewById(R.id.v_2);

        tv_kind=(TextView)findViewById(R.id.tv_kind);
        tv_city=(TextView)findViewById(R.id.tv_city);
        tv_date=(TextView)findViewById(R.id.tv_date);
        tv_code=(TextView)findViewById(R.id.tv_code);
        tv_get_code=(TextView)findViewById(R.id.tv_get_code);

        lv_reg=(ListView)findViewById(R.id.lv_reg);

        et_amount=(EditText)findViewById(R.id.et_amount);
        et_item=(EditText)findViewById(R.id.et_item);
        et_note=(EditText)findViewById(R.id.et_note);

        et_name=(EditText)findViewById(R.id.et_name);
        et_region=(EditText)findViewById(R.id.et_region);

        InitInputUI();
    }

    /**
     * Returns the form to its empty state. It runs once at startup and again after each successful
     * submit, so every field that ApplyCreate validates must be reset here.
     */
    void InitInputUI(){
        // Resetting the tags to 0 marks the date, kind, city and code as not chosen, which makes
        // ApplyCreate reject a submit until each is set again.
        tv_date.setTag(0);
        tv_kind.setTag(0);
        tv_city.setTag(0);
        tv_code.setTag(0);

        tv_date.setText(SpaQall.BR(ct,"en_1061","*"));
        tv_kind.setText(SpaQall.BR(ct,"en_1052","*"));
        tv_city.setText(SpaQall.BR(ct,"en_1053","*"));
        tv_code.setText(SpaQall.BR(ct,"en_1055","*"));
        tv_get_code.setText(SpaQall.getLA("en_1056"));
        et_amount.setText("");
        et_item.setText("");
        et_note.setText("");
        et_name.setText("");
        et_region.setText("");
        et_amount.setHint(SpaQall.BR(ct,"en_1064","*"));
        et_item.setHint(SpaQall.BR(ct,"en_1065","*"));
        et_name.setHint(SpaQall.BR(ct,"en_1244","*"));
        et_region.setHint(SpaQall.BR(ct,"en_1287",""));
        et_note.setHint(SpaQall.BR(ct,"en_1066",""));
    }

    void setActions(){

        // The adapter is created here rather than in setUI so that it exists before RegList's
        // callback calls notifyDataSetChanged.
        adapter_reg=new Adapter_Reg();
        lv_reg.setAdapter(adapter_reg);

        tv_get_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requests a verification code for the currently chosen kind; see Code for the
                // guard on an unset kind.
                Code();
            }
        });
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Asks for confirmation before submitting. ApplyCreate runs only from run_ok, and
                // the dialog is dismissed whether or not validation inside ApplyCreate passes.
                D_YN d_yn=new D_YN(ct);
                d_yn.tv_title.setText(SpaQall.getLA("en_1153"));
                d_yn.tv_subTitle.setText(SpaQall.getLA("en_1154"));
                d_yn.iv_photo.setImageResource(R.mipmap.remind);
                d_yn.lsn=new D_YN.LSN() {
                    @Override
                    public void run_ok() {

                        ApplyCreate();
                        d_yn.dismiss();
                    }
                };
                d_yn.show();
            }
        });
        rl_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Get Current Date
                final Calendar c = Calendar.getInstance();
                // Seeds the picker with today's date; the month from Calendar is zero-based and
                // DatePickerDialog expects it that way.
                int y = c.get(Calendar.YEAR);
                int m = c.get(Calendar.MONTH);
                int d = c.get(Calendar.DAY_OF_MONTH);
                DatePickerDialog datePickerDialog = new DatePickerDialog(v.getContext(),
                        new DatePickerDialog.OnDateSetListener() {
                            @Override
                            public void onDateSet(DatePicker view, int y, int m, int d) {

                                // Builds a zero-padded yyyy-MM-dd string. For example, month index
                                // 2 and day 5 give mon "03" and day "05", so the text becomes
                                // year-03-05. This text is later sent unchanged as the date field.
                                String mon = (m+1) < 10 ? "0" + (m+1) : (m+1) + "";
                                String day = d < 10 ? "0" + d : d + "";
                                String tt=y+"-"+mon+"-"+day;
                                tv_date.setText(tt);
                                // Setting the tag to 1 marks the date as chosen for ApplyCreate's
                                // check.
                                tv_date.setTag(1);
                            }
                        }, y, m, d);
                datePickerDialog.show();
            }
        });
        rl_kind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Builds the choice list from SpaQall.ja_consType, keeping only entries whose
                // hasExtServ equals 1; any other value, such as 0 or 2, leaves the entry out.
                JSONArray ja=new JSONArray();
                try{

                    for(int i=0;i< SpaQall.ja_consType.length();i++){
                        JSONObject jo=SpaQall.ja_consType.getJSONObject(i);
                        // A missing or non-numeric hasExtServ throws here and aborts the whole
                        // loop, so the dialog is not shown and only the log at the outer catch
                        // records it.
                        Boolean hasExtServ= jo.getInt("hasExtServ") == 1;
                        if(hasExtServ){
                            JSONObject jj=new JSONObject();
                            // The id is stored as a string. run_select reads it back with getInt,
                            // which org.json converts from a numeric string, so the tag still ends
                            // up an int.
                            jj.put("id",""+jo.getInt("id"));
                            jj.put("name",""+jo.getString("name"));
                            ja.put(jj);
                        }
                    }
                    D_Select_Single d_ss=new D_Select_Single(ct);
                    d_ss.tv_title.setText(SpaQall.getLA("en_1052"));
                    d_ss.loadList(ja);
                    d_ss.lsn=new D_Select_Single.LSN() {
                        @Override
                        public void run_select(Object o) {

                            try{

                                JSONObject jo=(JSONObject)o;
                                int id=jo.getInt("id");
                                String name=jo.getString("name");
                                // The chosen kind id becomes the tag, which Code sends as
                                // consTypeId and ApplyCreate sends as typeId. An id of 0 would
                                // read the same as no selection.
                                tv_kind.setTag(id);
                                tv_kind.setText(name);
                                d_ss.dismiss();
                            }catch(Exception ee){

                                All.Logd("1525=>"+ee.toString());
                            }
                        }
                    };
                    d_ss.show();
                }catch(Exception e){

                    All.Logd("669=>"+e.toString());
                }
            }
        });
        rl_city.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                D_Select_Single d_ss=new D_Select_Single(ct);
                d_ss.tv_title.setText(SpaQall.getLA("en_1053"));
                // The city list is shown exactly as held in SpaQall.ja_city, with no filtering,
                // and each entry must have an int-readable id and a name for run_select to accept
                // it.
                d_ss.loadList(SpaQall.ja_city);
                d_ss.lsn=new D_Select_Single.LSN() {
                    @Override
                    public void run_select(Object o) {

                        try{

                            JSONObject jo=(JSONObject)o;
                            int id=jo.getInt("id");
                            String name=jo.getString("name");
                            // Like the kind, the city id lives in the tag and is sent later as
                            // cityId; a parse failure leaves the previous tag and the dialog open.
                            tv_city.setTag(id);
                            tv_city.setText(name);
                            d_ss.dismiss();
                        }catch(Exception ee){

                            All.Logd("1525=>"+ee.toString());
                        }
                    }
                };
                d_ss.show();
            }
        });
        // The two tabs switch between the form panel and the list panel through ViewChange.
        rl_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewChange(true);
            }
        });
        rl_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewChange(false);
            }
        });

        // Starts on the first panel so that exactly one panel is visible after setup.
        ViewChange(true);
    }

    /**
     * Loads existing registrations while a loading dialog is shown. Rows from the response are
     * appended to al_reg in server order.
     */
    void RegList(){
        D_Loading load = new D_Loading(ct);
        load.show();
        Post post=new Post(ct, All.rootUrl+"/API.php?ReqType=ConsumeReg_List");
        post.postListener=new Post.PostListener() {
            @Override
            public void OnFinish(String JSONstr) {
                try{

                    // The loader is dismissed first, so it closes even if parsing below throws.
                    load.dismiss();
                    JSONObject jo=new JSONObject(JSONstr);
                    Boolean Result=jo.getBoolean("Result");
                    // On a false Result the server's Msg is shown as a toast and the list stays as
                    // it was; a missing Msg throws and is only logged.
                    if(Result){

                        JSONArray ja=jo.getJSONArray("ja_consumeReg");
                        for(int i=0;i<ja.length();i++){

                            JSONObject jobj=ja.getJSONObject(i);
                            ConsumeReg cr=new ConsumeReg();
                            cr.setByJO(jobj);
                            al_reg.add(cr);
                        }
                        // A single refresh after the loop redraws all appended rows at once.
                        adapter_reg.notifyDataSetChanged();
                    }
                    else{
                        String Msg=jo.getString("Msg");
                        All.toast(Msg,ct);
                    }
                }catch(Exception e){
                    All.Logd("10273=>"+e.toString());
                }
            }
        };
        post.GO();
    }

    /**
     * Shows exactly one indicator-and-panel pair. true shows v_1 and rl_main_1 and hides the
     * second pair, while false does the reverse.
     */
    void ViewChange(Boolean isfirst){
        v_1.setVisibility(isfirst ? View.VISIBLE : View.GONE);
        rl_main_1.setVisibility(isfirst ? View.VISIBLE : View.GONE);
        v_2.setVisibility(isfirst ? View.GONE:View.VISIBLE);
        rl_main_2.setVisibility(isfirst ? View.GONE:View.VISIBLE);

    }

    /**
     * Asks the server to create a code for the chosen kind. On success it fills tv_code, marks it
     * done with tag 1, and announces the code in a toast.
     */
    void Code(){
        // Without a kind no request is made; the toast reuses the kind label text as the prompt.
        if((int)tv_kind.getTag() == 0 ){
            All.toast(SpaQall.getLA("en_1052"),ct);
            return;
        }
        D_Loading load = new D_Loading(ct);
        load.show();
        Post post=new Post(ct, All.rootUrl+"/API.php?ReqType=ConsApply_Create");
        post.AddField("consTypeId",""+tv_kind.getTag());

        post.postListener=new Post.PostListener() {
            @Override
            public void OnFinish(String JSONstr) {
                try{

                    load.dismiss();
                    JSONObject jo=new JSONObject(JSONstr);
                    Boolean Result=jo.getBoolean("Result");
                    if(Result){

                        String code=jo.getString("code");
                        tv_code.setText(code);
                        tv_code.setTag(1);
                        String tt= SpaQall.getLA("en_1057");
                        // String.replace swaps every "XXXX" in the localized message for the
                        // returned code, so the message may contain the placeholder more than
                        // once.
                        tt=tt.replace("XXXX",code);
                        All.toast(tt,ct);
                    }
                    else{

                        String Msg=jo.getString("Msg");
                        All.toast(Msg,ct);
                    }
                }catch(Exception e){
                    All.Logd("10273=>"+e.toString());
                }
            }
        };
        post.GO();
    }

    /**
     * Validates the form and posts a new registration. The outer catch covers errors while
     * building the request, while errors in the response are caught inside OnFinish.
     */
    void ApplyCreate(){

        try{

            // Each flag is true when its field is still missing: a to d check the tags, and e to g
            // check the trimmed name, amount and item texts. Region and note are optional and not
            // checked.
            Boolean a= (int)tv_date.getTag() == 0;
            Boolean b= (int)tv_kind.getTag() == 0;
            Boolean c= (int)tv_city.getTag() == 0;
            Boolean d= (int)tv_code.getTag() == 0;
            Boolean e= et_name.getText().toString().trim().isEmpty();
            Boolean f= et_amount.getText().toString().trim().isEmpty();
            Boolean g= et_item.getText().toString().trim().isEmpty();

            // If any flag is true, every flag is logged so the missing field can be seen, a toast
            // is shown and nothing is sent.
            if(a || b || c || d || e || f || g){

                All.Logd("a=>"+a);
                All.Logd("b=>"+b);
                All.Logd("c=>"+c);
                All.Logd("d=>"+d);
                All.Logd("e=>"+e);
                All.Logd("f=>"+f);
                All.Logd("g=>"+g);
                All.toast("資料尚未填寫完整",ct);
                return;
            }

            D_Loading load = new D_Loading(ct);
            load.show();
            // Field values are trimmed before sending. The date and code are taken from the
            // TextViews' text, and the type and city ids from their tags.
            Post post=new Post(ct, All.rootUrl+"/API.php?ReqType=ConsumeReg_Create");
            post.AddField("date",tv_date.getText().toString().trim());
            post.AddField("typeId",""+tv_kind.getTag());
            post.AddField("cityId",""+tv_city.getTag());
            post.AddField("consOfficeName",""+et_region.getText().toString().trim());
            post.AddField("consName",""+et_name.getText().toString().trim());
            post.AddField("code",tv_code.getText().toString().trim());
            post.AddField("amount",et_amount.getText().toString().trim());
            post.AddField("items",et_item.getText().toString().trim());
            post.AddField("note",et_note.getText().toString().trim());
            post.postListener=new Post.PostListener() {
                @Override
                public void OnFinish(String JSONstr) {
                    try{

                        load.dismiss();
                        JSONObject jo=new JSONObject(JSONstr);
                        Boolean Result=jo.getBoolean("Result");
                        if(Result){

                            JSONObject jobj=jo.getJSONObject("consumeReg");
                            ConsumeReg cr=new ConsumeReg();
                            cr.setByJO(jobj);
                            // Inserting at index 0 puts the new record at the top, ahead of the
                            // rows loaded by RegList.
                            al_reg.add(0,cr);
                            adapter_reg.notifyDataSetChanged();
                            // Clearing the form resets tv_code's tag too, so the next submit needs
                            // a newly requested code.
                            InitInputUI();
                        }
                        else{

                            String Msg=jo.getString("Msg");
                            All.toast(Msg,ct);
                        }

                    }catch(Exception e){
                        All.Logd("10273=>"+e.toString());
                    }
                }
            };
            post.GO();
        }catch(Exception e){

            All.Logd(e.toString());
        }
    }

    /**
     * Adapter over al_reg. getCount follows the list size, getItemId is the position, and each row
     * is built from the ConsumeReg at that position.
     */
    class Adapter_Reg extends BaseAdapter{

        public Adapter_Reg(){
        }
        @Override
        public int getCount() {
            return al_reg.size();
        }

        @Override
        public Object getItem(int i) {
            return "";
        }

        @Override
        public long getItemId(int i) {
            return i;
        }
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {

            // A fresh row is inflated on every call and filled by the record itself, so the look
            // of a row is decided only in ConsumeReg.updateUI.
            View v = LayoutInflater.from(ct).inflate(R.layout.v_consumereg,null);
            ConsumeReg reg = al_reg.get(i);
            reg.updateUI(ct,v);
            return v;
        }
    }

    /**
     * One registration record as returned by the server, filled from JSON by setByJO and drawn
     * into a row view by updateUI.
     */
    class ConsumeReg{
        int id,userId,typeId,cityId,consOfficeId,consId,amount;
        String items,note,date,typeName,consName,consOfficeName,cityName,code;
        /**
         * Stays false unless the JSON carries confirmed equal to 1; updateUI picks the status text
         * and color from it.
         */
        Boolean confirmed=false;

        /**
         * Each field is read in its own try, so one bad or mistyped value is logged without
         * stopping the others. Keys that are missing or JSON null are skipped, leaving the
         * defaults of 0, null or false.
         */
        void setByJO(JSONObject jo){
            try{

                try{
                    if(!jo.isNull("id")){
                        id=jo.getInt("id");
                    }
                }catch(Exception e){
                    All.Logd("9894=>"+e.toString());
                }
                try{
                    if(!jo.isNull("userId")){
                        userId=jo.getInt("userId");
                    }
                }catch(Exception e){
                    All.Logd("4168=>"+e.toString());
                }
                try{
                    if(!jo.isNull("typeId")){
                        typeId=jo.getInt("typeId");
                    }
                }catch(Exception e){
                    All.Logd("6811=>"+e.toString());
                }
                try{
                    if(!jo.isNull("confirmed")){
                        // Only the value 1 counts as confirmed; 0, 2 or any other integer gives
                        // false.
                        confirmed=jo.getInt("confirmed") == 1;
                    }
                }catch(Exception e){
                    All.Logd("6811=>"+e.toString());
                }
                try{
                    if(!jo.isNull("cityId")){
                        cityId=jo.getInt("cityId");
                    }
                }catch(Exception e){
                    All.Logd("9195=>"+e.toString());
                }
                try{
                    if(!jo.isNull("consOfficeId")){
                        consOfficeId=jo.getInt("consOfficeId");
                    }
                }catch(Exception e){
                    All.Logd("8594=>"+e.toString());
                }
                try{
                    if(!jo.isNull("consId")){
                        consId=jo.getInt("consId");
                    }
                }catch(Exception e){
                    All.Logd("4999=>"+e.toString());
                }
                try{
                    if(!jo.isNull("amount")){
                        amount=jo.getInt("amount");
                    }
                }catch(Exception e){
                    All.Logd("6863=>"+e.toString());
                }
                try{
                    if(!jo.isNull("items")){
                        items=jo.getString("items");
                    }
                }catch(Exception e){
                    All.Logd("4937=>"+e.toString());
                }
                try{
                    if(!jo.isNull("note")){
                        note=jo.getString("note");
                    }
                }catch(Exception e){
                    All.Logd("5892=>"+e.toString());
                }
                try{
                    if(!jo.isNull("date")){
                        date=jo.getString("date");
                    }
                }catch(Exception e){
                    All.Logd("5049=>"+e.toString());
                }
                try{
                    if(!jo.isNull("typeName")){
                        typeName=jo.getString("typeName");
                    }
                }catch(Exception e){
                    All.Logd("6822=>"+e.toString());
                }
                try{
                    if(!jo.isNull("consName")){
                        consName=jo.getString("consName");
                    }
                }catch(Exception e){
                    All.Logd("7870=>"+e.toString());
                }
                try{
                    if(!jo.isNull("code")){
                        code=jo.getString("code");
                    }
                }catch(Exception e){
                    All.Logd("7870=>"+e.toString());
                }
                try{
                    if(!jo.isNull("consOfficeName")){
                        consOfficeName=jo.getString("consOfficeName");
                    }
                }catch(Exception e){
                    All.Logd("4196=>"+e.toString());
                }
                try{
                    if(!jo.isNull("cityName")){
                        cityName=jo.getString("cityName");
                    }
                }catch(Exception e){
                    All.Logd("6879=>"+e.toString());
                }
            }catch(Exception e){
                All.Logd("1112=>"+e.toString());
            }
        }

        /**
         * Looks up the row's TextViews and fills each one only if it exists, so a row layout
         * without some of these ids still works.
         */
        void updateUI(Context ct,View v){

            TextView tv_reg_amount=(TextView)v.findViewById(R.id.tv_reg_amount);
            TextView tv_reg_cityName=(TextView)v.findViewById(R.id.tv_reg_cityName);
            TextView tv_reg_consOfficeName=(TextView)v.findViewById(R.id.tv_reg_consOfficeName);
            TextView tv_reg_items=(TextView)v.findViewById(R.id.tv_reg_items);
            TextView tv_reg_note=(TextView)v.findViewById(R.id.tv_reg_note);
            TextView tv_reg_status=(TextView)v.findViewById(R.id.tv_reg_status);
            TextView tv_reg_time=(TextView)v.findViewById(R.id.tv_reg_time);
            TextView tv_reg_code=(TextView)v.findViewById(R.id.tv_reg_code);
            TextView tv_reg_typeName=(TextView)v.findViewById(R.id.tv_reg_typeName);
            TextView tv_reg_consName=(TextView)v.findViewById(R.id.tv_reg_consName);

            if(tv_reg_amount != null){
                // The amount is shown as a whole number with a leading dollar sign; for example,
                // amount 250 is shown as "$250".
                tv_reg_amount.setText("$"+amount);
            }
            if(tv_reg_cityName != null){
                tv_reg_cityName.setText(cityName);
            }
            if(tv_reg_items != null){
                tv_reg_items.setText(items);
            }
            if(tv_reg_note != null){
                // The note line is hidden when the note is null or empty, so rows without a note
                // show no blank line.
                tv_reg_note.setVisibility(note == null || note.isEmpty() ? View.GONE:View.VISIBLE);
                tv_reg_note.setText(note);
            }
            if(tv_reg_code != null){
                // The code is shown after the localized code label; a record without a code shows
                // the text "null" after the colon, because string concatenation turns null into
                // "null".
                tv_reg_code.setText(SpaQall.getLA("en_1055")+":"+code);
            }
            if(tv_reg_consOfficeName != null){
                tv_reg_consOfficeName.setText(consOfficeName);
            }
            if(tv_reg_consName != null){
                tv_reg_consName.setText(consName);
            }
            if(tv_reg_status != null){
                // The color and label both follow confirmed: bluesky with key en_1231 when true,
                // red with key en_1067 otherwise.
                tv_reg_status.setTextColor(getResources().getColor(confirmed ? R.color.bluesky : R.color.red));
                tv_reg_status.setText(SpaQall.getLA(confirmed ? "en_1231" : "en_1067"));
            }
            if(tv_reg_time != null){
                tv_reg_time.setText(date);
            }
            if(tv_reg_typeName != null){
                tv_reg_typeName.setText(typeName);
            }
        }
    }
}
