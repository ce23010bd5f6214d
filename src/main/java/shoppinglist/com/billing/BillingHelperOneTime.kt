/*
 * Wraps the Play Billing client for one in-app product that can be set up as either consumable or
 * non-consumable. Construction registers the product id, builds the client and starts connecting.
 * Once setup reports OK, it fetches product details and sends the price to the PriceInfo callback,
 * and it checks existing purchases to set the one-time purchase flag in Prefs. purchaseProduct
 * launches the billing flow, and the result arrives in onPurchasesUpdated, which acknowledges and
 * records non-consumables or consumes consumables. The class is itself the listener for every
 * async callback, so all of them share mBillingClient, productsDetailsList, prefs and
 * isconsumable.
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
import com.android.billingclient.api.ConsumeResponseListener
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
 * mContext is typed nullable, but init dereferences it with !!, so a null context throws
 * NullPointerException during construction.
 */
class BillingHelperOneTime constructor(
    mContext: Context?,
    activity: Activity,
    sku: String,
    consumable: Boolean,
    priceIno: PriceInfo,

) :
    PurchasesUpdatedListener, AcknowledgePurchaseResponseListener, ConsumeResponseListener,
    ProductDetailsResponseListener {

    private val mContext: Context? = mContext
    /**
     * Holds one query product per id in oneTimeProductsList, built in initBilling and sent with
     * every product details query.
     */
    private var skuList = mutableListOf<QueryProductDetailsParams.Product>()
    /**
     * Purchase product ids are matched against these entries with String.contains. For example, a
     * stored id "pro_full" also matches a purchase whose first product is "pro".
     */
    private val oneTimeProductsList: MutableList<String> = mutableListOf()
    private var mBillingClient: BillingClient? = null
    private var context: Context? = mContext
    private var theactivity: Activity
    /**
     * Replaced on every OK details response. While it stays empty, purchaseProduct does nothing.
     */
    private var productsDetailsList = mutableListOf<ProductDetails>()
    private val prefs: Prefs
    private var skuname: String
    private var isconsumable: Boolean
    private var res: Resources

    private var getthePriceInfo: PriceInfo

    private var mLastPurchaseClickTime: Long = 0

    /**
     * The fields are assigned before initBilling runs because initBilling reads skuname and
     * setupBillingClient reads context.
     */
    init {
        theactivity = activity
        prefs = Prefs(context!!)
        skuname = sku
        isconsumable = consumable
        res = context!!.resources
        getthePriceInfo = priceIno
        initBilling()
    }

    /**
     * Each call appends skuname again and builds a new BillingClient that replaces the stored
     * reference. A second call would therefore query the same product twice.
     */
    fun initBilling() {
        oneTimeProductsList.add(skuname)
        for (i in 0 until oneTimeProductsList.size) {
            skuList.add(
                QueryProductDetailsParams.Product
                    .newBuilder()
                    .setProductId(oneTimeProductsList[i])
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            )
        }
        setupBillingClient()
        applyUpgrades()
    }

    private fun setupBillingClient() {
        // This instance is registered as the PurchasesUpdatedListener, so results of
        // launchBillingFlow come back to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(context!!).enablePendingPurchases()
            .setListener(this)
            .build()
        mBillingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {

                // Details and purchase queries run only after an OK setup. A disconnect is only
                // logged and starts no reconnection.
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

    /**
     * Results are handed to checkPurchase inside the library callback.
     */
    fun queryPurchaseList() {
        mBillingClient?.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP)
                .build()
        ) { bresult, list ->
            checkPurchase(
                bresult,
                list
            )
        }
    }

    /**
     * For a non-consumable, the flag is first reset to false and set true only if an acknowledged
     * purchase matches. An owned but unacknowledged purchase therefore reads as not owned until it
     * is acknowledged. bresult is not inspected, and an empty list leaves the flag false.
     */
    fun checkPurchase(bresult: BillingResult, list: List<Purchase>) {

        if (!isconsumable) {
            prefs.setOneTimePurchase(false)
        }

        if (list.isNotEmpty()) {
            for (purchase in list) {
                if (purchase.isAcknowledged) {
                    // Only the first product id of each purchase is compared.
                    val product = purchase.products[0]
                    for (i in 0 until oneTimeProductsList.size) {
                        if (oneTimeProductsList[i].contains(product)) {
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
     * Re-queries owned in-app purchases and acts only on those in the PURCHASED state, so pending
     * ones are skipped. Unacknowledged non-consumables are acknowledged, and every matching
     * consumable is consumed.
     */
    fun acknowledgeUnacknowledgedPurchases() {

        mBillingClient?.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP)
                .build()
        ) { bresult, list ->
            if (list.isNotEmpty()) {
                for (purchase in list) {
                    if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        val product = purchase.products[0]
                        for (i in oneTimeProductsList.indices) {
                             // This log runs once per stored id, before the match test.
                             Log.e("Shoppingz", " OneTimeProduct is purchased" )
                            if (oneTimeProductsList[i].contains(product)) {
                                if (!isconsumable) {
                                    Log.e("Shoppingz", " Product onetimepurchase is purchased")
                                    if (!purchase.isAcknowledged) {

                                        Log.e(
                                            "Shoppingz",
                                            " Product purchaseonetime is purchased but not acknowledged"
                                        )

                                        val acknowledgeParams =
                                            AcknowledgePurchaseParams.newBuilder()
                                                .setPurchaseToken(purchase.purchaseToken).build()

                                        mBillingClient!!.acknowledgePurchase(acknowledgeParams, this)
                                        // The flag is set right after the acknowledgement request
                                        // is sent, without waiting for
                                        // onAcknowledgePurchaseResponse.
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


    override fun onProductDetailsResponse(
        billingResult: BillingResult,
        productDetails: MutableList<ProductDetails>
    ) {
        // Non-OK responses leave the previous productsDetailsList in place.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            productsDetailsList = productDetails

            if (productDetails.isNotEmpty()) {

                for (i in productsDetailsList.indices) {
                    // oneTimePurchaseOfferDetails is null for products without a one-time offer,
                    // which makes pricemoney null too.
                    val getPriceDetails = productsDetailsList[i].oneTimePurchaseOfferDetails

                    val pricemoney = getPriceDetails?.formattedPrice

                    // The match is against the product_id_purchase string resource, not skuname,
                    // so a different sku gets its details stored but no price is forwarded.
                    if (res.getString(R.string.product_id_purchase) == productsDetailsList[i].productId) {
                        Log.e(
                            "Shoppingz",
                            " The price for onetime purchase is is " + pricemoney
                        )
                        // An exception thrown by the PriceInfo callback is caught and printed so
                        // it does not escape the billing callback.
                        try {

                            getthePriceInfo.ThePurchaseInfo(productsDetailsList[i].productId, pricemoney)

                        } catch (e1: Exception) {
                            e1.printStackTrace()
                        }
                    }
                }

            } else {
                Log.e("Shoppingz", " theOneTimeSKUList is empty or null")
            }

        }
    }

    private fun getAvailableProducts() {

        // Returns silently if the client is not ready. In this class it is only reached from the
        // OK setup callback.
        if (mBillingClient!!.isReady) {
            val queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                    .setProductList(
                        skuList
                    )
                    .build()

            mBillingClient!!.queryProductDetailsAsync(
                queryProductDetailsParams,
                this
            )
        }
    }


    /**
     * Called by the library after launchBillingFlow and for purchases made outside the app.
     */
    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        Log.e("Shoppingz", "on purchase updated called")
        // An OK response with a null list falls through to the generic error toast. A user cancel
        // and any other failure show the same message.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Toasty.error(
                context!!, res.getString(R.string.sub_purchase_problem),
                Toast.LENGTH_LONG
            ).show()
        } else {
            // Handle any other error codes.
            Toasty.error(
                context!!, res.getString(R.string.sub_purchase_problem),
                Toast.LENGTH_LONG
            ).show()
        }
    }


    /**
     * Only the PURCHASED state grants or consumes anything. A PENDING purchase is left untouched
     * here and can later be handled through queryPurchases.
     */
    private fun handlePurchase(purchase: Purchase) {
        Log.e("Shoppingz", " Handle purchase called")
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!isconsumable) {
                // Grant entitlement to the user
                if (!purchase.isAcknowledged) {
                    // Acknowledge the purchase
                    val acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()

                    // Acknowledgement is requested only once, when it is still missing. The flag
                    // is set in both cases by the applyPurchase call below.
                    mBillingClient!!.acknowledgePurchase(acknowledgePurchaseParams, this)
                }
                applyPurchase(purchase)
            } else {
                consumePurchase(purchase)
            }

        }

        when (purchase.purchaseState) {
            Purchase.PurchaseState.PURCHASED -> {
                // if item is purchased
            }
            Purchase.PurchaseState.PENDING -> {
                // if purchase is pending
            }
            Purchase.PurchaseState.UNSPECIFIED_STATE -> {
                // if purchase is unknown

            }
        }
    }


    /**
     * Shows the success string only for an OK acknowledgement; failed acknowledgements produce no
     * message.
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
     * Sets the flag true when the first product matches a stored id. It never sets it false, so an
     * earlier true value stays.
     */
    private fun applyPurchase(purchase: Purchase) {

        val product = purchase.products[0]
        for (i in 0 until oneTimeProductsList.size) {
            if (oneTimeProductsList[i].contains(product)) {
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
     * Consuming lets the same product be bought again. The result only reaches onConsumeResponse,
     * which logs success.
     */
    fun consumePurchase(purchase: Purchase) {
        // Create a ConsumeParams object.
        val consumeParams =
            ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()

        mBillingClient?.consumeAsync(consumeParams, this)
    }

    override fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            Log.e("Shoppingz", " Purchase sucessfully consumed ")
        }
    }


    /**
     * Delegates to acknowledgeUnacknowledgedPurchases, which handles purchases left unacknowledged
     * or unconsumed.
     */
    fun queryPurchases() {
        acknowledgeUnacknowledgedPurchases()
    }


    /**
     * After this, the class does not reconnect the client on its own.
     */
    fun endConnection() {
        mBillingClient?.endConnection()
    }


    /**
     * Does nothing until a details response has filled productsDetailsList. It then queries
     * details for the given sku and launches the flow from the first result.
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

            mBillingClient!!.queryProductDetailsAsync(queryProductDetailsParams) { billingResult, productDetailsList ->
                // The requested product may not be available
                if (productDetailsList.isEmpty()) {
                    return@queryProductDetailsAsync
                }

                var offerToken = ""

                if (productDetailsList[0].subscriptionOfferDetails != null) {
                    offerToken =
                        productDetailsList[0].subscriptionOfferDetails?.get(0)?.offerToken
                            .toString()
                }

                var offerToken2: ProductDetails.OneTimePurchaseOfferDetails? = null

                offerToken2 = productDetailsList[0].oneTimePurchaseOfferDetails


                // Only the product details are set, with no offer token, because this is an in-app
                // product.
                val productDetailsParamsList =
                    listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetailsList[0])
                            // For One-time product, "setOfferToken" method shouldn't be called.
                            .build()
                    )

                // Launch the billing flow
                val billingFlowParams =
                    BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build()

                // The purchase outcome is delivered asynchronously to onPurchasesUpdated, not
                // returned here.
                mBillingClient!!.launchBillingFlow(theactivity, billingFlowParams)
            }
        }
    }


    private fun applyUpgrades() {
    }
}
