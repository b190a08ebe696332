// Stand-in for Google Mobile Ads' initialization status, which the app receives but never reads.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
