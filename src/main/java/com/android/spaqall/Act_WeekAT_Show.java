/*
 * Shows a week of dated hourly slots for the current user, Monday to Saturday, and lets each slot
 * that is not yet past be toggled on or off. reload fetches the user's entries, keys them in map
 * by their "time" string, then resets the view to the current week. The adapter builds each cell's
 * "yyyy-MM-dd HH:00:00" key from calNow and checks it against map. The arrows move calNow by seven
 * days but refuse a week that starts before the current one. A toggle posts a create or delete and
 * updates map directly on success, while the static isReload flag makes onResume fetch again after
 * onCreate or when another screen sets it.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_WeekAT_Show extends AppCompatActivity{
    Context ct=this;
    //宣告UI
    Button btn_back;
    ListView lv_weekAT;
    LinearLayout ll_weekAT;
    RelativeLayout rl_weekAT;
    TextView tv_month;
    ImageView iv_right;
    ImageView iv_left;
    /**
     * Seven date labels, index 0 being Sunday, filled in by CalendarUI.
     */
    ArrayList<TextView> al_date;
    /**
     * Entries keyed by their exact "time" string, so a slot is checked only when the server text
     * equals the key built in getView. If two entries share a time, the one read last wins.
     */
    Map<String,JSONObject> map=new HashMap<String,JSONObject>();

    Adapter_WeekAT adapter_weekAT;
    //==準備用資料
    SimpleDateFormat format_day=new SimpleDateFormat("dd");
    /**
     * Uses the default locale, so the month name follows the device language.
     */
    SimpleDateFormat format_month=new SimpleDateFormat("MMM yyyy");
    SimpleDateFormat format_BC=new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat format_hours=new SimpleDateFormat("HH");
    /**
     * Shared by all instances of the class; Act_WeekAT sets it after a successful apply, and
     * onResume clears it before fetching.
     */
    static Boolean isReload=false;
    /**
     * calToday is fixed when actions are set up and is the lower bound for paging; calNow holds a
     * date in the week being shown and moves by whole weeks.
     */
    Calendar calToday;
    Calendar calNow;
    //=== 標準函式
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_weekat_show);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        al_date=new ArrayList<TextView>();
        //UI
        InitUI();
        setUI();
        // setActions creates calToday and calNow, which CalendarUI, CheckBeforeWeek and the
        // adapter read, so it must run before the first reload in onResume.
        setActions();
        //後端
        isReload=true;
    }
    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow=this;
        //後端
        if(isReload){
            // Cleared before the request, so later resumes do not fetch again unless something
            // sets the flag anew.
            isReload=false;
            reload();
        }
    }
    //===
    void InitUI(){
        View rootview = getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        SpaQall.LanUI(ct, rootview,
                new int[]{
                        821,
                        1097,1098,1099,1100,1101,1457
                });
    }
    void setUI(){
        btn_back= findViewById(R.id.btn_back);
        lv_weekAT= findViewById(R.id.lv_weekAT);
        ll_weekAT= findViewById(R.id.ll_weekAT);
        rl_weekAT= findViewById(R.id.rl_weekAT);
        tv_month= findViewById(R.id.tv_month);
        iv_right= findViewById(R.id.iv_right);
        iv_left= findViewById(R.id.iv_left);
        al_date.add(findViewById(R.id.tv_date1));
        al_date.add(findViewById(R.id.tv_date2));
        al_date.add(findViewById(R.id.tv_date3));
        al_date.add(findViewById(R.id.tv_date4));
        al_date.add(findViewById(R.id.tv_date5));
        al_date.add(findViewById(R.id.tv_date6));
        al_date.add(findViewById(R.id.tv_date7));
    }

    void setActions(){
        //準備用資料
        calToday=Calendar.getInstance();
        calNow=Calendar.getInstance();
        //下一頁
        iv_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar cal=getNowCal();
                // Moves a copy from getNowCal, so calNow changes only if CalendarUI accepts the
                // new week.
                cal.add(Calendar.DAY_OF_MONTH,7);
                CalendarUI(cal);
            }
        });
        //前一頁
        iv_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Calendar cal=getNowCal();
                cal.add(Calendar.DAY_OF_MONTH,-7);
                CalendarUI(cal);
            }
        });
        //回首頁
        btn_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        //永久休假
        rl_weekAT.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent=new Intent(ct,Act_WeekAT.class);
                ct.startActivity(intent);
            }
        });
        //Day-by-day schedule
        ll_weekAT.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ct.startActivity(new Intent(ct, Act_Schedule.class));
            }
        });
        //Adapter
        this.adapter_weekAT=new Adapter_WeekAT();
        lv_weekAT.setAdapter(adapter_weekAT);
    }
    //=== Funcs
    //UI 日歷
    void CalendarUI(Calendar cal){
        // A rejected week leaves calNow, the labels and the grid untouched.
        if(CheckBeforeWeek(cal)){return;}
        calNow.setTime(cal.getTime());
        //首要任務 先設定每週星期天為開頭
        cal.setFirstDayOfWeek(Calendar.SUNDAY);
        //提有的日期
        String month= format_month.format(cal.getTime());
        tv_month.setText(month);
        for(int i=0;i<7;i++){
            // Example: with Sunday as 1, i = 0..6 sets DAY_OF_WEEK 1..7, so the labels read Sunday
            // through Saturday of that week; calNow was copied earlier and does not move.
            cal.set(Calendar.DAY_OF_WEEK,cal.getFirstDayOfWeek()+i);
            Date date=cal.getTime();
            String day= format_day.format(date);
            al_date.get(i).setText(day);
        }
        adapter_weekAT.notifyDataSetChanged();
    }
    /**
     * True when cal2 is earlier than the start of the week that contains calToday; cal1 keeps
     * calToday's time of day and uses the default first day of week. Example with a Sunday start:
     * if calToday is a Wednesday at 10:00, cal1 is that week's Sunday at 10:00. Seven days back
     * from this week lands before that Sunday, so the left arrow does nothing on the current week.
     */
    Boolean CheckBeforeWeek(Calendar cal2){
        Calendar cal1=Calendar.getInstance();
        cal1.setTime(calToday.getTime());
        cal1.set(Calendar.DAY_OF_WEEK,cal1.getFirstDayOfWeek());
        return (cal1.compareTo(cal2)>0);
    }
    /**
     * Returns a separate copy so callers can move it without changing calNow.
     */
    Calendar getNowCal(){//和calNow一樣
        Calendar cal=Calendar.getInstance();//現在時間
        cal.setTime(calNow.getTime());
        return cal;
    }
    //後端
    void reload(){
        D_Loading load = new D_Loading(ct);
        load.show();
        // ConsAT_List takes the user's id; each item in "ja_consAT" must have a "time" string.
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ConsAT_List");
        post.AddField("consId", ""+User.me.consdata.id);
        post.postListener = new Post.PostListener() {
            public void OnFinish(String Result) {
                try{
                    load.dismiss();
                    // map is emptied and the grid redrawn before parsing, so a failed or
                    // unreadable reply leaves every box unchecked rather than showing old data.
                    map.clear();
                    adapter_weekAT.notifyDataSetChanged();
                    JSONObject jo = new JSONObject(Result);
                    if(jo.getBoolean("Result")){
                        JSONArray ja_consAT=jo.getJSONArray("ja_consAT");
                        for(int i=0;i<ja_consAT.length();i++){
                            JSONObject jo_consAT=ja_consAT.getJSONObject(i);
                            String time=jo_consAT.getString("time");
                            map.put(time,jo_consAT);
                        }
                        // Every successful reload jumps back to the current week and drops any
                        // paging done before.
                        CalendarUI(Calendar.getInstance());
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
    /**
     * Exact string lookup, so a key built as "yyyy-MM-dd HH:00:00" matches only a server time in
     * that same form.
     */
    Boolean isInAT(String time){
        return (map.get(time)!=null);
    }
    /**
     * Parses the slot key in the pattern getView builds and compares it with the current moment.
     * Example: today's 09:00 slot counts as past from 09:00 onward. An unparseable string counts
     * as not past, so its box stays visible.
     */
    Boolean isPast(String time){
        try{
            SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            Calendar cal = Calendar.getInstance();
            cal.setTime(format.parse(time));
            return (cal.compareTo(Calendar.getInstance())<0);
        }catch (Exception e){
            return false;
        }
    }
    /**
     * The ct parameter shadows the field. On success the returned "consAT" object is stored under
     * the slot key, so the box turns checked without fetching the list again.
     */
    void ConsATCreate(Context ct,String time){
        D_Loading load = new D_Loading(ct);
        load.show();
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ConsAT_Create");
        post.AddField("time", time);
        post.postListener = new Post.PostListener() {
            public void OnFinish(String Result) {
                try{
                    load.dismiss();
                    JSONObject jo = new JSONObject(Result);
                    if(jo.getBoolean("Result")){
                        JSONObject consAT=jo.getJSONObject("consAT");
                        map.put(time,consAT);
                        adapter_weekAT.notifyDataSetChanged();
                    }else{
                        All.toast(jo.getString("Msg"), ct);
                    }
                }catch (Exception e){
                    All.toast("770=>"+e.toString(), ct);
                }
            }
        };
        post.GO();
    }
    /**
     * Sends the user's id along with the time; on success only this key is removed from map and
     * the grid is redrawn.
     */
    void ConsATDelete(Context ct,String time){
        D_Loading load = new D_Loading(ct);
        load.show();
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ConsAT_Delete");
        post.AddField("time", time);
        post.AddField("consId", ""+User.me.consdata.id);
        post.postListener = new Post.PostListener() {
            public void OnFinish(String Result) {
                try{
                    load.dismiss();
                    JSONObject jo = new JSONObject(Result);
                    if(jo.getBoolean("Result")){
                        map.remove(time);
                        adapter_weekAT.notifyDataSetChanged();
                    }else{
                        All.toast(jo.getString("Msg"), ct);
                    }
                }catch (Exception e){
                    All.toast(e.toString(), ct);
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
            // Set on every call because recycled rows keep the previous row's background.
            ll_weekAT.setBackground(ContextCompat.getDrawable(ct,i%2==0 ? R.drawable.sha_bg_cr0_white:R.drawable.sha_bg_cr0_grayae));
            tv_time.setText((h<10 ? "0":"")+h+":00");
            tv_gs.setText(h<12 ? "AM":"PM");
            // Columns d = 0..5 map to DAY_OF_WEEK Sunday + d + 1, which is Monday to Saturday of
            // calNow's week; no Sunday cell is built.
            for(int d=0;d<6;d++){
                Calendar cal=getNowCal();
                cal.setFirstDayOfWeek(Calendar.SUNDAY);
                cal.set(Calendar.DAY_OF_WEEK,cal.getFirstDayOfWeek()+d+1);
                Date date=cal.getTime();
                String day= format_BC.format(date);
                // Example: in row i = 0 the Monday cell gets the key "<that Monday as yyyy-MM-dd>
                // 09:00:00", which isPast and isInAT then check.
                final String joTime=day+" "+(h<10 ? "0":"")+h+":00:00";
                String iv_s="iv_"+(d+1);
                ImageView iv=view.findViewById(ct.getResources().getIdentifier(iv_s, "id", ct.getPackageName()));
                // Past slots are hidden. Visibility is reset on every call because a recycled row
                // may have shown another week.
                iv.setVisibility(isPast(joTime)?View.GONE:View.VISIBLE);
                iv.setImageResource(isInAT(joTime)?R.mipmap.checked_black:R.mipmap.uncheck_black);
                // The click checks map again at tap time instead of using the drawn state, so
                // create or delete follows the current data.
                iv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(isInAT(joTime)){
                            ConsATDelete(ct,joTime);
                        }else{
                            ConsATCreate(ct,joTime);
                        }
                    }
                });
            }
            return view;
        }
    }
}
