// Part of the stand-in backend (see Server.java): consultants' available hours, bookings, offices,
// case shares, consultant tools and the EAP (company) screens.
package backend;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

class Consult {
    final Server server;
    /** Consultants' available hours. */
    final List<ConsAT> hours = new ArrayList<>();
    final List<Booking> bookings = new ArrayList<>();
    final List<CaseShare> caseShares = new ArrayList<>();

    /** One available hour of a consultant, time "yyyy-MM-dd HH:00:00"; booking is set once it is booked. */
    static class ConsAT {
        int id;
        Server.Account cons;
        String time;
        Booking booking;
    }

    static class Booking {
        int id;
        Server.Account client, cons;
        String time, createTime = Server.now();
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
            String date = new java.text.SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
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
    }
}
