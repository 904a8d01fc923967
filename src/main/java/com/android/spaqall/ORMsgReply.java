/*
 * Reuses ORMsg's parsing and drawing and changes only liking, which goes to the reply-like
 * endpoint keyed by orMsgReplyId.
 */
package com.android.spaqall;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

class ORMsgReply extends ORMsg {


    @Override
    void Like(Context ct, final View v) {
        if (User.me.isGuest) {
            SpaQall.GuestRemind(ct);
            return;
        }
        if (isLike)
            return;

        // Unlike the parent, this shows no loading dialog and logs the server's Msg on a false
        // Result. The guest check, the early return and the count update match ORMsg.Like.
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ORMsgReply_Like");
        post.AddField("orMsgReplyId", id + "");
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String result) {

                try {
                    JSONObject jo = new JSONObject(result);
                    if (jo.getBoolean("Result")) {
                        isLike = jo.getInt("isLike") == 1;
                        likeCount += !isLike ? -1 : 1;
                        lsn.DataNotify();
                    } else
                        All.Logd("667=>" + jo.getString("Msg"));
                } catch (Exception ex) {
                    All.Logd("1856_544=>" + ex.toString());
                }
            }
        };
        post.GO();
    }


}
