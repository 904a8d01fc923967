// Part of the stand-in backend (see Server.java): open requests with their comments and replies,
// the notification list and its call messages, and users' videos. An open request stays open for
// "hoursOpen" hours (data.json "openRequests"); after that it is listed among the moods. Some
// past requests and videos of the seeded accounts are seed data there too.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class OpenRequests {
    final Server server;
    final List<OpenRequest> openRequests = new ArrayList<>();
    final List<Comment> comments = new ArrayList<>();
    final List<Video> videos = new ArrayList<>();
    final int hoursOpen;
    int videoIds;

    static class OpenRequest {
        int id;
        Server.Account creator;
        String feel, createTime = Server.now();
        final List<Integer> tagIds = new ArrayList<>();
        /** The accounts that gave it a flower (a like), by id: true when given anonymously. */
        final Map<Integer, Boolean> likes = new LinkedHashMap<>();
        /** The accounts that hid it from their lists. */
        final Set<Integer> hiddenBy = new HashSet<>();
        boolean commentable = true;
    }

    /** A comment on an open request, or with a parent a reply to that comment. */
    static class Comment {
        int id;
        OpenRequest or;
        Comment parent;
        Server.Account creator;
        String content, createTime = Server.now();
        final Set<Integer> likes = new HashSet<>();
    }

    static class Video {
        int id, clicks;
        Server.Account owner;
        String title, link, coverFN, createTime = Server.now();
    }

    OpenRequests(Server server) throws Exception {
        this.server = server;
        JSONObject data = server.data.getJSONObject("openRequests");
        hoursOpen = data.getInt("hoursOpen");
        JSONArray seeds = data.getJSONArray("seed");
        for (int i = 0; i < seeds.length(); i++) {
            JSONObject seed = seeds.getJSONObject(i);
            OpenRequest or = add(server.byEmail(seed.getString("creator")), seed.getString("feel"));
            or.createTime = seed.getString("createTime");
            for (int t = 0; t < seed.getJSONArray("tagIds").length(); t++) {
                or.tagIds.add(seed.getJSONArray("tagIds").getInt(t));
            }
        }
        JSONArray seedVideos = data.getJSONArray("videos");
        for (int i = 0; i < seedVideos.length(); i++) {
            JSONObject seed = seedVideos.getJSONObject(i);
            Video v = new Video();
            v.id = ++videoIds;
            v.owner = server.byEmail(seed.getString("owner"));
            v.title = seed.getString("title");
            v.link = seed.getString("link");
            v.coverFN = "";
            v.clicks = seed.getInt("clicks");
            v.createTime = seed.getString("createTime");
            videos.add(v);
        }
        server.handlers.put("OpenRequest_Create", this::create);
        server.handlers.put("OpenRequest_List", (me, req) -> list(me, req, false));
        server.handlers.put("OpenRequest_ListExp", (me, req) -> list(me, req, true));
        server.handlers.put("OpenRequest_Like", this::like);
        server.handlers.put("OpenRequest_Hide", this::hide);
        server.handlers.put("OR_Commentable", this::commentable);
        server.handlers.put("ORMsg_List", this::commentList);
        server.handlers.put("ORMsg_Create", (me, req) -> comment(me, req.getInt("orId"), 0, req.get("content")));
        server.handlers.put("ORMsgReply_List", this::replyList);
        server.handlers.put("ORMsgReply_Create", (me, req) -> comment(me, 0, req.getInt("orMsgId"), req.get("content")));
        server.handlers.put("ORMsg_Like", (me, req) -> likeComment(me, req.getInt("orMsgId")));
        server.handlers.put("ORMsgReply_Like", (me, req) -> likeComment(me, req.getInt("orMsgReplyId")));
        server.handlers.put("Notification_List", this::notificationList);
        server.handlers.put("BellNotify_Create", this::bellNotify);
        server.handlers.put("Bell_Unlock", this::bellUnlock);
        server.handlers.put("Video_List", (me, req) -> Server.ok().put("ja_video",
                videos(server.byId(req.getInt("objId")), req.get("timeOrder"), req.get("clickOrder"))));
        server.handlers.put("Video_UploadCover", this::uploadCover);
        server.handlers.put("Video_Create", this::videoCreate);
        server.handlers.put("Video_Update", this::videoUpdate);
        server.handlers.put("Video_Delete", this::videoDelete);
        server.handlers.put("Video_Click", this::videoClick);
    }

    // ---------------------------------------------------------------- open requests

    OpenRequest add(Server.Account creator, String feel) {
        OpenRequest or = new OpenRequest();
        or.id = openRequests.size() + 1;
        or.creator = creator;
        or.feel = feel;
        openRequests.add(or);
        return or;
    }

    OpenRequest byId(int id) {
        return id > 0 && id <= openRequests.size() ? openRequests.get(id - 1) : null;
    }

    /** Seconds left before the request closes; 0 or less once it is a mood. */
    long secondsLeft(OpenRequest or) throws Exception {
        long created = Server.date(or.createTime).getTime();
        return (created + hoursOpen * 3600_000L - System.currentTimeMillis()) / 1000;
    }

    /** The open requests (or with expired the moods) that `me` has not hidden, newest first. */
    List<OpenRequest> visible(Server.Account me, boolean expired) throws Exception {
        List<OpenRequest> list = new ArrayList<>();
        for (int i = openRequests.size() - 1; i >= 0; i--) {
            OpenRequest or = openRequests.get(i);
            if (!or.hiddenBy.contains(me.id) && (secondsLeft(or) <= 0) == expired) {
                list.add(or);
            }
        }
        return list;
    }

    /** The request as the app's OpenRequest.setByJO reads it, seen by `me`. */
    JSONObject orJson(OpenRequest or, Server.Account me) throws Exception {
        JSONArray tags = new JSONArray();
        for (int tagId : or.tagIds) {
            tags.put(server.home.option(tagId, "AR_TagTopics", "AR_TagEmotion"));
        }
        int calls = 0;
        for (Chats.ChatRequest r : server.chats.requests) {
            calls += r.or == or ? 1 : 0;
        }
        return new JSONObject().put("id", or.id).put("creator", server.userJson(or.creator))
                .put("createTime", or.createTime).put("secCountDown", Math.max(0, secondsLeft(or))).put("ar_tag", tags).put("feel", or.feel)
                .put("isLike", or.likes.containsKey(me.id) ? 1 : 0).put("likeCount", or.likes.size())
                .put("replyCount", topComments(or).size()).put("callCount", calls)
                .put("commentable", or.commentable ? 1 : 0);
    }

    JSONObject create(Server.Account me, Request req) throws Exception {
        List<String> tagIds = req.fields.getOrDefault("tagId[]", Collections.emptyList());
        String feel = req.get("feel").trim();
        int maxChars = server.data.getJSONObject("User_GetOptions").getJSONObject("jo_sysConfig").getInt("OR_feelMaxChar");
        if (me.guest) {
            return Server.fail("Guests cannot post open requests.");
        }
        if (tagIds.isEmpty() || tagIds.size() > 3) {
            return Server.fail("Please choose 1 to 3 tags.");
        }
        if (feel.length() > maxChars) {
            return Server.fail("Please write at most " + maxChars + " characters.");
        }
        for (String tagId : tagIds) {
            if (server.home.option(Integer.parseInt(tagId), "AR_TagTopics", "AR_TagEmotion") == null) {
                return Server.fail("Unknown tag " + tagId + ".");
            }
        }
        OpenRequest or = add(me, feel);
        for (String tagId : tagIds) {
            or.tagIds.add(Integer.parseInt(tagId));
        }
        return Server.ok();
    }

    JSONObject list(Server.Account me, Request req, boolean expired) throws Exception {
        JSONArray page = new JSONArray();
        for (OpenRequest or : req.page(visible(me, expired))) {
            page.put(orJson(or, me));
        }
        return Server.ok().put("ar_OR", page);
    }

    /** A flower, public unless the request carries "anonymous"; the creator is told. */
    JSONObject like(Server.Account me, Request req) throws Exception {
        OpenRequest or = byId(req.getInt("orId"));
        if (or == null) {
            return Server.fail("This open request is gone.");
        }
        if (or.likes.containsKey(me.id)) {
            return Server.fail("You gave it a flower already.");
        }
        boolean anonymous = req.has("anonymous");
        or.likes.put(me.id, anonymous);
        if (or.creator != me) {
            Server.Notice n = server.notify(or.creator, anonymous ? null : me, "regular",
                    (anonymous ? "Someone" : me.username) + " gave your open request a flower.", "pnLike");
            n.extra.put("orId", or.id);
        }
        return Server.ok().put("isLike", true).put("likeCount", or.likes.size());
    }

    JSONObject hide(Server.Account me, Request req) throws Exception {
        OpenRequest or = byId(req.getInt("orId"));
        if (or == null) {
            return Server.fail("This open request is gone.");
        }
        or.hiddenBy.add(me.id);
        return Server.ok();
    }

    JSONObject commentable(Server.Account me, Request req) throws Exception {
        OpenRequest or = byId(req.getInt("orId"));
        if (or == null || or.creator != me) {
            return Server.fail("Only its creator can open or close the comments.");
        }
        or.commentable = !or.commentable;
        return Server.ok().put("OR", orJson(or, me));
    }

    // ---------------------------------------------------------------- comments and replies

    List<Comment> topComments(OpenRequest or) {
        List<Comment> list = new ArrayList<>();
        for (Comment c : comments) {
            if (c.or == or && c.parent == null) {
                list.add(c);
            }
        }
        return list;
    }

    JSONObject commentJson(Comment c, Server.Account me) throws Exception {
        int replies = 0;
        for (Comment r : comments) {
            replies += r.parent == c ? 1 : 0;
        }
        return new JSONObject().put("id", c.id).put("orMsgId", c.parent == null ? 0 : c.parent.id)
                .put("replyCount", replies).put("likeCount", c.likes.size())
                .put("isLike", c.likes.contains(me.id) ? 1 : 0).put("content", c.content)
                .put("createTime", c.createTime).put("creator", server.userJson(c.creator));
    }

    JSONObject commentList(Server.Account me, Request req) throws Exception {
        OpenRequest or = byId(req.getInt("orId"));
        if (or == null) {
            return Server.fail("This open request is gone.");
        }
        JSONArray list = new JSONArray();
        for (Comment c : topComments(or)) {
            list.put(commentJson(c, me));
        }
        return Server.ok().put("OR", orJson(or, me)).put("ja_OrMsg", list).put("msgCount", list.length());
    }

    JSONObject replyList(Server.Account me, Request req) throws Exception {
        Comment parent = comment(req.getInt("orMsgId"));
        if (parent == null) {
            return Server.fail("This comment is gone.");
        }
        JSONArray list = new JSONArray();
        for (Comment r : comments) {
            if (r.parent == parent) {
                list.put(commentJson(r, me));
            }
        }
        return Server.ok().put("ja_OrMsgReply", list);
    }

    Comment comment(int id) {
        return id > 0 && id <= comments.size() ? comments.get(id - 1) : null;
    }

    /** A comment on the request orId, or (orId 0) a reply to the comment parentId. */
    JSONObject comment(Server.Account me, int orId, int parentId, String content) throws Exception {
        Comment parent = comment(parentId);
        OpenRequest or = parent != null ? parent.or : byId(orId);
        if (or == null || (orId == 0 && (parent == null || parent.parent != null))) {
            return Server.fail("This open request or comment is gone.");
        }
        if (!or.commentable) {
            return Server.fail("Comments on this open request are closed.");
        }
        if (content.trim().isEmpty()) {
            return Server.fail("Please write something.");
        }
        Comment c = new Comment();
        c.id = comments.size() + 1;
        c.or = or;
        c.parent = parent;
        c.creator = me;
        c.content = content.trim();
        comments.add(c);
        Server.Account to = parent == null ? or.creator : parent.creator;
        if (to != me) {
            server.notify(to, me, "ORMsg", me.username + (parent == null ? " commented on your open request: "
                    : " replied to your comment: ") + c.content, "pnOR").extra.put("orId", or.id);
        }
        return Server.ok().put(parent == null ? "ORMsg" : "orMsgReply", commentJson(c, me));
    }

    JSONObject likeComment(Server.Account me, int id) throws Exception {
        Comment c = comment(id);
        if (c == null) {
            return Server.fail("This comment is gone.");
        }
        if (!c.likes.add(me.id)) {
            return Server.fail("You like it already.");
        }
        if (c.creator != me) {
            server.notify(c.creator, me, "ORMsg", me.username + " likes your comment: " + c.content, "pnLike")
                    .extra.put("orId", c.or.id);
        }
        return Server.ok().put("isLike", 1);
    }

    // ---------------------------------------------------------------- notifications

    /** The app's Noti object for the notice, as its receiver `me` sees it. */
    JSONObject noticeJson(Server.Notice n, Server.Account me) throws Exception {
        boolean locked = n.extra.optInt("isLock") == 1;
        JSONObject sender = n.from == null
                ? new JSONObject().put("Id", 1).put("Username", "SpaQall").put("photoFN", "spaqall")
                : server.userJson(n.from);
        JSONObject jo = new JSONObject().put("id", n.id).put("createTime", n.time).put("type", n.type)
                .put("message", locked ? "A locked reply: unlock it to read it." : n.message)
                .put("sender", sender).put("seen", n.seen ? 1 : 0).put("isLock", locked ? 1 : 0);
        for (Server.Notice reply : server.notices) {
            if (reply.extra.optInt("replyForId") == n.id) {
                jo.put("msgReplied", noticeJson(reply, me));
            }
        }
        OpenRequest or = byId(n.extra.optInt("orId"));
        return or == null ? jo : jo.put("OR", orJson(or, me));
    }

    /** A page of my notifications, newest first; those listed are seen from then on. */
    JSONObject notificationList(Server.Account me, Request req) throws Exception {
        List<Server.Notice> mine = new ArrayList<>();
        for (int i = server.notices.size() - 1; i >= 0; i--) {
            if (server.notices.get(i).to == me) {
                mine.add(server.notices.get(i));
            }
        }
        JSONArray list = new JSONArray();
        for (Server.Notice n : req.page(mine)) {
            list.put(noticeJson(n, me));
            n.seen = true;
        }
        return Server.ok().put("ar_notification", list);
    }

    /**
     * A call message (type callMsg) to receiverId, or the reply (callMsgReply) to the call message
     * replyForId that its sender sent me; isLock=1 keeps the reply's text until its receiver pays.
     */
    JSONObject bellNotify(Server.Account me, Request req) throws Exception {
        Server.Account to = server.byId(req.getInt("receiverId"));
        String type = req.get("type");
        if (to == null || req.get("title").trim().isEmpty()) {
            return Server.fail("Please write a message to someone.");
        }
        if (type.equals("callMsgReply")) {
            Server.Notice call = notice(req.getInt("replyForId"));
            if (call == null || call.to != me || call.from != to || !call.type.equals("callMsg")) {
                return Server.fail("This call message cannot be answered.");
            }
            for (Server.Notice reply : server.notices) {
                if (reply.extra.optInt("replyForId") == call.id) {
                    return Server.fail("You answered this call message already.");
                }
            }
        } else if (!type.equals("callMsg")) {
            return Server.fail("Unknown message type.");
        }
        Server.Notice n = server.notify(to, me, type, (req.get("title") + " " + req.get("context")).trim());
        n.extra.put("isLock", req.getInt("isLock")).put("replyForId", req.getInt("replyForId"));
        return Server.ok();
    }

    Server.Notice notice(int id) {
        return id > 0 && id <= server.notices.size() ? server.notices.get(id - 1) : null;
    }

    /** Unlocks my locked reply for unlockQoins chat Qoins, recorded as "other". */
    JSONObject bellUnlock(Server.Account me, Request req) throws Exception {
        int id = req.getInt("notiId"), cost = server.data.getJSONObject("User_GetOptions")
                .getJSONObject("jo_sysConfig").getInt("unlockQoins");
        Server.Notice n = notice(id);
        if (n == null || n.to != me || n.extra.optInt("isLock") != 1) {
            return Server.fail("There is nothing to unlock.");
        }
        if (Server.chatBalance(me) < cost) {
            return Server.fail("Not enough Qoins.");
        }
        server.record(me.chat, "other", cost, new JSONObject().put("value", cost).put("createTime", Server.now())
                .put("name", "Unlock a reply from " + n.from.username));
        n.extra.put("isLock", 0);
        return Server.ok().put("bellMsg", noticeJson(n, me));
    }

    // ---------------------------------------------------------------- videos

    JSONObject videoJson(Video v) throws Exception {
        return new JSONObject().put("id", v.id).put("createTime", v.createTime).put("userId", v.owner.id)
                .put("title", v.title).put("link", v.link).put("coverFN", v.coverFN).put("clickCount", v.clicks);
    }

    /** The owner's videos, newest first unless timeOrder is ASC or a clickOrder is given. */
    JSONArray videos(Server.Account owner, String timeOrder, String clickOrder) throws Exception {
        List<Video> list = new ArrayList<>();
        for (Video v : videos) {
            if (v.owner == owner) {
                list.add(0, v);
            }
        }
        if (timeOrder.equals("ASC")) {
            Collections.reverse(list);
        }
        if (!clickOrder.isEmpty()) {
            list.sort((a, b) -> clickOrder.equals("ASC") ? a.clicks - b.clicks : b.clicks - a.clicks);
        }
        JSONArray ja = new JSONArray();
        for (Video v : list) {
            ja.put(videoJson(v));
        }
        return ja;
    }

    Video video(Server.Account me, int id) {
        for (Video v : videos) {
            if (v.id == id && (me == null || v.owner == me)) {
                return v;
            }
        }
        return null;
    }

    JSONObject uploadCover(Server.Account me, Request req) throws Exception {
        byte[] file = req.files.get("myfile[]");
        return file == null || file.length == 0 ? Server.fail("Please choose a picture.")
                : Server.ok().put("fileName", server.store("videoCover", file));
    }

    /** Fills the video from the request's title, link and coverFN; null when they are fine. */
    JSONObject fill(Video v, Request req) throws Exception {
        String cover = req.get("coverFN");
        if (req.get("title").trim().isEmpty() || req.get("link").trim().isEmpty()) {
            return Server.fail("Please give a title and a link.");
        }
        if (!cover.isEmpty() && !server.uploads.containsKey("upload/videoCover/" + cover)) {
            return Server.fail("This cover was not uploaded.");
        }
        v.title = req.get("title").trim();
        v.link = req.get("link").trim();
        v.coverFN = cover;
        return null;
    }

    /** Adds a video, within the count the membership allows: 50 with "badge", 15 with "exposure", else 1. */
    JSONObject videoCreate(Server.Account me, Request req) throws Exception {
        String functions = String.valueOf(server.userJson(me).optJSONArray("ja_memberFunc"));
        int count = 0;
        for (Video v : videos) {
            count += v.owner == me ? 1 : 0;
        }
        if (count >= (functions.contains("\"badge\"") ? 50 : functions.contains("\"exposure\"") ? 15 : 1)) {
            return Server.fail("Your membership allows no more videos.");
        }
        Video v = new Video();
        JSONObject refused = fill(v, req);
        if (refused != null) {
            return refused;
        }
        v.id = ++videoIds;
        v.owner = me;
        videos.add(v);
        return Server.ok();
    }

    JSONObject videoUpdate(Server.Account me, Request req) throws Exception {
        Video v = video(me, req.getInt("videoId"));
        if (v == null) {
            return Server.fail("This video is not yours.");
        }
        JSONObject refused = fill(v, req);
        return refused != null ? refused : Server.ok();
    }

    JSONObject videoDelete(Server.Account me, Request req) throws Exception {
        List<Video> chosen = new ArrayList<>();
        for (String id : req.fields.getOrDefault("videoId[]", Collections.emptyList())) {
            Video v = video(me, Integer.parseInt(id.trim()));
            if (v == null) {
                return Server.fail("Video " + id + " is not yours.");
            }
            chosen.add(v);
        }
        if (chosen.isEmpty()) {
            return Server.fail("Please choose the videos to delete.");
        }
        videos.removeAll(chosen);
        return Server.ok();
    }

    JSONObject videoClick(Server.Account me, Request req) throws Exception {
        Video v = video(null, req.getInt("videoId"));
        if (v == null) {
            return Server.fail("This video is gone.");
        }
        v.clicks++;
        return Server.ok();
    }
}
