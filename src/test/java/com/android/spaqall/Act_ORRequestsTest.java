package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Act_ORRequestsTest {

    /** The OR row's "see all" lists open requests newest first, 50 a page; the moods' "all" lists closed ones. */
    @Test
    public void browseRequestsAndMoods() throws Exception {
        String[] rae = user("RaeOR");
        for (int i = 1; i <= 51; i++) {
            App.post(rae, "OpenRequest_Create", "feel", "Feeling " + i, "tagId[]", "1");
        }
        Act_Main main = App.main("raeor@or.example", "pw");
        Act_ORRequests list = open(main);
        App.until("a page", () -> list.al_or.size() == 50);
        assertEquals("Feeling 51", list.al_or.get(0).feel);
        list.adapter_or.getView(49, null, list.lv_or);
        App.until("the next page", () -> list.al_or.size() > 50);
        assertEquals("Feeling 1", list.al_or.get(50).feel);

        FG_Home home = main.fg_home;
        App.until("the moods", () -> home.al_mood.size() >= 3);
        View all = home.adapter_home.getView(home.adapter_home.getCount() - 1, null, home.lv);
        App.click(all.findViewById(R.id.btn_all));
        Act_ORRequests moods = (Act_ORRequests) App.next();
        assertEquals(App.lan("en_926"), App.text(moods.tv_title));
        App.until("the moods", () -> moods.al_or.size() >= 3);
        for (OpenRequest or : moods.al_or) {
            assertEquals(0, or.secCountDown);
            assertFalse(or.feel.startsWith("Feeling"));
        }
    }

    /** A row's "more" shows D_OR_More with the request; its photo opens the creator's profile; a long press copies the feel text. */
    @Test
    public void morePopupProfileAndCopy() throws Exception {
        Act_ORRequests list = listWith("SiaOR", "Lost my keys again");
        View row = list.adapter_or.getView(0, null, list.lv_or);
        App.click(row.findViewById(R.id.btn_or_more));
        D_OR_More more = App.dialog(D_OR_More.class);
        assertEquals("Lost my keys again", App.text(more.findViewById(R.id.tv_or_feel)));
        assertEquals("SiaOR", App.text(more.findViewById(R.id.tv_name)));
        App.click(more.iv_photo);
        assertEquals(Act_Profile.class, App.next().getClass());
        assertEquals("SiaOR", SpaQall.TempUser.username);

        row.findViewById(R.id.tv_or_feel).performLongClick();
        ClipboardManager clip = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Lost my keys again", clip.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(App.lan("en_581"), ShadowToast.getTextOfLatestToast());
    }

    /** A tap on the rose likes publicly, a long press gives a flower anonymously; counts and the creator's pushes follow. */
    @Test
    public void likeAndFlower() throws Exception {
        Act_ORRequests list = listWith("TaoOR", "First day at a new job");
        View row = list.adapter_or.getView(0, null, list.lv_or);
        App.click(row.findViewById(R.id.iv_or_like));
        App.until("the like", () -> App.text(row.findViewById(R.id.tv_or_like)).equals("1"));
        assertTrue(list.al_or.get(0).isLike);
        assertEquals(User.me.username, push().getString("title"));

        user("XiaOR");
        Act_Main other = App.main("xiaor@or.example", "pw");
        Act_ORRequests second = open(other);
        App.until("the list", () -> second.al_or.size() > 0);
        View row2 = second.adapter_or.getView(0, null, second.lv_or);
        row2.findViewById(R.id.iv_or_like).performLongClick();
        App.click(App.dialog(D_OR_Flower.class).btn_private);
        App.until("the flower", () -> App.text(row2.findViewById(R.id.tv_or_like)).equals("2"));
        assertEquals("SpaQall", push().getString("title"));
    }

    /** The menu's hide takes the request out of my list, now and when it is listed again; a mood row on home goes too. */
    @Test
    public void hideLeavesMyLists() throws Exception {
        App.post(user("WillOR"), "OpenRequest_Create", "feel", "Too tired to cook", "tagId[]", "5");
        Act_ORRequests list = listWith("VeraOR", "Nobody listens");
        OpenRequest or = list.al_or.get(0);
        App.click(list.adapter_or.getView(0, null, list.lv_or).findViewById(R.id.iv_or_menu));
        App.click(App.dialog(D_OR_Func.class).btn_hide);
        assertFalse(list.al_or.contains(or));
        String[] uma = App.as("uma@or.example", "pw");
        for (int i = 0; i < 100 && newest(uma) == or.id; i++) {
            App.pass(100); // OpenRequest_Hide is still on its way
        }
        Act_Main main = App.main("uma@or.example", "pw");
        Act_ORRequests again = open(main);
        App.until("the list", () -> again.al_or.size() > 0);
        for (OpenRequest o : again.al_or) {
            assertTrue(o.id != or.id);
        }

        FG_Home home = main.fg_home;
        App.until("the home rows", () -> home.al_mood.size() > 0 && home.al_or.size() > 0);
        for (OpenRequest o : home.al_or) {
            assertTrue(o.id != or.id);
        }
        OpenRequest first = home.al_or.get(0);
        FG_Home.Adapter_OR.ViewHolder holder = home.adapter_or.onCreateViewHolder(new FrameLayout(main), 0);
        home.adapter_or.onBindViewHolder(holder, 0);
        App.click(holder.itemView.findViewById(R.id.iv_or_menu));
        App.click(App.dialog(D_OR_Func.class).btn_hide);
        assertFalse(home.al_or.contains(first));
        int rows = home.adapter_home.getCount();
        View row = home.adapter_home.getView(rows - 2, null, home.lv);
        App.click(row.findViewById(R.id.iv_or_menu));
        App.click(App.dialog(D_OR_Func.class).btn_hide);
        assertEquals(rows - 1, home.adapter_home.getCount());
    }

    /** The menu's report opens Act_Report about that request, and the report is taken. */
    @Test
    public void reportARequest() throws Exception {
        Act_ORRequests list = listWith("WynOR", "Too much noise upstairs");
        User.me.profile(list); // a user left in TempUser by another screen
        App.next();
        App.click(list.adapter_or.getView(0, null, list.lv_or).findViewById(R.id.iv_or_menu));
        App.click(App.dialog(D_OR_Func.class).btn_report);
        Act_Report report = (Act_Report) App.next();
        App.click(report.findViewById(R.id.rl_2));
        App.type(report, R.id.et_text, "Not a request");
        App.click(report.findViewById(R.id.btn_submit));
        App.dialog(D_Message.class);
    }

    /**
     * The translate button of a new account, signed up on a zh_TW device, shows the feel text in its
     * first language, Chinese; the next tap the original, the next the translation again, which a
     * redrawn row keeps.
     */
    @Test
    public void translateAndBack() throws Exception {
        App.post(user("YanOR"), "OpenRequest_Create", "feel", "Homesick today", "tagId[]", "2");
        App.post("EmailCheck_Create", "Username", "ZedOR", "Password", "pw", "CheckPW", "pw", "Email", "zedor@or.example",
                "countryId", "2", "deviceLan", "zh_TW");
        App.get(App.link("zedor@or.example"));
        Act_ORRequests list = open(App.main("zedor@or.example", "pw"));
        App.until("the list", () -> list.al_or.size() > 0);
        View row = list.adapter_or.getView(0, null, list.lv_or);
        TextView feel = row.findViewById(R.id.tv_or_feel), see = row.findViewById(R.id.tv_or_see);
        App.click(row.findViewById(R.id.rl_or_trans));
        App.until("the translation", () -> App.text(feel).equals("[zh] Homesick today"));
        assertEquals(App.lan("en_453"), App.text(see));
        App.click(row.findViewById(R.id.rl_or_trans));
        assertEquals("Homesick today", App.text(feel));
        assertEquals(App.lan("en_32"), App.text(see));
        App.click(row.findViewById(R.id.rl_or_trans));
        assertEquals("[zh] Homesick today", App.text(feel));
        View redrawn = list.adapter_or.getView(0, null, list.lv_or);
        assertEquals("[zh] Homesick today", App.text(redrawn.findViewById(R.id.tv_or_feel)));
        assertEquals(App.lan("en_453"), App.text(redrawn.findViewById(R.id.tv_or_see)));
    }

    /** The chat button of a row, and of D_OR_More, asks the creator to chat about the request: D_WFR waits; my own request is refused. */
    @Test
    public void chatWithTheCreator() throws Exception {
        Act_ORRequests list = listWith("AceOR", "Need someone to talk to");
        String[] ace = App.as("aceor@or.example", "pw");
        assertEquals(0, list.al_or.get(0).callCount);
        App.click(list.adapter_or.getView(0, null, list.lv_or).findViewById(R.id.btn_or_chat));
        App.dialog(D_WFR.class);
        assertEquals("UmaOR", App.post(ace, "User_Notify").getJSONObject("chatRequest").getJSONObject("requester").getString("Username"));
        App.dialog(D_WFR.class).dismiss();
        Act_ORRequests again = open(App.main("uma@or.example", "pw"));
        App.until("the request's call counted", () -> again.al_or.size() > 0 && again.al_or.get(0).callCount == 1);

        App.post(user("BoOR"), "OpenRequest_Create", "feel", "Mine", "tagId[]", "2");
        Act_ORRequests mine = open(App.main("boor@or.example", "pw"));
        App.until("the list", () -> mine.al_or.size() > 0);
        App.click(mine.adapter_or.getView(0, null, mine.lv_or).findViewById(R.id.btn_or_more));
        App.click(App.dialog(D_OR_More.class).btn_or_chat);
        assertEquals(App.lan("en_655"), ShadowToast.getTextOfLatestToast());
    }

    /** The creator pays an open request's chat: one who can't pay a minute of my rate (Ken's, 10) refuses it with 001, whose OK opens Act_Purchase. */
    @Test
    public void creatorWhoCannotPayOffersPurchase() throws Exception {
        App.post(user("CyOR"), "OpenRequest_Create", "feel", "Who will listen", "tagId[]", "2");
        Act_ORRequests list = open(App.main("ken@spaqall.example", "seed-pw"));
        App.until("the request", () -> list.al_or.size() > 0 && list.al_or.get(0).feel.equals("Who will listen"));
        App.click(list.adapter_or.getView(0, null, list.lv_or).findViewById(R.id.btn_or_chat));
        App.click(App.dialog(D_OK.class).btn_ok);
        assertEquals(Act_Purchase.class, App.next().getClass());
    }

    static String[] user(String name) throws Exception {
        String email = name.toLowerCase() + "@or.example";
        App.account(name, email, "pw");
        return App.as(email, "pw");
    }

    /** Opens the open requests from the home OR row's "see all". */
    static Act_ORRequests open(Act_Main main) throws Exception {
        App.click(Act_PostRequestTest.home(main, FG_Home.E_Role.OR).findViewById(R.id.rl_all));
        return (Act_ORRequests) App.next();
    }

    /** A request posted by a new account `name`, listed for a second account, Uma, as the newest. */
    static Act_ORRequests listWith(String name, String feel) throws Exception {
        JSONObject made = App.post(user(name), "OpenRequest_Create", "feel", feel, "tagId[]", "2", "tagId[]", "12");
        assertTrue(made.toString(), made.getBoolean("Result"));
        if (App.post("User_LogIn", "Email", "uma@or.example", "Password", "pw").optBoolean("Result") == false) {
            App.account("UmaOR", "uma@or.example", "pw");
        }
        Act_ORRequests list = open(App.main("uma@or.example", "pw"));
        App.until("the request", () -> list.al_or.size() > 0 && list.al_or.get(0).feel.equals(feel));
        return list;
    }

    /** The id of the newest open request listed for the account, or 0. */
    static int newest(String[] who) throws Exception {
        org.json.JSONArray list = App.post(who, "OpenRequest_List", "pageSize", "1", "pageNow", "1").getJSONArray("ar_OR");
        return list.length() == 0 ? 0 : list.getJSONObject(0).getInt("id");
    }

    /** The last push the stand-in recorded. */
    static JSONObject push() throws Exception {
        return App.server.pushes.get(App.server.pushes.size() - 1).getJSONObject("data");
    }
}
