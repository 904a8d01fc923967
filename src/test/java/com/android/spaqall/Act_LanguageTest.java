/*
 * Checks that the chat room's language screen lists the user's two profile languages and that
 * picking one sets it for that room. The test sets those languages through User_Update, opens a
 * room with a second account, and goes in through D_Chatting's language button. The choice is then
 * read both from Static_Data.use_lancode and from ChatRoom_Refresh's chatLanCP for the same room.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Act_LanguageTest {

    /** The chat menu's language lists my languages; the one chosen becomes my language in that room. */
    @Test
    public void chosenLanguageIsTheRoomsForMe() throws Exception {
        App.account("Lana Lang", "lana@lan.example", "pw-Lana");
        App.post(App.as("lana@lan.example", "pw-Lana"), "User_Update", "Username", "Lana Lang", "countryId", "2",
                "ageId", "3", "lan1Id", "2", "lan2Id", "4", "more", "", "gender", "female");
        App.account("Leo Lang", "leo@lan.example", "pw-Leo");
        Act_TimeStamp room = App.room("lana@lan.example", "pw-Lana", App.as("leo@lan.example", "pw-Leo"));
        App.click(room.findViewById(R.id.btn_menu));
        App.click(App.dialog(D_Chatting.class).btn_lan);
        Activity language = App.next();
        LinearLayout list = language.findViewById(R.id.ll_list);
        // The two rows come from lan1Id and lan2Id set by User_Update above, and row 1 is the
        // second.
        assertEquals(2, list.getChildCount());
        assertEquals("Japanese", App.text(list.getChildAt(1).findViewById(R.id.tv_lan)));
        App.click(list.getChildAt(1).findViewById(R.id.rl_block));
        App.click(language.findViewById(R.id.btn_submit));
        // The screen finishing marks that the choice was submitted before the checks read it back.
        App.until("the language to be set", language::isFinishing);
        assertEquals("ja", Static_Data.use_lancode);
        assertEquals("ja", App.post(App.as("lana@lan.example", "pw-Lana"), "ChatRoom_Refresh",
                "chatRoomId", String.valueOf(room.Chatting_Room.id), "chatIndex", "0").getString("chatLanCP"));
    }
}
