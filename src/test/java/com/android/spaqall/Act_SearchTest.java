/*
 * Drives Act_Search on Robolectric against seeded server data. The tests cover people search with
 * keyword, tag, country, role, rating order and paging, then chat room search with its orders and
 * tags, then the search history list. open() starts the home tab for an account and taps search.
 * search() sets the keyword, taps iv_search and waits until isReloading is false. Every check
 * reads the activity's own lists, such as al_people and al_chat, or the rows their adapters build.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.PayPal;

@RunWith(RobolectricTestRunner.class)
public class Act_SearchTest {

    /** Keyword, tags (or, and), country, role and rating order narrow the people; a full page loads the next; a row opens the profile. */
    @Test
    public void searchPeopleAndOpenOne() throws Exception {
        Act_Search s = open("amy@spaqall.example");
        search(s, "Oliver");
        assertEquals(List.of("Oliver"), FG_HomeTest.names(s.al_people));

        search(s, "");
        // Topic rows 3 and 4 are ticked with the default OR mode, so people with either topic are
        // expected: Yuki and Mei, but not Ken or Amy.
        tag(s, R.id.ll_topic, 3);
        tag(s, R.id.ll_topic, 4);
        search(s, "");
        List<String> either = FG_HomeTest.names(s.al_people);
        assertTrue(either.containsAll(List.of("Yuki", "Mei")) && !either.contains("Ken") && !either.contains("Amy"));
        // Topic row 3 is clicked again and emotion row 2 is ticked under tv_tag_and, which is
        // expected to leave only Mei.
        tag(s, R.id.ll_topic, 3);
        tag(s, R.id.ll_emotion, 2);
        App.click(s.tv_tag_and);
        search(s, "");
        assertEquals(List.of("Mei"), FG_HomeTest.names(s.al_people));

        App.click(s.tv_cancel);
        App.click(s.btn_country);
        D_Select_Single countries = App.dialog(D_Select_Single.class);
        // The country dialog lists one row more than SpaQall.ja_country. Picking position 1 is
        // expected to keep only people whose country id is 1.
        assertEquals(SpaQall.ja_country.length() + 1, countries.lv_ss.getAdapter().getCount());
        App.select(countries, 1);
        App.click(s.tv_rating_asc);
        App.click(s.btn_fil_apply);
        // The test waits for a non-empty, settled list, because the filter applies asynchronously.
        App.until("Taiwan's people", () -> !s.al_people.isEmpty() && !s.isReloading);
        for (int i = 0; i < s.al_people.size(); i++) {
            assertEquals(1, s.al_people.get(i).country.id);
            // The i == 0 guard skips the first element, which has no predecessor; each later
            // rating must be at least the one before it, as ascending order requires.
            assertTrue(i == 0 || s.al_people.get(i - 1).rating <= s.al_people.get(i).rating);
        }
        assertTrue(FG_HomeTest.names(s.al_people).containsAll(List.of("Ken", "LinPsy")));

        // A fresh account is subscribed through PayPal.subscribed. Role option 1 is then expected
        // to find it and option 2 is not.
        App.account("RolfHm", "rolfhm@search.example", "pw-rolfhm");
        PayPal.subscribed(App.server, "rolfhm@search.example", "P-PLUS");
        App.click(s.btn_fil_cancel);
        App.click(s.btn_role);
        App.select(App.dialog(D_Select_Single.class), 1);
        search(s, "RolfHm");
        assertEquals(List.of("RolfHm"), FG_HomeTest.names(s.al_people));
        App.click(s.btn_role);
        App.select(App.dialog(D_Select_Single.class), 2);
        search(s, "RolfHm");
        assertEquals(0, s.al_people.size());
        // An empty result shows tv_no_match instead of rows.
        assertEquals(View.VISIBLE, s.tv_no_match.getVisibility());

        // The filter is cancelled before paging, because the paging check expects all 21 PagerHm
        // accounts to come back.
        App.click(s.btn_fil_cancel);
        // Twenty-one matching accounts are made so that the results need a second page.
        for (int i = 1; i <= 21; i++) {
            App.account("PagerHm" + i, "pagerhm" + i + "@search.example", "pw");
        }
        search(s, "PagerHm");
        // Building the view for the last row is what asks for the next page; no scrolling is
        // simulated.
        s.lv_people.getAdapter().getView(s.al_people.size() - 1, null, s.lv_people);
        App.until("page 2", () -> s.al_people.size() == 21 && s.pagePeople == 2 && s.isOKPeople);

        // Row 20 is the one that came with page 2, so the tap checks that paged rows open the
        // right profile.
        App.click(s.lv_people.getAdapter().getView(20, null, s.lv_people).findViewById(R.id.rl_block));
        Act_Profile profile = (Act_Profile) App.next();
        assertEquals(s.al_people.get(20).Id, profile.user.Id);
    }

    /** btn_chat searches the ended chats both sides made public, by title, partner or message, by tag, oldest first on asking. */
    @Test
    public void searchChatRooms() throws Exception {
        App.account("CaraHm", "carahm@search.example", "pw-carahm");
        App.account("CodyHm", "codyhm@search.example", "pw-codyhm");
        String[] cara = App.as("carahm@search.example", "pw-carahm"), cody = App.as("codyhm@search.example", "pw-codyhm");
        // The third room, "Private talk", differs in the flag passed before its last argument. Its
        // message mentions exams, yet it is expected to be absent from the results.
        Act_ProfileTest.chat(cara, cody, "Exam nerves", "I cannot sleep before tests", 5, "Kind", 1, "4");
        Act_ProfileTest.chat(cara, cody, "Second talk", "Feeling better about exams now", 4, "Helpful", 1, "11");
        Act_ProfileTest.chat(cara, cody, "Private talk", "Exams again", 4, "Helpful", 0, "4");

        Act_Search s = open("ken@spaqall.example");
        App.click(s.btn_chat);
        search(s, "exam");
        // Results are expected newest first by default. "Exam nerves" matches by its title and
        // "Second talk" by its message.
        assertEquals(List.of("Second talk", "Exam nerves"), titles(s));
        View row = s.lv_chat.getAdapter().getView(0, null, s.lv_chat);
        assertEquals("Second talk", App.text(row.findViewById(R.id.tv_room_title)));
        App.click(s.tv_time_asc);
        App.click(s.btn_fil_apply);
        App.until("the oldest first", () -> titles(s).equals(List.of("Exam nerves", "Second talk")));
        // Ken likes the oldest room, so ordering by likes descending keeps "Exam nerves" first.
        App.post(App.as("ken@spaqall.example", "seed-pw"), "ChatRoom_Like", "chatRoomId", String.valueOf(s.al_chat.get(0).id));
        App.click(s.tv_like_desc);
        App.click(s.btn_fil_apply);
        App.until("the most liked first", () -> !s.isReloading);
        assertEquals(List.of("Exam nerves", "Second talk"), titles(s));
        tag(s, R.id.ll_emotion, 0);
        // The partner's username as the keyword, together with emotion row 0, leaves one room, so
        // the tag and the partner filter narrow together.
        search(s, "CodyHm");
        assertEquals(List.of("Second talk"), titles(s));
    }

    /** Keywords searched before are suggested as the screen opens and fill the search; x deletes one, rl_delete_all all of them. */
    @Test
    public void searchHistorySuggestsAndDeletes() throws Exception {
        App.account("HildeHm", "hildehm@search.example", "pw-hildehm");
        String[] hilde = App.as("hildehm@search.example", "pw-hildehm");
        // Each Search2 call records a keyword, and the history is expected newest first: Ken, then
        // Yuki.
        App.post(hilde, "Search2", "type", "people", "keyWord", "Yuki");
        App.post(hilde, "Search2", "type", "people", "keyWord", "Ken");
        Act_Search s = open("hildehm@search.example", "pw-hildehm");
        App.until("the history", () -> s.ja_people_key != null && s.ja_people_key.length() == 2);
        // Emptying the text field shows ll_key_block with the full history.
        s.et_text.setText("");
        assertEquals(View.VISIBLE, s.ll_key_block.getVisibility());
        assertEquals(List.of("Ken", "Yuki"), suggestions(s));
        // The suggestions follow the typed text, so "Y" leaves only Yuki.
        s.et_text.setText("Y");
        assertEquals(List.of("Yuki"), suggestions(s));

        // Tapping a suggestion runs that search, and the keyword moves to the head of the history.
        App.click(s.ll_key.getChildAt(0).findViewById(R.id.rl_block));
        App.until("the suggested search", () -> FG_HomeTest.names(s.al_people).equals(List.of("Yuki"))
                && s.ja_people_key.optJSONObject(0).optString("keyWord").equals("Yuki"));
        s.et_text.setText("");
        // After the tap above, row 0 is Yuki. Its iv_cancel removes it from the list at once and
        // then from the server.
        App.click(s.ll_key.getChildAt(0).findViewById(R.id.iv_cancel));
        assertEquals(List.of("Ken"), suggestions(s));
        App.until("SearchRecord_Delete", () -> history(hilde).length() == 1);

        App.click(s.rl_delete_all);
        // Deleting all of the history hides the whole suggestion block.
        App.until("SearchRecord_DeleteAll", () -> s.ll_key_block.getVisibility() == View.GONE);
        assertEquals(0, history(hilde).length());
    }

    /**
     * Seeded accounts share the password seed-pw.
     */
    static Act_Search open(String email) throws Exception {
        return open(email, "seed-pw");
    }

    /** Starts the app on the home tab and opens the search. */
    static Act_Search open(String email, String password) throws Exception {
        App.click(FG_HomeTest.home(email, password).btn_search);
        return (Act_Search) App.next();
    }

    /** Types the keyword and searches, waiting for the answer. */
    static void search(Act_Search s, String keyWord) throws Exception {
        s.et_text.setText(keyWord);
        App.click(s.iv_search);
        App.until("Search2", () -> !s.isReloading);
    }

    /** Ticks the n-th tag row of the list. */
    static void tag(Act_Search s, int list, int n) {
        // The list argument is the id of a LinearLayout such as ll_topic or ll_emotion; n is the
        // child index within it.
        App.click(((LinearLayout) s.findViewById(list)).getChildAt(n).findViewById(R.id.rl_block));
    }

    static List<String> titles(Act_Search s) {
        List<String> titles = new java.util.ArrayList<>();
        for (ChatRoom room : s.al_chat) {
            titles.add(room.title);
        }
        return titles;
    }

    static List<String> suggestions(Act_Search s) {
        List<String> keys = new java.util.ArrayList<>();
        for (int i = 0; i < s.ll_key.getChildCount(); i++) {
            // The suggestions are read in on-screen order from each child's tv_text.
            keys.add(App.text(s.ll_key.getChildAt(i).findViewById(R.id.tv_text)));
        }
        return keys;
    }

    static org.json.JSONArray history(String[] who) {
        try {
            // Any failure is rethrown as an unchecked exception, so callers such as the App.until
            // conditions need not declare it.
            return App.post(who, "SearchRecord_List").getJSONArray("ja_people");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
