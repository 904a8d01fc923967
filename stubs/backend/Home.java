// Part of the stand-in backend (see Server.java): the home tab, search, profiles, the my tab and
// profile editing, and what they list (marquee messages, from data.json "home"), the consultant
// lists of Act_IT, the codes and registrations of external consumption, and EAP applications. The
// seeded accounts' photos are the files in photos/ beside this file, served where the app loads them.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

class Home {
    final Server server;
    final List<SearchRecord> searchRecords = new ArrayList<>();
    /** Codes given by ConsApply_Create, and what ConsumeReg_Create registered with them. */
    final List<ConsApply> codes = new ArrayList<>();
    final List<JSONObject> consumeRegs = new ArrayList<>();
    /** EAP applications, as sent, with the applicant's userId and the createTime. */
    final List<JSONObject> eapRequests = new ArrayList<>();

    /** A keyword the account searched for, per type (people or chat). */
    static class SearchRecord {
        int id;
        Server.Account owner;
        String type, keyWord;
    }

    /** A one-use code for registering one external consumption of a consultation type. */
    static class ConsApply {
        Server.Account owner;
        int typeId;
        String code;
        boolean used;
        /** For a visit to a partner office (Act_Office): the city asked for, and the office that registered the visit. */
        int cityId;
        String time = Server.now();
        JSONObject office;
    }

    Home(Server server) throws Exception {
        this.server = server;
        JSONArray seeds = server.data.getJSONArray("accounts");
        for (int i = 0; i < seeds.length(); i++) {
            Server.Account a = server.byEmail(seeds.getJSONObject(i).getString("email"));
            JSONArray tags = a.profile.optJSONArray("ar_tag");
            for (int t = 0; tags != null && t < tags.length(); t++) {
                tags.put(t, option(tags.getInt(t), "AR_TagTopics", "AR_TagEmotion", "AR_TagPT"));
            }
            JSONObject cons = a.profile.optJSONObject("consData");
            if (cons != null) {
                JSONArray cities = cons.getJSONArray("ja_city");
                for (int c = 0; c < cities.length(); c++) {
                    cities.put(c, option(cities.getInt(c), "ja_city"));
                }
                cons.put("userId", a.id).put("typeName", option(cons.getInt("typeId"), "ja_consType").getString("name"))
                        .put("consType", new String[]{"psy", "law", "HR", "insur", "health"}[cons.getInt("typeId") - 1]);
            }
            fill(a.profile);
            JSONArray photos = a.profile.optJSONArray("ar_photo");
            for (int p = 0; photos != null && p < photos.length(); p++) {
                String name = photos.getJSONObject(p).getString("photoFN");
                try (InputStream in = Home.class.getResourceAsStream("photos/" + name + ".png")) {
                    byte[] file = Server.readAll(in);
                    for (String suffix : new String[]{"", "_128", "_256", "_512"}) {
                        server.uploads.put("upload/userPhoto/" + name + suffix, file);
                    }
                }
            }
        }
        server.handlers.put("Home_Get", this::homeGet);
        server.handlers.put("Home_Refresh", this::homeRefresh);
        server.handlers.put("User_UpdateBool", this::updateBool);
        server.handlers.put("Search2", this::search);
        server.handlers.put("SearchRecord_List", this::searchRecordList);
        server.handlers.put("SearchRecord_Delete", this::searchRecordDelete);
        server.handlers.put("SearchRecord_DeleteAll", this::searchRecordDeleteAll);
        server.handlers.put("User_Profile", this::profile);
        server.handlers.put("ChatComment_List", this::feedback);
        server.handlers.put("User_Follow", this::follow);
        server.handlers.put("User_getFF", this::fansAndFollowing);
        server.handlers.put("User_Block", this::block);
        server.handlers.put("User_Update", this::update);
        server.handlers.put("ConsUserProfile_Update", this::consUpdate);
        server.handlers.put("User_UploadPhoto", this::uploadPhoto);
        server.handlers.put("UserPhoto_Update", this::photoUpdate);
        server.handlers.put("UserPhoto_SetCover", this::photoCover);
        server.handlers.put("UserPhoto_Delete", this::photoDelete);
        server.handlers.put("Cons_ListByRating", (me, req) -> consultants(me, req, "rating"));
        server.handlers.put("Cons_ListByChatCount", (me, req) -> consultants(me, req, "chats"));
        server.handlers.put("ConsApply_Create", this::consApply);
        server.handlers.put("ConsumeReg_Create", this::consumeRegCreate);
        server.handlers.put("ConsumeReg_List", this::consumeRegList);
        server.handlers.put("EapActReq_Create", this::eapRequest);
    }

