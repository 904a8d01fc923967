// Part of the stand-in backend (see Server.java): consultants' available hours, bookings, offices,
// case shares, consultant tools and the EAP (company) screens.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;

import java.util.ArrayList;
import java.util.List;

class Consult {
    final Server server;
    /** Consultants' available hours. */
    final List<ConsAT> hours = new ArrayList<>();
    final List<Booking> bookings = new ArrayList<>();
    final List<CaseShare> caseShares = new ArrayList<>();
    /** Reminders consultants keep for the clients of their chat rooms; the client answers each at the next chat (ConsNotify). */
    final List<Remind> reminds = new ArrayList<>();

    /** One available hour of a consultant, time "yyyy-MM-dd HH:00:00"; booking is set once it is booked. */
    static class ConsAT {
        int id;
        Server.Account cons;
        String time, createTime = Server.now();
        Booking booking;
    }

    static class Booking {
        int id;
        Server.Account client, cons;
        String time, createTime = Server.now(), probDesc;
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

    Consult(Server server) throws Exception {
        this.server = server;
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
        JSONArray shares = server.data.getJSONObject("consult").optJSONArray("caseShares");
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
        server.handlers.put("ConsRemind_Create", this::remindCreate);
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

    /** The coming hours of the consultant whose consData id is consId; with noCB only those not booked. */
    JSONObject hoursOf(Server.Account me, Request req) throws Exception {
        JSONArray ja = new JSONArray();
        for (ConsAT at : hours) {
            if (at.cons.profile.getJSONObject("consData").getInt("id") == req.getInt("consId")
                    && at.time.compareTo(Server.now()) > 0 && !(req.has("noCB") && at.booking != null)) {
                JSONObject jo = new JSONObject().put("id", at.id).put("consId", req.getInt("consId"))
                        .put("createTime", at.createTime).put("time", at.time);
                if (at.booking != null) {
                    jo.put("consBooking", new JSONObject().put("id", at.booking.id).put("time", at.booking.time)
                            .put("createTime", at.booking.createTime).put("probDesc", at.booking.probDesc));
                }
                ja.put(jo);
            }
        }
        return Server.ok().put("ja_consAT", ja);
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
        bookings.add(b);
        at.booking = b;
        server.notify(at.cons, me, "regular", me.username + " booked your hour at " + at.time.substring(0, 16) + ".", "bellNotify_newCB");
        return Server.ok();
    }
}
