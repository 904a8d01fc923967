/*
 * Robolectric tests that drive Act_AboutYou through App's helpers (click, dialog, select, until)
 * against the backend App holds, then read back what was stored with App.post as the same account.
 * Each test opens the screen through open, which goes through the my tab and waits until the
 * User_Simple answer is applied. The helpers tag, city, slot and upload reach into grid children,
 * adapter rows and photo-slot menus the way a tap would. Results are checked both in the server's
 * answers and in the shared User.me, so each wait on a request must end before the assertions that
 * follow it.
 */
package com.android.spaqall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.GridLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/**
 * Robolectric lets the activities, dialogs and toasts run on the JVM, and it provides ShadowToast
 * and shadowOf for the checks.
 */
@RunWith(RobolectricTestRunner.class)
public class Act_AboutYouTest {

    /** Name, gender, age, two languages, the text about me and tags are saved by User_Update; saving again keeps the gender shown. */
    @Test
    public void editMyProfile() throws Exception {
        App.account("OttoHm", "ottohm@about.example", "pw-ottohm");
        Act_AboutYou about = open("ottohm@about.example", "pw-ottohm");
        App.click(about.rl_name);
        D_Edittext name = App.dialog(D_Edittext.class);
        // The trailing space is typed on purpose: the saved Username is later expected as "Otto H"
        // without it, so the space must be trimmed somewhere on the way.
        name.et_text.setText("Otto H ");
        App.click(name.btn_ok);
        App.click(about.btn_female);
        App.click(about.btn_age);
        // Row 3 of the age list is the pick that later reads back as ageName "25-34".
        App.select(App.dialog(D_Select_Single.class), 3);
        App.click(about.btn_lan1);
        App.select(App.dialog(D_Select_Single.class), 2);
        // Row 2 is picked again for the second language, the same row as the first language, which
        // brings the toast checked next.
        App.click(about.btn_lan2);
        App.select(App.dialog(D_Select_Single.class), 2);
        assertEquals(App.lan("en_693"), ShadowToast.getTextOfLatestToast());
        // App.dialog finds the D_Select_Single shown after the toast, and row 3 there is what
        // comes back as the second language, Spanish.
        App.select(App.dialog(D_Select_Single.class), 3);
        about.et_more.setText("I play chess.");
        // The grids are addressed by child position: child 1 of the topic grid and child 4 of the
        // emotion grid come back as tag ids 2 and 15.
        tag(about.gl_topic, 1);
        tag(about.gl_emotion, 4);
        App.click(about.btn_done);
        // The screen finishes once the save has gone through, so isFinishing marks the end of the
        // User_Update request.
        App.until("User_Update", about::isFinishing);
        assertEquals(App.lan("en_435"), ShadowToast.getTextOfLatestToast());

        // App.as gives the credentials that App.post sends; the booking test uses its second
        // element as the account's id.
        String[] otto = App.as("ottohm@about.example", "pw-ottohm");
        JSONObject user = App.post(otto, "User_Simple").getJSONObject("user");
        assertEquals("Otto H", user.getString("Username"));
        assertEquals("female", user.getString("gender"));
        assertEquals("25-34", user.getString("ageName"));
        assertEquals("Japanese", user.getJSONArray("ar_lan").getJSONObject(0).getString("Name"));
        assertEquals("Spanish", user.getJSONArray("ar_lan").getJSONObject(1).getString("Name"));
        assertEquals("I play chess.", user.getString("more"));
        assertArrayEquals(new int[]{2, 15}, ids(user.getJSONArray("ar_tag")));
        // The local User.me is updated too, not only the server's record.
        assertEquals("Otto H", User.me.username);

        // A fresh Act_AboutYou is opened and saved with no edits, so the later checks show that
        // the gender and tags it loaded are sent back unchanged.
        Act_AboutYou again = (Act_AboutYou) App.start(new Intent(about, Act_AboutYou.class));
        App.until("User_Simple", () -> App.text(again.tv_name).equals("Otto H"));
        App.click(again.btn_done);
        App.until("User_Update", again::isFinishing);
        user = App.post(otto, "User_Simple").getJSONObject("user");
        assertEquals("female", user.getString("gender"));
        assertArrayEquals(new int[]{2, 15}, ids(user.getJSONArray("ar_tag")));
    }

