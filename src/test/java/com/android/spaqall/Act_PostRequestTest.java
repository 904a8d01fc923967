package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Act_PostRequestTest {

    /** Home tile it01: a topic, an emotion and the feel text, confirmed, post the request; the list shows it. */
    @Test
    public void postFromHomeTile() throws Exception {
        App.account("PiaOR", "pia@or.example", "pw-pia");
        Act_Main main = App.main("pia@or.example", "pw-pia");
        App.click(home(main, FG_Home.E_Role.IT).findViewById(R.id.ll_1));
        Act_PostRequest post = (Act_PostRequest) App.next();
        post(post, "  Can't sleep before my exam. ", SpaQall.al_topic.get(3), SpaQall.al_emotion.get(0));
        App.click(App.dialog(D_Message.class).rl_block);
        main.fg_home.ShowFunc(); // as the home tab does when it shows again
        App.until("the request in the home row", () -> main.fg_home.al_or.size() > 0
                && main.fg_home.al_or.get(0).feel.equals("Can't sleep before my exam."));

        App.click(home(main, FG_Home.E_Role.OR).findViewById(R.id.rl_all));
        Act_ORRequests list = (Act_ORRequests) App.next();
        App.until("the request in the list", () -> list.al_or.size() > 0);
        OpenRequest or = list.al_or.get(0);
        assertEquals("PiaOR", or.creator.username);
        assertEquals("Can't sleep before my exam.", or.feel);
        assertEquals("School", or.al_tag.get(0).name);
        assertEquals(Tag.E_Type.emotion, or.al_tag.get(1).type);
        View row = list.adapter_or.getView(0, null, list.lv_or);
        assertEquals(or.feel, App.text(row.findViewById(R.id.tv_or_feel)));
        assertEquals(2, ((android.view.ViewGroup) row.findViewById(R.id.ll_or_tag)).getChildCount());
    }

    /** In the open-request login mode the screen opens at once; no tag is refused, a fourth drops the first. */
    @Test
    public void loginModeOpensItAndTagsAreOneToThree() throws Exception {
        Act_LoginTypeTest.choose("QuinOR", R.id.rl_3);
        Act_PostRequest post = (Act_PostRequest) App.next();
        App.type(post, R.id.et_feel, new String(new char[70]).replace('\0', 'x'));
        assertEquals("60 / 60 chars", App.text(post.tv_text_count));
        Act_PostRequest.isPost = false;
        App.click(post.btn_done);
        assertEquals(App.lan("en_566"), ShadowToast.getTextOfLatestToast());

        post(post, "Alone tonight", SpaQall.al_topic.get(0), SpaQall.al_topic.get(1),
                SpaQall.al_topic.get(2), SpaQall.al_emotion.get(3));
        assertEquals(3, post.al_tag.size());
        assertFalse(post.al_tag.contains(SpaQall.al_topic.get(0)));
        App.dialog(D_Message.class);
    }

    /** After a request is posted, the home tile's screen posts a second one. */
    @Test
    public void secondRequestIsPosted() throws Exception {
        App.account("RayOR", "ray@or.example", "pw-ray");
        Act_Main main = App.main("ray@or.example", "pw-ray");
        App.click(home(main, FG_Home.E_Role.IT).findViewById(R.id.ll_1));
        post((Act_PostRequest) App.next(), "First night shift", SpaQall.al_topic.get(0));
        App.click(App.dialog(D_Message.class).rl_block);
        App.click(home(main, FG_Home.E_Role.IT).findViewById(R.id.ll_1));
        Act_PostRequest again = (Act_PostRequest) App.next();
        App.click(SpaQall.al_emotion.get(1).v.findViewById(R.id.rl_tag));
        App.click(again.btn_done);
        App.click(App.dialog(D_YN.class).btn_yes);
        App.dialog(D_Message.class);
    }

    /** The home list's row of the section. */
    static View home(Act_Main main, FG_Home.E_Role role) {
        return main.fg_home.adapter_home.getView(role.getValue(), null, main.fg_home.lv);
    }

    /** Taps the tags, writes the feel text, taps done and confirms. */
    static void post(Act_PostRequest post, String feel, Tag... tags) throws Exception {
        Act_PostRequest.isPost = false; // an earlier test's post, with no home tab resumed after it
        for (Tag t : tags) {
            App.click(t.v.findViewById(R.id.rl_tag));
        }
        App.type(post, R.id.et_feel, feel);
        App.click(post.btn_done);
        App.click(App.dialog(D_YN.class).btn_yes);
    }
}
