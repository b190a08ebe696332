/*
 * Lets the user spend gold on one of three joker packs. onCreate sends a screen view, then runs
 * the online branch only when AppUtils.ethernetConnection returns true: it binds views, loads the
 * banner ad and starts getData, which posts to jokerList.php. The reply fills the shared CPrice,
 * WPrice and FPrice fields, and only then is the CustomList adapter attached, so rows always read
 * prices already parsed. Tapping a row checks the user's gold against that row's price and, if it
 * is enough, runs setData. setData posts the joker code to jokerInsert.php and returns to
 * MainActivity on success.
 */
package com.belnetra.lgsbilgi.UI;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belnetra.lgsbilgi.AppController;
import com.belnetra.lgsbilgi.AppUtils;
import com.belnetra.lgsbilgi.Database;
import com.belnetra.lgsbilgi.R;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import es.dmoral.toasty.Toasty;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JokerPurchaseActivity extends AppCompatActivity {

    GridView grid;

    /**
     * Price strings as received from the server, null until getData's parser sets them. Row 0 uses
     * WPrice, row 1 CPrice and row 2 FPrice, both for display and for the gold check.
     */
    String CPrice,WPrice,FPrice;


    TextView title0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_joker_purchase);

        // The screen view is sent before the connectivity check, so it is recorded on both the
        // online and the offline path.
        Tracker t = ((AppController) this.getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        t.setScreenName(this.getString(R.string.app_name));
        t.send(new HitBuilders.ScreenViewBuilder().build());

        if (AppUtils.ethernetConnection(this)) {

            init();
            MobileAds.initialize(this, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                }
            });
            findViewById(R.id.backPress).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent i = new Intent(getApplicationContext(),ShopActivity.class);
                    startActivity(i);

                }
            });
            AdView mAdView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
            // Any exception thrown here, for example when AppUtils.user has not been set, is
            // swallowed and the ad simply stays in place.
            try {
                if (AppUtils.user.getIsRemoveAds().equals("1")){
                    // The ad is already requested above. Clearing the AdView's children afterwards
                    // hides it for users whose flag is exactly "1".
                    mAdView.removeAllViews();
                }
            }catch (Exception e){

            }
            // The grid stays empty until this request answers, because the adapter is attached
            // only from the response callback.
            new getData().execute();


        }else {

            // Offline path: no views are bound and no request is made. The button opens
            // MainActivity without finishing this activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setTitle("Internet Erişimi");
            builder.setMessage("İnternet erişiminde bir problem olabilir...");
            builder.setNegativeButton("Tamam !", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(JokerPurchaseActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            });
            builder.show();

        }

    }


    /**
     * Builds a fresh adapter on each call and first detaches the old one. It is called from
     * getData's parser after the price fields are assigned, even when parsing failed part way.
     */
    private void loadProductToRecylerView() {


        CustomList customList = new CustomList();
        grid.setAdapter(null);
        grid.setAdapter(customList);


    }

    private void init() {

        grid = findViewById(R.id.grid);

        title0 = findViewById(R.id.title0);
        title0.setTypeface(AppUtils.getQuickSandMedium(getApplicationContext()));

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_banner, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The youtube and more branches do not return true, so they fall through the later checks.
        // Since the ids differ, they end in super.onOptionsItemSelected.
        int id = item.getItemId();
        if (id == R.id.action_home) {
            Intent intent = new Intent(JokerPurchaseActivity.this, MainActivity.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.action_youtube) {
            String url = getString(R.string.youtube);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.market2));
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Uygulamayı Paylaş"));
            return true;
        }
        if (id == R.id.action_more) {
            String url = getString(R.string.developer);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
        }
        if (id == R.id.action_rate) {
            String url = getString(R.string.market);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            startActivity(intent);
            return true;
        }
        if (id == R.id.profil) {
            startActivity(new Intent(this, ProfileActivity.class));
            return true;
        }
        if (id == R.id.siralama) {
            startActivity(new Intent(this, LeaderActivityhafta.class));
            return true;
        }
        if (id == R.id.market) {
            startActivity(new Intent(this, ShopActivity.class));
            return true;
        }
        if (id == R.id.duyuru) {
            startActivity(new Intent(this, NewsActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The body is empty, so the system back button does nothing here. Leaving goes through the
     * backPress view, which opens ShopActivity, or through the menu.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Fixed three-row adapter. getItem and getItemId return placeholders, so rows are identified
     * only by their position.
     */
    public class CustomList extends BaseAdapter {


        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            // A recycled row view is reused as is, and only a missing one is inflated.
            if (view == null) {

                view = getLayoutInflater().inflate(R.layout.item_payment, null);

            }

            TextView tAmount, tPrice, tTitle;


            tAmount = view.findViewById(R.id.tAmount);
            tPrice = view.findViewById(R.id.tPrice);
            tTitle = view.findViewById(R.id.tTitle);
            LinearLayout linearLayout = view.findViewById(R.id.itemClick);
            // The listener is set again on every getView call, so a recycled view always captures
            // the position of the row it now shows.
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (position==0){
                        // Both values go through Integer.parseInt, so the gold amount and the
                        // price must be decimal integer strings. Example: gold "120" and WPrice
                        // "100" gives 120 >= 100, which sends joker code "1".
                        if (Integer.parseInt(AppUtils.user.getGoldAmount()) >= Integer.parseInt(WPrice)) {

                             new setData().execute("1");


                        }else {
                            Toasty.error(getApplicationContext(), "Yeteri kadar altının yok :(", Toast.LENGTH_SHORT).show();
                        }
                    }else if (position==1){
                        if (Integer.parseInt(AppUtils.user.getGoldAmount()) >= Integer.parseInt(CPrice)) {

                            new setData().execute("2");


                        }else {
                            Toasty.error(getApplicationContext(), "Yeteri kadar altının yok :(", Toast.LENGTH_SHORT).show();
                        }
                    }else if (position==2){
                        if (Integer.parseInt(AppUtils.user.getGoldAmount()) >= Integer.parseInt(FPrice)) {

                            new setData().execute("3");


                        }else {
                            Toasty.error(getApplicationContext(), "Yeteri kadar altının yok :(", Toast.LENGTH_SHORT).show();
                        }
                    }

                }
            });

            tPrice.setTypeface(AppUtils.getBalooBhai(JokerPurchaseActivity.this));
            tTitle.setTypeface(AppUtils.getQuickSandMedium(JokerPurchaseActivity.this),Typeface.BOLD);
            tAmount.setTypeface(AppUtils.getQuickSandMedium(JokerPurchaseActivity.this));

            // tAmount shows the price and tPrice shows the fixed pack size. Each position pairs
            // with the same price field that its click check uses.
            if(position==0){
                tAmount.setText(WPrice);
                tPrice.setText("5 Adet");
                tTitle.setText("Seyirci Joker");

            }else if (position==1){
                tAmount.setText(CPrice);
                tPrice.setText("5 Adet");
                tTitle.setText("Değiştirme Joker");
            }else if(position == 2){

                tAmount.setText(FPrice);
                tPrice.setText("5 Adet");
                tTitle.setText("Yarı-Yarıya Jokeri");

            }


            return view;
        }
    }

    /**
     * doInBackground only enqueues a Volley request and returns at once. onPostExecute therefore
     * runs before the reply arrives and is left empty, and the dialog is dismissed in the Volley
     * callbacks instead.
     */
    class getData extends AsyncTask<Void, Void, Void> {

        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The progress dialog is shown on the UI thread before the request is queued. Both the
            // success and the error callback close it.
            progressDialog = AppUtils.dialog(JokerPurchaseActivity.this, metrics);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Volley delivers these listeners on the main thread by default, which lets parser
            // touch the grid directly.
            StringRequest strReq = new StringRequest(Request.Method.POST, AppUtils.BaseUrl + "jokerList.php", new Response.Listener<String>() {
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    parser(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Toasty.error(JokerPurchaseActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                }
            }) {
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    // The body carries a single entry with an empty key and an empty value.
                    params.put("", "");
                    return params;
                }
            };
            // The request has a 40000 ms timeout and zero retries, so it makes exactly one
            // attempt, with response caching off.
            strReq.setRetryPolicy(new DefaultRetryPolicy(40000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            strReq.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(strReq);
            return null;
        }

        /**
         * Keys are read in the order CPrice, FPrice, WPrice. A missing or malformed key stops the
         * reading there, and any fields not yet read keep their earlier value, null on first load.
         * The grid is still attached afterwards.
         */
        private void parser(String response) {
            try {
                JSONObject jsonobject = new JSONObject(response);
                CPrice = jsonobject.getString("CPrice");
                FPrice = jsonobject.getString("FPrice");
                WPrice = jsonobject.getString("WPrice");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            loadProductToRecylerView();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }

    /**
     * The single argument is the joker code chosen by row position: "1" for row 0, "2" for row 1,
     * "3" for row 2.
     */
    class setData extends AsyncTask<String, Void, Void> {

        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            progressDialog = AppUtils.dialog(JokerPurchaseActivity.this, metrics);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(final String... jokerParams) {
            StringRequest strReq = new StringRequest(Request.Method.POST, AppUtils.BaseUrl + "jokerInsert.php", new Response.Listener<String>() {
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    parser(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Toasty.error(JokerPurchaseActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                }
            }) {
                protected Map<String, String> getParams() {
                    // getParams runs when Volley builds the body, so the user id is read from the
                    // local Database at send time, not when the task was created.
                    Database helper = new Database(getApplicationContext());
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("UserId", helper.getUserId());
                    params.put("Joker", jokerParams[0]);
                    return params;
                }
            };
            // Zero retries means a timed-out purchase request is not resent automatically. The
            // error callback reports it instead.
            strReq.setRetryPolicy(new DefaultRetryPolicy(40000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            strReq.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(strReq);
            return null;
        }

        /**
         * Success is only a "data" value of exactly "1". Malformed JSON or a missing key leaves
         * data as "", which shows the error toast.
         */
        private void parser(String response) {
            String data = "";
            try {
                JSONObject jsonobject = new JSONObject(response);
                data = jsonobject.getString("data");
            } catch (JSONException e) {
                e.printStackTrace();
                data = "";
            }

            if (data.equals("1")){
                Toasty.success(getApplicationContext(), "Joker başarılı bir şekilde satın alındı", Toast.LENGTH_SHORT).show();

                Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                // CLEAR_TOP removes activities above an existing MainActivity in the task. Calling
                // finish() also closes this screen, so back does not return to the purchase list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }else {
                Toasty.error(getApplicationContext(), "Bir sorun oluştu lütfen tekrar deneyin", Toast.LENGTH_SHORT).show();
            }

        }

        @Override
        protected void onPostExecute(Void aVoid) {
        }
    }

}
