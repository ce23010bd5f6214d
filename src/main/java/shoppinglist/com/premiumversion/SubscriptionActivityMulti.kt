/*
 * Shows a subscription screen with monthly, three-month and yearly purchase buttons plus a button
 * that opens the Play Store subscription page. A BillingHelperSubscriptionSubsPrefMultiSKUS is
 * built with this activity as its PriceInfo listener; its theProductsList callback fills each
 * button label with the matching product's formatted price. A purchase click is passed to the
 * helper's purchaseProduct only while Prefs reports isPurchased as false. isPurchased is set from
 * oneTimePurchase or subscriptionPurchase in onResume, on the home arrow and on back, and the last
 * two also end the helper's billing connection.
 */
package shoppinglist.com.premiumversion

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.SkuDetails
import es.dmoral.toasty.Toasty
import shoppinglist.com.billing.BillingHelperSubscriptionSubsPref
import shoppinglist.com.billing.BillingHelperSubscriptionSubsPrefMultiSKUS
import shoppinglist.com.billing.PriceInfo
import shoppinglist.com.einkaufsliste.R
import shoppinglist.com.einkaufsliste.databinding.ActivityPremiumSubscriptionMultiNeuBinding
import shoppinglist.utilskotlin.DayNightTools
import shoppinglist.utilskotlin.Prefs

class SubscriptionActivityMulti : AppCompatActivity(), PriceInfo {
    private var preferences: SharedPreferences? = null
    private lateinit var binding: ActivityPremiumSubscriptionMultiNeuBinding
    private lateinit var mContext: Context
    private var mIsBackgroundWhite = false
    /**
     * Nullable because it is reassigned with a new instance in every onResume, so the click
     * handlers and endConnection use whichever helper was made last.
     */
    private var billingHelperSubscriptionSubsPrefMultiSKUS: BillingHelperSubscriptionSubsPrefMultiSKUS? = null
    private var billingHelperSubscriptionSubsPref: BillingHelperSubscriptionSubsPref? = null
    private lateinit var dayNightTools: DayNightTools
    private lateinit var prefs: Prefs
    private var menu: Menu? = null
    /**
     * Holds this activity as the PriceInfo listener handed to each helper, so billing results call
     * back into theProductsList here.
     */
    private lateinit var priceInfo: PriceInfo


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        dayNightTools = DayNightTools(this)
        binding = ActivityPremiumSubscriptionMultiNeuBinding.inflate(layoutInflater)
        mContext = this
        prefs = Prefs(this)
        setContentView(binding.root)

        setContentView(binding.root)
        // Must be assigned before the helper is built, because reading an unassigned lateinit
        // property throws UninitializedPropertyAccessException.
        priceInfo = this
        billingHelperSubscriptionSubsPrefMultiSKUS = BillingHelperSubscriptionSubsPrefMultiSKUS(mContext,
            this, priceInfo)

