package com.belnetra.lgsbilgi;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.Window;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.belnetra.lgsbilgi.Models.User;

public class AppUtils {

    // The backend's root; the system property lgsbilgi.server points it at another address.
    public static String BaseUrl = System.getProperty("lgsbilgi.server", "http://localhost:8080/");
    // Profile photo and level image paths are joined to this root.
    public static String SiteUrl = BaseUrl;
    /**
     * Set by MainActivity from the userInfo reply and null until then; screens check it before
     * using the user's data.
     */
    public static User user;

    /**
     * Any active network that reports connected counts; with no active network this returns false
     * instead of failing.
     */
    public static boolean ethernetConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static Typeface getQuickSandMedium(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Quicksand-Medium.ttf");
    }

    public static Typeface getBalooBhai(Context context) {
        return Typeface.createFromAsset(context.getAssets(), "fonts/BalooBhai-Regular.ttf");
    }

    /**
     * A square loading dialog a third of the screen width on each side. It can't be cancelled, so
     * the caller must dismiss it. The context must be a LifecycleOwner, or the cast below throws.
     */
    public static Dialog dialog(Context context, DisplayMetrics metrics) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.setCancelable(false);
        dialog.getWindow().setLayout(metrics.widthPixels / 3, metrics.widthPixels / 3);
        // The screens close this dialog when their reply arrives, which can be after the screen is
        // destroyed (a rotation). It closes with the screen, so that later dismiss touches no
        // window that is gone.
        ((LifecycleOwner) context).getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    dialog.dismiss();
                }
            }
        });
        return dialog;
    }
}