    // ---------------------------------------------------------------- home

    /** The home lists: users who show on home (homeShow 1) sorted several ways, my chat partners, case shares, marquee. */
    JSONObject homeGet(Server.Account me, Request req) throws Exception {
        JSONArray shares = new JSONArray();
        for (int i = server.consult.caseShares.size() - 1; i >= 0 && shares.length() < ROW; i--) {
            Consult.CaseShare cs = server.consult.caseShares.get(i);
            shares.put(new JSONObject().put("id", cs.id).put("createTime", cs.createTime).put("title", cs.title)
                    .put("context", cs.content).put("creator", view(cs.cons, me)));
        }
        JSONObject reply = homeRefresh(me, req);
        for (String key : new String[]{"ja_CP", "ja_recent", "ja_nice", "ja_chatMuch", "ja_chargeCP", "ja_recentChat"}) {
            reply.put(key, row(list(me, key), me));
        }
        return reply.put("ja_consShare", shares).put("ja_mqMsg", server.data.getJSONObject("home").getJSONArray("mqMsg"));
    }

    /** The lists that change most: open requests still open, users who share my tags, users who pick up at once (isAPU). */
    JSONObject homeRefresh(Server.Account me, Request req) throws Exception {
        JSONArray ors = new JSONArray();
        for (OpenRequests.OpenRequest or : server.openRequests.visible(me, false)) {
            if (ors.length() < ROW) {
                ors.put(server.openRequests.orJson(or, me));
            }
        }
        return Server.ok().put("ja_OR", ors)
                .put("ja_match", row(list(me, "ja_match"), me))
                .put("ja_activePickUp", row(list(me, "ja_activePickUp"), me));
    }

    /**
     * All the users of the home row under the key (the row shows the first ROW, the partner lists
     * page through them): those who show on home sorted several ways, or my chat partners.
     */
    List<Server.Account> list(Server.Account me, String key) {
        List<Server.Account> shown = people(me, a -> !isCons(a) && a.profile.optInt("homeShow", 1) == 1);
        switch (key) {
            case "ja_CP":
                return sorted(shown, a -> -a.lastSeen);
            case "ja_recent":
                return sorted(shown, a -> -a.id);
            case "ja_nice":
                return sorted(filter(shown, a -> rating(a) >= 4), a -> -rating(a));
            case "ja_chatMuch":
                return sorted(filter(shown, a -> chats(a) > 0), a -> -chats(a));
            case "ja_chargeCP":
                return filter(shown, a -> a.profile.optInt("cost") > 0);
            case "ja_match":
                return sorted(filter(shown, a -> sharedTags(a, me) > 0), a -> -sharedTags(a, me));
            case "ja_activePickUp":
                return sorted(filter(shown, a -> a.profile.optInt("isAPU") == 1), a -> -a.lastSeen);
        }
        List<Server.Account> partners = new ArrayList<>();
        for (int i = server.chats.rooms.size() - 1; i >= 0; i--) {
            Chats.Room room = server.chats.rooms.get(i);
            Server.Account other = room.cp == me ? room.talker : room.talker == me ? room.cp : null;
            if (other != null && !partners.contains(other)) {
                partners.add(other);
            }
        }
        return partners;
    }

    /** A home row holds at most ROW entries, the first of the list. */
    static final int ROW = 20;

    JSONArray row(List<Server.Account> list, Server.Account me) throws Exception {
        return users(list.subList(0, Math.min(ROW, list.size())), me);
    }

    // ---------------------------------------------------------------- search

