/*
 * Wraps a Play Billing client for a single in-app product, which may be consumable or not.
 * Construction adds the SKU to the query list and opens the connection. Once setup reports OK, the
 * product details are fetched, feeding the price callback and the list that purchaseProduct needs,
 * and owned purchases are checked against the stored one-time-purchase flag in Prefs. Results of a
 * purchase arrive through onPurchasesUpdated, which acknowledges a non-consumable purchase and
 * marks it as owned, or consumes a consumable one. acknowledgeUnacknowledgedPurchases repeats that
 * handling for purchases found by a fresh query, and endConnection releases the client.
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
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

import es.dmoral.toasty.Toasty

import shoppinglist.com.einkaufsliste.R
import shoppinglist.utilskotlin.Prefs

/**
 * Acts as the client's purchase listener and as the target of the acknowledge and consume
 * callbacks, so all three kinds of result come back to this instance. consumable decides whether a
 * bought purchase is consumed, or acknowledged and recorded as owned.
 */
class BillingHelperOneTimeAlt(
    mContext: Context,
    activity: Activity,
    sku: String,
    consumable: Boolean,
    priceIno: PriceInfo
) : PurchasesUpdatedListener, AcknowledgePurchaseResponseListener, ConsumeResponseListener {

    /**
     * Null until setupBillingClient builds it in the constructor; the methods that use it with !!
     * rely on that having happened.
     */
    private var mBillingClient: BillingClient? = null
    private val mSkuList: MutableList<String> = ArrayList()
    /**
     * Replaced by each successful details query and empty until then, which makes purchaseProduct
     * return without launching a flow.
     */
    private var mSkuDetailsList: List<SkuDetails> = ArrayList()
    private val context: Context = mContext
    private val theactivity: Activity = activity
    private val prefs: Prefs = Prefs(context)
    private val skuname: String = sku
    private val isconsumable: Boolean = consumable
    private var res = context.resources

    /**
     * Receives the SKU and formatted price from getAvailableProducts.
     */
    private val getthePriceInfo = priceIno

    /**
     * Runs the whole setup at construction, so creating the helper immediately starts a connection
     * attempt.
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
            // startConnection returns at once; the product and purchase queries only run once the
            // setup callback reports OK, so nothing is fetched if setup fails.
            mBillingClient!!.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {

                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        getAvailableProducts()
                        queryPurchaseList()
                    }
                }

                // Only logs the disconnect; nothing in this class starts the connection again.
                override fun onBillingServiceDisconnected() {
                    Log.e("Shoppingz", "onBillingServiceDisconnected")
                }
            })
        }
    }

    fun queryPurchaseList() {
        if (mBillingClient != null) {
            mBillingClient!!.queryPurchasesAsync(BillingClient.SkuType.INAPP) { bresult, list ->
                checkPurchase(bresult, list)
            }
        }
    }

    /**
     * Recomputes the owned flag from a purchase query. For a non-consumable product the flag is
     * cleared first, before the empty check, and then set only if some acknowledged purchase lists
     * this SKU. An empty list leaves it false. One acknowledged purchase with skus [skuname] makes
     * it true, while the same purchase still unacknowledged leaves it false. The consumable case
     * never touches the flag, and the result code is not inspected.
     */
    fun checkPurchase(bresult: BillingResult, list: List<Purchase>) {
        if (!isconsumable) {
            prefs.setOneTimePurchase(false)
        }
        if (!list.isEmpty()) {
            for (purchase in list) {
                if (purchase.isAcknowledged) {
                    val skus = purchase.skus
                    for (s in skus) {
                        Log.e("Shoppingz", s)
                        if (s == skuname) {
                            Log.e("Shoppingz", " Product one time purchase is found and purchased")
                            if (!isconsumable) {
                                prefs.setOneTimePurchase(true)
                            }

                        }
                    }
                }
            }
            if (!isconsumable) {
                prefs.getOneTimePurchase()
            }
        }
    }

    // Acknowledges (or, for consumables, consumes) open purchases of this SKU.
    fun acknowledgeUnacknowledgedPurchases() {

        if (mBillingClient != null) {
            mBillingClient!!.queryPurchasesAsync(BillingClient.SkuType.INAPP) { billingResult, list ->

                if (!list.isEmpty()) {
                    for (purchase in list) {
                        // Pending purchases are skipped; only completed ones are acknowledged or
                        // consumed.
                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            val skus = purchase.skus
                            for (s in skus) {
                                Log.e("Shoppingz", s)
                                if (s == skuname) {
                                    if (!isconsumable) {
                                        Log.e(
                                            "Shoppingz",
                                            " Product onetimepurchase is purchased"
                                        )
                                        // An already acknowledged non-consumable needs nothing
                                        // here, so applyPurchase only runs for the ones
                                        // acknowledged now.
                                        if (!purchase.isAcknowledged) {
                                            Log.e(
                                                "Shoppingz",
                                                " Product purchaseonetime is purchased but not acknowledged"
                                            )
                                            val acknowledgePurchaseParams =
                                                AcknowledgePurchaseParams.newBuilder()
                                                    .setPurchaseToken(purchase.purchaseToken)
                                                    .build()
                                            mBillingClient!!.acknowledgePurchase(
                                                acknowledgePurchaseParams,
                                                this
                                            )
                                            applyPurchase(purchase)
                                        }
                                    } else {
                                        // Consumables are consumed whenever they are purchased,
                                        // whether or not they were acknowledged.
                                        consumePurchase(purchase)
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
        // Skipped when the client is not ready; mSkuDetailsList then keeps its previous contents.
        if (mBillingClient!!.isReady) {
            val params = SkuDetailsParams.newBuilder()
                .setSkusList(mSkuList).setType(BillingClient.SkuType.INAPP).build()
            mBillingClient!!.querySkuDetailsAsync(
                params
            ) { billingResult, skuDetailsList ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    mSkuDetailsList = skuDetailsList!!

                    for (details: SkuDetails in skuDetailsList) {
                        val sku = details.sku
                        val price = details.price
                        // The price callback fires only for the SKU named by the
                        // product_id_purchase resource, not for every entry in the list.
                        if (res.getString(R.string.product_id_purchase) == sku) {
                            Log.e("Shoppingz", " The price is " + price)
                            // Any exception thrown by the callback is caught and printed, so it
                            // does not escape the billing callback.
                            try {
                                getthePriceInfo.ThePurchaseInfo(sku,price)
                            } catch (exc: Exception) {
                                exc.printStackTrace()
                            }
                        }
                    }
                }
            }
        }
    }


    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: List<Purchase>?
    ) {
        Log.e("Shoppingz", "on purchase updated called")

        // Any outcome other than OK with a purchase list, including a user cancel, shows the error
        // toast.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        } else {
            Toasty.error(
                context,
                res.getString(R.string.inapp_purchase_problem),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Purchases in any state other than PURCHASED, such as pending ones, are ignored here.
     */
    private fun handlePurchase(purchase: Purchase) {
        Log.e("Shoppingz", " Handle purchase called")

        val purchaseState = purchase.purchaseState
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!isconsumable) {
                if (!purchase.isAcknowledged) {
                    val acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                    mBillingClient!!.acknowledgePurchase(acknowledgePurchaseParams, this)
                }
                // The owned flag is set at once, without waiting for the acknowledge result.
                applyPurchase(purchase)
            } else {
                consumePurchase(purchase)
            }
        }
    }

    // Called when an acknowledge request has completed.
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            Toasty.error(
                context,
                res.getString(R.string.inapp_purchase_success),
                Toast.LENGTH_LONG
            ).show()
        }
    }

    /**
     * Only sets the flag to true when this SKU is among the purchase's SKUs; it never clears it.
     */
    private fun applyPurchase(purchase: Purchase) {
        val productID = purchase.skus
        for (s in productID) {
            Log.e("Shoppingz", s)
            if (s == skuname) {
                prefs.setOneTimePurchase(true)
            }
        }
        prefs.getOneTimePurchase()
    }

    fun consumePurchase(purchase: Purchase) {
        val consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
        if (mBillingClient != null) {
            mBillingClient!!.consumeAsync(consumeParams, this)
        }
    }

    /**
     * Called by consumeAsync; only a successful consume is logged, and other results are dropped.
     */
    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            Log.e("Shoppingz", " Purchase sucessfully consumed ")
        }
    }

    /**
     * Delegates to acknowledgeUnacknowledgedPurchases, which issues its own purchase query.
     */
    fun queryPurchases() {
        acknowledgeUnacknowledgedPurchases()
    }

    /**
     * Releases the billing client; nothing in this class opens the connection again afterwards.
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
        // Details exist only after a successful setup and details query, so a call before that
        // just logs and returns.
        if (mSkuDetailsList.isEmpty()) {
            Log.e("Shoppingz", " Purchasebutton skudetails is empty")
            return
        }
        for (skuDetails: SkuDetails in mSkuDetailsList) {
            Log.e("Shoppingz", " SKUDetailsList size is " + mSkuDetailsList.size)
            // Launches the flow for the first details entry whose SKU matches. An unknown SKU
            // falls through the loop without any flow or message. The purchase result comes back
            // through onPurchasesUpdated.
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
