package com.android.spaqall;

import static org.junit.Assert.assertEquals;

import android.widget.ImageView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Act_AdjustRateTest {

    /** Act_AdjustRate from the my tab's profile editor, once its rate levels came in. */
    static Act_AdjustRate adjustRate(String email) throws Exception {
        Act_Main main = App.main(email, "seed-pw");
        App.click(main.rl_user);
        App.until("the my tab", () -> main.fg_user.btn_edit != null);
        App.click(main.fg_user.btn_edit);
        App.click(App.next().findViewById(R.id.btn_rate));
        Act_AdjustRate rate = (Act_AdjustRate) App.next();
        App.until("the rate levels", () -> rate.ll_rateRange.getChildCount() == 4);
        return rate;
    }

    /** Picks the rate in D_Rate's digit pickers and confirms it. */
    static void pick(Act_AdjustRate rate, int value) throws Exception {
        App.click(rate.btn_rate);
        D_Rate select = App.dialog(D_Rate.class);
        for (int i = 0; i < 4; i++) {
            select.al_number.get(i).setValue(value / (int) Math.pow(10, i) % 10);
        }
        App.click(select.btn_ok);
    }

    /** A rate within the reached level's range is stored as what a chat with me costs. */
    @Test
    public void rateWithinTheLevelsRangeIsStored() throws Exception {
        Act_AdjustRate rate = adjustRate("rita@money.example");
        assertEquals("15", App.text(rate.tv_hour));
        assertEquals("10", App.text(rate.tv_rate));
        ImageView icon = rate.ll_profitSharing.getChildAt(0).findViewById(R.id.iv_level);
        App.until("the level icon", () -> icon.getDrawable() != null);
        pick(rate, 15);
        assertEquals("15", App.text(rate.tv_rate));
        App.click(rate.btn_ok);
        App.until("the screen to close", rate::isFinishing);
        assertEquals(15, User.me.cost);
        // The next chat request to me is at the new rate.
        App.account("Talker15", "talker15@money.example", "pw-talker");
        String[] talker = App.as("talker15@money.example", "pw-talker");
        backend.Play.paid(App.server, "talker-token-15");
        App.post(talker, "Qoins_PurchaseApple", "captureId", "GPA.0015-talker", "token", "talker-token-15", "QPId", "1", "qty", "1");
        JSONObject request = App.post(talker, "ChatRequest_Create", "responserId", "" + User.me.Id).getJSONObject("chatRequest");
        assertEquals(15, request.getJSONObject("responser").getInt("cost"));
        App.post(talker, "ChatRequest_SetStatus", "chatReqId", "" + request.getInt("id"), "status", "cancelled");
    }

    /** D_Rate takes 0 or a rate in the range the stand-in gives, and refuses the rest. */
    @Test
    public void rateOutsideTheRangeIsRefused() throws Exception {
        Act_AdjustRate rate = adjustRate("rita@money.example");
        String before = App.text(rate.tv_rate);
        pick(rate, 21);
        assertEquals(App.lan("en_639"), ShadowToast.getTextOfLatestToast());
        assertEquals(before, App.text(rate.tv_rate));
        pick(rate, 0);
        assertEquals("0", App.text(rate.tv_rate));
    }
}
