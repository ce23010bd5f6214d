/*
 * Callbacks through which billing code hands over prices: one sku with its price, or lists of
 * product or SKU details.
 */
package shoppinglist.com.billing;

import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface PriceInfo {
    void ThePurchaseInfo(String sku, String price);
    void theProductsList(List<ProductDetails> skulist);
    void theSKUList(List<SkuDetails> skulist);

}
