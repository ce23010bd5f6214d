package shoppinglist.com.billing

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.SkuDetails

interface PriceInfo {
    fun ThePurchaseInfo(sku: String, price: String)
    fun theProductsList(skulist: List<ProductDetails>)
    fun theSKUList(skulist: List<SkuDetails>)

}
