/*
 * Robolectric tests that drive a consultant through a past chat's menu to keep a reminder and
 * evaluate the room, then check the same rules straight against the backend. Each test makes its
 * own people: client() builds a paying client with mood scoring on, App.as logs in a seeded
 * consultant, and App.chat opens a room between them and returns its id. The UI test takes each
 * started screen from App.next() and waits on App.until for its loads. It ends by reading the
 * stored evaluation back with ChatRoom_Get, once as the consultant and once as the client. The
 * rule test posts actions directly and reads only each reply's Result flag.
 */
package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A consultant's reminders for a room's client and his evaluation of the room, from the room's menu. */
@RunWith(RobolectricTestRunner.class)
public class Act_ConsEvaluTest {

    /**
     * In the past chat's menu (D_Chat_History_Setting) the consultant keeps a reminder
     * (Act_ConsRemind), then evaluates the room with its mood chart and problem types
     * (Act_ConsEvalu), which a second visit shows and updates.
     */
    @Test
    public void consultantRemindsAndEvaluatesARoom() throws Exception {
        String[] tara = client("EvTara", "tara@consult.example");
        String[] lin = App.as("psy.lin@spaqall.example", "seed-pw");
        // The room id returned here is checked against the history the consultant opens, so that
        // history must land on this room.
        String room = App.chat(tara, lin, "I feel tense before every meeting", "When did it start?", "Last spring", "Let us look at that");
        Act_Chat_History history = Act_Chat_HistoryTest.history("psy.lin@spaqall.example", "seed-pw");
        assertEquals(room, String.valueOf(history.room.id));
        App.click(history.btn_menu);
        // The reminder entry is visible here because the logged-in account is the room's
        // consultant.
        assertEquals(View.VISIBLE, history.D_Setting.rl_notice.getVisibility());
        App.click(history.D_Setting.btn_notice);
        Act_ConsRemind remind = (Act_ConsRemind) App.next();
        assertEquals("EvTara", App.text(remind.tv_title));
        remind.et_text.setText("Ask how the breathing exercise went");
        App.click(remind.btn_done);
        // The list refreshes after saving, so waiting for exactly one entry also shows the
        // reminder was stored once.
        App.until("the reminder", () -> remind.al_remind.size() == 1);
        View row = remind.lv_remind.getAdapter().getView(0, null, remind.lv_remind);
        assertEquals("Ask how the breathing exercise went", App.text(row.findViewById(R.id.tv_ConsRemind_context)));

        App.click(history.btn_menu);
        App.click(history.D_Setting.btn_advice);
        Act_ConsEvalu evaluation = (Act_ConsEvalu) App.next();
        // Three types, matching the three that ConsProbType_List returns in the rule test below.
        App.until("the problem types", () -> evaluation.gl_prob.getChildCount() == 3);
        // isEved is false because no evaluation exists yet for this room.
        assertFalse(evaluation.isEved);
        assertEquals(2, evaluation.ll_nlp.getChildCount());
        evaluation.et_desc.setText("Tension before meetings");
        evaluation.et_advice.setText("Breathing before each meeting");
        // Rows 0 and 2 are chosen, so the saved evaluation later holds two problem types (ja_prob
        // of length 2).
        App.click(evaluation.gl_prob.getChildAt(0).findViewById(R.id.rl));
        App.click(evaluation.gl_prob.getChildAt(2).findViewById(R.id.rl));
        App.click(evaluation.btn_done);
        // The screen finishes itself once the save succeeds, and the toast text is read through
        // App.lan.
        App.until("the evaluation saved", evaluation::isFinishing);
        assertEquals(App.lan("en_126"), ShadowToast.getTextOfLatestToast());

        App.click(history.btn_menu);
        App.click(history.D_Setting.btn_advice);
        Act_ConsEvalu again = (Act_ConsEvalu) App.next();
        // On a second visit the saved evaluation is loaded, so both isEved and the type grid must
        // be ready before reading fields.
        App.until("the saved evaluation", () -> again.isEved && again.gl_prob.getChildCount() == 3);
        assertEquals("Tension before meetings", App.text(again.et_desc));
        // Each row's iv carries its choice as a tag, 1 for the chosen row 0 and 0 for the unchosen
        // row 1.
        assertEquals(1, (int) again.gl_prob.getChildAt(0).findViewById(R.id.iv).getTag());
        assertEquals(0, (int) again.gl_prob.getChildAt(1).findViewById(R.id.iv).getTag());
        again.et_desc.setText("Tension before meetings, less after two weeks");
        App.click(again.btn_done);
        App.until("the evaluation updated", again::isFinishing);
        JSONObject saved = App.post(lin, "ChatRoom_Get", "id", room, "nlp", "nlp").getJSONObject("chatRoom").getJSONObject("consEvalu");
        assertEquals("Tension before meetings, less after two weeks", saved.getString("description"));
        assertEquals(2, saved.getJSONArray("ja_prob").length());
        // The client reading the same room gets no consEvalu, so the evaluation is returned to the
        // consultant only.
        assertFalse(App.post(tara, "ChatRoom_Get", "id", room, "nlp", "nlp").getJSONObject("chatRoom").has("consEvalu"));
    }

    /** Reminders and evaluations are the room's consultant's; problem types are those of his kind. */
    @Test
    public void reminderAndEvaluationRules() throws Exception {
        String[] uma = client("EvUma", "uma@consult.example");
        String[] lin = App.as("psy.lin@spaqall.example", "seed-pw"), wang = App.as("psy.wang@spaqall.example", "seed-pw");
        String room = App.chat(uma, lin, "Hello");
        // A client may not add a reminder to his own room.
        assertFalse(App.post(uma, "ConsRemind_Create", "chatRoomId", room, "context", "Mine").getBoolean("Result"));
        // A consultant of another room may not list its reminders.
        assertFalse(App.post(wang, "ConsRemind_List", "chatRoomId", room).getBoolean("Result"));
        // Alternating keys and values, with the optional parts left empty.
        String[] fields = {"chatRoomId", room, "description", "d", "agentExpect", "", "points", "", "advice", "", "notice", ""};
        assertFalse(App.post(uma, "ConsEvalu_Create", fields).getBoolean("Result"));
        // Type 11 is not among this consultant's kind of types, so the whole create is refused.
        assertFalse(App.post(lin, "ConsEvalu_Create", App.concat(fields, "probTypeId[]", "11")).getBoolean("Result"));
        assertTrue(App.post(lin, "ConsEvalu_Create", fields).getBoolean("Result"));
        // Updating an evaluation id that does not exist fails.
        assertFalse(App.post(lin, "ConsEvalu_Update", App.concat(fields, "consEvaluId", "999")).getBoolean("Result"));
        assertEquals(3, App.post(lin, "ConsProbType_List").getJSONArray("ja_consProbType").length());
    }

    /** A new client with Qoins to pay a consultant's rate, whose mood is scored (nlpOn). */
    static String[] client(String name, String email) throws Exception {
        // The password is derived from the name, so "EvUma" logs in with "pw-EvUma".
        App.account(name, email, "pw-" + name);
        String[] who = App.as(email, "pw-" + name);
        // The token is marked paid on the test server before the purchase call, which sends the
        // same token.
        backend.Play.paid(App.server, email + "-token");
        App.post(who, "Qoins_PurchaseApple", "QPId", "1", "qty", "1", "token", email + "-token", "captureId", "null");
        App.post(who, "User_UpdateBool", "keyName", "nlpOn", "value", "1");
        return who;
    }
}
