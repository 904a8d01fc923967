// Part of the stand-in backend (see Server.java): chats once they ended, on the rooms and
// messages Chats keeps: reading a history (a public one too: a room both sides made public),
// likes, titles, public sharing, the history's translation fee, notes and memos, editing my
// rating, searching messages, and the lists of chat partners (the home rows, all of them). A reader without the fullChatView membership sees the first messages of another's
// chat only (data.json "chats" previewMessages); a history's translation costs trsFeePerMsg
// Qoins a message, paid once.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class PastChats {
    final Server server;
    final List<Memo> memos = new ArrayList<>();

    /** What `user` wrote about `about`, the other side of a chat they had in `room`. */
    static class Memo {
        int id;
        Server.Account user, about;
        Chats.Room room;
        String text, createTime = Server.now();
    }

    PastChats(Server server) {
        this.server = server;
        server.handlers.put("ChatMsg_List", this::msgList);
        server.handlers.put("ChatRoom_Like", this::like);
        server.handlers.put("ChatRoom_SetTitle", (me, req) -> setTitle(me, req, false));
        server.handlers.put("ChatRoom_SetTitleCP", (me, req) -> setTitle(me, req, true));
        server.handlers.put("ChatRoom_UpdatePublic", this::updatePublic);
        server.handlers.put("ChatRoom_UpdateCR", this::updateRating);
        server.handlers.put("Chatting_Search", this::messageSearch);
        server.handlers.put("ChatNote_List", this::noteList);
        server.handlers.put("ChatNote_Update", this::noteUpdate);
        server.handlers.put("ChatNote_Delete", this::noteDelete);
        server.handlers.put("ChatMemo_ListObj", this::memoList);
        server.handlers.put("ChatMemo_Create", this::memoCreate);
        server.handlers.put("ChatMemo_Update", this::memoUpdate);
        server.handlers.put("ChatMemo_Delete", this::memoDelete);
        // The partner lists are the home tab's rows, page by page; ambassadors are the users marked isAmb.
        String[][] lists = {{"CP_List", "ja_CP"}, {"HomeMatch_List", "ja_match"}, {"HomeRecent_List", "ja_recent"},
                {"HomeAPU_List", "ja_activePickUp"}, {"HomeRecentChat_List", "ja_recentChat"},
                {"HomeChatMuch_List", "ja_chatMuch"}, {"HomeNiceCP_List", "ja_nice"}};
        for (String[] list : lists) {
            server.handlers.put(list[0], (me, req) -> Server.ok().put("ja_CP", server.home.users(req.page(server.home.list(me, list[1])), me)));
        }
        server.handlers.put("HomeAmbass_List", (me, req) -> Server.ok().put("ja_CP", server.home.users(
                req.page(Home.sorted(server.home.people(me, a -> a.profile.optBoolean("isAmb")), a -> -Home.rating(a))), me)));
    }

    // ---------------------------------------------------------------- a history

    /** My room, or a room both sides made public; null for any other. */
    Chats.Room readable(Server.Account me, int id) {
        Chats.Room room = id >= 1 && id <= server.chats.rooms.size() ? server.chats.rooms.get(id - 1) : null;
        return room != null && (mine(me, room) || isPublic(room)) ? room : null;
    }

    static boolean mine(Server.Account me, Chats.Room room) {
        return room.cp == me || room.talker == me;
    }

    static boolean isPublic(Chats.Room room) {
        return room.publicCP == 1 && room.publicTalker == 1;
    }

    /**
     * The room's messages; swap puts my own messages (in another's room the requester's) on the
     * right. Reading another's room counts a view.
     */
    JSONObject msgList(Server.Account me, Request req) throws Exception {
        Chats.Room room = readable(me, req.getInt("chatRoomId"));
        if (room == null) {
            return Server.fail("This chat is not public.");
        }
        boolean all = mine(me, room) || String.valueOf(server.userJson(me).optJSONArray("ja_memberFunc")).contains("\"fullChatView\"");
        int preview = server.data.getJSONObject("chats").getInt("previewMessages");
        JSONArray list = new JSONArray();
        for (Chats.Message m : room.messages) {
            if (all || list.length() < preview) {
                list.put(server.chats.msgJson(m, me));
            }
        }
        room.viewCount += mine(me, room) ? 0 : 1;
        int fee = trsFee(room), paid = trsPaid(me, room);
        return Server.ok().put("ja_chatMsg", list)
                .put("swap", mine(me, room) ? me == room.talker : room.request.requester == room.talker)
                .put("is_trs", paid > 0).put("trsSouldPay", paid == 0 && fee > 0)
                .put("trsFee_shouldPay", fee).put("trsFee_paid", paid);
    }

    /** Likes the room, or takes my like back. */
    JSONObject like(Server.Account me, Request req) throws Exception {
        Chats.Room room = readable(me, req.getInt("chatRoomId"));
        if (room == null) {
            return Server.fail("This chat is not public.");
        }
        boolean like = !room.likes.remove(me);
        if (like) {
            room.likes.add(me);
        }
        return Server.ok().put("isLike", like);
    }

    int trsFee(Chats.Room room) throws Exception {
        int texts = 0;
        for (Chats.Message m : room.messages) {
            texts += m.text != null ? 1 : 0;
        }
        return texts * server.data.getJSONObject("chats").getInt("trsFeePerMsg");
    }

    /** What `me` paid to translate the room's history. */
    static int trsPaid(Server.Account me, Chats.Room room) {
        int paid = 0;
        for (Server.Entry e : me.chat) {
            paid += e.kind.equals("trsFee") && e.detail != null && e.detail.optInt("chatRoomId") == room.id ? e.value : 0;
        }
        return paid;
    }

    /**
     * Dict_Get for pcTrs: the room's history translated into dstLng, the fee charged the first
     * time (a trsFee record); a text-less message (voice) stays empty.
     */
    JSONObject translateHistory(Server.Account me, Request req) throws Exception {
        Chats.Room room = readable(me, req.getInt("chatRoomId"));
        if (room == null) {
            return Server.fail("This chat is not public.");
        }
        int fee = trsFee(room);
        if (trsPaid(me, room) == 0 && fee > 0) {
            if (Server.chatBalance(me) < fee) {
                return Server.fail("Not enough Qoins to translate this chat.");
            }
            server.record(me.chat, "trsFee", fee, new JSONObject().put("chatRoomId", room.id));
        }
        JSONArray dict = new JSONArray();
        for (String text : req.fields.getOrDefault("ja_navText[]", List.of())) {
            dict.put(new JSONObject().put("trsText", text.isEmpty() ? "" : Chats.translate(text, req.get("dstLng"))));
        }
        return Server.ok().put("ja_Dict", dict);
    }

    // ---------------------------------------------------------------- my side of a past chat

    /** Why my room of that id can't be changed as a past chat (not mine, or not ended), or null. */
    JSONObject notPast(Chats.Room room) throws Exception {
        return room == null ? Server.fail("This chat is not yours.")
                : room.status.equals("end") && room.startTime != null ? null : Server.fail("This chat has not ended yet.");
    }

    /** The talker names the room (title), the partner their own copy of it (titleCP), during the chat or after. */
    JSONObject setTitle(Server.Account me, Request req, boolean asCP) throws Exception {
        Chats.Room room = server.chats.room(me, req.getInt("chatRoomId"));
        String title = req.get(asCP ? "titleCP" : "title").trim();
        if (room == null || (asCP ? room.cp : room.talker) != me) {
            return Server.fail("This chat is not yours.");
        }
        if (title.isEmpty()) {
            return Server.fail(server.chats.lan("en_156"));
        }
        if (asCP) {
            room.titleCP = title;
        } else {
            room.title = title;
        }
        return Server.ok().put("chatRoom", server.chats.roomJson(room, me));
    }

    /**
     * value 1 makes my side public: the talker with a title (the room's) and 1 to 3 tags, the
     * partner with their own title if given; value 0 makes it private again.
     */
    JSONObject updatePublic(Server.Account me, Request req) throws Exception {
        Chats.Room room = server.chats.room(me, req.getInt("chatRoomId"));
        if (notPast(room) != null) {
            return notPast(room);
        }
        boolean on = req.get("value").equals("1"), asCP = room.cp == me;
        List<String> tags = req.fields.getOrDefault("talkerTagId[]", List.of());
        if (on && !asCP && req.get("titleTalker").trim().isEmpty()) {
            return Server.fail(server.chats.lan("en_156"));
        }
        if (on && !asCP && (tags.isEmpty() || tags.size() > 3)) {
            return Server.fail(server.chats.lan("en_566"));
        }
        if (asCP) {
            room.publicCP = on ? 1 : 0;
            room.titleCP = on && !req.get("titleCP").trim().isEmpty() ? req.get("titleCP").trim() : room.titleCP;
        } else {
            room.publicTalker = on ? 1 : 0;
            if (on) {
                room.title = req.get("titleTalker").trim();
                room.talkerTagIds.clear();
                for (String id : tags) {
                    room.talkerTagIds.add(Integer.parseInt(id));
                }
            }
        }
        return Server.ok().put("chatRoom", server.chats.roomJson(room, me));
    }

    /** My rating (1 to 5) and comment of the other side; a talker's new rating moves the partner's average. */
    JSONObject updateRating(Server.Account me, Request req) throws Exception {
        Chats.Room room = server.chats.room(me, req.getInt("chatRoomId"));
        int rating = req.getInt("rating");
        if (notPast(room) != null) {
            return notPast(room);
        }
        if (rating < 1 || rating > 5) {
            return Server.fail("Please give 1 to 5 stars.");
        }
        if (room.cp == me) {
            room.ratingTalker = rating;
            room.stCP = req.get("comment");
        } else {
            int count = room.cp.profile.optInt("ratingCount"), old = room.ratingCP;
            if (old > 0 && count > 0) {
                room.cp.profile.put("rating", Math.round((room.cp.profile.optInt("rating") * count - old + rating) / (float) count));
            } else {
                room.cp.profile.put("rating", Math.round((room.cp.profile.optInt("rating") * count + rating) / (float) (count + 1)))
                        .put("ratingCount", count + 1);
            }
            room.ratingCP = rating;
            room.stTalker = req.get("comment");
        }
        return Server.ok().put("chatRoom", server.chats.roomJson(room, me));
    }

    // ---------------------------------------------------------------- search

    /** Messages of my chats with objId whose text holds the keyword, newest first, each with its room. */
    JSONObject messageSearch(Server.Account me, Request req) throws Exception {
        Server.Account other = server.byId(req.getInt("objId"));
        String key = req.get("keyWord").trim().toLowerCase();
        List<JSONObject> rooms = new ArrayList<>(), keywords = new ArrayList<>();
        for (int r = server.chats.rooms.size() - 1; r >= 0; r--) {
            Chats.Room room = server.chats.rooms.get(r);
            if (!mine(me, room) || room.other(me) != other) {
                continue;
            }
            for (int i = room.messages.size() - 1; i >= 0; i--) {
                Chats.Message m = room.messages.get(i);
                String text = m.text == null ? "" : m.text;
                if (!text.isEmpty() && (text + " " + (m.trsText == null ? "" : m.trsText)).toLowerCase().contains(key)) {
                    rooms.add(server.chats.roomJson(room, me));
                    keywords.add(new JSONObject().put("msgid", m.id).put("text", text));
                }
            }
        }
        return Server.ok().put("ja_chat", new JSONArray(req.page(rooms))).put("ja_keyword", new JSONArray(req.page(keywords)));
    }

    // ---------------------------------------------------------------- notes

    /** My notes of the room, in the order of their messages. */
    JSONObject noteList(Server.Account me, Request req) throws Exception {
        Chats.Room room = server.chats.room(me, req.getInt("chatRoomId"));
        if (room == null) {
            return Server.fail("This chat is not yours.");
        }
        List<Chats.Note> notes = new ArrayList<>();
        for (Chats.Note n : server.chats.notes) {
            if (n.user == me && n.msg.room == room) {
                notes.add(n);
            }
        }
        notes.sort(Comparator.comparingInt(n -> n.msg.id));
        JSONArray list = new JSONArray();
        for (Chats.Note n : notes) {
            list.put(noteJson(n));
        }
        return Server.ok().put("ja_chatNote", list);
    }

    JSONObject noteUpdate(Server.Account me, Request req) throws Exception {
        Chats.Note n = note(me, req.getInt("noteId"));
        if (n == null || req.get("text").trim().isEmpty()) {
            return Server.fail(n == null ? "No such note." : server.chats.lan("en_139"));
        }
        n.text = req.get("text").trim();
        return Server.ok().put("note", noteJson(n));
    }

    JSONObject noteDelete(Server.Account me, Request req) throws Exception {
        Chats.Note n = note(me, req.getInt("noteId"));
        return n != null && server.chats.notes.remove(n) ? Server.ok() : Server.fail("No such note.");
    }

    Chats.Note note(Server.Account me, int id) {
        for (Chats.Note n : server.chats.notes) {
            if (n.id == id && n.user == me) {
                return n;
            }
        }
        return null;
    }

    JSONObject noteJson(Chats.Note n) throws Exception {
        JSONObject msg = server.chats.msgJson(n.msg, n.user);
        return new JSONObject().put("id", n.id).put("userId", n.user.id).put("createTime", n.createTime)
                .put("text", n.text).put("timeFromStart", msg.getString("dHMS")).put("msgId", n.msg.id).put("msg", msg);
    }

    // ---------------------------------------------------------------- memos

    /** My memos about objId, newest first. */
    JSONObject memoList(Server.Account me, Request req) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = memos.size() - 1; i >= 0; i--) {
            if (memos.get(i).user == me && memos.get(i).about.id == req.getInt("objId")) {
                list.put(memoJson(memos.get(i)));
            }
        }
        return Server.ok().put("ja_chatMemo", list);
    }

    /** A memo about the other side of my chat room. */
    JSONObject memoCreate(Server.Account me, Request req) throws Exception {
        Chats.Room room = server.chats.room(me, req.getInt("chatRoomId"));
        if (room == null || req.get("text").trim().isEmpty()) {
            return Server.fail(room == null ? "This chat is not yours." : server.chats.lan("en_139"));
        }
        Memo m = new Memo();
        m.id = memos.isEmpty() ? 1 : memos.get(memos.size() - 1).id + 1;
        m.user = me;
        m.about = room.other(me);
        m.room = room;
        m.text = req.get("text");
        memos.add(m);
        return Server.ok().put("chatMemo", memoJson(m));
    }

    JSONObject memoUpdate(Server.Account me, Request req) throws Exception {
        Memo m = memo(me, req.getInt("chatMemoId"));
        if (m == null || req.get("text").trim().isEmpty()) {
            return Server.fail(m == null ? "No such memo." : server.chats.lan("en_139"));
        }
        m.text = req.get("text").trim();
        return Server.ok().put("chatMemo", memoJson(m));
    }

    JSONObject memoDelete(Server.Account me, Request req) throws Exception {
        Memo m = memo(me, req.getInt("chatMemoId"));
        return m != null && memos.remove(m) ? Server.ok() : Server.fail("No such memo.");
    }

    Memo memo(Server.Account me, int id) {
        for (Memo m : memos) {
            if (m.id == id && m.user == me) {
                return m;
            }
        }
        return null;
    }

    static JSONObject memoJson(Memo m) throws Exception {
        return new JSONObject().put("id", m.id).put("chatRoomId", m.room.id).put("userId", m.user.id)
                .put("createTime", m.createTime).put("text", m.text);
    }
}
