/*
 * When online, it wires the category list and the ranked button, then posts two requests that
 * carry the stored user id. The userInfo.php reply fills AppUtils.user, the level fields and the
 * header, and the categories.php reply fills two parallel lists and the list view. Both click
 * handlers do nothing until AppUtils.user is set. Offline, a dialog offers a retry that starts
 * this screen again, and the options menu opens the other screens or outside links.
 */
package com.belnetra.lgsbilgi.UI;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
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
import com.belnetra.lgsbilgi.Models.User;
import com.belnetra.lgsbilgi.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: loads the signed-in user into AppUtils.user and lists the quiz categories.
 */
public class MainActivity extends AppCompatActivity {

    TextView tUser;
    ListView categoryList;
    /**
     * Filled by userParser and handed to the ranked quiz as extras; they are null until the user
     * reply arrives.
     */
    String levelRank, levelName, levelImage, levelPoint;
    /**
     * Kept in step: index i of both lists comes from the same reply entry, so a list position
     * picks its category id.
     */
    ArrayList<String> categoryIds = new ArrayList<>();
    ArrayList<String> categoryNames = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Views and listeners are set up only in the online branch, so tUser and categoryList stay
        // null offline.
        if (AppUtils.ethernetConnection(this)) {

            tUser = findViewById(R.id.tUser);
            categoryList = findViewById(R.id.categoryList);

            categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // A tap made before the user reply is parsed is ignored without any feedback.
                    if (AppUtils.user != null) {
                        Intent i = new Intent(MainActivity.this, QuizActivity.class);
                        i.putExtra("type", categoryIds.get(position));
                        startActivity(i);
                    }
                }
            });

            findViewById(R.id.rankedQuiz).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.user != null) {
                        Intent i = new Intent(MainActivity.this, QuizActivity.class);
                        // -1 takes the place of a category id and marks the ranked quiz, which
                        // also receives the user's level.
                        i.putExtra("type", "-1");
                        i.putExtra("levelRank", levelRank);
                        i.putExtra("levelName", levelName);
                        i.putExtra("levelImage", levelImage);
                        i.putExtra("levelPoint", levelPoint);
                        startActivity(i);
                    }
                }
            });

            // The two requests run independently and may reply in either order, because each
            // parser writes only its own fields.
            request("userInfo.php", true);
            request("categories.php", false);

        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Internet Erişimi");
            builder.setMessage("İnternet erişiminde bir problem olabilir...");
            builder.setNegativeButton("Tamam !", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Starts a fresh MainActivity on top of this one, and that instance repeats
                    // the connectivity check.
                    Intent intent = new Intent(MainActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            });
            builder.show();
        }
    }

    /**
     * Posts to BaseUrl plus page, and isUser picks the parser. The reply must be a JSON object
     * with a data array; otherwise the error is only printed and the screen stays as it was, while
     * network or HTTP failures show the error text in a toast.
     */
    private void request(String page, final boolean isUser) {
        StringRequest strReq = new StringRequest(Request.Method.POST, AppUtils.BaseUrl + page, new Response.Listener<String>() {
            public void onResponse(String response) {
                try {
                    JSONArray data = new JSONObject(response).getJSONArray("data");
                    if (isUser) {
                        userParser(data);
                    } else {
                        categoryParser(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toasty.error(MainActivity.this, error.toString(), Toast.LENGTH_LONG).show();
            }
        }) {
            protected Map<String, String> getParams() {
                // Runs when Volley builds the body. getUserId gives an empty string when no user
                // row is stored, and the server then gets an empty UserId.
                Database helper = new Database(getApplicationContext());
                Map<String, String> params = new HashMap<String, String>();
                params.put("UserId", helper.getUserId());
                return params;
            }
        };
        // 40-second timeout and no retries, so each POST goes out at most once.
        strReq.setRetryPolicy(new DefaultRetryPolicy(40000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        strReq.setShouldCache(false);
        AppController.getInstance().addToRequestQueue(strReq);
    }

    private void userParser(JSONArray data) throws JSONException {
        // Only the first entry is read. An empty array throws here, the catch in onResponse takes
        // it, and AppUtils.user is left unchanged.
        JSONObject jObject = data.getJSONObject(0);
        AppUtils.user = new User(jObject.getString("GoldAmount"), jObject.getString("WatcherJoker"),
                jObject.getString("FiftyJoker"), jObject.getString("ChangeJoker"), jObject.getString("IsRemoveAds"));
        levelRank = jObject.getString("LevelRank");
        levelName = jObject.getString("LevelName");
        levelImage = jObject.getString("LevelImage");
        levelPoint = jObject.getString("LevelPoint");
        // For Name A, level name L and gold 90, the header reads A - L - 90 Altın.
        tUser.setText(jObject.getString("Name") + " - " + levelName + " - " + AppUtils.user.getGoldAmount() + " Altın");
    }

    private void categoryParser(JSONArray data) throws JSONException {
        // The lists start empty for each activity and onCreate sends one categories request, so
        // each entry is added once.
        for (int i = 0; i < data.length(); i++) {
            categoryIds.add(data.getJSONObject(i).getString("Id"));
            categoryNames.add(data.getJSONObject(i).getString("Name"));
        }
        categoryList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, categoryNames));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_banner, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each known id starts its target and returns true; home stacks a new MainActivity, and
        // the outside links come from string resources.
        int id = item.getItemId();
        if (id == R.id.action_home) {
            startActivity(new Intent(this, MainActivity.class));
            return true;
        }
        if (id == R.id.action_youtube) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.youtube))));
            return true;
        }
        if (id == R.id.action_share) {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.market2));
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, "Uygulamayı Paylaş"));
            return true;
        }
        if (id == R.id.action_more) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.developer))));
            return true;
        }
        if (id == R.id.action_rate) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.market))));
            return true;
        }
        if (id == R.id.profil) {
            startActivity(new Intent(this, ProfileActivity.class));
            return true;
        }
        // The ranking item opens LeaderActivityhafta.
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
        // Ids not matched above go to the default handling.
        return super.onOptionsItemSelected(item);
    }
}
