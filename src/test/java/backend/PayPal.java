package backend;

import org.json.JSONObject;

/** For tests only: what PayPal tells the backend once a user paid on its pages. */
public class PayPal {

    /** The account subscribed to the member plan with this PayPal plan id. */
    public static void subscribed(Server server, String email, String planId) throws Exception {
        synchronized (server) {
            server.byEmail(email).profile.put("memberPlan", new JSONObject().put("planId_PayPal", planId));
        }
    }

    /** The SuperPal order was paid. */
    public static void paid(Server server, int orderId) {
        synchronized (server) {
            server.money.orders.get(orderId - 1).paid = true;
        }
    }
}
