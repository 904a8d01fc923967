/*
 * Covers the video-sharing list in two roles. One is a user's own videos, reached from the my tab
 * and shown with editing controls. The other is another user's videos, reached from that user's
 * profile, shown without the edit bar and sortable. Videos are created either through the add/edit
 * screen, including a gallery cover upload, or directly by server posts, and the list is reloaded
 * before it is read. Row buttons get raw touch events: up opens the link, or selects the row in
 * delete mode, while move opens the editor.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class Act_Video_SharingTest {

    /** My tab's video link lists my videos; watching one opens its link and counts a click. */
    @Test
    public void myVideosAndWatching() throws Exception {
        String[] kim = Act_ORRequestsTest.user("KimOR");
        App.post(kim, "Video_Create", "title", "My first song", "link", "https://video.example/kim/song", "coverFN", "");
        Act_Video_Sharing videos = mine("kimor@or.example");
        App.until("my video", () -> videos.al_video.size() == 1);
        // Building the row through the adapter gives the view the list would show, without layout
        // or scrolling.
        View row = videos.adapter_video.getView(0, null, videos.lv_video);
        assertEquals("My first song", App.text(row.findViewById(R.id.tv_1)));
        // The edit bar is visible because these are the signed-in user's own videos.
        assertEquals(View.VISIBLE, videos.rl_edit.getVisibility());

        touch(row.findViewById(R.id.btn_1), MotionEvent.ACTION_UP);
        Intent view = App.started();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://video.example/kim/song", view.getDataString());
        // The click is recorded after the viewer starts, so the list is reloaded up to 50 times,
        // 300 ms apart (about 15 seconds), until the count leaves zero.
        for (int i = 0; i < 50 && videos.al_video.get(0).clickCount == 0; i++) {
            videos.reload(); // as on coming back from the viewer, once Video_Click went through
            App.pass(300);
        }
        assertEquals(1, videos.al_video.get(0).clickCount);
    }

    /** Add a video with a cover from the gallery; no second one past the plain membership; delete it; edit one without a cover. */
    @Test
    public void addEditAndDelete() throws Exception {
        String[] lou = Act_ORRequestsTest.user("LouOR");
        Act_Video_Sharing videos = mine("louor@or.example");
        App.click(videos.btn_edit);
        Act_Video_AE add = (Act_Video_AE) App.next();
        App.type(add, R.id.et_title, "Morning run");
        App.type(add, R.id.et_link, "https://video.example/lou/run");
        App.click(add.iv_cover);
        File picked = new File(add.getCacheDir(), "picked.png");
        // A seed photo from the test resources is copied into the app cache, so the picked file
        // exists on disk.
        try (InputStream in = App.class.getResourceAsStream("/backend/photos/seed_amy.png")) {
            Files.copy(in, picked.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // The picker that the cover tap started is answered with RESULT_OK and the file's Uri, as
        // a gallery would answer.
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        // fileName stays empty until the upload returns, so done is pressed only after that.
        App.until("the cover uploaded", () -> !add.fileName.isEmpty());
        App.click(add.btn_done);
        App.until("the video added", add::isFinishing);

        videos.reload();
        App.until("the video listed", () -> videos.al_video.size() == 1);
        // The uploaded cover must be fetchable from the test server at its 512 URL.
        assertNotNull(App.get(videos.al_video.get(0).coverUrl_512.toString()));
        App.click(videos.btn_edit);
        // A second add is refused with a toast instead of opening the add screen.
        assertEquals(App.lan("en_639"), ShadowToast.getTextOfLatestToast());

        // In delete mode a tap on the row selects it instead of opening its link.
        App.click(videos.iv_delete);
        touch(videos.adapter_video.getView(0, null, videos.lv_video).findViewById(R.id.btn_1), MotionEvent.ACTION_UP);
        App.click(videos.rl_check_delete);
        App.click(App.dialog(D_YN.class).btn_yes);
        // Both conditions are awaited, so the deletion and the exit from delete mode have both
        // happened.
        App.until("the video deleted", () -> videos.al_video.isEmpty() && !videos.delete_mode);

        App.post(lou, "Video_Create", "title", "Evening walk", "link", "https://video.example/lou/walk", "coverFN", "");
        videos.reload();
        App.until("the video listed", () -> videos.al_video.size() == 1);
        // A move event instead of an up opens the editor, and the 400 ms pass lets that start
        // before App.next reads it.
        touch(videos.adapter_video.getView(0, null, videos.lv_video).findViewById(R.id.btn_1), MotionEvent.ACTION_MOVE);
        App.pass(400);
        Act_Video_AE edit = (Act_Video_AE) App.next();
        assertEquals("Evening walk", App.text(edit.et_title));
        App.type(edit, R.id.et_title, "Evening walk by the river");
        App.click(edit.btn_done);
        App.until("the video updated", edit::isFinishing);
        videos.reload();
        // The list is polled until the reload returns the new title.
        App.until("the new title", () -> videos.al_video.get(0).title.equals("Evening walk by the river"));
    }

    /** A profile's video row opens that user's videos, newest first, or by clicks once that order is applied. */
    @Test
    public void aProfilesVideosByTimeOrClicks() throws Exception {
        Act_ORRequestsTest.user("MoOR");
        Act_Main main = App.main("moor@or.example", "pw");
        User wang = new User();
        // The profile is fetched as the signed-in user, with User.me's id and login token as
        // credentials and the consultant's id from index 1 of App.as as the object.
        wang.setByJO(App.post(new String[]{"userId", String.valueOf(User.me.Id), "loginToken", User.loginToken},
                "User_Profile", "objId", App.as("psy.wang@spaqall.example", "seed-pw")[1]).getJSONObject("user"));
        wang.profile(main);
        Act_Profile profile = (Act_Profile) App.next();
        App.until("the videos", () -> profile.al_video.size() == 3);
        User.me.profile(main); // another profile seen meanwhile
        // Consuming this second screen makes the next App.next return the video list.
        App.next();
        // Row 1 of the profile list is built to reach its see-all-videos button.
        App.click(profile.lv.getAdapter().getView(1, null, profile.lv).findViewById(R.id.rl_seeAll_video));
        Act_Video_Sharing videos = (Act_Video_Sharing) App.next();
        App.until("the videos", () -> videos.al_video.size() == 3);
        // The default order is newest first, so the most recent of the three videos leads.
        assertEquals("Talking to your boss", videos.al_video.get(0).title);
        assertEquals(View.GONE, videos.rl_edit.getVisibility());

        // Choosing click-rate descending only selects the order, and the list changes once apply
        // is pressed.
        App.click(videos.findViewById(R.id.tv_click_rate_desc));
        App.click(videos.btn_fil_apply);
        App.until("the order by clicks", () -> videos.al_video.get(0).title.equals("Sleep better tonight"));
        // Ordered by clicks, the newest video falls to third of three.
        assertEquals("Talking to your boss", videos.al_video.get(2).title);
    }

    /** Opens my videos from the my tab. */
    static Act_Video_Sharing mine(String email) throws Exception {
        Act_Main main = App.main(email, "pw");
        App.click(Act_Main.rl_user);
        App.click(main.fg_user.btn_video_link);
        // The video-link tap starts the list screen, which App.next returns.
        return (Act_Video_Sharing) App.next();
    }

    /**
     * Sends one event of the given action at the view's origin with zero times. Callers use
     * ACTION_UP for a tap and ACTION_MOVE for the row's edit gesture.
     */
    static void touch(View v, int action) {
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }
}
