/*
 * Manages subscriptions through the Play Billing library for the four product ids read from
 * resources. Building the helper fills the id list and connects. A successful connection queries
 * the subscription details, which go to PriceInfo.theSKUList, and queries the owned purchases,
 * which set Prefs.subscriptionPurchase. purchaseProduct can start a purchase only after those
 * details have arrived. onPurchasesUpdated and handlePurchase process the result, acknowledging
 * the purchase and setting the same flag. endConnection releases the client.
 */
package shoppinglist.com.billing

import android.app.Activity
import android.content.Context
import android.content.res.Resources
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
import com.android.billingclient.api.SkuDetailsResponseListener

import es.dmoral.toasty.Toasty

import shoppinglist.com.einkaufsliste.R
import shoppinglist.utilskotlin.Prefs

/**
 * Helper for interacting w/ Google Play Billing library.
 *
 * @param[mContext] context used to acquire shared preferences and string resources.
 * */


class BillingHelperSubscriptionSubsPrefMultiSKUS(private val mContext: Context?,
                                    activity: Activity, priceIno: PriceInfo)
                                       :  PurchasesUpdatedListener,
                                            AcknowledgePurchaseResponseListener,
                                            SkuDetailsResponseListener {

    /**
     * Built in setupBillingClient during construction. Every later billing call goes through it.
     */
    private var mBillingClient: BillingClient? = null

    /**
     * The four product ids in a fixed order. Every sku check compares against indexes 0 to 3, so
     * all four entries must be present.
     */
    private val mSkuList: MutableList<String> = ArrayList()

    /**
     * Replaced by each OK details response. purchaseProduct searches only this list.
     */
    private var mSkuDetailsList: MutableList<SkuDetails> = ArrayList()

    private var mLastPurchaseClickTime: Long = 0;

    private var context: Context? = mContext;

    private var theactivity: Activity = activity;

    /**
     * The !! makes construction throw NullPointerException when the context is null.
     */
    private val prefs = Prefs(context!!)

    private var res: Resources = context!!.resources

    private var getthePriceInfo: PriceInfo = priceIno

    /**
     * The id list is filled before the client connects, because the connection callback queries
     * details with it.
     */
    init {
        this.initBilling()

    }

    /**
     * The four ids are appended and a new client is built on every call. The sku checks only ever
     * read the first four entries.
     */
    fun initBilling(){

        mSkuList.add(res.getString(R.string.product_id_subscribe_monthly))
        mSkuList.add(res.getString(R.string.product_id_subscribe_threemonth))
        mSkuList.add(res.getString(R.string.product_id_subscribe_yearly))
        mSkuList.add(res.getString(R.string.product_id_subscribe))

        setupBillingClient()

        applyUpgrades()


    }


    private fun setupBillingClient() {

        // With pending purchases enabled, a purchase can arrive in the PENDING state, which
        // handlePurchase logs. Passing this as the listener routes purchase results to
        // onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(context!!)
            .enablePendingPurchases()
            .setListener(this) // to get all updates from our APP LISTENER within our APP
            .build()

        if (mBillingClient != null) {

            mBillingClient!!.startConnection(object : BillingClientStateListener {

                // Called asynchronously once the connection attempt ends. Only an OK result
                // triggers the two queries; otherwise mSkuDetailsList stays empty and
                // purchaseProduct only logs.
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    val responseCode = billingResult.responseCode


                    if (responseCode == BillingClient.BillingResponseCode.OK) {

                        getAvailableProducts()
                        queryPurchaseList()

                    }
                }

                // Only logged; nothing here reconnects.
                override fun onBillingServiceDisconnected() {

                    Log.e("Shoppingz", "onBillingServiceDisconnected")

                }

            })
        }
    }

    fun queryPurchaseList(){
        if (mBillingClient != null) {

            // The answer arrives later on a callback, which passes it to checkPurchase.
            mBillingClient!!.queryPurchasesAsync(BillingClient.SkuType.SUBS) { billingResult, list ->  checkPurchase(billingResult, list) }

        }

    }

    /**
     * The flag is first set to false and turns true only if an acknowledged purchase carries one
     * of the four ids. An empty list leaves it false. Example: an acknowledged purchase of the
     * yearly id sets it true.
     */
    fun checkPurchase(bresult: BillingResult, list: List<Purchase>){

        prefs.subscriptionPurchase = false

        if (!list.isNullOrEmpty()) {

            for (purchase in list) {

                if (purchase.isAcknowledged) {

                    for (sku in purchase.skus) {
                        Log.e("Shoppingz", sku)

                        if (sku == mSkuList[0] || sku == mSkuList[1] || sku == mSkuList[2] || sku == mSkuList[3]) {
                            Log.e("Shoppingz", " Product is subscribed and setting purchase to true ")
                            prefs.subscriptionPurchase = true
                        }

                    }
                }

                // Second pass over the same list: purchased subscriptions that are not yet
                // acknowledged get acknowledged and applied.
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    for (sku in purchase.skus) {
                        Log.e("Shoppingz", sku)

                        if (sku == mSkuList[0] || sku == mSkuList[1] || sku == mSkuList[2] || sku == mSkuList[3])
                        {
                            Log.e("Shoppingz", " Product purchasequery is purchased")
                            if (!purchase.isAcknowledged) {

                                Log.e("Shoppingz", " Product purchasequery is purchased but not acknowledged")

                                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                        .setPurchaseToken(purchase.purchaseToken)
                                        .build()

                                // The result arrives in onAcknowledgePurchaseResponse.
                                mBillingClient!!.acknowledgePurchase(acknowledgePurchaseParams, this)

                                applyPurchase(purchase)

                            }

                        }
                    }
                }
            }


            val purchase = prefs.subscriptionPurchase

        }
    }



    /**
     * Repeats the acknowledging pass of checkPurchase without first resetting the flag, so it can
     * only set the flag to true.
     */
    fun acknowledgeUnacknowledgedPurchases(){

        if (mBillingClient != null) {

            mBillingClient!!.queryPurchasesAsync(BillingClient.SkuType.SUBS) { billingResult, list ->
                if (!list.isNullOrEmpty()) {

                    for (purchase in list) {

                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            for (sku in purchase.skus) {
                                Log.e("Shoppingz", sku)

                                if (sku == mSkuList[0] || sku == mSkuList[1] || sku == mSkuList[2] || sku == mSkuList[3] )
                                {
                                    Log.e("Shoppingz", " Product purchasequery is purchased")
                                    if (!purchase.isAcknowledged) {

                                        Log.e("Shoppingz", " Product purchasequery is purchased but not acknowledged")

                                        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchase.purchaseToken)
                                                .build()

                                        mBillingClient!!.acknowledgePurchase(acknowledgePurchaseParams, this)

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

    /**
     * A null list together with an OK result throws at the !!. Any other response code leaves the
     * previous details in place.
     */
    override fun onSkuDetailsResponse(billingResult: BillingResult, skuDetails: MutableList<SkuDetails>?) {

        Log.e("Shoppingz", "SKU Details Response called ")

        if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK){

            mSkuDetailsList = skuDetails!!

            // Hands the same list to the PriceInfo listener.
            getthePriceInfo.theSKUList(skuDetails)




        }

    }

    private fun getAvailableProducts() {
        // Details are queried only when the client reports it is ready. The only caller shown is
        // the OK setup callback.
        if (mBillingClient!!.isReady) {
            val params = SkuDetailsParams.newBuilder()
                    .setSkusList(mSkuList)
                    .setType(BillingClient.SkuType.SUBS)
                    .build()
            mBillingClient!!.querySkuDetailsAsync(params, this)
        }
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        Log.e("Shoppingz", " onPurchasesUpdated Called")

        // Any other response code, including a purchase the user cancelled, shows the problem
        // toast.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {

                handlePurchase(purchase)

            }
        } else {
            Toasty.error(context!!, res.getString(R.string.sub_purchase_problem), Toast.LENGTH_LONG).show()
            // Handle any other error codes.
        }

    }


    /**
     * A purchased subscription is acknowledged if needed and then applied. A pending one is only
     * logged until a later update reports it.
     */
    private fun handlePurchase(purchase: Purchase) {

        Log.e("Shoppingz", " Handle purchase called")

        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {

            Log.e("Shoppingz", " The subscription purchased ")

            if (!purchase.isAcknowledged) {

                val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                // The acknowledgement result arrives in onAcknowledgePurchaseResponse.
                mBillingClient!!.acknowledgePurchase(acknowledgePurchaseParams, this)

            }

            applyPurchase(purchase)
        }

        if (purchase.purchaseState == Purchase.PurchaseState.PENDING){

            Log.e("Shoppingz", " The subscription is pending / purchase not compleated")
        }

    }

    /**
     * Only an OK result shows a message. Other codes pass silently.
     */
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {

        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK){
           Toasty.error(context!!, res.getString(R.string.sub_purchase_success), Toast.LENGTH_LONG).show()
        }

    }

    /**
     * Only ever sets the flag to true; nothing here clears it.
     */
    private fun applyPurchase(purchase: Purchase) {

        // Each SKU is one subscription; if any of the purchased SKUs is one of ours,
        // the subscription is marked as purchased.

        for (sku in purchase.skus) {
            Log.e("Shoppingz", sku)
            if (sku == mSkuList[0] || sku == mSkuList[1] || sku == mSkuList[2] || sku == mSkuList[3]) {
                prefs.subscriptionPurchase = true

            }

        }


        val purchase = prefs.subscriptionPurchase

    }

    /**
     * Only the acknowledging pass runs here; unlike checkPurchase, it does not reset the flag
     * first.
     */
    fun queryPurchases() {
        acknowledgeUnacknowledgedPurchases()

    }

    fun endConnection() {
        if (mBillingClient != null) mBillingClient!!.endConnection()
    }

    /**
     * The sku must match one of the details from the last OK response. An id without details
     * starts no flow and gives no message.
     */
    fun purchaseProduct(sku : String) {

        if (!mSkuDetailsList.isNullOrEmpty()) {

            for (skudetail in mSkuDetailsList) {

                Log.e("Shoppingz", " SKUDetailsList size is " + mSkuDetailsList.size)

                if (sku == skudetail.sku) {
                    Log.e("Shoppingz", " SKU found")

                    val purchaseParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skudetail)
                            .build()

                    // The purchase result comes back through onPurchasesUpdated.
                    mBillingClient!!.launchBillingFlow(theactivity, purchaseParams)

                    return
                }

            }

        }  else {
            Log.e("Shoppingz", " Purchasebutton skudetails is empty")

        }

    }

    private fun applyUpgrades() {
        // Do nothing.
    }

}
