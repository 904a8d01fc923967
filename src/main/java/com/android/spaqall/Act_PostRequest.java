/*
 * Lets the user pick topic and emotion tags from the shared lists SpaQall.al_topic and
 * SpaQall.al_emotion, write a length-capped feeling text, and submit both as a new open request.
 * onCreate resets isPost, binds views, wires the buttons and character counter, and then builds
 * the tag views in setTag, where each tag's listener calls tag_update. tag_update keeps al_tag as
 * a first-in-first-out selection of at most three tags. Tapping done runs check, which validates
 * the selection and asks for confirmation before post sends the form. A true Result shows showOK
 * and blocks further posts, and onDestroy detaches the shared Tag objects from this activity's
 * views and listeners.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class Act_PostRequest extends AppCompatActivity {

    Context ct = this;

    Button btn_back;
    Button btn_done;
    GridLayout gl_topic;
    GridLayout gl_emotion;
    EditText et_feel;
    TextView tv_text_count;

    /**
     * Selected tags in the order they were picked, oldest at index 0; tag_update keeps it at three
     * or fewer, and post sends them in this order.
     */
    ArrayList<Tag> al_tag = new ArrayList<Tag>();

    /**
     * Static, so it is shared by every instance in the process. It is set true only in showOK()
     * and reset in onCreate(); once true, check() ignores every later tap on done.
     */
    static Boolean isPost = false;

    CountDownTimer auto_finish;

    //region Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_postrequest);
        // Keeps the keyboard hidden when the screen opens, even though et_feel can take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // isPost is static and outlives any one screen, so it must be reset here; otherwise a post
        // made from an earlier instance would make check() ignore every tap on done.
        isPost = false;
        InitUI();
        setUI();
        setActions();

        // Must run after setUI, because it adds tag views into gl_topic and gl_emotion, which
        // setUI assigns.
        setTag();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity as the current foreground context on every resume, not only on
        // first creation.
        SpaQall.ctnow = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (auto_finish != null) {
            auto_finish.cancel();
        }
        // The Tag lists live in SpaQall and outlive this activity, so its views are detached from
        // the grids and the tags' view and listener references are dropped.
        gl_topic.removeAllViews();
        gl_emotion.removeAllViews();
        releaseTags(SpaQall.al_topic);
        releaseTags(SpaQall.al_emotion);
    }

    private void releaseTags(Iterable<Tag> tags) {
        for (Tag t : tags) {
            // Only tags whose view was built with this activity's context are cleared, so tags
            // already rebuilt by a newer instance of the screen keep their views and listeners.
            if (t.v != null && t.v.getContext() == this) {
                t.lsn = null;
                t.v = null;
            }
        }
    }
    //endregion

    //region InitUI
    void InitUI()
    {
        // Get root view
        View vRoot = findViewById(android.R.id.content).getRootView();
        // Int Language UI
        SpaQall.LanUI(ct, vRoot, new int[]{32, 89, 90, 91, 93, 563});
    }
    //endregion
    //region setUI
    void setUI()
    {
        btn_back = (Button)findViewById(R.id.btn_back);
        btn_done = (Button)findViewById(R.id.btn_done);
        gl_topic = (GridLayout)findViewById(R.id.gl_topic);
        gl_emotion = (GridLayout)findViewById(R.id.gl_emotion);
        et_feel = (EditText)findViewById(R.id.et_feel);
        tv_text_count = (TextView)findViewById(R.id.tv_text_count);

        // Remove Tag's views first
        gl_topic.removeAllViews();
        gl_emotion.removeAllViews();
    }
    //endregion
    //region setActions
    void setActions()
    {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                check();
            }
        });

        // Starts the counter at zero; the LengthFilter set below caps input at OR_feelMaxChar, so
        // the count never passes the maximum.
        tv_text_count.setText("0 / " + SpaQall.OR_feelMaxChar + " chars");
        et_feel.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Reads the whole current text rather than the callback arguments, so typing,
                // pasting and deleting all show the total; for example, typing "hi" shows "2 / max
                // chars".
                int count = et_feel.getText().toString().length();
                tv_text_count.setText(count + " / " + SpaQall.OR_feelMaxChar + " chars");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Set max input char
        et_feel.setFilters(new InputFilter[] {
            new InputFilter.LengthFilter(SpaQall.OR_feelMaxChar)
        });

    }
    //endregion

    //region [setTag]
    void setTag() {

        // Each shared tag gets a view built with this activity's context and a listener that
        // routes taps to tag_update, and then its view is placed in the grid.
        for (Tag t : SpaQall.al_topic) {
            t.setUI(ct, false, 100);
            t.lsn = new Tag.LSN() {
                @Override
                public void click(Tag tag) {
                    tag_update(tag);
                }
            };
            gl_topic.addView(t.v);
        }

        for (Tag t : SpaQall.al_emotion) {
            t.setUI(ct, false, 100);
            t.lsn = new Tag.LSN() {
                @Override
                public void click(Tag tag) {
                    tag_update(tag);
                }
            };
            gl_emotion.addView(t.v);
        }

        // Selection always starts empty, whatever was picked on an earlier visit.
        al_tag.clear();
    }

    /**
     * With A, B and C selected, tapping D deselects A and leaves B, C, D; tapping C again then
     * deselects it and leaves B, D. Membership uses indexOf, so it depends on Tag's equals.
     */
    void tag_update(Tag tag) {
        // User clicked a Tag, what we do?
        // If the Tag is already seleted, de-select it.
        if (al_tag.indexOf(tag) >= 0) {
            // Remove it from selected list
            tag.updateUI(ct, false);
            al_tag.remove(tag);
        } else {
            All.Logd(al_tag.size() + "");
            // If 3 Tags are already seleted, de-select oldest one
            if (al_tag.size() >= 3) {
                // Update UI
                al_tag.get(0).updateUI(ct, false);
                // Remove it from selected list
                al_tag.remove(0);
            }
            // Seleted new Tag
            tag.updateUI(ct, true);
            // Add it to selected list
            al_tag.add(tag);
        }
    }
    //endregion

    //region [check]
    void check() {

        // Once a post has succeeded on this screen, every further tap on done is ignored.
        if (isPost) {return;}

        // Rejects an empty selection with a toast; the upper bound repeats the limit that
        // tag_update already keeps.
        if (al_tag.size() == 0 || al_tag.size() > 3) {
            All.toast(SpaQall.getLA("en_566"), ct);
            return;
        }

        // Nothing is sent until the user confirms in D_YN; run_ok closes the dialog before post
        // opens the loading dialog.
        final D_YN d = new D_YN(ct);
        d.tv_title.setText(SpaQall.getLA("en_121"));
        d.tv_subTitle.setText(SpaQall.getLA("en_649"));
        d.iv_photo.setImageResource(R.mipmap.remind);
        d.lsn = new D_YN.LSN() {
            @Override
            public void run_ok() {
                // Close D_YN
                d.dismiss();
                // Post
                post();
            }
        };
        d.show();
    }
    //endregion
    //region post
    void post() {
        // [Start] D_Loading
        final D_Loading d = new D_Loading(ct);
        // The loading dialog stays up until OnFinish dismisses it.
        d.show();
        // Get API url
        String url = All.rootUrl + "/API.php?ReqType=OpenRequest_Create";
        // Set Post fields
        Post post = new Post(ct, url);
        post.AddField("creatorId", User.me.Id + "");
        post.AddField("feel", et_feel.getText().toString().trim());
        // Each selected tag is sent as a repeated "tagId[]" field in selection order; for example,
        // tags 4 and 9 give tagId[]=4 and tagId[]=9, which PHP reads as an array.
        for (Tag t : al_tag) {
            post.AddField("tagId[]", t.id + "");
        }
        // Set Listener, when POST_BACK
        post.postListener = new Post.PostListener() {
            public void OnFinish(String s) {
                // The loading dialog is dismissed before parsing, so it closes even when the reply
                // is not valid JSON; such failures are only logged.
                try {
                    // [Start] Close D_Loading
                    d.dismiss();
                    // Convert to JSONObject
                    JSONObject jo = new JSONObject(s);
                    if (jo.getBoolean("Result")) {
                        // Process complete, show successful UI
                        showOK();
                    } else {
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    All.Logd("106212=>" + e.toString());
                }
            }
        };
        // [Finish] Start Post
        post.GO();
    }

    //endregion
    //region showOK
    void showOK() {
        // Set before the message appears, so done is blocked even while the success message is
        // showing.
        isPost = true;
        final D_Message d = new D_Message(ct);
        d.show();
        // Tapping the message's block area closes both the message and this screen.
        d.rl_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
                finish();
            }
        });
    }
    //endregion
}
