/*
 * Drives the chat room's menu under Robolectric. Two accounts are made, the first is given two
 * languages, and a room between them is opened. Each menu door is then tapped through open, and
 * the test checks that the report, note and history-settings screens receive the room's id. Last,
 * the language door's screen switches the chat language, and a refresh posted as the other side
 * must see it.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The room's menu: its doors open their screens with the room. */
@RunWith(RobolectricTestRunner.class)
public class D_ChattingTest {

    /** Report, notes and the room's settings sheet get the room; the chat language is changed with ChatRoom_lanChange. */
    @Test
    public void doorsOpenWithTheRoom() throws Exception {
        App.account("Dc1", "dc1@example.com", "pw1");
        App.account("Dc2", "dc2@example.com", "pw2");
        // Gives the first account its two languages before the room opens; the language screen
        // opened later is expected to list exactly two boxes.
        App.post(App.as("dc1@example.com", "pw1"), "User_Update", "Username", "Dc1", "countryId", "2", "ageId", "3",
                "lan1Id", "2", "lan2Id", "4", "more", "", "gender", "female");
        String[] talker = App.as("dc2@example.com", "pw2");
        Act_TimeStamp room = App.room("dc1@example.com", "pw1", talker);
        int id = room.Chatting_Room.id;

        open(room, room.d_chatting.btn_report);
        assertEquals(id, ((Act_Report) App.next()).room.id);
        open(room, room.d_chatting.btn_note);
        assertEquals(id, ((Act_Note) App.next()).chatRoomId);
        open(room, room.d_chatting.btn_chat_history);
        assertEquals(id, App.dialog(D_Chat_History_Setting.class).room.id);

        open(room, room.d_chatting.btn_lan);
        Act_Language language = (Act_Language) App.next();
        assertEquals(2, language.all_cb.size());
        App.click(language.all_cb.get(1));
        App.click(language.btn_submit);
        App.until("the language to be set", language::isFinishing);
        assertEquals("ja", Static_Data.use_lancode);
        // The refresh is posted as the talker, the side that must see the new language, with
        // doTrans at 1.
        JSONObject refresh = App.post(talker, "ChatRoom_Refresh", "chatRoomId", String.valueOf(id), "chatIndex", "0");
        assertEquals("ja", refresh.getString("chatLanCP"));
        assertEquals(1, refresh.getInt("doTrans"));
    }

    /** Opens the room's menu and taps the door. */
    static void open(Act_TimeStamp room, android.view.View door) {
        // The menu button is tapped first, then the door, the order a user would follow.
        App.click(room.btn_menu);
        App.click(door);
    }
}
