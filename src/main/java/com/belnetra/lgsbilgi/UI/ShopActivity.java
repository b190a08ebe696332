/*
 * Shop menu whose one wired button, jokerShop, opens JokerPurchaseActivity; it reads no user or
 * server data itself.
 */
package com.belnetra.lgsbilgi.UI;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.belnetra.lgsbilgi.R;

public class ShopActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop);

        findViewById(R.id.jokerShop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts on top of this screen without finishing it.
                startActivity(new Intent(ShopActivity.this, JokerPurchaseActivity.class));
            }
        });
    }
}
