/*
 * Exercises a consultant's own screens in Robolectric, reaching each one from the my tab that
 * myTab opens, then waiting with App.until for the asynchronous loads before asserting.
 * activityFiguresAndContactData reads the activity figures and edits the contact fields through
 * D_Edittext dialogs. referralsWithTheirConfirmedState submits two referrals through fill and
 * checks their confirmed flags, both in the open screen and after it reopens. toolRules skips the
 * UI and posts straight to the server, checking which requests are refused for whom.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A consultant's own tools from the my tab: activity figures, contact data and outside-service referrals. */
@RunWith(RobolectricTestRunner.class)
public class Act_Psy_ActiveTest {

    /** The activity figures from the seed's chats and ratings; the contact data edited in D_Edittext. */
    @Test
    public void activityFiguresAndContactData() throws Exception {
        // Logs in as a consultant, whose my tab carries the consultant buttons that the clicks
        // below need.
        Act_Main main = myTab("psy.wang@spaqall.example");
        App.click(main.fg_user.btn_psy_active);
        // App.next returns the activity started by the click; the cast fails if another screen
        // opened.
        Act_Psy_Active active = (Act_Psy_Active) App.next();
        // The wait covers only the chat count, and the other figures are read straight after it.
        App.until("the figures", () -> !App.text(active.findViewById(R.id.tv_chatCount)).isEmpty());
        assertEquals("55", App.text(active.findViewById(R.id.tv_chatCount)));
        // The share is checked only for its shape, digits then a space and a percent sign, not for
        // a fixed value.
        assertTrue(App.text(active.findViewById(R.id.tv_typeProportion)).matches("\\d+ %"));
        assertEquals("35 mins", App.text(active.findViewById(R.id.tv_durationPerChat)));
        assertEquals("4", App.text(active.findViewById(R.id.tv_ratingAvg)));
        assertEquals("0", App.text(active.findViewById(R.id.tv_deductCount)));
        // With 100 % of ratings at four and none at five, the average of 4 asserted above follows.
        assertEquals("100 %", App.text(active.findViewById(R.id.tv_r4)));
        assertEquals("0 %", App.text(active.findViewById(R.id.tv_r5)));

        // The click goes to the my tab's view on the same Act_Main instance, which opens the info
        // screen.
        App.click(main.fg_user.rl_psy_info);
        Act_Psy_Info info = (Act_Psy_Info) App.next();
        assertEquals("wangpsy", App.text(info.findViewById(R.id.tv_lineId)));
        App.click(info.findViewById(R.id.tv_lineId));
        D_Edittext line = App.dialog(D_Edittext.class);
        // The Line ID dialog takes plain text, while the mobile dialog below takes numbers only.
        assertEquals(InputType.TYPE_CLASS_TEXT, line.et_text.getInputType());
        line.et_text.setText("wang.hao");
        App.click(line.btn_ok);
        // The dialog's acceptance shows only once the field is redrawn, so the test waits for the
        // new text.
        App.until("the new Line ID", () -> App.text(info.findViewById(R.id.tv_lineId)).equals("wang.hao"));
        assertFalse(line.isShowing());
        App.click(info.findViewById(R.id.tv_mobNumber));
        D_Edittext mobile = App.dialog(D_Edittext.class);
        assertEquals(InputType.TYPE_CLASS_NUMBER, mobile.et_text.getInputType());
        // setText skips the number keyboard, so the letters reach the dialog's own check.
        mobile.et_text.setText("call me");
        App.click(mobile.btn_ok);
        App.until("the refusal", () -> "Please enter a valid value.".equals(ShadowToast.getTextOfLatestToast()));
        // A refused value leaves the dialog open for another try.
        assertTrue(mobile.isShowing());
        // Spaces pass the check, and the number is stored exactly as typed, spaces included.
        mobile.et_text.setText("0912 222 333");
        App.click(mobile.btn_ok);
        App.until("the new number", () -> "0912 222 333".equals(User.me.consdata.mobNumber));
    }

