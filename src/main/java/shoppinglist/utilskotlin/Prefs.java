package shoppinglist.utilskotlin;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import shoppinglist.com.Application;

/**
 * The app's stored state: purchase flags, trial count, reward coins, advertising id, the sync
 * document, the list order and the day/night switch. Everything lives in the default shared
 * preferences, beside the settings screen's values, so the settings that share a key with a value
 * here (the day/night switch, the default sort of Application) are one value.
 */
public class Prefs {
    private static final String PURCHASED = "is_purchased";
    private static final String ONE_TIME_PURCHASE = "one_time_purchase";
    private static final String SUBSCRIPTION_PURCHASE = "subscription_purchase";
    private static final String REWARD_COINS = "reward_coins";
    public static final String DEMO_APP_COUNT = "demo_app_count";
    private static final int DEFAULT_DEMO_APP_COUNT = 10;
    private static final String NIGHT_DAY_MODE = "activate_daynight_pref";
    private static final String AD_ID_VALUE = "ad_id_value";
    private static final String SYNC_URI = "sync_uri";

    private final SharedPreferences sp;

    public Prefs(Context context) {
        sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isPurchased() {
        return sp.getBoolean(PURCHASED, false);
    }

    public void setPurchased(boolean purchased) {
        sp.edit().putBoolean(PURCHASED, purchased).apply();
    }

    public boolean getOneTimePurchase() {
        return sp.getBoolean(ONE_TIME_PURCHASE, false);
    }

    public void setOneTimePurchase(boolean purchased) {
        sp.edit().putBoolean(ONE_TIME_PURCHASE, purchased).apply();
    }

    public boolean getSubscriptionPurchase() {
        return sp.getBoolean(SUBSCRIPTION_PURCHASE, false);
    }

    public void setSubscriptionPurchase(boolean purchased) {
        sp.edit().putBoolean(SUBSCRIPTION_PURCHASE, purchased).apply();
    }

    public int getRewardCoins() {
        return sp.getInt(REWARD_COINS, 0);
    }

    public void setRewardCoins(int coins) {
        sp.edit().putInt(REWARD_COINS, coins).apply();
    }

    /** The opens left in the trial. */
    public Integer getDemoAppCount() {
        return sp.getInt(DEMO_APP_COUNT, DEFAULT_DEMO_APP_COUNT);
    }

    public void setDemoAppCount(Integer count) {
        sp.edit().putInt(DEMO_APP_COUNT, count).apply();
    }

    /** The settings screen's day/night switch. */
    public boolean getNightDayMode() {
        return sp.getBoolean(NIGHT_DAY_MODE, false);
    }

    public String getAdIdValue() {
        return sp.getString(AD_ID_VALUE, "");
    }

    public void setAdIdValue(String adId) {
        sp.edit().putString(AD_ID_VALUE, adId).apply();
    }

    public String getSyncUri() {
        return sp.getString(SYNC_URI, null);
    }

    public void setSyncUri(String uri) {
        sp.edit().putString(SYNC_URI, uri).apply();
    }

    /** The index in R.array.choose_sorting; the same value as Application's default sort. */
    public int getDefaultSort() {
        return sp.getInt(Application.DEFAULT_SORT, 1);
    }

    public void setDefaultSort(int sort) {
        sp.edit().putInt(Application.DEFAULT_SORT, sort).apply();
    }
}
