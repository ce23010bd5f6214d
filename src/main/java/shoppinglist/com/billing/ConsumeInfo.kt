/*
 * Callback contract the helper's Context must implement; the helper itself calls only
 * theProductsList and getSuccess.
 */
package shoppinglist.com.billing

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.SkuDetails

interface ConsumeInfo {
    fun ThePurchaseInfo(sku: String, price: String)
    fun theProductsList(skulist: List<ProductDetails>)
    fun theSKUList(skulist: List<SkuDetails>)
    fun getSuccess(isSuccess: Boolean)

}
