/*
 * Checks a client's consultation request from both sides. it() opens Act_IT from a home tile, and
 * the first test fills D_Appt there, then checks the saved request and the push records the server
 * kept for the HR consultants. requestRules posts ConsBooking_Create directly to check each
 * condition the server refuses.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A client's open consultation request from Act_IT's btn_01. */
@RunWith(RobolectricTestRunner.class)
public class D_ApptTest {

    /**
     * The HR tile's btn_01 opens D_Appt with the free times; the request is listed for the
     * client, and FCM_Send pushes it to the HR consultants. With no free time it is refused.
     */
    @Test
    public void clientPostsARequestThatConsultantsArePushed() throws Exception {
        App.account("BkDara", "dara@consult.example", "pw-dara");
        String[] dara = App.as("dara@consult.example", "pw-dara");
        App.post(dara, "User_Bind", "refCode", "NWT8K2M4P6R9T3V5X7ZA");
        Act_IT it = it("dara@consult.example", "pw-dara", 4);
        // More than two times are needed because the picker value 2 below selects al_time index 2,
        // which the saved request must carry.
        App.until("the free times", () -> it.d_appt.al_time.size() > 2);
        assertEquals(3, it.d_appt.consTypeId);
        App.click(it.btn_01);
        assertTrue(it.d_appt.isShowing());
        it.d_appt.numberPicker.setValue(2);
        it.d_appt.et_text.setText("My manager ignores my overtime");
        // The push count is taken before sending, so only pushes caused by this request are
        // checked.
        int pushes = App.server.pushes.size();
        App.click(it.d_appt.btn_done);
        App.until("the request", () -> !it.d_appt.isShowing());
        assertEquals(App.lan("en_1048"), ShadowToast.getTextOfLatestToast());
        JSONObject request = App.post(dara, "ConsBooking_ListForClient").getJSONArray("ja_requesting").getJSONObject(0);
        assertEquals(it.d_appt.al_time.get(2), request.getString("time"));
        assertEquals("Human Resources", request.getString("consTypeName"));
        App.until("the pushes", () -> App.server.pushes.size() >= pushes + 2);
        // Each topic must end with "_" and the consultant's e-mail with '@' turned into '_', and
        // its title must be the client's username.
        for (String cons : new String[]{"hr.tsai_spaqall.example", "hr.liu_spaqall.example"}) {
            boolean pushed = false;
            for (JSONObject push : App.server.pushes.subList(pushes, App.server.pushes.size())) {
                pushed |= push.getString("topic").endsWith("_" + cons) && push.getJSONObject("data").getString("title").equals("BkDara");
            }
            assertTrue(cons, pushed);
        }

        // A new D_Appt whose times were never loaded has nothing to choose, so done must be
        // refused with that toast and the dialog must stay open.
        D_Appt none = new D_Appt(it);
        none.show();
        none.et_text.setText("Any time is fine");
        App.click(none.btn_done);
        App.until("the refusal", () -> "Please choose a time to come.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(none.isShowing());
    }

    /** ConsBooking_Create: clients only, a kind, an hour to come and a description. */
    @Test
    public void requestRules() throws Exception {
        App.account("BkEdda", "edda@consult.example", "pw-edda");
        String[] edda = App.as("edda@consult.example", "pw-edda");
        String time = FG_ApptTest.hour(30);
        // Each refusal changes one field from the valid call. A consultant cannot ask, kind 9 is
        // refused, a past hour is refused, replacing the minutes after the 14-character
        // "yyyy-MM-dd HH:" prefix gives a half hour, and a blank description is refused.
        assertFalse(post(App.as("hr.liu@spaqall.example", "seed-pw"), time, "Help", "3").getBoolean("Result"));
        assertFalse(post(edda, time, "Help", "9").getBoolean("Result"));
        assertFalse(post(edda, FG_ApptTest.hour(-2), "Help", "3").getBoolean("Result"));
        assertFalse(post(edda, time.substring(0, 14) + "30:00", "Help", "3").getBoolean("Result"));
        assertFalse(post(edda, time, " ", "3").getBoolean("Result"));
        assertTrue(post(edda, time, "Help", "3").getBoolean("Result"));
        JSONArray open = App.post(edda, "ConsBooking_ListForClient").getJSONArray("ja_requesting");
        // Exactly one open request shows that the refused calls left nothing behind.
        assertEquals(1, open.length());
    }

    static JSONObject post(String[] who, String time, String probDesc, String typeId) throws Exception {
        return App.post(who, "ConsBooking_Create", "time", time, "probDesc", probDesc, "consTypeId", typeId);
    }

    /** Starts the app as the user and taps the home tile n (2 psy ... 6 health), which opens Act_IT. */
    static Act_IT it(String email, String password, int n) throws Exception {
        Act_Main main = App.main(email, password);
        // e_fgMode is static, so it can carry over from an earlier start; the home tab is clicked
        // only when another tab is current.
        if (Act_Main.e_fgMode != Act_Main.E_fgMode.home) {
            App.click(main.rl_home);
        }
        FG_Home home = main.fg_home;
        App.until("Home_Get", () -> home.al_cp.size() > 0);
        ListView lv = home.lv;
        // The tiles are one row of the home list, found at the IT role's position. The tile is
        // then picked by its ll_ id.
        View tiles = lv.getAdapter().getView(FG_Home.E_Role.IT.getValue(), null, lv);
        App.click(tiles.findViewById(home.getResources().getIdentifier("ll_" + n, "id", home.getContext().getPackageName())));
        return (Act_IT) App.next();
    }
}
