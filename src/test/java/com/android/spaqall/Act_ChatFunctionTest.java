/*
 * Tests the chat help pages of Act_ChatFunction, opened from a chat history's rl_menu. For each
 * tab, a table gives the view to tap, the expected row count and the language key of the first
 * row's caption; every row must also show a picture. row builds a row from adapter_func with no
 * recycled view, and caption reads that row's tv_name, so both reflect the page last selected.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The chat help pages, from a chat history. */
@RunWith(RobolectricTestRunner.class)
public class Act_ChatFunctionTest {

    /** They open on the profile-editing tab; each tab shows its captions and func_* pictures. */
    @Test
    public void tabsShowTheirPages() throws Exception {
        String[] fen = Act_Chat_HistoryTest.user("Fenella");
        App.chat(fen, Act_Chat_HistoryTest.user("Fergus"), "Hi");
        Act_Chat_History history = Act_Chat_HistoryTest.history("Fenella");
        // The history's tv_en_784 and the help page's later show the same text, checked both times
        // through App.lan.
        assertEquals(App.lan("en_784"), App.text(history.findViewById(R.id.tv_en_784)));
        App.click(history.rl_menu);
        Act_ChatFunction help = (Act_ChatFunction) App.next();
        assertEquals(App.lan("en_784"), App.text(help.findViewById(R.id.tv_en_784)));
        assertEquals(Act_ChatFunction.E_Page.edit, help.e_page);
        assertEquals(App.lan("en_798"), caption(help, 0));

        // Each entry is the tab view, the number of rows on its page and the key of its first
        // caption.
        Object[][] tabs = {{help.tv_nlp, 4, "en_781"}, {help.tv_note, 3, "en_375"}, {help.tv_memo, 2, "en_570"},
                {help.tv_search, 4, "en_791"}, {help.tv_calendar, 3, "en_809"}, {help.tv_chat, 5, "en_805"},
                {help.tv_or, 2, "en_794"}, {help.tv_cr, 5, "en_802"}, {help.tv_edit, 4, "en_798"}};
        for (Object[] tab : tabs) {
            App.click((View) tab[0]);
            // assertEquals compares the boxed count from the table with the boxed size, so both
            // are Integer and match by value.
            assertEquals(tab[1], help.al_func.size());
            assertEquals(App.lan((String) tab[2]), caption(help, 0));
            for (int i = 0; i < help.al_func.size(); i++) {
                assertNotNull(((ImageView) row(help, i).findViewById(R.id.iv)).getDrawable());
            }
        }
        App.click(help.tv_memo);
        // On the memo page the second row hides its caption.
        assertEquals(View.GONE, row(help, 1).findViewById(R.id.tv_name).getVisibility());
    }

    static View row(Act_ChatFunction help, int position) {
        return help.adapter_func.getView(position, null, help.lv_func);
    }

    static String caption(Act_ChatFunction help, int position) {
        return ((TextView) row(help, position).findViewById(R.id.tv_name)).getText().toString();
    }
}
