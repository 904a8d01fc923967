/*
 * Lets the user write a share with a title and a body, send it to the server, and see their
 * earlier shares in a list. onCreate runs InitUI, setUI and setActions in that order, then reload,
 * which fills al_share from the server and refreshes adapter_share. The done button opens a
 * confirmation dialog whose run_ok calls ConsCreate, and ConsCreate posts the new share and puts
 * the returned copy at the top of the same list. Tapping rl_1 or rl_2 switches which of two panels
 * is visible.
 */
package com.android.spaqall;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_Psy_Share extends AppCompatActivity {
    /**
     * The activity itself, used as the Context for dialogs, requests, toasts and row inflation.
     */
    Context ct = this;
    View vRoot;
    RelativeLayout rl_1, rl_2, rl_main_1, rl_main_2;
    Button btn_back, btn_done;
    View v_1, v_2;
    EditText et_title, et_context;

    ListView lv_share;
    Adapter_Share adapter_share;
    /**
     * Rows shown by lv_share, in display order. reload appends the server's rows and ConsCreate
     * inserts each new share at index 0.
     */
    ArrayList<ConShare> al_share = new ArrayList<>();
    /**
     * Written only by the global layout listener: true while the content view is more than 500
     * pixels shorter than the root view, false otherwise.
     */
    Boolean is_key_up = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_psy_share);

        // setActions creates adapter_share, so it must run before reload, whose callback calls
        // notifyDataSetChanged on it.
        InitUI();
        setUI();
        setActions();

        reload();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }

    void InitUI() {
        vRoot = findViewById(android.R.id.content).getRootView();
        int[] RowLans = {168, 1059, 1060, 1180, 1181, 1179};
        SpaQall.LanUI(ct, vRoot, RowLans);
    }

    void setUI() {
        btn_back = (Button) findViewById(R.id.btn_back);
        lv_share = (ListView) findViewById(R.id.lv_share);

        rl_1 = (RelativeLayout) findViewById(R.id.rl_1);
        rl_2 = (RelativeLayout) findViewById(R.id.rl_2);

        rl_main_1 = (RelativeLayout) findViewById(R.id.rl_main_1);
        rl_main_2 = (RelativeLayout) findViewById(R.id.rl_main_2);

        v_1 = findViewById(R.id.v_1);
        v_2 = findViewById(R.id.v_2);

        et_title = (EditText) findViewById(R.id.et_title);
        et_context = (EditText) findViewById(R.id.et_context);

        btn_done = (Button) findViewById(R.id.btn_done);
        // Both hints use the same localized text, with its "####" placeholder replaced by 20 for
        // the title and by 1000 for the body.
        et_title.setHint(SpaQall.getLA("en_562").replace("####", "20"));
        et_context.setHint(SpaQall.getLA("en_562").replace("####", "1000"));
    }

    void setActions() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Boolean is_et_empty = et_context.getText().toString().trim().isEmpty();
                Boolean is_ets_empty = et_title.getText().toString().trim().isEmpty();

                // A title or body that is empty or only whitespace makes the tap do nothing, and
                // no dialog opens.
                if (is_et_empty || is_ets_empty) return;

                final D_YN d_yn = new D_YN(ct);
                d_yn.tv_title.setText(SpaQall.getLA("en_1153"));
                d_yn.tv_subTitle.setText(SpaQall.getLA("en_1154"));
                d_yn.iv_photo.setImageResource(R.mipmap.remind);
                // ConsCreate repeats the blank check, so it returns without posting if either
                // field is blank when run_ok fires. The dialog is dismissed after ConsCreate
                // starts its request.
                d_yn.lsn = new D_YN.LSN() {
                    @Override
                    public void run_ok() {
                        ConsCreate();
                        d_yn.dismiss();
                    }
                };
                d_yn.show();
            }
        });

        rl_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewChange(true);
            }
        });

        rl_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewChange(false);
            }
        });

        adapter_share = new Adapter_Share();
        lv_share.setAdapter(adapter_share);

        final View activityRootView = findViewById(android.R.id.content);

        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Example: a 2000 px root with 1200 px of content gives 800, which is over 500, so
                // is_key_up becomes true. At 1900 px of content it gives 100, so it is reset to
                // false.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();

                if (heightDiff > 500) {
                    // Layout passes repeat often, so while the flag is already true nothing is
                    // written again.
                    if (is_key_up) return;

                    is_key_up = true;
                } else {
                    if (is_key_up) {
                        is_key_up = false;
                    }
                }
            }
        });
    }

    /**
     * true shows v_1 and rl_main_1 and hides v_2 and rl_main_2. false does the reverse, so exactly
     * one panel pair is visible.
     */
    void ViewChange(Boolean v1) {
        v_1.setVisibility(v1 ? View.VISIBLE : View.GONE);
        rl_main_1.setVisibility(v1 ? View.VISIBLE : View.GONE);

        v_2.setVisibility(!v1 ? View.VISIBLE : View.GONE);
        rl_main_2.setVisibility(v1 ? View.GONE : View.VISIBLE);
    }

    void reload() {
        final D_Loading load = new D_Loading(ct);
        load.show();

        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ConsShare_ListMe");
        // The list is requested for the current user's consdata id, so User.me.consdata must be
        // set before this screen opens.
        post.AddField("consId", "" + User.me.consdata.id);
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String Jstr) {
                try {
                    // The loading dialog is dismissed first, so it also closes when the reply is
                    // not valid JSON and parsing throws into the catch.
                    load.dismiss();
                    JSONObject jo = new JSONObject(Jstr);
                    Boolean Result = jo.getBoolean("Result");
                    if (Result) {
                        JSONArray ja_consShare = jo.getJSONArray("ja_consShare");

                        for (int i = 0; i < ja_consShare.length(); i++) {
                            JSONObject jo_i = ja_consShare.getJSONObject(i);
                            ConShare conShare = new ConShare();
                            conShare.setByJO(jo_i);
                            // Rows are appended without clearing al_share. Only onCreate calls
                            // reload, so the list does not get duplicate rows.
                            al_share.add(conShare);
                        }
                        adapter_share.notifyDataSetChanged();
                    } else {
                        All.toast(jo.getString("Msg"), ct);

                    }
                } catch (Exception e) {
                    // Parse failures and missing keys are only logged. The list stays as it was.
                    All.Logd("10273=>" + e.toString());
                }
            }
        };
        post.GO();
    }

    void ConsCreate() {
        Boolean is_et_empty = et_context.getText().toString().trim().isEmpty();
        Boolean is_ets_empty = et_title.getText().toString().trim().isEmpty();

        if (is_et_empty || is_ets_empty) return;

        final D_Loading load = new D_Loading(ct);
        load.show();

        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=ConsShare_Create");
        // Title and body are sent trimmed of surrounding whitespace.
        post.AddField("title", et_title.getText().toString().trim());
        post.AddField("context", et_context.getText().toString().trim());
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String Jstr) {
                try {
                    load.dismiss();
                    JSONObject jo = new JSONObject(Jstr);
                    Boolean Result = jo.getBoolean("Result");
                    if (Result) {
                        // The fields are cleared only after the server reports success, so a
                        // failed post keeps the user's text.
                        et_context.setText("");
                        et_title.setText("");

                        JSONObject consShare = jo.getJSONObject("consShare");

                        ConShare conShare = new ConShare();
                        conShare.setByJO(consShare);
                        // Index 0 puts the new share at the top, above the rows loaded by reload.
                        al_share.add(0, conShare);

                        adapter_share.notifyDataSetChanged();

                    } else {
                        All.toast(jo.getString("Msg"), ct);

                    }
                } catch (Exception e) {
                    All.Logd("10273=>" + e.toString());
                }
            }
        };
        post.GO();
    }

    class Adapter_Share extends BaseAdapter {
        public Adapter_Share() {
        }

        @Override
        public int getCount() {
            return al_share.size();
        }

        @Override
        public Object getItem(int i) {
            // Always returns an empty string. getView reads each row straight from al_share by
            // position.
            return "";
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A fresh row is inflated on every call and the recycled view argument is not used.
            // ConShare.updateUI then fills the row.
            View v_psy = LayoutInflater.from(ct).inflate(R.layout.v_psy_share, null);

            ConShare conShare = al_share.get(i);
            conShare.updateUI(ct, v_psy);

            return v_psy;
        }
    }

}
