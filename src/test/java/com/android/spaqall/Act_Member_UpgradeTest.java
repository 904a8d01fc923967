/*
 * Covers the membership upgrade screen reached from the my tab. myTab makes an account and opens
 * FG_User; upgrade opens Act_Member_Upgrade and waits until both plan lists hold three cards.
 * status and statusText then reach a card's status button and label. One test follows a member
 * plan through sign up, a recorded subscription, cancel, a refused second plan and the FAQ's plan
 * cards. The other follows a SuperPal order from its page through payment to cancel, with
 * backend.PayPal recording each step on App.server between screen openings.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.PayPal;

@RunWith(RobolectricTestRunner.class)
public class Act_Member_UpgradeTest {

    /** The my tab of a new account, from the app's start. */
    static FG_User myTab(String name) throws Exception {
        String email = name.toLowerCase() + "@money.example";
        App.account(name, email, "pw-" + name);
        Act_Main main = App.main(email, "pw-" + name);
        App.click(main.rl_user);
        // btn_upgrade is waited on because upgrade clicks it next, and it is null until the my tab
        // has set it up.
        App.until("the my tab", () -> main.fg_user.btn_upgrade != null);
        return main.fg_user;
    }

    /** Opens the upgrade screen from the my tab; gives it once both plan lists came in. */
    static Act_Member_Upgrade upgrade(FG_User my) throws Exception {
        App.click(my.btn_upgrade);
        Act_Member_Upgrade upgrade = (Act_Member_Upgrade) App.next();
        // Both lists must reach three cards before returning, since status and statusText index
        // straight into them.
        App.until("the plans", () -> upgrade.ll_member_plan.getChildCount() == 3 && upgrade.ll_super_plan.getChildCount() == 3);
        return upgrade;
    }

    /** Clicks a plan card's status button. */
    static void status(LinearLayout plans, int i) {
        App.click(plans.getChildAt(i).findViewById(R.id.rl_status));
    }

    static String statusText(LinearLayout plans, int i) {
        return App.text(plans.getChildAt(i).findViewById(R.id.tv_status));
    }

    /**
     * Sign up opens the subscription page; once PayPal took it, the plan offers cancel
     * (to PayPal) and another plan's sign up is refused; the FAQ shows the cards without actions.
     */
    @Test
    public void memberPlanSubscribesOnceAndCancelsAtPayPal() throws Exception {
        FG_User my = myTab("Memo");
        Act_Member_Upgrade upgrade = upgrade(my);
        assertEquals(4, upgrade.ll_rate.getChildCount());
        assertEquals("Plus", App.text(upgrade.ll_member_plan.getChildAt(1).findViewById(R.id.tv_title)));
        status(upgrade.ll_member_plan, 1);
        // The subscription page address carries the page name, a user id computed from User.me.Id
        // as written here, the PayPal plan id and a trailing t parameter.
        assertTrue(FG_MoneyTest.opened().getDataString().startsWith(App.server.rootUrl() + "/?Page=Subscription&userId="
                + (User.me.Id * 123 + 456) + "&planId_PayPal=P-PLUS&t="));

        PayPal.subscribed(App.server, "memo@money.example", "P-PLUS");
        // The screen is opened again so the cards show the subscription just recorded on the
        // server.
        upgrade = upgrade(my);
        assertEquals(App.lan("en_44"), statusText(upgrade.ll_member_plan, 1));
        status(upgrade.ll_member_plan, 1);
        D_OK cancel = App.dialog(D_OK.class);
        assertEquals(App.lan("en_444"), App.text(cancel.tv_subTitle));
        App.click(cancel.btn_ok);
        assertEquals("https://www.sandbox.paypal.com", FG_MoneyTest.opened().getDataString());
        status(upgrade.ll_member_plan, 2);
        assertEquals(App.lan("en_302"), App.text(App.dialog(D_OK.class).tv_subTitle));
        // With a plan already taken, another plan's status button shows the en_302 dialog and
        // starts no activity.
        assertNull(App.started());

        App.click(my.btn_faq);
        Act_FAQ faq = (Act_FAQ) App.next();
        App.until("the FAQ", () -> faq.ll_list.getChildCount() > 3);
        // The FAQ entry at index 3 opens the member plan cards, which show with their status
        // buttons hidden.
        App.click(faq.ll_list.getChildAt(3).findViewById(R.id.rl_title));
        App.until("the member plans", () -> faq.ll_plan.getChildCount() == 3);
        assertEquals(View.GONE, faq.ll_plan.getChildAt(1).findViewById(R.id.rl_status).getVisibility());
    }

    /** A SuperPal order is stored and its page opens; once paid, the plan offers cancel. */
    @Test
    public void superPalOrderOpensItsPageAndOncePaidOffersCancel() throws Exception {
        FG_User my = myTab("Supa");
        Act_Member_Upgrade upgrade = upgrade(my);
        // The first SuperPal card has no status button, so the actions begin at card 1.
        assertEquals(View.GONE, upgrade.ll_super_plan.getChildAt(0).findViewById(R.id.rl_status).getVisibility());
        status(upgrade.ll_super_plan, 1);
        String page = FG_MoneyTest.opened().getDataString(), prefix = App.server.rootUrl() + "/?Page=SuperPal&orderId=";
        assertTrue(page, page.startsWith(prefix));

        // The order id is the number after the prefix in the opened page, and paying it on the
        // server is what turns card 1's label to en_44.
        PayPal.paid(App.server, Integer.parseInt(page.substring(prefix.length())));
        upgrade = upgrade(my);
        assertEquals(App.lan("en_44"), statusText(upgrade.ll_super_plan, 1));
        status(upgrade.ll_super_plan, 2);
        assertEquals(App.lan("en_302"), App.text(App.dialog(D_OK.class).tv_subTitle));
        status(upgrade.ll_super_plan, 1);
        D_OK cancel = App.dialog(D_OK.class);
        assertEquals(App.lan("en_444"), App.text(cancel.tv_subTitle));
        App.click(cancel.btn_ok);
        assertEquals("https://www.sandbox.paypal.com", FG_MoneyTest.opened().getDataString());
    }
}
