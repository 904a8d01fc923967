package com.android.spaqall;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Searching the messages of my chats with a partner, from a chat's settings sheet. */
@RunWith(RobolectricTestRunner.class)
public class Act_Chatting_SearchTest {

    /**
     * The sheet's title opens the search (Chatting_Search); a row shows the room and the message
     * found, and opens that room's history at the message (Static_Data.move_msg_id); back in the
     * first history, it keeps its own room.
     */
    @Test
    public void findAMessageAndJumpToIt() throws Exception {
        String[] sage = Act_Chat_HistoryTest.user("Saoirse"), seb = Act_Chat_HistoryTest.user("Sebastiano");
        App.chat(sage, Act_Chat_HistoryTest.user("Severin"), "Another exam tomorrow");
        String older = App.chat(sage, seb, "Hello", "Hi", "My exam is on Monday", "Good luck", "Thanks", "Bye");
        String newer = App.chat(sage, seb, "The exam went well", "Great news");
        Act_Chat_History history = Act_Chat_HistoryTest.history("Saoirse");
        App.click(history.btn_menu);
        App.click(history.D_Setting.tv_title);
        Act_Chatting_Search search = (Act_Chatting_Search) App.next();
        App.until("the messages", () -> search.al_chat.size() == 8);

        App.type(search, R.id.et_text, "exam");
        App.click(search.iv_search);
        App.until("the messages found", () -> search.al_keyword.size() == 2);
        App.pass(300);
        assertEquals(2, search.al_chat.size());
        View row = search.adapter_all.getView(1, null, search.lv);
        assertEquals("My exam is on Monday", App.text(row.findViewById(R.id.tv_room_titleMe)));
        App.click(row.findViewById(R.id.btn_into_room));
        Act_Chat_History found = (Act_Chat_History) App.next();
        App.until("the messages", () -> found.adapter_msg != null);
        assertEquals(Integer.parseInt(older), found.room.id);
        assertEquals(2, (int) found.move_pos);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(history);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(history);
        assertEquals(Integer.parseInt(newer), history.room.id);
    }
}
