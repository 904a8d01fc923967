/*
 * Covers the two public forms, Act_Is_Public_Chat_History and Act_Is_Public_Chat, with chats set
 * up by posts and read back through the Search2 chat search. Each test first opens or builds the
 * screen that holds the room, and only then starts the form. That screen is the history screen
 * from Act_Chat_HistoryTest.history, or the end screen built from its captured intent. Tags are
 * picked by clicking the views held in SpaQall.al_topic and al_emotion. search logs in a reader
 * who took no part in the chats, and creates that account on its first call.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Making a past chat public (title and up to 3 tags) or private. The history menu's public row
 * and the end screen's public choice are hidden by the code, so their screens are started
 * directly, on the room the history or the end screen holds.
 */
@RunWith(RobolectricTestRunner.class)
public class Act_Is_Public_Chat_HistoryTest {

    /**
     * The talker makes the chat public with a title and tags (ChatRoom_UpdatePublic); with the
     * partner's side public it shows in chat search, and made private it leaves it.
     */
    @Test
    public void publicThenPrivate() throws Exception {
        String[] quinn = Act_Chat_HistoryTest.user("Quenby"), quill = Act_Chat_HistoryTest.user("Quillon");
        String room = App.chat(quinn, quill, "How do I stay calm?", "Breathe slowly");
        // Quillon, the partner, publishes first, so search only waits on the talker's side.
        App.post(quill, "ChatRoom_UpdatePublic", "chatRoomId", room, "value", "1");
        Act_Chat_History history = Act_Chat_HistoryTest.history("Quenby");
        App.click(history.btn_menu);
        // The menu's public row is hidden, which is why the form is started directly below.
        assertEquals(View.GONE, history.D_Setting.rl_pub.getVisibility());
        history.D_Setting.dismiss();

        Act_Is_Public_Chat_History form = (Act_Is_Public_Chat_History) start(Act_Is_Public_Chat_History.class);
        assertEquals(View.VISIBLE, form.ll_tag.getVisibility());
        form.et_text.setText("Staying calm");
        // One topic and one emotion make two tags; search returns them in that order, so the
        // emotion is at index 1 of ar_talkerTag.
        pick(SpaQall.al_topic.get(0));
        pick(SpaQall.al_emotion.get(0));
        // rl_check ticks the box that btn_done requires, as talkerFormChecks shows.
        App.click(form.rl_check);
        App.click(form.btn_done);
        App.until("the chat to be public", form::isFinishing);
        // The flags are read from the history screen's room, which the form's result updates.
        assertTrue(history.room.publicTalker);
        assertEquals(2, history.room.ar_talkerTag.size());
        // The lower-case keyword still finds the title Staying calm, so the match ignores case.
        JSONArray found = search("staying calm");
        assertEquals(1, found.length());
        assertEquals("Staying calm", found.getJSONObject(0).getString("title"));
        assertEquals(SpaQall.al_emotion.get(0).id, found.getJSONObject(0).getJSONArray("ar_talkerTag").getJSONObject(1).getInt("id"));

        // Set_public is called directly because its menu row is hidden; on a public chat it makes
        // the chat private, and search then finds nothing.
        history.D_Setting.Set_public();
        App.until("the chat to be private", () -> !history.room.publicTalker);
        assertEquals(0, search("staying calm").length());
    }

    /**
     * The end screen's public form (Act_Is_Public_Chat) hands its title and tags back to
     * Act_Endchat, whose EndChat_Talker makes the chat public with them.
     */
    @Test
    public void publicFromTheEndScreen() throws Exception {
        String[] nell = Act_Chat_HistoryTest.user("Nellwyn"), nico = Act_Chat_HistoryTest.user("Nicodem");
        String room = App.startedRoom(nell, nico);
        App.post(nell, "ChatMsg_Create", "chatRoomId", room, "text", "My interview went badly");
        App.post(nell, "ChatRoom_End", "chatRoomId", room);
        // The partner has already ended with publicCP 1, so the talker's choice alone decides
        // whether the chat shows in search.
        App.post(nico, "EndChat_CP", "chatRoomId", room, "publicCP", "1", "ratingTalker", "5", "stCP", "Good luck");

        App.main("nellwyn@history.example", "pw-Nellwyn");
        Intent[] opened = new Intent[1];
        // The intent is kept in a one-element array because the lambda can only write through an
        // effectively final holder; the wait lasts until Act_Main has started the end screen.
        App.until("the end screen", () -> (opened[0] = App.started()) != null);
        // The end screen is built by hand from that intent so the test holds its controller and
        // can pause and resume it around the form.
        ActivityController<Act_Endchat> end = Robolectric.buildActivity(Act_Endchat.class, opened[0]).setup();
        assertEquals(View.GONE, end.get().ll_pub.getVisibility());
        // Pausing before the form and resuming after it finishes matches the return from the form,
        // when its title and tags reach Act_Endchat.
        end.pause();
        Act_Is_Public_Chat form = (Act_Is_Public_Chat) start(Act_Is_Public_Chat.class);
        form.et_text.setText("After the interview");
        pick(SpaQall.al_topic.get(1));
        App.click(form.rl_check);
        App.click(form.btn_done);
        assertTrue(form.isFinishing());
        end.resume();
        // iv_04 sets a rating, and btn_done then sends EndChat_Talker with the title and tags from
        // the form.
        App.click(end.get().iv_04);
        App.click(end.get().btn_done);
        App.until("the end screen to close", end.get()::isFinishing);
        JSONArray found = search("after the interview");
        assertEquals(1, found.length());
        // With a single tag picked, topic 1 is the first and only entry of ar_talkerTag.
        assertEquals(SpaQall.al_topic.get(1).id, found.getJSONObject(0).getJSONArray("ar_talkerTag").getJSONObject(0).getInt("id"));
    }

