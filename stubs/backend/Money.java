// Part of the stand-in backend (see Server.java): Qoins, purchases, plans, redeeming, transfers,
// qpons, rebates, quota adjustments, rates and consultants' statements. The Qoins and quota
// records themselves are kept on each account (Server.Entry).
package backend;

class Money {
    final Server server;

    Money(Server server) {
        this.server = server;
    }
}
