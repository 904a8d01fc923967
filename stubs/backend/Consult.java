// Part of the stand-in backend (see Server.java): consultants' available hours, bookings, offices,
// case shares, consultant tools and the EAP (company) screens.
package backend;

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

    Consult(Server server) {
        this.server = server;
    }
}