        setSupportActionBar(binding!!.toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        binding!!.managesubsbutton.setOnClickListener {
            val i = Intent(Intent.ACTION_VIEW)
            // ACTION_VIEW lets whatever app handles this URL show the account's subscriptions, so
            // cancelling or changing a plan happens outside this screen.
            i.data = Uri.parse("https://play.google.com/store/account/subscriptions")
            startActivity(i)
        }
        binding!!.premiumbuttonmonthly.setOnClickListener {
            // The isPurchased flag gates buying: when true, no purchase flow starts and a toast is
            // shown instead.
            if (!prefs!!.isPurchased) {

                if (billingHelperSubscriptionSubsPrefMultiSKUS != null) {
                    // The product id comes from a string resource, and theProductsList compares
                    // against the same resource, so prices and purchases stay tied to one id per
                    // button.
                    val monthly = resources.getString(R.string.product_id_subscribe_monthly)
                    (billingHelperSubscriptionSubsPrefMultiSKUS as BillingHelperSubscriptionSubsPrefMultiSKUS).purchaseProduct(monthly)
                }
            } else {
                Toasty.info(mContext, getString(R.string.premium_already_bought), Toast.LENGTH_LONG).show()
            }
        }
        binding!!.premiumbuttonthreemonths.setOnClickListener {
            if (!prefs!!.isPurchased) {
                if (billingHelperSubscriptionSubsPrefMultiSKUS != null) {
                    val threemonth: String = resources.getString(R.string.product_id_subscribe_threemonth)
                    (billingHelperSubscriptionSubsPrefMultiSKUS as BillingHelperSubscriptionSubsPrefMultiSKUS).purchaseProduct(threemonth)
                }
            } else {
                Toasty.info(mContext, getString(R.string.premium_already_bought), Toast.LENGTH_LONG).show()
            }
        }
        binding!!.premiumbuttonyearly.setOnClickListener {
            if (!prefs!!.isPurchased) {
                if (billingHelperSubscriptionSubsPrefMultiSKUS != null) {
                    val yearly: String = resources.getString(R.string.product_id_subscribe_yearly)
                    (billingHelperSubscriptionSubsPrefMultiSKUS as BillingHelperSubscriptionSubsPrefMultiSKUS).purchaseProduct(yearly)
                }
            } else {
                Toasty.info(mContext, getString(R.string.premium_already_bought), Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Only logs; no price data from this callback reaches the screen.
     */
    override fun ThePurchaseInfo(SKU: String, Price: String) {
        Log.e("Shoppingz", " The PurchaseInfo is called ")
    }

    override fun theProductsList(Skulist: List<ProductDetails>?) {
        // A null or empty list only logs, and all three buttons keep their existing labels.
        if (Skulist == null || Skulist.isEmpty()) {
            Log.e("Shoppingz", " theSKUList is empty or null")
        }
        if (Skulist != null && !Skulist.isEmpty()) {
            Log.e("Shoppingz", " theSKUList is not null and size is " + Skulist.size)
            val s = Skulist.size
            for (i in 0 until s) {

                Log.e("Shoppingz", " S is $i")
                // Price of the first pricing phase of the first offer
                val price = Skulist[i].subscriptionOfferDetails?.get(0)?.pricingPhases?.pricingPhaseList?.get(0)?.formattedPrice
                Log.e("Shoppingz", "When SKU called  and SKU is " + Skulist[i].productId)
                val product_ID = Skulist[i].productId
                // Each product is matched against the three resource ids; a product id matching
                // none of them is skipped and changes no button.
                if (product_ID == resources.getString(R.string.product_id_subscribe_monthly)) {
                    Log.e("Shoppingz", " The price monthly is $price")
                    // The label is the period text, a space and the price, e.g. a period text
                    // "Monthly" and price "€1.99" give "Monthly €1.99".
                    binding.premiumbuttonmonthly.setText(resources.getString(R.string.subscription_multi_monthly) + " " + price)
                } else if (product_ID == resources.getString(R.string.product_id_subscribe_threemonth)) {
                    Log.e("Shoppingz", " The price threemonth is $price")
                    binding.premiumbuttonthreemonths.setText(resources.getString(R.string.subscription_multi_threemonth) + " " + price)
                } else if (product_ID == resources.getString(R.string.product_id_subscribe_yearly)) {
                    Log.e("Shoppingz", " The price yearly is $price")
                    binding.premiumbuttonyearly.setText(resources.getString(R.string.subscription_multi_yearly) + " " + price)
                }
            }
        } else {
            Log.e("Shoppingz", " SKU Detailist is emptry")
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs after onCreate on first start too, so that start constructs two helpers and only
        // the second is kept.
        billingHelperSubscriptionSubsPrefMultiSKUS= BillingHelperSubscriptionSubsPrefMultiSKUS(mContext,this, priceInfo)

        // isPurchased becomes true when either flag equals true, e.g. oneTimePurchase false and
        // subscriptionPurchase true give true, and false only when neither is true.
        if (true == prefs!!.oneTimePurchase || true == prefs!!.subscriptionPurchase) {

            prefs!!.isPurchased = true

        } else {
            prefs!!.isPurchased = false
        }
    }


    /**
     * Left empty; this screen reads product prices only from theProductsList.
     */
    override fun theSKUList(Skulist: List<SkuDetails>) {
    }

    /*
     * Action Menu
     */

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        val inflater = menuInflater
        inflater.inflate(R.menu.menu_premium_subs, menu)
        this.menu = menu
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        val id = item.itemId
        // The toolbar up arrow refreshes isPurchased the same way onResume does and ends the
        // billing connection before finish closes the screen.
        if (id == android.R.id.home) {

            Log.e("Shoppingz", " home button called")
            if (true == prefs!!.oneTimePurchase || true == prefs!!.subscriptionPurchase) {

                prefs!!.isPurchased = true

            } else {
                prefs!!.isPurchased = false
            }
            if (billingHelperSubscriptionSubsPrefMultiSKUS != null) {
                billingHelperSubscriptionSubsPrefMultiSKUS!!.endConnection()
            }
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
    override fun onBackPressed() {

        // The superclass call comes first, yet the flag update and endConnection below still run
        // in this same call afterwards.
        super.onBackPressed()
        if (true == prefs!!.oneTimePurchase || true == prefs!!.subscriptionPurchase) {
            prefs!!.isPurchased = true
        } else {
            prefs!!.isPurchased = false
        }
        Log.e("Shoppingz", " OnBackPressed called")
        if (billingHelperSubscriptionSubsPrefMultiSKUS != null) {
            billingHelperSubscriptionSubsPrefMultiSKUS!!.endConnection()
        }
    }



    companion object
}
