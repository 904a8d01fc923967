// Part of the stand-in backend (see Server.java): consultants' available hours and weekly
// templates, bookings (open requests with their applicants, accepted, cancelled, past) and help
// about them, offices and office applications, case shares, the consultants' own tools (activity
// figures, contact data, outside-service referrals, room reminders and evaluations), client data
// and the EAP (company) screens. Offices, problem types, districts, past consultations and the
// companies' replies to feedback are seed data in data.json "consult".
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

class Consult {
    /** A session's length in minutes, and what a late cancel by the client takes of the quota. */
    static final int SESSION = 60, LATE_FEE = 30;
    final Server server;
    final JSONObject seed;
    /** Consultants' available hours. */
    final List<ConsAT> hours = new ArrayList<>();
    final List<Booking> bookings = new ArrayList<>();
    final List<CaseShare> caseShares = new ArrayList<>();
    /** Reminders consultants keep for the clients of their chat rooms; the client answers each at the next chat (ConsNotify). */
    final List<Remind> reminds = new ArrayList<>();
    /** Each consultant's weekly template, by account id: "weekday|HH:00:00", weekday 0 (Monday) to 5. */
    final Map<Integer, Set<String>> weekHours = new HashMap<>();
    /** Help requests about bookings, as sent, with userId and createTime. */
    final List<JSONObject> helps = new ArrayList<>();
    /** New-request notices waiting for the client's FCM_Send: {from, to, message}. */
    final List<Object[]> pending = new ArrayList<>();
    /** Outside-service referrals as the app lists them. */
    final List<JSONObject> referrals = new ArrayList<>();
    final List<Evaluation> evaluations = new ArrayList<>();
    final List<Feedback> feedbacks = new ArrayList<>();
    int applyIds;

    /** One available hour of a consultant, time "yyyy-MM-dd HH:00:00"; booking is set once it is booked. */
    static class ConsAT {
        int id;
        Server.Account cons;
        String time, createTime = Server.now();
        Booking booking;
    }

    /**
     * A booking: an open request of a kind (typeId) until a consultant is chosen (cons), or a
     * consultant's hour (at) booked at once. Late: cancelled within a day of its time.
     */
    static class Booking {
        int id, typeId;
        Server.Account client, cons, cancelledBy;
        String time, createTime = Server.now(), probDesc;
        ConsAT at;
        boolean cancelled, late;
        final List<Apply> applies = new ArrayList<>();
        final Set<Server.Account> ignoredBy = new HashSet<>();
    }

    /** A consultant's application for an open request; ignored once the client turned it down. */
    static class Apply {
        int id;
        Server.Account cons;
        long time = System.currentTimeMillis();
        boolean ignored;
    }

    static class Remind {
        int id;
        Chats.Room room;
        String context, reply, createTime = Server.now();
    }

    static class CaseShare {
        int id;
        Server.Account cons;
        String title, content, createTime = Server.now();
    }

    /** A consultant's evaluation of a consultation room, with the problem types it names. */
    static class Evaluation {
        int id;
        Chats.Room room;
        String createTime = Server.now(), description, agentExpect, points, advice, notice;
        List<String> probTypeIds;
    }

    /** An EAP member's feedback to the company, the company's reply and the member's rating of it. */
    static class Feedback {
        int id, probTypeId, rating;
        Server.Account from;
        String createTime = Server.now(), context, compReply, compReplyTime, comment;
    }

    Consult(Server server) throws Exception {
        this.server = server;
        this.seed = server.data.getJSONObject("consult");
        // A seeded consultant's "freeHours" are its available hours on each of the next 7 days.
        JSONArray seeds = server.data.getJSONArray("accounts");
        java.util.Calendar day = java.util.Calendar.getInstance();
        for (int d = 1; d <= 7; d++) {
            day.add(java.util.Calendar.DATE, 1);
            String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
            for (int i = 0; i < seeds.length(); i++) {
                JSONArray free = seeds.getJSONObject(i).optJSONArray("freeHours");
                for (int h = 0; free != null && h < free.length(); h++) {
                    ConsAT at = new ConsAT();
                    at.id = hours.size() + 1;
                    at.cons = server.byEmail(seeds.getJSONObject(i).getString("email"));
                    at.time = date + String.format(" %02d:00:00", free.getInt(h));
                    hours.add(at);
                }
            }
        }
        // Case shares the seeded consultants wrote before.
        JSONArray shares = seed.optJSONArray("caseShares");
        for (int i = 0; shares != null && i < shares.length(); i++) {
            CaseShare cs = new CaseShare();
            cs.id = caseShares.size() + 1;
            cs.cons = server.byEmail(shares.getJSONObject(i).getString("email"));
            cs.title = shares.getJSONObject(i).getString("title");
            cs.content = shares.getJSONObject(i).getString("content");
            caseShares.add(cs);
        }
        server.handlers.put("ConsAT_ListGroup", this::hoursByBlock);
        server.handlers.put("ConsBookingUserAT_List", this::freeTimes);
        server.handlers.put("ConsAT_List", this::hoursOf);
        server.handlers.put("ConsBooking_CreateFromAT", this::bookHour);
        // Consultations held before: {client, cons (e-mails), daysAgo, hour, probDesc, minutes,
        // kind (the quota they used: compUsed or used)}.
        JSONArray held = seed.getJSONArray("pastBookings");
        for (int i = 0; i < held.length(); i++) {
            JSONObject h = held.getJSONObject(i);
            Booking b = new Booking();
            b.id = bookings.size() + 1;
            b.client = server.byEmail(h.getString("client"));
            b.cons = server.byEmail(h.getString("cons"));
            b.time = Money.daysFromNow(-h.getInt("daysAgo")).substring(0, 11) + String.format("%02d:00:00", h.getInt("hour"));
            b.createTime = Money.daysFromNow(-h.getInt("daysAgo") - 2);
            b.probDesc = h.getString("probDesc");
            bookings.add(b);
            server.record(b.client.quota, h.getString("kind"), h.getInt("minutes"), spending(b, "")).time = b.time;
        }
        // Feedback members sent before, with the company's reply where it gave one: {email,
        // probTypeId, context, daysAgo, compReply}.
        JSONArray sent = seed.getJSONArray("eapFeedback");
        for (int i = 0; i < sent.length(); i++) {
            JSONObject f = sent.getJSONObject(i);
            Feedback fb = new Feedback();
            fb.id = feedbacks.size() + 1;
            fb.from = server.byEmail(f.getString("email"));
            fb.probTypeId = f.getInt("probTypeId");
            fb.context = f.getString("context");
            fb.createTime = Money.daysFromNow(-f.getInt("daysAgo"));
            fb.compReply = f.optString("compReply", null);
            fb.compReplyTime = fb.compReply == null ? null : Money.daysFromNow(1 - f.getInt("daysAgo"));
            feedbacks.add(fb);
        }
        server.handlers.put("ConsBooking_ListForClient", (me, req) -> bookingLists(me, false));
        server.handlers.put("ConsBooking_ListForAgent", (me, req) -> bookingLists(me, true));
        server.handlers.put("ConsBooking_Create", this::request);
        server.handlers.put("FCM_Send", this::fcmSend);
        server.handlers.put("ConsBookingApply_Create", this::apply);
        server.handlers.put("ConsBooking_Ignore", this::ignore);
        server.handlers.put("ConsBooking_ListApply", this::applicants);
        server.handlers.put("ConsBookingApply_Accept", this::accept);
        server.handlers.put("ConsBookingApply_Ignore", this::ignoreApply);
        server.handlers.put("ConsBooking_CancelCheckByC", (me, req) -> cancelCheck(me, req, false));
        server.handlers.put("ConsBooking_CancelCheckByA", (me, req) -> cancelCheck(me, req, true));
        server.handlers.put("ConsBooking_CancelByClient", (me, req) -> cancel(me, req, false));
        server.handlers.put("ConsBooking_CancelByAgent", (me, req) -> cancel(me, req, true));
        server.handlers.put("ConsBookingHelp_Create", this::help);
        server.handlers.put("ConsAT_Create", this::hourCreate);
        server.handlers.put("ConsAT_Delete", this::hourDelete);
        server.handlers.put("ConsWeekAT_List", this::weekList);
        server.handlers.put("ConsWeekAT_Create", (me, req) -> weekChange(me, req, true));
        server.handlers.put("ConsWeekAT_Delete", (me, req) -> weekChange(me, req, false));
        server.handlers.put("ConsWeekAT_Apply", this::weekApply);
        server.handlers.put("ConsOffice_List", this::offices);
        server.handlers.put("ConsApply_List", this::officeApplications);
        server.handlers.put("ConsShare_List", this::shares);
        server.handlers.put("ConsShare_ListMe", this::myShares);
        server.handlers.put("ConsShare_Create", this::shareCreate);
        server.handlers.put("ConsActInfo_Detail", this::activity);
        server.handlers.put("ConsUser_Update", this::contactUpdate);
        server.handlers.put("ConsExtServReg_List", this::referralList);
        server.handlers.put("ConsExtServReg_Create", this::referralCreate);
        server.handlers.put("ConsRemind_List", this::reminderList);
        server.handlers.put("ConsRemind_Create", this::remindCreate);
        server.handlers.put("ConsProbType_List", this::problemTypes);
        server.handlers.put("ConsEvalu_Create", (me, req) -> evaluate(me, req, false));
        server.handlers.put("ConsEvalu_Update", (me, req) -> evaluate(me, req, true));
        server.handlers.put("ConsDist_List", this::districts);
        server.handlers.put("ConsClientInfo_Create", this::clientInfo);
        server.handlers.put("EapFeedback_List", this::feedbackList);
        server.handlers.put("EapFeedback_Create", this::feedbackCreate);
        server.handlers.put("EapFeedback_Update", this::feedbackUpdate);
        server.handlers.put("EapQuotaPerson_List", this::quotaEntries);
        server.handlers.put("EapSpentComp_List", this::companySpending);
        server.handlers.put("EapSpentPerson_List", this::mySpending);
    }

