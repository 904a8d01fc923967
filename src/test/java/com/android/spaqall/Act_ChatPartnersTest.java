package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;

/** The home tab's "see all" lists of users (FG_Home.e_click), ten a page. */
@RunWith(RobolectricTestRunner.class)
public class Act_ChatPartnersTest {

    /**
     * Each row's "see all" opens its list, computed from the accounts and rooms: chat partners by
     * last seen (paged), shared tags, newest, pick-up, my recent chats, most chats, friendly
     * listeners; the ambassadors' list, whose home row the code leaves empty, started directly.
     */
    @Test
    public void everyList() throws Exception {
        String[] pen = Act_Chat_HistoryTest.user("Penrose");
        App.post(pen, "User_Update", "Username", "Penrose", "countryId", "2", "ageId", "3", "lan1Id", "2", "lan2Id", "1",
                "tagId[]", "1");
        for (String name : new String[]{"Perpetua", "Percival", "Peregrine"}) {
            Act_Chat_HistoryTest.user(name);
        }
        App.chat(pen, Act_Chat_HistoryTest.user("Pelham"), "Hi");
        Act_Main main = App.main("penrose@history.example", "pw-Penrose");
        if (Act_Main.e_fgMode != Act_Main.E_fgMode.home) {
            App.click(main.rl_home);
        }
        FG_Home home = main.fg_home;
        App.until("Home_Get", () -> home.al_cp.size() > 0 && home.al_nice.size() > 0);

        Act_ChatPartners cp = open(home, FG_Home.E_Role.CP.getValue() + home.al_nice.size(), "en_905");
        assertEquals(10, cp.al_cp.size());
        cp.adapter_cp.getView(9, null, cp.lv_cp);
        App.until("the next page", () -> cp.al_cp.size() > 10);
        HashSet<Integer> ids = new HashSet<>();
        for (User u : cp.al_cp) {
            assertTrue(ids.add(u.Id));
        }
        assertTrue(FG_HomeTest.names(open(home, FG_Home.E_Role.Match.getValue(), "en_917").al_cp).contains("Amy"));
        assertEquals("Pelham", open(home, FG_Home.E_Role.Recent.getValue(), "en_918").al_cp.get(0).username);
        assertTrue(FG_HomeTest.names(open(home, FG_Home.E_Role.PickUp.getValue(), "en_919").al_cp).contains("Amy"));
        assertEquals(List.of("Pelham"), FG_HomeTest.names(open(home, FG_Home.E_Role.RecentChat.getValue(), "en_921").al_cp));
        assertEquals(FG_HomeTest.names(home.al_chatMuch).subList(0, Math.min(10, home.al_chatMuch.size())),
                FG_HomeTest.names(open(home, FG_Home.E_Role.ChatMuch.getValue(), "en_923").al_cp));
        for (User u : open(home, FG_Home.E_Role.Nice.getValue(), "en_924").al_cp) {
            assertTrue(u.rating >= 4);
        }

        FG_Home.e_click = FG_Home.E_Role.Ambass;
        Act_ChatPartners ambass = (Act_ChatPartners) App.start(new Intent(RuntimeEnvironment.getApplication(), Act_ChatPartners.class));
        App.until("the ambassadors", () -> ambass.al_cp.size() > 0);
        assertEquals(List.of("AdaAmbassador"), FG_HomeTest.names(ambass.al_cp));
        assertEquals(App.lan("en_922"), App.text(ambass.findViewById(R.id.tv_title)));
    }

    /** The last row drawn twice before its page comes asks that page once, so the page after it comes too. */
    @Test
    public void lastRowDrawnTwice() throws Exception {
        for (int i = 0; i < 30; i++) {
            Act_Chat_HistoryTest.user("Pageant" + i);
        }
        String[] pia = Act_Chat_HistoryTest.user("Pageantry");
        App.main("pageantry@history.example", "pw-Pageantry");
        FG_Home.e_click = FG_Home.E_Role.Recent;
        Act_ChatPartners cp = (Act_ChatPartners) App.start(new Intent(RuntimeEnvironment.getApplication(), Act_ChatPartners.class));
        App.until("the first page", () -> cp.al_cp.size() == 10);
        cp.adapter_cp.getView(9, null, cp.lv_cp);
        cp.adapter_cp.getView(9, null, cp.lv_cp);
        App.until("the second page", () -> cp.al_cp.size() >= 20);
        cp.adapter_cp.getView(19, null, cp.lv_cp);
        App.until("the third page", () -> cp.al_cp.size() >= 30 || cp.isOK);
        org.json.JSONArray first30 = App.post(pia, "HomeRecent_List", "pageSize", "30", "pageNow", "1").getJSONArray("ja_CP");
        for (int i = 0; i < 30; i++) {
            assertEquals(first30.getJSONObject(i).getInt("Id"), cp.al_cp.get(i).Id);
        }
    }

    /** Clicks "see all" of the home row at the position and waits for its list's first page. */
    static Act_ChatPartners open(FG_Home home, int position, String title) throws Exception {
        ListView lv = home.lv;
        App.click(lv.getAdapter().getView(position, null, lv).findViewById(R.id.rl_all));
        Act_ChatPartners list = (Act_ChatPartners) App.next();
        App.until("the list", () -> list.al_cp.size() > 0);
        assertEquals(App.lan(title), App.text(list.findViewById(R.id.tv_title)));
        return list;
    }
}
