package com.android.spaqall;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class Act_PurchaseTest {

    /** The chat-Qoins balance the stand-in holds for the account. */
    static int chatBalance(String[] who) {
        try {
            return App.post(who, "User_Simple").getJSONObject("user").getJSONObject("qoinsChat").getInt("balance");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The money tab opens the packages the stand-in sells; Play (here without a store, so
     * unpaid) is stood in for by a Purchase handed to the app's listener off the main thread. The
     * stand-in refuses it until Play says it is paid, then credits it once.
     */
    @Test
    public void paidPurchaseIsCreditedOncePerOrder() throws Exception {
        App.account("Buyer", "buyer@money.example", "pw-buyer");
        App.click(FG_MoneyTest.moneyTab("buyer@money.example", "pw-buyer").rl_redeem);
        Act_Purchase screen = (Act_Purchase) App.next();
        App.until("the packages", () -> screen.lv_ph.getAdapter().getCount() == 3);
        View row = screen.lv_ph.getAdapter().getView(1, null, screen.lv_ph);
        assertEquals("500", App.text(row.findViewById(R.id.tv_qba)));

        Purchase paid = new Purchase("{\"orderId\":\"GPA.1111-buyer\",\"packageName\":\"com.android.spaqall\","
                + "\"productId\":\"qoins_500\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"buyer-token\"}", "");
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        screen.purchasesUpdatedListener.onPurchasesUpdated(ok, Collections.singletonList(paid));
        App.until("the refusal", () -> "Play has not confirmed this purchase as paid.".equals(ShadowToast.getTextOfLatestToast()));
        backend.Play.paid(App.server, "buyer-token");
        Thread play = new Thread(() -> screen.purchasesUpdatedListener.onPurchasesUpdated(ok, Collections.singletonList(paid)));
        play.start();
        play.join();
        String[] buyer = App.as("buyer@money.example", "pw-buyer");
        App.until("the Qoins credited", () -> chatBalance(buyer) == 500);

        screen.purchasesUpdatedListener.onPurchasesUpdated(ok, Collections.singletonList(paid));
        App.until("the refusal", () -> "This purchase was credited already.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(500, chatBalance(buyer));
    }
}