    /** The room's consultant keeps a reminder for its client. */
    JSONObject remindCreate(Server.Account me, Request req) throws Exception {
        Chats.Room room = server.chats.room(me, req.getInt("chatRoomId"));
        if (room == null || room.cp != me || !room.isCons || req.get("context").trim().isEmpty()) {
            return Server.fail(room == null || room.cp != me || !room.isCons ? "Only the room's consultant keeps its reminders." : "Please enter the reminder.");
        }
        Remind r = new Remind();
        r.id = reminds.size() + 1;
        r.room = room;
        r.context = req.get("context").trim();
        reminds.add(r);
        return Server.ok();
    }

    /**
     * The coming hours of the consultants Act_IT asks for (Home.consultants), by date and by block
     * of the day (A before 12:00, B before 14:00, C before 17:00, D before 19:00, E later): each
     * consultant once in a block, full (1) when all its hours there are booked.
     */
    JSONObject hoursByBlock(Server.Account me, Request req) throws Exception {
        List<Server.Account> consultants = server.home.consultants(req);
        java.util.TreeMap<String, JSONObject> days = new java.util.TreeMap<>();
        for (ConsAT at : hours) {
            if (at.time.compareTo(Server.now()) <= 0 || !consultants.contains(at.cons)) {
                continue;
            }
            java.util.Date date = new SimpleDateFormat("yyyy-MM-dd").parse(at.time);
            JSONObject day = days.get(at.time.substring(0, 10));
            if (day == null) {
                day = new JSONObject().put("date", at.time.substring(0, 10))
                        .put("dateName", new SimpleDateFormat("MM/dd").format(date))
                        .put("dayName", new SimpleDateFormat("EEE", java.util.Locale.ENGLISH).format(date));
                for (String block : new String[]{"A", "B", "C", "D", "E"}) {
                    day.put(block, new JSONArray());
                }
                days.put(at.time.substring(0, 10), day);
            }
            int hour = Integer.parseInt(at.time.substring(11, 13));
            JSONArray block = day.getJSONArray(hour < 12 ? "A" : hour < 14 ? "B" : hour < 17 ? "C" : hour < 19 ? "D" : "E");
            JSONObject entry = null;
            for (int i = 0; i < block.length(); i++) {
                entry = block.getJSONObject(i).getInt("userId") == at.cons.id ? block.getJSONObject(i) : entry;
            }
            if (entry == null) {
                block.put(entry = new JSONObject().put("userId", at.cons.id).put("full", 1)
                        .put("name", at.cons.profile.getJSONObject("consData").getString("name")));
            }
            entry.put("full", entry.getInt("full") == 1 && at.booking != null ? 1 : 0);
        }
        return Server.ok().put("ja_consAT", new JSONArray(days.values()));
    }

    /** The coming times at which some consultant has a free hour, for D_Appt's picker. */
    JSONObject freeTimes(Server.Account me, Request req) throws Exception {
        java.util.TreeSet<String> times = new java.util.TreeSet<>();
        for (ConsAT at : hours) {
            if (at.booking == null && at.time.compareTo(Server.now()) > 0) {
                times.add(at.time);
            }
        }
        JSONArray ja = new JSONArray();
        for (String time : times) {
            int hour = Integer.parseInt(time.substring(11, 13));
            ja.put(new JSONObject().put("date", time.substring(0, 10)).put("time", time)
                    .put("weekday", new SimpleDateFormat("EEE", java.util.Locale.ENGLISH).format(new SimpleDateFormat("yyyy-MM-dd").parse(time)))
                    .put("dTime", String.format("%02d:00-%02d:00", hour, hour + 1)));
        }
        return Server.ok().put("ja_userAT", ja);
    }

