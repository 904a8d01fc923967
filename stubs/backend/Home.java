// Part of the stand-in backend (see Server.java): the home tab, search, profiles, the my tab and
// profile editing, and what they list (banners, marquee messages).
package backend;

class Home {
    final Server server;

    Home(Server server) {
        this.server = server;
    }
}