    JSONObject search(Server.Account me, Request req) throws Exception {
        String keyWord = req.get("keyWord").trim(), key = keyWord.toLowerCase();
        String type = req.get("type");
        if (type.equals("chat")) {
            return searchChats(me, req, keyWord);
        }
        List<String> tagIds = req.fields.getOrDefault("tagId[]", new ArrayList<>());
        boolean all = req.get("tagLogicAnd").equals("and");
        String role = req.get("role");
        List<Server.Account> found = people(me, a -> {
            int tags = 0;
            for (String id : tagIds) {
                tags += hasTag(a, Integer.parseInt(id)) ? 1 : 0;
            }
            return (a.username.toLowerCase().contains(key) || a.profile.optString("more").toLowerCase().contains(key))
                    && (tagIds.isEmpty() || (all ? tags == tagIds.size() : tags > 0))
                    && (!req.has("countryId") || a.countryId == req.getInt("countryId"))
                    && (!role.equals("premiumCP") || !a.profile.isNull("memberPlan"))
                    && (!role.equals("freeUser") || a.profile.isNull("memberPlan"));
        });
        if (!req.get("ratingOrder").isEmpty()) {
            found = sorted(found, a -> req.get("ratingOrder").equals("asc") ? rating(a) : -rating(a));
        }
        record(me, type, keyWord);
        return Server.ok().put("ja_people", users(req.page(found), me));
    }

    /**
     * Ended chats both sides made public (with listMe: my own chats) whose title, partners or
     * messages hold keyWord and whose talker tags match tagId[], newest first unless timeOrder is
     * asc, or by their views (viewOrder) or likes (likeOrder).
     */
    JSONObject searchChats(Server.Account me, Request req, String keyWord) throws Exception {
        String key = keyWord.toLowerCase();
        List<String> tagIds = req.fields.getOrDefault("tagId[]", new ArrayList<>());
        boolean all = req.get("tagLogicAnd").equals("and");
        List<Chats.Room> found = new ArrayList<>();
        for (Chats.Room room : server.chats.rooms) {
            boolean shown = req.has("listMe") ? room.cp == me || room.talker == me
                    : room.status.equals("end") && room.publicCP == 1 && room.publicTalker == 1;
            StringBuilder text = new StringBuilder(room.title + "\n" + room.titleCP + "\n" + room.cp.username + "\n" + room.talker.username);
            for (Chats.Message m : room.messages) {
                text.append("\n").append(m.text);
            }
            int tags = 0;
            for (String id : tagIds) {
                tags += room.talkerTagIds.contains(Integer.parseInt(id)) ? 1 : 0;
            }
            if (shown && text.toString().toLowerCase().contains(key) && (tagIds.isEmpty() || (all ? tags == tagIds.size() : tags > 0))) {
                found.add(req.get("timeOrder").equals("asc") ? found.size() : 0, room);
            }
        }
        for (String order : new String[]{"viewOrder", "likeOrder"}) {
            if (!req.get(order).isEmpty()) {
                int sign = req.get(order).equals("asc") ? 1 : -1;
                found.sort(Comparator.comparingInt(r -> sign * (order.equals("viewOrder") ? r.viewCount : r.likes.size())));
            }
        }
        if (!req.has("listMe")) {
            record(me, "chat", keyWord);
        }
        JSONArray page = new JSONArray();
        for (Chats.Room room : req.page(found)) {
            page.put(server.chats.roomJson(room, me));
        }
        return Server.ok().put("ja_chat", page);
    }

    /** Keeps a non-empty keyword as the newest of its type in the account's history. */
    void record(Server.Account me, String type, String keyWord) {
        searchRecords.removeIf(r -> r.owner == me && r.type.equals(type) && r.keyWord.equals(keyWord));
        if (!keyWord.isEmpty()) {
            SearchRecord r = new SearchRecord();
            r.id = searchRecords.isEmpty() ? 1 : searchRecords.get(searchRecords.size() - 1).id + 1;
            r.owner = me;
            r.type = type;
            r.keyWord = keyWord;
            searchRecords.add(r);
        }
    }