    /** The coming hours of the consultant whose consData id is consId, by time; with noCB only those not booked. */
    JSONObject hoursOf(Server.Account me, Request req) throws Exception {
        List<ConsAT> sorted = new ArrayList<>(hours);
        sorted.sort(java.util.Comparator.comparing(at -> at.time));
        JSONArray ja = new JSONArray();
        for (ConsAT at : sorted) {
            if (consId(at.cons) == req.getInt("consId")
                    && at.time.compareTo(Server.now()) > 0 && !(req.has("noCB") && at.booking != null)) {
                ja.put(hourJson(at));
            }
        }
        return Server.ok().put("ja_consAT", ja);
    }

    JSONObject hourJson(ConsAT at) throws Exception {
        JSONObject jo = new JSONObject().put("id", at.id).put("consId", consId(at.cons))
                .put("createTime", at.createTime).put("time", at.time);
        if (at.booking != null) {
            jo.put("consBooking", new JSONObject().put("id", at.booking.id).put("time", at.booking.time)
                    .put("createTime", at.booking.createTime).put("probDesc", at.booking.probDesc));
        }
        return jo;
    }

    /** Books the free hour atId for me, with my note; the consultant is told. */
    JSONObject bookHour(Server.Account me, Request req) throws Exception {
        ConsAT at = null;
        for (ConsAT h : hours) {
            at = h.id == req.getInt("atId") ? h : at;
        }
        if (at == null || at.booking != null || at.time.compareTo(Server.now()) <= 0) {
            return Server.fail("This hour is no longer free.");
        }
        if (me.guest || me.profile.has("consData")) {
            return Server.fail("Consultants and guests cannot book sessions.");
        }
        if (req.get("probDesc").length() > 100) {
            return Server.fail("The note must have at most 100 characters.");
        }
        Booking b = new Booking();
        b.id = bookings.size() + 1;
        b.client = me;
        b.cons = at.cons;
        b.time = at.time;
        b.probDesc = req.get("probDesc");
        b.at = at;
        bookings.add(b);
        at.booking = b;
        server.notify(at.cons, me, "regular", me.username + " booked your hour at " + at.time.substring(0, 16) + ".", "bellNotify_newCB");
        return Server.ok();
    }

    // ---------------------------------------------------------------- bookings

    /**
     * The bookings tab. A consultant: the open requests of his kind he neither ignored nor saw
     * taken (applied 1 once he applied), then his own bookings to come and past. A client: his
     * requests still open, then his other bookings to come and past. Cancelled bookings stay
     * listed, marked cancelled.
     */
    JSONObject bookingLists(Server.Account me, boolean asCons) throws Exception {
        JSONArray open = new JSONArray(), coming = new JSONArray(), past = new JSONArray();
        List<Booking> byTime = new ArrayList<>(bookings);
        byTime.sort(java.util.Comparator.comparing(b -> b.time));
        for (int i = bookings.size() - 1; i >= 0; i--) {
            Booking b = bookings.get(i);
            if (asCons ? isOpening(b, me) : b.client == me && b.cons == null && !b.cancelled && !isPast(b)) {
                open.put(bookingJson(b, me));
            }
        }
        for (Booking b : byTime) {
            if (asCons ? b.cons == me : b.client == me && (b.cons != null || b.cancelled || isPast(b))) {
                (isPast(b) ? past : coming).put(bookingJson(b, me));
            }
        }
        JSONArray newestFirst = new JSONArray();
        for (int i = past.length() - 1; i >= 0; i--) {
            newestFirst.put(past.get(i));
        }
        return Server.ok().put(asCons ? "ja_opening" : "ja_requesting", open).put("ja_coming", coming).put("ja_past", newestFirst);
    }

    boolean isOpening(Booking b, Server.Account cons) throws Exception {
        JSONObject data = cons.profile.optJSONObject("consData");
        return data != null && b.cons == null && !b.cancelled && !isPast(b) && b.typeId == data.getInt("typeId")
                && !b.ignoredBy.contains(cons);
    }

    /**
     * What the bookings tab's dot counts: for a consultant the open requests he has not answered,
     * for a client his open requests that consultants applied for.
     */
    int dotCount(Server.Account me) throws Exception {
        int n = 0;
        for (Booking b : bookings) {
            n += isOpening(b, me) && application(b, me) == null ? 1
                    : b.client == me && b.cons == null && !b.cancelled && !isPast(b) && applyCount(b) > 0 ? 1 : 0;
        }
        return n;
    }

    /** The booking as the viewer's app reads it; agent (the consultant) only once one is chosen. */
    JSONObject bookingJson(Booking b, Server.Account viewer) throws Exception {
        int hour = Integer.parseInt(b.time.substring(11, 13));
        JSONObject j = new JSONObject().put("id", b.id).put("atId", b.at == null ? 0 : b.at.id).put("userId", b.client.id)
                .put("consId", b.cons == null ? 0 : consId(b.cons)).put("applyCount", applyCount(b))
                .put("countDown", (Server.date(b.time).getTime() - System.currentTimeMillis()) / 1000)
                .put("applied", application(b, viewer) != null ? 1 : 0).put("consTypeName", type(b).getString("name"))
                .put("createTime", b.createTime).put("probDesc", b.probDesc).put("time", b.time)
                .put("weekday", new SimpleDateFormat("EEE", java.util.Locale.ENGLISH).format(Server.date(b.time)))
                .put("date", b.time.substring(0, 10)).put("timeName", String.format("%s-%02d:00", b.time.substring(11, 16), hour + 1))
                .put("cancelled", b.cancelled ? 1 : 0).put("client", server.home.view(b.client, viewer));
        return b.cons == null ? j : j.put("agent", server.home.view(b.cons, viewer));
    }

    /** A client's open request for a session of a kind at a time; the consultants of that kind are told at once, or at FCM_Send with fcmLater. */
    JSONObject request(Server.Account me, Request req) throws Exception {
        JSONObject type = server.home.option(req.getInt("consTypeId"), "ja_consType");
        String time = req.get("time"), probDesc = req.get("probDesc").trim();
        if (me.guest || me.profile.has("consData")) {
            return Server.fail("Consultants and guests cannot request sessions.");
        }
        if (type == null) {
            return Server.fail("Please choose a kind of consultation.");
        }
        if (!time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:00:00") || time.compareTo(Server.now()) <= 0) {
            return Server.fail("Please choose a time to come.");
        }
        if (probDesc.isEmpty() || probDesc.length() > 100) {
            return Server.fail("Please describe your problem in at most 100 characters.");
        }
        Booking b = new Booking();
        b.id = bookings.size() + 1;
        b.client = me;
        b.typeId = type.getInt("id");
        b.time = time;
        b.probDesc = probDesc;
        bookings.add(b);
        for (Server.Account cons : server.accounts) {
            if (isOpening(b, cons)) {
                String message = "New " + type.getString("name") + " booking request for " + time.substring(0, 16) + ".";
                if (req.has("fcmLater")) {
                    pending.add(new Object[]{me, cons, message});
                } else {
                    server.notify(cons, me, "regular", message, "bellNotify_newCB");
                }
            }
        }
        return Server.ok();
    }

