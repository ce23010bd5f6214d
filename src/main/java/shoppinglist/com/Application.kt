/*
 * Sets up app-wide services when the process starts, and keeps static access to the app's
 * SharedPreferences through the companion object. onCreate runs in a fixed order: it stores the
 * application context and loads Prefs, initializes ads, creates an AppOpenManager only for users
 * who have not purchased, asks Firebase for a messaging token, picks the night mode and publishes
 * the instance. Last, it writes the settings XML defaults and stores the default SharedPreferences
 * in sp. Every companion accessor dereferences sp (and some also context) with !!, so none may run
 * before onCreate has assigned them. If they are still null, the accessor throws a
 * NullPointerException. Setters use apply(), which updates the in-memory values at once and writes
 * to disk in the background.
 */
package shoppinglist.com

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.os.Build
import android.provider.Settings
import android.util.Log

import androidx.appcompat.app.AppCompatDelegate
import androidx.multidex.MultiDexApplication
import androidx.preference.PreferenceManager

import com.google.android.gms.ads.MobileAds
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging

import shoppinglist.com.admobstuff.AppOpenManager
import shoppinglist.com.einkaufsliste.R
import shoppinglist.utilskotlin.Prefs

/**
 * Silences deprecation warnings for every member of the class.
 */
@Suppress("DEPRECATION")
class Application : MultiDexApplication() {
    /**
     * Stays null when the purchase flag is set, so no app-open manager is held in that case.
     */
    private var appOpenManager: AppOpenManager? = null
    private var fcm_id: String? = null
    /**
     * Assigned at the start of onCreate, before isPurchased and nightDayMode are read; touching it
     * earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var prefs: Prefs

    override fun onCreate() {
        super.onCreate()
        // Stored first so that companion helpers that resolve resources or string keys through
        // context work once onCreate is under way.
        context = applicationContext
        prefs = Prefs(this)
        MobileAds.initialize(this) {}
        if (!prefs.isPurchased()) {
            // The ad manager is built only when Prefs reports no purchase.
            appOpenManager = AppOpenManager(this)
        }
        // The default FirebaseApp must exist before FirebaseMessaging.getInstance() below can be
        // called.
        FirebaseApp.initializeApp(this)
        // The token request is asynchronous, so the listener runs some time after onCreate
        // returns. The rest of startup does not wait for it.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                // On failure the exception is logged under TAG and the listener returns without
                // reading the result.
                Log.w(TAG, "Fetching FCM registration token failed", task.exception)
                return@addOnCompleteListener
            }
            val token = task.result
        }
        // If the night-mode flag is set, dark mode is forced regardless of system settings.
        // Otherwise the mode depends on the API level.
        if (prefs.nightDayMode) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES)
        } else {
            // API 28 and lower have no system-wide dark theme, so dark mode follows battery saver
            // there. API 29 and up follow the system theme setting.
            if (Build.VERSION.SDK_INT <= 28) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY)
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
            }
        }
        FirebaseApp.initializeApp(this)
        // Published after the services above are initialized. The companion getter is
        // synchronized.
        instance = this

        //initializing default preferences from xml for the preference screen
        try {
            // With readAgain false, the XML defaults are applied only if they have not been
            // applied before, so values the user has already saved are not overwritten.
            PreferenceManager.setDefaultValues(this, R.xml.settings, false)
            // Every companion getter and setter below reads through this reference. If
            // setDefaultValues throws, the exception is swallowed, this line is skipped and sp
            // stays null.
            sp = PreferenceManager.getDefaultSharedPreferences(this)
        } catch (e: Exception) {
        }
    }

    companion object {
        val TAG: String = "Application"
        /**
         * Holds the application context rather than an Activity. It is set only in onCreate.
         */
        private var context: Context? = null
        /**
         * The getter is synchronized on the companion object, and the private setter lets only
         * this class assign the instance.
         */
        @get:Synchronized
        var instance: Application? = null
            private set
        /**
         * Null until onCreate reaches the assignment inside the try block.
         */
        var sp: SharedPreferences? = null
        /**
         * Unlike most constants here, this is a stored value, not a preference key.
         */
        const val DEFAULT_VIEW: String = "0"
        const val DEFAULT_SORT: String = "default_sort"
        const val DEFAULT_SORT_CATEGORIES: String = "sorting_key_categories"
        const val DEFAULT_SORT_CATEGORY: String = "default_sort_category"
        const val INIT_VIEW: String = "init_view"
        const val TIME_FORMAT: String = "time_format"
        /**
         * Also a value rather than a key.
         */
        const val DEFAULT_DATE_FORMAT: String = "3"
        const val FORMAT_DATESTRING: String = "formatted_datestring"
        const val CURRENCY_SIGN: String = "app_currencysign"
        const val SEPARATOR: String = "seperator_pref"
        const val UPDATE_DATE_NOTEEDIT: String = "updatedate_pref"
        const val STARTAPP: String = "startapp"
        const val STARTAPP_KEYWORD: String = "startapp_keyword"
        const val STARTAPP_RINGTONE: String = "startapp_ringtone"
        const val FULL_SMS: String = "full_sms"

