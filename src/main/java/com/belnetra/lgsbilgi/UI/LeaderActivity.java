/*
 * Shows a ranking fetched from the server. onCreate binds the views through init and, if AppUtils
 * reports a connection, runs getData. getData sends a Volley POST that carries the stored user id.
 * parser turns the reply's JSON rows into LeaderShip objects in the shared leaderShips list. The
 * first three rows fill the podium views, the last row fills the user's own panel, and the rows in
 * between go to the grid through CustomList. Without a connection a dialog is shown instead, and
 * its button opens MainActivity. The options menu and the go* handlers start other screens,
 * including LeaderActivityay and LeaderActivityhafta.
 */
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

/**
 * Activity holding the view references that parser fills. init must run before getData, because
 * the response callback writes straight into these fields.
 */
public class LeaderActivity extends AppCompatActivity {
    GridView gridView;
    /**
     * The leaderNRank views receive the score text plus " Puan", not the row number. Only tMyRank
     * shows a row's number.
     */
    TextView leader3Name , leader3Rank  ;
    TextView leader1Name , leader1Rank  ;
    TextView leader2Name , leader2Rank  ;
    CircleImageView profile1  , profile2 , profile3 ;
    TextView tMyPoint, tMyName, tMyRank ;
    CircleImageView myProfile ;

    /**
     * Created in init; getData reads the user id from it when Volley builds the POST parameters.
     */
    Database db ;
    /**
     * Filled by parser, which appends without clearing first. For more than four rows it is
     * trimmed in place before being handed to CustomList.
     */
    ArrayList<LeaderShip> leaderShips = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sends one screen view to the analytics tracker, labelled with the app name rather than a
        // screen-specific name.
        setContentView(R.layout.activity_leader);
        AppController application = (AppController) getApplication();
        Tracker mTracker = application.getTracker(AppController.TrackerName.APP_TRACKER);

        mTracker.setScreenName(getString(R.string.app_name));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        TextView title0 = findViewById(R.id.title0);
        title0.setText("Tüm Zamanlar");