    /** Sends what my requests left waiting for me to say so. */
    JSONObject fcmSend(Server.Account me, Request req) throws Exception {
        for (Object[] p : new ArrayList<>(pending)) {
            if (p[0] == me) {
                pending.remove(p);
                server.notify((Server.Account) p[1], me, "regular", (String) p[2], "bellNotify_newCB");
            }
        }
        return Server.ok();
    }

    /** A consultant applies for an open request of his kind, once. */
    JSONObject apply(Server.Account me, Request req) throws Exception {
        Booking b = booking(req.getInt("consBookingId"));
        if (b == null || !isOpening(b, me)) {
            return Server.fail("This request is no longer open.");
        }
        if (application(b, me) != null) {
            return Server.fail("You have applied for this request already.");
        }
        Apply a = new Apply();
        a.id = ++applyIds;
        a.cons = me;
        b.applies.add(a);
        server.notify(b.client, me, "regular", consName(me) + " applied for your booking request no. " + b.id + ".");
        return Server.ok();
    }

    JSONObject ignore(Server.Account me, Request req) throws Exception {
        Booking b = booking(req.getInt("consBookingId"));
        if (b == null || !isOpening(b, me)) {
            return Server.fail("This request is no longer open.");
        }
        b.ignoredBy.add(me);
        return Server.ok();
    }

    /** The consultants who applied for my request, each row the booking with its bookingApply. */
    JSONObject applicants(Server.Account me, Request req) throws Exception {
        Booking b = booking(req.getInt("consBookingId"));
        if (b == null || b.client != me) {
            return Server.fail("This booking is not yours.");
        }
        JSONArray ja = new JSONArray();
        for (Apply a : b.applies) {
            if (!a.ignored) {
                ja.put(bookingJson(b, me).put("bookingApply", new JSONObject().put("id", a.id)
                        .put("agent", server.home.view(a.cons, me)).put("secAgo", (System.currentTimeMillis() - a.time) / 1000)));
            }
        }
        return Server.ok().put("ja_requesting", ja);
    }

    /** I take an applicant for my open request: the booking is his, and his free hour then is taken. */
    JSONObject accept(Server.Account me, Request req) throws Exception {
        Object[] found = myApplication(me, req.getInt("applyId"));
        if (found == null) {
            return Server.fail("This application is not for your request.");
        }
        Booking b = (Booking) found[0];
        Apply a = (Apply) found[1];
        if (b.cons != null || b.cancelled || isPast(b)) {
            return Server.fail("This request is no longer open.");
        }
        for (Booking other : bookings) {
            if (other.cons == a.cons && !other.cancelled && other.time.equals(b.time)) {
                return Server.fail("This consultant is no longer free at that time.");
            }
        }
        b.cons = a.cons;
        for (ConsAT at : hours) {
            if (at.cons == a.cons && at.time.equals(b.time) && at.booking == null) {
                at.booking = b;
                b.at = at;
            }
        }
        server.notify(a.cons, me, "regular", me.username + " accepted you for booking no. " + b.id + " at " + b.time.substring(0, 16) + ".");
        return Server.ok();
    }

    JSONObject ignoreApply(Server.Account me, Request req) throws Exception {
        Object[] found = myApplication(me, req.getInt("applyId"));
        if (found == null) {
            return Server.fail("This application is not for your request.");
        }
        ((Apply) found[1]).ignored = true;
        return Server.ok();
    }

    /**
     * Whether cancelling now is late (doAdjust): a booking with a consultant, within a day of its
     * time. A late cancel takes LATE_FEE minutes of the client's quota when he cancels, and counts
     * against the consultant when he does.
     */
    JSONObject cancelCheck(Server.Account me, Request req, boolean asCons) throws Exception {
        Booking b = cancellable(me, req, asCons);
        return b == null ? Server.fail("This booking cannot be cancelled.") : Server.ok().put("doAdjust", isLate(b));
    }

    JSONObject cancel(Server.Account me, Request req, boolean asCons) throws Exception {
        Booking b = cancellable(me, req, asCons);
        if (b == null) {
            return Server.fail("This booking cannot be cancelled.");
        }
        b.late = isLate(b);
        b.cancelled = true;
        b.cancelledBy = me;
        if (b.at != null) {
            b.at.booking = null;
        }
        if (b.late && !asCons) {
            spend(b.client, LATE_FEE, spending(b, "Late cancellation"));
        }
        Server.Account other = asCons ? b.client : b.cons;
        if (other != null) {
            server.notify(other, me, "regular", "Booking no. " + b.id + " at " + b.time.substring(0, 16) + " was cancelled.");
        }
        return Server.ok();
    }

    Booking cancellable(Server.Account me, Request req, boolean asCons) {
        Booking b = booking(req.getInt("consBookingId"));
        return b != null && (asCons ? b.cons : b.client) == me && !b.cancelled && !isPast(b) ? b : null;
    }

    boolean isLate(Booking b) throws Exception {
        return b.cons != null && Server.date(b.time).getTime() - System.currentTimeMillis() < 86_400_000L;
    }

    /** A client's help request about one of his bookings, of a kind from ja_cbHelpProb. */
    JSONObject help(Server.Account me, Request req) throws Exception {
        Booking b = booking(req.getInt("consBookingId"));
        if (b == null || b.client != me) {
            return Server.fail("This booking is not yours.");
        }
        if (server.home.option(req.getInt("probId"), "ja_cbHelpProb") == null) {
            return Server.fail("Please choose what the problem is.");
        }
        helps.add(new JSONObject().put("id", helps.size() + 1).put("consBookingId", b.id).put("userId", me.id)
                .put("probId", req.getInt("probId")).put("notes", req.get("notes")).put("createTime", Server.now()));
        return Server.ok();
    }

    Booking booking(int id) {
        return id >= 1 && id <= bookings.size() ? bookings.get(id - 1) : null;
    }