        //Confirm STUFF
        const val CONFIRM_PREF: String = "confirm_pref"
        const val CONFIRM_SMS: String = "confirm_sms"
        const val SMS_CONFIRM_KEYWORD: String = "confirm_sms_keyword"
        const val SMS_CONFIRM_TEXT: String = "confirm_sms_text"
        const val CONFIRM_SMSTOMAIL: String = "confirm_smstomail"
        const val SMSTOMAIL_KEYWORD: String = "smstomail_keyword"

        //Categories At Start
        const val CATEGORIES_ONSTARTUP: String = "activate_categories_start"
        const val CATEGORY_ID: String = "category_id"
        const val CATEGORY_NAME: String = "category_name"
        const val CAMERA_PIC: String = "cam_pic"

        //Day Night Switch
        const val IS_DAY_NIGHT_ACTIVE: String = "activate_daynight"
        const val IS_DAY_NIGHT_AUTOMATIC_ACTIVE: String = "activate_automaticdaynight"

        //CUSTOM BACKGROUND IMAGES
        const val CUSTOM_BACKGROUND_IMAGES: String = "customimagebackground"

        //Show Images
        const val ACTIVATE_SHOW_IMAGES: String = "activate_show_image"

        //color switch
        const val GET_TITLECOLOR: String = "cpns"
        const val GET_CONTENTCOLOR: String = "cpncontent"
        const val GET_DATECOLOR: String = "cpndate"
        const val COLORS_ACTIVATED: String = "activate_colors"
        const val SHOW_TIME_AFTER_DATE: String = "activate_show_time"
        const val ALARM_24HOUR: String = "alarm_24hour"
        const val APP_PASSWORD: String = "app_password"
        const val RINGTONE_PREF: String = "ringtone_pref"
        const val VIBRATE_PREF: String = "vibrate_pref"
        const val PASSWORD_PICTURE: String = "password_picturekey"
        const val DEFAULT_FILTERKEYWORD: String = "default_filterkeyword"
        const val SMS_ACTIVE: String = "smssave_pref"
        const val SMS_KEYWORD: String = "smssave_keyword"
        const val SMS_NOTIFY: String = "smsnotification_pref"

        //AUTOLINK STUFF
        const val AUTOLINK_ACTIVE: String = "activate_auto_link"
        const val GET_AUTOLINKCOLOR: String = "cpnautolinkcolor"

        const val USE_DEFAULT: String = "use_default"
        const val GET_CAATEGORYTITLECOLOR: String = "cpncategorytitlecolor"

        //PDF STUFF
        const val GET_PDF_OWNER_PASSWORD: String = "pdf_ownerpassword"
        const val GET_PDF_USER_PASSWORD: String = "pdf_userpassword"
        const val GET_PDF_PAPERSIZE: String = "pdf_papersize"
        const val GET_PDF_FONTSIZE: String = "pdf_fontzsize"

        const val FIRST_LETTER_CAPITAL: String = "activate_first_letter_capital"
        const val FONT_ACTIVE: String = "activate_font_pref"
        const val FONT_SIZE: String = "font_size"
        /**
         * Kept as a string because FONT_SIZE is stored as a string, and getFontSize parses it.
         */
        const val DEFAULT_FONT_SIZE: String = "18"

