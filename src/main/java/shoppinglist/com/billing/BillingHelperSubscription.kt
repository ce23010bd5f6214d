/*
 * Wraps a Play Billing client for one subscription SKU and keeps the purchased flag in Prefs in
 * step with it. Construction adds the SKU and starts the connection. A successful setup loads the
 * subscription details for purchaseProduct, clears the flag, and then re-derives it from the owned
 * subscriptions. New purchases reach onPurchasesUpdated, where completed ones are acknowledged if
 * needed and set the flag. acknowledgeUnacknowledgedPurchases does the same for purchases found by
 * a new query, and endConnection releases the client.
 */
package shoppinglist.com.billing

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.Toast

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

import es.dmoral.toasty.Toasty

import shoppinglist.com.einkaufsliste.R
import shoppinglist.utilskotlin.Prefs

/**
 * Serves as the purchase listener and as the acknowledge callback target; subscriptions are never
 * consumed here.
 */
class BillingHelperSubscription(
    mContext: Context,
    activity: Activity,
    sku: String
) : PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {

    private var mBillingClient: BillingClient? = null
    private val mSkuList: MutableList<String> = ArrayList()
    /**
     * Empty until a details query succeeds, and purchaseProduct relies on it being filled.
     */
    private var mSkuDetailsList: List<SkuDetails> = ArrayList()
    private val context: Context = mContext
    private val theactivity: Activity = activity
    private val prefs: Prefs = Prefs(context)
    private val skuname: String = sku
    private var res = context.resources

    /**
     * Starts the connection from the constructor, so the helper begins querying as soon as it
     * exists.
     */
    init {
        initBilling()
    }

    fun initBilling() {
        mSkuList.add(skuname)
        setupBillingClient()
        applyUpgrades()
    }

    private fun setupBillingClient() {
        mBillingClient = BillingClient.newBuilder(context).enablePendingPurchases()
            .setListener(this).build()
        if (mBillingClient != null) {
            mBillingClient!!.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {

                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        getAvailableProducts()
                        // The flag is cleared before the asynchronous query, so until its result
                        // arrives the subscription reads as not purchased.
                        prefs.setPurchased(false)
                        queryPurchaseList()
                    }
                }

                // Only logs; the connection is not restarted by this class.
                override fun onBillingServiceDisconnected() {
                    Log.e("Shoppingz", "onBillingServiceDisconnected")
                }
            })
        }
    }


    fun queryPurchaseList() {
        if (mBillingClient != null) {
            mBillingClient!!.queryPurchasesAsync(BillingClient.SkuType.SUBS) { bresult, list ->
                checkPurchase(bresult, list)
            }
        }
    }

    /**
     * Clears the flag, then sets it only if some acknowledged subscription lists this SKU. An
     * empty list therefore leaves it false, while a single acknowledged purchase with skus
     * [skuname] makes it true. The result code is not checked.
     */
    fun checkPurchase(bresult: BillingResult, list: List<Purchase>) {
        prefs.setPurchased(false)
        if (!list.isEmpty()) {
            for (purchase in list) {
                if (purchase.isAcknowledged) {
                    val skus = purchase.skus
                    for (s in skus) {
                        Log.e("Shoppingz", s)
                        if (s == skuname) {
                            Log.e("Shoppingz", " Product is found and subscribed")
                            prefs.setPurchased(true)
                        }
                    }
                }
            }
            prefs.isPurchased()
        }
    }

    // Acknowledges open subscription purchases of this SKU.
    fun acknowledgeUnacknowledgedPurchases() {

        if (mBillingClient != null) {
            mBillingClient!!.queryPurchasesAsync(BillingClient.SkuType.SUBS) { billingResult, list ->

                if (!list.isEmpty()) {
                    for (purchase in list) {
                        // Only completed purchases are handled; pending ones are left for a later
                        // call.
                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            val skus = purchase.skus
                            for (s in skus) {
                                Log.e("Shoppingz", s)
                                if (s == skuname) {
                                    Log.e("Shoppingz", " Product purchasequery is purchased")
                                    // Already acknowledged subscriptions are left alone, so
                                    // applyPurchase runs only for the ones acknowledged now.
                                    if (!purchase.isAcknowledged) {
                                        Log.e("Shoppingz", " Product purchasequery is purchased but not acknowledged")
                                        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                                        mBillingClient!!.acknowledgePurchase(acknowledgePurchaseParams,this)
                                        applyPurchase(purchase)
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun getAvailableProducts() {
        // Does nothing while the client is not ready, leaving the stored details unchanged.
        if (mBillingClient!!.isReady) {
            val params = SkuDetailsParams.newBuilder().setSkusList(mSkuList).setType(BillingClient.SkuType.SUBS).build()
            mBillingClient!!.querySkuDetailsAsync( params) { billingResult, skuDetailsList ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // Replaces the stored list; unlike the one-time helper, no price is reported
                    // from here.
                    mSkuDetailsList = skuDetailsList!!
                    if (skuDetailsList != null && !skuDetailsList.isEmpty()) {
                        Log.e("Shoppingz", " SKU Detailist is not emptry")
                    }
                }
            }
        }
    }


    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        // Any other outcome, including a user cancel, shows the subscription error toast.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        }
        else {
            Toasty.error(
                context,
                res.getString(R.string.sub_purchase_problem),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        Log.e("Shoppingz", " Handle purchase called")

        val purchaseState = purchase.purchaseState
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                mBillingClient!!.acknowledgePurchase(acknowledgePurchaseParams, this)
            }
            // The flag is set straight away rather than after the acknowledge callback reports
            // success.
            applyPurchase(purchase)
        }
    }


    // Called when an acknowledge request has completed.
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            Toasty.error(
                context,
                res.getString(R.string.sub_purchase_success),
                Toast.LENGTH_LONG
            ).show()
        }
    }


    /**
     * Sets the flag only when the purchase includes this SKU; it never clears it.
     */
    private fun applyPurchase(purchase: Purchase) {
        val productID = purchase.skus
        for (s in productID) {
            Log.e("Shoppingz", s)
            if (s == skuname) {
                prefs.setPurchased(true)
            }
        }
        prefs.isPurchased()
    }

    fun queryPurchases() {
        acknowledgeUnacknowledgedPurchases()
    }

    /**
     * Releases the client; nothing in this class reconnects afterwards.
     */
    fun endConnection() {
        if (mBillingClient != null) {
            mBillingClient!!.endConnection()
        }
    }

    private fun applyUpgrades() {
    }

/*
 *   Here Starting play flow with selected product
 *
 *
 * */

    fun purchaseProduct(sku: String) {
        // No details means setup or the details query has not succeeded yet, so nothing is
        // launched.
        if (mSkuDetailsList.isEmpty()) {
            Log.e("Shoppingz", " Purchasebutton skudetails is empty")
            return
        }
        for (skuDetails: SkuDetails in mSkuDetailsList) {
            Log.e("Shoppingz", " SKUDetailsList size is " + mSkuDetailsList.size)
            // Only a matching SKU starts the flow, and its result returns through
            // onPurchasesUpdated.
            if (sku == skuDetails.sku) {
                Log.e("Shoppingz", " SKU found")
                val purchasedetails = skuDetails
                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(purchasedetails)
                    .build()
                mBillingClient!!.launchBillingFlow(theactivity, billingFlowParams)
                break
            }
        }
    }
}