    /** {booking, application} of the application with that id on one of my requests, or null. */
    Object[] myApplication(Server.Account me, int applyId) {
        for (Booking b : bookings) {
            for (Apply a : b.applies) {
                if (a.id == applyId && b.client == me && !a.ignored) {
                    return new Object[]{b, a};
                }
            }
        }
        return null;
    }

    Apply application(Booking b, Server.Account cons) {
        for (Apply a : b.applies) {
            if (a.cons == cons) {
                return a;
            }
        }
        return null;
    }

    static int applyCount(Booking b) {
        int n = 0;
        for (Apply a : b.applies) {
            n += a.ignored ? 0 : 1;
        }
        return n;
    }

    static boolean isPast(Booking b) {
        return b.time.compareTo(Server.now()) <= 0;
    }

    /** The kind of consultation: the request's, or its consultant's. */
    JSONObject type(Booking b) throws Exception {
        return server.home.option(b.typeId != 0 ? b.typeId : b.cons.profile.getJSONObject("consData").getInt("typeId"), "ja_consType");
    }

    // ---------------------------------------------------------------- quota

    /** The row a use of the quota shows in the EAP spending lists. */
    JSONObject spending(Booking b, String name) throws Exception {
        return new JSONObject().put("name", name.isEmpty() ? type(b).getString("name") : name)
                .put("consName", b.cons == null ? "" : consName(b.cons)).put("cbTime", b.time);
    }

    /** Takes minutes of the account's quota: its company's first, then its own, as far as they go. */
    void spend(Server.Account a, int minutes, JSONObject detail) throws Exception {
        int company = Math.min(minutes, Math.max(0, server.money.quotaComp(a).getInt("remain")));
        int own = Math.min(minutes - company, Math.max(0, Server.quotaRemain(a)));
        if (company > 0) {
            server.record(a.quota, "compUsed", company, detail);
        }
        if (own > 0) {
            server.record(a.quota, "used", own, detail);
        }
    }

    // ---------------------------------------------------------------- hours

    /** A consultant marks one of his coming hours as available. */
    JSONObject hourCreate(Server.Account me, Request req) throws Exception {
        String time = req.get("time");
        if (!me.profile.has("consData")) {
            return Server.fail("Only consultants have hours.");
        }
        if (!time.matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:00:00") || time.compareTo(Server.now()) <= 0) {
            return Server.fail("Please choose an hour to come.");
        }
        if (hour(me, time) != null) {
            return Server.fail("This hour is marked already.");
        }
        return Server.ok().put("consAT", hourJson(addHour(me, time)));
    }

    JSONObject hourDelete(Server.Account me, Request req) throws Exception {
        ConsAT at = hour(me, req.get("time"));
        if (at == null) {
            return Server.fail("This hour is not marked.");
        }
        if (at.booking != null) {
            return Server.fail("This hour is booked: cancel the booking first.");
        }
        hours.remove(at);
        return Server.ok();
    }

    ConsAT hour(Server.Account cons, String time) {
        for (ConsAT at : hours) {
            if (at.cons == cons && at.time.equals(time)) {
                return at;
            }
        }
        return null;
    }

    ConsAT addHour(Server.Account cons, String time) {
        ConsAT at = new ConsAT();
        at.id = 1;
        for (ConsAT h : hours) {
            at.id = Math.max(at.id, h.id + 1);
        }
        at.cons = cons;
        at.time = time;
        hours.add(at);
        return at;
    }

    JSONObject weekList(Server.Account me, Request req) throws Exception {
        JSONArray ja = new JSONArray();
        for (String entry : week(me)) {
            ja.put(new JSONObject().put("weekday", Integer.parseInt(entry.substring(0, 1))).put("time", entry.substring(2)));
        }
        return Server.ok().put("ja_consWeekAT", ja);
    }

    /** Adds or removes an hour (09:00:00 to 22:00:00) of a weekday (0 Monday to 5 Saturday) in my template. */
    JSONObject weekChange(Server.Account me, Request req, boolean add) throws Exception {
        String entry = req.get("weekday") + "|" + req.get("time");
        if (!me.profile.has("consData") || !entry.matches("[0-5]\\|(09|1\\d|2[0-2]):00:00")) {
            return Server.fail("Please choose a weekday and an hour.");
        }
        return (add ? week(me).add(entry) : week(me).remove(entry)) ? Server.ok()
                : Server.fail(add ? "This hour is in your week already." : "This hour is not in your week.");
    }

