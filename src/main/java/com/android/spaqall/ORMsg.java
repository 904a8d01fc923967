/*
 * Holds one message parsed from server JSON, with its creator, content, reply count and like
 * count, and binds it to a view. setByJO fills the fields, and updateUI draws whichever of the
 * expected views exist and wires the like and reply taps. Like posts to the server and then calls
 * lsn.DataNotify so a host can refresh. A nonzero orMsgId hides the reply block and stops replies
 * from opening.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONObject;

public class ORMsg {
    int id;
    User creator;
    String createTime;
    String content;
    /**
     * Stays zero unless the JSON carries a non-null orMsgId. updateUI treats zero as the case that
     * allows replies.
     */
    int orMsgId = 0;
    int replyCount = 0;
    int likeCount = 0;
    Boolean isLike=false;

    /**
     * Each key has its own try block, so a failing key is logged and that field keeps its default.
     */
    void setByJO(JSONObject jo) {

        try {
            if (All.isDev)
                All.Logd("105=>" + jo);
            try {
                id = jo.getInt("id");
            } catch (Exception ex) {
                All.Logd("8103=>" + ex.toString());
            }
            try {
                if (!jo.isNull("orMsgId"))
                    orMsgId = jo.getInt("orMsgId");
            } catch (Exception ex) {
                All.Logd("3303=>" + ex.toString());
            }
            try {
                replyCount = jo.getInt("replyCount");
            } catch (Exception ex) {
                All.Logd("3303=>" + ex.toString());
            }

            try {
                likeCount = jo.getInt("likeCount");
            } catch (Exception ex) {
                All.Logd("3303=>" + ex.toString());
            }


            try {
                isLike = jo.getInt("isLike") == 1;
            } catch (Exception ex) {
                All.Logd("8133=>" + ex.toString());
            }

            try {
                content = jo.getString("content");
            } catch (Exception ex) {
                All.Logd("8104=>" + ex.toString());
            }
            try {
                createTime = jo.getString("createTime");
            } catch (Exception ex) {
                All.Logd("6604=>" + ex.toString());
            }


            try {
                // Checks with has rather than isNull, so a creator key holding JSON null still
                // creates a User before getJSONObject throws. That User is then left unfilled.
                if (jo.has("creator")) {
                    creator = new User();

                    creator.setByJO(jo.getJSONObject("creator"));
                }
            } catch (Exception ex) {
                All.Logd("8104=>" + ex.toString());
            }


        } catch (Exception ex) {
            All.Logd("804=>" + ex.toString());
        }

    }

    /**
     * creator is drawn first. Every later view is looked up and null-checked, so one method serves
     * layouts that contain only some of these views.
     */
    void updateUI(final Context ct, View v) {

        creator.updateUI(ct, v);

        TextView tv_time = v.findViewById(R.id.tv_time);
        TextView tv_content = v.findViewById(R.id.tv_content);
        TextView tv_replyCount = v.findViewById(R.id.tv_replyCount);
        TextView tv_likeCount = v.findViewById(R.id.tv_likeCount);
        ImageView iv_like = v.findViewById(R.id.iv_like);
        RelativeLayout rl_reply = v.findViewById(R.id.rl_reply);
        RelativeLayout rl_reply_block = v.findViewById(R.id.rl_reply_block);


        if (tv_time != null)
            tv_time.setText(createTime.substring(0, 16));

        if (tv_content != null)
            tv_content.setText(content);


        if (tv_replyCount != null) {
            // Hidden when there are no replies; otherwise the count replaces #### in the localized
            // text.
            tv_replyCount.setVisibility(replyCount == 0 ? View.GONE : View.VISIBLE);
            tv_replyCount.setText(SpaQall.getLA("en_929").replace("####", replyCount + ""));
        }

        if (tv_likeCount != null)
            tv_likeCount.setText(likeCount + "");

        if (iv_like != null) {
            iv_like.setImageResource(isLike ? R.mipmap.ormsg_like : R.mipmap.ormsg_unlike);
            iv_like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Like(ct, v);

                }
            });
        }

        if (rl_reply != null) {
            rl_reply.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (orMsgId == 0)
                        ShowReply(ct);

                }
            });
        }

        if (rl_reply_block != null)
            rl_reply_block.setVisibility(orMsgId == 0 ? View.VISIBLE : View.GONE);


        SpaQall.LanUI(ct, v, new int[]{927});


    }

    /**
     * This method only adds a like. Guests get a reminder, and a message that is already liked
     * returns without a request.
     */
    void Like(Context ct, View v) {
        if (User.me.isGuest) {
            SpaQall.GuestRemind(ct);
            return;
        }

        if (isLike)

            return;

        final D_Loading load = new D_Loading(ct);
        load.show();

        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ORMsg_Like");
        post.AddField("orMsgId", id + "");

        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String result) {

                try {
                    load.dismiss();
                    JSONObject jo = new JSONObject(result);
                    if (jo.getBoolean("Result")) {
                        // The server's isLike decides the change to the count. With likeCount 4,
                        // isLike 1 gives 5 and isLike 0 gives 3.
                        isLike = jo.getInt("isLike") == 1;
                        likeCount += !isLike ? -1 : 1;
                        // Notifies the host after the local state changes. The default lsn does
                        // nothing, so a caller replaces it to refresh its list.
                        lsn.DataNotify();
                    }
                } catch (Exception ex) {
                    All.Logd("18544=>" + ex.toString());
                }
            }
        };
        post.GO();
    }

    /**
     * Passes this instance through the static SpaQall.TempORMsg before starting the reply screen.
     */
    void ShowReply(Context ct) {
        SpaQall.TempORMsg = this;
        Intent i = new Intent(ct, Act_ORMsg_Reply.class);
        ct.startActivity(i);
    }

    interface LSN {
        public void DataNotify();
    }

    LSN lsn = new LSN() {
        @Override
        public void DataNotify() {

        }
    };

}
