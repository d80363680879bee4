/*
 * Holds app-wide constants and a static reference to the application context. The reference is
 * captured in onCreate, so static helpers such as getContext, getResource and getAndroidID can
 * reach system services without being handed a Context. Those helpers depend on onCreate having
 * run first, because the stored context is null until then. Analytics trackers are created lazily
 * and cached per GATrackerName. getLang turns the default locale into an upper-case language code.
 */
package com.welvabex.brainchampion;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Locale;

public class App extends Application {

    public static final String TAG = "Brainchampion";
    public static final boolean DEBUG = true;
    public static final String distrib = "1";
    public static final String isPaid = "0";

    public static final String URL_APP = "market://details?id=com.welvabex.brainchampion";
    public static final String URL_HELP = "file:///android_asset/hlp/info.html";
    public static final String URL_CONTACT = "https://www.brainchampion.net/Contact";
    /** The game's server: the stand-in in stubs/server on this machine. */
    public static final String URL_SERVER = "http://127.0.0.1:8089/";

    public static final String CLIENT_SOURCE = "10";
    public static final String ONAME_ROUND_ID = "round_id";

    public static final String DEFAULT_FONT_NORMAL = "fonts/RobotoCondensed-Regular.ttf";
    public static final String DEFAULT_FONT_LIGHT = "fonts/RobotoCondensed-Light.ttf";
    public static final String DEFAULT_FONT_BOLD = "fonts/RobotoCondensed-Bold.ttf";

    /**
     * Static so that code without a Context can use it; set once in onCreate. The application
     * context lives as long as the process, so holding it does not keep any activity in memory.
     */
    private static Context context;		// application context
    /**
     * Cache of trackers keyed by name; it is only touched inside the synchronized getTracker, so
     * each name gets one tracker per process.
     */
    HashMap<GATrackerName, Tracker> mTrackers = new HashMap<GATrackerName, Tracker>();

    public static Context getContext() {
        return context;
    }
    public static Resources getResource() {return context.getResources();}
    @Override
    public void onCreate() {
        super.onCreate();
        // Must run before any static helper is used, since getContext returns null until this
        // assignment.
        App.context = getApplicationContext();
    }
    public static String getAndroidID() {
        // Reads the secure setting android_id through the content resolver; calling this before
        // onCreate fails with a NullPointerException because getContext is still null.
        return Settings.Secure.getString(App.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
    /**
     * Get distribution id.
     */
    public static String getDistrib() {
        return App.distrib;
    }

    public String getVersionText()
    {
        // Stays empty if the package lookup fails, so the text is still returned, just without a
        // version.
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "Brainchampion, version " + versionName;
    }
    /**
     * Log the SHA hash of each app signature.
     */
    public void getAppKeyHash() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                // A fresh digest for each signature, so the hashes of several signatures never
                // mix.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT ends the encoded text with a line break.
                String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.e("Hash key", keyHash);
            }
        } catch (PackageManager.NameNotFoundException e1) {

        } catch (NoSuchAlgorithmException e) {

        }
    }
    /**
     * Synchronized so that two threads asking for the same name at once cannot create two
     * trackers. Every name is built from the same R.xml.app_tracker configuration, so the enum
     * only separates cache entries, not settings.
     */
    synchronized public Tracker getTracker(GATrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            Tracker t = analytics.newTracker(R.xml.app_tracker);
            mTrackers.put(trackerId, t);

        }
        return mTrackers.get(trackerId);
    }
    /**Returns 2 letters defined current language ISO code.**/
    public static String getLang() {
        // Example: a Czech default locale has language "cs", which upper-cases to "CS" and is then
        // replaced by "CZ"; German "de" returns "DE".
        String result = Locale.getDefault().getLanguage().toUpperCase();
        if ( Locale.getDefault().getLanguage().toUpperCase().equalsIgnoreCase("CS") )
            result = "CZ";
        return result;
    }
}