        //SMS
        const val DRAFT_MSG: String = "draft_msg"

        /**
         * Resolves resources through the saved application context, so it throws if called before
         * onCreate.
         */
        val resourcesStatic: Resources
            get() = context!!.resources

        /**
         * When nothing is saved, falls back to a day.month.year pattern with two-digit day and
         * month and a four-digit year.
         */
        @JvmStatic
        var formattedDate: String?
            get() {
                return sp!!.getString(FORMAT_DATESTRING, "dd.MM.yyyy")
            }
            set(fdate) {
                sp!!.edit().putString(FORMAT_DATESTRING, fdate).apply()
            }

        /**
         * The key comes from a string resource rather than a constant, so renaming that resource
         * changes which stored value is read. The default is true.
         */
        @JvmStatic
        fun getShowCheckBox(): Boolean {
            return sp!!.getBoolean(
                context!!.getString(R.string.user_preference_show_check_box),
                true
            )
        }

        @JvmStatic
        fun getShowQuantity(): Boolean {
            return sp!!.getBoolean(
                context!!.getString(R.string.user_preference_show_quantity),
                true
            )
        }

        @JvmStatic
        fun getShowUnitValue(): Boolean {
            return sp!!.getBoolean(
                context!!.getString(R.string.user_preference_show_unit_value),
                true
            )
        }

        /**
         * Returns an empty string when nothing is saved under the resource-defined key.
         */
        @JvmStatic
        fun getItemListCheckedOrdenation(): String? {
            return sp!!.getString(
                context!!.getString(R.string.user_preference_ordenation_checked_list),
                ""
            )
        }

        @JvmStatic
        fun getItemListAlphabeticalOrdenation(): String? {
            return sp!!.getString(
                context!!.getString(R.string.user_preference_ordenation_alphabetical_list),
                ""
            )
        }

        @JvmStatic
        var currencySign: String?
            get() {
                return sp!!.getString(CURRENCY_SIGN, "\u20ac")
            }
            set(currency) {
                sp!!.edit().putString(CURRENCY_SIGN, currency).apply()
            }
        /**
         * The default is the two-character string ".,"; the setter stores whatever string it is
         * given.
         */
        var separator: String?
            get() = sp!!.getString(SEPARATOR, ".,")
            set(separator) {
                sp!!.edit().putString(SEPARATOR, separator).apply()
            }

        fun getSmsActive(): Boolean {
            return sp!!.getBoolean(SMS_ACTIVE, false)
        }

        fun isUpdateDateByNoteEdit(): Boolean {
            return sp!!.getBoolean(UPDATE_DATE_NOTEEDIT, false)
        }

        fun setUpdateDateByNoteEdit(updatedate: Boolean) {

            sp!!.edit().putBoolean(UPDATE_DATE_NOTEEDIT, updatedate).apply()
        }

        fun getSmsKeyword(): String? {
            return sp!!.getString(SMS_KEYWORD, "")
        }

        fun getSmsNotify(): Boolean {
            return sp!!.getBoolean(SMS_NOTIFY, false)
        }

        /**
         * Empty string when unset. The value is kept as plain text in SharedPreferences.
         */
        var pdfOwnerPassword: String?
            get() = sp!!.getString(GET_PDF_OWNER_PASSWORD, "")
            set(pw) {
                sp!!.edit().putString(GET_PDF_OWNER_PASSWORD, pw).apply()
            }
        /**
         * Stored as a string; "A4" when unset.
         */
        var pdfPapersize: String?
            get() = sp!!.getString(GET_PDF_PAPERSIZE, "A4")
            set(pw) {
                sp!!.edit().putString(GET_PDF_PAPERSIZE, pw).apply()
            }
        var pdfUserPassword: String?
            get() = sp!!.getString(GET_PDF_USER_PASSWORD, "")
            set(pw) {
                sp!!.edit().putString(GET_PDF_USER_PASSWORD, pw).apply()
            }

