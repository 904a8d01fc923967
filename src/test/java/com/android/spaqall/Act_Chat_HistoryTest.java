/*
 * Tests Act_Chat_History and what its menu opens, against App's backend. Accounts come from user,
 * chats are seeded with App.chat and adjusted with direct posts, and the screen is reached either
 * through chat search or through the my tab's past chats by history. Results are read both from
 * screen fields and again from the server with App.post, including Search2's listing in rooms and
 * the chat balance in balance. One test drives Act_Chat_History and Act_Report by
 * ActivityController so it can pause and resume the history around the report.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A past chat's history, and what its menu (D_Chat_History_Setting) opens. */
@RunWith(RobolectricTestRunner.class)
public class Act_Chat_HistoryTest {

    /**
     * A public chat found in chat search: a reader without fullChatView gets its first messages
     * and the reminder; like, jump to the bottom, and the partner's profile; with the member
     * plan's fullChatView, all of it.
     */
    @Test
    public void publicChatFromSearch() throws Exception {
        // The chat has five messages, so a reader limited to part of it sees fewer than five.
        String[] pia = user("Pippa"), pax = user("Paxton");
        String room = App.chat(pia, pax, "I could not sleep", "What kept you up?", "Work", "That is hard", "Thanks");
        // Both partners post ChatRoom_UpdatePublic with value 1; only the talker's call gives the
        // title and tag that the search finds.
        App.post(pia, "ChatRoom_UpdatePublic", "chatRoomId", room, "value", "1", "titleTalker", "Night owls", "talkerTagId[]", "1");
        App.post(pax, "ChatRoom_UpdatePublic", "chatRoomId", room, "value", "1");
        user("Prunella");
        Act_Main main = App.main("prunella@history.example", "pw-Prunella");
        // btn_search is null until the home tab has built its views, so the wait guards the click.
        App.until("the home tab", () -> main.fg_home.btn_search != null);
        App.click(main.fg_home.btn_search);
        Act_Search search = (Act_Search) App.next();
        App.click(search.btn_chat);
        // The typed text is lower case while the title is "Night owls", so the search matches
        // without regard to case.
        App.type(search, R.id.et_text, "night owls");
        App.click(search.iv_search);
        App.until("the public chat", () -> search.al_chat.size() == 1);
        App.click(search.adapter_chat.getView(0, null, search.lv_chat).findViewById(R.id.btn_room_into));

        Act_Chat_History history = (Act_Chat_History) App.next();
        App.until("the messages", () -> history.adapter_msg != null);
        // Without the plan only three of the five messages come through.
        assertEquals(3, history.al_msg.size());
        assertEquals("Night owls", App.text(history.tv_title));
        // Drawing the last row shown, position 2, brings the reminder toast.
        history.adapter_msg.getView(2, null, history.lv_msg);
        assertEquals(App.lan("en_426"), ShadowToast.getTextOfLatestToast());

        App.click(history.btn_like);
        // The like updates room.isLike, and the like count then reads 1.
        App.until("the like", () -> history.room.isLike);
        assertEquals("1", App.text(history.tv_likeCount));
        App.click(history.iv_go_bottom);
        // iv_go_bottom selects the last message row, position 2 of three.
        assertEquals(2, history.lv_msg.getSelectedItemPosition());
        App.click(history.rl_CP);
        assertEquals("Paxton", ((Act_Profile) App.next()).user.username);

        // A member plan with fullChatView reads the whole chat.
        backend.PayPal.subscribed(App.server, "prunella@history.example", "P-PLUS");
        // The full count is checked through ChatMsg_List as Prunella, not on the screen opened
        // before the plan.
        assertEquals(5, App.post(App.as("prunella@history.example", "pw-Prunella"), "ChatMsg_List", "chatRoomId", room)
                .getJSONArray("ja_chatMsg").length());
    }

