/*
 * When online, it posts to news.php and lists each entry's Title and Text as a two-line row.
 * Offline, a dialog sends the user to MainActivity.
 */
package com.belnetra.lgsbilgi.UI;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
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
import com.belnetra.lgsbilgi.R;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        if (AppUtils.ethernetConnection(this)) {
            // No getParams override, so this POST carries no UserId.
            StringRequest strReq = new StringRequest(Request.Method.POST, AppUtils.BaseUrl + "news.php", new Response.Listener<String>() {
                public void onResponse(String response) {
                    // The list is built inside the reply and the adapter is set after the catch,
                    // so a parse error still shows every row read before it; if the third entry
                    // lacks Text, the first two appear.
                    ArrayList<String> news = new ArrayList<>();
                    try {
                        JSONArray data = new JSONObject(response).getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            news.add(data.getJSONObject(i).getString("Title") + "\n" + data.getJSONObject(i).getString("Text"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    ((ListView) findViewById(R.id.newsList)).setAdapter(new ArrayAdapter<>(NewsActivity.this, android.R.layout.simple_list_item_1, news));
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure only the toast shows, and the list gets no adapter.
                    Toasty.error(NewsActivity.this, error.toString(), Toast.LENGTH_LONG).show();
                }
            });
            // 40-second timeout with no retries, and no cached reply is used, so each opening
            // sends a new request.
            strReq.setRetryPolicy(new DefaultRetryPolicy(40000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            strReq.setShouldCache(false);
            AppController.getInstance().addToRequestQueue(strReq);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Internet Erişimi");
            builder.setMessage("İnternet erişiminde bir problem olabilir...");
            builder.setNegativeButton("Tamam !", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // The new MainActivity runs its own connectivity check, and this screen is not
                    // finished.
                    startActivity(new Intent(NewsActivity.this, MainActivity.class));
                }
            });
            builder.show();
        }
    }
}
