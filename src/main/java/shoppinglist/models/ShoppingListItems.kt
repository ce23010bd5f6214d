/*
 * Mutable holder for one shopping list line, linked to its list through shoppinglistid.
 */
package shoppinglist.models

class ShoppingListItems {
    var itemid = 0
    var shoppinglistid = 0
    var unitprice = 0f
    var quantity = 0f
    var isChecked = false

    var description = ""
    constructor()

    /**
     * Description is not a parameter here, so it stays empty until it is set.
     */
    constructor(itemid: Int, shoppinglistid: Int, unitprice: Float, quantity: Float, isChecked: Boolean) {
        this.itemid = itemid
        this.shoppinglistid = shoppinglistid
        this.unitprice = unitprice
        this.quantity = quantity
        this.isChecked = isChecked
    }
}