    /** A new account, which never chose a gender, opens with neither male nor female ticked. */
    @Test
    public void newAccountHasNoGender() throws Exception {
        App.account("NedaHm", "nedahm@about.example", "pw-nedahm");
        // rl_gender's tag holds the chosen gender as a User.E_Gender value.
        assertEquals(User.E_Gender.none, open("nedahm@about.example", "pw-nedahm").rl_gender.getTag());
    }

    /** A consultant edits skills, a certificate, the case count and the cities (D_City, 1 to 3) with ConsUserProfile_Update. */
    @Test
    public void editConsultantProfile() throws Exception {
        // This consultant account and its password come from the seeded data, not from
        // App.account.
        Act_AboutYou about = open("ins.kao@spaqall.example", "seed-pw");
        // ll_cons holds the consultant-only fields, and it is visible here because the account is
        // a consultant.
        assertEquals(View.VISIBLE, about.findViewById(R.id.ll_cons).getVisibility());
        assertEquals("Kaohsiung", App.text(about.tv_cons_city));
        about.et_CT_3.setText("Claims adjuster");
        about.et_caseCount.setText("9");
        App.click(about.rl_city);
        D_City cities = App.dialog(D_City.class);
        // The same D_City object is used through all the taps below, so the dialog stays open
        // after an ok that brings the toast.
        App.click(city(cities, 4));
        App.click(cities.btn_ok);
        assertEquals(App.lan("en_1316"), ShadowToast.getTextOfLatestToast());
        App.click(city(cities, 0));
        App.click(city(cities, 1));
        App.click(city(cities, 2));
        App.click(city(cities, 3));
        // The toast after the run of four taps is the same one that followed the first ok.
        assertEquals(App.lan("en_1316"), ShadowToast.getTextOfLatestToast());
        App.click(city(cities, 1));
        App.click(cities.btn_ok);
        // tv_cons_city joins the chosen city names with a comma and no space.
        assertEquals("Taipei,Taichung", App.text(about.tv_cons_city));
        App.click(about.btn_done);
        App.until("ConsUserProfile_Update", about::isFinishing);

        JSONObject cons = App.post(App.as("ins.kao@spaqall.example", "seed-pw"), "User_Simple")
                .getJSONObject("user").getJSONObject("consData");
        assertEquals("Claims adjuster", cons.getString("certificate_3"));
        assertEquals(9, cons.getInt("caseCount"));
        // ids keeps the server's order, so the cities must come back as 1 then 3.
        assertArrayEquals(new int[]{1, 3}, ids(cons.getJSONArray("ja_city")));
        // The second city in User.me's consultant data is id 3, matching the server's list.
        assertEquals(3, User.me.consdata.al_city.get(1).id);
    }

    /** The photo slots: a gallery photo is uploaded and stored in its slot, served where the app loads it; view, cover and delete. */
    @Test
    public void photoSlots() throws Exception {
        App.account("PhotoHm", "photohm@about.example", "pw-photohm");
        Act_AboutYou about = open("photohm@about.example", "pw-photohm");
        // The second picture is downloaded from the server's stored upload of a seeded account, so
        // its bytes differ from the generated PNG.
        byte[] red = png(), blue = bytes(App.server.rootUrl() + "/upload/userPhoto/seed_ken");
        upload(about, 0, red);
        App.until("the first photo", () -> User.me.al_photo.size() == 1);
        User.Photo first = User.me.al_photo.get(0);
        // The first photo uploaded becomes the cover, and its file name becomes the user's
        // photoFN.
        assertTrue(first.isCover);
        assertEquals(first.photoFN, User.me.photoFN);
        // The bytes served at photoUrl_128 are compared with the uploaded PNG, so they must match
        // it exactly.
        assertArrayEquals(red, bytes(first.photoUrl_128.toString()));
        upload(about, 2, blue);
        App.until("the second photo", () -> User.me.al_photo.size() == 2);
        // FindPhoto looks a photo up by its slot position, here slot 2, not by its index in
        // al_photo.
        User.Photo second = about.FindPhoto(2);
        assertFalse(second.isCover);

        D_PhotoAbout menu = slot(about, 2);
        // rl_select is hidden in the menu of a slot that already holds a photo.
        assertEquals(View.GONE, menu.rl_select.getVisibility());
        App.click(menu.btn_cover);
        App.until("UserPhoto_SetCover", () -> about.FindPhoto(2).isCover);
        assertEquals(second.photoFN, User.me.photoFN);
        assertFalse(about.FindPhoto(0).isCover);

        App.click(slot(about, 0).btn_view);
        assertTrue(App.dialog(D_PhotoView.class).isShowing());
        App.click(slot(about, 2).btn_delete);
        // Deleting the cover photo in slot 2 hands the cover and photoFN back to the photo left in
        // slot 0.
        App.until("UserPhoto_Delete", () -> User.me.al_photo.size() == 1);
        assertEquals(first.photoFN, User.me.photoFN);
        assertTrue(about.FindPhoto(0).isCover);

        // A direct post puts the deleted photo's file name into slot 0; the album still holds one
        // photo, now that file, so the post replaces the slot's photo rather than adding one.
        JSONObject replaced = App.post(App.as("photohm@about.example", "pw-photohm"), "UserPhoto_Update",
                "photoFN", second.photoFN, "position", "0");
        JSONArray album = replaced.getJSONObject("userMe").getJSONArray("ar_photo");
        assertEquals(1, album.length());
        assertEquals(second.photoFN, album.getJSONObject(0).getString("photoFN"));
    }

