/*
 * Drives Act_LTP under Robolectric, starting from Act_IT's btn_03. coded opens the screen, has
 * fill pick the kind, city and date through their dialogs and type the rest, then asks for a code.
 * submit confirms through D_YN. The tests check the issued code three ways: against the toast,
 * against the registration list al_reg, and against the server's ConsumeReg_Create answer.
 * tv_code's tag holds the code state the tests wait on: 1 once a code has come in, and 0 after a
 * registration has used it.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.content.DialogInterface;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Act_LTPTest {

    /** From Act_IT's btn_03: a code for a kind of consultation, a registration with it, and the list of mine. */
    @Test
    public void codeRegistersAConsumption() throws Exception {
        Act_LTP ltp = coded("ken@spaqall.example");
        String code = App.text(ltp.tv_code);
        assertEquals(App.lan("en_1057").replace("XXXX", code), ShadowToast.getTextOfLatestToast());
        submit(ltp);
        App.until("the registration", () -> ltp.al_reg.size() == 1);
        assertEquals(code, ltp.al_reg.get(0).code);
        assertEquals(1200, ltp.al_reg.get(0).amount);
        assertEquals("Psychology", ltp.al_reg.get(0).typeName);
        // The tag falls back to 0 after the registration, the reverse of the 1 that coded waited
        // for.
        assertEquals(0, (int) ltp.tv_code.getTag());

        // Starting the screen again from the same intent shows that the list, with its city name,
        // comes back from ConsumeReg_List rather than from the first screen.
        Act_LTP again = (Act_LTP) App.start(ltp.getIntent());
        App.until("ConsumeReg_List", () -> again.al_reg.size() == 1);
        assertEquals("Taipei", again.al_reg.get(0).cityName);
    }

    /** A code serves once, and an amount that is not a number is refused. */
    @Test
    public void usedCodeAndBadAmountAreRefused() throws Exception {
        Act_LTP ltp = coded("amy@spaqall.example");
        String code = App.text(ltp.tv_code);
        ltp.et_amount.setText("about 300");
        submit(ltp);
        // The refused submit leaves al_reg empty, so the later wait for size 1 shows it was the
        // numeric amount that registered.
        App.until("the refusal", () -> "The amount must be a whole number.".equals(ShadowToast.getTextOfLatestToast()));
        ltp.et_amount.setText("300");
        submit(ltp);
        App.until("the registration", () -> ltp.al_reg.size() == 1);
        // Posting the used code straight to ConsumeReg_Create as the same account checks the
        // server's one-use rule without going through the screen.
        JSONObject again = App.post(App.as("amy@spaqall.example", "seed-pw"), "ConsumeReg_Create", "date", "2026-01-05",
                "typeId", "1", "cityId", "1", "consName", "Green Clinic", "code", code, "amount", "300", "items", "Session");
        assertEquals("This code is not valid for this kind of consultation.", again.getString("Msg"));
        assertEquals(1, ltp.al_reg.size());
    }

    /** Opens Act_LTP from Act_IT's btn_03 as the seeded user, fills it in and gets a code. */
    static Act_LTP coded(String email) throws Exception {
        Act_IT it = Act_ITTest.open(email, 2);
        App.click(it.btn_03);
        Act_LTP ltp = (Act_LTP) App.next();
        fill(ltp);
        App.click(ltp.tv_get_code);
        // Tag 1 means tv_code holds a code; the first test reads that code to build the expected
        // toast.
        App.until("the code", () -> ltp.tv_code.getTag().equals(1));
        return ltp;
    }

    /** Picks psychology, Taipei and a date, and types the provider, amount and items. */
    static void fill(Act_LTP ltp) throws Exception {
        App.click(ltp.rl_kind);
        // Index 0 in each single-select dialog is what the first test later reads back as
        // Psychology and Taipei.
        App.select(App.dialog(D_Select_Single.class), 0);
        App.click(ltp.rl_city);
        App.select(App.dialog(D_Select_Single.class), 0);
        App.click(ltp.rl_date);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from zero here, so 0 is the first month.
        date.updateDate(2026, 0, 5);
        App.click(date.getButton(DialogInterface.BUTTON_POSITIVE));
        ltp.et_name.setText("Green Clinic");
        ltp.et_amount.setText("1200");
        ltp.et_item.setText("Counseling session");
    }

    /**
     * Done asks for confirmation through D_YN, and its yes button sends the registration.
     */
    static void submit(Act_LTP ltp) throws Exception {
        App.click(ltp.btn_done);
        App.click(App.dialog(D_YN.class).btn_yes);
    }
}
