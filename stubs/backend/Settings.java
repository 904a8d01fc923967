// Part of the stand-in backend (see Server.java): the settings and account screens (password,
// feedback, long texts, notification switches, blocked users, data download, deleting, FAQ,
// invite and company codes) and reports. The long texts, the FAQ and the companies are seed data
// in data.json "settings"; a company has an id, name, its 20-character code, func_interFB and
// quotaLimit. An account is an EAP member of the company whose code is its profile's zecCode.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Settings {
    final Server server;
    final JSONObject seed;
    /** Feedback and reports as they were sent, each with "from" (the account id) and "time". */
    public final List<JSONObject> feedbacks = new ArrayList<>(), reports = new ArrayList<>();

    Settings(Server server) throws Exception {
        this.server = server;
        this.seed = server.data.getJSONObject("settings");
        server.handlers.put("User_ChangePW", this::changePassword);
        server.handlers.put("Feedback_Create", this::feedback);
        server.handlers.put("TextBig_Detail", this::text);
        server.handlers.put("FAQ_List", (me, req) -> Server.ok().put("ja_faq", seed.getJSONArray("faq")));
        server.handlers.put("User_Noti_Update", this::notiUpdate);
        server.handlers.put("Cons_UpdateBool", this::consUpdateBool);
        server.handlers.put("User_Blocked", this::blocked);
        server.handlers.put("User_Download", this::download);
        server.handlers.put("User_Delete", this::delete);
        server.handlers.put("User_Bind", this::bind);
        server.handlers.put("ReportCR_Create", this::report);
        server.handlers.put("ReportUser_Create", this::report);
        server.handlers.put("ReportOR_Create", this::report);
    }

    JSONObject changePassword(Server.Account me, Request req) throws Exception {
        if (!me.password.equals(req.get("current"))) {
            return Server.fail("The current password is not right.");
        }
        if (req.get("new").isEmpty() || !req.get("new").equals(req.get("again"))) {
            return Server.fail("Please enter the same new password twice.");
        }
        me.password = req.get("new");
        return Server.ok();
    }

    JSONObject feedback(Server.Account me, Request req) throws Exception {
        if (!req.get("title").matches("chat|purchase|other") || req.get("context").isEmpty()) {
            return Server.fail("Please choose a category and enter your feedback.");
        }
        feedbacks.add(new JSONObject().put("from", me.id).put("time", Server.now())
                .put("title", req.get("title")).put("context", req.get("context")));
        return Server.ok();
    }

    JSONObject text(Server.Account me, Request req) throws Exception {
        String text = seed.getJSONObject("texts").optString(req.get("name"), null);
        return text == null ? Server.fail("There is no text named " + req.get("name") + ".") : Server.ok().put("context", text);
    }

    // ---------------------------------------------------------------- push switches

    JSONObject notiUpdate(Server.Account me, Request req) throws Exception {
        me.profile.put("pnLike", req.get("pnLike").equals("off") ? "off" : "public")
                .put("pnFollow", req.get("pnFollow").equals("0") ? 0 : 1)
                .put("pnOR", req.get("pnOR").equals("0") ? 0 : 1)
                .put("pnProduct", req.get("pnProduct").equals("1") ? 1 : 0);
        return Server.ok().put("userMe", server.userJson(me));
    }

    JSONObject consUpdateBool(Server.Account me, Request req) throws Exception {
        JSONObject cons = me.profile.optJSONObject("consData");
        if (cons == null || !String.valueOf(cons.opt("id")).equals(req.get("consId"))) {
            return Server.fail("Only a consultant can change this.");
        }
        if (!req.get("keyName").equals("bellNotify_newCB")) {
            return Server.fail("This setting cannot be changed here.");
        }
        cons.put(req.get("keyName"), req.get("value").equals("1") ? 1 : 0);
        return Server.ok().put("userMe", server.userJson(me));
    }

    /**
     * Whether the account lets pushes of the kind through: the kind is the name of its switch,
     * pnLike, pnFollow, pnOR or bellNotify_newCB (a consultant's new bookings); each is on as the
     * app shows it when the account never set it (the bell off, the others on).
     */
    boolean pushOn(Server.Account a, String kind) throws Exception {
        if (kind.equals("bellNotify_newCB")) {
            JSONObject cons = a.profile.optJSONObject("consData");
            return cons != null && cons.optInt(kind) == 1;
        }
        return kind.equals("pnLike") ? !a.profile.optString(kind).equals("off") : a.profile.optInt(kind, 1) == 1;
    }

    // ---------------------------------------------------------------- the account

    JSONObject blocked(Server.Account me, Request req) throws Exception {
        JSONArray list = new JSONArray();
        for (Server.Account a : server.accounts) {
            if (me.blocked.contains(a.id)) {
                list.put(server.userJson(a).put("isBlock", true));
            }
        }
        return Server.ok().put("ar_blocked", list);
    }

    /** Mails the account a summary of what the stand-in keeps about it. */
    JSONObject download(Server.Account me, Request req) throws Exception {
        JSONObject user = server.userJson(me);
        StringBuilder text = new StringBuilder("Your SpaQall data: username ").append(me.username)
                .append(", e-mail ").append(me.email).append(", country ").append(user.getJSONObject("country").getString("name"))
                .append(", chat Qoins ").append(Server.chatBalance(me)).append(", earned Qoins ").append(Server.earnedBalance(me))
                .append(", quota ").append(Server.quotaRemain(me)).append(", following ").append(me.following.size())
                .append(", blocked ").append(me.blocked.size()).append(", profile ").append(me.profile);
        server.mail(me.email, text.toString());
        return Server.ok().put("user", user);
    }

    /** The account can no longer log in, and its e-mail is free for a new sign-up. */
    JSONObject delete(Server.Account me, Request req) throws Exception {
        me.active = false;
        me.tokens.clear();
        me.email = "deleted" + me.id + "@deleted.invalid";
        return Server.ok();
    }

    // ---------------------------------------------------------------- invite and company codes

    /** The account's own invite code, made at first need and kept in its profile. */
    String refCode(Server.Account a) throws Exception {
        if (!a.profile.has("refCode")) {
            a.profile.put("refCode", server.randomText(8).toUpperCase());
        }
        return a.profile.getString("refCode");
    }

    /** The company the account is an EAP member of, or null. */
    JSONObject company(Server.Account a) throws Exception {
        JSONArray companies = seed.getJSONArray("companies");
        for (int i = 0; i < companies.length(); i++) {
            if (companies.getJSONObject(i).getString("code").equals(a.profile.optString("zecCode"))) {
                return companies.getJSONObject(i);
            }
        }
        return null;
    }

    /** Makes the account an EAP member of the company. */
    void join(Server.Account a, JSONObject company) throws Exception {
        a.profile.put("zecCode", company.getString("code")).put("compActData",
                new JSONObject().put("func_interFB", company.getInt("func_interFB")).put("compName", company.getString("name")));
    }

    /** Binds a company's 20-character code or another account's invite code, once. */
    JSONObject bind(Server.Account me, Request req) throws Exception {
        String code = req.get("refCode").trim();
        if (me.profile.has("codeInputable")) {
            return Server.fail("You have already entered an invite code.");
        }
        JSONArray companies = seed.getJSONArray("companies");
        for (int i = 0; i < companies.length(); i++) {
            if (companies.getJSONObject(i).getString("code").equals(code)) {
                join(me, companies.getJSONObject(i));
                me.profile.put("codeInputable", false);
                return Server.ok().put("Msg", "You joined " + companies.getJSONObject(i).getString("name") + ".")
                        .put("userMe", server.userJson(me));
            }
        }
        for (Server.Account a : server.accounts) {
            if (a != me && a.active && code.equalsIgnoreCase(a.profile.optString("refCode"))) {
                me.profile.put("refBind", a.id).put("codeInputable", false);
                return Server.ok().put("Msg", a.username + " invited you.").put("userMe", server.userJson(me));
            }
        }
        return Server.fail("This code is not valid.");
    }

    // ---------------------------------------------------------------- reports

    /** Stores a report about a chat room, a user or an open request, with its reasons (optId[] 1..5). */
    JSONObject report(Server.Account me, Request req) throws Exception {
        String about = req.has("chatRoomId") ? "chatRoomId" : req.has("reportedId") ? "reportedId" : "orId";
        int id = req.getInt(about);
        boolean found = about.equals("chatRoomId") ? server.chats.room(me, id) != null
                : about.equals("reportedId") ? server.byId(id) != null && server.byId(id) != me
                : server.openRequests.byId(id) != null;
        List<String> reasons = req.fields.getOrDefault("optId[]", new ArrayList<>());
        for (String reason : reasons) {
            found &= reason.matches("[1-5]");
        }
        if (!found || reasons.isEmpty()) {
            return Server.fail("This report cannot be sent.");
        }
        reports.add(new JSONObject().put("from", me.id).put("time", Server.now()).put(about, id)
                .put("optId", new JSONArray(reasons)).put("description", req.get("description"))
                .put("model", req.get("model")).put("deviceBrand", req.get("deviceBrand")));
        return Server.ok();
    }
}
