/*
 * Sells coin packages through Google Play Billing. After the billing client connects, reload
 * fetches the package list from the server into al_ph. skuListGet then asks Play for the products
 * named by each package's pidApple and attaches the matching SkuDetails, which gives the price and
 * enables the buy button. A buy sets phTobuy and launches the billing flow. Each successful
 * purchase goes through handlePurchase, which reports it to the server, and on success
 * ConsumeParams consumes it and closes the screen. Callbacks from billing are moved to the UI
 * thread before they touch dialogs, the list or the activity.
 */
package com.android.spaqall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class Act_Purchase extends AppCompatActivity {
    Context ct = this;
    Button btn_back;
    WebView wv_purchase;

    ListView lv_ph;
    Adapter_PH adapter_ph;

    /**
     * Packages in display order. reload fills the list, skuListGet sets each package's sd, and the
     * adapter and handlePurchase read it.
     */
    ArrayList<PH> al_ph = new ArrayList<>();

    BillingClient billingClient;
    PurchasesUpdatedListener purchasesUpdatedListener;

    /**
     * The package whose buy button was tapped last. handlePurchase uses it when no package matches
     * the purchased product.
     */
    PH phTobuy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_purchase);
        InitUI();
        setUI();
        setActions();
    }

    @Override
    protected void onResume() {
        super.onResume();
        SpaQall.ctnow = this;
    }

    void InitUI(){
        View vRoot = findViewById(android.R.id.content).getRootView();
        int[] RowLans = {541};
        SpaQall.LanUI(ct, vRoot, RowLans);
    }

    void setUI(){
        btn_back = (Button) findViewById(R.id.btn_back);

        lv_ph = (ListView) findViewById(R.id.lv_ph);
    }

    void setActions(){
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The list starts empty, so the adapter shows no rows until the package list and SKU
        // details arrive.
        al_ph.clear();

        adapter_ph = new Adapter_PH(ct);
        lv_ph.setAdapter(adapter_ph);

        // Receives the results of billing flows started by this client. A non-OK code (a cancel
        // included) or a null list is ignored. Billing may call back off the main thread, so the
        // work that shows dialogs and posts runs on it.
        purchasesUpdatedListener = new PurchasesUpdatedListener() {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult,
                                           final List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                        && purchases != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            for (Purchase purchase : purchases) {
                                handlePurchase(purchase);
                            }
                        }
                    });
                }
            }
        };

        billingClient = BillingClient
                .newBuilder(this)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();


        // The package list is fetched once billing setup finishes, because skuListGet queries
        // billingClient. If setup fails, the packages still come from the server, with no price.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Posted to the UI thread because reload shows a dialog and its result
                        // feeds the adapter. It runs whatever code setup returned. The logging
                        // below runs on the callback's own thread.
                        reload();
                    }
                });
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    All.Logd("1711->1");
                }
                All.Logd("1711->11=>"+billingResult.getResponseCode());
                All.Logd("1711->12=>"+billingResult.getDebugMessage());

            }
            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection is only logged. Nothing here reconnects, so later queries and
                // flows go through a disconnected client.
                All.Logd("1711->2");
            }
        });


        }

    void reload(){
        final D_Loading load = new D_Loading(ct);
        load.show();
        // The request carries no fields.
        Post post = new Post(ct, All.rootUrl+"/API.php?ReqType=QoinsPackage_List");
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String Jstr) {
                try{
                    load.dismiss();
                    JSONObject jo = new JSONObject(Jstr);
                    Boolean Result = jo.getBoolean("Result");
                    if(Result){
                        // Clearing first keeps a second reload from duplicating packages.
                        al_ph.clear();
                        JSONArray ja_qoinsPackage = jo.getJSONArray("ja_qoinsPackage");
                        for(int i=0;i<ja_qoinsPackage.length();i++){
                            JSONObject jo_i = ja_qoinsPackage.getJSONObject(i);
                            PH ph = new PH();
                            ph.setByJO(jo_i);
                            al_ph.add(ph);
                        }
                        // The adapter is not notified here. Rows appear only when the SKU response
                        // reaches notifyDataSetChanged, even if that response carries no details.
                        skuListGet();
                    }else{
                        All.toast(jo.getString("Msg"), ct);
                    }
                }catch (Exception e){
                    All.Logd("194603=>"+e.toString());
                }
            }
        };
        post.GO();
    }

    void skuListGet(){
        List<String> skuList = new ArrayList<>();
        for (PH ph : al_ph){
            // pidApple serves as the Play product id for the query and for matching the results.
            skuList.add(ph.pidApple);
        }

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // INAPP queries one-time products, which ConsumeParams later consumes so they can be
        // bought again.
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult, final List<SkuDetails> skuDetailsList) {
                        // Matches each package to its SKU by id. A package with no match, or no
                        // list when Play answers with an error, keeps sd null and cannot be bought.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                for (PH ph : al_ph){
                                    // Example: packages with ids "a" and "b" and a reply holding
                                    // only "b" give b its SkuDetails, while a keeps a null sd.
                                    for (SkuDetails sd : skuDetailsList == null ? new ArrayList<SkuDetails>() : skuDetailsList){
                                        if(sd.getSku().equals(ph.pidApple)){
                                            ph.sd = sd;
                                            break;
                                        }
                                    }
                                }
                                adapter_ph.notifyDataSetChanged();
                            }
                        });
                    }
                });
    }

    /**
     * Reports the purchase with the id and qty of the package whose Play product it is, or of
     * phTobuy, which the last buyClick set.
     */
    void handlePurchase(final Purchase purchase) {
        // Example: a purchase whose getSkus holds "b" picks the package with pidApple "b". If
        // several packages match, the last one in al_ph wins. If none match, phTobuy is used.
        PH ph = phTobuy;
        for (PH p : al_ph) {
            if (purchase.getSkus().contains(p.pidApple)) ph = p;
        }
        final D_Loading load = new D_Loading(ct);
        load.show();
        Post post = new Post(ct, All.rootUrl+"/API.php?ReqType=Qoins_PurchaseApple");
        // String concatenation turns a null order id or token into the text "null".
        post.AddField("captureId",""+purchase.getOrderId());
        post.AddField("token",""+purchase.getPurchaseToken());
        post.AddField("QPId",""+ph.id);
        // qty is written nowhere after its initializer in this code, so it is always sent as 1.
        post.AddField("qty",""+ph.qty);
        post.postListener = new Post.PostListener() {
            @Override
            public void OnFinish(String Jstr) {
                try{
                    load.dismiss();
                    JSONObject jo = new JSONObject(Jstr);
                    Boolean Result = jo.getBoolean("Result");
                    if(Result){
                        // The purchase is consumed only after the server confirms it. A failed
                        // report leaves it unconsumed.
                        ConsumeParams(purchase);
                    }else{
                        All.toast(jo.getString("Msg"), ct);
                    }
                }catch (Exception e){
                    All.Logd("194603=>"+e.toString());
                }
            }
        };
        post.GO();
    }

    /**
     * Consuming lets the same one-time product be bought again. The screen closes only when
     * consumption returns OK; the loading dialog closes either way.
     */
    void ConsumeParams(Purchase purchase){
        final D_Loading load = new D_Loading(ct);
        load.show();
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(final BillingResult billingResult, String purchaseToken) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The dialog is dismissed on every response code.
                        load.dismiss();
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            finish();
                        }
                    }
                });
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Builds the purchase page URL from the user id, a random t value and the default locale, then
     * opens it in an external browser.
     */
    void WebUI(){
        String strPage = "/?Page=Purchase";
        strPage += "&userId=" + User.me.Id;
        // Math.random gives a different t on each call, so no two built URLs are the same.
        strPage += "&t=" + Math.random();
        strPage +=  "&lan="+ Locale.getDefault().toString();

        Uri uri = Uri.parse(All.rootUrl + strPage);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try{
            // Chrome is tried first. If startActivity throws, for example when no activity matches
            // that package, the package is cleared and the system picks a handler.
            intent.setPackage("com.android.chrome");
            ct.startActivity(intent);
        } catch (Exception ex) {
            intent.setPackage(null);
            ct.startActivity(intent);
        }
    }

    private final class JSInterface {
        @JavascriptInterface
        public void func_oneStr(String oneStr) {
            finish();
        }
    }

    /**
     * One coin package as the server describes it, plus the SkuDetails that Play returns for its
     * pidApple.
     */
    class PH {
        int id;
        int QAB;
        Double price;
        SkuDetails sd;
        String pidApple;
        int qty = 1;

        /**
         * Each key is read in its own try, so a missing or mistyped key leaves only that field at
         * its default (0 or null) and the other fields are still read.
         */
        void setByJO(JSONObject jo){
            try{
                if(All.isDev)All.Logd("123=>"+jo.toString());
                try {
                    id = jo.getInt("id");
                }catch (Exception e){
                    All.Logd("15049=>"+e.toString());
                }
                try {
                    QAB = jo.getInt("QAB");
                }catch (Exception e){
                    All.Logd("15050=>"+e.toString());
                }
                try {
                    price = jo.getDouble("price");
                }catch (Exception e){
                    All.Logd("10649=>"+e.toString());
                }
                try {
                    pidApple = jo.getString("pidApple");
                }catch (Exception e){
                    All.Logd("10779=>"+e.toString());
                }
            }catch (Exception e){
                All.Logd("88049=>"+e.toString());
            }
        }

        /**
         * QAB fills tv_qba, and sd supplies the currency code and the price. Every view is
         * null-checked. When sd is null the currency line throws into the catch, so the price is
         * not set and btn_buy gets no listener.
         */
        void updateUI(Context tct, View v){
            try {
                TextView tv_qba = (TextView) v.findViewById(R.id.tv_qba);
                TextView tv_pcc = (TextView) v.findViewById(R.id.tv_pcc);
                TextView tv_price = (TextView) v.findViewById(R.id.tv_price);
                Button btn_buy = (Button) v.findViewById(R.id.btn_buy);
                int[] RowLans = {208};
                SpaQall.LanUI(tct, v, RowLans);

                if(tv_qba != null)tv_qba.setText(QAB+"");
                if(tv_pcc != null)tv_pcc.setText(sd.getPriceCurrencyCode()+"");
                if(tv_price != null)tv_price.setText(sd.getPrice()+"");

                if (btn_buy != null)btn_buy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v_) {
                        buyClick();
                    }
                });

            }catch (Exception e){
                All.Logd("948=>"+e.toString());
            }
        }

        /**
         * phTobuy is set before the flow starts, so handlePurchase can fall back to it. ct is cast
         * to Activity because launchBillingFlow needs one. The result arrives through
         * purchasesUpdatedListener, not through the returned code.
         */
        void buyClick(){
            if(sd != null) {
                phTobuy = this;
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(sd)
                        .build();
                int responseCode = billingClient.launchBillingFlow((Activity)ct, billingFlowParams).getResponseCode();
            }else{
                // A package without SkuDetails cannot be bought, and the tap is only logged.
                All.Logd("NO sd");
            }
        }

    }


    class Adapter_PH extends BaseAdapter{
        public Adapter_PH(Context atCT){
        }
        @Override
        public int getCount() {
            return al_ph.size();
        }

        @Override
        public Object getItem(int i) {
            // Always returns an empty string. getView reads packages straight from al_ph by
            // position.
            return "";
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View v;
            // A recycled row is reused. updateUI sets its texts and listener again for the package
            // now at this position.
            if (view == null) {
                v = LayoutInflater.from(ct).inflate(R.layout.v_ph, null);
            }else{
                v = view;
            }

            PH ph = al_ph.get(i);
            ph.updateUI(ct, v);

            return v;
        }
    }

}
