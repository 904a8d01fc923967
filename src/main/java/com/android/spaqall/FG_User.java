/*
 * Shows the signed-in user's profile page: the company name, fan and follow counts, three
 * visibility switches, a photo pager and buttons that open other screens. All of it is drawn from
 * the shared User.me. ShowFunc runs on every resume and on every unhide while the main activity is
 * in user mode. On the first run it finds the views, wires the click handlers and draws whatever
 * User.me already holds. Every run then calls reload, which fetches a fresh copy of the user,
 * copies it into User.me and redraws. The switch-row buttons call UpdateBool, which posts a flag
 * change and redraws from the user the server returns.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.net.URL;
import java.util.ArrayList;
import java.util.regex.Matcher;

import org.json.JSONObject;

public class FG_User extends Fragment {
    private OnFragmentInteractionListener mListener;

    Context ct;
    /**
     * Root view captured in setUI and passed both to User.me.updateUI and to the language setup.
     */
    View vRoot;
    Button btn_edit, btn_fan, btn_follow, btn_pick, btn_share,
            btn_settings, btn_chat_history, btn_invite, btn_faq,
            btn_upgrade, btn_help, btn_show_pick, btn_CP, btn_social,
            btn_video_link, btn_it, btn_psy_money, btn_psy_active,
            btn_psy_other, btn_psy_appt, btn_psy_share;
    ImageView iv_photo;
    TextView tv_eapCompName, tv_fansCount, tv_followCount;
    ViewPager vp_photo;
    TabLayout tl_photo;
    PA_Photo pa_photo;
    /**
     * Pages for the photo pager, cleared and rebuilt by SetPhoto each time updateUI runs.
     */
    ArrayList<P_Photo> al_photo = new ArrayList<P_Photo>();
    RelativeLayout rl_pick, rl_online, rl_social, rl_it,
            rl_psy_money, rl_psy_active,
            rl_psy_other, rl_psy_info, rl_psy_appt, rl_psy_share;
    SwitchCompat sw_online, sw_pick, sw_social;

    public FG_User() {
        All.Logd("FG_User");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fg_user, container, false);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Makes sure view lookup and listener wiring happen once; the listeners would otherwise be
     * attached again on every resume.
     */
    Boolean isInit = false;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ct = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden)
        {
            ShowFunc();
        }
    }

    @Override
    public void onResume() {
        // Because ShowFunc also runs here, coming back from any screen opened by this fragment
        // fetches the user again and redraws.
        super.onResume();
        ShowFunc();
    }

    void ShowFunc()
    {
        // Returns without loading unless the main activity's mode is user.
        if(Act_Main.e_fgMode != Act_Main.E_fgMode.user) return;

        if (!isInit) {
            isInit = true;
            setUI();
            setActions();
            // The first draw uses the User.me data already in memory, before reload's response
            // arrives.
            updateUI();
        }
        // Runs on every show, not only the first, so counts and switches follow the server's
        // latest state.
        reload();
    }

    void setUI() {
        vRoot = getView();
        btn_edit = getView().findViewById(R.id.btn_edit);
        rl_pick = getView().findViewById(R.id.rl_pick);
        rl_online = getView().findViewById(R.id.rl_online);
        rl_social = getView().findViewById(R.id.rl_social);
        rl_it = getView().findViewById(R.id.rl_it);
        rl_psy_share = getView().findViewById(R.id.rl_psy_share);
        rl_psy_active = getView().findViewById(R.id.rl_psy_active);
        rl_psy_money = getView().findViewById(R.id.rl_psy_money);
        rl_psy_other = getView().findViewById(R.id.rl_psy_other);
        rl_psy_info = getView().findViewById(R.id.rl_psy_info);
        rl_psy_appt = getView().findViewById(R.id.rl_psy_appt);
        iv_photo = getView().findViewById(R.id.iv_photo);
        tv_fansCount = getView().findViewById(R.id.tv_fansCount);
        tv_followCount = getView().findViewById(R.id.tv_followCount);
        tv_eapCompName = getView().findViewById(R.id.tv_eapCompName);
        btn_pick = getView().findViewById(R.id.btn_pick);
        btn_share = getView().findViewById(R.id.btn_share);
        btn_settings = getView().findViewById(R.id.btn_settings);
        btn_chat_history = getView().findViewById(R.id.btn_chat_history);
        btn_psy_appt = getView().findViewById(R.id.btn_psy_appt);
        btn_it = getView().findViewById(R.id.btn_it);
        btn_fan = getView().findViewById(R.id.btn_fan);
        btn_follow = getView().findViewById(R.id.btn_follow);
        btn_upgrade = getView().findViewById(R.id.btn_upgrade);
        btn_invite = getView().findViewById(R.id.btn_invite);
        btn_faq = getView().findViewById(R.id.btn_faq);
        btn_CP = getView().findViewById(R.id.btn_CP);
        btn_show_pick = getView().findViewById(R.id.btn_show_pick);
        btn_video_link = getView().findViewById(R.id.btn_video_link);
        btn_psy_share = getView().findViewById(R.id.btn_psy_share);
        btn_psy_active = getView().findViewById(R.id.btn_psy_active);
        btn_psy_money = getView().findViewById(R.id.btn_psy_money);
        btn_psy_other = getView().findViewById(R.id.btn_psy_other);
        btn_help = getView().findViewById(R.id.btn_help);
        btn_social = getView().findViewById(R.id.btn_social);
        sw_online = getView().findViewById(R.id.sw_online);
        sw_pick = getView().findViewById(R.id.sw_pick);
        sw_social = getView().findViewById(R.id.sw_social);

        // Applies the language texts across the whole root once all the views have been found.
        SpaQall.InitLanUI(ct, vRoot);
    }

    void setActions() {
        btn_fan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The fan and follow buttons differ only in the e_social_types value they set;
                // both set TempUser to User.me and then start the same activity.
                Static_Data.e_social_types = E_Social_types.fan;
                SpaQall.TempUser = User.me;
                Intent intent = new Intent(ct, Act_Roger_Federer.class);
                startActivity(intent);
            }
        });
        btn_follow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Static_Data.e_social_types = E_Social_types.follow;
                SpaQall.TempUser = User.me;
                Intent intent = new Intent(ct, Act_Roger_Federer.class);
                startActivity(intent);
            }
        });
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ct, Act_AboutYou.class);
                startActivity(intent);
            }
        });
        btn_invite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ct, Act_Invite.class);
                startActivity(intent);
            }
        });
        btn_faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ct, Act_FAQ.class);
                startActivity(intent);
            }
        });
        btn_upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ct, Act_Member_Upgrade.class);
                startActivity(intent);
            }
        });
        btn_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ct, Act_Feedback.class);
                startActivity(intent);
            }
        });
        btn_show_pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // This button maps to the key "onlineOn", so UpdateBool reads sw_online for it.
        btn_CP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateBool("onlineOn");
            }
        });
        btn_pick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateBool("isAPU");
            }
        });
        btn_social.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UpdateBool("homeShow");
            }
        });
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);

                // The localized text has its first "LLLLLL" replaced by the username;
                // quoteReplacement makes any "$" or "\" in the name appear literally. The Android
                // link, iOS link and web root are then added, each on its own line.
                String s_content = SpaQall.getLA("en_468");
                s_content = s_content.replaceFirst("LLLLLL", Matcher.quoteReplacement(User.me.username));
                String aLink = All.androidLink + " (Android Link)";
                String iLink = All.iOSLink + " (IOS Link)";
                s_content = s_content + "\n" + aLink + "\n" + iLink + "\n" + All.rootUrl_web;

                sendIntent.putExtra(Intent.EXTRA_TEXT, s_content);
                sendIntent.setType("text/plain");

                // Passing null gives the system chooser no custom title.
                Intent chooserIntent = Intent.createChooser(sendIntent, null);
                startActivity(chooserIntent);
            }
        });
        btn_video_link.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SpaQall.TempUser = User.me;
                Intent intent = new Intent(ct, Act_Video_Sharing.class);
                startActivity(intent);
            }
        });
        btn_it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The IT email screen opens only when the user has no company name; otherwise the
                // click does nothing.
                if (User.me.eapCompName == null) {
                    Intent intent = new Intent(ct, Act_IT_Email.class);
                    startActivity(intent);
                }
            }
        });
        btn_settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ct, Act_Settings.class);
                startActivity(intent);
            }
        });
        btn_chat_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ct, Act_My_Chat_History.class);
                startActivity(intent);
            }
        });
        btn_psy_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ct, Act_Psy_Share.class);
                startActivity(intent);
            }
        });
        btn_psy_money.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ct, Act_Psy_Money.class);
                startActivity(intent);
            }
        });
        btn_psy_active.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ct, Act_Psy_Active.class);
                startActivity(intent);
            }
        });
        btn_psy_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ct, Act_Psy_Other.class);
                startActivity(intent);
            }
        });
        rl_psy_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ct, Act_Psy_Info.class);
                startActivity(intent);
            }
        });
        btn_psy_appt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ct, Act_WeekAT_Show.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Runs on every updateUI and builds a new adapter each time. With one or more user photos it
     * makes one page per photo from its 512 URL. With none it makes a single page from the main
     * photoUrl_512. Afterwards it moves the pager to the photo whose file name matches
     * User.me.photoFN; if several match, the last one wins.
     */
    void SetPhoto() {
        vp_photo = getView().findViewById(R.id.vp_photo);
        tl_photo = getView().findViewById(R.id.tl_photo);
        pa_photo = new PA_Photo();
        al_photo.clear();
        if (User.me.al_photo.size() > 0) {
            for (int i = 0; i < User.me.al_photo.size(); i++)
                al_photo.add(new P_Photo(ct, User.me.al_photo.get(i).photoUrl_512));
        } else {
            al_photo.add(new P_Photo(ct, User.me.photoUrl_512));
        }

        vp_photo.setAdapter(pa_photo);
        tl_photo.setupWithViewPager(vp_photo);
        // For example, 0 photos gives one fallback page with no tabs, 1 photo gives one page with
        // no tabs, and 3 photos give three pages with tabs shown.
        tl_photo.setVisibility(User.me.al_photo.size() <= 1 ? View.GONE : View.VISIBLE);

        // Show the current profile photo first
        for (int i = 0; i < User.me.al_photo.size(); i++)
            if (User.me.al_photo.get(i).photoFN.equals(User.me.photoFN)) vp_photo.setCurrentItem(i);
    }

    /**
     * Inflates its page view once, in the constructor, and starts the image load there; the pager
     * adds and removes this same view object.
     */
    public class P_Photo {
        View v;

        public P_Photo(Context _ct, URL _photoUrl_512) {
            v = LayoutInflater.from(_ct).inflate(R.layout.v_profile_photo, null);
            ImageView iv_photo = v.findViewById(R.id.iv_photo);
            All.PutImage(iv_photo, _photoUrl_512, _ct, "70115");
        }

    }

    /**
     * instantiateItem returns the page view itself as the key, so isViewFromObject can compare by
     * identity and destroyItem can cast the key back to a View to remove it.
     */
    private class PA_Photo extends PagerAdapter {

        @Override
        public int getCount() {
            return al_photo.size();
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            P_Photo _p = al_photo.get(position);
            collection.addView(_p.v);
            return _p.v;
        }

        @Override
        public void destroyItem(ViewGroup collection, int position, Object view) {
            collection.removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg1 == arg0;
        }
    }

    /**
     * Shows a loading dialog and picks the switch that matches keyName. For example, if sw_pick is
     * checked when the pick button is pressed, value is true and "0" is posted for "isAPU".
     */
    void UpdateBool(final String keyName) {
        final D_Loading load = new D_Loading(ct);
        load.show();

        // If keyName matches none of the cases, value stays false and "1" is posted.
        Boolean value = false;
        switch (keyName) {
            case "onlineOn":
                // The "onlineOn" key reads sw_online, which updateUI sets from
                // User.me.onlinePublic.
                value = sw_online.isChecked();
                break;
            case "isAPU":
                value = sw_pick.isChecked();
                break;
            case "homeShow":
                value = sw_social.isChecked();
                break;
        }

        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=User_UpdateBool");
        post.AddField("keyName", keyName);
        // Sends the toggled value of the current switch state
        post.AddField("value", value ? "0" : "1");
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String _string) {
                try {
                    load.dismiss();
                    JSONObject jo = new JSONObject(_string);
                    // On success the server's user under "userMe" overwrites User.me and
                    // everything is redrawn, so each switch shows the server's value. On failure
                    // the message is shown as a toast and the switches keep the state they were
                    // drawn with.
                    if (jo.getBoolean("Result")) {
                        JSONObject j = jo.getJSONObject("userMe");
                        User.me.setByJO(j);
                        updateUI();
                    } else {
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    All.Logd("1856_3=>" + e.toString());
                }
            }
        };
        post.GO();
    }

    /**
     * Posts with no fields and shows no loading dialog; the reply carries the user under "user",
     * unlike the "userMe" key in UpdateBool.
     */
    void reload() {
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=User_Simple");
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String _string) {
                try {
                    JSONObject jo = new JSONObject(_string);
                    if (jo.getBoolean("Result")) {
                        JSONObject j = jo.getJSONObject("user");
                        User.me.setByJO(j);
                        updateUI();
                    } else {
                        All.toast(jo.getString("Msg"), ct);
                    }
                } catch (Exception e) {
                    All.Logd("10272=>" + e.toString());
                }
            }
        };
        post.GO();
    }

    /**
     * consdata decides between two sets of rows. When it is present, the psy rows are shown and
     * the online, social and IT rows are hidden; when it is null, the reverse. The pick row
     * depends separately on isCons.
     */
    void updateUI() {
        User.me.updateUI(ct, vRoot);
        // With no company name, the localized text is shown on a blue background; with one, the
        // name is shown on a gray background.
        tv_eapCompName.setText(User.me.eapCompName == null ? SpaQall.getLA("en_1023") : User.me.eapCompName);
        tv_eapCompName.setBackground(ct.getDrawable(User.me.eapCompName == null ? R.drawable.sha_bg_cr4_blue : R.drawable.sha_bg_cr4_gray88));
        tv_followCount.setText("" + User.me.followCount);
        tv_fansCount.setText("" + User.me.fansCount);
        sw_online.setChecked(User.me.onlinePublic);
        sw_pick.setChecked(User.me.isAPU);
        sw_social.setChecked(User.me.homeShow);
        rl_pick.setVisibility(User.me.isCons ? View.GONE : View.VISIBLE);
        rl_online.setVisibility(User.me.consdata != null ? View.GONE : View.VISIBLE);
        rl_social.setVisibility(User.me.consdata != null ? View.GONE : View.VISIBLE);
        rl_it.setVisibility(User.me.consdata != null ? View.GONE : View.VISIBLE);
        rl_psy_money.setVisibility(User.me.consdata != null ? View.VISIBLE : View.GONE);
        rl_psy_active.setVisibility(User.me.consdata != null ? View.VISIBLE : View.GONE);
        rl_psy_appt.setVisibility(User.me.consdata != null ? View.VISIBLE : View.GONE);
        rl_psy_other.setVisibility(User.me.consdata != null ? View.VISIBLE : View.GONE);
        rl_psy_share.setVisibility(User.me.consdata != null ? View.VISIBLE : View.GONE);
        rl_psy_info.setVisibility(User.me.consdata != null ? View.VISIBLE : View.GONE);
        // Because the photo pager is rebuilt here, every reload and every toggle replaces all the
        // photo pages.
        SetPhoto();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
