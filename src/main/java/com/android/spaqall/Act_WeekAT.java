/*
 * Lets the current user edit a weekly hourly grid and submit a request with free text. On create
 * it binds the views and fetches the user's weekly entries into ja_consWeekAT. The adapter draws
 * 14 hourly rows with six boxes each, and checks a box when isInAT finds the same weekday and time
 * in that array. Tapping a box posts a create or delete, and on success reloads the whole list so
 * the grid redraws from server data. The done button needs non-blank text and a confirmation, then
 * posts the text; on success it flags Act_WeekAT_Show to reload and closes this screen.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_WeekAT extends AppCompatActivity{
    Context ct=this;
    //宣告UI
    Button btn_back;
    ListView lv_weekAT;
    LinearLayout ll_weekAT;
    EditText et_text;
    ImageView iv_qm;
    Button btn_done;

    /**
     * Weekly entries from the last successful reload; each object is read for an int "weekday" and
     * a "time" string. It starts empty, so every box shows unchecked until the first response
     * arrives.
     */
    JSONArray ja_consWeekAT=new JSONArray();
    Adapter_WeekAT adapter_weekAT;
    //=== 標準函式
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_weekat);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        //UI
        InitUI();
        // setUI must run before setActions, which attaches listeners and the adapter to the views
        // found here.
        setUI();
        setActions();
        //後端
        reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, not only on create, so returning from another screen points the
        // shared static back at this activity.
        SpaQall.ctnow=this;
    }
    //===

    void InitUI(){
        View rootview = getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        SpaQall.LanUI(ct, rootview,
                new int[]{
                        38,
                        1098,1099,1100,1101
                });
    }
    void setUI(){
        btn_back= findViewById(R.id.btn_back);
        lv_weekAT= findViewById(R.id.lv_weekAT);
        ll_weekAT= findViewById(R.id.ll_weekAT);
        et_text= findViewById(R.id.et_text);
        iv_qm= findViewById(R.id.iv_qm);
        btn_done= findViewById(R.id.btn_done);
    }
    void setActions(){
        //回首頁
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        //Adapter
        this.adapter_weekAT=new Adapter_WeekAT();
        // The adapter is attached here, before reload runs, because the response handler calls
        // notifyDataSetChanged on it.
        lv_weekAT.setAdapter(adapter_weekAT);
        //說明
        iv_qm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                All.toast(SpaQall.getLA("en_1102"),ct);
            }
        });
        //確認申請永久休假
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Whitespace-only input counts as empty: trim() turns "   " into "", so it stops
                // here with a toast and no dialog.
                if(et_text.getText().toString().trim().isEmpty()){
                    All.toast(SpaQall.getLA("en_1374"),ct);
                    return;
                }
                //確認申請
                D_YN yn_d=new D_YN(ct);
                yn_d.tv_title.setText(SpaQall.getLA("en_1153"));
                yn_d.tv_subTitle.setText(SpaQall.getLA("en_1154"));
                // done() runs only from run_ok, and the dialog is dismissed right after done()
                // starts its request, not when the response comes back.
                yn_d.lsn=new D_YN.LSN() {
                    public void run_ok() {
                        done();
                        yn_d.dismiss();
                    }
                };
                yn_d.show();
            }
        });
    }
    //=== 後端
    void reload(){
        D_Loading load = new D_Loading(ct);
        load.show();
        // The request sends only the user's id; the reply is parsed as JSON with a boolean
        // "Result" and either "ja_consWeekAT" or an error "Msg".
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ConsWeekAT_List");
        post.AddField("consId", ""+User.me.consdata.id);
        post.postListener = new Post.PostListener() {
            public void OnFinish(String Result) {
                try{
                    // The loading dialog is closed first so it goes away even when parsing below
                    // throws and the catch only logs.
                    load.dismiss();
                    JSONObject jo = new JSONObject(Result);
                    if(jo.getBoolean("Result")){
                        // The array is replaced as a whole, and the adapter rereads it for every
                        // visible row on refresh.
                        ja_consWeekAT=jo.getJSONArray("ja_consWeekAT");
                        adapter_weekAT.notifyDataSetChanged();
                    }else{
                        All.toast(jo.getString("Msg"), ct);
                    }
                }catch (Exception e){
                    All.Logd("10946=>"+e.toString());
                }
            }
        };
        post.GO();
    }
    void done(){
        D_Loading load = new D_Loading(ct);
        load.show();
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ConsWeekAT_Apply");
        post.AddField("consId", ""+User.me.consdata.id);
        // Sends the trimmed field text as "days"; the click handler has already checked it is not
        // blank before showing the confirmation.
        post.AddField("days", et_text.getText().toString().trim());
        post.postListener = new Post.PostListener() {
            public void OnFinish(String Result) {
                try{
                    load.dismiss();
                    JSONObject jo = new JSONObject(Result);
                    if(jo.getBoolean("Result")){
                        // Static flag read by Act_WeekAT_Show in onResume, so that screen fetches
                        // again when this one finishes and it comes back into view.
                        Act_WeekAT_Show.isReload=true;
                        All.toast(SpaQall.getLA("en_38"),ct);
                        finish();
                    }else{
                        All.toast(jo.getString("Msg"), ct);
                    }
                }catch (Exception e){
                    All.Logd("10946=>"+e.toString());
                }
            }
        };
        post.GO();
    }
    //== 本地
    //是否在永久休假
    Boolean isInAT(int index, String time){
        try{
            for(int i=0;i<ja_consWeekAT.length();i++){
                JSONObject jo=ja_consWeekAT.getJSONObject(i);
                int weekday=jo.getInt("weekday");
                String time2=jo.getString("time");
                if(index==weekday && time.equals(time2)){
                    return true;
                }
            }
        }catch (Exception e){
            All.Logd("66911=>"+e.toString());
        }
        return false;
    }
    //#===== 周、工程UI=====
    void weekConsAT_CD(int weekday,String time,String ReqType){
        //==後端
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType="+ReqType);
        post.AddField("consId", ""+User.me.consdata.id);
        post.AddField("weekday", ""+weekday);
        post.AddField("time", time);
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String Result) {
                try{
                    JSONObject jo=new JSONObject(Result);
                    if(jo.getBoolean("Result")){
                        reload();
                    }else{
                        All.toast(jo.getString("Msg"), ct);
                    }
                }catch (Exception e){
                    All.Logd("10946=>"+e.toString());
                }
            }
        };
        post.GO();
    }
    //Adapter
    //  getCount
    //  getItem
    //  getItemId
    class Adapter_WeekAT extends BaseAdapter{
        @Override
        public int getCount() {
            // Fourteen rows cover hours 9 through 22, since h = 9 + i.
            return 14;
        }
        @Override
        public Object getItem(int i) {
            return "";
        }
        @Override
        public long getItemId(int i) {
            return i;
        }
        //  getView
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            int h=9+i;
            if(view==null){
                LayoutInflater inflater = LayoutInflater.from(ct);
                view = inflater.inflate(R.layout.v_weekat, null);
            }
            LinearLayout ll_weekAT=view.findViewById(R.id.ll_weekAT);
            TextView tv_time=view.findViewById(R.id.tv_time);
            TextView tv_gs=view.findViewById(R.id.tv_gs);
            // Backgrounds alternate by row parity and are set on every call, because a recycled
            // view keeps the previous row's background.
            ll_weekAT.setBackground(ContextCompat.getDrawable(ct,i%2==0 ? R.drawable.sha_bg_cr0_white:R.drawable.sha_bg_cr0_grayae));
            // Example: i = 0 gives h = 9, shown as "09:00" and "AM"; i = 3 gives "12:00" and "PM".
            // The zero padding only applies at h = 9.
            tv_time.setText((h<10 ? "0":"")+h+":00");
            tv_gs.setText(h<12 ? "AM":"PM");
            // Six columns, d = 0 to 5, are sent to the server as the weekday value, and their
            // views are looked up by name as iv_1 to iv_6.
            for(int d=0;d<6;d++){
                final String joTime=(h<10 ? "0":"")+h+":00:00";
                final int weekday=d;
                String iv_s="iv_"+(d+1);
                ImageView iv=view.findViewById(ct.getResources().getIdentifier(iv_s, "id", ct.getPackageName()));
                // An id that is not in the row layout gives null and is skipped.
                if(iv!=null){
                    Boolean isInAT=isInAT(weekday,joTime);
                    iv.setImageResource(isInAT ? R.mipmap.checked_black:R.mipmap.uncheck_black);
                    // The tag keeps the state that was drawn, so a click sends Delete for a
                    // checked box and Create for an unchecked one. The image does not change until
                    // reload redraws the list.
                    iv.setTag(isInAT);
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Boolean isYN=(Boolean)view.getTag();
                            String ReqType=(isYN)?"ConsWeekAT_Delete":"ConsWeekAT_Create";
                            weekConsAT_CD(weekday,joTime,ReqType);
                        }
                    });
                }
            }
            return view;
        }
    }
}
