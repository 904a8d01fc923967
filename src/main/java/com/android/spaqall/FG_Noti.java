/*
 * Shows a paged list of notifications fetched from the server. ShowFunc runs each time the
 * fragment is unhidden while the main activity is in notification mode. On the first run it looks
 * up the views and attaches the adapter. Every run restarts at page 1, and reload clears the list
 * and posts a request for that page. The adapter asks for the next page when the last row is
 * drawn. isOK and isLoading together stop requests once the final page has arrived and stop the
 * adapter from starting a second request.
 */
package com.android.spaqall;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FG_Noti extends Fragment {
    private OnFragmentInteractionListener mListener;

    /**
     * Context saved in onAttach and used for inflating rows, showing the loading dialog and
     * building requests.
     */
    Context ct;
    Button btn_back, btn_menu;
    ListView lv_noti;
    ArrayList<Noti> al_noti = new ArrayList<Noti>();
    Adapter_Noti adapter_noti;
    /**
     * 1-based page index sent as pageNow; it only advances after a full page comes back.
     */
    int page = 1;
    int pageSize = 15;
    /**
     * Becomes true once a page shorter than pageSize arrives; after that reload returns at once
     * until ShowFunc resets it.
     */
    Boolean isOK = false;
    /**
     * True from the moment a request is posted until its response is handled, whether that
     * response succeeds or fails; the adapter checks it before asking for more rows.
     */
    Boolean isLoading = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fg_noti, container, false);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Makes sure the view lookup and adapter setup happen once, while the reload below runs on
     * every show.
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
        // In this class ShowFunc is reached only from here, so loading starts only when the
        // fragment goes from hidden to shown.
        if(!hidden)
        {
            ShowFunc();
        }
    }

    void ShowFunc()
    {
        // Unhiding under any other mode of the main activity loads nothing.
        if(Act_Main.e_fgMode != Act_Main.E_fgMode.noti) return;

        if (!isInit) {
            isInit = true;
            InitUI();
            // setUI must run before setActions, because setActions attaches the adapter to
            // lv_noti.
            setUI();
            setActions();
        }
        // Each show starts over from the first page and clears isOK, so reload fetches that page
        // again.
        page = 1;
        isOK = false;
        reload();
    }

    void InitUI() {
        SpaQall.LanUI(ct, getView(), new int[]{86});
    }

    void setUI() {
        btn_back = getView().findViewById(R.id.btn_back);
        btn_menu = getView().findViewById(R.id.btn_menu);
        lv_noti = getView().findViewById(R.id.lv_noti);
    }

    void setActions() {
        adapter_noti = new Adapter_Noti();
        lv_noti.setAdapter(adapter_noti);
    }

    class Adapter_Noti extends BaseAdapter {
        @Override
        public int getCount() {
            return al_noti.size();
        }

        @Override
        public Object getItem(int i) {
            return "";
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A recycled row view is reused and only refilled by updateUI.
            if (view == null)
                view = LayoutInflater.from(ct).inflate(R.layout.v_noti, null);

            Noti _noti = al_noti.get(i);
            _noti.updateUI(ct, view);

            // Load the next page once the last row is shown
            if (i == al_noti.size() - 1 && !isLoading) {
                // When a response fails, isLoading is still reset to false, so reaching the last
                // row again retries the same page.
                reload();
            }
            return view;
        }
    }

    void reload() {
        if (isOK) return;
        if (page == 1) {
            // On page 1 the old rows are dropped and the list is redrawn before the request goes
            // out, so stale entries do not stay on screen.
            al_noti.clear();
            adapter_noti.notifyDataSetChanged();
        }
        isLoading = true;

        D_Loading load = new D_Loading(ct);
        load.show();
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=Notification_List");
        post.AddField("pageSize", "" + pageSize);
        post.AddField("pageNow", "" + page);
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String _string) {
                isLoading = false;
                try {
                    // The dialog is dismissed before parsing, so it closes even when the JSON is
                    // bad.
                    load.dismiss();
                    JSONObject jo = new JSONObject(_string);
                    if (jo.getBoolean("Result")) {
                        JSONArray jar = jo.getJSONArray("ar_notification");
                        for (int i = 0; i < jar.length(); i++) {
                            JSONObject j = jar.getJSONObject(i);

                            Noti _noti = new Noti();
                            _noti.setByJO(j);
                            al_noti.add(_noti);
                        }
                        adapter_noti.notifyDataSetChanged();

                        // With pageSize 15, a reply of 15 items moves page from 1 to 2 and more
                        // can load; a reply of 7 sets isOK and leaves page at 1.
                        isOK = jar.length() < pageSize;
                        page = jar.length() < pageSize ? page : page + 1;
                    } else {
                        // If Result is false, only the message is logged; page and isOK stay
                        // unchanged.
                        All.Logd("819=>" + jo.getString("Msg"));
                    }
                } catch (Exception e) {
                    All.Logd("819463=>" + e.toString());
                }
            }
        };
        post.GO();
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