        /**
         * Also a string, "12" by default; callers do any parsing.
         */
        var pdfFontsize: String?
            get() = sp!!.getString(GET_PDF_FONTSIZE, "12")
            set(size) {
                sp!!.edit().putString(GET_PDF_FONTSIZE, size).apply()
            }
        @JvmStatic
        var customBackgroundImages: String?
            get() = sp!!.getString(CUSTOM_BACKGROUND_IMAGES, "")
            set(pic) {
                sp!!.edit().putString(CUSTOM_BACKGROUND_IMAGES, pic).apply()
            }

        /**
         * Declared nullable but never returns null, because getBoolean yields a primitive with
         * default false.
         */
        fun getActivateShowImages(): Boolean? {
            return sp!!.getBoolean(ACTIVATE_SHOW_IMAGES, false)
        }

        /**
         * Passing null throws a NullPointerException at the !! before anything is written.
         */
        fun setActivateShowImages(showimage: Boolean?) {
            sp!!.edit().putBoolean(ACTIVATE_SHOW_IMAGES, showimage!!).apply()
        }

        fun getCategoriesOnStart(): Boolean {
            return sp!!.getBoolean(CATEGORIES_ONSTARTUP, false)
        }

        fun getFirstLetterCapital(): Boolean {
            return sp!!.getBoolean(FIRST_LETTER_CAPITAL, false)
        }

        fun isDayNightActive(): Boolean {
            return sp!!.getBoolean(IS_DAY_NIGHT_ACTIVE, false)
        }

        fun setDayNightActive(active: Boolean) {
            sp!!.edit().putBoolean(IS_DAY_NIGHT_ACTIVE, active).apply()
        }

        fun isDayNightAutomaticActive(): Boolean {
            return sp!!.getBoolean(IS_DAY_NIGHT_AUTOMATIC_ACTIVE, false)
        }

        fun setDayNightAutomaticActive(activeauto: Boolean) {
            sp!!.edit().putBoolean(IS_DAY_NIGHT_AUTOMATIC_ACTIVE, activeauto).apply()
        }

        /**
         * Returns 0 when no category has been saved.
         */
        fun getCategoryID(): Long {
            return sp!!.getLong(CATEGORY_ID, 0)
        }

        fun setCategoryID(catid: Long) {
            sp!!.edit().putLong(CATEGORY_ID, catid).apply()
        }

        fun getCategoryName(): String? {
            return sp!!.getString(CATEGORY_NAME, "")
        }

        fun setCategoryName(category: String?) {
            sp!!.edit().putString(CATEGORY_NAME, category).apply()
        }

        fun getCameraPic(): String? {
            return sp!!.getString(CAMERA_PIC, "")
        }

        fun setCameraPic(pic: String?) {
            sp!!.edit().putString(CAMERA_PIC, pic).apply()
        }

        /**
         * All the color getters return an int color, or 0 when nothing has been saved.
         */
        fun getAutoLinkColor(): Int {
            return sp!!.getInt(GET_AUTOLINKCOLOR, 0)
        }

        fun getCategoryTitleColor(): Int {
            return sp!!.getInt(GET_CAATEGORYTITLECOLOR, 0)
        }

        fun getTitleColor(): Int {
            return sp!!.getInt(GET_TITLECOLOR, 0)
        }

        fun getContentColor(): Int {
            return sp!!.getInt(GET_CONTENTCOLOR, 0)
        }

        fun getDateColor(): Int {
            return sp!!.getInt(GET_DATECOLOR, 0)
        }

        fun getActivatedColors(): Boolean {
            return sp!!.getBoolean(COLORS_ACTIVATED, false)
        }

        @JvmStatic
        fun getShowTimeAfterDate(): Boolean {
            return sp!!.getBoolean(SHOW_TIME_AFTER_DATE, false)
        }

        @JvmStatic
        fun getAlarm24(): Boolean {
            return sp!!.getBoolean(ALARM_24HOUR, true)
        }

        fun getFontActive(): Boolean {
            return sp!!.getBoolean(FONT_ACTIVE, false)
        }

        fun getUserPassword(): String? {
            return sp!!.getString(APP_PASSWORD, "")
        }

        fun setUserPassword(password: String?) {
            sp!!.edit().putString(APP_PASSWORD, password).apply()
        }

