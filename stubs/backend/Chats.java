// Part of the stand-in backend (see Server.java): chat requests, rooms and their messages, and
// what is kept about past chats.
package backend;

import java.util.ArrayList;
import java.util.List;

class Chats {
    final Server server;
    final List<ChatRequest> requests = new ArrayList<>();
    final List<Room> rooms = new ArrayList<>();

    /** A request of `requester` to chat with `responser`; status requesting, accepted, rejected or cancelled. */
    static class ChatRequest {
        int id;
        Server.Account requester, responser;
        String status = "requesting", createTime = Server.now();
        /** The open request it was made from, or null. */
        OpenRequests.OpenRequest or;
    }

    /** A chat room: `cp` is the partner who was asked (a consultant in consultation rooms), `talker` the other. */
    static class Room {
        int id;
        Server.Account cp, talker;
        ChatRequest request;
        String createTime = Server.now(), startTime, endTime;
        final List<Message> messages = new ArrayList<>();
    }

    static class Message {
        int id;
        Server.Account sender;
        String text, createTime = Server.now();
    }

    Chats(Server server) {
        this.server = server;
    }
}
