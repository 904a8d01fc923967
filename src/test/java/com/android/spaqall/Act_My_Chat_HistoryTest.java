package com.android.spaqall;

import static org.junit.Assert.assertEquals;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My past chats, from the my tab's chat history button. */
@RunWith(RobolectricTestRunner.class)
public class Act_My_Chat_HistoryTest {

    /**
     * Search2 lists my ended chats ten a page, the next page when the last row shows; a keyword
     * finds a chat by its title; a row opens the chat's whole history.
     */
    @Test
    public void pastChatsPageSearchAndOpen() throws Exception {
        App.account("Mirabel", "mirabel@history.example", "pw-mirabel");
        App.account("Mossop", "mossop@history.example", "pw-mossop");
        String[] mira = App.as("mirabel@history.example", "pw-mirabel"), moss = App.as("mossop@history.example", "pw-mossop");
        for (int i = 0; i < 10; i++) {
            App.chat(mira, moss, "Chat " + i);
        }
        String room = App.chat(mira, moss, "About my exams", "Tell me more", "I am tired");
        App.post(mira, "ChatRoom_SetTitle", "chatRoomId", room, "title", "Exam stress");
        App.chat(moss, mira);

        Act_My_Chat_History list = open("mirabel@history.example", "pw-mirabel");
        App.until("the first page", () -> list.al_chat.size() == 10);
        assertEquals("Exam stress", list.al_chat.get(1).titleListMe);
        row(list, 9);
        App.until("the second page", () -> list.al_chat.size() == 12);
        App.pass(500);
        assertEquals(12, list.al_chat.size());

        App.type(list, R.id.et_text, "exam");
        App.click(list.iv_search);
        App.until("the search", () -> list.al_chat.size() == 1);
        App.click(row(list, 0).findViewById(R.id.btn_into_room));
        Act_Chat_History history = (Act_Chat_History) App.next();
        App.until("the messages", () -> history.al_msg.size() == 3);
        assertEquals("Exam stress", App.text(history.tv_title));
        assertEquals("I am tired", history.al_msg.get(2).text);
    }

    /** Starts the app as the account and opens my past chats from the my tab. */
    static Act_My_Chat_History open(String email, String password) throws Exception {
        Act_Main main = App.main(email, password);
        App.click(main.rl_user);
        App.until("the my tab", () -> main.fg_user.btn_chat_history != null);
        App.click(main.fg_user.btn_chat_history);
        return (Act_My_Chat_History) App.next();
    }

    static View row(Act_My_Chat_History list, int position) {
        return list.adapter_room.getView(position, null, list.lv);
    }
}