    JSONObject searchRecordList(Server.Account me, Request req) throws Exception {
        JSONObject reply = Server.ok().put("ja_people", new JSONArray()).put("ja_chat", new JSONArray());
        for (int i = searchRecords.size() - 1; i >= 0; i--) {
            SearchRecord r = searchRecords.get(i);
            if (r.owner == me) {
                reply.getJSONArray("ja_" + r.type).put(new JSONObject().put("id", r.id).put("keyWord", r.keyWord));
            }
        }
        return reply;
    }

    JSONObject searchRecordDelete(Server.Account me, Request req) throws Exception {
        return searchRecords.removeIf(r -> r.owner == me && r.id == req.getInt("recordId")) ? Server.ok()
                : Server.fail("This keyword is not in your history.");
    }

    JSONObject searchRecordDeleteAll(Server.Account me, Request req) throws Exception {
        searchRecords.removeIf(r -> r.owner == me && r.type.equals(req.get("type")));
        return Server.ok();
    }

    // ---------------------------------------------------------------- profiles, follow, block

    JSONObject profile(Server.Account me, Request req) throws Exception {
        Server.Account a = server.byId(req.getInt("objId"));
        return a == null ? Server.fail("This user does not exist.")
                : Server.ok().put("user", view(a, me)).put("ja_video", server.openRequests.videos(a, "", ""));
    }

    /** What the other side of each ended chat of objId said of it (rating, ST), newest first. */
    JSONObject feedback(Server.Account me, Request req) throws Exception {
        Server.Account a = server.byId(req.getInt("objId"));
        JSONArray list = new JSONArray();
        for (int i = server.chats.rooms.size() - 1; a != null && i >= 0; i--) {
            Chats.Room room = server.chats.rooms.get(i);
            boolean asCP = room.cp == a && room.talkerDone, asTalker = room.talker == a && room.cpDone;
            if (asCP || asTalker) {
                list.put(new JSONObject().put("rating", asCP ? room.ratingCP : room.ratingTalker)
                        .put("ST", asCP ? room.stTalker : room.stCP).put("createTime", room.endTime)
                        .put("mins", String.valueOf(room.mins)));
            }
        }
        return a == null ? Server.fail("This user does not exist.") : Server.ok().put("ja_feedback", list);
    }

    JSONObject follow(Server.Account me, Request req) throws Exception {
        Server.Account a = server.byId(req.getInt("objectId"));
        if (a == null || a == me) {
            return Server.fail(a == null ? "This user does not exist." : "You cannot follow yourself.");
        }
        if (!me.following.remove(a.id)) {
            me.following.add(a.id);
            server.notify(a, me, "regular", me.username + " follows you.", "pnFollow");
        }
        return Server.ok().put("isFollowing", me.following.contains(a.id));
    }

    /** The fans of objId (or mine) and those it follows, whose names hold KeyWord. */
    JSONObject fansAndFollowing(Server.Account me, Request req) throws Exception {
        Server.Account of = req.has("objId") ? server.byId(req.getInt("objId")) : me;
        if (of == null) {
            return Server.fail("This user does not exist.");
        }
        String key = req.get("KeyWord").trim().toLowerCase();
        List<Server.Account> fans = new ArrayList<>(), following = new ArrayList<>();
        for (Server.Account a : server.accounts) {
            if (a.username != null && a.username.toLowerCase().contains(key)) {
                if (a.following.contains(of.id)) {
                    fans.add(a);
                }
                if (of.following.contains(a.id)) {
                    following.add(a);
                }
            }
        }
        return Server.ok().put("ar_fans", users(fans, me)).put("ar_following", users(following, me));
    }

    JSONObject block(Server.Account me, Request req) throws Exception {
        Server.Account a = server.byId(req.getInt("blockedId"));
        if (a == null || a == me || req.getInt("blockerId") != me.id) {
            return Server.fail(a == null ? "This user does not exist." : "You cannot block this user.");
        }
        if (!me.blocked.remove(a.id)) {
            me.blocked.add(a.id);
        }
        return Server.ok().put("isBlock", me.blocked.contains(a.id));
    }

    // ---------------------------------------------------------------- my profile

