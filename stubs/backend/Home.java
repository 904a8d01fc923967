// Part of the stand-in backend (see Server.java): the home tab, search, profiles, the my tab and
// profile editing, and what they list (banners, marquee messages). The seeded accounts' photos are
// the files in photos/ beside this file, served where the app loads them.
package backend;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;

class Home {
    final Server server;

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
