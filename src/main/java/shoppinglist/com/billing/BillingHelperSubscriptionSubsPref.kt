/*
 * Manages one Google Play subscription SKU. Construction connects a BillingClient, queries the
 * SKU's details to report its price through PriceInfo, and reads owned subscriptions to set
 * prefs.subscriptionPurchase. purchaseProduct launches the purchase flow, whose result returns
 * through onPurchasesUpdated; that path acknowledges new purchases and sets the flag, and the
 * acknowledgement outcome arrives in onAcknowledgePurchaseResponse. The client and the cached
 * SkuDetails list are shared state: purchaseProduct finds nothing to buy until the asynchronous
 * details query has filled mSkuDetailsList, and endConnection releases the client.
 */
package shoppinglist.com.billing

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.util.Log

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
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
 * mContext must be non-null, because init dereferences it with !! for Prefs and for resources. The
 * activity is kept only to host the billing flow in purchaseProduct.
 */
class BillingHelperSubscriptionSubsPref(mContext: Context?,activity: Activity,sku:String,priceIno:PriceInfo): PurchasesUpdatedListener,AcknowledgePurchaseResponseListener {

  private var mBillingClient:BillingClient?=null
  private val  mContext:Context?=mContext
   private val mSkuList:MutableList<String> = mutableListOf()
    private var mLastPurchaseClickTime:Long=0
    /**
     * Stays empty until the details query in getAvailableProducts succeeds. That query then
     * replaces the list wholesale.
     */
    private var mSkuDetailsList:MutableList<SkuDetails> = mutableListOf()
    private var context: Context?
    private var theactivity:Activity
    private val prefs: Prefs
    private var skuname:String
    private var res: Resources
    private var getthePriceInfo:PriceInfo


    init {
        context=mContext
        theactivity=activity
        prefs=Prefs(context!!)
        skuname=sku
        res = context!!.resources
        getthePriceInfo = priceIno

        // Runs last so every field is assigned before the asynchronous connection callbacks can
        // read them.
        initBilling()
    }



    /**
     * Each call appends skuname again and builds a new client. It is meant to run once, from init.
     */
    fun initBilling() {
        mSkuList.add(skuname)
        setupBillingClient()
        applyUpgrades()
    }