        // Runs before the connectivity check so the view fields are bound whichever branch
        // follows.
        init();
        // Offline: no request is made, and only the dialog is shown. Its OK button starts
        // MainActivity on top without finishing this activity.
        if (!AppUtils.ethernetConnection(getApplicationContext())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Internet Erişimi");
            builder.setMessage("İnternet erişiminde bir problem olabilir...");
            builder.setNegativeButton("OK !", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(LeaderActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            });

            builder.show();
        }
        else {
            // The title font is only applied on the online path; in the offline branch the title
            // keeps its default typeface.
            title0.setTypeface(AppUtils.getQuickSandMedium(getApplicationContext()));
            // Starts the AsyncTask, which only shows the loading dialog and queues the Volley
            // request. The data arrives later through the request's listeners.
            new getData().execute();
        }
    }

    /**
     * Binds every view used by parser and creates the Database. Typefaces are fetched from
     * AppUtils once per view: BalooBhai for names and QuickSandMedium for scores and ranks.
     */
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
        getMenuInflater().inflate(R.menu.menu_banner, menu);
        return true;

    }

    /**
     * Maps each menu id to a target: an activity in this app, a URL from string resources opened
     * with ACTION_VIEW, or a share chooser.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        if (id == R.id.action_home) {
            Intent intent = new Intent(LeaderActivity.this, MainActivity.class);
            startActivity(intent);

            return true;
        }
        // Unlike the other matches, this branch and action_more do not return. After starting the
        // browser they continue through the remaining id checks and end with the superclass
        // result.
        if (id==R.id.action_youtube){
            String url = getString(R.string.youtube);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);

        }
        if (id== R.id.action_share){
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // Shares the text held in the market2 string resource as plain text, through a system
            // chooser titled "Uygulamayı Paylaş".
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.market2));
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Uygulamayı Paylaş"));
            return true;

        }
        if (id== R.id.action_more){
            String url = getString(R.string.developer);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);

        }if (id== R.id.action_rate){
            String url = getString(R.string.market);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
            return true;

        }

        if (id == R.id.profil) {
            Intent intent = new Intent(LeaderActivity.this, ProfileActivity.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.siralama) {
            Intent intent = new Intent(LeaderActivity.this, LeaderActivityhafta.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.market) {
            Intent intent = new Intent(LeaderActivity.this, ShopActivity.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.duyuru) {
            Intent intent = new Intent(LeaderActivity.this, NewsActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);

    }
   /**
    * Each go* method takes the clicked View, the signature Android requires for click handlers;
    * the view itself is not used. This one starts a new instance of this same activity, which
    * fetches the ranking again.
    */
   public void gotumzamanlar(View v){
        Intent intent = new Intent(LeaderActivity.this, LeaderActivity.class);
        startActivity(intent);
    }
    public void gobuay(View v){
        Intent intent = new Intent(LeaderActivity.this, LeaderActivityay.class);
        startActivity(intent);
    }
    public void gobuhafta(View v){
        Intent intent = new Intent(LeaderActivity.this, LeaderActivityhafta.class);
        startActivity(intent);
    }
    public void goback(View view){
        Intent intent = new Intent(LeaderActivity.this, MainActivity.class);
        startActivity(intent);
    }

    /**
     * Grid adapter for the rows below the podium. It copies the given list, so later changes to
     * leaderShips do not alter what it shows.
     */
    public class CustomList extends BaseAdapter {
        ArrayList<LeaderShip> arrayList ;
        CustomList(ArrayList<LeaderShip> arr){
            this.arrayList = new ArrayList<>(arr) ;
        }
        @Override
        public int getCount() {
            return arrayList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row layout is inflated on every call; convertView is not reused.
            View view = getLayoutInflater().inflate(R.layout.item_leader, null);
            TextView tVNumber = view.findViewById(R.id.tVNumber);
            TextView tVName = view.findViewById(R.id.tVName);
            TextView tVScore = view.findViewById(R.id.tVScore);
            CircleImageView circleImageView = view.findViewById(R.id.circleImageView);

            // Fills the row from the LeaderShip at position. The score gets " Puan" appended, and
            // the photo path is appended to AppUtils.SiteUrl to form the image URL Picasso loads.
            tVNumber.setText(arrayList.get(position).getNumber());
            tVName.setText(arrayList.get(position).getName());
            tVScore.setText(arrayList.get(position).getScore()+" Puan");

            Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl+arrayList.get(position).getPhoto()).into(circleImageView);

            tVName.setTypeface(AppUtils.getBalooBhai(getApplicationContext()));
            tVNumber.setTypeface(AppUtils.getBalooBhai(getApplicationContext()));

            tVScore.setTypeface(AppUtils.getQuickSandMedium(getApplicationContext()));
            return view;
        }
    }

    /**
     * Fetches the ranking. The loading dialog is shown in onPreExecute and dismissed when the
     * reply or an error arrives.
     */
    class getData extends AsyncTask<Void , Void ,Void> {
        /**
         * Created in onPreExecute and dismissed by whichever Volley listener fires, success or
         * error.
         */
        Dialog progressDialog ;
        @Override
        protected void onPreExecute(){
            // Reads the current display metrics and passes them to AppUtils.dialog, which builds
            // the loading dialog.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            progressDialog = AppUtils.dialog(LeaderActivity.this, displayMetrics) ;
            progressDialog.show();
        }
        @Override
        protected Void doInBackground(Void... params) {
            // Only builds and queues the request; the network work runs on Volley's own threads.
            // Volley delivers both listeners on the main thread, so parser can update views
            // directly.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUtils.BaseUrl + "rank.php",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String s) {
                            progressDialog.dismiss();
                            parser(s);
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            progressDialog.dismiss();
                            Toasty.error(LeaderActivity.this, volleyError.toString(), Toast.LENGTH_LONG).show();
                        }
                    }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    // The form field UserId carries whatever the Database returns for the stored
                    // user.
                    params.put("UserId", db.getUserId());
                    return params;
                }

            };
            // Timeout of 40000 ms with zero retries, so a slow or failed call goes straight to the
            // error listener.
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(40000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // Caching is off, so each launch asks the server again rather than reusing a stored
            // response.
            stringRequest.setShouldCache(false);
            // Adding request to request queue
            AppController.getInstance().addToRequestQueue(stringRequest);

            return null;
        }
        private void parser(String Data){
            try {
                // A missing "data" key or field stops the loop. Rows parsed before the error are
                // dropped and an error is shown.
                JSONObject jsonObject = new JSONObject(Data);
                // Every row must have row, Name, Point and ProfilePhoto, read with getString. The
                // order of arguments maps them to number, name, score and photo.
                JSONArray data = jsonObject.getJSONArray("data");

                for (int i=0; i<data.length(); i++){
                    JSONObject jObject = data.getJSONObject(i);
                    leaderShips.add(new LeaderShip(jObject.getString("row") , jObject.getString("Name") , jObject.getString("Point") , jObject.getString("ProfilePhoto")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                leaderShips.clear();
                Toasty.error(LeaderActivity.this, "Bir sorun oluştu lütfen tekrar deneyin", Toast.LENGTH_LONG).show();
            }

            // The last row always fills the user's panel (tMyName, tMyPoint, tMyRank, myProfile).
            // With exactly one row that same row is also placed in the first podium slot. With
            // zero rows, for example after a parse error, no branch runs and every view keeps its
            // layout text.
            if (leaderShips.size()==1){
                tMyName.setText(leaderShips.get(leaderShips.size()-1).getName());
                tMyPoint.setText(leaderShips.get(leaderShips.size()-1).getScore()+" Puan");
                tMyRank.setText(leaderShips.get(leaderShips.size()-1).getNumber());
                leader1Name.setText(leaderShips.get(leaderShips.size()-1).getName());
                leader1Rank.setText(leaderShips.get(leaderShips.size()-1).getScore()+" Puan");
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl+leaderShips.get(leaderShips.size()-1).getPhoto()).into(profile1);
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl+leaderShips.get(leaderShips.size()-1).getPhoto()).into(myProfile);

            }
            else if (leaderShips.size()==2){
                tMyName.setText(leaderShips.get(leaderShips.size()-1).getName());
                tMyPoint.setText(leaderShips.get(leaderShips.size()-1).getScore()+" Puan");
                tMyRank.setText(leaderShips.get(leaderShips.size()-1).getNumber());
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl+leaderShips.get(leaderShips.size()-1).getPhoto()).into(myProfile);

                leader1Name.setText(leaderShips.get(0).getName());
                leader1Rank.setText(leaderShips.get(0).getScore()+" Puan");
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl+leaderShips.get(0).getPhoto()).into(profile1);
            }
            else if (leaderShips.size()==3){
                tMyName.setText(leaderShips.get(leaderShips.size()-1).getName());
                tMyPoint.setText(leaderShips.get(leaderShips.size()-1).getScore()+" Puan");
                tMyRank.setText(leaderShips.get(leaderShips.size()-1).getNumber());
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl+leaderShips.get(leaderShips.size()-1).getPhoto()).into(myProfile);

                leader1Name.setText(leaderShips.get(0).getName());
                leader1Rank.setText(leaderShips.get(0).getScore()+" Puan");
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl+leaderShips.get(0).getPhoto()).into(profile1);
                leader2Name.setText(leaderShips.get(1).getName());
                leader2Rank.setText(leaderShips.get(1).getScore()+" Puan");
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl+leaderShips.get(1).getPhoto()).into(profile2);

            }
            else if (leaderShips.size()==4) {

                tMyName.setText(leaderShips.get(leaderShips.size()-1).getName());
                tMyPoint.setText(leaderShips.get(leaderShips.size()-1).getScore()+" Puan");
                tMyRank.setText(leaderShips.get(leaderShips.size()-1).getNumber());
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl+leaderShips.get(leaderShips.size()-1).getPhoto()).into(myProfile);

                leader1Name.setText(leaderShips.get(0).getName());
                leader1Rank.setText(leaderShips.get(0).getScore()+" Puan");
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl+leaderShips.get(0).getPhoto()).into(profile1);
                leader2Name.setText(leaderShips.get(1).getName());
                leader2Rank.setText(leaderShips.get(1).getScore()+" Puan");
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl+leaderShips.get(1).getPhoto()).into(profile2);
                leader3Name.setText(leaderShips.get(2).getName());
                leader3Rank.setText(leaderShips.get(2).getScore()+" Puan");
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl+leaderShips.get(2).getPhoto()).into(profile3);

            }
            else if (leaderShips.size()>4) {
                tMyName.setText(leaderShips.get(leaderShips.size()-1).getName());
                tMyPoint.setText(leaderShips.get(leaderShips.size()-1).getScore()+" Puan");
                tMyRank.setText(leaderShips.get(leaderShips.size()-1).getNumber());
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl+leaderShips.get(leaderShips.size()-1).getPhoto()).into(myProfile);

                leader1Name.setText(leaderShips.get(0).getName());
                leader1Rank.setText(leaderShips.get(0).getScore()+" Puan");
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl+leaderShips.get(0).getPhoto()).into(profile1);
                leader2Name.setText(leaderShips.get(1).getName());
                leader2Rank.setText(leaderShips.get(1).getScore()+" Puan");
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl+leaderShips.get(1).getPhoto()).into(profile2);
                leader3Name.setText(leaderShips.get(2).getName());
                leader3Rank.setText(leaderShips.get(2).getScore()+" Puan");
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl+leaderShips.get(2).getPhoto()).into(profile3);

                // Removing index 0 three times drops the original rows 0, 1 and 2, since each
                // removal shifts the rest left. The last removal drops the user's row. Example:
                // with 10 rows, the list keeps original rows 3 to 8, so the grid shows 6 entries.
                leaderShips.remove(0);
                leaderShips.remove(0);
                leaderShips.remove(0);
                leaderShips.remove(leaderShips.size()-1);

                CustomList customList = new CustomList(leaderShips);
                // Clears the old adapter first, then attaches a CustomList built from the trimmed
                // list.
                gridView.setAdapter(null);
                gridView.setAdapter(customList);
            } }
        @Override
        protected void onPostExecute(Void result){
            // Runs right after the request is queued, not when the response arrives, so the
            // listeners above close the dialog.
        }

    }
}
