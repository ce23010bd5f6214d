/*
 * Wraps a Google Play BillingClient to load product details, check and settle existing purchases,
 * and launch purchases for a list of product ids. The constructor copies the ids into query
 * products and connects. A successful connection triggers two steps: a product-details query whose
 * result goes to the ConsumeInfo host, and an owned-purchases query that sets the
 * one-time-purchase preference. purchaseProduct does nothing until product details have arrived.
 * Completed purchases come back through onPurchasesUpdated and are consumed, with success reported
 * to the host. The client, the id list, the fetched details and the consumable flag are shared by
 * all these callbacks, and endConnection closes the client.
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
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.ProductDetailsResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

import es.dmoral.toasty.Toasty

import shoppinglist.com.einkaufsliste.R
import shoppinglist.utilskotlin.Prefs

/**
 * Implements three billing listener interfaces so that purchase updates, acknowledge results and
 * product-detail results are all delivered back to this same object.
 */
class ConsumablePurchaseHelper(
    private val mContext: Context?,
    activity: Activity,
    skulist: List<String>,
    consumable: Boolean
) : PurchasesUpdatedListener, AcknowledgePurchaseResponseListener, ProductDetailsResponseListener {



    private var context:Context?
    private var theactivity:Activity
    private val prefs:Prefs
    private var isconsumable :Boolean
    private var res:Resources
    private var gettheConsumeInfo:ConsumeInfo
    private var mBillingClient: BillingClient? = null
    /**
     * Product ids copied from skulist; purchases are matched against them with contains, so a
     * purchase id only needs to be a substring of a configured id.
     */
    private val consumableProductsList: MutableList<String> = ArrayList()
    /**
     * Query products built from the ids, each tagged as SUBS, and used only by
     * getAvailableProducts.
     */
    private var skuListConsumable: MutableList<QueryProductDetailsParams.Product> = ArrayList()
    private var mLastPurchaseClickTime:Long = 0
    private var mSkuList:List<String> =  skulist
    /**
     * Stays empty until onProductDetailsResponse gets an OK result; while it is empty,
     * purchaseProduct does nothing.
     */
    private var productsDetailsList: List<ProductDetails> = ArrayList()

    init {
        context = mContext
        theactivity = activity
        // A null mContext throws NullPointerException here.
        prefs = Prefs(context!!)
        isconsumable = consumable
        res= context!!.getResources()
        // Throws ClassCastException unless the Context implements ConsumeInfo, which receives
        // product details and consume success.
        gettheConsumeInfo  =  context as ConsumeInfo
        // Runs last so prefs, res and the ConsumeInfo host are set before any billing callback can
        // fire.
        initBilling()
    }


    /**
     * Appends to both lists and builds a new client on each call, so a second call duplicates
     * every id.
     */
    fun initBilling() {
        for (i in mSkuList.indices) {
            val product: String = mSkuList.get(i)
            consumableProductsList.add(product)
        }

        for (i in consumableProductsList.indices) {
            skuListConsumable.add(
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(consumableProductsList.get(i))
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build())
        }

        setupBillingClient()
        applyUpgrades()
    }

    private fun setupBillingClient() {
        // setListener(this) routes every purchase result to onPurchasesUpdated.
        mBillingClient =
            BillingClient.newBuilder(context!!)
                .enablePendingPurchases()
                .setListener(this)
                .build()
        if (mBillingClient != null) {

            mBillingClient!!.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    // Both queries start only on an OK setup result; any other code is ignored,
                    // and a disconnect is only logged, with no reconnect.
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {


                        getAvailableProducts()

                        queryPurchaseList()


                    }
                }

                override fun onBillingServiceDisconnected() {
                    Log.e("Shoppingz", "onBillingServiceDisconnected")
                }
            })
        }
    }

    /**
     * Loads owned INAPP purchases and passes them to checkPurchase.
     */
    fun queryPurchaseList() {

        if (mBillingClient != null) {
            val queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
            mBillingClient!!.queryPurchasesAsync(queryPurchasesParams) { bResult, queryPurchases ->
                checkPurchase(
                    bResult,
                    queryPurchases
                )
            }
        }
    }

    /**
     * For a non-consumable, the flag is reset to false first and set true if any acknowledged
     * purchase matches. For example, configured "pro_full" and purchase "pro" give
     * "pro_full".contains("pro") = true. An empty list leaves the flag false, and bresult is never
     * read.
     */
    fun checkPurchase(bresult: BillingResult, list: List<Purchase>) {


        if(!isconsumable){
            prefs.setOneTimePurchase(false)
        }


        if (!list.isEmpty()) {
            for (purchase in list){
                if (purchase.isAcknowledged) {
                    // Only the first product id of each purchase is checked.
                    val skuToConsume: String = purchase.products[0]
                    for (k in consumableProductsList.indices) {
                        if (consumableProductsList.get(k).contains(skuToConsume)) {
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

    /**
     * Covers only PURCHASED states, so pending purchases are skipped. A matching non-consumable is
     * acknowledged if needed and granted, and a matching consumable is consumed.
     */
    fun acknowledgeUnacknowledgedPurchases() {

        if (mBillingClient != null) {
            val queryPurchasesParams = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build()
            mBillingClient!!.queryPurchasesAsync(queryPurchasesParams) { bResult, list ->
                if (!list.isEmpty()) {

                    for (purchase in list) {
                        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                            val skuToConsume: String = purchase.products[0]
                            for (k in consumableProductsList.indices) {
                                // Logs once per configured id, before the match is tested.
                                Log.e("Shoppingz", " OneTimeProduct is purchased")
                                if (consumableProductsList.get(k).contains(skuToConsume)) {
                                    if (!isconsumable) {
                                        Log.e(
                                            "Shoppingz",
                                            " Product onetimepurchase is purchased"
                                        )
                                        // Grant entitlement to the user.
                                        if (!purchase.isAcknowledged) {
                                            Log.e(
                                                "Shoppingz",
                                                " Product purchaseonetime is purchased but not acknowledged"
                                            )
                                            val acknowledgePurchaseParams: AcknowledgePurchaseParams =
                                                AcknowledgePurchaseParams.newBuilder()
                                                    .setPurchaseToken(purchase.purchaseToken)
                                                    .build()


                                            // Acknowledging is asynchronous, and its result
                                            // arrives in onAcknowledgePurchaseResponse. The next
                                            // line grants the purchase right away, without waiting
                                            // for that result.
                                            mBillingClient!!.acknowledgePurchase(
                                                acknowledgePurchaseParams,
                                                this
                                            )


                                            applyPurchase(purchase)
                                        }
                                    } else {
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



    /**
     * Code 0 is OK. The list is stored even when empty, but it is forwarded to the host only when
     * non-empty. A failed response keeps the previous list.
     */
    override fun onProductDetailsResponse(billingResult: BillingResult, productDetails: MutableList<ProductDetails>) {

        if (billingResult.responseCode == 0) {
            productsDetailsList = productDetails
            if (!productDetails.isEmpty()) {
                productsDetailsList = productDetails
                gettheConsumeInfo.theProductsList(productDetails)
            } else {
                Log.e("Shoppingz", " theOneTimeSKUList is empty or null")
            }


        }
    }


    private fun getAvailableProducts() {
        // Skips the query when the client is not ready; it is normally ready because this runs
        // from onBillingSetupFinished.
        if (mBillingClient!!.isReady && mBillingClient!!.isReady) {
            val queryProductDetailsParams: QueryProductDetailsParams =
                QueryProductDetailsParams.newBuilder().setProductList(
                    skuListConsumable
                ).build()




            mBillingClient!!.queryProductDetailsAsync(
                queryProductDetailsParams, this
            )
        }
    }



    /**
     * On OK with a list, each purchase is handled. ITEM_ALREADY_OWNED and ERROR are only logged.
     * Every other code, including user cancellation or an OK with a null list, shows the problem
     * toast.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        Log.e("Shoppingz", "on purchase updated called ConsumablePurchaseHelper")
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            Log.e("Shoppingz", "Error onPurchasesUpdated = Item already owned")
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ERROR) {
            Log.e("Shoppingz", "Error onPurchasesUpdated = Error 6 Fatal error during the API action")
        } else {
            Toasty.error(context!!, res.getString(R.string.inapp_purchase_problem), Toast.LENGTH_LONG).show()
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        Log.e("Shoppingz", " Handle purchase called")

       // Every updated purchase is consumed, whatever its state or the isconsumable flag.
       consumePurchase(purchase)
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
        }

    }




    /**
     * Shows the success string on OK; a failed acknowledge shows nothing.
     */
    override fun onAcknowledgePurchaseResponse(billingResult: BillingResult) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            Toasty.error(
                context!!, res.getString(R.string.inapp_purchase_success),
                Toast.LENGTH_LONG
            ).show()
        }
    }





    /**
     * Sets the one-time flag true when the purchase's first id is contained in a configured id. It
     * never sets the flag false.
     */
    private fun applyPurchase(purchase: Purchase) {
        val skuToConsume: String = purchase.products.get(0)
        for (k in consumableProductsList.indices) {
            if (consumableProductsList.get(k).contains(skuToConsume)) {
                Log.e(
                    "Shoppingz",
                    "The OneTimeProduct is purchased and setting purchase to true "
                )
                prefs.setOneTimePurchase(true)
            }
        }
        prefs.getOneTimePurchase()
    }

    /**
     * Reports getSuccess(true) to the host only on an OK consume. A failed consume or a null
     * client reports nothing.
     */
    fun consumePurchase(purchase: Purchase) {
        val consumeParams: ConsumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        if (mBillingClient != null) {
            mBillingClient!!.consumeAsync(
                consumeParams
            ) { billingResult, outToken ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.e("Shoppingz", "Item Consumed!!!")
                    gettheConsumeInfo.getSuccess(true)
                }
            }
        }
    }

    /**
     * Same as acknowledgeUnacknowledgedPurchases.
     */
    fun queryPurchases() {
        acknowledgeUnacknowledgedPurchases()
    }

    fun getSetConsumable(): Boolean {
        return isconsumable
    }

    /**
     * Changes which branch checkPurchase and acknowledgeUnacknowledgedPurchases take on their
     * later runs.
     */
    fun setSetConsumable(theconsumable: Boolean) {
        isconsumable = theconsumable
    }

    fun endConnection() {
        if (mBillingClient != null) mBillingClient!!.endConnection()
    }

    /**
     * The non-empty check only proves that the startup details query succeeded. The flow itself
     * uses a fresh INAPP query for sku. If that query returns no details, productDetails[0] throws
     * inside the callback.
     */
    fun purchaseProduct(sku: String) {
        if (productsDetailsList.isNotEmpty()) {
            val productDetailsParamsList =
                listOf(
                    QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(sku)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build()
                )
            val queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                    .setProductList(productDetailsParamsList)
                    .build()


            mBillingClient!!.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetails ->

                val offerToken = productDetails[0].subscriptionOfferDetails?.get(0)?.offerToken

                val productDetailsParamsList = listOf(
                    BillingFlowParams.ProductDetailsParams.newBuilder()
                        // For one-time products no offer token is set.
                        .setProductDetails(productDetails[0])
                        .build()
                )

                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build()

                // Launch the billing flow
                mBillingClient!!.launchBillingFlow(theactivity, billingFlowParams)
            }
        }
    }


    private fun applyUpgrades() {}


}
