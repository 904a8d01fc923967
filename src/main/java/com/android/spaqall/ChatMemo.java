/*
 * Holds one memo in a chat room: it is parsed from JSON, bound to a row that lets its author edit
 * or delete it, and created, changed or removed through server requests. Create and Update parse
 * the memo that the server returns back into this same object and then call lsn.update. Delete
 * calls lsn.remove, leaving the owner to drop the row. Edit and delete start from dialogs opened
 * in updateUI, and blank text is rejected before any request is sent.
 */
package com.android.spaqall;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;

public class ChatMemo {
    int id, chatRoomId, userId;
    String createTime, text;

    /**
     * The default listener does nothing, so update and remove can be called even when the owner
     * has not set a listener.
     */
    LSN lsn = new LSN() {
        @Override
        public void update() {
        }

        @Override
        public void remove() {
        }
    };

    interface LSN {
        void update();

        void remove();
    }

    /**
     * All five keys are read in one try block, so the first missing or mistyped key stops the
     * rest. For example, if "text" is absent, id through createTime take the new values but text
     * keeps its old one.
     */
    void setByJO(JSONObject jo) {
        try {
            id = jo.getInt("id");
            chatRoomId = jo.getInt("chatRoomId");
            userId = jo.getInt("userId");
            createTime = jo.getString("createTime");
            text = jo.getString("text");
        } catch (Exception ex) {
            All.Logd("028021=>" + ex.toString());
        }
    }

    /**
     * Expects all four views in the row layout, since none is null-checked. Only the memo's author
     * sees the edit and delete icons, and only the author's row gets their click handlers.
     */
    void updateUI(final Context ct, View rv) {
        ImageView iv_delete = (ImageView) rv.findViewById(R.id.iv_delete);
        ImageView iv_edit = (ImageView) rv.findViewById(R.id.iv_edit);
        TextView tv_time = (TextView) rv.findViewById(R.id.tv_time);
        TextView tv_text = (TextView) rv.findViewById(R.id.tv_text);

        tv_text.setText(text);
        tv_time.setText(createTime);

        Boolean isMine = userId == User.me.Id;
        iv_delete.setVisibility(isMine ? View.VISIBLE : View.GONE);
        iv_edit.setVisibility(isMine ? View.VISIBLE : View.GONE);

        if (isMine) {
            iv_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final D_YN d = new D_YN(ct);
                    d.tv_title.setText(SpaQall.getLA("en_172"));
                    d.tv_subTitle.setText(SpaQall.getLA("en_523"));
                    d.iv_photo.setImageResource(R.mipmap.delete_car);
                    d.lsn = new D_YN.LSN() {
                        @Override
                        public void run_ok() {
                            // The delete request is sent before the confirmation dialog closes,
                            // and removing the row is left to lsn.remove once the server agrees.
                            Delete(ct);

                            d.dismiss();
                        }
                    };
                    d.show();
                }
            });

            iv_edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final D_YN_Text d = new D_YN_Text(ct);
                    d.tv_title.setText(SpaQall.getLA("en_102"));
                    d.tv_send.setText(SpaQall.getLA("en_171"));
                    d.et_text.setText(text);
                    d.btn_send.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Blank or whitespace-only input is ignored and the edit dialog stays
                            // open. The text is trimmed before it is sent.
                            if (d.et_text.getText().toString().trim().isEmpty()) {
                                return;
                            }

                            String var = d.et_text.getText().toString().trim();
                            Update(ct, var);

                            d.dismiss();
                        }
                    });
                    d.show();
                }
            });
        }
    }

    /**
     * The chatRoomId parameter hides the field of the same name. This object's fields are filled
     * from the server's returned memo, not from the arguments, so lsn.update sees the new id, time
     * and text.
     */
    void Create(Context ct, int chatRoomId, String txt) {
        if (txt.trim().isEmpty()) return;

        final D_Loading dloading = new D_Loading(ct);
        dloading.show();

        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ChatMemo_Create");
        post.AddField("chatRoomId", "" + chatRoomId);
        post.AddField("text", txt);
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(final String res) {
                try {
                    dloading.dismiss();

                    JSONObject jo = new JSONObject(res);
                    if (jo.getBoolean("Result")) {
                        JSONObject itemJO = jo.getJSONObject("chatMemo");
                        setByJO(itemJO);
                        lsn.update();

                        All.toast(SpaQall.getLA("en_732"), ct);
                    } else {
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    // Here a parse failure is shown to the user as a toast, while Update and
                    // Delete only log it.
                    All.toast(e.toString(), ct);
                }
            }
        };
        post.GO();
    }

    /**
     * Sends this memo's id with the new text. On success it re-reads the memo from the response so
     * the local copy matches the server's.
     */
    void Update(Context ct, String txt) {
        if (txt.trim().isEmpty()) return;

        final D_Loading dloading = new D_Loading(ct);
        dloading.show();

        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ChatMemo_Update");
        post.AddField("chatMemoId", "" + id);
        post.AddField("text", txt);
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(final String res) {
                try {
                    dloading.dismiss();

                    JSONObject jo = new JSONObject(res);
                    if (jo.getBoolean("Result")) {
                        JSONObject itemJO = jo.getJSONObject("chatMemo");
                        setByJO(itemJO);
                        lsn.update();

                        All.toast(SpaQall.getLA("en_435"), ct);
                    } else {
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception ex) {
                    All.Logd(ex.toString());
                }
            }
        };
        post.GO();
    }

    /**
     * Deletes by this memo's id. A successful response changes nothing locally apart from the
     * toast and lsn.remove, and a failure shows the server's Msg.
     */
    void Delete(final Context ct) {
        final D_Loading dloading = new D_Loading(ct);
        dloading.show();

        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ChatMemo_Delete");
        post.AddField("chatMemoId", "" + id);
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(final String res) {
                try {
                    dloading.dismiss();

                    JSONObject jo = new JSONObject(res);
                    if (jo.getBoolean("Result")) {
                        All.toast(SpaQall.getLA("en_735"), ct);

                        lsn.remove();
                    } else {
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception ex) {
                    All.Logd("18177=>" + ex.toString());
                }
            }
        };
        post.GO();
    }
}
