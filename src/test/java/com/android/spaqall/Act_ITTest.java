/*
 * Opens Act_IT from the home tab's tile row and drives its filters against the seeded
 * psychologists. Each filter change is a pick in D_Select_Single, after which the test waits on
 * al_atGroup or al_cons, which refill once the server replies. Rows are checked by calling the
 * list adapter's getView directly. open and tile give other tests the same way in: tile takes the
 * row at E_Role.IT's position and finds the tile view by its ll_n resource name.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Act_ITTest {

    /**
     * The counseling tile opens Act_IT: the psychologists' hours by time block, the city and
     * keyword filters, the lists by rating and by chat count, a consultant's profile from a block,
     * and D_Appt's picker from ConsBookingUserAT_List.
     */
    @Test
    public void consultByTypeListsAndFilters() throws Exception {
        // Tile 2 opens the screen with e_itype psy.
        Act_IT it = open("amy@spaqall.example", 2);
        assertEquals(E_IType.psy, it.e_itype);
        // al_atGroup holds seven entries once the hours load; the row at position 1 lists
        // consultant names in its three columns.
        App.until("the hours", () -> it.al_atGroup.size() == 7);
        View day = it.lv.getAdapter().getView(1, null, it.lv);
        assertEquals("Lin Ya-ting\nWang Hao", App.text(day.findViewById(R.id.tv_on_a)));
        assertEquals("Wang Hao", App.text(day.findViewById(R.id.tv_on_b)));
        assertEquals("Lin Ya-ting", App.text(day.findViewById(R.id.tv_on_c)));

        App.click(it.rl_city);
        // City option 3 leaves only Wang Hao in the first group, and option 0 brings every city
        // back.
        App.select(App.dialog(D_Select_Single.class), 3);
        App.until("Taichung's hours", () -> it.al_atGroup.get(0).jo.toString().contains("Wang Hao")
                && !it.al_atGroup.get(0).jo.toString().contains("Lin"));
        App.click(it.rl_city);
        App.select(App.dialog(D_Select_Single.class), 0);
        App.until("every city's hours", () -> it.al_atGroup.get(0).jo.toString().contains("Lin"));

        App.click(it.rl_filter);
        // Filter option 1 orders al_cons by rating and option 2 by chat count; for these two users
        // the two orders are reversed.
        App.select(App.dialog(D_Select_Single.class), 1);
        App.until("the list by rating", () -> FG_HomeTest.names(it.al_cons).equals(List.of("LinPsy", "WangPsy")));
        App.click(it.rl_filter);
        App.select(App.dialog(D_Select_Single.class), 2);
        App.until("the list by chat count", () -> FG_HomeTest.names(it.al_cons).equals(List.of("WangPsy", "LinPsy")));
        // The keyword is matched in turn against a real name (Ya-ting), a skill (anxiety, which
        // both have) and a name (Wang); each search needs a tap on iv_search.
        App.type(it, R.id.et_text, "Ya-ting");
        App.click(it.iv_search);
        App.until("the name's list", () -> FG_HomeTest.names(it.al_cons).equals(List.of("LinPsy")));
        App.type(it, R.id.et_text, "anxiety");
        App.click(it.iv_search);
        App.until("the skill's list", () -> FG_HomeTest.names(it.al_cons).equals(List.of("WangPsy", "LinPsy")));
        App.type(it, R.id.et_text, "Wang");
        App.click(it.iv_search);
        App.until("the keyword's list", () -> FG_HomeTest.names(it.al_cons).equals(List.of("WangPsy")));
        View row = it.lv.getAdapter().getView(0, null, it.lv);
        // A row shows the real name, a hyphen and the user name.
        assertEquals("Wang Hao-WangPsy", App.text(row.findViewById(R.id.tv_name)));

        App.click(it.btn_01);
        assertTrue(it.d_appt.isShowing());
        assertTrue(it.d_appt.al_str.size() > 0);
        // The picker shows al_str as its displayed values, so its first label equals al_str[0].
        assertEquals(it.d_appt.al_str.get(0), it.d_appt.numberPicker.getDisplayedValues()[0]);
        it.d_appt.dismiss();

        App.click(it.rl_filter);
        // Filter option 0 returns to the hours view, and the dialog closing marks the switch.
        App.select(App.dialog(D_Select_Single.class), 0);
        App.until("the hours", () -> !ShadowDialog.getLatestDialog().isShowing());
        // rl_b on the row at position 1 opens a pick among that block's consultants; choosing 0
        // opens Act_Profile, whose consdata loads afterwards.
        App.click(it.lv.getAdapter().getView(1, null, it.lv).findViewById(R.id.rl_b));
        App.select(App.dialog(D_Select_Single.class), 0);
        Act_Profile profile = (Act_Profile) App.next();
        App.until("the consultant's profile", () -> profile.user.consdata != null);
        assertEquals("Wang Hao", profile.user.consdata.name);
    }

    /** Starts the app as the user on the home tab and taps tile n, which opens Act_IT. */
    static Act_IT open(String email, int n) throws Exception {
        tile(FG_HomeTest.home(email, "seed-pw"), n);
        return (Act_IT) App.next();
    }

    static void tile(FG_Home home, int n) {
        ListView lv = home.lv;
        View tiles = lv.getAdapter().getView(FG_Home.E_Role.IT.getValue(), null, lv);
        // getIdentifier resolves the id from the name ll_<n> in the app's package, so n = 2 gives
        // ll_2; a name that does not exist resolves to 0.
        App.click(tiles.findViewById(home.getResources().getIdentifier("ll_" + n, "id", home.getContext().getPackageName())));
    }
}