    /**
     * The menu translates the whole history into my language after the fee's confirm (Dict_Get
     * pcTrs charges it once), and a second tap shows the original again.
     */
    @Test
    public void translateWholeHistory() throws Exception {
        String[] tia = user("Tiana"), tom = user("Tobiah");
        // Sets Tiana's languages; the translation checked below carries a language code as a
        // prefix.
        App.post(tia, "User_Update", "Username", "Tiana", "countryId", "2", "ageId", "3", "lan1Id", "4", "lan2Id", "1");
        backend.Play.paid(App.server, "tia-token");
        // A paid Play token gives Tiana the chat Qoins the translation fee is taken from.
        App.post(tia, "Qoins_PurchaseApple", "QPId", "1", "qty", "1", "token", "tia-token", "captureId", "null");
        App.chat(tia, tom, "Hello", "Hi there", "Bye");
        Act_Chat_History history = history("Tiana");
        App.click(history.btn_menu);
        assertEquals(View.VISIBLE, history.D_Setting.rl_trs.getVisibility());
        App.click(history.D_Setting.btn_room_trs);
        D_YN fee = App.dialog(D_YN.class);
        // The fee dialog fills the number of messages, 3, into the "####" mark of the text.
        assertEquals(App.lan("en_558").replace("####", "3"), App.text(fee.tv_subTitle));
        App.click(fee.btn_yes);
        App.until("the translation", () -> history.is_translation);
        assertEquals("[ja] Hi there", history.al_msg.get(1).other_TrsText);
        assertEquals(ChatMsg.E_Mode.other_trs, history.al_msg.get(1).e_mode);
        // The fee of 3 shown in the dialog is taken once, so the balance ends 3 below what the
        // purchase gave, at 97.
        assertEquals(97, balance(tia));

        App.click(history.btn_menu);
        // After a translation the menu's label changes, and the second tap below switches the
        // messages back to their original mode.
        assertEquals(App.lan("en_453"), App.text(history.D_Setting.tv_trs));
        App.click(history.D_Setting.btn_room_trs);
        assertEquals(ChatMsg.E_Mode.org_msg, history.al_msg.get(1).e_mode);
        assertEquals(App.lan("en_32"), App.text(history.D_Setting.tv_trs));
    }

    /** A public chat's title is translated on its row (Dict_Get pcTitle), a second tap shows it again. */
    @Test
    public void translatePublicTitle() throws Exception {
        String[] tess = user("Tamsin"), troy = user("Troyden");
        String room = App.chat(tess, troy, "Hola");
        // The talker gives the title in Spanish and tag 2; the partner's call only makes the chat
        // public.
        App.post(tess, "ChatRoom_UpdatePublic", "chatRoomId", room, "value", "1", "titleTalker", "Buenas noches", "talkerTagId[]", "2");
        App.post(troy, "ChatRoom_UpdatePublic", "chatRoomId", room, "value", "1");
        String[] tina = user("Tinsley");
        App.post(tina, "User_Update", "Username", "Tinsley", "countryId", "2", "ageId", "3", "lan1Id", "2", "lan2Id", "1");
        // translatedTitle returns the row after its title was translated; the tap here must show
        // the original title again.
        View row = translatedTitle(App.main("tinsley@history.example", "pw-Tinsley"), "Buenas noches");
        App.click(row.findViewById(R.id.btn_room_trs));
        assertEquals("Buenas noches", App.text(row.findViewById(R.id.tv_room_title)));
    }

    /** Home → search → chat rooms: finds the one public chat with this title and translates it on its row. */
    static View translatedTitle(Act_Main main, String title) throws Exception {
        App.until("the home tab", () -> main.fg_home.btn_search != null);
        App.click(main.fg_home.btn_search);
        Act_Search search = (Act_Search) App.next();
        App.click(search.btn_chat);
        App.type(search, R.id.et_text, title.toLowerCase());
        App.click(search.iv_search);
        App.until("the public chat", () -> search.al_chat.size() == 1);
        View row = search.adapter_chat.getView(0, null, search.lv_chat);
        App.click(row.findViewById(R.id.btn_room_trs));
        // The translated title is expected as the original with an "[en] " prefix.
        App.until("the title's translation", () -> ("[en] " + title).equals(App.text(row.findViewById(R.id.tv_room_title))));
        return row;
    }

