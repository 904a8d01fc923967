package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Act_IT_EmailTest {

    /** The company e-mail, its confirmation, the real name and the employee number make an EAP application. */
    @Test
    public void applicationIsSent() throws Exception {
        Act_IT_Email eap = open("EmmaHm");
        fill(eap, "emma@acme.example", "emma@acme.example", "Emma Stone", "A-1024");
        D_Message sent = App.dialog(D_Message.class);
        assertTrue(App.text(sent.tv_title).contains("emma@acme.example"));
        App.click(sent.rl_block);
        assertTrue(eap.isFinishing());
    }

    /** Empty e-mails are caught by the screen; differing e-mails and a missing name by the stand-in. */
    @Test
    public void incompleteApplicationsAreRefused() throws Exception {
        Act_IT_Email eap = open("EliHm");
        fill(eap, "", "eli@acme.example", "Eli", "7");
        assertEquals("資料尚未填寫完整", ShadowToast.getTextOfLatestToast());
        fill(eap, "eli@acme.example", "ely@acme.example", "Eli", "7");
        App.until("the refusal", () -> "The two e-mails differ.".equals(ShadowToast.getTextOfLatestToast()));
        fill(eap, "eli@acme.example", "eli@acme.example", "", "7");
        App.until("the refusal", () -> "Please enter your real name and employee number.".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Makes an account, starts the app and opens the EAP application from the my tab. */
    static Act_IT_Email open(String name) throws Exception {
        String email = name.toLowerCase() + "@eap.example";
        App.account(name, email, "pw-" + name);
        App.click(FG_UserTest.myTab(email, "pw-" + name).btn_it);
        return (Act_IT_Email) App.next();
    }

    static void fill(Act_IT_Email eap, String email, String check, String realName, String id) {
        eap.et_email.setText(email);
        eap.et_check.setText(check);
        eap.et_name.setText(realName);
        eap.et_id.setText(id);
        App.click(eap.btn_done);
    }
}
