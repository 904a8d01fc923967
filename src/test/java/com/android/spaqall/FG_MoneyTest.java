/*
 * Drives the money tab of a signed-in Act_Main. moneyTab opens the tab and waits for its first
 * figures. The test then checks the balance and quota texts, switches between the two tabs,
 * refreshes after a purchase, and checks what each link and row starts. opened polls App.started
 * until an intent appears, so each click is followed by one opened or App.next call before the
 * next click.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class FG_MoneyTest {

    /** Starts the app as the user and opens the money tab; gives it once its figures came in. */
    static FG_Money moneyTab(String email, String password) throws Exception {
        Act_Main main = App.main(email, password);
        App.click(main.rl_money);
        FG_Money money = main.fg_money;
        // The field stays null until the fragment's view is bound, and an empty text means the
        // figures have not arrived, so both checks are needed.
        App.until("the money tab's figures", () -> money.tv_qoins != null && !App.text(money.tv_qoins).isEmpty());
        return money;
    }

    /** Waits for the next screen or page the app opens; gives its intent. */
    static Intent opened() throws Exception {
        // A one-slot array lets the lambda keep the intent it polled, because a local captured by
        // a lambda must be effectively final.
        Intent[] intent = new Intent[1];
        App.until("a screen or page to open", () ->
                (intent[0] = App.started()) != null);
        return intent[0];
    }

    /** Balance and quotas from the stand-in, both tabs, pull to refresh, links and doors. */
    @Test
    public void moneyTabShowsBalanceAndQuotasRefreshesAndOpensItsDoors() throws Exception {
        String[] rita = App.as("rita@money.example", "seed-pw");
        App.post(rita, "User_Bind", "refCode", "NWT8K2M4P6R9T3V5X7ZA");
        FG_Money money = moneyTab("rita@money.example", "seed-pw");
        assertEquals("300", App.text(money.tv_qoins));
        assertEquals(" 00:40", App.text(money.tv_qc_limit));
        assertEquals(" 00:40", App.text(money.tv_qc_remain));
        assertEquals(" 01:00", App.text(money.tv_nc_person));
        assertEquals(" 00:15", App.text(money.tv_nc_used));
        assertEquals(" 00:45", App.text(money.tv_nc_remain));
        // The total is both remainders added: 00:40 + 00:45 = 85 minutes, shown as 01:25; 00:45 is
        // itself 01:00 less the 00:15 used.
        assertEquals(" 01:25", App.text(money.tv_remain));
        assertEquals(View.VISIBLE, money.rl_main_1.getVisibility());
        App.click(money.rl_2);
        assertEquals(View.VISIBLE, money.rl_main_2.getVisibility());
        assertEquals(View.GONE, money.rl_main_1.getVisibility());

        // Qoins bought meanwhile show after a pull to refresh.
        backend.Play.paid(App.server, "rita-token-1");
        App.post(rita, "Qoins_PurchaseApple",
                "captureId", "GPA.0001-rita", "token", "rita-token-1", "QPId", "1", "qty", "1");
        // SwipeRefreshLayout keeps its refresh listener in a private field, so the field is read
        // by reflection and called directly, as a pull would do.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(money.srl)).onRefresh();
        App.until("the new balance", () -> App.text(money.tv_qoins).equals("400"));

        App.click(money.getView().findViewById(R.id.tv_web_2));
        assertEquals("https://www.shop.example/products/all/1", opened().getDataString());
        App.click(money.tv_person_pur);
        assertEquals(Intent.ACTION_VIEW, opened().getAction());
        // These are parallel arrays: doors[i] must start screens[i], so both keep the same order
        // and length.
        View[] doors = {money.tv_fb_search, money.tv_other_search, money.tv_comp_search, money.tv_used_search, money.tv_buy_search};
        Class<?>[] screens = {Act_Rebate.class, Act_OtherAdjust.class, Act_EapSpentComp.class, Act_EapSpentPerson.class, Act_EapQuotaPerson.class};
        for (int i = 0; i < doors.length; i++) {
            App.click(doors[i]);
            assertEquals(screens[i], App.next().getClass());
        }
    }
}
