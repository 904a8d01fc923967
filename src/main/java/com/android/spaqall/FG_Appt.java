/*
 * Shows the user's bookings in one list split into three titled sections and refreshes them from
 * the server. When the fragment resumes or is unhidden while the main activity is in appointment
 * mode, the first pass localizes labels, binds views and wires listeners, and every pass then
 * calls ConsBooking. ConsBooking posts a request whose type and response keys depend on whether
 * the user has consultant data. Its callback rebuilds the three shared lists and notifies
 * Adapter_Booking, which maps flat list positions onto title rows and list entries. Each booking
 * also gets a reload hook that calls ConsBooking again.
 */
package com.android.spaqall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class FG_Appt extends Fragment {

    Context ct;
    SwipeRefreshLayout srl;
    ListView lv_booking;
    Adapter_Booking adapter_booking;
    RelativeLayout rl_schedule;
    Button btn_schedule;
    
    /**
     * Back the adapter's three sections: openings for consultants or requests for clients, then
     * coming, then past. The adapter reads these lists directly, and they are changed only in the
     * request callback, which then calls notifyDataSetChanged.
     */
    ArrayList<Booking> al_main = new ArrayList<>();
    ArrayList<Booking> al_coming = new ArrayList<>();
    ArrayList<Booking> al_past = new ArrayList<>();

    /**
     * Guards the one-time setup in onResume, so listeners and the adapter are created once per
     * fragment instance.
     */
    Boolean isInit = false;
    /**
     * Read once when the fragment object is created. It picks the request type, the first
     * section's array key and title, and whether the schedule panel shows; a later change to
     * User.me.consdata is not seen by this instance.
     */
    Boolean isCons = User.me.consdata != null;

    public FG_Appt() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fg_appt, container, false);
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
        // Showing a hidden fragment does not itself call onResume, so becoming visible reruns the
        // same logic here, including a fresh fetch.
        if (!hidden) {
            onResume();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Nothing happens unless the main activity is in appointment mode, so a resume while
        // another tab is active sends no request.
        if (Act_Main.e_fgMode != Act_Main.E_fgMode.appt) { return; }
        // Setup must finish before ConsBooking, because its callback uses srl and adapter_booking.
        if (!isInit) {
            isInit = true;
            InitUI();
            setUI();
            setActions();
        }
        ConsBooking();
    }

    void InitUI() {
        int[] id_string_ar= new int[]{1068};
        SpaQall.LanUI(ct, getView(), id_string_ar);
    }

    void setUI() {
        srl = getView().findViewById(R.id.srl);
        lv_booking = getView().findViewById(R.id.lv_booking);
        rl_schedule = getView().findViewById(R.id.rl_schedule);
        btn_schedule = getView().findViewById(R.id.btn_schedule);

        // Only consultants see the schedule panel, whose button opens Act_WeekAT_Show.
        rl_schedule.setVisibility(isCons ? View.VISIBLE : View.GONE);
    }

    void setActions() {

        srl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                ConsBooking();
            }
        });
        adapter_booking = new Adapter_Booking();
        lv_booking.setAdapter(adapter_booking);

        btn_schedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(ct, Act_WeekAT_Show.class);
                startActivity(it);
            }
        });

    }

    void ConsBooking() {
        // Consultants request the agent list and send their consultant id as consId; clients
        // request the client list with an empty field name and value.
        String ReqType = isCons ? "ConsBooking_ListForAgent" : "ConsBooking_ListForClient";
        Post post = new Post(ct, All.rootUrl + "/API.php?ReqType=" + ReqType);
        post.AddField(isCons ? "consId" : "", isCons ? "" + User.me.consdata.id : "");

        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String response) {
                try {
                    // The spinner is stopped first, so it ends even when parsing below fails.
                    srl.setRefreshing(false);
                    JSONObject jo = new JSONObject(response);
                    Boolean result = jo.getBoolean("Result");
                    if (result) {
                        // All three arrays are fetched before any list is cleared, so a response
                        // missing one of these keys throws into the catch and leaves the old lists
                        // and rows in place.
                        JSONArray ja_main = jo.getJSONArray(isCons ? "ja_opening" : "ja_requesting");
                        JSONArray ja_coming = jo.getJSONArray("ja_coming");
                        JSONArray ja_past = jo.getJSONArray("ja_past");

                        al_main.clear();
                        for (int i = 0; i < ja_main.length(); i++) {
                            JSONObject item_jo = ja_main.getJSONObject(i);
                            Booking item = new Booking();
                            item.e_type = isCons ? Booking.E_Type.opening : Booking.E_Type.request;
                            // Any row action that calls reload refetches every section through
                            // ConsBooking, not just that row.
                            item.lsn = new Booking.LSN() {
                                @Override
                                public void reload() {
                                    ConsBooking();
                                }
                            };
                            item.setByJO(item_jo);
                            al_main.add(item);
                        }

                        al_coming.clear();
                        for (int i = 0; i < ja_coming.length(); i++) {
                            JSONObject item_jo = ja_coming.getJSONObject(i);
                            Booking item = new Booking();
                            item.e_type = Booking.E_Type.coming;
                            item.lsn = new Booking.LSN() {
                                @Override
                                public void reload() {
                                    ConsBooking();
                                }
                            };
                            item.setByJO(item_jo);
                            al_coming.add(item);
                        }

                        al_past.clear();
                        for (int i = 0; i < ja_past.length(); i++) {
                            JSONObject item_jo = ja_past.getJSONObject(i);
                            Booking item = new Booking();
                            item.e_type = Booking.E_Type.past;
                            item.lsn = new Booking.LSN() {
                                @Override
                                public void reload() {
                                    ConsBooking();
                                }
                            };
                            item.setByJO(item_jo);
                            al_past.add(item);
                        }

                        // The adapter is notified once, after all three lists are rebuilt, so the
                        // section offsets it computes match the data.
                        adapter_booking.notifyDataSetChanged();

                    } else {
                        // A false Result only logs the server message; the lists keep their
                        // previous contents.
                        String Msg = jo.getString("Msg");
                        All.Logd("819=>" + Msg);
                    }

                } catch (Exception ex) {
                    All.Logd("819463=>" + ex.toString());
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

    /**
     * Presents the three lists as one flat sequence with a title row before each section, so an
     * empty section still shows its title.
     */
    class Adapter_Booking extends BaseAdapter {
        public Adapter_Booking () {

        }

        @Override
        public int getCount()
        {
            // three section title rows plus all bookings
            int result = 3 + al_main.size() + al_coming.size() + al_past.size();
            return result;
        }

        @Override
        public Object getItem(int position)
        {
            return "";
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            View result;

            // Section offsets, e.g. with 2 main, 3 coming and 1 past: idx_coming is 3 and idx_past
            // is 7, so position 0 is a title, 1 to 2 are main, 3 is a title, 4 to 6 are coming, 7
            // is a title and 8 is past.
            int idx_coming = 1 + al_main.size();
            int idx_past = 2 + al_main.size() + al_coming.size();
            Boolean b_top = position == 0;
            Boolean b_coming = position == idx_coming;
            Boolean b_past = position == idx_past;

            if (b_top || b_coming || b_past) {
                result = LayoutInflater.from(ct).inflate(R.layout.v_appt_title, null);
                TextView tv_title = result.findViewById(R.id.tv_title);

                String txt_title = b_top ? SpaQall.getLA(isCons ? "en_1070" : "en_1069") : b_coming ? SpaQall.getLA("en_1073") : SpaQall.getLA("en_1075");
                tv_title.setText(txt_title);

            } else {
                // Each entry index subtracts the rows before it: in the example above, position 5
                // reads al_coming.get(5 - 3 - 1), which is index 1, and position 8 reads
                // al_past.get(0).
                Booking bk = position < idx_coming ? al_main.get(position - 1) :
                        position > idx_coming && position < idx_past ? al_coming.get(position - idx_coming - 1) :
                        al_past.get(position - idx_past - 1);

                // A new row view is inflated on every call and filled by the booking itself.
                result = LayoutInflater.from(ct).inflate(R.layout.v_booking, null);
                bk.updateUIRow(ct, result);

                ImageView iv_photo = result.findViewById(R.id.iv_photo);
                iv_photo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Photo taps are ignored for request rows and for bookings without a
                        // viewUser; otherwise they open that user's profile.
                        if(bk.viewUser == null || bk.e_type == Booking.E_Type.request){return;}
                        bk.viewUser.profile(ct);
                    }
                });

            }

            return result;
        }

    }

    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }

    private OnFragmentInteractionListener mListener;
}
