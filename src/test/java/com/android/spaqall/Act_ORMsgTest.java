package com.android.spaqall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Act_ORMsgTest {

    /** A row's comments button opens Act_ORMsg; a comment is listed, counted, and its creator is told. */
    @Test
    public void commentOnARequest() throws Exception {
        Act_ORMsg msg = comments("AbeOR", "Moving out next week");
        App.type(msg, R.id.et_text, " Good luck with the move! ");
        App.click(msg.btn_send);
        App.until("the comment", () -> msg.al_msg.size() == 1);
        assertEquals("Good luck with the move!", msg.al_msg.get(0).content);
        assertEquals(App.lan("en_929").replace("####", "1"),
                App.text(msg.adapter_msg.getView(1, null, msg.lv_msg).findViewById(R.id.tv_msg_count)));
        assertEquals("UmaOR commented on your open request: Good luck with the move!",
                Act_ORRequestsTest.push().getString("context"));
    }

    /** The creator closes the comments: the input goes, and a comment sent from a screen still open is refused. */
    @Test
    public void creatorClosesComments() throws Exception {
        Act_ORMsg other = comments("BeaOR", "Can't focus at work");
        Act_ORMsg mine = open(App.main("beaor@or.example", "pw"), 0);
        loaded(mine);
        assertEquals("Can't focus at work", mine.or.feel);
        assertEquals(View.VISIBLE, mine.findViewById(R.id.btn_or_comment).getVisibility());
        App.click(mine.findViewById(R.id.btn_or_comment));
        App.until("comments closed", () -> !mine.or.commentable);
        assertEquals(View.GONE, mine.rl_msg.getVisibility());
        assertEquals(1, mine.adapter_msg.getCount());

        App.type(other, R.id.et_text, "Take a walk");
        App.click(other.btn_send);
        App.until("a toast", () -> "Comments on this open request are closed.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, other.al_msg.size());
    }

    /** A comment's reply row opens Act_ORMsg_Reply: a reply is listed under it, and the comment and the reply get likes. */
    @Test
    public void repliesAndLikes() throws Exception {
        String[] cid = Act_ORRequestsTest.user("CidOR");
        Act_ORMsg msg = comments("DeeOR", "Exam results tomorrow");
        App.post(cid, "ORMsg_Create", "orId", "" + msg.or.id, "content", "Fingers crossed");
        msg.reload();
        App.until("the comment", () -> msg.al_msg.size() == 1);
        App.click(msg.adapter_msg.getView(2, null, msg.lv_msg).findViewById(R.id.rl_reply));
        Act_ORMsg_Reply reply = (Act_ORMsg_Reply) App.next();
        View top = reply.adapter_msg.getView(1, null, reply.lv_msg);
        ((android.widget.EditText) top.findViewById(R.id.et_text)).setText("Same here");
        App.click(top.findViewById(R.id.btn_send));
        App.until("the reply", () -> reply.al_msg.size() == 1);
        assertEquals(msg.al_msg.get(0).id, reply.al_msg.get(0).orMsgId);
        assertEquals("UmaOR replied to your comment: Same here", Act_ORRequestsTest.push().getString("context"));

        App.click(top.findViewById(R.id.iv_like));
        App.until("the comment's like", () -> reply.ormsg.likeCount == 1 && reply.ormsg.isLike);
        View row = reply.adapter_msg.getView(3, null, reply.lv_msg);
        assertEquals(View.GONE, row.findViewById(R.id.rl_reply_block).getVisibility());
        App.click(row.findViewById(R.id.iv_like));
        App.until("the reply's like", () -> reply.al_msg.get(0).likeCount == 1);
        reply.reload();
        App.until("the reply listed again", () -> reply.al_msg.get(0).isLike);
    }

    /** A request by a new account, with Act_ORMsg opened on it by a second account, Uma. */
    static Act_ORMsg comments(String name, String feel) throws Exception {
        Act_ORRequests list = Act_ORRequestsTest.listWith(name, feel);
        App.click(list.adapter_or.getView(0, null, list.lv_or).findViewById(R.id.btn_or_msg));
        Act_ORMsg msg = (Act_ORMsg) App.next();
        loaded(msg);
        return msg;
    }

    /** Waits for ORMsg_List's reply, after which the screen wires its comment switch. */
    static void loaded(Act_ORMsg msg) throws Exception {
        App.until("the comments", () -> msg.findViewById(R.id.btn_or_comment).hasOnClickListeners());
    }

    /** Act_ORMsg of the request at the position of the list opened from home. */
    static Act_ORMsg open(Act_Main main, int position) throws Exception {
        Act_ORRequests list = Act_ORRequestsTest.open(main);
        App.until("the list", () -> list.al_or.size() > position);
        App.click(list.adapter_or.getView(position, null, list.lv_or).findViewById(R.id.btn_or_msg));
        return (Act_ORMsg) App.next();
    }
}
