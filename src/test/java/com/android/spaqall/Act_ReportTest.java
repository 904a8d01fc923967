package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Act_ReportTest {

    /** A profile's report goes out about that user with the chosen reasons; the profile still works after. */
    @Test
    public void reportAUserFromTheirProfile() throws Exception {
        Activity profile = profileOf("Rory", "Ruth Reported");
        Activity report = reportFrom(profile);
        App.click(report.findViewById(R.id.rl_1));
        App.click(report.findViewById(R.id.rl_3));
        App.type(report, R.id.et_text, "Rude messages");
        send(report);
        JSONObject last = last();
        assertEquals(((Act_Profile) profile).user.Id, last.getInt("reportedId"));
        assertEquals("Ruth Reported", ((Act_Profile) profile).user.username);
        assertEquals("[\"1\",\"3\"]", last.getJSONArray("optId").toString());
        assertEquals("Rude messages", last.getString("description"));
        App.click(profile.findViewById(R.id.btn_menu));
        assertTrue(App.dialog(D_Profile.class).isShowing());
    }

    /**
     * In a chat, the menu's report is about the room, and the partner's profile's report about
     * the partner; the chat room still works after both.
     */
    @Test
    public void reportTheRoomAndThePartnerInAChat() throws Exception {
        App.account("Rhea Room", "rhea@report.example", "pw-Rhea");
        App.account("Ross Room", "ross@report.example", "pw-Ross");
        Act_TimeStamp room = App.room("rhea@report.example", "pw-Rhea", App.as("ross@report.example", "pw-Ross"));
        App.click(room.findViewById(R.id.btn_menu));
        App.click(App.dialog(D_Chatting.class).btn_report);
        Activity report = App.next();
        App.click(report.findViewById(R.id.rl_4));
        send(report);
        assertEquals(room.Chatting_Room.id, last().getInt("chatRoomId"));
        assertEquals("[\"4\"]", last().getJSONArray("optId").toString());

        App.click(room.findViewById(R.id.iv_photo));
        Activity partner = reportFrom(App.next());
        App.click(partner.findViewById(R.id.rl_2));
        send(partner);
        assertEquals(room.Chatting_Room.talker.Id, last().getInt("reportedId"));

        App.click(room.findViewById(R.id.btn_menu));
        App.click(App.dialog(D_Chatting.class).btn_lan);
        assertEquals(room.Chatting_Room.id, ((Act_Language) App.next()).Room.id);
    }

    /** A report screen turned with the device keeps its user: the report still goes out about them. */
    @Test
    public void reportAfterTurningTheDevice() throws Exception {
        Act_Profile profile = (Act_Profile) profileOf("Rosa", "Rod Turned");
        askReport(profile);
        Activity report = Robolectric.buildActivity(Act_Report.class, App.started()).setup().recreate().get();
        App.click(report.findViewById(R.id.rl_2));
        send(report);
        assertEquals(profile.user.Id, last().getInt("reportedId"));
    }

    /** A report without a reason is refused before anything is sent. */
    @Test
    public void reportNeedsAReason() throws Exception {
        Activity report = reportFrom(profileOf("Reba", "Rick Reported"));
        int stored = App.server.settings.reports.size();
        App.click(report.findViewById(R.id.btn_submit));
        assertEquals(App.lan("en_268"), ShadowToast.getTextOfLatestToast());
        App.pass(500);
        assertEquals(stored, App.server.settings.reports.size());
    }

    /** Sends the report; the success message's tap closes the screen. */
    static void send(Activity report) throws Exception {
        App.click(report.findViewById(R.id.btn_submit));
        App.click(App.dialog(D_Message.class).findViewById(R.id.rl_block));
        assertTrue(report.isFinishing());
    }

    static JSONObject last() {
        return App.server.settings.reports.get(App.server.settings.reports.size() - 1);
    }

    /** `name` follows a new account `other`, and opens its profile from the my tab's following list. */
    static Activity profileOf(String name, String other) throws Exception {
        String[] them = Act_Roger_FedererTest.user(other);
        String[] me = Act_Roger_FedererTest.user(name);
        App.post(me, "User_Follow", "objectId", them[1]);
        Act_Roger_Federer ff = (Act_Roger_Federer) Act_SettingsTest.open(
                Act_SettingsTest.myTab(name.toLowerCase() + "@ff.example", "pw-" + name), R.id.btn_follow);
        App.until("my following", () -> ff.adapter_user.getCount() == 1);
        App.click(ff.adapter_user.getView(0, null, ff.lv_user).findViewById(R.id.rl_block));
        return App.next();
    }

    /** Opens Act_Report from the profile's menu, once the profile's loading dialogs are done. */
    static Activity reportFrom(Activity profile) throws Exception {
        askReport(profile);
        return App.next();
    }

    /** Taps the profile menu's report, once the profile's loading dialogs are done. */
    static void askReport(Activity profile) throws Exception {
        App.until("the profile", () -> !ShadowDialog.getLatestDialog().isShowing());
        App.click(profile.findViewById(R.id.btn_menu));
        App.click(App.dialog(D_Profile.class).findViewById(R.id.btn_report));
    }
}