    /**
     * A referral with a client's application code is confirmed, one with another code
     * waits; the list shows both again when the screen reopens, and the client's application passed.
     */
    @Test
    public void referralsWithTheirConfirmedState() throws Exception {
        App.account("OtSara", "sara@consult.example", "pw-sara");
        String[] sara = App.as("sara@consult.example", "pw-sara");
        // The client's application code is what later confirms the referral that carries it.
        String code = App.post(sara, "ConsApply_Create", "consTypeId", "1").getString("code");
        Act_Main main = myTab("psy.wang@spaqall.example");
        App.click(main.fg_user.btn_psy_other);
        Act_Psy_Other other = (Act_Psy_Other) App.next();
        App.click(other.btn_done);
        // Confirming an empty form is refused with a toast instead of being sent.
        App.click(App.dialog(D_YN.class).btn_yes);
        assertEquals("資料尚未填寫完整", ShadowToast.getTextOfLatestToast());
        fill(other, code);
        App.until("the referral", () -> other.al_reg.size() == 1);
        // The row is built straight from the adapter so that its rendered texts can be read.
        View row = other.lv_reg.getAdapter().getView(0, null, other.lv_reg);
        assertEquals(App.lan("en_1231"), App.text(row.findViewById(R.id.tv_reg_status)));
        assertEquals("$1800", App.text(row.findViewById(R.id.tv_reg_amount)));
        assertEquals("Psychology", App.text(row.findViewById(R.id.tv_reg_typeName)));
        fill(other, "NOCODE");
        App.until("the second referral", () -> other.al_reg.size() == 2);
        // In the open screen the new referral is appended, so index 1 holds the unconfirmed one.
        assertFalse(other.al_reg.get(1).confirmed);

        App.click(main.fg_user.btn_psy_other);
        Act_Psy_Other again = (Act_Psy_Other) App.next();
        App.until("the referrals", () -> again.al_reg.size() == 2);
        // After reopening, the order is reversed: the code-less referral comes first and the
        // confirmed one second.
        assertFalse(again.al_reg.get(0).confirmed);
        assertTrue(again.al_reg.get(1).confirmed);
        JSONObject application = App.post(sara, "ConsApply_List").getJSONArray("ja_consApply").getJSONObject(0);
        // The matching referral marks the client's application as passed and gives it the office
        // name typed into et_region.
        assertEquals(1, application.getInt("pass"));
        assertEquals("Wang Hao Office", application.getString("officeName"));
    }

    /** Consultants' tools are for consultants; a referral of a kind with an outside service, with a whole amount. */
    @Test
    public void toolRules() throws Exception {
        // amy is refused the consultant tools below; wang is a consultant.
        String[] amy = App.as("amy@spaqall.example", "seed-pw"), wang = App.as("psy.wang@spaqall.example", "seed-pw");
        assertFalse(App.post(amy, "ConsActInfo_Detail").getBoolean("Result"));
        assertFalse(App.post(amy, "ConsUser_Update", "keyName", "lineId", "value", "amy").getBoolean("Result"));
        // Even a consultant is refused an update of the key bankAccount.
        assertFalse(App.post(wang, "ConsUser_Update", "keyName", "bankAccount", "value", "123").getBoolean("Result"));
        // Keys and values alternate, so index 1 holds the consTypeId value and index 11 the amount
        // value.
        String[] reg = {"consTypeId", "3", "cityId", "1", "date", "2026-02-03", "agentRealName", "A", "agentUsername", "a",
                "amount", "10", "consOfficeName", "Office", "items", "Items", "code", "X1", "notes", ""};
        assertFalse(App.post(wang, "ConsExtServReg_Create", reg).getBoolean("Result"));
        // With the kind set to 1, the amount "ten" is now the field the request fails on.
        reg[1] = "1";
        reg[11] = "ten";
        assertFalse(App.post(wang, "ConsExtServReg_Create", reg).getBoolean("Result"));
        // The same body is refused for the account that is not a consultant.
        assertFalse(App.post(amy, "ConsExtServReg_Create", reg).getBoolean("Result"));
    }

    /**
     * Logs in and opens the my tab, waiting until the fragment's consultant button is bound, since
     * it is null before then.
     */
    static Act_Main myTab(String email) throws Exception {
        Act_Main main = App.main(email, "seed-pw");
        App.click(main.rl_user);
        App.until("the my tab", () -> main.fg_user.btn_psy_active != null);
        return main;
    }

    /** Fills the referral form (psychology, Taipei, a date and the texts) with the code and sends it. */
    static void fill(Act_Psy_Other other, String code) throws Exception {
        // Opens the date picker and accepts a date; the month argument is zero-based, so 1 picks
        // the second month.
        App.click(other.rl_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(2026, 1, 10);
        App.click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        App.click(other.rl_kind);
        // Takes the first option in both the kind list and the city list; the first referral's row
        // later reads Psychology.
        App.select(App.dialog(D_Select_Single.class), 0);
        App.click(other.rl_city);
        App.select(App.dialog(D_Select_Single.class), 0);
        other.et_RealName.setText("Sara Lind");
        other.et_UserName.setText("OtSara");
        other.et_region.setText("Wang Hao Office");
        other.et_amount.setText("1800");
        other.et_items.setText("Counseling");
        other.et_code.setText(code);
        App.click(other.btn_done);
        // The form is sent only after the yes of the D_YN confirmation.
        App.click(App.dialog(D_YN.class).btn_yes);
    }
}
