// Part of the stand-in backend (see Server.java): Qoins, purchases, plans, redeeming, transfers,
// qpons, rebates, quota adjustments, rates and consultants' statements. The Qoins and quota
// records themselves are kept on each account (Server.Entry); this class keeps the rest, checks
// the requests and lists the records. Packages, plans, rate levels, the qpons given, past records
// and statements are seed data (data.json "money"). No payment is taken here: Play can't be asked,
// so a Play purchase the app reports stays unpaid, and member plans and SuperPal orders stay unpaid
// until PayPal says otherwise; only the tests say a purchase is paid (then credited once per order).
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class Money {
    final Server server;
    final JSONObject seed;
    /** The Play purchase tokens and order ids already credited. */
    final Set<String> credited = new HashSet<>();
    /** The Play purchase tokens that Play says are paid: none, unless a test says so. */
    final Set<String> paid = new HashSet<>();
    final List<Qpon> qpons = new ArrayList<>();
    final List<Order> orders = new ArrayList<>();

    /** A coupon of `value` chat Qoins given to `owner`, valid until timeLimit. */
    static class Qpon {
        int id, value;
        Server.Account owner, creator;
        String name, timeInit, timeLimit;
    }

    /** A SuperPal order; paid once PayPal has taken the payment. */
    static class Order {
        int id, planId;
        Server.Account account;
        boolean paid;
    }

    Money(Server server) throws Exception {
        this.server = server;
        seed = server.data.getJSONObject("money");
        // Records from before the stand-in started: {email, list, kind, value, daysAgo, detail}.
        JSONArray past = seed.getJSONArray("records");
        for (int i = 0; i < past.length(); i++) {
            JSONObject r = past.getJSONObject(i);
            Server.Account a = server.byEmail(r.getString("email"));
            List<Server.Entry> list = r.getString("list").equals("chat") ? a.chat
                    : r.getString("list").equals("earned") ? a.earned : a.quota;
            server.record(list, r.getString("kind"), r.getInt("value"), r.optJSONObject("detail")).time = daysFromNow(-r.getInt("daysAgo"));
        }
        // Qpons given: {email, name (a lanApp key), value, days (valid for), creator (e-mail, optional)}.
        JSONArray given = seed.getJSONArray("qpons");
        for (int i = 0; i < given.length(); i++) {
            JSONObject g = given.getJSONObject(i);
            Qpon q = new Qpon();
            q.id = qpons.size() + 1;
            q.owner = server.byEmail(g.getString("email"));
            q.creator = server.byEmail(g.optString("creator", null));
            q.name = g.getString("name");
            q.value = g.getInt("value");
            q.timeInit = daysFromNow(0);
            q.timeLimit = daysFromNow(g.getInt("days"));
            qpons.add(q);
            server.record(q.owner.chat, "qpon", q.value, new JSONObject().put("id", q.id)
                    .put("name", q.name).put("value", q.value).put("timeLimit", q.timeLimit));
        }
        // The profit-sharing rows' icons, files in memberLevel/ beside this one.
        JSONArray sharing = seed.getJSONArray("profitSharing");
        for (int i = 0; i < sharing.length(); i++) {
            String icon = sharing.getJSONObject(i).getString("iconFN");
            try (InputStream in = Money.class.getResourceAsStream("memberLevel/" + icon)) {
                server.uploads.put("upload/memberLevel/" + icon, Server.readAll(in));
            }
        }
        server.handlers.put("QoinsPackage_List", (me, req) -> Server.ok().put("ja_qoinsPackage", seed.getJSONArray("packages")));
        server.handlers.put("Qoins_PurchaseApple", this::purchase);
        server.handlers.put("Qoins_GetChat", this::chatHistory);
        server.handlers.put("Qoins_GetEarned", this::earnedHistory);
        server.handlers.put("User_UpdatePaypal", this::updatePaypal);
        server.handlers.put("User_CheckPW", (me, req) ->
                me.password.equals(req.get("password")) ? Server.ok() : Server.fail("Wrong password."));
        server.handlers.put("Qoins_Redeem", this::redeem);
        server.handlers.put("Qoins_Transfer", this::transfer);
        server.handlers.put("Qpon_GetValid", this::validQpons);
        server.handlers.put("ConsumeRebate_List", this::rebates);
        server.handlers.put("EapQuotaOther_List", (me, req) ->
                Server.ok().put("ja_quotaOther", rows(me.quota, "other", "value", "")));
        server.handlers.put("RateAdjust_Get", this::rateGet);
        server.handlers.put("RateAdjust_Update", this::rateUpdate);
        server.handlers.put("MemberPlan_List", this::memberPlans);
        server.handlers.put("SuperPalPlan_List", this::superPalPlans);
        server.handlers.put("SuperPal_OrderCreate", this::superPalOrder);
        server.handlers.put("ConsAppropri_List", this::statements);
    }

    /** Credits the package Play sold, once per purchase token and order id, when Play says it is paid. */
    JSONObject purchase(Server.Account me, Request req) throws Exception {
        JSONObject pack = byId(seed.getJSONArray("packages"), req.getInt("QPId"));
        String token = req.get("token"), order = req.get("captureId");
        if (pack == null || token.isEmpty() || req.getInt("qty") < 1) {
            return Server.fail("This purchase is not valid.");
        }
        if (!paid.contains(token)) {
            return Server.fail("Play has not confirmed this purchase as paid.");
        }
        if (credited.contains(token) || credited.contains(order)) {
            return Server.fail("This purchase was credited already.");
        }
        credited.add(token);
        if (!order.equals("null")) {
            credited.add(order);
        }
        server.record(me.chat, "purchase", pack.getInt("QAB") * req.getInt("qty"), null);
        return Server.ok();
    }

    JSONObject chatHistory(Server.Account me, Request req) throws Exception {
        return Server.ok().put("ja_purchase", rows(me.chat, "purchase", "QAB", ""))
                .put("ja_transfer", rows(me.chat, "transfer", "value", ""))
                .put("ja_qpon", rows(me.chat, "qpon", "value", ""))
                .put("ja_spent", rows(me.chat, "spent", "total", ""))
                .put("ja_trsFee", rows(me.chat, "trsFee", "value", ""))
                .put("ja_other", rows(me.chat, "other", "value", ""));
    }

    /** The earned records of the past week, month or (otherwise) six months. */
    JSONObject earnedHistory(Server.Account me, Request req) throws Exception {
        Calendar from = Calendar.getInstance();
        if (req.get("timeName").equals("week")) {
            from.add(Calendar.DATE, -7);
        } else {
            from.add(Calendar.MONTH, req.get("timeName").equals("month") ? -1 : -6);
        }
        String since = Server.format(from.getTime());
        JSONArray redeemed = rows(me.earned, "redeemed", "value", since);
        for (int i = 0; i < redeemed.length(); i++) {
            JSONObject r = redeemed.getJSONObject(i);
            long days = (System.currentTimeMillis() - Server.date(r.getString("createTime")).getTime()) / 86_400_000L;
            r.put("userId", me.id).put("dAgo", days).put("mAgo", days / 30);
        }
        return Server.ok().put("ja_redeemed", redeemed).put("ja_transfer", rows(me.earned, "transfer", "value", since))
                .put("ja_fromChat", rows(me.earned, "fromChat", "total", since))
                .put("ja_fromView", rows(me.earned, "fromView", "sum", since));
    }

    JSONObject updatePaypal(Server.Account me, Request req) throws Exception {
        String email = req.get("paypalEmail").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Server.fail("Please enter a valid e-mail.");
        }
        me.profile.put("paypalEmail", email);
        return Server.ok().put("userMe", server.userJson(me));
    }

    /** Pays earned Qoins out to the linked PayPal address: 5,000 to 1,000,000 at a time. */
    JSONObject redeem(Server.Account me, Request req) throws Exception {
        int value = req.getInt("value");
        if (!me.password.equals(req.get("PassWord"))) {
            return Server.fail("Wrong password.");
        }
        if (!req.get("paypalEmail").equals(me.profile.optString("paypalEmail", null))) {
            return Server.fail("Please link your PayPal e-mail first.");
        }
        if (value < 5000 || value > Math.min(Server.earnedBalance(me), 1_000_000)) {
            return Server.fail("You can redeem from 5,000 Qoins up to your earned Qoins.");
        }
        server.record(me.earned, "redeemed", value, new JSONObject()
                .put("paypalEmail", req.get("paypalEmail")).put("estiTime", daysFromNow(14)));
        return Server.ok().put("userMe", server.userJson(me));
    }

    /** Moves earned Qoins to chat Qoins. */
    JSONObject transfer(Server.Account me, Request req) throws Exception {
        int value = req.getInt("value");
        if (value < 1 || value > Server.earnedBalance(me)) {
            return Server.fail("You can transfer from 1 Qoin up to your earned Qoins.");
        }
        server.record(me.earned, "transfer", value, null);
        server.record(me.chat, "transfer", value, null);
        return Server.ok().put("user", server.userJson(me));
    }

    JSONObject validQpons(Server.Account me, Request req) throws Exception {
        JSONArray valid = new JSONArray();
        for (Qpon q : qpons) {
            if (q.owner == me && q.timeLimit.compareTo(Server.now()) > 0) {
                valid.put(new JSONObject().put("id", q.id).put("name", q.name).put("value", q.value)
                        .put("timeInit", q.timeInit).put("timeLimit", q.timeLimit)
                        .put("creator", q.creator == null ? null : server.userJson(q.creator)));
            }
        }
        return Server.ok().put("ja_qpon", valid);
    }

    /**
     * The quota rebates, newest first, each with the rebates' total up to it; the quota they gave,
     * and how many of the account's consumption registrations are still waiting for theirs.
     */
    JSONObject rebates(Server.Account me, Request req) throws Exception {
        JSONArray rebates = rows(me.quota, "rebate", "amount", "");
        int total = Server.sum(me.quota, "rebate"), waiting = 0;
        for (int i = 0, left = total; i < rebates.length(); left -= rebates.getJSONObject(i++).getInt("amount")) {
            rebates.getJSONObject(i).put("total", left);
        }
        for (JSONObject reg : server.home.consumeRegs) {
            waiting += reg.getInt("userId") == me.id && reg.getInt("confirmed") == 0 ? 1 : 0;
        }
        return Server.ok().put("ja_consumeRebate", rebates).put("unRedeem", waiting).put("quota", total);
    }

    /** The rate level the account's chat time has reached: the last of the levels it reached. */
    JSONObject level(Server.Account me) throws Exception {
        JSONArray levels = seed.getJSONArray("rateLevels");
        JSONObject reached = levels.getJSONObject(0);
        for (int i = 0; i < levels.length(); i++) {
            if (me.profile.optInt("chatTime_Total") / 60 >= levels.getJSONObject(i).getInt("hours")) {
                reached = levels.getJSONObject(i);
            }
        }
        return reached;
    }

    JSONObject rateGet(Server.Account me, Request req) throws Exception {
        JSONArray levels = seed.getJSONArray("rateLevels"), ranges = new JSONArray();
        int hours = me.profile.optInt("chatTime_Total") / 60;
        for (int i = 0; i < levels.length(); i++) {
            JSONObject l = levels.getJSONObject(i);
            ranges.put(new JSONObject().put("levelName", l.getString("levelName")).put("timeName", "" + l.getInt("hours"))
                    .put("rateLow", l.getInt("rateLow")).put("rateHigh", l.getInt("rateHigh"))
                    .put("reached", hours >= l.getInt("hours")));
        }
        JSONObject mine = level(me);
        return Server.ok().put("chatTime", "" + hours).put("rateLow", mine.getInt("rateLow"))
                .put("rateHigh", mine.getInt("rateHigh")).put("ar_rateRange", ranges)
                .put("ar_profitSharing", seed.getJSONArray("profitSharing"));
    }

    /** Sets the account's rate (its profile's "cost", what a chat with it costs a minute). */
    JSONObject rateUpdate(Server.Account me, Request req) throws Exception {
        int rate = req.getInt("rate");
        JSONObject mine = level(me);
        if (rate != 0 && (rate < mine.getInt("rateLow") || rate > mine.getInt("rateHigh"))) {
            return Server.fail("Your rate can be 0 or from " + mine.getInt("rateLow") + " to " + mine.getInt("rateHigh") + ".");
        }
        me.profile.put("cost", rate);
        return Server.ok().put("cost", rate);
    }

    JSONObject memberPlans(Server.Account me, Request req) throws Exception {
        JSONArray levels = seed.getJSONArray("rateLevels"), ranges = new JSONArray();
        for (int i = 0; i < levels.length(); i++) {
            JSONObject l = levels.getJSONObject(i);
            ranges.put(new JSONObject().put("timeName", l.getInt("hours") + " h")
                    .put("rangeName", l.getInt("rateLow") + " - " + l.getInt("rateHigh")));
        }
        return Server.ok().put("ja_plan", seed.getJSONArray("memberPlans")).put("ja_rateRange", ranges);
    }

    /** The usable functions of the member plan the account subscribed to, by name, as User reads them. */
    JSONArray functions(Server.Account a) throws Exception {
        JSONArray plans = seed.getJSONArray("memberPlans"), names = new JSONArray();
        JSONObject mine = a.profile.optJSONObject("memberPlan");
        for (int i = 0; mine != null && i < plans.length(); i++) {
            if (!plans.getJSONObject(i).getString("planId").equals(mine.optString("planId_PayPal"))) {
                continue;
            }
            JSONArray functions = plans.getJSONObject(i).getJSONArray("ja_memberFunc");
            for (int f = 0; f < functions.length(); f++) {
                if (functions.getJSONObject(f).getBoolean("usable")) {
                    names.put(functions.getJSONObject(f).getString("name"));
                }
            }
        }
        return names;
    }

    boolean subscribed(Server.Account me, int planId) {
        for (Order o : orders) {
            if (o.account == me && o.paid && (o.planId == planId || planId == 0)) {
                return true;
            }
        }
        return false;
    }

    JSONObject superPalPlans(Server.Account me, Request req) throws Exception {
        JSONArray plans = new JSONArray(seed.getJSONArray("superPalPlans").toString());
        for (int i = 0; i < plans.length(); i++) {
            plans.getJSONObject(i).put("subscribed", subscribed(me, plans.getJSONObject(i).getInt("id")));
        }
        return Server.ok().put("ja_planList", plans);
    }

    /** A pending order of a paid plan, which PayPal's page then takes the payment for. */
    JSONObject superPalOrder(Server.Account me, Request req) throws Exception {
        JSONObject plan = byId(seed.getJSONArray("superPalPlans"), req.getInt("planId"));
        if (plan == null || plan.getDouble("price") == 0) {
            return Server.fail("This plan cannot be ordered.");
        }
        if (subscribed(me, 0)) {
            return Server.fail("You already have a SuperPal plan.");
        }
        Order o = new Order();
        o.id = orders.size() + 1;
        o.planId = plan.getInt("id");
        o.account = me;
        orders.add(o);
        return Server.ok().put("orderId", o.id);
    }

    /**
     * A consultant's monthly statements of the year: commission is the hours at the consultant's
     * commission rate, total what is paid after NHI and tax.
     */
    JSONObject statements(Server.Account me, Request req) throws Exception {
        JSONObject cons = me.profile.optJSONObject("consData");
        if (cons == null) {
            return Server.fail("Only consultants have pay statements.");
        }
        JSONArray all = seed.getJSONArray("statements"), ja = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            JSONObject s = new JSONObject(all.getJSONObject(i).toString());
            if (s.getString("email").equals(me.email) && s.getString("year").equals(req.get("year"))) {
                int commission = (int) Math.round(s.getDouble("hours") * cons.getInt("commission"));
                s.remove("email");
                ja.put(s.put("id", i + 1).put("commission", commission).put("bankInfo", cons.optString("bankInfo"))
                        .put("account", cons.optString("bankAccount")).put("total", commission + s.getInt("chatAmount")
                                + s.getInt("other") + s.getInt("adjust") - s.getInt("NHI") - s.getInt("tax")));
            }
        }
        return Server.ok().put("ja", ja);
    }

    /** The account's company quota, in minutes: its company's limit, less what it used of it. */
    JSONObject quotaComp(Server.Account a) throws Exception {
        JSONObject company = server.settings.company(a);
        int limit = company == null ? 0 : company.getInt("quotaLimit"), used = Server.sum(a.quota, "compUsed");
        return new JSONObject().put("limit", limit).put("used", used).put("remain", limit - used);
    }

    /**
     * The records of a kind made since the time, newest first, as the app's rows: each its
     * detail, with id, createTime and the value under valueKey where the detail has none.
     */
    static JSONArray rows(List<Server.Entry> list, String kind, String valueKey, String since) throws Exception {
        JSONArray rows = new JSONArray();
        for (int i = list.size() - 1; i >= 0; i--) {
            Server.Entry e = list.get(i);
            if (e.kind.equals(kind) && e.time.compareTo(since) >= 0) {
                JSONObject row = new JSONObject(e.detail == null ? "{}" : e.detail.toString());
                rows.put(row.put("id", row.optInt("id", i + 1)).put("createTime", row.optString("createTime", e.time))
                        .put(valueKey, row.opt(valueKey) == null ? e.value : row.get(valueKey)));
            }
        }
        return rows;
    }

    static JSONObject byId(JSONArray list, int id) throws Exception {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).getInt("id") == id) {
                return list.getJSONObject(i);
            }
        }
        return null;
    }

    static String daysFromNow(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return Server.format(c.getTime());
    }
}
