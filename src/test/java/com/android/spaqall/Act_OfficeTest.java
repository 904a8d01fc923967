/*
 * Drives Act_Office, which lists partner offices, takes applications for a visit and leads to the
 * Act_ConsClientInfo form; the form's rules are also checked straight against the server. The
 * office helper creates and binds an account, opens Act_IT's btn_02 and waits for the full office
 * list, so each test starts from the unfiltered list. Choices go through D_Select_Single, and
 * results are read from the screen's lists, toasts and the next activity. The first test has a
 * consultant account register the visit with the application's code, then switches tabs so the
 * screen fetches its applications again and sees the change.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Partner offices, applying for a visit and the client data form it opens. */
@RunWith(RobolectricTestRunner.class)
public class Act_OfficeTest {

    /**
     * Act_IT's btn_02 lists the offices, by city; btn_done applies for a visit of a kind in
     * a city (refused without a kind, without a city, or of a kind with no outside service) and the
     * applications tab lists its code, passed once a consultant's office registered the visit with it.
     */
    @Test
    public void officesByCityAndApplicationsWithTheirCodes() throws Exception {
        Act_Office office = office("OfOlga", "olga@consult.example");
        // With neither a kind nor a city chosen, the kind toast comes up, so the screen checks the
        // kind before the city.
        App.click(office.btn_done);
        App.until("the kind asked for", () -> "Please choose a kind of consultation.".equals(ShadowToast.getTextOfLatestToast()));
        kind(office, 0);
        App.click(office.btn_done);
        App.until("the city asked for", () -> "Please choose a city.".equals(ShadowToast.getTextOfLatestToast()));
        // Choosing the first city cuts the list from the helper's ten offices to five, which shows
        // the list is filtered by city.
        App.click(office.rl_city);
        App.select(App.dialog(D_Select_Single.class), 0);
        App.until("Taipei's offices", () -> office.al_office.size() == 5);
        View row = office.lv_office.getAdapter().getView(0, null, office.lv_office);
        assertEquals("Lin Ya-ting Office", App.text(row.findViewById(R.id.tv_office_name)));
        assertEquals("02-2700-0037", App.text(row.findViewById(R.id.tv_office_number)));

        // The kind at position 2 is refused at done with the no-outside-service toast, and no
        // application is added.
        kind(office, 2);
        App.click(office.btn_done);
        App.until("the refusal", () -> "This kind of consultation has no outside service.".equals(ShadowToast.getTextOfLatestToast()));
        kind(office, 0);
        App.click(office.btn_done);
        // Once a valid kind and a city are chosen, done adds exactly one application and opens the
        // client data form as the next activity.
        App.until("the application", () -> office.al_apply.size() == 1);
        assertEquals(Act_ConsClientInfo.class, App.next().getClass());
        String code = office.al_apply.get(0).code;
        // The toast is en_1057 with its XXXX placeholder replaced by the new application's code.
        assertEquals(App.lan("en_1057").replace("XXXX", code), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, office.rl_main_2.getVisibility());
        View apply = office.lv_apply.getAdapter().getView(0, null, office.lv_apply);
        assertEquals(App.lan("en_1055") + ":" + code, App.text(apply.findViewById(R.id.tv_apply_code)));
        assertEquals("Taipei", App.text(apply.findViewById(R.id.tv_apply_cityName)));
        assertEquals("Psychology", App.text(apply.findViewById(R.id.tv_apply_typeName)));
        // An application starts out not passed and stays so until its code is used in a
        // registration.
        assertFalse(office.al_apply.get(0).pass);

        // A consultant account registers the visit with the same code; the reply's confirmed value
        // of 1 shows that the code matched the application.
        JSONObject reg = App.post(App.as("psy.lin@spaqall.example", "seed-pw"), "ConsExtServReg_Create", "consTypeId", "1",
                "cityId", "1", "date", "2026-02-03", "agentRealName", "Olga Berg", "agentUsername", "OfOlga", "amount", "1500",
                "consOfficeName", "Lin Ya-ting Office", "items", "Counseling", "code", code, "notes", "");
        assertEquals(1, reg.getJSONObject("consExtServReg").getInt("confirmed"));
        // Switching to rl_1 and back to rl_2 makes the applications tab load again, so the until
        // can see pass turn true and the office name filled in.
        App.click(office.rl_1);
        App.click(office.rl_2);
        App.until("the visit registered", () -> office.al_apply.get(0).pass);
        assertEquals("Lin Ya-ting Office", office.al_apply.get(0).officeName);
    }

