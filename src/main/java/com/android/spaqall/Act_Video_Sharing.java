/*
 * Shows a user's videos two per row, loaded from the server's Video_List request for the user held
 * in SpaQall.TempUser, with sorting chips, a multi-select delete mode and a long press that opens
 * the editor. onCreate finds the views and wires every listener, and creates the adapter; onResume
 * then calls reload, which posts the request and refills al_video from the reply. The adapter
 * reads al_video in pairs and builds each row through Update_UI. Row touch listeners, the
 * long-press timer and the delete controls all share delete_mode, al_pred_video and the touch
 * flags kept on the activity.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_Video_Sharing extends AppCompatActivity {
    Context ct = this;
    Button btn_back, btn_edit, btn_fil_apply, btn_fil_cancel;
    ListView lv_video;
    D_Loading d_loading;
    ImageView iv_delete, iv_all, iv_filter, iv_fil_cancel;
    User other_user;
    TextView tv_s;
    /**
     * al_video holds the list as last loaded; al_pred_video holds the videos ticked for deletion,
     * which Video_Delete sends to the server.
     */
    ArrayList<Video> al_video = new ArrayList<>(), al_pred_video = new ArrayList<>();
    Adapter_Video adapter_video;
    RelativeLayout rl_edit, rl_delete, rl_check_delete;
    Boolean delete_mode = false;
    /**
     * al_tv and al_tv_flag run in parallel: indexes 0 to 3 are time descending, time ascending,
     * click rate descending and click rate ascending, the same order reload maps to request
     * fields.
     */
    ArrayList<TextView> al_tv = new ArrayList<>();
    ArrayList<Boolean> al_tv_flag = new ArrayList<>();
    LinearLayout ll_filter, ll_block;
    CountDownTimer touch_timer;
    Video temp_video;
    /**
     * touch_event stops MOVE events from restarting the timer while one press is being timed;
     * long_pressed stops the UP that ends a long press from also opening or ticking the video.
     */
    Boolean touch_event = false, is_select_all = false, long_pressed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_video_sharing);
        other_user = SpaQall.TempUser;
        InitUI();
        setUI();
        setActions();
    }

    @Override
    protected void onResume() {
        // Registers this activity in SpaQall.ctnow on every resume.
        super.onResume();
        SpaQall.ctnow = this;
        // Reloading on each resume refreshes the list after returning from Act_Video_AE. The
        // adapter already exists here because setActions runs in onCreate first.
        reload();

    }

    @Override
    public void onBackPressed() {
        // While in delete mode, Back only leaves delete mode; a second Back closes the screen.
        if (delete_mode) {
            Delete_mode_UI(false);

        } else finish();
    }

    void InitUI() {
        View rootView = findViewById(android.R.id.content).getRootView();
        SpaQall.InitLanUI(ct, rootView);
    }

    void setUI() {
        btn_edit = findViewById(R.id.btn_edit);
        btn_back = findViewById(R.id.btn_back);
        rl_edit = findViewById(R.id.rl_edit);
        lv_video = findViewById(R.id.lv_video);
        iv_delete = findViewById(R.id.iv_delete);
        iv_all = findViewById(R.id.iv_all);
        rl_delete = findViewById(R.id.rl_delete);
        rl_check_delete = findViewById(R.id.rl_check_delete);
        iv_filter = findViewById(R.id.iv_filter);
        ll_filter = findViewById(R.id.ll_filter);
        iv_fil_cancel = findViewById(R.id.iv_fil_cancel);
        ll_block = findViewById(R.id.ll_block);
        al_tv.add(findViewById(R.id.tv_time_desc));
        al_tv.add(findViewById(R.id.tv_time_asc));
        al_tv.add(findViewById(R.id.tv_click_rate_desc));
        al_tv.add(findViewById(R.id.tv_click_rate_asc));
        tv_s = findViewById(R.id.tv_s);
        btn_fil_cancel = findViewById(R.id.btn_fil_cancel);
        btn_fil_apply = findViewById(R.id.btn_fil_apply);
        btn_fil_cancel.setText(SpaQall.getLA("en_70"));
        btn_fil_apply.setText(SpaQall.getLA("en_71"));
        TextView tv_time_desc = findViewById(R.id.tv_time_desc);
        TextView tv_time_asc = findViewById(R.id.tv_time_asc);
        TextView tv_click_rate_desc = findViewById(R.id.tv_click_rate_desc);
        TextView tv_click_rate_asc = findViewById(R.id.tv_click_rate_asc);

        tv_time_desc.setText(SpaQall.getLA("en_414"));
        tv_time_asc.setText(SpaQall.getLA("en_415"));
        tv_click_rate_desc.setText(SpaQall.getLA("en_416"));
        tv_click_rate_asc.setText(SpaQall.getLA("en_417"));

    }

    void setActions() {
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delete_mode) {
                    Delete_mode_UI(false);

                } else finish();
            }
        });
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // New videos are blocked once the count limit from IsOverCount is reached, judged
                // by the list as last loaded.
                if (IsOverCount()) {
                    All.toast(SpaQall.getLA("en_639"), ct);
                    return;
                }
                // Clearing TempVideo before opening Act_Video_AE separates adding from the
                // long-press path, which sets TempVideo to the pressed video.
                SpaQall.TempVideo = null;
                Intent intent = new Intent(ct, Act_Video_AE.class);
                ct.startActivity(intent);
            }
        });
        iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Delete_mode_UI(true);
            }
        });
        iv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            // Toggle selection of all videos
            public void onClick(View v) {

                // Selecting all rebuilds al_pred_video with every video, so no entry appears
                // twice; deselecting all leaves it empty.
                al_pred_video.clear();
                is_select_all = !is_select_all;
                for (int i = 0; i < al_video.size(); i++) {
                    al_video.get(i).is_delete_check = is_select_all;
                    if(is_select_all) al_pred_video.add(al_video.get(i));
                }
                adapter_video.notifyDataSetChanged();
            }
        });
        rl_check_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion needs at least one ticked video, so the request always carries one or
                // more ids.
                if (al_pred_video.size() == 0) {
                    All.toast(SpaQall.getLA("en_268"), ct);
                    return;
                }
                D_YN yn_d = new D_YN(ct);
                yn_d.tv_title.setText(SpaQall.getLA("en_172"));
                yn_d.tv_subTitle.setText(SpaQall.getLA("en_556"));
                yn_d.iv_photo.setImageResource(R.mipmap.delete_car);
                yn_d.lsn = new D_YN.LSN() {
                    @Override
                    public void run_ok() {
                        Video_Delete(ct);
                        yn_d.dismiss();
                    }
                };
                yn_d.show();
            }
        });
        iv_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_filter_UI(true);
            }
        });
        iv_fil_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_filter_UI(false);
            }
        });
        ll_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show_filter_UI(false);
            }
        });
        // Each chip keeps its own copy of the loop index in x, so the listener passes that chip's
        // position and its current flag; filter_choose uses the flag to tell a select from a
        // deselect.
        for (int i = 0; i < al_tv.size(); i++) {
            al_tv_flag.add(false);
            int x = i;
            al_tv.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    filter_choose(x, al_tv_flag.get(x));
                }
            });
        }
        // Cancel only resets chip styles and flags; the list is not reloaded, so it keeps its
        // current order until Apply calls reload.
        btn_fil_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < al_tv.size(); i++) {
                    al_tv.get(i).setBackground(ct.getDrawable(R.drawable.sha_bgw_cnb24));
                    al_tv.get(i).setTextColor(ct.getResources().getColor(R.color.blueLogin));
                    al_tv_flag.set(i, false);
                }
            }
        });
        // Apply sends the request with the order picked by the chips and then hides the panel.
        btn_fil_apply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
                show_filter_UI(false);
            }
        });
        adapter_video = new Adapter_Video(ct);
        lv_video.setAdapter(adapter_video);
        // The delete and add controls appear only when the listed user is the current user.
        rl_delete.setVisibility(other_user.Id == User.me.Id ? View.VISIBLE : View.GONE);
        rl_edit.setVisibility(other_user.Id == User.me.Id ? View.VISIBLE : View.GONE);
        // A single 350 ms countdown acts as the long-press detector; row listeners start it on the
        // first MOVE and cancel it on any other action.
        touch_timer = new CountDownTimer(350, 350) {
            @Override
            public void onTick(long l) {

            }

            @Override
            public void onFinish() {
                touch_event = false;
                // Only the owner of the pressed video gets the editor; for others the timer ends
                // with no effect.
                if (User.me.Id == temp_video.userId) {
                    long_pressed = true;
                    SpaQall.TempVideo =temp_video;
                    Intent intent = new Intent(ct, Act_Video_AE.class);
                    ct.startActivity(intent);
                }
            }
        };
        // Makes time descending the default order. This call has to follow the loop above, because
        // al_tv_flag is empty until that loop fills it and set(0) would then throw.
        filter_choose(0, false);
    }

    /**
     * The limit depends on the current user: with isBadge set, 50 or more videos is over;
     * otherwise with isExpusure set, 15 or more; otherwise any single video is already over. For
     * example, a user with neither flag and one video gets true.
     */
    Boolean IsOverCount(){
        All.Logd(al_video.size()+"");
        if(User.me.isBadge) {
            if (al_video.size() >= 50) return true;
        }else if(User.me.isExpusure) {
            if (al_video.size() >= 15) return true;
        }else{
            if (al_video.size() >= 1) return true;
        }
        return false;
    }


    /**
     * The panel and the backing block are shown and hidden together; a tap on the block closes the
     * panel.
     */
    void show_filter_UI(Boolean flag) {
        ll_filter.setVisibility(flag ? View.VISIBLE : View.GONE);
        ll_block.setVisibility(flag ? View.VISIBLE : View.GONE);
    }

    void Delete_mode_UI(Boolean flag) {
        // The add control stays hidden in delete mode and for other users' lists.
        rl_edit.setVisibility(other_user.Id == User.me.Id && !flag ? View.VISIBLE : View.GONE);
        rl_check_delete.setVisibility(flag ? View.VISIBLE : View.GONE);
        iv_all.setVisibility(flag ? View.VISIBLE : View.GONE);
        iv_delete.setVisibility(!flag ? View.VISIBLE : View.GONE);
        // Entering or leaving delete mode always starts with nothing ticked: the pending list, the
        // select-all toggle and every video's check flag are reset.
        al_pred_video.clear();
        is_select_all = false;
        adapter_video.notifyDataSetChanged();
        for (int i = 0; i < al_video.size(); i++) al_video.get(i).is_delete_check = false;
        delete_mode = flag;
    }

    /**
     * A tap on an unselected chip highlights it and makes it the only true flag; a tap on the
     * selected chip (flag true) clears its flag and leaves all chips unstyled, so no order is
     * chosen. At most one flag is therefore ever true.
     */
    void filter_choose(int choose_position, Boolean flag) {
        for (int i = 0; i < al_tv.size(); i++) {
            al_tv.get(i).setBackground(ct.getDrawable(R.drawable.sha_bgw_cnb24));
            al_tv.get(i).setTextColor(ct.getResources().getColor(R.color.blueLogin));
        }
        if (!flag) {
            al_tv.get(choose_position).setBackground(ct.getDrawable(R.drawable.sha_bg_cr24_blue));
            al_tv.get(choose_position).setTextColor(ct.getResources().getColor(R.color.white));
            for (int i = 0; i < al_tv_flag.size(); i++) al_tv_flag.set(i, false);
            al_tv_flag.set(choose_position, true);
        } else {
            al_tv_flag.set(choose_position, false);
        }
    }

    void reload() {

        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=Video_List");
        post.AddField("objId", other_user.Id + "");
        // Only the first true flag is used, and it adds one order field. For example, flag 3 sends
        // clickOrder=ASC and shows that chip's label in tv_s. With no chip selected, no order
        // field is sent and tv_s keeps its old text.
        for (int i = 0; i < al_tv_flag.size(); i++) {
            if (al_tv_flag.get(i).equals(true)) {
                if (i == 0) {
                    post.AddField("timeOrder", "DESC");
                } else if (i == 1) {
                    post.AddField("timeOrder", "ASC");
                } else if (i == 2) {
                    post.AddField("clickOrder", "DESC");
                } else if (i == 3) {
                    post.AddField("clickOrder", "ASC");
                }
                tv_s.setText(al_tv.get(i).getText().toString());
                break;
            }
        }
        // The loading dialog is dismissed as soon as a reply arrives, before parsing, so a parse
        // error still closes it.
        D_Loading load = new D_Loading(ct);
        load.show();
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String ret) {
                load.dismiss();
                try {
                    JSONObject jo = new JSONObject(ret);
                    if (jo.getBoolean("Result")) {
                        // The list is replaced only when Result is true; a failed reply leaves the
                        // old list on screen and shows the server's Msg.
                        al_video.clear();
                        JSONArray ja_video = jo.getJSONArray("ja_video");
                        for (int i = 0; i < ja_video.length(); i++) {
                            JSONObject jo1 = ja_video.getJSONObject(i);
                            Video video = new Video();
                            video.setByJO(jo1);
                            al_video.add(video);
                        }
                        adapter_video.notifyDataSetChanged();
                        // The delete control is hidden when the reply holds no videos.
                        iv_delete.setVisibility(ja_video.length() > 0 ? View.VISIBLE : View.GONE);
                    } else {
                        All.toast("085=>"+jo.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    All.Logd("151819=>" + e.toString());
                }
            }
        };
        post.GO();
    }

    /**
     * Each adapter row holds two videos, so the row count rounds half the list up.
     */
    class Adapter_Video extends BaseAdapter {
        public Adapter_Video(Context ctx) {

        }

        @Override
        public int getCount() {
            // For example, 5 videos give 5/2 + 5%2 = 2 + 1 = 3 rows, and the last row holds one
            // video.
            return (al_video.size()/ 2 + al_video.size() % 2);
        }

        @Override
        public Object getItem(int position) {
            return "";
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            All.Logd(position+"");
            // Row n shows videos 2n and 2n+1; the second one exists only when 2n+1 is still inside
            // the list, otherwise it stays null.
            Video video1 = al_video.get(position * 2);
            Video video2 = null;
            if ((position * 2 + 1) < al_video.size()) video2 = al_video.get(position * 2 + 1);
            View v = Update_UI(video1, video2);
            return v;
        }
    }

    View Update_UI(Video video1, Video video2) {
        // A new row view is inflated on every call, and both listeners capture that row's videos
        // and check icons.
        View v = LayoutInflater.from(ct).inflate(R.layout.v_pair_video, null);
        ImageView iv_1 = v.findViewById(R.id.iv_1), iv_2;
        TextView tv_1 = v.findViewById(R.id.tv_1), tv_2;
        TextView tv_time1 = v.findViewById(R.id.tv_time1), tv_time2;
        RelativeLayout rl_1 = v.findViewById(R.id.rl_1), rl_2 = v.findViewById(R.id.rl_2);
        Button btn_1 = v.findViewById(R.id.btn_1), btn_2;
        ImageView iv_check1 = v.findViewById(R.id.iv_check1), iv_check2 = v.findViewById(R.id.iv_check2);
        // Check icons appear only in delete mode, and their image follows each video's
        // is_delete_check flag.
        iv_check1.setVisibility(delete_mode ? View.VISIBLE : View.GONE);
        iv_check2.setVisibility(delete_mode ? View.VISIBLE : View.GONE);
        // The shown time is createTime without its last three characters, so createTime must have
        // at least three characters.
        tv_time1.setText(video1.createTime.substring(0, video1.createTime.length() - 3));
        tv_1.setText(video1.title);
        iv_check1.setImageResource(video1.is_delete_check ? R.mipmap.select_video_d : R.mipmap.select_video_nd);
        btn_1.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // A lift that does not end a long press either toggles the video's tick and keeps
                // al_pred_video in step, or, outside delete mode, opens the video with Go.
                if (motionEvent.getAction() == MotionEvent.ACTION_UP && !long_pressed) {
                    if (delete_mode) {
                        video1.is_delete_check = !video1.is_delete_check;
                        iv_check1.setImageResource(video1.is_delete_check ? R.mipmap.select_video_d : R.mipmap.select_video_nd);
                        if (video1.is_delete_check) {
                            al_pred_video.add(video1);
                        } else al_pred_video.remove(video1);
                    } else {
                        video1.Go(ct);
                    }
                }
                // Any action other than MOVE, including the UP handled above, cancels the timer
                // and clears both touch flags, so each new press is timed from its own first MOVE.
                if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    if (!touch_event) {
                        touch_event = true;
                        temp_video = video1;
                        touch_timer.start();
                    }
                } else {
                    touch_event = false;
                    long_pressed = false;
                    touch_timer.cancel();
                }
                // Returning true consumes every event, so the button's own click handling does not
                // run.
                return true;
            }
        });
        // The cover is loaded only when coverFN is set; otherwise the image view keeps the
        // layout's default.
        if (video1.coverFN != null) {
            All.PutImage(iv_1, video1.coverUrl_512, ct, "52");
        }
        // INVISIBLE rather than GONE keeps the single video of an odd last row at its normal half
        // width.
        rl_2.setVisibility(video2 != null ? View.VISIBLE : View.INVISIBLE);
        // The second slot repeats the first slot's tick, open and long-press handling for video2.
        if (video2 != null) {
            iv_2 = v.findViewById(R.id.iv_2);
            tv_2 = v.findViewById(R.id.tv_2);
            tv_time2 = v.findViewById(R.id.tv_time2);
            btn_2 = v.findViewById(R.id.btn_2);
            tv_time2.setText(video2.createTime.substring(0, video2.createTime.length() - 3));
            tv_2.setText(video2.title);
            iv_check2.setImageResource(video2.is_delete_check ? R.mipmap.select_video_d : R.mipmap.select_video_nd);
            btn_2.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_UP && !long_pressed) {
                        if (delete_mode) {
                            video2.is_delete_check = !video2.is_delete_check;
                            iv_check2.setImageResource(video2.is_delete_check ? R.mipmap.select_video_d : R.mipmap.select_video_nd);
                            if (video2.is_delete_check) {
                                al_pred_video.add(video2);
                            } else al_pred_video.remove(video2);
                        } else {
                            video2.Go(ct);
                        }
                    }

                    if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                        if (!touch_event) {
                            touch_event = true;
                            temp_video = video2;
                            touch_timer.start();
                        }
                    } else {
                        touch_event = false;
                        long_pressed = false;
                        touch_timer.cancel();
                    }
                    return true;
                }
            });
            if (video2.coverFN != null) {
                All.PutImage(iv_2, video2.coverUrl_512, ct, "512");
            }

        }
        return v;
    }

    void Video_Delete(Context ct) {
        D_Loading load = new D_Loading(ct);
        load.show();
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=Video_Delete");
        // Each ticked id goes in as a repeated videoId[] field, so one request deletes the whole
        // selection.
        for (int i = 0; i < al_pred_video.size(); i++) {
            post.AddField("videoId[]", al_pred_video.get(i).id + "");
        }
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String ret) {
                try {
                    load.dismiss();
                    JSONObject jo = new JSONObject(ret);
                    // On success the list is reloaded and delete mode is left, which also clears
                    // the selection; on failure the selection stays and the server's Msg is shown.
                    if (jo.getBoolean("Result")) {
                        reload();
                        Delete_mode_UI(false);
                    } else {
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    All.Logd("106252=>" + e.toString());
                }
            }
        };
        post.GO();
    }
}
