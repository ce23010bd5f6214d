/*
 * Runs the app's start screen: a list of saved shopping lists with a navigation drawer, an options
 * menu and a floating add button, plus the ad, purchase, consent and permission handling around
 * it. onCreate wires up the views, the billing helpers and the preference stores, uses
 * prefs.isPurchased and CheckConsent to decide whether banner and interstitial ads are prepared,
 * and starts the storage or notification permission flow. onResume re-reads purchase state,
 * reattaches the list click listeners that onItemClick detaches, and reloads the list through
 * refreshListView, which also shows or hides the empty-list placeholder. Opening or adding a list
 * advances a counter kept in the "Interstitad" preferences, which shows an interstitial on every
 * fourth such action. Unpurchased users whose ads are not serving get a coin-limited trial dialog
 * instead.
 */
package shoppinglist.com.checklist

import android.app.AlarmManager
import android.app.Dialog
import android.app.PendingIntent
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.GravityCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.databinding.DataBindingUtil
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.SkuDetails
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import com.github.javiersantos.materialstyleddialogs.enums.Style
import com.google.android.material.button.MaterialButton
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.kobakei.ratethisapp.RateThisApp
import com.squareup.picasso.Picasso

import `in`.myinnos.inappupdate.InAppUpdate

import io.github.tonnyl.whatsnew.WhatsNew
import io.github.tonnyl.whatsnew.item.WhatsNewItem
import io.github.tonnyl.whatsnew.util.PresentationOption

import java.util.Locale

import shoppinglist.com.ImpressumPolicyFragment
import shoppinglist.com.PrivacyPolicyFragment
import shoppinglist.com.SetPreferenceActivity
import shoppinglist.com.admobstuff.AdmobAdsAdaptive
import shoppinglist.com.admobstuff.GetAdInfo
import shoppinglist.com.admobstuff.InterstitAdvertising
import shoppinglist.com.bean.ShoppingList
import shoppinglist.com.billing.BillingHelperOneTime
import shoppinglist.com.billing.BillingHelperSubscriptionSubsPref
import shoppinglist.com.billing.BillingHelperSubscriptionSubsPrefMultiSKUS
import shoppinglist.com.billing.PriceInfo
import shoppinglist.com.configs.ConstantValues
import shoppinglist.com.constentstuff.CheckConsent
import shoppinglist.com.currencyconverter.MainActivityCurrency
import shoppinglist.com.dao.ShoppingListDAO
import shoppinglist.com.discountcalc.DiscountCalcActivity
import shoppinglist.com.einkaufsliste.R
import shoppinglist.com.einkaufsliste.databinding.ActivityMainBinding
import shoppinglist.com.einkaufsliste.databinding.ConsentDialogLayoutBinding
import shoppinglist.com.gdrivenew.SettingsActivityGdrive
import shoppinglist.com.premiumversion.SubscriptionActivityMulti
import shoppinglist.com.utils.ConnectionDetector
import shoppinglist.com.vansadapt.ShoppingListCursorAdapter
import shoppinglist.com.vansdialog.CustomDialogShoppingListOptions
import shoppinglist.com.vansexception.VansException
import shoppinglist.com.vansintent.CustomIntentOutside
import shoppinglist.utilskotlin.DayNightTools
import shoppinglist.utilskotlin.Permissions
import shoppinglist.utilskotlin.Prefs

