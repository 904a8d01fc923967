/*
 * Drives a consultant's hours through the UI and the server together. grid() opens the week grid,
 * cell() picks an hour's check box, and times() reads the server's list to confirm what a tap
 * saved. The first test's hour is then looked up from a newly bound client's Act_IT and the
 * consultant's profile, so its steps must run in order. The last test posts straight to the
 * endpoints to check which hours the server refuses.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** A consultant's hours: the week grid, the weekly template and the day-by-day schedule. */
@RunWith(RobolectricTestRunner.class)
public class Act_WeekAT_ShowTest {

    /**
     * The grid opens from the bookings tab and from the my tab, pages by week (not before
     * this one), marks and clears an hour; the hour marked shows to a client in Act_IT and on the
     * consultant's profile.
     */
    @Test
    public void weekGridMarksHoursClientsThenSee() throws Exception {
        Act_Main main = App.main("hr.liu@spaqall.example", "seed-pw");
        App.click(main.rl_user);
        App.until("the my tab", () -> main.fg_user.btn_psy_appt != null);
        App.click(main.fg_user.btn_psy_appt);
        assertEquals(Act_WeekAT_Show.class, App.next().getClass());
        // grid() waits until the grid's map has hours, so a consultant with no hours at all would
        // time out here.
        Act_WeekAT_Show week = grid(main);
        String thisWeek = App.text(week.al_date.get(0));
        // Paging left from the current week must leave the first date unchanged, since no earlier
        // week is shown.
        App.click(week.iv_left);
        assertEquals(thisWeek, App.text(week.al_date.get(0)));
        App.click(week.iv_right);
        assertNotEquals(thisWeek, App.text(week.al_date.get(0)));
        // The date comes from the grid's own calendar after paging, and it is moved to the day
        // after the first day of the week. Where weeks start on Sunday (1), that is 1 + 1 = 2,
        // Monday, matching column 1 of cell().
        Calendar monday = week.getNowCal();
        monday.set(Calendar.DAY_OF_WEEK, monday.getFirstDayOfWeek() + 1);
        String time = new SimpleDateFormat("yyyy-MM-dd").format(monday.getTime()) + " 12:00:00";
        // Row 3 is hour 9 + 3 = 12, so this box is the 12:00:00 of the time string built above.
        App.click(cell(week.lv_weekAT, 3, 1));
        App.until("the hour marked", () -> week.isInAT(time));
        App.click(cell(week.lv_weekAT, 3, 1));
        App.until("the hour cleared", () -> !week.isInAT(time));
        // The cleared hour must also be gone from the server's list, not only from the grid. The
        // hour is marked again after this so that the client side below has it to find.
        assertTrue(!times(App.as("hr.liu@spaqall.example", "seed-pw"), 6).contains(time));
        App.click(cell(week.lv_weekAT, 3, 1));
        App.until("the hour marked", () -> week.isInAT(time));

        App.account("WkCleo", "cleo@consult.example", "pw-cleo");
        App.post(App.as("cleo@consult.example", "pw-cleo"), "User_Bind", "refCode", "NWT8K2M4P6R9T3V5X7ZA");
        // A fresh account bound with the code becomes a client who can see consultant hours. Tile
        // 4 of its home list opens Act_IT.
        Act_IT it = D_ApptTest.it("cleo@consult.example", "pw-cleo", 4);
        App.until("the HR hours", () -> day(it, time.substring(0, 10)) >= 0);
        int day = day(it, time.substring(0, 10));
        // Each day group's "B" array lists the consultants free on that day. The loop has no
        // bound, so a missing name ends in a JSON index error rather than a failed assertion.
        JSONArray block = it.al_atGroup.get(day).jo.getJSONArray("B");
        int liu = 0;
        while (!block.getJSONObject(liu).getString("name").equals("Liu Wei")) {
            liu++;
        }
        // The list's row for a day sits one place past the day's index in al_atGroup.
        App.click(it.lv.getAdapter().getView(day + 1, null, it.lv).findViewById(R.id.rl_b));
        App.select(App.dialog(D_Select_Single.class), liu);
        Act_Profile profile = (Act_Profile) App.next();
        App.until("the consultant's hours", () -> {
            for (ConsAT at : new ArrayList<>(profile.al_consAT)) {
                if (time.equals(at.time)) {
                    return true;
                }
            }
            return false;
        });
    }

