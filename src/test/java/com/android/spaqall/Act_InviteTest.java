/*
 * Checks Act_Invite, opened from the settings of a new account through invite. It covers sharing
 * and copying the user's own refCode and binding a code typed on the code tab. bind selects
 * rl_code, types into et_text and taps rl_done_btn. The outcome is read from the toast and from
 * User.me fields such as refBind, eapCompName, HaveZecCode and codeInputable, which change after
 * the server replies.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Act_InviteTest {

    /** My invite code is shared through the chooser, and a long press copies it. */
    @Test
    public void myCodeIsSharedAndCopied() throws Exception {
        Activity invite = invite("Ivy");
        String code = User.me.refCode;
        assertEquals(code, App.text(invite.findViewById(R.id.tv_invite)));
        // A tap on rl_copy_btn shares instead of copying: it starts an ACTION_CHOOSER wrapping an
        // ACTION_SEND whose text holds en_759 with XXXX replaced by the code.
        App.click(invite.findViewById(R.id.rl_copy_btn));
        Intent chooser = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(App.lan("en_759").replace("XXXX", code)));

        // performLongClick returns true only when a long-click listener handles it; that listener
        // puts the code on the clipboard and shows the en_581 toast.
        assertTrue(invite.findViewById(R.id.tv_invite).performLongClick());
        ClipboardManager clipboard = (ClipboardManager) invite.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(App.lan("en_581"), ShadowToast.getTextOfLatestToast());
    }

    /** A referrer's code binds once: the field goes, and the stand-in keeps who invited me. */
    @Test
    public void referrersCodeBindsOnce() throws Exception {
        App.account("Rex", "rex@invite.example", "pw-Rex");
        // Rex's refCode and Id come straight from a User_LogIn post, without opening any of his
        // screens.
        JSONObject rex = App.post("User_LogIn", "Email", "rex@invite.example", "Password", "pw-Rex").getJSONObject("User");
        Activity invite = bind(invite("Rita"), rex.getString("refCode"));
        App.until("the bind", () -> "Rex invited you.".equals(ShadowToast.getTextOfLatestToast()));
        // refBind holds the referrer's Id; with codeInputable false, the screen hides
        // ll_bind_block and shows tv_bind.
        assertEquals(rex.getInt("Id"), User.me.refBind);
        assertFalse(User.me.codeInputable);
        assertEquals(View.GONE, invite.findViewById(R.id.ll_bind_block).getVisibility());
        assertEquals(View.VISIBLE, invite.findViewById(R.id.tv_bind).getVisibility());
    }

    /** A company's 20-character code makes me its EAP member. */
    @Test
    public void companyCodeMakesMeItsMember() throws Exception {
        // The first company in the server settings supplies both the expected name and the code
        // that is typed in.
        JSONObject company = App.server.data.getJSONObject("settings").getJSONArray("companies").getJSONObject(0);
        String name = company.getString("name");
        bind(invite("Cyd"), company.getString("code"));
        // The bind is confirmed by waiting for eapCompName; by then HaveZecCode is set and
        // codeInputable is cleared.
        App.until("the membership", () -> name.equals(User.me.eapCompName));
        assertTrue(User.me.HaveZecCode);
        assertFalse(User.me.codeInputable);
    }

    /** A wrong code is refused with the stand-in's Msg and the field stays. */
    @Test
    public void wrongCodeIsRefused() throws Exception {
        Activity invite = bind(invite("Wes"), "NOSUCHCODE");
        App.until("the refusal", () -> "This code is not valid.".equals(ShadowToast.getTextOfLatestToast()));
        // After a refusal, codeInputable stays true and the entry block stays visible, so another
        // code can be typed.
        assertTrue(User.me.codeInputable);
        assertEquals(View.VISIBLE, invite.findViewById(R.id.ll_bind_block).getVisibility());
    }

    /** Opens Act_Invite from the my tab of a new account. */
    static Activity invite(String name) throws Exception {
        return Act_SettingsTest.open(Act_SettingsTest.FG_UserOf(name), R.id.btn_invite);
    }

    /** Enters the code on the code tab and sends it. */
    static Activity bind(Activity invite, String code) {
        // rl_code selects the code tab before the code is typed.
        App.click(invite.findViewById(R.id.rl_code));
        App.type(invite, R.id.et_text, code);
        App.click(invite.findViewById(R.id.rl_done_btn));
        return invite;
    }
}