    /** The partner's form shows their own title, no tags, and may publish without a title. */
    @Test
    public void partnerPublishesUnderTheirTitle() throws Exception {
        String[] kit = Act_Chat_HistoryTest.user("Kittredge"), kai = Act_Chat_HistoryTest.user("Kaiser");
        String room = App.chat(kit, kai, "Hi");
        App.post(kit, "ChatRoom_SetTitle", "chatRoomId", room, "title", "Kittredge's title");
        App.post(kai, "ChatRoom_SetTitleCP", "chatRoomId", room, "titleCP", "Kaiser's title");
        Act_Chat_History history = Act_Chat_HistoryTest.history("Kaiser");
        Act_Is_Public_Chat_History form = (Act_Is_Public_Chat_History) start(Act_Is_Public_Chat_History.class);
        // As the partner, Kaiser sees titleCP in the field rather than the talker's title, and no
        // tag block.
        assertEquals("Kaiser's title", App.text(form.et_text));
        assertEquals(View.GONE, form.ll_tag.getVisibility());
        assertEquals(View.VISIBLE, form.rl_cp_title.getVisibility());
        // Clearing the field does not erase the title: the chat becomes public and titleCP is
        // still Kaiser's title.
        form.et_text.setText("");
        App.click(form.rl_check);
        App.click(form.btn_done);
        App.until("the chat to be public", form::isFinishing);
        assertTrue(history.room.publicCP);
        assertEquals("Kaiser's title", history.room.titleCP);
    }

    /** The talker must tick the box, give a title and choose 1 to 3 tags. */
    @Test
    public void talkerFormChecks() throws Exception {
        String[] lou = Act_Chat_HistoryTest.user("Lovisa"), lex = Act_Chat_HistoryTest.user("Lexton");
        String room = App.chat(lou, lex, "Hi");
        Act_Chat_History history = Act_Chat_HistoryTest.history("Lovisa");
        Act_Is_Public_Chat_History form = (Act_Is_Public_Chat_History) start(Act_Is_Public_Chat_History.class);
        form.et_text.setText("A title");
        // Without the box ticked, the form refuses with en_565 even though a title is set.
        App.click(form.btn_done);
        assertEquals(App.lan("en_565"), ShadowToast.getTextOfLatestToast());
        App.click(form.rl_check);
        App.click(form.btn_done);
        // With the box ticked but no tag picked, the refusal is en_566.
        assertEquals(App.lan("en_566"), ShadowToast.getTextOfLatestToast());
        // A title of one space still gets en_156 even with a tag picked; the form stays open and
        // nothing becomes public.
        form.et_text.setText(" ");
        pick(SpaQall.al_topic.get(2));
        App.click(form.btn_done);
        assertEquals(App.lan("en_156"), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());
        assertFalse(history.room.publicTalker);
    }

    static Activity start(Class<? extends Activity> screen) throws Exception {
        return App.start(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    static void pick(Tag tag) {
        App.click(tag.v.findViewById(R.id.rl_tag));
    }

    /** Chat search as a reader who took part in none of the chats. */
    static JSONArray search(String keyWord) throws Exception {
        // On the first call Solveig's log-in fails and user creates the account; later calls log
        // in to that same account.
        boolean made = App.post("User_LogIn", "Email", "solveig@history.example", "Password", "pw-Solveig").getBoolean("Result");
        String[] reader = made ? App.as("solveig@history.example", "pw-Solveig") : Act_Chat_HistoryTest.user("Solveig");
        // Only the first page of up to 10 chats is read, which holds the one matching chat each
        // test makes.
        return App.post(reader, "Search2", "type", "chat", "keyWord", keyWord, "pageSize", "10", "pageNow", "1")
                .getJSONArray("ja_chat");
    }
}
