// Part of the stand-in backend (see Server.java): chat requests, rooms and their messages, and
// what is kept about past chats. Machine translation, speech to text and sentiment scoring can't
// be had, so each is a plain rule: a translation is the text marked with its target language
// ("[ja] hello"), a voice message's text names its language and length, and a text's score is
// its share of the positive and negative words listed in data.json ("chats").
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class Chats {
    final Server server;
    final List<ChatRequest> requests = new ArrayList<>();
    final List<Room> rooms = new ArrayList<>();
    /** Messages noted by their readers. */
    final List<Note> notes = new ArrayList<>();
    /** The error reports the app sends (LogDebug_Create), oldest first. */
    final List<String> debugLogs = new ArrayList<>();
    /** Messages are numbered across all rooms, since a note names its message by id alone. */
    int messageCount;

    /** A request of `requester` to chat with `responser`; status requesting, accepted, rejected or cancelled. */
    static class ChatRequest {
        int id;
        Server.Account requester, responser;
        String status = "requesting", createTime = Server.now();
        long asked = System.currentTimeMillis();
        /** The id of its ring's notification on the responser's device. */
        int notifyId;
        boolean doTrans;
        /** The open request it was made from, or null. */
        OpenRequests.OpenRequest or;
    }

    /**
     * A chat room: `cp` is the partner who is paid (the one asked, or the one who answered an
     * open request; a consultant in consultation rooms), `talker` the other, who pays. Status is
     * waiting until the requester starts it, then chatting, then end; cancelled if it never starts.
     */
    static class Room {
        int id;
        Server.Account cp, talker;
        ChatRequest request;
        String createTime = Server.now(), startTime, endTime, status = "waiting";
        String lanCP, lanTalker, title = "", titleCP = "";
        boolean doTrans, isCons;
        /** Seconds: the longest the chat may run, and how long it ran. */
        int durationLimit, duration, durationLO;
        String linkOutBy;
        Consult.Booking booking;
        final List<Message> messages = new ArrayList<>();
        /** Each side's typing status (watching, talking, typing, listening). */
        String statusCP = "watching", statusTalker = "watching";
        /** What the end costs: minutes charged, from the talker's quota, and in Qoins. */
        int mins, quotaMins, session, tip, crsf;
        /** The end screens: each side's evaluation once sent; paid once the talker has paid. */
        boolean cpDone, talkerDone, paid;
        int ratingCP, ratingTalker, publicCP, publicTalker;
        String stCP = "", stTalker = "", modelCP, modelTalker, adviceCP, adviceTalker, sysfbCP, sysfbTalker;
        final List<Integer> talkerTagIds = new ArrayList<>();
        /** Who likes the room, and how often others read its history (PastChats). */
        final java.util.Set<Server.Account> likes = new java.util.HashSet<>();
        int viewCount;

        Server.Account other(Server.Account a) {
            return a == cp ? talker : cp;
        }
    }

    /** A text, image (imgFN) or voice (voiceFN) message; trsText is its translation, if any. */
    static class Message {
        int id;
        Room room;
        Server.Account sender;
        String text, trsText, imgFN, voiceFN, createTime = Server.now();
        double duration;
    }

    /** One message noted by `user`, with the note's own text. */
    static class Note {
        int id;
        Server.Account user;
        Message msg;
        String text, createTime = Server.now();
    }

    Chats(Server server) {
        this.server = server;
        server.handlers.put("ChatRequest_Create", this::requestCreate);
        server.handlers.put("ChatRequest_Check", this::requestCheck);
        server.handlers.put("ChatRequest_Notify", this::requestNotify);
        server.handlers.put("ChatRequest_SetStatus", this::requestSetStatus);
        server.handlers.put("ChatRoom_Create", this::roomCreate);
        server.handlers.put("ChatRoom_CheckExist", this::roomCheckExist);
        server.handlers.put("ChatRoom_setST", this::roomStart);
        server.handlers.put("ChatRoom_Refresh", this::roomRefresh);
        server.handlers.put("ChatRoom_UpdateUser", this::roomUpdateUser);
        server.handlers.put("ChatRoom_Clean", this::roomClean);
        server.handlers.put("ChatRoom_lanChange", this::roomLanChange);
        server.handlers.put("ChatRoom_End", this::roomEnd);
        server.handlers.put("ChatRoom_EmailLO", this::roomEmailLO);
        server.handlers.put("ChatRoom_Get", this::roomGet);
        server.handlers.put("ChatMsg_Create", this::msgCreate);
        server.handlers.put("ChatMsgImg_Create", (me, req) -> Server.ok().put("fileName", server.store("chatImg", req.files.get("myfile[]"))));
        server.handlers.put("User_UploadVoice", (me, req) -> Server.ok().put("fileName", server.store("voice", req.files.get("myfile[]"))));
        server.handlers.put("ChatVoice_Check", this::voiceCheck);
        server.handlers.put("ChatVoice_Create", this::voiceCreate);
        server.handlers.put("ChatNote_Create", this::noteCreate);
        server.handlers.put("ChatNote_AddAll", this::noteAddAll);
        server.handlers.put("EndChat_CP", (me, req) -> endChat(me, req, true));
        server.handlers.put("EndChat_Talker", (me, req) -> endChat(me, req, false));
        server.handlers.put("Dict_Get", this::dictGet);
        server.handlers.put("ConsNotify_Check", this::consNotifyCheck);
        server.handlers.put("ConsNotify_Reply", this::consNotifyReply);
        server.handlers.put("LogDebug_Create", (me, req) -> {
            debugLogs.add(me.id + ": " + req.get("msg"));
            return Server.ok();
        });
    }

    // ---------------------------------------------------------------- requests

    JSONObject requestCreate(Server.Account me, Request req) throws Exception {
        Server.Account to = server.byId(req.getInt("responserId"));
        if (to == null || to == me) {
            return Server.fail("This user can't be asked to chat.").put("errorCode", "noUser");
        }
        if (to.blocked.contains(me.id)) {
            return Server.fail(to.username + " is not taking chats from you.").put("errorCode", "blocked");
        }
        ChatRequest r = new ChatRequest();
        r.requester = me;
        r.responser = to;
        r.doTrans = req.get("doTrans").equals("1");
        r.or = req.has("ORId") ? server.openRequests.byId(req.getInt("ORId")) : null;
        // The talker pays: the requester, or the responser when the request answers the
        // responser's open request; either way a talker who can't pay a minute is refused.
        if (r.or == null ? payableMinutes(me, to) < 1 : payableMinutes(to, me) < 1) {
            return Server.fail("Not enough Qoins to chat with " + to.username + ".").put("errorCode", "001");
        }
        r.id = requests.size() + 1;
        r.notifyId = ++server.notifyIds;
        requests.add(r);
        ring(r);
        return Server.ok().put("chatRequest", requestJson(r, me));
    }

    JSONObject requestCheck(Server.Account me, Request req) throws Exception {
        ChatRequest r = request(req.getInt("chatReqId"));
        return r == null || (r.requester != me && r.responser != me) ? Server.fail("No such chat request.")
                : Server.ok().put("chatRequest", requestJson(r, me));
    }

    JSONObject requestNotify(Server.Account me, Request req) throws Exception {
        ChatRequest r = request(req.getInt("chatReqId"));
        if (r == null || r.requester != me || !expire(r).status.equals("requesting")) {
            return Server.fail("This request is no longer waiting.");
        }
        ring(r);
        return Server.ok();
    }

    /** The requester may cancel a waiting request; the responser may accept or reject it. */
    JSONObject requestSetStatus(Server.Account me, Request req) throws Exception {
        ChatRequest r = request(req.getInt("chatReqId"));
        String status = req.get("status");
        boolean allowed = r != null && (r.requester == me ? status.equals("cancelled")
                : r.responser == me && (status.equals("accepted") || status.equals("rejected")));
        if (!allowed || !expire(r).status.equals("requesting")) {
            return Server.fail(r == null || !allowed ? "This request can't be changed." : "This request is already " + r.status + ".");
        }
        if (status.equals("accepted") && r.or != null && payableMinutes(r.responser, r.requester) < 1) {
            return Server.fail("Not enough Qoins to chat with " + r.requester.username + ".");
        }
        stop(r, status);
        return Server.ok();
    }

    /** A request nobody answered within secs_maxRequestWait seconds is cancelled. */
    ChatRequest expire(ChatRequest r) throws Exception {
        int wait = server.data.getJSONObject("User_GetOptions").getJSONObject("jo_sysConfig").getInt("secs_maxRequestWait");
        if (r.status.equals("requesting") && System.currentTimeMillis() - r.asked > wait * 1000L) {
            stop(r, "cancelled");
        }
        return r;
    }

    /** The request stops waiting: its ring is taken off the responser's device. */
    void stop(ChatRequest r, String status) throws Exception {
        r.status = status;
        server.push(r.responser, new JSONObject().put("type", "cancelById").put("notifyId", String.valueOf(r.notifyId)));
    }

    /** Pushes the incoming call to the responser again, as the app's ring does, with the call tone. */
    void ring(ChatRequest r) throws Exception {
        server.push(r.responser, new JSONObject().put("type", "notification").put("title", r.requester.username)
                .put("context", lan("en_129")).put("notifyId", String.valueOf(r.notifyId)).put("sound", "callin"));
    }

    /** The newest request still waiting for `me` to answer, as User_Notify carries it, or null. */
    JSONObject pendingRequest(Server.Account me) throws Exception {
        for (int i = requests.size() - 1; i >= 0; i--) {
            ChatRequest r = requests.get(i);
            if (r.responser == me && expire(r).status.equals("requesting")) {
                return requestJson(r, me);
            }
        }
        return null;
    }

    ChatRequest request(int id) {
        return id >= 1 && id <= requests.size() ? requests.get(id - 1) : null;
    }

    JSONObject requestJson(ChatRequest r, Server.Account viewer) throws Exception {
        expire(r);
        return new JSONObject().put("id", r.id).put("requesterId", r.requester.id).put("responserId", r.responser.id)
                .put("createTime", r.createTime).put("status", r.status)
                .put("requester", server.userJson(r.requester)).put("responser", server.userJson(r.responser))
                .put("OR", r.or == null ? null : server.openRequests.orJson(r.or, viewer));
    }

    // ---------------------------------------------------------------- rooms

    /** The responser makes the room of the request they accepted (once; again it gives the same room). */
    JSONObject roomCreate(Server.Account me, Request req) throws Exception {
        ChatRequest r = request(req.getInt("chatReqId"));
        if (r == null || r.responser != me || !r.status.equals("accepted")) {
            return Server.fail("This request was not accepted.");
        }
        Room room = roomOf(r);
        if (room == null) {
            room = new Room();
            room.id = rooms.size() + 1;
            room.request = r;
            room.cp = r.or == null ? r.responser : r.requester;
            room.talker = room.cp == r.requester ? r.responser : r.requester;
            room.isCons = room.cp.profile.has("consData");
            room.doTrans = r.doTrans;
            room.lanCP = firstLanguage(room.cp);
            room.lanTalker = firstLanguage(room.talker);
            room.durationLimit = (int) Math.min(maxSeconds(), payableSeconds(room.talker, room.cp));
            rooms.add(room);
        }
        return Server.ok().put("chatRoom", roomJson(room, me));
    }

    /** The requester's wait for the room of an accepted request. */
    JSONObject roomCheckExist(Server.Account me, Request req) throws Exception {
        ChatRequest r = request(req.getInt("chatReqId"));
        Room room = r == null || r.requester != me ? null : roomOf(r);
        return room == null || room.status.equals("cancelled") ? Server.fail("The room is not ready yet.")
                : Server.ok().put("chatRoom", roomJson(room, me));
    }

    /** The chat's clock starts when the requester comes in. */
    JSONObject roomStart(Server.Account me, Request req) throws Exception {
        Room room = room(me, req.getInt("id"));
        if (room == null || !(room.status.equals("waiting") || room.status.equals("chatting"))) {
            return Server.fail("This chat can't start.");
        }
        if (room.startTime == null) {
            room.startTime = Server.now();
            room.status = "chatting";
        }
        return Server.ok();
    }

    JSONObject roomRefresh(Server.Account me, Request req) throws Exception {
        Room room = room(me, req.getInt("chatRoomId"));
        if (room == null) {
            return Server.fail("This chat room is not yours.");
        }
        JSONArray list = new JSONArray();
        for (Message m : room.messages) {
            if (m.id > req.getInt("chatIndex")) {
                list.put(msgJson(m, me));
            }
        }
        JSONObject reply = Server.ok().put("status", room.status).put("chatLanCP", room.lanCP)
                .put("chatLanTalker", room.lanTalker).put("doTrans", room.doTrans ? 1 : 0)
                .put("durationLimit", room.durationLimit).put("AR_ChatMsg", list);
        if (room.startTime != null) {
            reply.put("secPassed", secondsSince(room.startTime));
        }
        if (room.talker.profile.optBoolean("nlpOn")) {
            reply.put("nlpScore", score(talkerTexts(room)));
        }
        return reply;
    }

    /** Keeps my typing status and pushes it to the other side, whose app shows it. */
    JSONObject roomUpdateUser(Server.Account me, Request req) throws Exception {
        Room room = room(me, req.getInt("chatRoomId"));
        if (room == null) {
            return Server.fail("This chat room is not yours.");
        }
        if (me == room.cp) {
            room.statusCP = req.get("status");
        } else {
            room.statusTalker = req.get("status");
        }
        server.push(room.other(me), new JSONObject().put("type", "ChatRoom_UpdateUser").put("context", req.get("status")));
        return Server.ok();
    }

    /** Cancels my rooms whose other side never came in. */
    JSONObject roomClean(Server.Account me, Request req) throws Exception {
        for (Room room : rooms) {
            if ((room.cp == me || room.talker == me) && room.status.equals("waiting")) {
                room.status = "cancelled";
            }
        }
        return Server.ok();
    }

    /** Sets my chat language in the room and turns translation on. */
    JSONObject roomLanChange(Server.Account me, Request req) throws Exception {
        Room room = room(me, req.getInt("chatRoomId"));
        boolean asCP = req.get("userRole").equals("CP");
        if (room == null || (asCP ? room.cp : room.talker) != me) {
            return Server.fail("This chat room is not yours.");
        }
        if (asCP) {
            room.lanCP = req.get("lanCode");
        } else {
            room.lanTalker = req.get("lanCode");
        }
        room.doTrans = req.get("doTrans").equals("1");
        return Server.ok();
    }

    /**
     * Ends the chat (again it gives the same room): its length, as long as it ran up to its limit,
     * and what it costs. With linkOutBy the rest of the consultation moves to a video meeting of
     * minsLO minutes, kept as a booking of the talker with the consultant.
     */
    JSONObject roomEnd(Server.Account me, Request req) throws Exception {
        Room room = room(me, req.getInt("chatRoomId"));
        if (room == null) {
            return Server.fail("This chat room is not yours.");
        }
        if (!room.status.equals("end")) {
            room.status = "end";
            room.endTime = Server.now();
            room.duration = room.startTime == null ? 0 : Math.min(secondsSince(room.startTime), room.durationLimit);
            if (req.has("linkOutBy")) {
                room.linkOutBy = req.get("linkOutBy");
                room.durationLO = req.getInt("minsLO") * 60;
                if (room.booking == null) {
                    room.booking = new Consult.Booking();
                    room.booking.id = server.consult.bookings.size() + 1;
                    room.booking.client = room.talker;
                    room.booking.cons = room.cp;
                    room.booking.time = room.endTime;
                    server.consult.bookings.add(room.booking);
                }
            }
            // Every started minute counts, and the minutes of the video meeting it moved to.
            room.mins = room.startTime == null ? 0 : Math.max(1, (room.duration + 59) / 60) + room.durationLO / 60;
            room.quotaMins = room.isCons ? Math.max(0, Math.min(room.mins, quotaLeft(room.talker))) : 0;
            room.session = (room.mins - room.quotaMins) * room.cp.profile.optInt("cost");
            room.tip = room.session * server.data.getJSONObject("User_GetOptions").getJSONObject("jo_sysConfig").getInt("tipPercent_Default") / 100;
            room.crsf = room.session * server.data.getJSONObject("chats").getInt("crsfPercent") / 100;
            for (Server.Account a : new Server.Account[]{room.cp, room.talker}) {
                a.profile.put("chatTime_Total", a.profile.optInt("chatTime_Total") + room.mins);
            }
        }
        return Server.ok().put("chatRoom", roomJson(room, me));
    }

    /** Mails both sides the video meeting the chat moved to. */
    JSONObject roomEmailLO(Server.Account me, Request req) throws Exception {
        Room room = room(me, req.getInt("chatRoomId"));
        if (room == null || room.linkOutBy == null) {
            return Server.fail("This chat did not move to a video meeting.");
        }
        JSONObject cons = room.cp.profile.getJSONObject("consData");
        String link = cons.optString(room.linkOutBy.equals("Zoom") ? "linkZoom" : "linkGM");
        for (Server.Account a : new Server.Account[]{room.talker, room.cp}) {
            server.mail(a.email, "Your " + room.linkOutBy + " meeting of " + room.durationLO / 60 + " minutes between "
                    + room.talker.username + " and " + room.cp.username + " starts at " + room.booking.time + ": " + link);
        }
        return Server.ok();
    }

    JSONObject roomGet(Server.Account me, Request req) throws Exception {
        Room room = room(req.getInt("id"));
        if (room == null) {
            return Server.fail("No such chat room.");
        }
        JSONArray nlp = new JSONArray();
        for (Message m : room.messages) {
            if (m.sender == room.talker && m.text != null && room.talker.profile.optBoolean("nlpOn")) {
                nlp.put(new JSONObject().put("time", m.createTime.substring(11, 16)).put("score", score(List.of(m.text))));
            }
        }
        return Server.ok().put("chatRoom", roomJson(room, me)).put("ja_nlp", nlp);
    }

    /** The participant's room of that id, or null. */
    Room room(Server.Account me, int id) {
        Room room = room(id);
        return room != null && (room.cp == me || room.talker == me) ? room : null;
    }

    Room room(int id) {
        return id >= 1 && id <= rooms.size() ? rooms.get(id - 1) : null;
    }

    Room roomOf(ChatRequest r) {
        for (Room room : rooms) {
            if (room.request == r) {
                return room;
            }
        }
        return null;
    }

    /** The room as the viewer's app reads it. */
    JSONObject roomJson(Room room, Server.Account viewer) throws Exception {
        JSONObject j = new JSONObject().put("id", room.id).put("title", room.title).put("titleCP", room.titleCP)
                .put("titleListMe", viewer == room.cp ? room.titleCP : room.title).put("createTime", room.createTime)
                .put("CP", server.userJson(room.cp)).put("talker", server.userJson(room.talker)).put("isCons", room.isCons)
                .put("status", room.status).put("chatLanCP", room.lanCP).put("chatLanTalker", room.lanTalker)
                .put("publicCP", room.publicCP).put("publicTalker", room.publicTalker)
                .put("duration", room.duration).put("mins", String.valueOf(room.mins))
                .put("stCP", room.stCP).put("stTalker", room.stTalker).put("ratingCP", room.ratingCP).put("ratingTalker", room.ratingTalker)
                .put("cpEarnSession", room.session).put("cpEarnTip", room.tip).put("talkerPaySession", room.session)
                .put("talkerPayCRSF", room.crsf).put("talkerPayTotal", room.session + room.tip + room.crsf).put("qponDeduction", 0)
                .put("durationLO", room.durationLO).put("linkOutBy", room.linkOutBy)
                .put("OR", room.request.or == null ? null : server.openRequests.orJson(room.request.or, viewer))
                .put("likeCount", room.likes.size()).put("viewCount", room.viewCount).put("isLike", room.likes.contains(viewer) ? 1 : 0);
        JSONArray tags = new JSONArray();
        for (int id : room.talkerTagIds) {
            JSONObject tag = server.home.option(id, "AR_TagTopics", "AR_TagEmotion", "AR_TagPT");
            tags.put(tag != null ? tag : new JSONObject().put("id", id));
        }
        j.put("ar_talkerTag", tags).put("ar_tag", tags);
        if (room.booking != null) {
            Consult.Booking b = room.booking;
            j.put("consBooking", new JSONObject().put("id", b.id).put("userId", b.client.id).put("consId", b.cons.id)
                    .put("time", b.time).put("timeName", b.time.substring(11, 16)).put("createTime", b.createTime));
        }
        // The consultant's evaluation of the room (Consult), for the consultant only.
        JSONObject evaluation = viewer == room.cp ? server.consult.evaluationJson(room) : null;
        if (evaluation != null) {
            j.put("consEvalu", evaluation);
        }
        return j;
    }

    // ---------------------------------------------------------------- messages

    /** A text message, or an image message (imgFN); translated for the receiver when translation is on. */
    JSONObject msgCreate(Server.Account me, Request req) throws Exception {
        Room room = room(me, req.getInt("chatRoomId"));
        if (room == null || !room.status.equals("chatting")) {
            return Server.fail("This chat is not on.");
        }
        Message m = new Message();
        if (req.has("imgFN")) {
            m.imgFN = req.get("imgFN");
        } else if (req.get("text").trim().isEmpty()) {
            return Server.fail("Please enter text.");
        } else {
            m.text = req.get("text");
            m.trsText = translation(room, me, m.text);
        }
        add(room, me, m);
        return Server.ok();
    }

    /** Speech to text of a voice message, in its speaker's chat language. */
    JSONObject voiceCheck(Server.Account me, Request req) throws Exception {
        Room room = room(me, req.getInt("chatRoomId"));
        byte[] voice = server.uploads.get("upload/voice/" + req.get("voiceFN"));
        if (room == null || voice == null) {
            return Server.fail("No such voice message.");
        }
        String lan = me == room.cp ? room.lanCP : room.lanTalker;
        return Server.ok().put("navText", "[" + (lan.isEmpty() ? "" : lan + " ") + "speech, " + Math.round(seconds(voice)) + " s]");
    }

    /** A voice message; its text (navText), when given, is translated for the receiver. */
    JSONObject voiceCreate(Server.Account me, Request req) throws Exception {
        Room room = room(me, req.getInt("chatRoomId"));
        byte[] voice = server.uploads.get("upload/voice/" + req.get("voiceFN"));
        if (room == null || !room.status.equals("chatting") || voice == null) {
            return Server.fail("This voice message can't be sent.");
        }
        Message m = new Message();
        m.voiceFN = req.get("voiceFN");
        m.duration = seconds(voice);
        if (req.has("navText")) {
            m.text = req.get("navText");
            m.trsText = translation(room, me, m.text);
        }
        add(room, me, m);
        return Server.ok();
    }

    void add(Room room, Server.Account sender, Message m) {
        m.id = ++messageCount;
        m.room = room;
        m.sender = sender;
        room.messages.add(m);
    }

    JSONObject msgJson(Message m, Server.Account viewer) throws Exception {
        boolean noted = false;
        for (Note n : notes) {
            noted |= n.msg == m && n.user == viewer;
        }
        int since = m.room.startTime == null ? 0 : Math.max(0, seconds(m.room.startTime, m.createTime));
        return new JSONObject().put("id", m.id).put("createTime", m.createTime).put("senderId", m.sender.id)
                .put("chatRoomId", m.room.id).put("Username", m.sender.username)
                .put("dHMS", String.format("%02d:%02d:%02d", since / 3600, since % 3600 / 60, since % 60))
                .put("text", m.text).put("trsText", m.trsText).put("imgFN", m.imgFN).put("voiceFN", m.voiceFN)
                .put("type", m.voiceFN != null ? "voice" : "text").put("duration", m.duration).put("isNoted", noted);
    }

    /** The text in the other side's language when translation is on and the languages differ, else null. */
    String translation(Room room, Server.Account sender, String text) {
        String to = sender == room.cp ? room.lanTalker : room.lanCP;
        return room.doTrans && !room.lanCP.equals(room.lanTalker) ? translate(text, to) : null;
    }

    static String translate(String text, String lanCode) {
        return "[" + lanCode + "] " + text;
    }

    /** Translates each ja_navText[] into dstLng. */
    JSONObject dictGet(Server.Account me, Request req) throws Exception {
        if (req.get("callFor").equals("pcTrs")) {
            return server.pastChats.translateHistory(me, req);
        }
        JSONArray dict = new JSONArray();
        List<String> texts = req.fields.getOrDefault("ja_navText[]", List.of());
        for (String text : texts) {
            dict.put(new JSONObject().put("trsText", translate(text, req.get("dstLng"))));
        }
        return Server.ok().put("ja_Dict", dict);
    }

    // ---------------------------------------------------------------- consultants' notices

    /** The client's oldest unanswered reminder that the room's consultant wrote about them, shown when their chat starts. */
    JSONObject consNotifyCheck(Server.Account me, Request req) throws Exception {
        Room room = room(me, req.getInt("chatRoomId"));
        if (room == null) {
            return Server.fail("This chat room is not yours.");
        }
        for (Consult.Remind r : server.consult.reminds) {
            if (me == room.talker && r.room.cp == room.cp && r.room.talker == me && r.reply == null) {
                return Server.ok().put("consNotify", new JSONObject().put("id", r.id).put("context", r.context));
            }
        }
        return Server.ok();
    }

    JSONObject consNotifyReply(Server.Account me, Request req) throws Exception {
        int id = req.getInt("id");
        Consult.Remind r = id >= 1 && id <= server.consult.reminds.size() ? server.consult.reminds.get(id - 1) : null;
        if (r == null || r.room.talker != me) {
            return Server.fail("No such notice.");
        }
        r.reply = req.get("reply");
        return Server.ok();
    }

    // ---------------------------------------------------------------- notes

    JSONObject noteCreate(Server.Account me, Request req) throws Exception {
        Message m = null;
        for (Room room : rooms) {
            for (Message each : room.messages) {
                if (each.id == req.getInt("msgId") && (room.cp == me || room.talker == me)) {
                    m = each;
                }
            }
        }
        if (m == null) {
            return Server.fail("No such message.");
        }
        note(me, m, req.get("text"));
        return Server.ok();
    }

    JSONObject noteAddAll(Server.Account me, Request req) throws Exception {
        Room room = room(me, req.getInt("chatRoomId"));
        if (room == null) {
            return Server.fail("This chat room is not yours.");
        }
        for (Message m : room.messages) {
            note(me, m, "");
        }
        return Server.ok();
    }

    /** Notes the message for the user, once. */
    void note(Server.Account user, Message m, String text) {
        for (Note n : notes) {
            if (n.user == user && n.msg == m) {
                return;
            }
        }
        Note n = new Note();
        n.id = notes.isEmpty() ? 1 : notes.get(notes.size() - 1).id + 1;
        n.user = user;
        n.msg = m;
        n.text = text;
        notes.add(n);
    }

    // ---------------------------------------------------------------- the end

    /**
     * Keeps one side's evaluation of an ended chat. The talker also pays it, then: the chat's
     * minutes from the quota (consultations) and the rest in Qoins, which the partner earns less
     * the service fee (crsf).
     */
    JSONObject endChat(Server.Account me, Request req, boolean asCP) throws Exception {
        Room room = room(me, req.getInt("chatRoomId"));
        if (room == null || (asCP ? room.cp : room.talker) != me || !room.status.equals("end")) {
            return Server.fail("This chat has not ended.").put("errorCode", "noRoom");
        }
        int total = room.session + room.tip + room.crsf;
        if (!asCP && !room.paid && Server.chatBalance(me) < total) {
            return Server.fail("Not enough Qoins to pay for this chat.").put("errorCode", "noQoins")
                    .put("qoinsPrePay", Server.chatBalance(me)).put("qoinsToPay", total);
        }
        String role = asCP ? "CP" : "Talker";
        int rating = req.getInt(asCP ? "ratingTalker" : "ratingCP");
        if (asCP) {
            room.ratingTalker = rating;
            room.publicCP = req.getInt("publicCP");
            room.titleCP = req.has("titleCP") ? req.get("titleCP") : room.titleCP;
            room.cpDone = true;
        } else {
            room.ratingCP = rating;
            room.publicTalker = req.getInt("publicTalker");
            room.title = req.has("chatTitle") ? req.get("chatTitle") : room.title;
            room.talkerDone = true;
        }
        String st = req.get("st" + role), model = req.get("model" + role), advice = req.get("advice" + role);
        String sysfb = req.has("sysfb" + role) ? req.get("sysfb" + role) : null;
        if (asCP) {
            room.stCP = st;
            room.modelCP = model;
            room.adviceCP = advice;
            room.sysfbCP = sysfb;
        } else {
            room.stTalker = st;
            room.modelTalker = model;
            room.adviceTalker = advice;
            room.sysfbTalker = sysfb;
        }
        for (String id : req.fields.getOrDefault("talkerTagId[]", List.of())) {
            room.talkerTagIds.add(Integer.parseInt(id));
        }
        if (!asCP && rating > 0) {
            // The partner's rating is the average of the ratings talkers gave.
            int count = room.cp.profile.optInt("ratingCount");
            room.cp.profile.put("rating", Math.round((room.cp.profile.optInt("rating") * count + rating) / (float) (count + 1)))
                    .put("ratingCount", count + 1);
        }
        if (!asCP && !room.paid) {
            pay(room);
        }
        return Server.ok();
    }

    void pay(Room room) throws Exception {
        room.paid = true;
        int total = room.session + room.tip + room.crsf;
        if (room.quotaMins > 0) {
            server.consult.spend(room.talker, room.quotaMins, new JSONObject().put("chatRoomId", room.id)
                    .put("consName", room.cp.username).put("spentTime", room.quotaMins));
        }
        if (total > 0) {
            server.record(room.talker.chat, "spent", total, new JSONObject().put("chat", room.session)
                    .put("crsf", room.crsf).put("tip", room.tip).put("total", total).put("chatRoomId", room.id));
            server.record(room.cp.earned, "fromChat", room.session + room.tip, new JSONObject()
                    .put("chatRoom", roomJson(room, room.cp)).put("createTime", room.endTime)
                    .put("durationName", room.mins + " " + lan("en_575")).put("session", room.session)
                    .put("tip", room.tip).put("crsf", room.crsf).put("total", room.session + room.tip));
        }
    }

    /** Ended chats whose end screen `me` left unfinished, on the given side (User_Notify's ar_CPCO / ar_talkerCO). */
    JSONArray unfinished(Server.Account me, boolean asCP) throws Exception {
        JSONArray list = new JSONArray();
        for (Room room : rooms) {
            if (room.status.equals("end") && room.startTime != null
                    && (asCP ? room.cp == me && !room.cpDone : room.talker == me && !room.talkerDone)) {
                list.put(roomJson(room, me));
            }
        }
        return list;
    }

    // ---------------------------------------------------------------- rules

    /**
     * Minutes the payer can pay the partner for: the quota's minutes (consultations) and the Qoins
     * at the partner's rate (cost, Qoins a minute); MAX_VALUE for a free partner.
     */
    long payableMinutes(Server.Account payer, Server.Account partner) throws Exception {
        return payableSeconds(payer, partner) / 60;
    }

    /** The minutes of quota the account can still use in consultations: its company's, then its own. */
    int quotaLeft(Server.Account a) throws Exception {
        return Math.max(0, server.money.quotaComp(a).getInt("remain")) + Math.max(0, Server.quotaRemain(a));
    }

    long payableSeconds(Server.Account payer, Server.Account partner) throws Exception {
        int cost = partner.profile.optInt("cost");
        long quota = partner.profile.has("consData") ? quotaLeft(payer) * 60L : 0;
        return cost <= 0 ? Integer.MAX_VALUE * 60L : quota + Math.max(0, Server.chatBalance(payer)) * 60L / cost;
    }

    /** The longest a chat may run, in seconds (data.json "chats"). */
    int maxSeconds() throws Exception {
        return server.data.getJSONObject("chats").getInt("maxSeconds");
    }

    String firstLanguage(Server.Account a) {
        JSONArray lans = a.profile.optJSONArray("ar_lan");
        return lans == null || lans.length() == 0 ? "" : lans.optJSONObject(0).optString("code");
    }

    List<String> talkerTexts(Room room) {
        List<String> texts = new ArrayList<>();
        for (Message m : room.messages) {
            if (m.sender == room.talker && m.text != null) {
                texts.add(m.text);
            }
        }
        return texts;
    }

    /** The texts' sentiment, -1..1: (positive words - negative words) / (both), 0 without any. */
    double score(List<String> texts) throws Exception {
        String positives = " " + server.data.getJSONObject("chats").getString("positiveWords") + " ";
        String negatives = " " + server.data.getJSONObject("chats").getString("negativeWords") + " ";
        int positive = 0, negative = 0;
        for (String text : texts) {
            for (String word : text.toLowerCase().split("[^\\p{L}']+")) {
                positive += positives.contains(" " + word + " ") ? 1 : 0;
                negative += negatives.contains(" " + word + " ") ? 1 : 0;
            }
        }
        return positive + negative == 0 ? 0 : (positive - negative) / (double) (positive + negative);
    }

    /**
     * The length in seconds of an MPEG-4 recording, from its movie header (mvhd: timescale and
     * duration); 0 when it has none.
     */
    static double seconds(byte[] file) {
        for (int i = 4; i + 24 < file.length; i++) {
            if (file[i] == 'm' && file[i + 1] == 'v' && file[i + 2] == 'h' && file[i + 3] == 'd') {
                java.nio.ByteBuffer b = java.nio.ByteBuffer.wrap(file, i + 4, file.length - i - 4);
                boolean wide = b.get() == 1;
                b.position(b.position() + 3 + (wide ? 16 : 8));
                long scale = b.getInt() & 0xffffffffL, length = wide ? b.getLong() : b.getInt() & 0xffffffffL;
                return scale == 0 ? 0 : length / (double) scale;
            }
        }
        return 0;
    }

    static int secondsSince(String time) throws Exception {
        return seconds(time, Server.now());
    }

    static int seconds(String from, String to) throws Exception {
        return (int) ((Server.date(to).getTime() - Server.date(from).getTime()) / 1000);
    }

    String lan(String key) throws Exception {
        return server.data.getJSONObject("User_GetOptions").getJSONObject("lanApp").getString(key);
    }
}
