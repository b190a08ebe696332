/*
 * Shows a weekly leaderboard fetched from a server. onCreate logs a screen view and binds the
 * views through init. If the device reports a connection, getData posts the stored user id through
 * Volley while a progress dialog is shown. parser turns the JSON reply into LeaderShip entries in
 * the shared leaderShips list. The last entry fills the user's own row, the first entries fill up
 * to three podium slots, and with more than four entries the ones in between go to a grid adapter.
 * Menu items and the click handlers start other activities or external intents.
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

public class LeaderActivityhafta extends AppCompatActivity {

    GridView gridView;
    Database db;
    /**
     * The three podium slots; each slot's Rank view receives the score followed by " Puan", not a
     * rank number.
     */
    TextView leader3Name, leader3Rank, leader1Name, leader1Rank, leader2Name, leader2Rank;
    CircleImageView profile1, profile2, profile3,myProfile;
    /**
     * The user's own row, always filled from the last entry of the reply.
     */
    TextView tMyRank, tMyName, tMyPoint;
    /**
     * Filled by parser. With more than four entries it is trimmed in place before being copied
     * into the adapter, so afterwards it no longer holds the podium entries or the user's entry.
     */
    ArrayList<LeaderShip> leaderShips = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader);

        // The screen name sent is the app name, so this hit does not tell the leaderboard pages
        // apart; one hit is sent per onCreate.
        Tracker mTracker = ((AppController) this.getApplication()).getTracker(AppController.TrackerName.APP_TRACKER);
        mTracker.setScreenName(getString(R.string.app_name));
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        TextView title0 = findViewById(R.id.title0);
        title0.setText("Haftalık Sıralama");

        // init binds the fields that parser writes to, so it has to run before getData is started.
        init();
        // When no connection is reported, only the dialog is shown and no request is made, so
        // every bound view keeps its layout text.
        if (AppUtils.ethernetConnection(getApplicationContext()) == false) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Internet Erişimi");
            builder.setMessage("İnternet erişiminde bir problem olabilir...");
            builder.setNegativeButton("OK !", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // MainActivity is started without finishing this activity, so this activity
                    // stays below it on the back stack.
                    Intent intent = new Intent(LeaderActivityhafta.this, MainActivity.class);
                    startActivity(intent);

                }
            });
            builder.show();
        } else {
            // The font is set only on the connected path.
            title0.setTypeface(AppUtils.getQuickSandMedium(getApplicationContext()));
            // An AsyncTask can run only once, so a new getData instance is built for each fetch.
            new getData().execute();

        }

    }

    /**
     * Looks up every view used later and creates the Database whose user id getParams sends. Name
     * views get one font; rank, score and point views get another.
     */
    public void init() {


        gridView = findViewById(R.id.grid);
        // db is read later, when Volley builds the POST body through getParams.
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
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_banner, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The ids are checked one after another. Most branches return true. The youtube and more
        // branches do not, so after starting their intent they go on through the remaining checks
        // and end at super's result.
        int id = item.getItemId();


        if (id == R.id.action_home) {
            Intent intent = new Intent(LeaderActivityhafta.this, MainActivity.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.action_youtube) {

            // The link comes from a string resource and is opened with ACTION_VIEW, so whichever
            // app handles that URI shows it.
            String url = getString(R.string.youtube);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            // The market2 string resource is shared as plain text through a chooser, so the user
            // picks the target app.
            String url=getString(R.string.market2);
            sendIntent.putExtra(Intent.EXTRA_TEXT,url);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Uygulamayı Paylaş"));
            return true;

        }
        if (id == R.id.action_more) {

            String url = getString(R.string.developer);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        }

        if (id == R.id.action_rate) {
            String url = getString(R.string.market);
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
            return true;
        }
        if (id == R.id.profil) {
            Intent intent = new Intent(LeaderActivityhafta.this, ProfileActivity.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.siralama) {
            // Starts a new instance of this same activity on top of the current one, which runs
            // init and a new fetch again.
            Intent intent = new Intent(LeaderActivityhafta.this, LeaderActivityhafta.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.market) {
            Intent intent = new Intent(LeaderActivityhafta.this, ShopActivity.class);
            startActivity(intent);
            return true;
        }
        if (id == R.id.duyuru) {
            Intent intent = new Intent(LeaderActivityhafta.this, NewsActivity.class);
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The four handlers below take a View, the shape an android:onClick handler needs. Each starts
     * an activity without finishing this one.
     */
    public void gotumzamanlar(View view) {
        Intent intent = new Intent(LeaderActivityhafta.this, LeaderActivity.class);
        startActivity(intent);
    }

    public void gobuay(View view) {
        Intent intent = new Intent(LeaderActivityhafta.this, LeaderActivityay.class);
        startActivity(intent);
    }

    public void gobuhafta(View view) {
        // Same as the siralama menu item: another copy of this activity is started and fetches
        // again.
        Intent intent = new Intent(LeaderActivityhafta.this, LeaderActivityhafta.class);
        startActivity(intent);
    }

    public void goback(View view) {
        Intent intent = new Intent(LeaderActivityhafta.this, MainActivity.class);
        startActivity(intent);
    }


    /**
     * Grid adapter over the entries between the podium and the user's row; the rows come only from
     * getView.
     */
    public class CustomList extends BaseAdapter {

        ArrayList<LeaderShip> arrayList;

        CustomList(ArrayList<LeaderShip> arrayList0) {
            // The list passed in is copied, so later changes to leaderShips do not change the rows
            // the grid shows.
            arrayList = new ArrayList<>(arrayList0);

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
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated on every call and the view argument is not used, so no row
            // views are recycled.
            final View finalview = getLayoutInflater().inflate(R.layout.item_leader, null);
            final TextView tVNumber = finalview.findViewById(R.id.tVNumber);
            final TextView tVName = finalview.findViewById(R.id.tVName);
            final TextView tVScore = finalview.findViewById(R.id.tVScore);
            final CircleImageView circleImageView = finalview.findViewById(R.id.circleImageView);

            // For a row {"row":"5","Name":"Ali","Point":"120"}, the row shows 5, Ali and "120
            // Puan".
            tVNumber.setText(arrayList.get(i).getNumber());
            tVName.setText(arrayList.get(i).getName());
            tVScore.setText(arrayList.get(i).getScore() + " Puan");
            // The photo URL is AppUtils.SiteUrl followed directly by the ProfilePhoto path from
            // the reply.
            Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + arrayList.get(i).getPhoto()).into(circleImageView);

            tVName.setTypeface(AppUtils.getBalooBhai(getApplicationContext()));
            tVNumber.setTypeface(AppUtils.getBalooBhai(getApplicationContext()));

            tVScore.setTypeface(AppUtils.getQuickSandMedium(getApplicationContext()));
            return finalview;
        }
    }

    class getData extends AsyncTask<Void, Void, Void> {

        /**
         * Created in onPreExecute on the main thread and dismissed in whichever listener Volley
         * calls.
         */
        Dialog dialog;

        @Override
        protected void onPreExecute() {

            // Reads the display metrics of the current screen.
            DisplayMetrics dm = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(dm);
            // The screen metrics are passed to AppUtils.dialog, and that dialog is kept so the
            // response and error listeners can dismiss it.
            dialog = AppUtils.dialog(LeaderActivityhafta.this, dm);
            dialog.show();
        }

        /**
         * This only queues the request and returns at once. The response arrives later through
         * Volley's callbacks, not through this task's result, so they close the dialog.
         */
        @Override
        protected Void doInBackground(Void... params) {
            // POSTs to AppUtils.BaseUrl plus "rankhafta.php". The first listener gets the body as
            // a string, and the second gets any network, timeout or HTTP error.
            StringRequest stringRequest = new StringRequest(Request.Method.POST, AppUtils.BaseUrl + "rankhafta.php", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    dialog.dismiss();
                    parser(response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.dismiss();
                    // The Volley error text is shown as it is, in a long error toast.
                    Toasty.error(LeaderActivityhafta.this, error.toString(),
                            Toast.LENGTH_LONG).show();
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> hashMap = new HashMap<>();
                    // The user id from the local Database is the only form field sent.
                    hashMap.put("UserId", db.getUserId());
                    return hashMap;
                }
            };
            // DefaultRetryPolicy takes the timeout in milliseconds, a retry count and a backoff
            // multiplier. With 40000 and 0 retries there is one attempt, and a reply that takes
            // longer than 40 seconds ends in onErrorResponse.
            int socketTimeout = 40000;
            RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
            stringRequest.setRetryPolicy(policy);
            // Caching is turned off, so each fetch goes to the server rather than reusing an
            // earlier weekly ranking.
            stringRequest.setShouldCache(false);
            // The request joins the app-wide Volley queue, and doInBackground returns at once.
            AppController.getInstance().addToRequestQueue(stringRequest);
            return null;
        }

        /**
         * Volley calls this from its response listener on the main thread, which is why it can set
         * views directly. A JSONException drops the rows parsed before it and shows an error. An
         * empty "data" array adds nothing, and no branch below runs.
         */
        private void parser(String response) {

            try {
                // The reply has to be a JSON object whose "data" member is an array; a body that
                // is not such an object throws and takes the catch path.
                JSONObject jsonObject = new JSONObject(response);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                // Rows are appended to the activity-wide leaderShips list, which is cleared only
                // when a reply cannot be read, so a single getData run per activity is assumed.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject2 = jsonArray.getJSONObject(i);
                    // Every field is read with getString, so a row missing "row", "Name", "Point"
                    // or "ProfilePhoto" throws, and no row of the reply is shown.
                    leaderShips.add(new LeaderShip(jsonObject2.getString("row"), jsonObject2.getString("Name"), jsonObject2.getString("Point"), jsonObject2.getString("ProfilePhoto")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                leaderShips.clear();
                Toasty.error(LeaderActivityhafta.this, "Bir sorun oluştu lütfen tekrar deneyin", Toast.LENGTH_LONG).show();
            }
            // The last entry is the current user's own ranking
            if (leaderShips.size() == 1) {
                // With one entry, it is both the user's row and podium slot one, so the same name,
                // score and photo appear in both places.
                tMyName.setText(leaderShips.get((leaderShips.size() - 1)).getName());
                tMyPoint.setText(leaderShips.get((leaderShips.size() - 1)).getScore() + " Puan");
                tMyRank.setText(leaderShips.get((leaderShips.size() - 1)).getNumber());
                leader1Name.setText(leaderShips.get((leaderShips.size() - 1)).getName());
                leader1Rank.setText(leaderShips.get((leaderShips.size() - 1)).getScore() + " Puan");
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + leaderShips.get((leaderShips.size() - 1)).getPhoto()).into(profile1);
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + leaderShips.get((leaderShips.size() - 1)).getPhoto()).into(myProfile);
            }else if (leaderShips.size() == 2) {
                // With two entries, entry 0 fills podium slot one and entry 1 the user's row;
                // slots two and three keep their layout text.
                tMyName.setText(leaderShips.get((leaderShips.size() - 1)).getName());
                tMyPoint.setText(leaderShips.get((leaderShips.size() - 1)).getScore() + " Puan");
                tMyRank.setText(leaderShips.get((leaderShips.size() - 1)).getNumber());
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + leaderShips.get((leaderShips.size() - 1)).getPhoto()).into(myProfile);
                //PROFİL 1
                leader1Name.setText(leaderShips.get(0).getName());
                leader1Rank.setText(leaderShips.get(0).getScore() + " Puan");
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + leaderShips.get(0).getPhoto()).into(profile1);


            } else if (leaderShips.size() == 3) {
                // With three entries, entries 0 and 1 fill slots one and two and entry 2 the
                // user's row; slot three keeps its layout text.
                tMyName.setText(leaderShips.get((leaderShips.size() - 1)).getName());
                tMyPoint.setText(leaderShips.get((leaderShips.size() - 1)).getScore() + " Puan");
                tMyRank.setText(leaderShips.get((leaderShips.size() - 1)).getNumber());
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + leaderShips.get((leaderShips.size() - 1)).getPhoto()).into(myProfile);
                //PROFİL 1
                leader1Name.setText(leaderShips.get(0).getName());
                leader1Rank.setText(leaderShips.get(0).getScore() + " Puan");
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + leaderShips.get(0).getPhoto()).into(profile1);
                //PROFİL 2
                leader2Name.setText(leaderShips.get(1).getName());
                leader2Rank.setText(leaderShips.get(1).getScore() + " Puan");
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + leaderShips.get(1).getPhoto()).into(profile2);
            } else if (leaderShips.size()==4){
                // With four entries, entries 0 to 2 fill the podium and entry 3 the user's row.
                // Nothing is left between them, so no adapter is set.
                tMyName.setText(leaderShips.get((leaderShips.size() - 1)).getName());
                tMyPoint.setText(leaderShips.get((leaderShips.size() - 1)).getScore() + " Puan");
                tMyRank.setText(leaderShips.get((leaderShips.size() - 1)).getNumber());
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + leaderShips.get((leaderShips.size() - 1)).getPhoto()).into(myProfile);
                //PROFİL 1
                leader1Name.setText(leaderShips.get(0).getName());
                leader1Rank.setText(leaderShips.get(0).getScore() + " Puan");
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + leaderShips.get(0).getPhoto()).into(profile1);
                //PROFİL 2
                leader2Name.setText(leaderShips.get(1).getName());
                leader2Rank.setText(leaderShips.get(1).getScore() + " Puan");
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + leaderShips.get(1).getPhoto()).into(profile2);
                //PROFİL 3
                leader3Name.setText(leaderShips.get(2).getName());
                leader3Rank.setText(leaderShips.get(2).getScore() + " Puan");
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + leaderShips.get(2).getPhoto()).into(profile3);
            }else if (leaderShips.size()>4){
                // Podium slots read indices 0 to 2 here, before the removals below shift the list.
                tMyName.setText(leaderShips.get((leaderShips.size() - 1)).getName());
                tMyPoint.setText(leaderShips.get((leaderShips.size() - 1)).getScore() + " Puan");
                tMyRank.setText(leaderShips.get((leaderShips.size() - 1)).getNumber());
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + leaderShips.get((leaderShips.size() - 1)).getPhoto()).into(myProfile);
                //PROFİL 1
                leader1Name.setText(leaderShips.get(0).getName());
                leader1Rank.setText(leaderShips.get(0).getScore() + " Puan");
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + leaderShips.get(0).getPhoto()).into(profile1);
                //PROFİL 2
                leader2Name.setText(leaderShips.get(1).getName());
                leader2Rank.setText(leaderShips.get(1).getScore() + " Puan");
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + leaderShips.get(1).getPhoto()).into(profile2);
                //PROFİL 3
                leader3Name.setText(leaderShips.get(2).getName());
                leader3Rank.setText(leaderShips.get(2).getScore() + " Puan");
                Picasso.with(getApplicationContext()).load(AppUtils.SiteUrl + leaderShips.get(2).getPhoto()).into(profile3);
                // The grid shows only the rest, without the top three and the user's own entry
                leaderShips.remove(0);
                leaderShips.remove(0);
                leaderShips.remove(0);
                leaderShips.remove(leaderShips.size()-1);
                CustomList customList = new CustomList(leaderShips);
                // The adapter is cleared before the new one is set, so the grid drops any rows it
                // held before binding the new adapter.
                gridView.setAdapter(null);
                gridView.setAdapter(customList);

            }

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // onPostExecute runs right after doInBackground queues the request, so the dialog is
            // closed by the response and error listeners instead.

        }
    }
}