    /** The talker renames the chat (ChatRoom_SetTitle); the title shows at once and in my past chats. */
    @Test
    public void renameAsTalker() throws Exception {
        String[] rae = user("Rhea"), rex = user("Rufus");
        App.chat(rae, rex, "Hi");
        Act_Chat_History history = history("Rhea");
        App.click(history.btn_menu);
        // The talker's dialog opens with the label checked next, unlike a partner's.
        App.click(history.D_Setting.btn_set_title);
        D_Change_Chat_Title title = App.dialog(D_Change_Chat_Title.class);
        assertEquals(App.lan("en_352"), App.text(title.tv_title));
        title.et_text.setText("Late night talk");
        App.click(title.btn_send);
        App.until("the new title", () -> "Late night talk".equals(App.text(history.tv_title)));
        assertEquals("Late night talk", rooms(rae, "").getJSONObject(0).getString("titleListMe"));
        // titleListMe is kept per user, so the partner's still reads empty after the talker's
        // rename.
        assertEquals("", rooms(rex, "").getJSONObject(0).getString("titleListMe"));
    }

    /** The partner's title is their own (ChatRoom_SetTitleCP); the talker's stays. */
    @Test
    public void renameAsPartner() throws Exception {
        String[] cal = user("Calloway"), cid = user("Cidalia");
        String room = App.chat(cid, cal, "Hi");
        // Cidalia, the talker, names the chat first, so Calloway's rename must not touch her
        // title.
        App.post(cid, "ChatRoom_SetTitle", "chatRoomId", room, "title", "Cidalia's chat");
        Act_Chat_History history = history("Calloway");
        App.click(history.btn_menu);
        App.click(history.D_Setting.btn_set_title);
        D_Change_Chat_Title title = App.dialog(D_Change_Chat_Title.class);
        assertEquals(App.lan("en_433"), App.text(title.tv_title));
        // The partner's own title is empty, so the field opens blank instead of showing the
        // talker's title.
        assertEquals("", App.text(title.et_text));
        title.et_text.setText("Listening to Cidalia");
        App.click(title.btn_send);
        App.until("the new title", () -> "Listening to Cidalia".equals(App.text(history.tv_title)));
        assertEquals("Cidalia's chat", rooms(cid, "").getJSONObject(0).getString("titleListMe"));
    }

    /** Chat details (ChatRoom_Get with nlp): both ratings and comments, and the talker's mood chart. */
    @Test
    public void chatDetails() throws Exception {
        String[] dee = user("Deandra"), dom = user("Dominik");
        // With nlpOn set for the talker, the details page shows the mood chart.
        App.post(dee, "User_UpdateBool", "keyName", "nlpOn", "value", "1");
        App.chat(dee, dom, "I feel sad", "I am here", "Thanks, I feel better");
        Act_Chat_History history = history("Deandra");
        App.click(history.btn_menu);
        App.click(history.D_Setting.btn_detail);
        Act_ChatRoom_Detail detail = (Act_ChatRoom_Detail) App.next();
        // The wait lasts until detail.room is a new object filled from ChatRoom_Get, not the room
        // handed over by the history.
        App.until("the room", () -> detail.room != history.room);
        // No step here rates the chat, so these ratings and comments come from how App.chat and
        // the backend set up the room.
        assertEquals("4.0", App.text(detail.tv_CP_rating));
        assertEquals("5.0", App.text(detail.tv_talker_rating));
        assertEquals("Thank you", App.text(detail.tv_CP_Comment));
        assertEquals("Take care", App.text(detail.tv_talker_Comment));
        assertEquals(2, detail.ll_nlp.getChildCount());
        assertEquals(View.VISIBLE, detail.ll_nlp_block.getVisibility());
    }