    /** keyName onlineOn is kept as onlinePublic; nlpOn and onlinePublic are booleans, isAPU and homeShow 0 or 1. */
    JSONObject updateBool(Server.Account me, Request req) throws Exception {
        String key = req.get("keyName"), value = req.get("value");
        boolean on = value.equals("1") || value.equals("true");
        if (!on && !value.equals("0") && !value.equals("false")) {
            return Server.fail("The value must be 0, 1, true or false.");
        }
        switch (key) {
            case "onlineOn":
                me.profile.put("onlinePublic", on);
                break;
            case "nlpOn":
                me.profile.put(key, on);
                break;
            case "isAPU":
            case "homeShow":
                me.profile.put(key, on ? 1 : 0);
                break;
            default:
                return Server.fail("This setting does not exist: " + key);
        }
        return Server.ok().put("userMe", server.userJson(me));
    }

    JSONObject update(Server.Account me, Request req) throws Exception {
        String name = req.get("Username").trim();
        Server.Account named = server.byUsername(name);
        if (name.isEmpty() || name.length() > 20 || (named != null && named != me)) {
            return Server.fail(name.isEmpty() || name.length() > 20 ? "The name must have 1 to 20 characters." : "This username is taken.");
        }
        if (server.country(req.getInt("countryId")) == null || option(req.getInt("ageId"), "AR_Age") == null
                || option(req.getInt("lan1Id"), "AR_Language") == null || option(req.getInt("lan2Id"), "AR_Language") == null) {
            return Server.fail("Please choose the country, age and languages from the lists.");
        }
        if (req.get("more").length() > 1000) {
            return Server.fail("The text about you must have at most 1000 characters.");
        }
        JSONArray tags = new JSONArray();
        for (String id : req.fields.getOrDefault("tagId[]", new ArrayList<>())) {
            JSONObject tag = option(Integer.parseInt(id), "AR_TagTopics", "AR_TagEmotion", "AR_TagPT");
            if (tag != null) {
                tags.put(tag);
            }
        }
        me.username = name;
        me.countryId = req.getInt("countryId");
        me.profile.put("ageId", req.getInt("ageId")).put("lan1Id", req.getInt("lan1Id")).put("lan2Id", req.getInt("lan2Id"))
                .put("more", req.get("more")).put("gender", req.get("gender")).put("ar_tag", tags);
        fill(me.profile);
        return Server.ok().put("userMe", server.userJson(me));
    }

    JSONObject consUpdate(Server.Account me, Request req) throws Exception {
        JSONObject cons = me.profile.optJSONObject("consData");
        String name = req.get("username").trim();
        Server.Account named = server.byUsername(name);
        List<String> cityIds = req.fields.getOrDefault("cityId[]", new ArrayList<>());
        if (cons == null) {
            return Server.fail("Only consultants have this profile.");
        }
        if (name.isEmpty() || (named != null && named != me)) {
            return Server.fail(name.isEmpty() ? "Please enter a name." : "This username is taken.");
        }
        if (cityIds.isEmpty() || cityIds.size() > 3) {
            return Server.fail("Choose 1 to 3 cities.");
        }
        JSONArray cities = new JSONArray();
        for (String id : cityIds) {
            cities.put(option(Integer.parseInt(id), "ja_city"));
        }
        for (String key : new String[]{"skills", "experience", "caringWords", "certificate_1", "certificate_2",
                "certificate_3", "caseShare_1", "caseShare_2", "caseShare_3"}) {
            cons.put(key, req.get(key));
        }
        cons.put("caseCount", req.getInt("caseCount")).put("ja_city", cities);
        me.username = name;
        me.profile.put("lan1Id", req.getInt("lan1Id")).put("lan2Id", req.getInt("lan2Id")).put("lan3Id", req.getInt("lan3Id"));
        fill(me.profile);
        return Server.ok().put("user", server.userJson(me));
    }

    JSONObject uploadPhoto(Server.Account me, Request req) throws Exception {
        byte[] file = req.files.get("myfile[]");
        return file == null || file.length == 0 ? Server.fail("No photo was sent.")
                : Server.ok().put("fileName", server.store("userPhoto", file));
    }

