package com.belnetra.lgsbilgi.UI;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.belnetra.lgsbilgi.AppController;
import com.belnetra.lgsbilgi.AppUtils;
import com.belnetra.lgsbilgi.Database;
import com.belnetra.lgsbilgi.Models.LeaderShip;
import com.belnetra.lgsbilgi.R;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeaderActivityay extends AppCompatActivity {

    /**
     * Created in init and read by the request's getParams, so init must run before getData is
     * started.
     */
    Database db;
    /**
     * profile1 to profile3 are the podium images for rows 0 to 2; myProfile shows the photo of the
     * response's last row.
     */
    CircleImageView profile1,profile2,profile3,myProfile;
    GridView gridView;
    /**
     * Filled by parser. It is appended to, and cleared only when a reply cannot be read, so it
     * holds the rows from one response per activity instance.
     */
    ArrayList<LeaderShip> leaderShips = new ArrayList<>();
    /**
     * leader*Name/leader*Rank pair with profile1 to profile3. The tMy* views show the last row of
     * the response. The leader*Rank views receive a score with " Puan", not the row number.
     */
    TextView tMyPoint, tMyRank, tMyName, leader1Name, leader1Rank, leader2Name, leader2Rank, leader3Name, leader3Rank;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader);

        // Sends one screen-view hit per onCreate, under the app name rather than a per-screen
        // name.
        Tracker t = ((AppController) getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        t.setScreenName(getString(R.string.app_name));
        t.send(new HitBuilders.ScreenViewBuilder().build());


        ((TextView) findViewById(R.id.title0)).setText("Aylık Sıralama");

        // Must come before getData is started, because parser writes straight into the fields that
        // init assigns; running it later would leave them null when the reply arrives.
        init();

        // When this check fails, no request is made and the screen stays empty apart from the
        // dialog.
        if (!AppUtils.ethernetConnection(getApplicationContext())) {
            AlertDialog.Builder builder =new AlertDialog.Builder(LeaderActivityay.this);
            builder.setTitle("Internet Erişimi");
            builder.setMessage("İnternet erişiminde bir problem olabilir...");
            builder.setNegativeButton("OK !", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Starts MainActivity on top without finishing this activity, so Back can
                    // return to the empty ranking screen.
                    Intent intent = new Intent(LeaderActivityay.this, MainActivity.class);
                    startActivity(intent);
                }
            });
            builder.show();
        } else {
            ((TextView)findViewById(R.id.title0)).setTypeface(AppUtils.getQuickSandMedium(getApplicationContext()));
            // Each onCreate runs one new task, so recreating the activity (for example on
            // rotation) sends the request again.
            new getData().execute();
        }

    }

    public void init(){

        gridView = findViewById(R.id.grid);
        db = new Database(getApplicationContext());

        leader3Name = findViewById(R.id.leader3Name);
        leader3Rank = findViewById(R.id.leader3Rank);

        leader1Name = findViewById(R.id.leader1Name);
        leader1Rank = findViewById(R.id.leader1Rank);
        leader2Name = findViewById(R.id.leader2Name);
        leader2Rank = findViewById(R.id.leader2Rank);

        profile1 = findViewById(R.id.profile1);
        profile2 = findViewById(R.id.profile2);
        profile3 = findViewById(R.id.profile3);
        myProfile = findViewById(R.id.myProfile);

        tMyPoint = findViewById(R.id.tMyPoint);
        tMyName = findViewById(R.id.tMyName);
        tMyRank = findViewById(R.id.tMyRank);

        // Names use one typeface and numbers or scores another; CustomList.getView applies the
        // same split to grid rows.
        leader3Name.setTypeface(AppUtils.getBalooBhai(getApplicationContext()));
        tMyName.setTypeface(AppUtils.getBalooBhai(getApplicationContext()));
        leader2Name.setTypeface(AppUtils.getBalooBhai(getApplicationContext()));
        leader1Name.setTypeface(AppUtils.getBalooBhai(getApplicationContext()));
        leader1Rank.setTypeface(AppUtils.getQuickSandMedium(getApplicationContext()));
        leader2Rank.setTypeface(AppUtils.getQuickSandMedium(getApplicationContext()));
        leader3Rank.setTypeface(AppUtils.getQuickSandMedium(getApplicationContext()));
        tMyRank.setTypeface(AppUtils.getQuickSandMedium(getApplicationContext()));
        tMyPoint.setTypeface(AppUtils.getQuickSandMedium(getApplicationContext()));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_banner, menu);
        // Returning true makes the inflated menu_banner items visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Most branches return true once handled; the two that open a URL without returning fall
        // through the remaining id checks and end at the super call.
        if (id == R.id.action_home) {
            Intent intent = new Intent(LeaderActivityay.this, MainActivity.class);
            startActivity(intent);
            return true;
        }

        // Opens the URL stored in the youtube string resource with whatever app handles
        // ACTION_VIEW for it.
        if (id == R.id.action_youtube) {
            String url = getString(R.string.youtube);
            Intent websiteIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            startActivity(websiteIntent);
        }

        if (id == R.id.action_share) {

            // Shares the text of the market2 string resource through the system chooser.
            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_TEXT,getString(R.string.market2));
            startActivity(Intent.createChooser(intent, "Uygulamayı Paylaş"));
            return true;

        }

        if (id == R.id.action_more) {
            String url = getString(R.string.developer);
            Intent websiteIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            startActivity(websiteIntent);
        }

        if (id == R.id.action_rate) {
            String url = getString(R.string.market);
            Intent websiteIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            startActivity(websiteIntent);
            return true;
        }

        if (id == R.id.profil) {
            Intent intent = new Intent(LeaderActivityay.this,ProfileActivity.class);
            startActivity(intent);
            return true;
        }

        if(id == R.id.siralama){
            Intent intent = new Intent(LeaderActivityay.this,LeaderActivityhafta.class);
            startActivity(intent);
            return true;
        }

        if(id == R.id.market){
            Intent intent = new Intent(LeaderActivityay.this,ShopActivity.class);
            startActivity(intent);
            return true;
        }

        if(id == R.id.duyuru){
            Intent intent = new Intent(LeaderActivityay.this,NewsActivity.class);
            startActivity(intent);
            return true;
        }



        // Ids not matched above, such as the home/up button, are left to AppCompatActivity.
        return super.onOptionsItemSelected(item);
    }

    /**
     * This handler and the three below take a View, the signature needed for layout onClick
     * attributes; none of them finishes the current activity.
     */
    public void gotumzamanlar(View view){
        Intent intent = new Intent(LeaderActivityay.this,LeaderActivity.class);
        startActivity(intent);
    }

    public void gobuay(View view){
        // Starts a fresh copy of this same activity, which repeats onCreate and so re-fetches the
        // ranking.
        Intent intent = new Intent(LeaderActivityay.this,LeaderActivityay.class);
        startActivity(intent);
    }

    public void gobuhafta(View view){
        Intent intent = new Intent(LeaderActivityay.this,LeaderActivityhafta.class);
        startActivity(intent);
    }

    public void goback(View view){
        Intent intent = new Intent(LeaderActivityay.this,MainActivity.class);
        startActivity(intent);
    }

    /**
     * Grid adapter for the rows left after parser removes the podium rows and the last row.
     */
    public class CustomList extends BaseAdapter {

        ArrayList<LeaderShip> arrayList;

        CustomList(ArrayList<LeaderShip> leaderShips){
            // Copies the list, so later changes to leaderShips do not change what the grid shows.
            this.arrayList = new ArrayList<>(leaderShips);
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int i) {
            // Neither an item object nor a stable id is exposed; getView reads arrayList directly
            // by position.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Inflates a new row on every call and ignores the recycled view passed in, so each
            // scroll step costs a full inflate and lookups.
            view = getLayoutInflater().inflate(R.layout.item_leader, null);

            TextView inNumber = view.findViewById(R.id.tVNumber);
            TextView inName = view.findViewById(R.id.tVName);
            TextView inScore = view.findViewById(R.id.tVScore);
            CircleImageView circleImageView = view.findViewById(R.id.circleImageView);

            // getNumber supplies the rank text; it is passed to setText as text, not used as a
            // resource id.
            inNumber.setText(arrayList.get(i).getNumber());
            inName.setText(arrayList.get(i).getName());
            inScore.setText(arrayList.get(i).getScore() + " Puan");

            // Photo paths from the server are relative, so they are prefixed with
            // AppUtils.SiteUrl; Picasso loads them asynchronously into the row's image.
            Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + arrayList.get(i).getPhoto()).into(circleImageView);

            inName.setTypeface(AppUtils.getBalooBhai(getApplicationContext()));
            inNumber.setTypeface(AppUtils.getBalooBhai(getApplicationContext()));
            inScore.setTypeface(AppUtils.getQuickSandMedium(getApplicationContext()));

            return view;
        }
    }

    /**
     * AsyncTask whose background step only queues a Volley request. The actual network work and
     * the parsing happen in Volley's listeners, not in doInBackground.
     */
    class getData extends AsyncTask<Void, Void, Void> {

        /**
         * Shown in onPreExecute and dismissed only by the response or error listener, never in
         * onPostExecute.
         */
        Dialog progressDialog;

        @Override
        protected void onPreExecute() {
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The display metrics are passed so AppUtils.dialog can size the loading dialog to the
            // screen.
            progressDialog = AppUtils.dialog(LeaderActivityay.this, dm);
            progressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            String url = AppUtils.BaseUrl + "rankay.php";

            // Both listeners dismiss the dialog first. On success, parser fills leaderShips and
            // the views; on failure, the Volley error text is shown in a toast and nothing else
            // changes.
            StringRequest postRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                public void onResponse(String response) {
                    progressDialog.dismiss();
                    parser(response);
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    progressDialog.dismiss();
                    Toasty.error(LeaderActivityay.this, error.toString(), Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {

                    Map<String, String> params = new HashMap<String, String>();
                    // The only form field sent is UserId, read from the local Database when Volley
                    // builds the request body.
                    params.put("UserId", db.getUserId());
                    return params;
                }
            };
            // The timeout is in milliseconds, so one attempt may wait up to 40 seconds.
            int socketTimeout = 40000;
            // No retries
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            postRequest.setRetryPolicy(policy);
            // Disables Volley's response cache, so every screen open asks the server for current
            // data.
            postRequest.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(postRequest);
            // Returns at once after queuing; Volley sends the request on its own threads.
            return null;
        }

        private void parser(String s) {

            try {
                // A reply that is not a JSON object, or that has no "data" array, throws here. It
                // ends in the catch below with an empty list and an error toast.
                JSONObject jsonObject = new JSONObject(s);
                JSONArray jsonArray = jsonObject.getJSONArray("data");

                // Each entry must have "row", "Name", "Point" and "ProfilePhoto" as strings. If an
                // entry is missing one of them, the loop stops there, the entries already added
                // are dropped and an error is shown.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                    leaderShips.add(new LeaderShip(jsonObject1.getString("row"), jsonObject1.getString("Name"), jsonObject1.getString("Point"), jsonObject1.getString("ProfilePhoto")));
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Clearing makes every size check below fail, so no view is updated after a parse
                // error.
                leaderShips.clear();
                Toasty.error(LeaderActivityay.this, "Bir sorun oluştu lütfen tekrar deneyin", Toast.LENGTH_LONG).show();
            }

            // The row count picks how many slots are filled. Zero rows, from an empty array or a
            // parse error, touch nothing. One row fills both podium slot 1 and the tMy* card with
            // that same row.
            if(leaderShips.size() == 1){
                tMyName.setText(leaderShips.get(leaderShips.size() - 1).getName());
                tMyPoint.setText(leaderShips.get(leaderShips.size() - 1).getScore() + " Puan");
                tMyRank.setText(leaderShips.get(leaderShips.size() - 1).getNumber());
                leader1Name.setText(leaderShips.get(leaderShips.size()- 1).getName());
                leader1Rank.setText(leaderShips.get(leaderShips.size()-1).getScore() + " Puan");
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + leaderShips.get(leaderShips.size() - 1).getPhoto()).into(profile1);
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + leaderShips.get(leaderShips.size() - 1).getPhoto()).into(myProfile);

            }

            else if(leaderShips.size() == 2){
                // With two rows, row 0 goes to podium slot 1 and row 1 (the last) to the tMy*
                // card. Podium slots 2 and 3 keep whatever the layout defines.
                tMyName.setText(leaderShips.get(leaderShips.size() - 1).getName());
                tMyPoint.setText(leaderShips.get(leaderShips.size() - 1).getScore() + " Puan");
                tMyRank.setText(leaderShips.get(leaderShips.size() - 1).getNumber());
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + leaderShips.get(leaderShips.size()-1).getPhoto()).into(myProfile);
                leader1Name.setText(leaderShips.get(0).getName());
                leader1Rank.setText(leaderShips.get(0).getScore() + " Puan");
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + leaderShips.get(0).getPhoto()).into(profile1);
            }

            else if(leaderShips.size() == 3){
                // With three rows, rows 0 and 1 fill podium slots 1 and 2 and row 2 fills the tMy*
                // card. Slot 3 is not set.
                tMyName.setText(leaderShips.get(leaderShips.size() - 1).getName());
                tMyPoint.setText(leaderShips.get(leaderShips.size() - 1).getScore() + " Puan");
                tMyRank.setText(leaderShips.get(leaderShips.size() - 1).getNumber());
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + leaderShips.get(leaderShips.size()-1).getPhoto()).into(myProfile);
                leader1Name.setText(leaderShips.get(0).getName());
                leader1Rank.setText(leaderShips.get(0).getScore() + " Puan");
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + leaderShips.get(0).getPhoto()).into(profile1);
                leader2Name.setText(leaderShips.get(1).getName());
                leader2Rank.setText(leaderShips.get(1).getScore() + " Puan");
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + leaderShips.get(1).getPhoto()).into(profile2);
            }

            else if(leaderShips.size() == 4){
                // With four rows, rows 0 to 2 fill all three podium slots and row 3 fills the tMy*
                // card. The grid gets no adapter, since no rows lie between them.
                tMyName.setText(leaderShips.get(leaderShips.size() - 1).getName());
                tMyPoint.setText(leaderShips.get(leaderShips.size()-1).getScore() + " Puan");
                tMyRank.setText(leaderShips.get(leaderShips.size()-1).getNumber());
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + leaderShips.get(leaderShips.size()-1).getPhoto()).into(myProfile);
                leader1Name.setText(leaderShips.get(0).getName());
                leader1Rank.setText(leaderShips.get(0).getScore() + " Puan");
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + leaderShips.get(0).getPhoto()).into(profile1);
                leader2Name.setText(leaderShips.get(1).getName());
                leader2Rank.setText(leaderShips.get(1).getScore() + " Puan");
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + leaderShips.get(1).getPhoto()).into(profile2);
                leader3Name.setText(leaderShips.get(2).getName());
                leader3Rank.setText(leaderShips.get(2).getScore() + " Puan");
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + leaderShips.get(2).getPhoto()).into(profile3);
            }

            else if(leaderShips.size() > 4) {

                // Above four rows, every view is filled. For example, with 6 rows, rows 0 to 2 go
                // to the podium, row 5 to the tMy* card, and rows 3 and 4 to the grid.
                tMyName.setText(leaderShips.get(leaderShips.size()-1).getName());
                tMyPoint.setText(leaderShips.get(leaderShips.size()-1).getScore() + " Puan");
                tMyRank.setText(leaderShips.get(leaderShips.size()-1).getNumber());
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + leaderShips.get(leaderShips.size()-1).getPhoto()).into(myProfile);
                leader1Name.setText(leaderShips.get(0).getName());
                leader1Rank.setText(leaderShips.get(0).getScore() + " Puan");
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + leaderShips.get(0).getPhoto()).into(profile1);
                leader2Name.setText(leaderShips.get(1).getName());
                leader2Rank.setText(leaderShips.get(1).getScore() + " Puan");
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + leaderShips.get(1).getPhoto()).into(profile2);
                leader3Name.setText(leaderShips.get(2).getName());
                leader3Rank.setText(leaderShips.get(2).getScore() + " Puan");
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + leaderShips.get(2).getPhoto()).into(profile3);

                // Each remove(0) shifts the list left, so three calls drop the original rows 0, 1
                // and 2. This must happen after the podium is filled, because those reads index
                // rows 0 to 2.
                leaderShips.remove(0);
                leaderShips.remove(0);
                leaderShips.remove(0);
                // Drops the row already shown on the tMy* card, so it does not appear again in the
                // grid; 6 rows leave 2 for the adapter.
                leaderShips.remove(leaderShips.size() - 1);

                CustomList customList = new CustomList(leaderShips);
                // Clearing the adapter before setting the new one makes the grid drop any rows it
                // held before rebinding.
                gridView.setAdapter(null);
                gridView.setAdapter(customList);
            }
        }


        /**
         * This runs as soon as the request has been queued, before parser has run, so the
         * response and error listeners close the dialog.
         */
        @Override
        protected void onPostExecute(Void result) {
        }
    }

}
