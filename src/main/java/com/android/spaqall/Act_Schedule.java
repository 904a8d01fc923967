/*
 * Shows a weekly availability screen: a strip of seven dates and a list of up to fourteen hourly
 * slots for the selected day. onCreate binds the views, builds the slot times and listeners, and
 * then calls reload, which fetches slot records for the user's consdata id into map, keyed by
 * their time string. CalendarUI is where the shown date changes: it rejects or clamps the date,
 * stores it in calNow, redraws the strip and calls ListUI, which rebuilds al_consAT from map for
 * the adapter. Tapping a date and swiping the list sideways both call CalendarUI directly, and
 * pull-to-refresh reaches it through reload.
 */
package com.android.spaqall;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_Schedule extends AppCompatActivity {
    Context ct = this;
    Button btn_back;
    TextView tv_month;
    ListView lv_avail;
    LinearLayout ll_avail;
    RelativeLayout rl_weekAT;

    /**
     * Rows the adapter shows; ListUI clears and refills it for one day on each call.
     */
    ArrayList<ConsAT> al_consAT = new ArrayList<>();

    SwipeRefreshLayout srl;
    /**
     * format_day gives the day of month for the strip cells and for matching the selected date,
     * format_month the heading, format_BC the date half of a slot key, and format_hours the
     * current hour; all use the default locale and time zone.
     */
    SimpleDateFormat format_day = new SimpleDateFormat("dd");
    SimpleDateFormat format_month = new SimpleDateFormat("MMM yyyy");
    SimpleDateFormat format_BC = new SimpleDateFormat("yyyy-MM-dd");
    SimpleDateFormat format_hours = new SimpleDateFormat("HH");

    ArrayList<TextView> al_date = new ArrayList<>();
    Adapter_Avail adapter_avail;

    /**
     * calToday is captured once in setActions and is used as "now" by every past-date check, so it
     * does not advance while the screen stays open; calNow holds the date currently displayed.
     */
    Calendar calToday, calNow;

    // 時段 key -> 資料
    Map<String, JSONObject> map = new HashMap<>();
    /**
     * Filled in setActions; a date from format_BC, a space and one of these entries form the key
     * that is looked up in map.
     */
    String[] TimeList = new String[14];


    //================================
    // Swip
    //================================
    CountDownTimer touch_timer;
    /**
     * Becomes true only when touch_timer finishes, 150 ms after ACTION_DOWN; a horizontal swipe
     * changes the week only while it is true.
     */
    Boolean touch_event = false;
    float downX = 0, downY = 0, upX = 0, upY = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.act_schedule);

        // setUI must run before setActions, because the listeners and the first CalendarUI call
        // use the views; reload comes last because its response reads calNow, which setActions
        // sets.
        InitUI();
        setUI();
        setActions();
        reload();

    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }

    void InitUI() {
        View rv = findViewById(android.R.id.content).getRootView();
        int[] ids = new int[]{821, 1097, 1098};
        SpaQall.LanUI(ct, rv, ids);
    }

    void setUI() {
        btn_back = findViewById(R.id.btn_back);
        tv_month = findViewById(R.id.tv_month);
        lv_avail = findViewById(R.id.lv_avail);
        ll_avail = findViewById(R.id.ll_avail);
        rl_weekAT = findViewById(R.id.rl_weekAT);
        srl = findViewById(R.id.srl);

        // The order matters: cell i is the i-th day counted from Sunday in both CalendarUI and
        // updateTVUI.
        al_date.add((TextView) findViewById(R.id.tv_date1));
        al_date.add((TextView) findViewById(R.id.tv_date2));
        al_date.add((TextView) findViewById(R.id.tv_date3));
        al_date.add((TextView) findViewById(R.id.tv_date4));
        al_date.add((TextView) findViewById(R.id.tv_date5));
        al_date.add((TextView) findViewById(R.id.tv_date6));
        al_date.add((TextView) findViewById(R.id.tv_date7));
    }

    void setActions() {
        calToday = Calendar.getInstance();
        calNow = Calendar.getInstance();
        int k = 0;
        // Hours 9 to 22 give exactly 14 entries, so k ends at the array length; only 9 needs the
        // zero pad, giving "09:00:00".
        for (int i = 9; i < 23; i++) {
            TimeList[k++] = (i < 10 ? "0" : "") + i + ":00:00";
        }

        rl_weekAT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ii = new Intent(ct, Act_WeekAT.class);
                ct.startActivity(ii);
            }
        });

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        //============================
        // Swip
        //============================
        touch_timer = new CountDownTimer(150, 150) {
            public void onTick(long millisUntilFinished) {

            }

            // Runs 150 ms after the timer is started on ACTION_DOWN and marks the touch as held
            // long enough to count as a swipe.
            public void onFinish() {
                touch_event = true;
            }
        };


        adapter_avail = new Adapter_Avail();
        lv_avail.setAdapter(adapter_avail);

        //===============================
        // TouchTV
        //===============================
        for (int i = 0; i < al_date.size(); i++) {
            // Each date cell gets a listener that shows the day at its position in the displayed
            // week.
            updateTVUI(i);
        }

        //===============================
        // 設定Calendar
        //===============================
        CalendarUI(Calendar.getInstance());

        //===============================
        // 左右滑動
        //===============================
        LLAction();
    }

    /**
     * 設定點選日期時切換到該日
     *
     * @param index 索引
     */
    void updateTVUI(final int index) {
        final TextView tv = al_date.get(index);
        tv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The target is Sunday plus index in calNow's week, with calNow's time of day; for
                // example, index 3 gives that week's Wednesday.
                Calendar cal = Calendar.getInstance();
                cal.setTime(calNow.getTime());
                cal.setFirstDayOfWeek(Calendar.SUNDAY);
                Integer dayStartY = cal.getFirstDayOfWeek();
                cal.set(Calendar.DAY_OF_WEEK, dayStartY + index);
                CalendarUI(cal);
                // The listener runs on every touch event the cell receives (down, move and up), so
                // one tap can redraw several times; returning false leaves the event unconsumed.
                return false;
            }
        });
    }

    void reload() {
        final D_Loading load = new D_Loading(ct);
        load.show();

        // The reply arrives in OnFinish, where the loader and the refresh spinner are both
        // stopped.
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ConsAT_List");
        post.AddField("consId", "" + User.me.consdata.id);
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String Json) {
                try {
                    load.dismiss();
                    // This stops the pull-to-refresh spinner whichever way reload was started.
                    srl.setRefreshing(false);

                    // The map is emptied before parsing, so after a failed reply later CalendarUI
                    // calls find no slot records.
                    map.clear();
                    JSONObject jo = new JSONObject(Json);
                    if (jo.getBoolean("Result")) {
                        JSONArray ja = jo.getJSONArray("ja_consAT");

                        for (int i = 0; i < ja.length(); i++) {
                            JSONObject tmp = ja.getJSONObject(i);
                            // The server's "time" string must match ListUI's "yyyy-MM-dd HH:00:00"
                            // key exactly to be found; if two records share a time, the later one
                            // replaces the earlier.
                            String timeKey = tmp.getString("time");
                            map.put(timeKey, tmp);
                        }

                        // Redraws with a copy of calNow so the new records appear for the date
                        // already shown.
                        CalendarUI(getNowCal());
                    } else {
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    All.Logd("10946=>" + e.toString());
                }
            }
        };
        post.GO();
    }

    /**
     * 設定列表內容
     *
     * @param cal Calendar
     *            日期
     */
    void ListUI(Calendar cal) {
        try {
            // The list is rebuilt from nothing on each call, so rows from the previous day never
            // remain.
            al_consAT.clear();

            // These use the real current time, not calToday, so passed hours are hidden even if
            // the screen has been open for a while.
            String todayStr = format_BC.format((Calendar.getInstance()).getTime());
            String nowHour = format_hours.format((Calendar.getInstance()).getTime());

            for (int i = 0; i < TimeList.length; i++) {
                String day = format_BC.format(cal.getTime());

                String timeKey = day + " " + TimeList[i];//查詢表的key

                ConsAT tmp = new ConsAT();
                tmp.time = timeKey;


                All.Logd("6667=>" + day);
                All.Logd("6667=>" + timeKey);

                JSONObject jo = map.get(timeKey);
                // A slot with no server record still gets a row, with only its time set.
                if (jo != null) tmp.setByJO(jo);

                //=======================================
                // 這幾個小時已過則略過
                //=======================================
                if (todayStr.equals(day)) {
                    // For today, only hours strictly after the current hour are kept: at 14:30,
                    // nowHour is "14", so 14:00 is dropped and the eight slots from 15:00 to 22:00
                    // remain; after 22:00 today's list is empty, while any other day keeps all 14.
                    Integer nowTime = Integer.parseInt(TimeList[i].substring(0, 2));
                    if (nowTime > Integer.parseInt(nowHour)) {
                        Calendar.getInstance().setTime(calToday.getTime());
                        al_consAT.add(tmp);
                    }
                } else {
                    Calendar.getInstance().setTime(calToday.getTime());
                    al_consAT.add(tmp);
                }
            }

            // The adapter reads al_consAT directly, so it must be told once the rebuild is
            // finished.
            adapter_avail.notifyDataSetChanged();
        } catch (Exception e) {
            All.Logd("132=>" + e.toString());
        }
    }

    /**
     * 設定日曆顯示
     *
     * @param cal Calendar
     *            日期
     */
    void CalendarUI(Calendar cal) {
        //是否在目前星期開始的時間前
        if (CheckBeforeWeek(cal)) return;

        //是否在目前天之前
        if (CheckBeforeDay(cal)) {
            // A date inside the current week but earlier than calToday is replaced by calToday's
            // instant: if today is Thursday and next Tuesday is shown, swiping back gives this
            // Tuesday, which is clamped to today.
            All.Logd("003=>" + cal.getTime());
            cal.setTime(calToday.getTime());
        }

        //===============================
        // Calendar
        //===============================
        calNow.setTime(cal.getTime());

        // From here on, cal is moved through the week, so ListUI reads the selected date back from
        // calNow rather than from cal.
        cal.setFirstDayOfWeek(Calendar.SUNDAY);
        String Today = format_day.format(cal.getTime());
        String month = format_month.format(cal.getTime());
        tv_month.setText(month);
        for (int i = 0; i < 7; i++) {
            Integer dayStartY = cal.getFirstDayOfWeek();
            cal.set(Calendar.DAY_OF_WEEK, dayStartY + i);//星期幾

            String day = format_day.format(cal.getTime());

            // This compares full instants with calToday; each cell carries the selected date's
            // time of day, so today's cell turns gray only when that time is earlier than
            // calToday's.
            Boolean prev_day = ((calToday.compareTo(cal) > 0) ? true : false);
            // Only the day of month is compared, which is enough because seven consecutive days
            // never share a day number.
            Boolean equal_day = Today.equals(day);

            al_date.get(i).setText(day);
            al_date.get(i).setTextColor(getResources().getColor(prev_day ? R.color.gray : R.color.black));

            if (equal_day) al_date.get(i).setBackground(ContextCompat.getDrawable(ct, R.drawable.sha_bg_cr40_yellow));
            else al_date.get(i).setBackgroundResource(0);
        }

        //===========================
        // 設定列表
        //===========================
        ListUI(getNowCal());
    }

    /**
     * 檢查是否在本星期開始之前
     *
     * @param cal
     * @return
     */
    Boolean CheckBeforeWeek(Calendar cal) {
        // A copy of calToday is moved to the start of its week using the calendar's default first
        // day, which depends on the locale and not on the Sunday used for the strip; the time of
        // day is kept.
        Calendar calWeekFirst = Calendar.getInstance();
        calWeekFirst.setTime(calToday.getTime());
        calWeekFirst.set(Calendar.DAY_OF_WEEK, calWeekFirst.getFirstDayOfWeek());

        if (calWeekFirst.compareTo(cal) > 0) return true;
        return false;
    }

    /**
     * 檢查是否在今天之前
     *
     * @param cal
     * @return
     */
    Boolean CheckBeforeDay(Calendar cal) {
        Calendar tmp = Calendar.getInstance();
        tmp.setTime(calToday.getTime());
        // Full instants are compared, so a date on today's day with an earlier time of day also
        // counts as before.
        if (tmp.compareTo(cal) > 0) return true;
        return false;
    }

    class Adapter_Avail extends BaseAdapter {
        public Adapter_Avail() {
        }

        @Override
        public int getCount() {
            return al_consAT.size();
        }

        @Override
        public Object getItem(int position) {
            // Rows are read straight from al_consAT in getView, so no item object is returned
            // here.
            return "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Recycled row views are reused, so updateUI must set every field it shows.
                convertView = LayoutInflater.from(ct).inflate(R.layout.v_avail_time, null);
            }
            al_consAT.get(position).updateUI(ct, convertView);
            return convertView;
        }
    }

    /**
     * 執行數字變化動畫
     *
     * @param index 陣列索引
     * @param to    變換的終點
     */
    void Number_Animator(final int index, int to) {
        // The cell's text counts up from 0 to `to` over 300 ms, one value per animation frame.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(0, to);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                al_date.get(index).setText(animation.getAnimatedValue().toString());
            }
        });
        valueAnimator.start();
    }

    /**
     * 取得目前顯示日期的副本
     *
     * @return
     */
    Calendar getNowCal() {
        // A copy is returned so that callers can add days, and CalendarUI can mutate it, without
        // changing calNow.
        Calendar tmp = Calendar.getInstance();
        tmp.setTime(calNow.getTime());
        return tmp;
    }


    void LLAction() {
        // Being long-clickable makes the layout's own touch handling take ACTION_DOWN, so the
        // matching ACTION_UP still reaches this listener even though it returns false.
        ll_avail.setLongClickable(true);
        ll_avail.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getX();
                        downY = event.getY();

                        // Each new press clears the flag and restarts the 150 ms timer.
                        touch_event = false;
                        touch_timer.start();

                        break;
                    case MotionEvent.ACTION_UP:
                        upX = event.getX();
                        upY = event.getY();

                        float deltaX = Math.abs(upX - downX);
                        float deltaY = Math.abs(upY - downY);
                        // The angle from horizontal lies between 0 and 90 degrees: a press at
                        // (300,100) released at (100,150) gives asin(50/206.2), about 14 degrees,
                        // which counts as a right-to-left swipe. A tap with no movement gives 0/0,
                        // which is NaN, rounded to 0, and then neither horizontal branch matches.
                        double radians = Math.asin((double) deltaY / Math.sqrt((double) (deltaX * deltaX + deltaY * deltaY)));
                        int angle = Math.round((float) (radians / Math.PI * 180));



                        //===================================
                        // 判斷由下往上
                        //===================================
                        if (upY < downY && angle > 45) ;

                            //===================================
                            // 判斷由上往下
                            //===================================
                        else if (upY > downY && angle > 45) ;

                            //===================================
                            // 判斷由右往左
                            //===================================
                        else if (upX < downX && angle <= 45) {
                            // A right-to-left swipe moves forward seven days, but only if the
                            // finger was down at least 150 ms.
                            if (touch_event) {
                                Calendar cal = getNowCal();
                                cal.add(Calendar.DAY_OF_MONTH, 7);

                                CalendarUI(cal);
                            }
                        }

                        //===================================
                        // 判斷由左往右
                        //===================================
                        else if (upX > downX && angle <= 45) {
                            // Moving back is limited by CalendarUI: a date before the current
                            // week's start is ignored, and one earlier in this week becomes today.
                            if (touch_event) {
                                Calendar cal = getNowCal();
                                cal.add(Calendar.DAY_OF_MONTH, -7);

                                CalendarUI(cal);
                            }
                        }
                        break;
                }
                // Returning false lets the layout keep handling the gesture itself.
                return false;
            }
        });
    }
}