        /**
         * Unlike most flags here, auto-linking defaults to on.
         */
        fun getAutoLinkActive(): Boolean {
            return sp!!.getBoolean(AUTOLINK_ACTIVE, true)
        }

        /**
         * When unset, falls back to the string form of the system default notification URI.
         */
        @JvmStatic
        fun getRingtone(): String? {
            return sp!!.getString(
                RINGTONE_PREF,
                Settings.System.DEFAULT_NOTIFICATION_URI.toString()
            )
        }

        @JvmStatic
        fun setRingtone(ringtone: String?) {
            sp!!.edit().putString(RINGTONE_PREF, ringtone).apply()
        }

        /**
         * Vibration defaults to on.
         */
        fun isVibrate(): Boolean {
            return sp!!.getBoolean(VIBRATE_PREF, true)
        }

        fun getPasswordPicture(): String? {
            return sp!!.getString(PASSWORD_PICTURE, "")
        }

        fun setPasswordPicture(passwordPicture: String?) {
            sp!!.edit().putString(PASSWORD_PICTURE, passwordPicture).apply()
        }

        fun getDefaultFilterkeyword(): String? {
            return sp!!.getString(DEFAULT_FILTERKEYWORD, "")
        }

        fun getSmsConfirmKeyword(): String? {
            return sp!!.getString(SMS_CONFIRM_KEYWORD, "")
        }

        fun getSmsConfirmText(): String? {
            return sp!!.getString(SMS_CONFIRM_TEXT, "")
        }

        fun getSmstomailKeyword(): String? {
            return sp!!.getString(SMSTOMAIL_KEYWORD, "")
        }

        fun getStartappRingtone(): String? {
            return sp!!.getString(STARTAPP_RINGTONE, "")
        }

        fun getStartappKeyword(): String? {
            return sp!!.getString(STARTAPP_KEYWORD, "")
        }

        /**
         * Defaults to true, whereas the other SMS-related flags default to false.
         */
        fun showFullText(): Boolean {
            return sp!!.getBoolean(FULL_SMS, true)
        }

        fun getStartpp(): Boolean {
            return sp!!.getBoolean(STARTAPP, false)
        }

        fun showConfirmSMS(): Boolean {
            return sp!!.getBoolean(CONFIRM_SMS, false)
        }

        fun SmStoMail(): Boolean {
            return sp!!.getBoolean(CONFIRM_SMSTOMAIL, false)
        }

        /**
         * All three sort getters default to 1 and store plain ints. Their meaning is decided by
         * the callers.
         */
        fun getDefaultSort(): Int {
            return sp!!.getInt(DEFAULT_SORT, 1)
        }

        fun setDefaultSort(sort: Int) {
            sp!!.edit().putInt(DEFAULT_SORT, sort).apply()
        }

        fun getDefaultSortCategories(): Int {
            return sp!!.getInt(DEFAULT_SORT_CATEGORIES, 1)
        }

        fun setDefaultSortCategories(sort: Int) {
            sp!!.edit().putInt(DEFAULT_SORT_CATEGORIES, sort).apply()
        }

        fun getDefaultSortCategory(): Int {
            return sp!!.getInt(DEFAULT_SORT_CATEGORY, 1)
        }

        fun setDefaultSortCategory(sort: Int) {
            sp!!.edit().putInt(DEFAULT_SORT_CATEGORY, sort).apply()
        }

        /**
         * Reads the TIME_FORMAT key as a boolean, true when unset.
         */
        @JvmStatic
        fun is24Hours(): Boolean {
            return sp!!.getBoolean(TIME_FORMAT, true)
        }

        /**
         * Parses the stored string into a float: the default "18" gives 18.0f. A non-numeric
         * stored value throws NumberFormatException.
         */
        fun getFontSize(): Float {
            val string = sp!!.getString(FONT_SIZE, DEFAULT_FONT_SIZE)
            return string!!.toFloat()
        }

        /**
         * Zero and negative sizes are ignored and leave the old value in place. For example, 16f
         * is stored as "16.0" and read back as 16.0f.
         */
        fun setFontSize(size: Float) {
            if (size > 0) {
                sp!!.edit().putString(FONT_SIZE, size.toString()).apply()
            }
        }
    }
}