    /** Puts an uploaded photo into album slot `position` (0 to 2), in place of the one there; the first photo is the cover. */
    JSONObject photoUpdate(Server.Account me, Request req) throws Exception {
        String name = req.get("photoFN");
        int position = req.getInt("position");
        if (!server.uploads.containsKey("upload/userPhoto/" + name) || position < 0 || position > 2) {
            return Server.fail("This photo or slot does not exist.");
        }
        JSONArray photos = photos(me);
        for (int i = photos.length() - 1; i >= 0; i--) {
            if (photos.getJSONObject(i).getInt("position") == position) {
                photos.remove(i);
            }
        }
        photos.put(new JSONObject().put("photoFN", name).put("position", position).put("isCover", 0));
        return cover(me, null);
    }

    JSONObject photoCover(Server.Account me, Request req) throws Exception {
        return cover(me, req.get("photoFN"));
    }

    JSONObject photoDelete(Server.Account me, Request req) throws Exception {
        JSONArray photos = photos(me);
        for (int i = 0; i < photos.length(); i++) {
            if (photos.getJSONObject(i).getString("photoFN").equals(req.get("photoFN"))) {
                photos.remove(i);
                return cover(me, null);
            }
        }
        return Server.fail("This photo is not in your album.");
    }

    /** Makes the named photo (or, with null, the present cover, else the last) the cover and my photoFN. */
    JSONObject cover(Server.Account me, String name) throws Exception {
        JSONArray photos = photos(me);
        JSONObject chosen = null;
        for (int i = 0; i < photos.length(); i++) {
            JSONObject p = photos.getJSONObject(i);
            if (name != null ? p.getString("photoFN").equals(name) : p.getInt("isCover") == 1 || chosen == null && i == photos.length() - 1) {
                chosen = p;
            }
        }
        if (chosen == null && name != null) {
            return Server.fail("This photo is not in your album.");
        }
        for (int i = 0; i < photos.length(); i++) {
            photos.getJSONObject(i).put("isCover", photos.getJSONObject(i) == chosen ? 1 : 0);
        }
        if (chosen == null) {
            me.profile.remove("photoFN");
        } else {
            me.profile.put("photoFN", chosen.getString("photoFN"));
        }
        return Server.ok().put("userMe", server.userJson(me));
    }

    JSONArray photos(Server.Account me) throws Exception {
        if (!me.profile.has("ar_photo")) {
            me.profile.put("ar_photo", new JSONArray());
        }
        return me.profile.getJSONArray("ar_photo");
    }

    // ---------------------------------------------------------------- consultants (Act_IT)

    /** Consultants of the typeId[] in cityId (if sent) whose name or skills hold keyWord, best first by `order`. */
    JSONObject consultants(Server.Account me, Request req, String order) throws Exception {
        List<Server.Account> found = consultants(req);
        return Server.ok().put("ja_consAgent", users(sorted(found, a -> order.equals("rating") ? -rating(a) : -chats(a)), me));
    }

    List<Server.Account> consultants(Request req) {
        List<String> types = req.fields.getOrDefault("typeId[]", new ArrayList<>());
        String key = req.get("keyWord").trim().toLowerCase();
        return filter(server.accounts, a -> {
            JSONObject cons = a.profile.optJSONObject("consData");
            if (cons == null || !types.contains(String.valueOf(cons.optInt("typeId")))) {
                return false;
            }
            boolean inCity = !req.has("cityId");
            JSONArray cities = cons.optJSONArray("ja_city");
            for (int i = 0; cities != null && i < cities.length(); i++) {
                inCity |= cities.optJSONObject(i).optInt("id") == req.getInt("cityId");
            }
            return inCity && (a.username.toLowerCase().contains(key) || cons.optString("name").toLowerCase().contains(key)
                    || cons.optString("skills").toLowerCase().contains(key));
        });
    }

    // ---------------------------------------------------------------- external consumption (Act_LTP)

