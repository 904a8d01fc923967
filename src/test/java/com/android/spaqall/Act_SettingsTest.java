package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.SwitchCompat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Act_SettingsTest {

    /** Change password: the new one logs in, and the next start logs in by itself with it. */
    @Test
    public void changedPasswordLogsIn() throws Exception {
        Activity change = open(settings("Cora"), R.id.btn_password);
        App.type(change, R.id.et_old_password, "pw-Cora");
        App.type(change, R.id.et_passwordA, "new-Cora");
        App.type(change, R.id.et_passwordB, "new-Cora");
        App.click(change.findViewById(R.id.btn_done));
        App.until("the password to change", change::isFinishing);
        assertFalse(App.post("User_LogIn", "Email", "cora@settings.example", "Password", "pw-Cora").getBoolean("Result"));
        App.as("cora@settings.example", "new-Cora");
        App.launch();
        assertEquals(Act_Main.class, App.next().getClass());
    }

    /** A wrong current password is refused with the stand-in's Msg, and the password stays. */
    @Test
    public void wrongCurrentPasswordIsRefused() throws Exception {
        Activity change = open(settings("Cole"), R.id.btn_password);
        App.type(change, R.id.et_old_password, "not-it");
        App.type(change, R.id.et_passwordA, "new-Cole");
        App.type(change, R.id.et_passwordB, "new-Cole");
        App.click(change.findViewById(R.id.btn_done));
        App.until("the refusal", () -> "The current password is not right.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(change.isFinishing());
        App.as("cole@settings.example", "pw-Cole");
    }

    /** Act_Email shows the account's e-mail. */
    @Test
    public void emailShowsTheAccountsEmail() throws Exception {
        Activity email = open(settings("Edna"), R.id.btn_email);
        assertEquals("edna@settings.example", App.text(email.findViewById(R.id.tv_email)));
    }

    /** Feedback, here from the my tab's help button, goes out with the chosen title and the text. */
    @Test
    public void feedbackIsStored() throws Exception {
        Activity feedback = open(FG_UserOf("Fay"), R.id.btn_help);
        App.click(feedback.findViewById(R.id.btn_2));
        App.type(feedback, R.id.et_text, "The purchase took long.");
        App.click(feedback.findViewById(R.id.btn_submit));
        App.dialog(D_Message.class);
        JSONObject last = App.server.settings.feedbacks.get(App.server.settings.feedbacks.size() - 1);
        assertEquals("purchase", last.getString("title"));
        assertEquals("The purchase took long.", last.getString("context"));
    }

    /** From Settings, an empty text is refused before anything is sent. */
    @Test
    public void emptyFeedbackIsRefused() throws Exception {
        Activity feedback = open(settings("Finn"), R.id.btn_feedback);
        int stored = App.server.settings.feedbacks.size();
        App.click(feedback.findViewById(R.id.btn_submit));
        assertEquals(App.lan("en_139"), ShadowToast.getTextOfLatestToast());
        App.pass(500);
        assertEquals(stored, App.server.settings.feedbacks.size());
    }

    /** Terms of Service and Privacy Policy show the stand-in's long texts. */
    @Test
    public void termsAndPrivacyPolicyShowTheirTexts() throws Exception {
        Activity settings = settings("Tess");
        JSONObject texts = App.server.data.getJSONObject("settings").getJSONObject("texts");
        String terms = texts.getString("tos"), policy = texts.getString("privacyPolicy");
        Activity tos = open(settings, R.id.btn_tos);
        App.until("the terms", () -> App.text(tos.findViewById(R.id.tv)).equals(terms));
        Activity pp = open(settings, R.id.btn_pp);
        App.until("the policy", () -> App.text(pp.findViewById(R.id.tv)).equals(policy));
    }

    /**
     * Notification switches: the open-request switch turned off is stored when the screen closes
     * and read back; a comment on my request is then not pushed, while a like or a follow still is.
     */
    @Test
    public void notificationSwitchesAreStored() throws Exception {
        Activity settings = settings("Nina");
        Activity noti = open(settings, R.id.btn_noti);
        SwitchCompat or = noti.findViewById(R.id.sw_OR);
        assertTrue(or.isChecked());
        assertEquals(View.GONE, noti.findViewById(R.id.rl_bk).getVisibility());
        App.click(or);
        App.click(noti.findViewById(R.id.btn_back));
        App.until("the switches to be saved", noti::isFinishing);
        JSONObject user = App.post("User_LogIn", "Email", "nina@settings.example", "Password", "pw-Nina").getJSONObject("User");
        assertEquals(0, user.getInt("pnOR"));
        assertEquals(1, user.getInt("pnFollow"));
        SwitchCompat again = open(settings, R.id.btn_noti).findViewById(R.id.sw_OR);
        assertFalse(again.isChecked());

        App.post(App.as("nina@settings.example", "pw-Nina"), "OpenRequest_Create", "feel", "Nina's request", "tagId[]", "1");
        App.account("Ned", "ned@settings.example", "pw-Ned");
        String[] ned = App.as("ned@settings.example", "pw-Ned");
        String orId = String.valueOf(App.post(ned, "OpenRequest_List", "pageSize", "50", "pageNow", "1")
                .getJSONArray("ar_OR").getJSONObject(0).getInt("id"));
        int pushes = App.server.pushes.size();
        assertTrue(App.post(ned, "ORMsg_Create", "orId", orId, "content", "Hang in there").getBoolean("Result"));
        assertEquals(pushes, App.server.pushes.size());
        App.post(ned, "OpenRequest_Like", "orId", orId);
        App.post(ned, "User_Follow", "objectId", String.valueOf(user.getInt("Id")));
        assertEquals(pushes + 2, App.server.pushes.size());
    }

    /** A consultant's new-booking bell goes off and on with btn_bk, as the stand-in stores it. */
    @Test
    public void consultantsBellToggles() throws Exception {
        Activity noti = open(open(myTab("psy.wang@spaqall.example", "seed-pw"), R.id.btn_settings), R.id.btn_noti);
        SwitchCompat bell = noti.findViewById(R.id.sw_bk);
        assertEquals(View.VISIBLE, noti.findViewById(R.id.rl_bk).getVisibility());
        assertTrue(bell.isChecked());
        App.click(noti.findViewById(R.id.btn_bk));
        App.until("the bell to go off", () -> !bell.isChecked());
        assertFalse(User.me.consdata.bellNotify_newCB);
        App.click(noti.findViewById(R.id.btn_bk));
        App.until("the bell to go on", bell::isChecked);
        assertTrue(User.me.isCons);
    }

    /**
     * Blocked users: the one I blocked can't ask me to chat and is listed; unblocking takes it
     * off the list. With no reply, the loading goes and the row stays.
     */
    @Test
    public void unblockedUserLeavesTheList() throws Exception {
        App.account("Bob Blocked", "bob@settings.example", "pw-Bob");
        String bob = App.as("bob@settings.example", "pw-Bob")[1];
        Activity settings = settings("Bea");
        String[] bea = App.as("bea@settings.example", "pw-Bea");
        assertTrue(App.post(bea, "User_Block", "blockerId", bea[1], "blockedId", bob).getBoolean("isBlock"));
        JSONObject asked = App.post(App.as("bob@settings.example", "pw-Bob"), "ChatRequest_Create",
                "requesterId", bob, "responserId", bea[1], "doTrans", "0", "fcmByData", "");
        assertEquals("Bea is not taking chats from you.", asked.getString("Msg"));
        Act_Blocked blocked = (Act_Blocked) open(settings, R.id.btn_block);
        App.until("the blocked list", () -> blocked.adapter_block != null && blocked.adapter_block.getCount() == 1);
        View row = blocked.adapter_block.getView(0, null, blocked.lv_block);
        assertEquals("Bob Blocked", App.text(row.findViewById(R.id.tv_name)));
        App.offline(() -> {
            App.click(row.findViewById(R.id.tv_block));
            App.loadingGoes("no reply to the unblock");
        });
        assertEquals(1, blocked.adapter_block.getCount());
        App.click(row.findViewById(R.id.tv_block));
        App.until("the unblock", () -> blocked.adapter_block.getCount() == 0);
        assertEquals(0, App.post(bea, "User_Blocked").getJSONArray("ar_blocked").length());
    }

    /** Log out returns to Act_Intro, and the next start does not log in by itself. */
    @Test
    public void logOutForgetsTheLogin() throws Exception {
        Activity settings = settings("Lou");
        App.click(settings.findViewById(R.id.rl_logOut));
        App.click(App.dialog(D_YN.class).findViewById(R.id.btn_yes));
        assertEquals(Act_Intro.class, App.next().getClass());
        App.launch();
        assertEquals(Act_Intro.class, App.next().getClass());
    }

    /** E-mail my data: the stand-in mails a summary of the account's data, and the screen says so. */
    @Test
    public void downloadMailsTheData() throws Exception {
        Activity download = open(settings("Dora"), R.id.btn_dow_user);
        App.click(download.findViewById(R.id.btn_done));
        assertEquals(App.lan("en_283"), App.text(App.dialog(D_OK.class).findViewById(R.id.tv_title)));
        String mail = App.server.mails.get(App.server.mails.size() - 1);
        assertTrue(mail, mail.startsWith("dora@settings.example: Your SpaQall data: username Dora"));
    }

    /** Delete my account: after the message the app logs out, and the account can't log in. */
    @Test
    public void deletedAccountCannotLogIn() throws Exception {
        Activity settings = settings("Dean");
        App.click(settings.findViewById(R.id.btn_delete));
        App.click(App.dialog(D_YN.class).findViewById(R.id.btn_yes));
        D_Message done = App.dialog(D_Message.class);
        assertEquals(App.lan("en_286"), App.text(done.findViewById(R.id.tv_title)));
        App.click(done.findViewById(R.id.rl_block));
        assertEquals(Act_Intro.class, App.next().getClass());
        assertFalse(App.post("User_LogIn", "Email", "dean@settings.example", "Password", "pw-Dean").getBoolean("Result"));
    }

    /** Makes an account, starts the app as its saved login and opens Settings from the my tab. */
    static Activity settings(String name) throws Exception {
        return open(FG_UserOf(name), R.id.btn_settings);
    }

    /** Makes an account, starts the app as its saved login and shows the my tab. */
    static Act_Main FG_UserOf(String name) throws Exception {
        String email = name.toLowerCase() + "@settings.example";
        App.account(name, email, "pw-" + name);
        return myTab(email, "pw-" + name);
    }

    /** Starts the app as the account's saved login and shows the my tab. */
    static Act_Main myTab(String email, String password) throws Exception {
        Act_Main main = App.main(email, password);
        App.click(main.rl_user);
        App.until("the my tab", () -> main.fg_user.btn_settings != null);
        return main;
    }

    /** Clicks the view and returns the screen it opens. */
    static Activity open(Activity from, int id) throws Exception {
        App.click(from.findViewById(id));
        return App.next();
    }
}