    /** Starts the app as the account and opens Act_AboutYou from the my tab's edit button. */
    static Act_AboutYou open(String email, String password) throws Exception {
        // FG_UserTest.myTab logs the account in and returns the my tab, whose edit button opens
        // this screen.
        App.click(FG_UserTest.myTab(email, password).btn_edit);
        Act_AboutYou about = (Act_AboutYou) App.next();
        // The wait ends once tv_lan1 has a tag, the sign used here that User_Simple's answer has
        // filled the screen.
        App.until("User_Simple", () -> about.tv_lan1.getTag() != null);
        return about;
    }

    static void tag(GridLayout grid, int n) {
        // n is the child's position in the grid, not a tag id; the tap lands on the child's
        // rl_tag.
        App.click(grid.getChildAt(n).findViewById(R.id.rl_tag));
    }

    static View city(D_City d, int n) {
        // Builds row n's view from the adapter with no recycled view and returns its btn, so a
        // click acts on the row the adapter just bound.
        return d.lv.getAdapter().getView(n, null, d.lv).findViewById(R.id.btn);
    }

    /** Opens the menu of photo slot n. */
    static D_PhotoAbout slot(Act_AboutYou about, int n) throws Exception {
        // A tap on the slot's iv_photo opens D_PhotoAbout whether the slot is empty or filled.
        App.click(about.ll_photo.getChildAt(n).findViewById(R.id.iv_photo));
        return App.dialog(D_PhotoAbout.class);
    }

    /** Picks the file in the gallery for the empty slot n, as the gallery answers Act_AboutYou. */
    static void upload(Act_AboutYou about, int n, byte[] photo) throws Exception {
        App.click(slot(about, n).btn_photoSelect);
        // The gallery is expected to have been started for a result with ACTION_GET_CONTENT; pick
        // keeps that intent so the answer can be matched to it.
        ShadowActivity.IntentForResult pick = shadowOf((Activity) about).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        // A real temporary file gives the returned Uri content the app can open.
        File file = File.createTempFile("gallery", ".png");
        Files.write(file.toPath(), photo);
        // receiveResult delivers RESULT_OK with the file's Uri to Act_AboutYou's result handling,
        // as the gallery would.
        shadowOf((Activity) about).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    /** A small picture the gallery could hold. */
    static byte[] png() throws Exception {
        // An 8 by 8 bitmap filled with one colour is enough to give a valid PNG; PNG is lossless,
        // so the quality of 100 has no effect.
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffcc3333);
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static byte[] bytes(String url) throws Exception {
        // try-with-resources closes the stream after the whole body is read into memory.
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /**
     * The "id" fields are collected in array order, so any comparison with the result depends on
     * order.
     */
    static int[] ids(JSONArray ja) throws Exception {
        int[] ids = new int[ja.length()];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = ja.getJSONObject(i).getInt("id");
        }
        return ids;
    }
}
