/*
 * Shows the user's balances and quotas, read from User.me, in two switchable tab panels with links
 * to detail screens. ShowFunc runs when the fragment is unhidden while the main activity is in
 * money mode; on the first pass it localizes labels, binds views and wires listeners, and on every
 * pass it calls reload. reload posts a User_Simple request, writes the returned user into User.me
 * and calls updateUI, which formats the minute-based quotas with MinToS. Pull-to-refresh and every
 * later unhide repeat only reload.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.json.JSONObject;

public class FG_Money extends Fragment {

    Context ct;
    RelativeLayout rl_1, rl_2, rl_main_1, rl_main_2, rl_redeem, rl_cons;
    View v_1, v_2;
    SwipeRefreshLayout srl;
    TextView tv_person_pur,tv_fb_search, tv_other_search, tv_comp_search, tv_used_search, tv_buy_search;
    TextView tv_qoins, tv_qc_limit, tv_qc_used, tv_qc_remain;
    TextView tv_nc_other, tv_nc_person, tv_nc_rebate, tv_nc_used, tv_nc_remain;
    TextView tv_remain;

    /**
     * Guards the one-time setup in ShowFunc, so views and listeners are bound once per instance.
     */
    Boolean isInit = false;

    public FG_Money() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fg_money, container, false);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ct = context;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // This class has no onResume override and ShowFunc is reached only from here, so content
        // loads only when the fragment is shown from hidden.
        if (!hidden) {
            ShowFunc();
        }
    }

    void ShowFunc(){
        // Nothing happens unless the main activity is in money mode.
        if (Act_Main.e_fgMode != Act_Main.E_fgMode.money) { return; }
        // Setup must run before reload, because the callback and updateUI use srl and the
        // TextViews found in setUI.
        if (!isInit) {
            isInit = true;
            InitUI();
            setUI();
            setActions();
        }
        reload();
    }

    void InitUI() {
        SpaQall.InitLanUI(ct, getView());
        // Both unit captions share one string built from two localized texts joined by a spaced
        // colon. The two extra label views are given their texts directly by key.
        String txt_unit = SpaQall.getLA("en_1172") + "  :  " + SpaQall.getLA("en_1173");
        TextView tv_unit1 = getView().findViewById(R.id.tv_unit1);
        TextView tv_unit2 = getView().findViewById(R.id.tv_unit2);
        TextView tv_en_1322_2 = getView().findViewById(R.id.tv_en_1322_2);
        TextView tv_en_1407_2 = getView().findViewById(R.id.tv_en_1407_2);
        tv_unit1.setText(txt_unit);
        tv_unit2.setText(txt_unit);
        tv_en_1322_2.setText(SpaQall.getLA("en_1322"));
        tv_en_1407_2.setText(SpaQall.getLA("en_1407"));
    }
    
    void setUI() {
        srl = getView().findViewById(R.id.srl);
        tv_qoins = getView().findViewById(R.id.tv_qoins);
        tv_qc_limit = getView().findViewById(R.id.tv_qc_limit);
        tv_qc_used = getView().findViewById(R.id.tv_qc_used);
        tv_qc_remain = getView().findViewById(R.id.tv_qc_remain);
        tv_nc_other = getView().findViewById(R.id.tv_nc_other);
        tv_nc_person = getView().findViewById(R.id.tv_nc_person);
        tv_nc_rebate = getView().findViewById(R.id.tv_nc_rebate);
        tv_nc_used = getView().findViewById(R.id.tv_nc_used);
        tv_nc_remain = getView().findViewById(R.id.tv_nc_remain);
        tv_remain = getView().findViewById(R.id.tv_remain);

        tv_fb_search= getView().findViewById(R.id.tv_fb_search);
        tv_other_search = getView().findViewById(R.id.tv_other_search);
        tv_comp_search= getView().findViewById(R.id.tv_comp_search);
        tv_used_search= getView().findViewById(R.id.tv_used_search);
        tv_buy_search= getView().findViewById(R.id.tv_buy_search);
        tv_person_pur= getView().findViewById(R.id.tv_person_pur);

        rl_1 = getView().findViewById(R.id.rl_1);
        rl_2 = getView().findViewById(R.id.rl_2);
        rl_main_1 = getView().findViewById(R.id.rl_main_1);
        rl_main_2 = getView().findViewById(R.id.rl_main_2);
        rl_redeem = getView().findViewById(R.id.rl_redeem);
        rl_cons = getView().findViewById(R.id.rl_cons);

        v_1 = getView().findViewById(R.id.v_1);
        v_2 = getView().findViewById(R.id.v_2);

        // Consultant panel visibility is read from User.me.isCons once, at setup; later reloads do
        // not change it.
        rl_cons.setVisibility(User.me.isCons ? View.VISIBLE : View.GONE);

        tv_person_pur.setText(SpaQall.getLA("en_1174"));
        tv_fb_search.setText(SpaQall.getLA("en_1176"));
        tv_other_search.setText(SpaQall.getLA("en_1176"));
        tv_comp_search.setText(SpaQall.getLA("en_1176"));
        tv_used_search.setText(SpaQall.getLA("en_1176"));
        // All five search links share one localized label.
        tv_buy_search.setText(SpaQall.getLA("en_1176"));

        TextView tv_web_1 = getView().findViewById(R.id.tv_web_1);
        TextView tv_web_2 = getView().findViewById(R.id.tv_web_2);
        TextView tv_web_3 = getView().findViewById(R.id.tv_web_3);

        // The XX placeholder becomes the remaining completion quota converted from minutes to
        // whole hours by integer division, e.g. 150 gives 2. setUI runs once per instance, so
        // reload does not refresh this text.
        tv_web_1.setText("1." + SpaQall.getLA("en_1348").replaceAll("XX", "" + User.me.quotacomp.remain / 60));
        tv_web_2.setText("2." + SpaQall.getLA("en_1178"));
        tv_web_3.setText("3." + SpaQall.getLA("en_1349"));

        // Opens the shop's product page as a view intent restricted to one browser package; the
        // person-purchase link in setActions does the same.
        tv_web_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse("https://www.shop.example/products/all/1");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.android.chrome");
                ct.startActivity(intent);
            }
        });

        tv_web_2.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //底線
        tv_web_2.getPaint().setAntiAlias(true);//抗鋸齒

        // Starts on the first tab.
        ViewChange(true);
    }

    void setActions() {

        // The two tab headers switch panels through ViewChange: true for the first tab, false for
        // the second.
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

        tv_person_pur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Uri uri = Uri.parse("https://www.shop.example/products/all/1");
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setPackage("com.android.chrome");
                ct.startActivity(intent);


            }
        });

        // Each search link opens its own detail activity with no extras.
        tv_fb_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(ct, Act_Rebate.class);  //FB回饋金
                ct.startActivity(intent);
            }
        });

        tv_other_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ct, Act_OtherAdjust.class);  //其它
                ct.startActivity(intent);
            }
        });

        tv_comp_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ct, Act_EapSpentComp.class);
                ct.startActivity(intent);
            }
        });

        tv_used_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ct, Act_EapSpentPerson.class);  //劃撥訂單-本人
                ct.startActivity(intent);

            }
        });

        tv_buy_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ct, Act_EapQuotaPerson.class);  //本人代銷
                ct.startActivity(intent);
            }
        });



        rl_redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SpaQall.Purchase(ct);
            }
        });

        // The chat-Qoins balance opens its history; the consultants' panel opens their earned
        // Qoins, which they redeem or transfer from there.
        tv_qoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ct.startActivity(new Intent(ct, Act_ChatQoins.class));
            }
        });

        rl_cons.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ct.startActivity(new Intent(ct, Act_Redeem.class));
            }
        });

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                reload();
            }
        });
    }
    
    void reload() {
        // No fields are added; the request names only its type.
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=User_Simple");

        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String response) {
                srl.setRefreshing(false);
                try {
                    JSONObject jo = new JSONObject(response);
                    Boolean result = jo.getBoolean("Result");
                    if (result) {
                        // The refresh spinner is stopped as soon as the response arrives, whatever
                        // the result.
                        try {
                            // Failures reading the user object or refreshing views are logged
                            // under their own tag, so the outer catch sees only errors in the
                            // response envelope.
                            JSONObject jo_user = jo.getJSONObject("user");
                            User.me.setByJO(jo_user);
                            updateUI();
                        } catch (Exception ex) {
                            All.Logd("0425=>" + ex.toString());
                        }


                    } else {
                        // A false Result shows the server message as a toast; User.me and the
                        // displayed values stay as they were.
                        String Msg = jo.getString("Msg");
                        All.toast(Msg, ct);
                    }

                } catch (Exception ex) {
                    All.Logd("102700=>" + ex.toString());
                }
            }

        };

        post.GO();

    }

    /**
     * Copies the current User.me values into the TextViews: the chat Qoins balance through
     * SpaQall.kunit and every quota, in minutes, through MinToS. It stops the spinner as well, so
     * the spinner also ends after a successful reload.
     */
    void updateUI() {
        //竏內可消費美喔
        tv_qoins.setText(SpaQall.kunit(User.me.qoinsChat.balance));

        //竏增加額度
        tv_qc_limit.setText(MinToS(User.me.quotacomp.limit));
        tv_qc_used.setText(MinToS(User.me.quotacomp.used));
        tv_qc_remain.setText(MinToS(User.me.quotacomp.remain));

        //竏無限制額度
        tv_nc_person.setText(MinToS(User.me.quotanc.person));
        tv_nc_rebate.setText(MinToS(User.me.quotanc.rebate));
        tv_nc_other.setText(MinToS(User.me.quotanc.other));
        tv_nc_used.setText(MinToS(User.me.quotanc.used));
        tv_nc_remain.setText(MinToS(User.me.quotanc.remain));

        //竏剩餘劃撥額度
        tv_remain.setText(MinToS(User.me.quotaRemain));

        srl.setRefreshing(false);
    }

    /**
     * true shows the first tab's marker and panel and hides the second's; false does the reverse.
     * All four views are set on every call, so exactly one panel is visible.
     */
    void ViewChange(Boolean b) {
        v_1.setVisibility((b ? View.VISIBLE : View.GONE));
        rl_main_1.setVisibility(b ? View.VISIBLE : View.GONE);
        v_2.setVisibility(!b ? View.VISIBLE : View.GONE);
        rl_main_2.setVisibility(b ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Formats a signed minute count as hours and minutes with at least two digits each. Negatives
     * get a leading minus and other values a space, so values line up: -75 gives "-01:15", 125
     * gives " 02:05", 0 gives " 00:00". Hours above 99 take more digits, e.g. 6000 gives "
     * 100:00".
     */
    String MinToS(int iMin) {
        int iH = Math.abs(iMin) / 60;
        int iM = Math.abs(iMin) % 60;
        String s_m = iM < 10 ? "0" + iM : "" + iM;
        String s_h = iH < 10 ? "0" + iH : "" + iH;
        String s_minus = iMin < 0 ? "-" : " ";
        String s = s_minus + s_h + ":" + s_m;

        return s;
    }

    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }

    private OnFragmentInteractionListener mListener;
}
