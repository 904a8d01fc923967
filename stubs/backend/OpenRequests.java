// Part of the stand-in backend (see Server.java): open requests with their comments and replies,
// the notification list, and users' videos.
package backend;

import java.util.ArrayList;
import java.util.List;

class OpenRequests {
    final Server server;
    final List<OpenRequest> openRequests = new ArrayList<>();

    static class OpenRequest {
        int id;
        Server.Account creator;
        String feel, createTime = Server.now();
        final List<Integer> tagIds = new ArrayList<>();
    }

    OpenRequests(Server server) {
        this.server = server;
    }
}