    /** The client data form that an application opens: sex, city and its districts, birth year; kept with the user. */
    @Test
    public void clientDataFormKeepsTheClientsData() throws Exception {
        Act_Office office = office("OfPia", "pia@consult.example");
        App.click(office.rl_city);
        App.select(App.dialog(D_Select_Single.class), 0);
        kind(office, 4);
        // Here the city is chosen before the kind, and done opens the form at once.
        App.click(office.btn_done);
        Act_ConsClientInfo form = (Act_ConsClientInfo) App.next();
        App.type(form, R.id.et_name, "Pia Lund");
        App.type(form, R.id.et_number, "0912 345 678");
        App.type(form, R.id.et_address, "5 River Rd");
        // With only the text fields filled in, the confirmed done is refused by the form's own
        // check, because sex, city, district and birth year are still empty.
        App.click(form.btn_done);
        App.click(App.dialog(D_YN.class).btn_yes);
        App.until("the form's check", () -> "資料尚未完整填寫".equals(ShadowToast.getTextOfLatestToast()));
        App.click(form.rl_sex);
        App.select(App.dialog(D_Select_Single.class), 1);
        App.click(form.rl_city);
        D_Select_Single cities = App.dialog(D_Select_Single.class);
        // Picking a city opens a second D_Select_Single for its districts, so the until waits for
        // a showing dialog that is not the city picker.
        App.select(cities, 1);
        App.until("the districts", () -> ShadowDialog.getLatestDialog() != cities && ShadowDialog.getLatestDialog() instanceof D_Select_Single
                && ShadowDialog.getLatestDialog().isShowing());
        App.select((D_Select_Single) ShadowDialog.getLatestDialog(), 1);
        assertEquals("Xindian", App.text(form.tv_dist));
        App.click(form.rl_birthday);
        DatePickerDialog year = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Only the year is kept: the form shows 1990 from a full date whose month 0 is January.
        year.updateDate(1990, 0, 1);
        App.click(year.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("1990", App.text(form.tv_birthday));
        App.click(form.btn_done);
        App.click(App.dialog(D_YN.class).btn_yes);
        App.until("the data kept", form::isFinishing);
        // The password follows the helper's rule, "pw-" plus the lower-cased name, and the
        // server's clientInfo must match what was picked in the form.
        JSONObject info = App.post(App.as("pia@consult.example", "pw-ofpia"), "User_Simple").getJSONObject("user").getJSONObject("clientInfo");
        assertEquals("female", info.getString("gender"));
        assertEquals(1990, info.getInt("birthday"));
        assertEquals("Xinbei", info.getJSONObject("city").getString("name"));
        assertEquals("Xindian", info.getJSONObject("district").getString("name"));
    }

    /** Client data: a district of the chosen city, a birth year that can be, a phone number. */
    @Test
    public void clientDataRules() throws Exception {
        App.account("OfQuinn", "quinn@consult.example", "pw-quinn");
        String[] quinn = App.as("quinn@consult.example", "pw-quinn");
        // City 3 has two districts, and an unknown city is refused outright.
        assertEquals(2, App.post(quinn, "ConsDist_List", "cityId", "3").getJSONArray("ja_city").length());
        assertFalse(App.post(quinn, "ConsDist_List", "cityId", "9").getBoolean("Result"));
        // Fields alternate as key, value; this set must pass, and every case below differs from it
        // in one value only.
        String[] ok = {"name", "Quinn", "gender", "male", "birthday", "1985", "mobNumber", "0911222333", "cityId", "3", "distId", "301", "address", ""};
        assertTrue(App.post(quinn, "ConsClientInfo_Create", ok).getBoolean("Result"));
        for (String[] change : new String[][]{{"distId", "101"}, {"birthday", "2999"}, {"mobNumber", "call me"}, {"gender", "x"}}) {
            // Cloning keeps ok unchanged, so each case changes only its own field; the loop steps
            // by two over the keys and swaps in the value of the one that matches.
            String[] fields = ok.clone();
            for (int i = 0; i < fields.length; i += 2) {
                fields[i + 1] = fields[i].equals(change[0]) ? change[1] : fields[i + 1];
            }
            assertFalse(change[0], App.post(quinn, "ConsClientInfo_Create", fields).getBoolean("Result"));
        }
    }

    /** A new client of a company plan opens Act_IT's counseling tile, then btn_02; gives Act_Office with its offices. */
    static Act_Office office(String name, String email) throws Exception {
        // For example, "OfOlga" gets "pw-ofolga".
        String password = "pw-" + name.toLowerCase();
        App.account(name, email, password);
        // The account is bound with a fixed refCode before Act_IT is opened, and the helper then
        // checks that the rl_02 tile is visible.
        App.post(App.as(email, password), "User_Bind", "refCode", "NWW3C2E8D9B5Y7O1X3PB");
        Act_IT it = D_ApptTest.it(email, password, 2);
        assertEquals(View.VISIBLE, it.rl_02.getVisibility());
        App.click(it.btn_02);
        Act_Office office = (Act_Office) App.next();
        // Waiting for all ten offices means every test starts from the unfiltered list.
        App.until("the offices", () -> office.al_office.size() == 10);
        return office;
    }

    /** Picks the kind at the position in the office screen's kind list. */
    static void kind(Act_Office office, int position) throws Exception {
        // Opens the kind picker and selects the row at that position.
        App.click(office.rl_kind);
        App.select(App.dialog(D_Select_Single.class), position);
    }
}
