// Part of the stand-in backend (see Server.java): the settings and account screens (password,
// feedback, long texts, notification switches, blocked users, data download, deleting, FAQ,
// invite and company codes) and reports.
package backend;

class Settings {
    final Server server;

    Settings(Server server) {
        this.server = server;
    }
}