    /** A consultation's details show the consultant his own advice to the client (consEvalu). */
    @Test
    public void consultationDetailsShowTheAdvice() throws Exception {
        String[] client = user("Ottilie"), cons = App.as("law.chen@spaqall.example", "seed-pw");
        backend.Play.paid(App.server, "ottilie-history-token");
        // The client buys chat Qoins through a paid Play token before chatting with the
        // consultant.
        App.post(client, "Qoins_PurchaseApple", "QPId", "1", "qty", "1", "token", "ottilie-history-token", "captureId", "null");
        String room = App.chat(client, cons, "My boss does not pay overtime");
        // ConsEvalu_Create returns Result true once the advice is stored for the room.
        assertTrue(App.post(cons, "ConsEvalu_Create", "chatRoomId", room, "advice", "Keep a record of your hours").getBoolean("Result"));
        Act_Chat_History history = history("law.chen@spaqall.example", "seed-pw");
        App.click(history.btn_menu);
        App.click(history.D_Setting.btn_detail);
        Act_ChatRoom_Detail detail = (Act_ChatRoom_Detail) App.next();
        App.until("the room", () -> detail.room != history.room);
        assertEquals("Keep a record of your hours", App.text(detail.findViewById(R.id.tv_advice)));
        assertEquals(View.VISIBLE, detail.ll_cons_fb.getVisibility());
        assertEquals("Ottilie", App.text(detail.tv_talker_name));
    }

    /** The menu's update label, unlike the details row, opens Act_ChatRoom_Update: my rating and comment, edited (ChatRoom_UpdateCR). */
    @Test
    public void editMyRating() throws Exception {
        String[] uma = user("Umberta"), ugo = user("Ugolino");
        String room = App.chat(uma, ugo, "Hi");
        Act_Chat_History history = history("Umberta");
        App.click(history.btn_menu);
        // The update label and the details label show different text in the menu.
        assertNotEquals(App.text(history.D_Setting.findViewById(R.id.tv_en_351)), App.text(history.D_Setting.findViewById(R.id.tv_update)));
        App.click(history.D_Setting.findViewById(R.id.tv_update));
        Act_ChatRoom_Update update = (Act_ChatRoom_Update) App.next();
        assertEquals("Thank you", App.text(update.et_text));
        // The update screen opens with the room's current rating and comment, 4 and "Thank you".
        assertEquals(4, update.give_rating);
        App.click(update.iv_CR_star_02);
        update.et_text.setText("It was too short");
        App.click(update.btn_done);
        App.until("the update", update::isFinishing);
        // The new rating of 2 is shown on the history's room, in ratingCP on the server, and in
        // the partner's own rating.
        assertEquals(2, history.room.ratingCP);
        JSONObject saved = App.post(uma, "ChatRoom_Get", "id", room).getJSONObject("chatRoom");
        assertEquals(2, saved.getInt("ratingCP"));
        assertEquals("It was too short", saved.getString("stTalker"));
        assertEquals(2, saved.getJSONObject("CP").getInt("rating"));
    }