    /** Marks the template's hours on each of the next `days` days, today first; hours past or marked already are left. */
    JSONObject weekApply(Server.Account me, Request req) throws Exception {
        int days = req.getInt("days");
        if (!me.profile.has("consData") || days < 1 || days > 90) {
            return Server.fail("Please enter a number of days from 1 to 90.");
        }
        Calendar day = Calendar.getInstance();
        for (int d = 0; d < days; d++, day.add(Calendar.DATE, 1)) {
            int weekday = (day.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            for (String entry : week(me)) {
                String time = new SimpleDateFormat("yyyy-MM-dd ").format(day.getTime()) + entry.substring(2);
                if (entry.startsWith(weekday + "|") && time.compareTo(Server.now()) > 0 && hour(me, time) == null) {
                    addHour(me, time);
                }
            }
        }
        return Server.ok();
    }

    Set<String> week(Server.Account cons) {
        return weekHours.computeIfAbsent(cons.id, id -> new TreeSet<>());
    }

    // ---------------------------------------------------------------- offices

    /** The partner offices, in the city when one is given. */
    JSONObject offices(Server.Account me, Request req) throws Exception {
        JSONArray all = seed.getJSONArray("offices"), ja = new JSONArray();
        for (int i = 0; i < all.length(); i++) {
            if (!req.has("cityId") || all.getJSONObject(i).getInt("cityId") == req.getInt("cityId")) {
                ja.put(all.getJSONObject(i));
            }
        }
        return Server.ok().put("ja_consOffice", ja);
    }

    /** My applications for a visit (the codes of ConsApply_Create), passed once an office registered the visit. */
    JSONObject officeApplications(Server.Account me, Request req) throws Exception {
        JSONArray ja = new JSONArray();
        for (int i = server.home.codes.size() - 1; i >= 0; i--) {
            Home.ConsApply c = server.home.codes.get(i);
            if (c.owner == me) {
                JSONObject city = server.home.option(c.cityId, "ja_city");
                ja.put(new JSONObject().put("id", i + 1).put("userId", me.id).put("consOfficeId", c.office == null ? 0 : c.office.getInt("id"))
                        .put("pass", c.used ? 1 : 0).put("code", c.code).put("time", c.time).put("date", c.time.substring(0, 10))
                        .put("typeName", server.home.option(c.typeId, "ja_consType").getString("name"))
                        .put("officeName", c.office == null ? "" : c.office.getString("name"))
                        .put("cityName", city == null ? "" : city.getString("name")));
            }
        }
        return Server.ok().put("ja_consApply", ja);
    }

    // ---------------------------------------------------------------- case shares

    /** All consultants' case shares, newest first, pageSize a page (pageNow from 1). */
    JSONObject shares(Server.Account me, Request req) throws Exception {
        List<CaseShare> newest = new ArrayList<>(caseShares);
        Collections.reverse(newest);
        JSONArray ja = new JSONArray();
        for (CaseShare cs : req.page(newest)) {
            ja.put(shareJson(cs, me));
        }
        return Server.ok().put("ja_consShare", ja);
    }

    JSONObject myShares(Server.Account me, Request req) throws Exception {
        JSONArray ja = new JSONArray();
        for (int i = caseShares.size() - 1; i >= 0; i--) {
            if (caseShares.get(i).cons == me) {
                ja.put(shareJson(caseShares.get(i), me));
            }
        }
        return Server.ok().put("ja_consShare", ja);
    }

    JSONObject shareCreate(Server.Account me, Request req) throws Exception {
        String title = req.get("title").trim(), content = req.get("context").trim();
        if (!me.profile.has("consData")) {
            return Server.fail("Only consultants share cases.");
        }
        if (title.isEmpty() || title.length() > 20 || content.isEmpty() || content.length() > 1000) {
            return Server.fail("The title must have 1 to 20 characters, the text 1 to 1000.");
        }
        CaseShare cs = new CaseShare();
        cs.id = caseShares.size() + 1;
        cs.cons = me;
        cs.title = title;
        cs.content = content;
        caseShares.add(cs);
        return Server.ok().put("consShare", shareJson(cs, me));
    }

    JSONObject shareJson(CaseShare cs, Server.Account me) throws Exception {
        return new JSONObject().put("id", cs.id).put("createTime", cs.createTime).put("title", cs.title)
                .put("context", cs.content).put("creator", server.home.view(cs.cons, me));
    }

    // ---------------------------------------------------------------- consultants' tools

    /**
     * My figures: chats (those before the stand-in, from the profile, and its rooms where I was the
     * partner), the share of my kind's chats that were mine, talkers, minutes, my rating and its
     * spread (r1..r5 in %), and my late cancels (deductCount, deductTimes).
     */
    JSONObject activity(Server.Account me, Request req) throws Exception {
        JSONObject cons = me.profile.optJSONObject("consData");
        if (cons == null) {
            return Server.fail("Only consultants have these figures.");
        }
        int chats = 0, ofKind = 0, minutes = me.profile.optInt("chatTime_Total"), late = 0;
        Set<Server.Account> talkers = new HashSet<>();
        Map<Integer, Integer> ratings = new HashMap<>();
        ratings.put(me.profile.optInt("rating"), me.profile.optInt("ratingCount"));
        for (Server.Account a : server.accounts) {
            JSONObject other = a.profile.optJSONObject("consData");
            ofKind += other != null && other.getInt("typeId") == cons.getInt("typeId") ? server.home.chats(a) : 0;
        }
        for (Chats.Room room : server.chats.rooms) {
            if (room.cp == me) {
                chats++;
                talkers.add(room.talker);
                minutes += room.mins;
            }
        }
        for (Booking b : bookings) {
            late += b.cancelled && b.late && b.cancelledBy == me ? 1 : 0;
        }
        int total = me.profile.optInt("chatCount") + chats, rated = me.profile.optInt("ratingCount");
        JSONObject info = new JSONObject().put("durationName", "Since you joined").put("chatCount", total)
                .put("typeProportion", (ofKind == 0 ? 0 : Math.round(100f * server.home.chats(me) / ofKind)) + " %")
                .put("talkerCount", talkers.size())
                .put("timesPerTalker", talkers.isEmpty() ? "0" : String.format("%.1f", (float) chats / talkers.size()))
                .put("durationPerChat", total == 0 ? 0 : minutes / total)
                .put("durationPerTalker", talkers.isEmpty() ? 0 : minutes / talkers.size())
                .put("ratingAvg", me.profile.optInt("rating")).put("deductCount", late).put("deductTimes", late);
        for (int r = 1; r <= 5; r++) {
            info.put("r" + r, rated == 0 ? 0 : Math.round(100f * ratings.getOrDefault(r, 0) / rated));
        }
        return Server.ok().put("consActInfo", info);
    }

    /** Changes one of my contact fields: mobile and phone numbers of digits (+, -, spaces), a Line ID of letters, digits, dots, dashes and underscores. */
    JSONObject contactUpdate(Server.Account me, Request req) throws Exception {
        JSONObject cons = me.profile.optJSONObject("consData");
        String key = req.get("keyName"), value = req.get("value").trim();
        if (cons == null || !key.matches("mobNumber|telNumber|lineId|whatsapp|weChat|address")) {
            return Server.fail("This field cannot be changed here.");
        }
        if (key.matches("mobNumber|telNumber|whatsapp") ? !value.matches("\\+?[0-9][0-9 -]{5,19}")
                : key.equals("address") ? value.isEmpty() : !value.matches("[A-Za-z0-9._-]{1,20}")) {
            return Server.fail("Please enter a valid value.");
        }
        cons.put(key, value);
        return Server.ok().put("user", server.userJson(me));
    }

    /**
     * My referrals to outside services. One is confirmed when its code is a client's unused
     * application code (ConsApply_Create) of that kind: the application then passes, at my office.
     */
    JSONObject referralList(Server.Account me, Request req) throws Exception {
        JSONArray ja = new JSONArray();
        for (int i = referrals.size() - 1; i >= 0; i--) {
            if (referrals.get(i).getInt("userId") == me.id) {
                ja.put(referrals.get(i));
            }
        }
        return Server.ok().put("ja_consExtServReg", ja);
    }

    JSONObject referralCreate(Server.Account me, Request req) throws Exception {
        JSONObject cons = me.profile.optJSONObject("consData");
        JSONObject type = server.home.option(req.getInt("consTypeId"), "ja_consType");
        String code = req.get("code").trim();
        if (cons == null) {
            return Server.fail("Only consultants register referrals.");
        }
        if (type == null || type.getInt("hasExtServ") != 1 || server.home.option(req.getInt("cityId"), "ja_city") == null
                || !req.get("date").matches("\\d{4}-\\d{2}-\\d{2}") || code.isEmpty()) {
            return Server.fail("Please choose the kind, city and date and enter the code.");
        }
        for (String key : new String[]{"agentRealName", "agentUsername", "consOfficeName", "items"}) {
            if (req.get(key).trim().isEmpty()) {
                return Server.fail("Please fill in every field.");
            }
        }
        if (!req.get("amount").trim().matches("\\d{1,9}")) {
            return Server.fail("The amount must be a whole number.");
        }
        Home.ConsApply application = null;
        for (Home.ConsApply c : server.home.codes) {
            application = !c.used && c.typeId == type.getInt("id") && c.code.equalsIgnoreCase(code) ? c : application;
        }
        if (application != null) {
            application.used = true;
            application.office = cons.getJSONObject("consOffice");
        }
        JSONObject reg = new JSONObject().put("id", referrals.size() + 1).put("userId", me.id).put("consId", cons.getInt("id"))
                .put("typeId", type.getInt("id")).put("typeName", type.getString("name")).put("cityId", req.getInt("cityId"))
                .put("confirmed", application != null ? 1 : 0).put("amount", Integer.parseInt(req.get("amount").trim()))
                .put("items", req.get("items").trim()).put("code", code).put("notes", req.get("notes").trim())
                .put("date", req.get("date")).put("agentUsername", req.get("agentUsername").trim())
                .put("agentRealName", req.get("agentRealName").trim()).put("consOfficeName", req.get("consOfficeName").trim());
        referrals.add(reg);
        return Server.ok().put("consExtServReg", reg);
    }

    /** The room of that id whose partner I am as its consultant, or null. */
    Chats.Room myRoom(Server.Account me, int id) {
        Chats.Room room = server.chats.room(me, id);
        return room != null && room.cp == me && me.profile.has("consData") ? room : null;
    }

    JSONObject reminderList(Server.Account me, Request req) throws Exception {
        Chats.Room room = myRoom(me, req.getInt("chatRoomId"));
        if (room == null) {
            return Server.fail("Only the room's consultant keeps its reminders.");
        }
        JSONArray ja = new JSONArray();
        for (int i = reminds.size() - 1; i >= 0; i--) {
            if (reminds.get(i).room == room) {
                ja.put(new JSONObject().put("createTime", reminds.get(i).createTime).put("context", reminds.get(i).context));
            }
        }
        return Server.ok().put("ja_consRemind", ja);
    }

    /** The problem types of my kind of consultation. */
    JSONObject problemTypes(Server.Account me, Request req) throws Exception {
        JSONObject cons = me.profile.optJSONObject("consData");
        JSONArray all = seed.getJSONArray("probTypes"), ja = new JSONArray();
        for (int i = 0; cons != null && i < all.length(); i++) {
            if (all.getJSONObject(i).getInt("typeId") == cons.getInt("typeId")) {
                ja.put(new JSONObject().put("id", all.getJSONObject(i).getInt("id")).put("name", all.getJSONObject(i).getString("name")));
            }
        }
        return cons == null ? Server.fail("Only consultants evaluate.") : Server.ok().put("ja_consProbType", ja);
    }

    /** Writes my evaluation of a room, one a room: a create for a room evaluated already updates it. */
    JSONObject evaluate(Server.Account me, Request req, boolean update) throws Exception {
        Chats.Room room = myRoom(me, req.getInt("chatRoomId"));
        if (room == null) {
            return Server.fail("Only the room's consultant evaluates it.");
        }
        Evaluation e = evaluation(room);
        if (update && (e == null || e.id != req.getInt("consEvaluId"))) {
            return Server.fail("This evaluation does not exist.");
        }
        List<String> probs = req.fields.getOrDefault("probTypeId[]", new ArrayList<>()), mine = new ArrayList<>();
        JSONArray types = problemTypes(me, req).getJSONArray("ja_consProbType");
        for (int i = 0; i < types.length(); i++) {
            mine.add(String.valueOf(types.getJSONObject(i).getInt("id")));
        }
        if (!mine.containsAll(probs)) {
            return Server.fail("Please choose problem types from the list.");
        }
        if (e == null) {
            e = new Evaluation();
            e.id = evaluations.size() + 1;
            e.room = room;
            evaluations.add(e);
        }
        e.description = req.get("description");
        e.agentExpect = req.get("agentExpect");
        e.points = req.get("points");
        e.advice = req.get("advice");
        e.notice = req.get("notice");
        e.probTypeIds = probs;
        return Server.ok();
    }

    Evaluation evaluation(Chats.Room room) {
        for (Evaluation e : evaluations) {
            if (e.room == room) {
                return e;
            }
        }
        return null;
    }

    /** The room's evaluation as ChatRoom_Get carries it (consEvalu), or null when there is none. */
    JSONObject evaluationJson(Chats.Room room) throws Exception {
        Evaluation e = evaluation(room);
        if (e == null) {
            return null;
        }
        JSONArray probs = new JSONArray(), all = seed.getJSONArray("probTypes");
        for (int i = 0; i < all.length(); i++) {
            if (e.probTypeIds.contains(String.valueOf(all.getJSONObject(i).getInt("id")))) {
                probs.put(all.getJSONObject(i));
            }
        }
        return new JSONObject().put("id", e.id).put("chatRoomId", room.id).put("createTime", e.createTime)
                .put("description", e.description).put("agentExpect", e.agentExpect).put("points", e.points)
                .put("advice", e.advice).put("notice", e.notice).put("ja_prob", probs);
    }

    // ---------------------------------------------------------------- client data

    /** The districts of a city, under ja_city as the app reads them. */
    JSONObject districts(Server.Account me, Request req) throws Exception {
        JSONArray ja = seed.getJSONObject("districts").optJSONArray(String.valueOf(req.getInt("cityId")));
        return ja == null ? Server.fail("This city has no districts.") : Server.ok().put("ja_city", ja);
    }

    /** Keeps my data as a client (name, gender, birth year, mobile, city and district, address) with my profile. */
    JSONObject clientInfo(Server.Account me, Request req) throws Exception {
        JSONObject city = server.home.option(req.getInt("cityId"), "ja_city"), district = null;
        JSONArray dists = seed.getJSONObject("districts").optJSONArray(String.valueOf(req.getInt("cityId")));
        for (int i = 0; dists != null && i < dists.length(); i++) {
            district = dists.getJSONObject(i).getInt("id") == req.getInt("distId") ? dists.getJSONObject(i) : district;
        }
        int year = req.getInt("birthday"), now = Calendar.getInstance().get(Calendar.YEAR);
        if (req.get("name").trim().isEmpty() || !req.get("gender").matches("male|female") || year < now - 120 || year > now
                || !req.get("mobNumber").trim().matches("\\+?[0-9][0-9 -]{5,19}") || city == null || district == null) {
            return Server.fail("Please fill in your name, gender, birth year, mobile number, city and district.");
        }
        me.profile.put("clientInfo", new JSONObject().put("name", req.get("name").trim()).put("gender", req.get("gender"))
                .put("birthday", year).put("mobNumber", req.get("mobNumber").trim()).put("city", city).put("district", district)
                .put("address", req.get("address").trim()));
        return Server.ok().put("userMe", server.userJson(me));
    }

    // ---------------------------------------------------------------- EAP

    JSONObject feedbackList(Server.Account me, Request req) throws Exception {
        JSONArray ja = new JSONArray();
        for (int i = feedbacks.size() - 1; i >= 0; i--) {
            if (feedbacks.get(i).from == me) {
                ja.put(feedbackJson(feedbacks.get(i)));
            }
        }
        return Server.ok().put("ja_feedback", ja);
    }

    /** A member's feedback to the company, of a kind from ja_eapCompProbType. */
    JSONObject feedbackCreate(Server.Account me, Request req) throws Exception {
        String context = req.get("context").trim();
        if (server.settings.company(me) == null) {
            return Server.fail("Only members of a company plan can send it feedback.");
        }
        if (server.home.option(req.getInt("probTypeId"), "ja_eapCompProbType") == null || context.isEmpty() || context.length() > 1000) {
            return Server.fail("Please choose a kind and write 1 to 1000 characters.");
        }
        Feedback fb = new Feedback();
        fb.id = feedbacks.size() + 1;
        fb.from = me;
        fb.probTypeId = req.getInt("probTypeId");
        fb.context = context;
        feedbacks.add(fb);
        return Server.ok();
    }

    /** Rates (1 to 5) and comments the company's reply to my feedback, once. */
    JSONObject feedbackUpdate(Server.Account me, Request req) throws Exception {
        int id = req.getInt("eapFeedbackId"), rating = req.getInt("rating");
        Feedback fb = id >= 1 && id <= feedbacks.size() && feedbacks.get(id - 1).from == me ? feedbacks.get(id - 1) : null;
        if (fb == null || fb.compReply == null) {
            return Server.fail("The company has not replied to this feedback yet.");
        }
        if (fb.comment != null) {
            return Server.fail("You have rated this reply already.");
        }
        if (rating < 1 || rating > 5 || req.get("comment").trim().isEmpty()) {
            return Server.fail("Please give 1 to 5 stars and a comment.");
        }
        fb.rating = rating;
        fb.comment = req.get("comment").trim();
        return Server.ok().put("eapFeedback", feedbackJson(fb));
    }

    JSONObject feedbackJson(Feedback fb) throws Exception {
        JSONObject company = server.settings.company(fb.from);
        return new JSONObject().put("id", fb.id).put("userId", fb.from.id).put("compActId", company == null ? 0 : company.getInt("id"))
                .put("probTypeId", fb.probTypeId).put("rating", fb.rating).put("createTime", fb.createTime).put("context", fb.context)
                .put("compReply", fb.compReply).put("comment", fb.comment).put("compReplyTime", fb.compReplyTime)
                .put("compName", company == null ? "" : company.getString("name"))
                .put("probName", server.home.option(fb.probTypeId, "ja_eapCompProbType").getString("name"));
    }

    /**
     * My quota grants, newest first, with what is left of each (the quota used is taken from the
     * oldest first), and the hours I can use, mine and my company's.
     */
    JSONObject quotaEntries(Server.Account me, Request req) throws Exception {
        int used = Server.sum(me.quota, "used");
        JSONArray ja = new JSONArray();
        for (Server.Entry e : me.quota) {
            if (e.kind.matches("person|rebate|other")) {
                int left = Math.max(0, e.value - used);
                used = Math.max(0, used - e.value);
                JSONObject d = e.detail == null ? new JSONObject() : e.detail;
                String name = d.optString("quotaName", d.optString("rebateName", e.kind.equals("person") ? "Personal quota" : "Adjustment"));
                ja.put(0, new JSONObject().put("name", name).put("createTime", e.time).put("quota", hours(e.value))
                        .put("isUsable", left > 0 ? 1 : 0).put("status", left > 0 ? hours(left) + " left" : "Used up"));
            }
        }
        int usable = Server.quotaRemain(me) + server.money.quotaComp(me).getInt("remain");
        return Server.ok().put("usableHr", hours(usable)).put("ja_quota", ja);
    }

    /** What my company's members used of its quota, newest first. */
    JSONObject companySpending(Server.Account me, Request req) throws Exception {
        JSONObject company = server.settings.company(me);
        if (company == null) {
            return Server.fail("You are not a member of a company plan.");
        }
        List<Object[]> rows = new ArrayList<>();
        for (Server.Account a : server.accounts) {
            JSONObject theirs = server.settings.company(a);
            for (Server.Entry e : a.quota) {
                if (theirs != null && theirs.getInt("id") == company.getInt("id") && e.kind.equals("compUsed")) {
                    rows.add(new Object[]{e, spentRow(e).put("name", a.username)});
                }
            }
        }
        rows.sort((x, y) -> ((Server.Entry) y[0]).time.compareTo(((Server.Entry) x[0]).time));
        JSONArray ja = new JSONArray();
        for (Object[] row : rows) {
            ja.put(row[1]);
        }
        return Server.ok().put("ja_spent", ja);
    }

    /** What I used of my company's quota and of my own, newest first. */
    JSONObject mySpending(Server.Account me, Request req) throws Exception {
        List<Server.Entry> spent = new ArrayList<>();
        for (Server.Entry e : me.quota) {
            if (e.kind.matches("used|compUsed")) {
                spent.add(e);
            }
        }
        spent.sort((x, y) -> y.time.compareTo(x.time));
        JSONArray ja = new JSONArray();
        for (Server.Entry e : spent) {
            ja.put(spentRow(e));
        }
        return Server.ok().put("ja_spentP", ja);
    }

    /**
     * A use of the quota as the spending lists show it: its detail's name, consultant and booked
     * time; a chat's (chatRoomId) are its consultant and start.
     */
    JSONObject spentRow(Server.Entry e) throws Exception {
        JSONObject d = e.detail == null ? new JSONObject() : e.detail;
        Chats.Room room = server.chats.room(d.optInt("chatRoomId"));
        String cbTime = room == null ? e.time : room.booking != null ? room.booking.time : room.startTime != null ? room.startTime : room.createTime;
        return new JSONObject().put("name", d.optString("name", "Consultation")).put("createTime", e.time)
                .put("consName", room == null ? d.optString("consName") : consName(room.cp))
                .put("cbTime", d.optString("cbTime", cbTime)).put("spentTime", hours(e.value));
    }

    // ---------------------------------------------------------------- helpers

    static int consId(Server.Account cons) throws Exception {
        return cons.profile.getJSONObject("consData").getInt("id");
    }

    static String consName(Server.Account cons) throws Exception {
        return cons.profile.getJSONObject("consData").getString("name");
    }

    /** Minutes as hours and minutes, "01:05". */
    static String hours(int minutes) {
        return String.format("%02d:%02d", minutes / 60, minutes % 60);
    }
}