    JSONObject consApply(Server.Account me, Request req) throws Exception {
        JSONObject type = option(req.getInt("consTypeId"), "ja_consType");
        // Act_Office's application names its city, 0 for none; Act_LTP asks for a code without one
        // (its registration names the city).
        if (type == null || req.has("cityId") && option(req.getInt("cityId"), "ja_city") == null) {
            return Server.fail(type == null ? "Please choose a kind of consultation." : "Please choose a city.");
        }
        if (type.getInt("hasExtServ") != 1) {
            return Server.fail("This kind of consultation has no outside service.");
        }
        ConsApply c = new ConsApply();
        c.owner = me;
        c.typeId = type.getInt("id");
        c.cityId = req.getInt("cityId");
        c.code = server.randomText(6).toUpperCase();
        codes.add(c);
        return Server.ok().put("code", c.code);
    }

    JSONObject consumeRegCreate(Server.Account me, Request req) throws Exception {
        ConsApply code = null;
        for (ConsApply c : codes) {
            code = c.owner == me && !c.used && c.code.equalsIgnoreCase(req.get("code").trim()) ? c : code;
        }
        JSONObject type = option(req.getInt("typeId"), "ja_consType"), city = option(req.getInt("cityId"), "ja_city");
        if (code == null || code.typeId != req.getInt("typeId")) {
            return Server.fail("This code is not valid for this kind of consultation.");
        }
        if (type == null || city == null || !req.get("date").matches("\\d{4}-\\d{2}-\\d{2}")
                || req.get("consName").trim().isEmpty() || req.get("items").trim().isEmpty()) {
            return Server.fail("Please fill in the date, kind, city, name and items.");
        }
        if (!req.get("amount").trim().matches("\\d{1,9}")) {
            return Server.fail("The amount must be a whole number.");
        }
        code.used = true;
        JSONObject reg = new JSONObject().put("id", consumeRegs.size() + 1).put("userId", me.id).put("typeId", code.typeId)
                .put("typeName", type.getString("name")).put("cityId", city.getInt("id")).put("cityName", city.getString("name"))
                .put("confirmed", 0).put("consOfficeId", 0).put("consId", 0).put("consOfficeName", req.get("consOfficeName"))
                .put("consName", req.get("consName").trim()).put("code", code.code).put("date", req.get("date"))
                .put("amount", Integer.parseInt(req.get("amount").trim())).put("items", req.get("items").trim())
                .put("note", req.get("note"));
        consumeRegs.add(reg);
        return Server.ok().put("consumeReg", reg);
    }

    JSONObject consumeRegList(Server.Account me, Request req) throws Exception {
        JSONArray mine = new JSONArray();
        for (int i = consumeRegs.size() - 1; i >= 0; i--) {
            if (consumeRegs.get(i).getInt("userId") == me.id) {
                mine.put(consumeRegs.get(i));
            }
        }
        return Server.ok().put("ja_consumeReg", mine);
    }

    // ---------------------------------------------------------------- EAP application