    /**
     * The menu's report opens Act_Report with the room; the history still works after it closes
     * (Act_Report clears SpaQall.TempRoom). A consultant's menu opens the evaluation and the
     * reminders of the room.
     */
    @Test
    public void menuDoorsOpenWithTheRoom() throws Exception {
        String[] ivy = user("Iona"), ian = user("Ianto");
        App.chat(ivy, ian, "Hi");
        Act_Main main = App.main("iona@history.example", "pw-Iona");
        App.click(main.rl_user);
        App.until("the my tab", () -> main.fg_user.btn_chat_history != null);
        App.click(main.fg_user.btn_chat_history);
        Act_My_Chat_History list = (Act_My_Chat_History) App.next();
        App.until("my past chats", () -> list.al_chat.size() == 1);
        App.click(Act_My_Chat_HistoryTest.row(list, 0).findViewById(R.id.btn_into_room));
        // The history is built by hand from the intent just started, so the test can pause and
        // resume it as Android would.
        ActivityController<Act_Chat_History> controller = Robolectric.buildActivity(Act_Chat_History.class, App.started()).setup();
        Act_Chat_History history = controller.get();
        App.click(history.btn_menu);
        App.click(history.D_Setting.btn_report);
        // The report is built from the intent the menu started, and the history is paused before
        // the report's setup.
        ActivityController<Act_Report> report = Robolectric.buildActivity(Act_Report.class, App.started());
        controller.pause();
        assertEquals(history.room, report.setup().get().room);
        report.pause().stop().destroy();
        controller.resume();
        // The room is back in SpaQall.TempRoom once the history resumes after the report has gone.
        assertEquals(history.room, SpaQall.TempRoom);
        App.click(history.btn_menu);
        App.click(history.D_Setting.btn_note);
        // App.started() gives the intent the menu started last, and its component names Act_Note.
        assertEquals(Act_Note.class.getName(), App.started().getComponent().getClassName());

        String[] client = user("Cosima");
        backend.Play.paid(App.server, "cora-history-token");
        App.post(client, "Qoins_PurchaseApple", "QPId", "1", "qty", "1", "token", "cora-history-token", "captureId", "null");
        App.chat(client, App.as("law.chen@spaqall.example", "seed-pw"), "I need advice");
        Act_Chat_History cons = history("law.chen@spaqall.example", "seed-pw");
        App.click(cons.btn_menu);
        // The report row is hidden in a consultant's menu.
        assertEquals(View.GONE, cons.D_Setting.rl_report.getVisibility());
        App.click(cons.D_Setting.btn_advice);
        assertEquals("Cosima", ((Act_ConsEvalu) App.next()).Room.talker.username);
        App.click(cons.btn_menu);
        App.click(cons.D_Setting.btn_notice);
        assertEquals("Cosima", ((Act_ConsRemind) App.next()).Room.talker.username);
    }

    /** Makes an account named so, logged in for posts. */
    static String[] user(String name) throws Exception {
        // history(name) rebuilds the same email and password, so both must follow this rule.
        String email = name.toLowerCase() + "@history.example";
        App.account(name, email, "pw-" + name);
        return App.as(email, "pw-" + name);
    }

    /** Starts the app as the account made by user(name) and opens the newest of its past chats. */
    static Act_Chat_History history(String name) throws Exception {
        // Relies on user(name)'s rule: lower-case name at history.example and "pw-" plus the name
        // as given.
        return history(name.toLowerCase() + "@history.example", "pw-" + name);
    }

    static Act_Chat_History history(String email, String password) throws Exception {
        Act_My_Chat_History list = Act_My_Chat_HistoryTest.open(email, password);
        App.until("my past chats", () -> list.al_chat.size() > 0);
        // Row 0 of the past chats is entered, the newest one.
        App.click(Act_My_Chat_HistoryTest.row(list, 0).findViewById(R.id.btn_into_room));
        Act_Chat_History history = (Act_Chat_History) App.next();
        App.until("the messages", () -> history.adapter_msg != null);
        return history;
    }

    /** My past chats as Search2 lists them. */
    static org.json.JSONArray rooms(String[] who, String keyWord) throws Exception {
        // An empty keyword with listMe lists the user's own past chats, first page of ten.
        return App.post(who, "Search2", "type", "chat", "listMe", "listMe", "keyWord", keyWord, "pageSize", "10", "pageNow", "1")
                .getJSONArray("ja_chat");
    }

    static int balance(String[] who) throws Exception {
        // The balance is read from the user's qoinsChat object in User_Simple's answer.
        return App.post(who, "User_Simple").getJSONObject("user").getJSONObject("qoinsChat").getInt("balance");
    }
}