    /** The weekly template from the grid's rl_weekAT: mark and clear hours, then apply it for 14 days. */
    @Test
    public void weeklyTemplateMakesHours() throws Exception {
        // Another consultant's grid is used, so this test's hours don't mix with the first test's.
        Act_WeekAT_Show week = grid(App.main("ins.wu@spaqall.example", "seed-pw"));
        App.click(week.rl_weekAT);
        Act_WeekAT template = (Act_WeekAT) App.next();
        // Column 3 and row 3 are template weekday 2, Wednesday, at 9 + 3 = 12:00. Row 4 is 13:00,
        // which is marked and then cleared, so only noon stays.
        App.click(cell(template.lv_weekAT, 3, 3));
        App.until("Wednesday 12:00", () -> template.isInAT(2, "12:00:00"));
        App.click(cell(template.lv_weekAT, 4, 3));
        App.until("Wednesday 13:00", () -> template.isInAT(2, "13:00:00"));
        App.click(cell(template.lv_weekAT, 4, 3));
        App.until("Wednesday 13:00 cleared", () -> !template.isInAT(2, "13:00:00"));

        // Done with no day count must be refused with a toast and leave the template open.
        App.click(template.btn_done);
        assertEquals(App.lan("en_1374"), ShadowToast.getTextOfLatestToast());
        template.et_text.setText("14");
        App.click(template.btn_done);
        App.click(App.dialog(D_YN.class).btn_yes);
        App.until("the template applied", template::isFinishing);
        // isReload tells the grid to fetch its hours again once the template has been applied.
        assertTrue(Act_WeekAT_Show.isReload);
        List<String> hours = times(App.as("ins.wu@spaqall.example", "seed-pw"), 7);
        Calendar day = Calendar.getInstance();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // This walks the 14 days from today. Noon is expected only on Wednesdays and only if it is
        // still to come, since past hours are refused (see hourRules). 13:00 must be absent on
        // every day.
        for (int d = 0; d < 14; d++, day.add(Calendar.DATE, 1)) {
            String noon = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime()) + " 12:00:00";
            boolean wednesday = day.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY && format.parse(noon).getTime() > System.currentTimeMillis();
            assertEquals(noon, wednesday, hours.contains(noon));
            assertTrue(!hours.contains(noon.replace(" 12:", " 13:")));
        }
    }

    /** The day-by-day schedule from the grid's ll_weekAT, which says so: swipe to next week, pick a day, swipe back. */
    @Test
    public void scheduleShowsTheHoursOfADay() throws Exception {
        Calendar tuesday = Calendar.getInstance();
        // Adding 7 days and then setting Tuesday keeps the date inside next week, so a swipe is
        // needed to reach it.
        tuesday.add(Calendar.DATE, 7);
        tuesday.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
        String time = new SimpleDateFormat("yyyy-MM-dd").format(tuesday.getTime()) + " 15:00:00";
        // The hour is created on the server before the grid opens, so the schedule has it from its
        // first load.
        App.post(App.as("hr.tsai@spaqall.example", "seed-pw"), "ConsAT_Create", "time", time);
        Act_WeekAT_Show week = grid(App.main("hr.tsai@spaqall.example", "seed-pw"));
        assertEquals(App.lan("en_1457"), App.text(week.ll_weekAT.getChildAt(0)));
        App.click(week.ll_weekAT);
        Act_Schedule schedule = (Act_Schedule) App.next();
        App.until("the hours", () -> schedule.map.containsKey(time));
        String thisWeek = App.text(schedule.al_date.get(0));
        // Dragging from x 400 to x 100 moves leftward and pages to the next week. The reverse drag
        // at the end must bring back the week first shown.
        swipe(schedule.ll_avail, 400, 100);
        assertNotEquals(thisWeek, App.text(schedule.al_date.get(0)));
        // The third date of the week is picked. Where weeks start on Sunday that is the Tuesday
        // made above.
        touch(schedule.al_date.get(2));
        // A day has 14 slots starting at 9:00, so slot 6 is 9 + 6 = 15:00, the created hour. Slot
        // 5, 14:00, has no hour and is unAvail.
        assertEquals(14, schedule.al_consAT.size());
        ConsAT at = schedule.al_consAT.get(6);
        assertEquals(time, at.time);
        assertEquals(ConsAT.E_Type.Avail, at.e_type);
        assertEquals(ConsAT.E_Type.unAvail, schedule.al_consAT.get(5).e_type);
        View row = schedule.lv_avail.getAdapter().getView(6, null, schedule.lv_avail);
        assertEquals("15:00", App.text(row.findViewById(R.id.tv_time)));
        swipe(schedule.ll_avail, 100, 400);
        assertEquals(thisWeek, App.text(schedule.al_date.get(0)));
    }

    /** Hours: only a consultant's own, to come, once; a booked hour stays. */
    @Test
    public void hourRules() throws Exception {
        String[] wu = App.as("ins.wu@spaqall.example", "seed-pw");
        // The first 11 characters keep the date and its space, then 07:00:00 is added, about 200
        // hours ahead.
        String time = FG_ApptTest.hour(200).substring(0, 11) + "07:00:00";
        App.account("WkDina", "dina@consult.example", "pw-dina");
        String[] dina = App.as("dina@consult.example", "pw-dina");
        // The order matters. A non-consultant, a past hour and a half hour are refused. The first
        // valid create succeeds and its repeat fails. Once a client books the hour, it can no
        // longer be deleted.
        assertTrue(!App.post(dina, "ConsAT_Create", "time", time).getBoolean("Result"));
        assertTrue(!App.post(wu, "ConsAT_Create", "time", FG_ApptTest.hour(-3)).getBoolean("Result"));
        assertTrue(!App.post(wu, "ConsAT_Create", "time", time.replace(":00:00", ":30:00")).getBoolean("Result"));
        assertTrue(App.post(wu, "ConsAT_Create", "time", time).getBoolean("Result"));
        assertTrue(!App.post(wu, "ConsAT_Create", "time", time).getBoolean("Result"));
        FG_ApptTest.bookHour(dina, 7, time);
        assertTrue(!App.post(wu, "ConsAT_Delete", "time", time).getBoolean("Result"));
        // These template and apply requests must all be refused.
        assertTrue(!App.post(wu, "ConsWeekAT_Create", "weekday", "6", "time", "10:00:00").getBoolean("Result"));
        assertTrue(!App.post(wu, "ConsWeekAT_Create", "weekday", "1", "time", "08:00:00").getBoolean("Result"));
        assertTrue(!App.post(wu, "ConsWeekAT_Apply", "days", "0").getBoolean("Result"));
    }

    /** Opens the week grid from the bookings tab's btn_schedule; gives it once the hours came in. */
    static Act_WeekAT_Show grid(Act_Main main) throws Exception {
        FG_Appt appt = FG_ApptTest.tab(main, a -> true);
        App.click(appt.btn_schedule);
        Act_WeekAT_Show week = (Act_WeekAT_Show) App.next();
        // The map fills when the grid's hours arrive. An empty reply would keep this waiting until
        // it times out.
        App.until("the hours", () -> !week.map.isEmpty());
        return week;
    }

    /** The check box of a grid's row (hour 9 + row) in column 1 to 6. */
    static ImageView cell(ListView lv, int row, int column) {
        View v = lv.getAdapter().getView(row, null, lv);
        // The id is resolved by name at run time, so column must be one that has an iv_ view in
        // the row layout.
        return v.findViewById(v.getResources().getIdentifier("iv_" + column, "id", v.getContext().getPackageName()));
    }

    /** The consultant's hours to come, as ConsAT_List gives them. */
    static List<String> times(String[] who, int consId) throws Exception {
        // This asks the server directly, so it checks what was saved, not what the screen shows.
        JSONArray hours = App.post(who, "ConsAT_List", "consId", "" + consId).getJSONArray("ja_consAT");
        List<String> out = new ArrayList<>();
        for (int i = 0; i < hours.length(); i++) {
            out.add(hours.getJSONObject(i).getString("time"));
        }
        return out;
    }

    /** The index in Act_IT's time list of the date, or -1. */
    static int day(Act_IT it, String date) {
        // It returns -1 until the time list has loaded, which is what the wait in the first test
        // polls on.
        for (int i = 0; i < it.al_atGroup.size(); i++) {
            if (date.equals(it.al_atGroup.get(i).date)) {
                return i;
            }
        }
        return -1;
    }

    /** A horizontal drag across the view, held long enough to count as a swipe. */
    static void swipe(View v, float fromX, float toX) throws Exception {
        long t = SystemClock.uptimeMillis();
        // The down and up events share one down time, and 300 ms of looper time passes between
        // them, with no move events. The y shifts by only 5, so the drag reads as horizontal.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        App.pass(300);
        v.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, toX, 105, 0));
    }

    /**
     * Only a down event at (1, 1) is sent, with no up, so the date view must react to the touch
     * itself rather than to a click.
     */
    static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }
}