    JSONObject eapRequest(Server.Account me, Request req) throws Exception {
        String email = req.get("compEmail").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return Server.fail("Please enter your company e-mail.");
        }
        if (!email.equalsIgnoreCase(req.get("emailConfirm").trim())) {
            return Server.fail("The two e-mails differ.");
        }
        if (req.get("realName").trim().isEmpty() || req.get("employId").trim().isEmpty()) {
            return Server.fail("Please enter your real name and employee number.");
        }
        eapRequests.add(new JSONObject().put("userId", me.id).put("compEmail", email).put("realName", req.get("realName").trim())
                .put("employId", req.get("employId").trim()).put("createTime", Server.now()));
        return Server.ok().put("Msg", "Your application was sent. We will write to " + email + " once your company confirms it.");
    }

    // ---------------------------------------------------------------- helpers

    /** The user as `me` sees it: whether I follow or block it, whether it blocks me; chat is open (cbCountDown -1). */
    JSONObject view(Server.Account a, Server.Account me) throws Exception {
        return server.userJson(a).put("isFollowing", me.following.contains(a.id)).put("isBlock", me.blocked.contains(a.id))
                .put("blockMe", a.blocked.contains(me.id)).put("cbCountDown", -1);
    }

    JSONArray users(List<Server.Account> list, Server.Account me) throws Exception {
        JSONArray ja = new JSONArray();
        for (Server.Account a : list) {
            ja.put(view(a, me));
        }
        return ja;
    }

    /** The active, non-guest accounts other than me, neither blocking the other, that pass the test. */
    List<Server.Account> people(Server.Account me, Predicate<Server.Account> test) {
        return filter(server.accounts, a -> a != me && a.active && !a.guest && !me.blocked.contains(a.id)
                && !a.blocked.contains(me.id) && test.test(a));
    }

    static List<Server.Account> filter(List<Server.Account> list, Predicate<Server.Account> test) {
        List<Server.Account> out = new ArrayList<>();
        for (Server.Account a : list) {
            if (test.test(a)) {
                out.add(a);
            }
        }
        return out;
    }

    static List<Server.Account> sorted(List<Server.Account> list, java.util.function.ToLongFunction<Server.Account> key) {
        List<Server.Account> out = new ArrayList<>(list);
        out.sort(Comparator.comparingLong(key));
        return out;
    }

    static boolean isCons(Server.Account a) {
        return a.profile.has("consData");
    }

    static int rating(Server.Account a) {
        return a.profile.optInt("rating");
    }

    /** Chats before the stand-in started (the seed's chatCount) and since (its rooms). */
    int chats(Server.Account a) {
        int n = a.profile.optInt("chatCount");
        for (Chats.Room room : server.chats.rooms) {
            n += room.cp == a || room.talker == a ? 1 : 0;
        }
        return n;
    }

    static boolean hasTag(Server.Account a, int id) {
        JSONArray tags = a.profile.optJSONArray("ar_tag");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            if (tags.optJSONObject(i).optInt("id") == id) {
                return true;
            }
        }
        return false;
    }

    static int sharedTags(Server.Account a, Server.Account me) {
        int n = 0;
        JSONArray tags = me.profile.optJSONArray("ar_tag");
        for (int i = 0; tags != null && i < tags.length(); i++) {
            n += hasTag(a, tags.optJSONObject(i).optInt("id")) ? 1 : 0;
        }
        return n;
    }

    /** Sets the profile's ageName and ar_lan (the languages the app lists) from its ids. */
    void fill(JSONObject profile) throws Exception {
        JSONObject age = option(profile.optInt("ageId", 1), "AR_Age");
        profile.put("ageId", age.getInt("id")).put("ageName", age.getString("name"));
        JSONArray lans = new JSONArray();
        for (String key : new String[]{"lan1Id", "lan2Id", "lan3Id"}) {
            JSONObject lan = option(profile.optInt(key, 1), "AR_Language");
            if (lan != null && lan.getInt("id") != 1) {
                lans.put(new JSONObject().put("id", lan.getInt("id")).put("Name", lan.getString("name"))
                        .put("code", lan.getString("code")).put("usable", 1).put("canTrs", 1));
            }
        }
        profile.put("ar_lan", lans);
    }

    /** A new account's first language: the usable one whose code is its device language's, or English. */
    void firstLanguage(Server.Account a, String deviceLan) throws Exception {
        JSONArray lans = server.data.getJSONObject("User_GetOptions").getJSONArray("AR_Language");
        for (String code : new String[]{deviceLan.split("_")[0], "en"}) {
            for (int i = 0; i < lans.length(); i++) {
                if (!code.isEmpty() && lans.getJSONObject(i).getString("code").equals(code)) {
                    fill(a.profile.put("lan1Id", lans.getJSONObject(i).getInt("id")));
                    return;
                }
            }
        }
    }

    /** The entry with the id in the first of the User_GetOptions lists that holds it, or null. */
    JSONObject option(int id, String... lists) throws Exception {
        for (String list : lists) {
            JSONArray entries = server.data.getJSONObject("User_GetOptions").getJSONArray(list);
            for (int i = 0; i < entries.length(); i++) {
                if (entries.getJSONObject(i).getInt("id") == id) {
                    return entries.getJSONObject(i);
                }
            }
        }
        return null;
    }
}