    private fun setupBillingClient() {
        // setListener(this) routes every purchase result to onPurchasesUpdated. The library
        // requires enablePendingPurchases before build.
        mBillingClient = BillingClient.newBuilder(context!!)
            .enablePendingPurchases()
            .setListener(this)
            .build()
        mBillingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Details and owned purchases are fetched only on OK. On any other code, prefs
                // keep whatever value they had before.
                if (billingResult.responseCode == BillingResponseCode.OK){
                    getAvailableProducts()
                   queryPurchaseList()

                }// else can't query for product list
            }
            // Disconnection is only logged; nothing here reconnects the client.
            override fun onBillingServiceDisconnected() {
                Log.e("Shoppingz","onBillingServiceDisconnected")
            }
        })

    }



    fun queryPurchaseList(){
        mBillingClient?.queryPurchasesAsync(BillingClient.SkuType.SUBS) { billingResult, list ->
             checkPurchase(billingResult,list)
        }

    }

    /**
     * Clears the flag first, so an empty list, such as an expired subscription, leaves it false.
     * The first pass sets it for acknowledged purchases of skuname. The second pass acknowledges
     * PURCHASED but unacknowledged ones and sets it through applyPurchase. Example: one PURCHASED,
     * unacknowledged purchase of skuname skips the first pass, then is acknowledged and flagged in
     * the second.
     */
    fun checkPurchase(bresult: BillingResult,list:List<Purchase>){
        prefs.subscriptionPurchase = false
        if (list.isNotEmpty()) {
            for (purchase in list) {
                if(purchase.isAcknowledged){
                    for (s in purchase.skus) {
                        Log.e("Shoppingz", s)
                        if (s==skuname){
                            Log.e("Shoppingz", " Product is subscribed")
                            prefs.subscriptionPurchase = true
                        }
                    }
                }

                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED){
                        for (s in purchase.skus) {
                            Log.e("Shoppingz", s)
                            if (s == skuname) {
                                Log.e("Shoppingz", " Product purchasequery is purchased")
                                if (!purchase.isAcknowledged) {
                                    Log.e(
                                        "Shoppingz", " Product purchasequery is purchased but not acknowledged")
                                    val params: AcknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.purchaseToken).build()
                                    mBillingClient!!.acknowledgePurchase(params, this)
                                    applyPurchase(purchase)
                                }
                            }
                        }
                }
            }
            prefs.subscriptionPurchase
        }
    }


    /**
     * Repeats the acknowledge step of checkPurchase but never resets the flag, so it can set the
     * subscription true and never false.
     */
    fun acknowledgeUnacknowledgedPurchases() {
        mBillingClient?.queryPurchasesAsync(BillingClient.SkuType.SUBS) { _, list ->

            if (list.isNotEmpty()){
                for (purchase in list) {

                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED){
                        for (s in purchase.skus) {
                            Log.e("Shoppingz", s)
                            if (s == skuname) {
                                Log.e("Shoppingz", " Product purchasequery is purchased")
                                if (!purchase.isAcknowledged) {
                                    Log.e(
                                        "Shoppingz", " Product purchasequery is purchased but not acknowledged")
                                    val params: AcknowledgePurchaseParams =
                                        AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.purchaseToken).build()
                                    mBillingClient!!.acknowledgePurchase(params, this)
                                    applyPurchase(purchase)
                                }
                            }
                        }
                    }
                }
            }



        }
    }



    /*
     * To get the available products.
     */
    private fun getAvailableProducts() {
        // If the client is not ready, no query is sent and the cached details stay unchanged.
        if (mBillingClient!!.isReady) {
            val params: SkuDetailsParams =
                SkuDetailsParams.newBuilder().setSkusList(mSkuList).setType(BillingClient.SkuType.SUBS).build()
            mBillingClient!!.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
                if (billingResult.responseCode == BillingResponseCode.OK) {
                    mSkuDetailsList = skuDetailsList!!
                    if (skuDetailsList!=null && skuDetailsList.isNotEmpty()) {
                        for (skudetails in skuDetailsList) {
                            val sku: String = skudetails.sku
                            val price: String = skudetails.price


                            // The match is against the product_id_subscribe string resource, not
                            // skuname. Only that SKU's formatted price reaches PriceInfo.
                            if (res.getString(R.string.product_id_subscribe) == sku) {
                                Log.e("Shoppingz", " The price is $price")
                                // A throwing PriceInfo callback is caught and printed, so the loop
                                // and the log after it still run.
                                try {
                                    getthePriceInfo.ThePurchaseInfo(sku, price)
                                }catch (e:  Exception)
                                {
                                    e.printStackTrace()
                                }
                            }
                        }
                        Log.e("Shoppingz", " SKU Detailist is not emptry")
                    }
                }
            }
        }
    }

    /**
     * Called by the library after launchBillingFlow. Any non-OK code, including a user cancel, or
     * a null list shows the problem toast.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        Log.e("Shoppingz", " onPurchasesUpdated Called")

        if (billingResult.responseCode == BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        } else {
            Toasty.error(context!!,res.getString(R.string.sub_purchase_problem), Toasty.LENGTH_LONG).show()
        }
    }


    /**
     * PURCHASED purchases are applied whether or not they were already acknowledged. PENDING ones
     * are only logged, so the flag changes only when a later query sees them PURCHASED.
     */
    private fun handlePurchase(purchase: Purchase) {
        Log.e("Shoppingz", " Handle purchase called")
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
              Log.e("Shoppingz", " The subscription purchased ")
            if (!purchase.isAcknowledged) {
                val params: AcknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
                mBillingClient!!.acknowledgePurchase(params, this)

            }
            applyPurchase(purchase)

        }
        if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
            Log.e("Shoppingz", " The subscription is pending / purchase not compleated")
        }

    }

    /**
     * Only OK shows a message. A failed acknowledgement is silent, and the purchase stays
     * unacknowledged until queryPurchaseList or queryPurchases finds it again.
     */
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingResponseCode.OK) // success
            Toasty.error(context!!,res.getString(R.string.sub_purchase_success), Toasty.LENGTH_LONG).show()
    }

    /*
     * Marks the subscription as purchased when the purchase contains this SKU.
     */
    private fun applyPurchase(purchase: Purchase) {
        // Can only set the flag to true. Clearing it happens only in checkPurchase.
        for (s in purchase.skus) {
            Log.e("Shoppingz", s)
            if (s == skuname) {
                prefs.subscriptionPurchase = true
            }
        }
        prefs.subscriptionPurchase
    }

    private fun applyUpgrades(){

    }

    /*
     * Acknowledges purchases of this subscription that are not acknowledged yet.
     */
    fun queryPurchases(){
        acknowledgeUnacknowledgedPurchases()
    }

    /**
     * After this the class never reconnects, so the helper must be rebuilt to query again.
     */
    fun endConnection(){
        if (mBillingClient != null) {
            mBillingClient?.endConnection()
        }
    }


    /**
     * Looks up the sku argument in the cached details and launches the flow for the first match
     * only. No match, or an empty cache, only logs and starts nothing.
     */
    fun purchaseProduct(sku:String) {
        if (mSkuDetailsList.isNullOrEmpty()){
            Log.e("Shoppingz", " Purchasebutton skudetails is empty")
        } else {
            for (skudetails in mSkuDetailsList) {
                Log.e("Shoppingz", " SKUDetailsList size is ${mSkuDetailsList.size}")
                if (sku.equals(skudetails.sku)) {
                    Log.e("Shoppingz", " SKU found")
                    val flowParams =
                        BillingFlowParams.newBuilder().setSkuDetails(skudetails).build()
                    mBillingClient!!.launchBillingFlow(theactivity, flowParams)
                    break
                }
            }
        }
    }



}
