/*
 * Tests the notes and memos screens under Robolectric, seeding chats, notes and memos through
 * server posts and then driving the screens. Notes belong to messages and are listed per user for
 * a room, reached from the history's menu or the live room's D_Chatting menu. Memos are kept about
 * the other side of a chat and are also listed from a profile's D_Profile menu in Act_User_Memo.
 * row and memoRow build list rows from the adapters so their edit, copy and delete icons can be
 * clicked. Each change is checked on the screen's list and again through ChatNote_List or
 * ChatMemo_ListObj.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A room's notes and the memos about its other side (Act_Note), and memos from a profile (Act_User_Memo). */
@RunWith(RobolectricTestRunner.class)
public class Act_NoteTest {

    /** From the history's menu: my notes of the room (ChatNote_List), edited, copied and deleted. */
    @Test
    public void notesFromTheHistory() throws Exception {
        String[] nia = Act_Chat_HistoryTest.user("Niamh"), nye = Act_Chat_HistoryTest.user("Nyegaard");
        String room = App.chat(nia, nye, "I start a new job", "Congratulations", "I am nervous", "That is normal");
        JSONArray messages = App.post(nia, "ChatMsg_List", "chatRoomId", room).getJSONArray("ja_chatMsg");
        // One account notes messages 3 and 1 and the other notes message 0, so the screen must
        // show only the first account's two notes.
        App.post(nia, "ChatNote_Create", "text", "", "msgId", messages.getJSONObject(3).getString("id"));
        App.post(nia, "ChatNote_Create", "text", "", "msgId", messages.getJSONObject(1).getString("id"));
        App.post(nye, "ChatNote_Create", "text", "", "msgId", messages.getJSONObject(0).getString("id"));
        Act_Chat_History history = Act_Chat_HistoryTest.history("Niamh");
        App.click(history.btn_menu);
        App.click(history.D_Setting.btn_note);
        Act_Note notes = (Act_Note) App.next();
        App.until("the notes", () -> notes.al_note.size() == 2);
        // Row 0 carries message 1, "Congratulations", even though its note was created second.
        assertEquals("Congratulations", notes.al_note.get(0).msg.text);

        App.click(row(notes, 0).findViewById(R.id.iv_edit));
        D_YN_Text edit = App.dialog(D_YN_Text.class);
        edit.et_text.setText("Say thanks");
        App.click(edit.btn_send);
        App.until("the edit", () -> "Say thanks".equals(notes.al_note.get(0).text));
        App.click(row(notes, 0).findViewById(R.id.iv_copy));
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the message's text on the clipboard, not the note's edited text.
        assertEquals("Congratulations", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Row 1 is the note on message 3, so deleting it leaves only the edited note.
        App.click(row(notes, 1).findViewById(R.id.iv_delete));
        App.click(App.dialog(D_YN.class).btn_yes);
        App.until("the delete", () -> notes.al_note.size() == 1);

        JSONArray kept = App.post(nia, "ChatNote_List", "chatRoomId", room).getJSONArray("ja_chatNote");
        assertEquals(1, kept.length());
        assertEquals("Say thanks", kept.getJSONObject(0).getString("text"));
        // The other account's note on message 0 is untouched by the changes above.
        assertEquals(1, App.post(nye, "ChatNote_List", "chatRoomId", room).getJSONArray("ja_chatNote").length());
    }

    /** From the live room's menu (D_Chatting), Act_Note lists the notes made in the room. */
    @Test
    public void notesFromTheRoom() throws Exception {
        String[] rory = Act_Chat_HistoryTest.user("Roryn");
        Act_Chat_HistoryTest.user("Ravenna");
        Act_TimeStamp room = App.room("ravenna@history.example", "pw-Ravenna", rory);
        String id = String.valueOf(room.Chatting_Room.id);
        App.post(rory, "ChatMsg_Create", "chatRoomId", id, "text", "Can we talk about work?");
        String[] rav = App.as("ravenna@history.example", "pw-Ravenna");
        String msg = App.post(rav, "ChatMsg_List", "chatRoomId", id).getJSONArray("ja_chatMsg").getJSONObject(0).getString("id");
        App.post(rav, "ChatNote_Create", "text", "", "msgId", msg);
        App.click(room.findViewById(R.id.btn_menu));
        App.click(App.dialog(D_Chatting.class).btn_note);
        Act_Note notes = (Act_Note) App.next();
        App.until("the notes", () -> notes.al_note.size() == 1);
        assertEquals("Can we talk about work?", notes.al_note.get(0).msg.text);
    }

    /**
     * The memo tab: memos about the other side (ChatMemo_ListObj), added, edited and deleted; a
     * profile's memo screen lists the same memos about that user.
     */
    @Test
    public void memosAboutThePartner() throws Exception {
        String[] mab = Act_Chat_HistoryTest.user("Mabyn"), mor = Act_Chat_HistoryTest.user("Morwenna");
        // The memo is posted against this earlier room, and the history opened below still lists
        // it, because memos are listed about the partner.
        String older = App.chat(mab, mor, "Hi");
        App.post(mab, "ChatMemo_Create", "chatRoomId", older, "text", "Likes hiking");
        App.chat(mab, mor, "Hello again");
        Act_Chat_History history = Act_Chat_HistoryTest.history("Mabyn");
        App.click(history.btn_menu);
        App.click(history.D_Setting.btn_note);
        Act_Note notes = (Act_Note) App.next();
        App.until("the memos", () -> notes.al_memo.size() == 1);
        App.click(notes.tv_memo);
        // Switching to the memo tab shows rl_post, which opens the dialog for adding a memo.
        assertEquals(View.VISIBLE, notes.rl_post.getVisibility());

        App.click(notes.rl_post);
        D_YN_Text add = App.dialog(D_YN_Text.class);
        add.et_text.setText("Has a new job");
        App.click(add.btn_send);
        // The new memo goes to index 0, pushing the seeded one to index 1, and its id turns
        // positive once the server has stored it.
        App.until("the new memo", () -> notes.al_memo.get(0).id > 0);
        App.click(memoRow(notes, 1).findViewById(R.id.iv_edit));
        D_YN_Text edit = App.dialog(D_YN_Text.class);
        edit.et_text.setText("Likes long hikes");
        App.click(edit.btn_send);
        App.until("the edit", () -> "Likes long hikes".equals(notes.al_memo.get(1).text));

        App.click(history.rl_CP);
        Act_Profile profile = (Act_Profile) App.next();
        App.click(profile.btn_menu);
        App.click(App.dialog(D_Profile.class).btn_note);
        Act_User_Memo memos = (Act_User_Memo) App.next();
        App.until("the memos", () -> memos.al_memo.size() == 2);
        assertEquals("Has a new job", memos.al_memo.get(0).text);
        // Deleting from the profile's list also removes the memo on the server, as the
        // ChatMemo_ListObj count below confirms.
        App.click(memos.adapter_memo.getView(0, null, memos.lv_memo).findViewById(R.id.iv_delete));
        App.click(App.dialog(D_YN.class).btn_yes);
        App.until("the delete", () -> memos.al_memo.size() == 1);
        assertEquals(1, App.post(mab, "ChatMemo_ListObj", "objId", mor[1]).getJSONArray("ja_chatMemo").length());
        // Memos belong to whoever wrote them, so the other account has none about this one.
        assertEquals(0, App.post(mor, "ChatMemo_ListObj", "objId", mab[1]).getJSONArray("ja_chatMemo").length());
    }

    /**
     * Builds a fresh row for the position from the adapter, passing no view to reuse, so the icons
     * clicked belong to that row.
     */
    static View row(Act_Note notes, int position) {
        return notes.adapter_note.getView(position, null, notes.lv_note);
    }

    static View memoRow(Act_Note notes, int position) {
        return notes.adapter_memo.getView(position, null, notes.lv_memo);
    }
}