@Suppress("DEPRECATION")
class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
    AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DialogInterface.OnDismissListener,
    View.OnClickListener, PriceInfo {
    /**
     * Only read and written through getCd and setCd; nothing in this class assigns it otherwise.
     */
    private var cd: ConnectionDetector? = null

    // a boolean to check internet connection
    private var isInternetPresent = false
    /**
     * Initialized only in onCreate when prefs.isPurchased is false. Every later use sits behind a
     * !prefs.isPurchased test or on a path reached only through one (the trial dialog and
     * customdialog), so a purchased start never touches it.
     */
    private lateinit var checkConsent: CheckConsent

    private val opendrawerstart: Boolean = true

    private var drawerlocked = false

    private var getAdInfo: GetAdInfo? = null

    private var admobAdsAdaptive: AdmobAdsAdaptive? = null

    /**
     * Wrapper over the app's stored flags, read throughout: purchase state, ad id value, demo coin
     * count and the sort index.
     */
    private lateinit var prefs: Prefs
    private var fab: FloatingActionButton? = null

    /**
     * Counter for the first-start tip dialog; it mirrors the "countereditnoteshow" value in
     * settings and is written back each time it changes.
     */
    private var countme = 0
    private var countmedrawer = 0


    /**
     * Both widths are read from the configuration once in onCreate and only logged there.
     */
    private var smallestScreenWidthDp = 0
    private var screenWidthDp = 0

    /**
     * Host view for the adaptive banner; prepareAdmobBanner asserts it non-null, so it must be
     * looked up before ads are prepared.
     */
    private var ad_view_container: FrameLayout? = null
    /**
     * Looked up in onCreate and exposed through getAdContainer and setAdContainer; no ad is placed
     * in it here.
     */
    private var adContainer: FrameLayout? = null

    /**
     * Labels for the sort chooser. The chosen position is what gets stored with
     * prefs.setDefaultSort.
     */
    lateinit var sorting: Array<String>

    private lateinit var context: Context

    /**
     * Stays null unless ads are serving at creation, in which case showInterstitial does nothing.
     */
    private var mInterstitial: InterstitAdvertising? = null

    private lateinit var lvShoppingList: ListView

    /**
     * Backs lvShoppingList; its count decides whether the placeholder row is shown, whether
     * deleteAll asks at all and whether a placeholder click adds a list.
     */
    private lateinit var adapter: ShoppingListCursorAdapter

    private var toolbar: Toolbar? = null

    private var actionBar: ActionBar? = null

    /**
     * A list row inflated outside the ListView as the "no list added" placeholder; refreshListView
     * shows it only while the adapter is empty.
     */
    private lateinit var headerView: View

    //Navigation Drawer
    private var mNavigationView: NavigationView? = null


    /**
     * Set to this activity in onCreate and handed to both billing helpers as their callback; the
     * callbacks at the end of the class are empty.
     */
    private lateinit var priceInfo: PriceInfo

    //BillingHelper
    private lateinit var billingHelperSubscriptionSubsPref: BillingHelperSubscriptionSubsPref
    /**
     * Together with billingHelperOneTime, queried on every onResume before checkPurchase
     * recomputes prefs.isPurchased.
     */
    private lateinit var billingHelperSubscriptionSubsPrefMultiSKUS: BillingHelperSubscriptionSubsPrefMultiSKUS

    private lateinit var billingHelperOneTime: BillingHelperOneTime


    //Permissions
    private var writeperm = false


    /**
     * Set when the notification dialog launches its permission request; the result callback does
     * not read it.
     */
    private var permnotification = false

    // The notification dialog last shown: onCreate and the onResume after it show it only once.
    private var notificationDialog: AlertDialog? = null

    private var permqr = false

    private var audioactive = false


    //Appupdate

    private var appUpdateManager: AppUpdateManager? = null


    private lateinit var binding: ActivityMainBinding
    private var head_imagenew: ImageView? = null


    /**
     * The "localPreferences" store that holds the tip dialog flag ("tipp1") and its show counter.
     */
    private var settings: SharedPreferences? = null

    private lateinit var dayNightTools: DayNightTools

    private var scrollview: NestedScrollView? = null


    // We need to register a launcher to ask for permissions
    private val requestMultiplePermissions: androidx.activity.result.ActivityResultLauncher<Array<String>> =
        registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        )
        { permissions ->
            // Ends up holding the result of the last entry
            var permissionsGranted = false
            // Each entry maps a permission name to whether it was granted; every entry is logged
            // before the loop moves on.
            for (isGranted in permissions) {
                Log.e("DEBUG", "${isGranted.key} = ${isGranted.value}")
                permissionsGranted = isGranted.value
            }
            // The storage request from onCreate chains into the notification check, so on API 33+
            // the notification dialog follows a granted storage request.
            if (this.writeperm && permissionsGranted) {
                this.writeperm = false
                checkNotification()
            }
            if (this.audioactive && permissionsGranted) {
                this.audioactive = false
            }
            if (this.permqr && permissionsGranted) {
                this.permqr = false
            }
        }


    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Data binding sets the content view; the findViewById lookups below work against this
        // layout.
        binding = DataBindingUtil.setContentView(this, R.layout.activity_main)
        context = this@MainActivity
        priceInfo = this
        dayNightTools = DayNightTools(context)
        // The one-time product id comes from resources and is handed to the one-time billing
        // helper.
        val product_Id_purchase = resources.getString(R.string.product_id_purchase)
        billingHelperOneTime =
            BillingHelperOneTime(context, this@MainActivity, product_Id_purchase, false, priceInfo)
        billingHelperSubscriptionSubsPrefMultiSKUS =
            BillingHelperSubscriptionSubsPrefMultiSKUS(context, this@MainActivity, priceInfo)
        sorting = resources.getStringArray(R.array.choose_sorting)
        prefs = Prefs(context)
        ad_view_container = findViewById(R.id.ad_view_container)
        toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        actionBar = supportActionBar
        appUpdateManager = AppUpdateManagerFactory.create(context)
        InAppUpdate.setImmediateUpdate(appUpdateManager, this@MainActivity)
        getAdInfo = GetAdInfo(context)
        // The ad id property is read right after construction; its value is not kept here.
        getAdInfo!!.adId

        Permissions.checkExactAlarm(context, this@MainActivity)

        //  PREMIUM  VERSION OR AD

        if (!prefs.isPurchased) {
            checkConsent = CheckConsent(this@MainActivity, context)
            checkConsent.initConsentCheck()
            if (checkConsent.AdsAreServing()) {
                prepareAdmobBanner()
                prepareinterstitial()
            }

            if (!checkConsent.AdsAreServing()) {
                Log.e("CONSENTSTUFF", " Ads are not serving")
            } else {
                Log.e("CONSENTSTUFF", " Ads are serving OK")
            }

        }

        //Navigation Drawer
        try {
            // A purchased user never sees the premium entry. An unpurchased one sees it only when
            // IsUserinEurope is true. Any exception while looking up the menu is swallowed, which
            // leaves the menu as inflated.
            if (prefs.isPurchased) {
                val navigationView: NavigationView = findViewById(R.id.nav_view)
                val navMenu = navigationView.menu
                navMenu.findItem(R.id.nav_premium).isVisible = false
                navMenu.findItem(R.id.nav_premium).isVisible = false
            } else {
                val navigationView: NavigationView = findViewById(R.id.nav_view)
                val navMenu = navigationView.menu
                navMenu.findItem(R.id.nav_premium).isVisible = true
                if (!checkConsent.IsUserinEurope()) {

                    navMenu.findItem(R.id.nav_premium).isVisible = false
                } else {

                    navMenu.findItem(R.id.nav_premium).isVisible = true
                }
            }
        } catch (e: Exception) {
        }


        head_imagenew = findViewById(R.id.head_imagenew)
        // Loads a bundled drawable into the drawer header image.
        Picasso.get().load(R.drawable.picnew).into(head_imagenew)
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        // The drawer toggle is wired only when the layout contains a drawer; syncState sets the
        // hamburger icon to match the drawer's current state.
        if (drawerLayout != null) {
            val toggle = ActionBarDrawerToggle(
                this,
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
            )
            toggle.let { drawerLayout.addDrawerListener(it) }
            toggle.syncState()
        }
        mNavigationView = findViewById(R.id.nav_view)
        mNavigationView?.setNavigationItemSelectedListener(this)

        //Rate this app
        RateThisApp.onCreate(context)
        RateThisApp.showRateDialogIfNeeded(context)
        // RateThisApp is given a config built from the two numbers 3 and 5, after this start has
        // been recorded and the rate dialog check has run.
        RateThisApp.init(
            RateThisApp.Config(
                3,
                5
            )
        )

        settings =
            getSharedPreferences("localPreferences", Context.MODE_PRIVATE)

        // The tip dialog shows while the stored counter is 1, 2 or 3, and only OK closes it
        // because it is not cancelable. Each OK adds one, so a user who taps OK each time sees it
        // on three starts. On the start that reads 4, tipp1 is set to false and the counter is
        // stored as 5, so the dialog never shows again.
        if (settings!!.getBoolean("tipp1", true)) {
            countme =
                settings!!.getInt("countereditnoteshow", 1)
            if (countme < 4) {

                //SHOW DIALOG

                val builder = AlertDialog.Builder(context)
                builder.setCancelable(false)
                builder.setTitle(resources.getString(R.string.info_dialog_title))
                val message: String =
                    resources.getString(R.string.info_dialog_message)
                builder.setMessage(message)
                builder.setIcon(R.mipmap.ic_launcher)
                builder.setPositiveButton(
                    resources.getString(R.string.info_dialog_ok)
                ) { dialog, which ->
                    countme++
                    settings!!.edit().putInt("countereditnoteshow", countme).apply()
                    dialog.dismiss()
                }
                builder.show()
            } else {
                settings!!.edit().putBoolean("tipp1", false).apply()
                countme++
                settings!!.edit().putInt("countereditnoteshow", countme).apply()
            }
        }


        var mylocale =
            Locale.getDefault().toString()
        // Keeps the first two characters of the default locale string, for example "de_DE" becomes
        // "de". The value is only logged.
        mylocale = mylocale.substring(0, 2)


        Log.e("Locale is", " " + mylocale)
        Log.e("Locale def is", " " + Locale.getDefault())
        adContainer = findViewById(R.id.ad_container)


        //Add Button
        fab =
            findViewById<FloatingActionButton>(R.id.fab)
        fab!!.setOnClickListener { addNew() }

        // LISTVIEW
        adapter = ShoppingListCursorAdapter(context)
        lvShoppingList = findViewById(R.id.lvShoppingList)
        // Nested scrolling is enabled so the ListView can scroll inside the surrounding scrolling
        // layout. onResume sets it again.
        ViewCompat.setNestedScrollingEnabled(lvShoppingList, true)


        val configuration: Configuration = resources.configuration
        screenWidthDp = configuration.screenWidthDp
        smallestScreenWidthDp = configuration.smallestScreenWidthDp
        Log.e("screenwidth is", " " + screenWidthDp + " smallest  " +
        smallestScreenWidthDp)


        // Reuses the list row layout with the date view hidden. A click on it reaches onClick,
        // which adds a list only while the list is empty.
        headerView = layoutInflater.inflate(R.layout.adapter_shopping_list, null)
        val shoppingListItem: TextView =
            headerView.findViewById(R.id.nameShoppingList)
        shoppingListItem.setText(R.string.no_list_added)
        headerView.findViewById<View>(R.id.view_date_shopping_list).visibility = View.INVISIBLE
        headerView.setOnClickListener(this@MainActivity)
        findViewById<LinearLayout>(R.id.activity_main_app_id).addView(headerView)
        lvShoppingList.adapter = adapter

        // When write access counts as given, the notification check runs right away. Below Android
        // R with storage permissions missing, writeperm is set and the launcher's callback calls
        // checkNotification once the grant comes back. On R and above with the check false,
        // nothing is requested.
        if (Permissions.writePermissionoverR(context)) {
            Log.e("Shoppingz", " Permission is true because >= R")

            checkNotification()
        } else {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                if (!Permissions.hasPermissions(context, *Permissions.PERMISSIONS)) {
                    writeperm = true
                    requestMultiplePermissions.launch(Permissions.PERMISSIONS)
                }
            }
        }
    }

    public override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        // Purchases are queried from both helpers, then checkPurchase turns the two stored
        // purchase flags into prefs.isPurchased as they stand at that moment.
        billingHelperOneTime.queryPurchases()
        billingHelperSubscriptionSubsPrefMultiSKUS.queryPurchases()
        checkPurchase()
        // Reattaches the listeners that onItemClick removes, so a list opened from this screen is
        // clickable again when the user comes back.
        lvShoppingList.onItemClickListener = this
        lvShoppingList.onItemLongClickListener = this
        ViewCompat.setNestedScrollingEnabled(lvShoppingList, true)
        this.refreshListView()
        super.onResume()
        // The banner exists only if ads were prepared in onCreate, hence the null check here and
        // in onPause.
        if (admobAdsAdaptive != null) {
            admobAdsAdaptive!!.resume()
        }

        //Appupdate
        InAppUpdate.setImmediateUpdateOnResume(appUpdateManager, this@MainActivity)
        // Also called from onCreate. The notificationDialog check inside keeps the dialog from
        // appearing twice.
        checkNotification()
    }

    public override fun onPause() {
        if (admobAdsAdaptive != null) {
            admobAdsAdaptive!!.pause()
        }
        super.onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main_app_menu, menu)
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        return true
    }

    /**
     * Sorting, delete-all, help and consent are handled in place. Impressum and privacy are pushed
     * as fragments, and settings and update leave this screen.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val fragment: Fragment

        return when (item.itemId) {
            R.id.action_sortingneu -> {
                showSortingChooser()
                true
            }

            R.id.action_impressum -> {
                // The fragment is added over android.R.id.content rather than replacing it, and
                // the back stack entry lets Back remove it.
                fragment = ImpressumPolicyFragment()
                val fragmentManager: FragmentManager = supportFragmentManager
                val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.add(android.R.id.content, fragment, "ImpressumFragment")
                fragmentTransaction.addToBackStack(null) // and add to backstack
                fragmentTransaction.commit()
                true
            }

            R.id.action_privacy-> {
                fragment = PrivacyPolicyFragment()
                val fragmentManager: FragmentManager = supportFragmentManager
                val fragmentTransaction: FragmentTransaction = fragmentManager.beginTransaction()
                fragmentTransaction.add(android.R.id.content, fragment, "PrivacyFragment")
                fragmentTransaction.addToBackStack(null) // and add to backstack
                fragmentTransaction.commit()
                true
            }

            R.id.action_delete_all-> {
                deleteAll()
                true
            }

            R.id.action_settings-> {
                val intent: Intent = Intent(
                    this,
                    SetPreferenceActivity::class.java
                )
                this.startActivity(intent)
                true
            }
            R.id.action_update-> {

                    CustomIntentOutside.UpdateApp(this)

                true
            }
            R.id.action_help -> {
                displayhelpdialog()

                true
            }


            R.id.action_showconsent -> {
                // The consent form can be reopened only by unpurchased users in Europe. For anyone
                // else this item does nothing but still reports the event as handled.
                if (!prefs.isPurchased) {
                    if (checkConsent.IsUserinEurope()) {
                        checkConsent.loadFormoptionsfromUserlink()
                    }
                }
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Asks only when the list has entries. On Yes, every list is deleted through the DAO and the
     * view is refreshed. A VansException is shown as a long toast and the list is left as it was.
     */
    private fun deleteAll() {
        if (adapter.count > 0) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle(R.string.delete_question)
            builder.setMessage(getString(R.string.want_delete_all_list))
            builder.setNegativeButton(R.string.no, null)
            builder.setPositiveButton(R.string.yes) { _, _ ->
                try {
                    ShoppingListDAO.deleteAll(this)
                    refreshListView()
                } catch (e: VansException) {
                    Toast.makeText(this, e.message, Toast.LENGTH_LONG).show()
                    e.printStackTrace()
                }
            }
            builder.show()
        }
    }

    /**
     * Asks for a name in an EditText. OK builds a ShoppingList with that text, which may be empty
     * (the hint is only shown, not used), inserts it and opens AddItemShoppingList with the id
     * from the inserted object.
     */
    private fun addNew() {

        val context: Context = this
            val builder = AlertDialog.Builder(context)
            builder.setTitle(getString(R.string.save))
            builder.setMessage(getString(R.string.title_new))
            val et = EditText(context)
            et.setBackgroundColor(resources.getColor(R.color.grey_medium))
            et.setTextColor(resources.getColor(R.color.white))
            et.hint = resources.getString(R.string.untitled)
            builder.setView(et)
            builder.setPositiveButton(android.R.string.ok) { _, _ ->
                val shoppingList: ShoppingList = ShoppingList(context)
                shoppingList.setName(context, et.text.toString())
                try {
                    startActivity(
                        Intent(
                            context,
                            AddItemShoppingList::class.java
                        ).putExtra(
                            getString(R.string.id_shopping_list),
                            ShoppingListDAO.insert(context, shoppingList).id
                        )
                    )
                    overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left)


                    // Shares the "Interstitad" counter with onItemClick. It defaults to 1 and goes
                    // up by one per action; when it reads 4 it is reset to 1 and an interstitial
                    // is requested. Reads go 1, 2, 3, then 4 shows the ad, so every fourth action
                    // across both paths shows one.
                    val interstitadcounter =
                        getSharedPreferences("Interstitad", MODE_PRIVATE)
                    val counter = interstitadcounter.getInt("counter", 1)
                    if (counter == 4) {
                        interstitadcounter.edit().putInt("counter", 1).apply()
                        showInterstitial()
                    } else {
                        interstitadcounter.edit().putInt("counter", counter + 1).apply()
                    }
                } catch (e: VansException) {
                    Toast.makeText(context, e.message, Toast.LENGTH_LONG).show()
                    e.printStackTrace()
                }
            }

            builder.setNegativeButton(android.R.string.cancel, null)
            builder.show()

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
    }


    /**
     * Reloads the adapter first, so the placeholder decision uses the new count.
     */
    private fun refreshListView() {
        adapter.refreshCursorAdapter()
        headerView.visibility = if (adapter.count == 0) View.VISIBLE else View.GONE
    }

    /**
     * The click listener is removed first, so a second tap cannot open another screen before this
     * one is handled. onResume or the trial dialog buttons put it back.
     */
    override fun onItemClick(arg0: AdapterView<*>?, arg1: View, arg2: Int, arg3: Long) {
        lvShoppingList.onItemClickListener = null

        // Unpurchased users whose ads are not serving go to the trial dialog with the stored coin
        // count and the tapped position. The early return skips the interstitial counter below.
        if (!prefs.isPurchased &&
            !checkConsent.AdsAreServing()) {
            showTrialDialog(prefs.demoAppCount!!, arg2)
            return
        } else {

            startActivity(
                Intent(
                    this,
                    AddItemShoppingList::class.java
                ).putExtra(
                    getString(R.string.id_shopping_list),
                    adapter.getItem(arg2).id
                )
            )
        }

        overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left)


        val interstitadcounter = getSharedPreferences("Interstitad", MODE_PRIVATE)
        val counter = interstitadcounter.getInt("counter", 1)
        if (counter == 4) {
            interstitadcounter.edit().putInt("counter", 1).apply()
            showInterstitial()
        } else {
            interstitadcounter.edit().putInt("counter", counter + 1).apply()
        }
    }

    /**
     * Opens the options dialog for the tapped list. The activity is the dismiss listener, so the
     * list reloads once the dialog closes. Returning true consumes the long click, so no normal
     * click follows it.
     */
    override fun onItemLongClick(arg0: AdapterView<*>?, arg1: View, arg2: Int, arg3: Long): Boolean {
        if (adapter.getItem(arg2) != null) {
            val dialog =
                CustomDialogShoppingListOptions(this, adapter.getItem(arg2).id)
            dialog.setOnDismissListener(this)
            dialog.show()
        }
        return true
    }

    override fun onDismiss(dialog: DialogInterface) {
        refreshListView()
    }

    override fun onClick(v: View) {
        if (adapter.count == 0) addNew()
    }

    /**
     * Handles only results for PERMISSION_WRITE_STORAGE. On a grant it schedules this activity's
     * launch intent one second ahead, then ends the process, so the app starts again with the
     * permission in place.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            PERMISSION_WRITE_STORAGE -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("Permission", "Granted")
                Log.i("Restart", "Restarting application")
                // Request code 0 with FLAG_CANCEL_CURRENT replaces any pending intent already held
                // for the same launch intent; FLAG_IMMUTABLE is required for pending intents on
                // newer Android versions.
                val mStartActivity = PendingIntent.getActivity(
                    this,
                    0,
                    intent,
                    PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                val mgr = getSystemService(ALARM_SERVICE) as AlarmManager
                // RTC uses wall-clock time and does not wake the device.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 1000, mStartActivity)
                System.exit(0)
            } else {
                Log.e("Permission", "Denied")
            }
            else -> {}
        }
    }

    /**
     * Does nothing for purchased users or when prepareinterstitial never ran.
     */
    fun showInterstitial() {
        if (!prefs.isPurchased) {
            if (mInterstitial != null) {
                mInterstitial!!.showInterstitial()
            }
        }
    }

    /**
     * Needs ad_view_container, so it can run only after the view lookup in onCreate.
     */
    fun prepareAdmobBanner() {
        admobAdsAdaptive = AdmobAdsAdaptive(context, ad_view_container!!)
        admobAdsAdaptive!!.prepareAdmobBanner()
    }

    fun prepareinterstitial() {
        mInterstitial = InterstitAdvertising(this@MainActivity, context)
    }

    fun setnavheaderimage() {
    }

    /**
     * Purchase state is recomputed before anything else. Back closes an open drawer first and
     * falls through to the default behaviour only when the drawer is closed.
     */
    override fun onBackPressed() {
        checkPurchase()
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawerLayout != null && drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        when (id) {
            // Builds a plain-text share from the title, message and link strings; the message is
            // set off by blank lines before the link. Any failure, including when no app can take
            // the share, is swallowed.
            R.id.nav_sharetheapp -> try {
                val sharingIntent = Intent(Intent.ACTION_SEND)
                sharingIntent.type = "text/plain"
                val shareTitle: String = resources.getString(R.string.shareapptitle)
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareTitle)
                val shareBodyheader = """
                    
                    ${resources.getString(R.string.shareappmessage)}
                    
                    
                    """.trimIndent()
                val shareBody = """
                    $shareBodyheader${resources.getString(R.string.shareapplink)}
                    
                    
                    """.trimIndent()
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
                startActivity(Intent.createChooser(sharingIntent, "choose one"))
            } catch (e: Exception) {
            }

            R.id.nav_discount -> {
                val intent: Intent =
                    Intent(
                        this,
                        DiscountCalcActivity::class.java
                    )
                this.startActivity(intent)
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left)
            }

            R.id.nav_premium-> {
                val intent: Intent =
                    Intent(
                        this,
                        SubscriptionActivityMulti::class.java
                    )
                this.startActivity(intent)
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left)
            }

            R.id.nav_currency -> {
                val intent: Intent =
                    Intent(
                        this,
                        MainActivityCurrency::class.java
                    )
                this.startActivity(intent)
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left)
                // Currency and backup request an interstitial right after starting their screen,
                // subject to the purchase and preparation checks in showInterstitial.
                showInterstitial()
            }
            R.id.nav_news -> showWhatsNew()

            R.id.nav_backup -> {
                val intent: Intent =
                    Intent(
                        this,
                        SettingsActivityGdrive::class.java
                    )
                this.startActivity(intent)
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left)
                showInterstitial()
            }

            R.id.nav_settings -> {
                val intent: Intent =
                    Intent(
                        this,
                        SetPreferenceActivity::class.java
                    )
                this.startActivity(intent)
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_out_left)
            }
            // Tries the store app scheme first and falls back to a web search URL when no activity
            // handles it. The success path returns before the drawer is closed below.
            R.id.nav_moreapps -> try {
                val browserIntent =
                    Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Publisher"))
                startActivity(browserIntent)
                return true
            } catch (e: ActivityNotFoundException) {
                val browserIntent1 =
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/search?q=pub:Example Publisher")
                    )
                startActivity(browserIntent1)
            }
        }

        //close navigation drawer
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawerLayout?.closeDrawer(GravityCompat.START)

        return true
    }

    /**
     * Only looks up the navigation view again and keeps it in mNavigationView; no name is set.
     */
    fun setProfileName() {
        try {
            mNavigationView = findViewById(R.id.nav_view)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Named with a suffix because a function called getActionBar would collide with
     * Activity.getActionBar(), which returns a different ActionBar type.
     */
    fun getActionBar_2(): ActionBar? {
        return actionBar
    }

    fun setActionBar(actionBar: ActionBar?) {
        this.actionBar = actionBar
    }

    fun getAdContainer(): FrameLayout? {
        return adContainer
    }

    fun setAdContainer(adContainer: FrameLayout?) {
        this.adContainer = adContainer
    }

    /**
     * Shows the main help text in a non-cancelable styled dialog whose only button closes it.
     * Failures are printed and ignored.
     */
    fun displayhelpdialog() {
        try {
            MaterialStyledDialog.Builder(this)
                .setTitle(resources.getString(R.string.dialogvoicetitle))
                .setCancelable(false)
                .setIcon(R.drawable.toolbaricon)
                .setDescription(resources.getString(R.string.help_info_main))
                .setPositiveText(android.R.string.ok)
                .withDialogAnimation(true)
                .withIconAnimation(true)
                .setStyle(Style.HEADER_WITH_ICON)
                .onPositive { dialog, _ ->
                    Log.d("MaterialStyledDialogs", "Do something!")
                    dialog.dismiss()
                }
                .show()

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun getCd(): ConnectionDetector? {
        return cd
    }

    fun setCd(cd: ConnectionDetector?) {
        this.cd = cd
    }

    fun isInternetPresent(): Boolean {
        return isInternetPresent
    }


    fun setInternetPresent(internetPresent: Boolean) {
        isInternetPresent = internetPresent
    }


    fun getHead_imagenew(): ImageView? {
        return head_imagenew
    }

    fun setHead_imagenew(head_imagenew: ImageView?) {
        this.head_imagenew = head_imagenew
    }


    /**
     * Offers three choices after the trial dialog: ads, the basic version or the pro version. The
     * binding here is local and only used to inflate the content view. The lookups go through the
     * dialog, which works only because the content view is set first.
     */
    fun customdialog() {

        val dialog = Dialog(this, R.style.UploadDialog)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val binding = ConsentDialogLayoutBinding.inflate(
            layoutInflater
        )
        dialog.setContentView(binding.root)
        dialog.setCancelable(true)
        dialog.show()

        val title = dialog.findViewById<TextView>(R.id.textTitle)
        val message = dialog.findViewById<TextView>(R.id.textDesc)
        val adsbutton = dialog.findViewById<MaterialButton>(R.id.showadsbutton)
        val basicversionbutton = dialog.findViewById<MaterialButton>(R.id.basicappbutton)
        val proversionbutton = dialog.findViewById<MaterialButton>(R.id.proversionbutton)


        if (checkConsent.IsUserinEurope()) {
            // The label changes only for users in Europe whose stored ad id is the all-zero
            // ZEROADID. The click handler below repeats the same test.
            if (prefs.getAdIdValue().equals(
                    ConstantValues.ZEROADID
                )
            ) {
                adsbutton.text = resources.getString(R.string.enable_person_ads)
            }
        }

            // Every button reattaches the list listeners that onItemClick removed. When the stored
            // ad id is ZEROADID, this button opens the system ads privacy settings
            // instead of the consent form. Outside Europe it only closes the dialog.
            adsbutton.setOnClickListener {
                dialog.dismiss()
                lvShoppingList.onItemClickListener = this
                lvShoppingList.onItemLongClickListener = this
                if (checkConsent.IsUserinEurope()) {
                    if (prefs.getAdIdValue().equals(
                            ConstantValues.ZEROADID
                        )
                    ) {
                        val intent =
                            Intent("com.google.android.gms.settings.ADS_PRIVACY")
                        startActivity(intent)
                    } else {
                        checkConsent.loadFormoptionsfromUserlink()
                    }
                }
            }


        // Closes the dialog, restores the list listeners and opens the subscription screen with
        // FLAG_ACTIVITY_CLEAR_TOP.
        proversionbutton.setOnClickListener {
            dialog.dismiss()
            lvShoppingList.onItemClickListener = this
            lvShoppingList.onItemLongClickListener = this
            val intent = Intent(this, SubscriptionActivityMulti::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            startActivity(intent)
        }
            // Only restores the list listeners and closes the dialog.
            basicversionbutton.setOnClickListener {
                lvShoppingList.onItemClickListener = this
                lvShoppingList.onItemLongClickListener = this
                dialog.dismiss()
            }

    }

    /**
     * remainingcoins fills the format placeholder in free_trial_info. OK opens the list at arg2
     * only while coins remain, and each such open spends one of them. On that path the listeners
     * come back through onResume on return; on every other path the buttons restore them.
     */
    fun showTrialDialog(remainingcoins: Int, arg2: Int) {
        // The whole dialog is built inside try; any exception is printed and no dialog appears.
        try {
            val builder = AlertDialog.Builder(
                this, R.style.AlertDialogThemeMaterialDark
            )
            builder.setTitle(R.string.free_trial_version)
            val message: String = resources.getString(R.string.free_trial_info)
            builder.setMessage(
                String.format(
                    message, remainingcoins
                )
            )
                .setIcon(R.drawable.alert_icon)
                .setCancelable(false)
            // The options button restores the listeners and opens the three-choice dialog from
            // customdialog.
            builder.setNegativeButton(
                resources.getString(R.string.trial_options)
            ) { dialog, which ->
                lvShoppingList.onItemClickListener = this
                lvShoppingList.onItemLongClickListener = this
                customdialog()
                dialog.dismiss()
            }
            builder.setPositiveButton(
                resources.getString(R.string.info_dialog_ok)
            ) { dialog, which ->
                if (remainingcoins > 0) {
                    prefs.demoAppCount = remainingcoins - 1
                    startActivity(
                        Intent(
                            this,
                            AddItemShoppingList::class.java
                        ).putExtra(
                            getString(R.string.id_shopping_list),
                            adapter.getItem(arg2).id
                        )
                    )
                } else {
                    lvShoppingList.onItemClickListener = this
                    lvShoppingList.onItemLongClickListener = this
                    dialog.dismiss()
                }
            }

            val alert = builder.create()
            alert.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * prefs.isPurchased is true when either the subscription flag or the one-time flag is set, and
     * false only when both are false.
     */
    fun checkPurchase() {
        if (!prefs.getSubscriptionPurchase() &&
            !prefs.getOneTimePurchase()
        ) {
            prefs.isPurchased = false
        } else {
            prefs.isPurchased = true
        }
    }


    /**
     * The stored sort index preselects an entry. Choices 0 to 3 store their index and call
     * refreshListView. Any other position only closes the dialog. Every choice dismisses at once,
     * so no confirm button is needed.
     */
    private fun showSortingChooser() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle(resources.getString(R.string.choosesortingtitle))
        val defaultsort = prefs.getDefaultSort()
        builder.setSingleChoiceItems(
            sorting,
            defaultsort
        ) { dialog, which ->
            when (which) {
                0 -> {
                    prefs.setDefaultSort(0)
                    refreshListView()
                }
                1 -> {
                    prefs.setDefaultSort(1)
                    refreshListView()
                }
                2 -> {
                    prefs.setDefaultSort(2)
                    refreshListView()
                }
                3 -> {
                    prefs.setDefaultSort(3)
                    refreshListView()
                }
            }
            dialog.dismiss()
        }
        val alert = builder.create()
        alert.show()
    }

    /**
     * The three PriceInfo callbacks are empty, so price and product results from the billing
     * helpers are not used on this screen.
     */
    override fun ThePurchaseInfo(sku: String?, price: String?) {
    }

    override fun theProductsList(skulist: MutableList<ProductDetails>?) {
    }

    override fun theSKUList(skulist: MutableList<SkuDetails>?) {
    }

    /**
     * Shows one news item using the library's DEBUG presentation option. Item text is grey in
     * night mode and black otherwise, and NightModeActive is asserted non-null.
     */
    fun showWhatsNew() {
        // Create an instance of WhatsNew
        val wn: WhatsNew = WhatsNew.newInstance(
            WhatsNewItem(
                getString(R.string.new_july_title),
                getString(R.string.whatsnew_july_summary),
                R.drawable.ic_thumb_up),
        )

        // Set the presentation option.
        wn.presentationOption = PresentationOption.DEBUG

        // Customize
        wn.titleColor = ContextCompat.getColor(this,R.color.colorAccent)
        wn.buttonBackground = ContextCompat.getColor(this,R.color.nutritiongreen)
        wn.buttonTextColor = ContextCompat.getColor(this,R.color.white)
        wn.titleText = "Shopping List News"
        wn.buttonText = resources.getString(R.string.info_dialog_ok)
        val nightActive = dayNightTools.NightModeActive()!!
        if(nightActive){
            wn.itemContentColor =
                ContextCompat.getColor(this, R.color.grey_medium)
        }else{
            wn.itemContentColor =
                ContextCompat.getColor(this, R.color.black)
        }
        wn.itemTitleColor = ContextCompat.getColor(this,R.color.colorAccent)

        // Finally, show WhatsNew
        wn.presentAutomatically(this)
    }

    /**
     * A non-cancelable dialog whose only button closes it; the title and message are passed in.
     */
    private fun showOKDialog(thetitle: String, themessage: String) {
        val builder = AlertDialog.Builder(this,
            R.style.AlertDialogThemeMaterialDark)

        builder.setTitle(thetitle)
            .setMessage(themessage)
            .setIcon(R.drawable.alertlogo)
            .setCancelable(false)
        builder.setPositiveButton(
            R.string.info_dialog_ok
        ) { dialog1, id -> dialog1.dismiss() }

        val alert = builder.create()
        alert.show()
    }

    /**
     * Same dialog as showOKDialog; only the function name differs.
     */
    private fun premiumOnlyDialog(thetitle: String, themessage: String) {
        val builder = AlertDialog.Builder(this,
            R.style.AlertDialogThemeMaterialDark)

        builder.setTitle(thetitle)
            .setMessage(themessage)
            .setIcon(R.drawable.alertlogo)
            .setCancelable(false)
        builder.setPositiveButton(
            R.string.info_dialog_ok
        ) { dialog1, id -> dialog1.dismiss() }

        val alert = builder.create()
        alert.show()
    }


    //Permission is at the moment only needed for API 33 or higher
    // Check if notification Permission is set
    fun checkNotification() {
        // The dialog is shown only on API 33 and above, only while the notification permission is
        // missing, and never while one is already showing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (!Permissions.hasPermissions(this, *Permissions.PERMISSIONSNOTIFICATION)
                && notificationDialog?.isShowing != true) {
                val notificationtitle = resources.getString(R.string.attention_title)
                val notificationmessage = resources.getString(R.string.attention_summary)
                showNotificationsDialog(this, notificationtitle, notificationmessage)
            }
        }
    }

    /**
     * The dialog is kept in notificationDialog before it is shown, so checkNotification can tell
     * it is already up. OK checks the permission again at tap time and launches the request only
     * if it is still missing.
     */
    fun showNotificationsDialog(mContext: Context, theTitle: String, theMessage: String) {
        val builder = AlertDialog.Builder(mContext,
            R.style.AlertDialogThemeMaterialDark)

        builder.setTitle(theTitle)
            .setMessage(theMessage)
            .setIcon(R.drawable.alertlogo)
            .setCancelable(false)
        builder.setPositiveButton(
            mContext.getString(R.string.info_dialog_ok)
        ) { dialog1: DialogInterface, id: Int ->
            dialog1.dismiss()
            val permissionsEnabled: Boolean = Permissions.hasPermissions(
                context,
                *Permissions.PERMISSIONSNOTIFICATION
            )
            if (!permissionsEnabled) {
                permnotification = true
                requestMultiplePermissions.launch(Permissions.PERMISSIONSNOTIFICATION)
            }
        }
        val alert = builder.create()
        notificationDialog = alert
        alert.show()
    }

    companion object {
        /**
         * The request code matched in onRequestPermissionsResult to trigger the restart.
         */
        const val PERMISSION_WRITE_STORAGE = 29
        const val PERMISSION_WRITE_STORAGELOCK = 30
    }
}
