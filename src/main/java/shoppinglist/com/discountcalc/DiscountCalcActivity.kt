package shoppinglist.com.discountcalc

import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import shoppinglist.com.einkaufsliste.R
import shoppinglist.com.einkaufsliste.databinding.ActivitySaleCalcBinding

/**
 * Discount calculator: a price and a discount in percent give the price to pay and the amount
 * saved (80 and 25 % give 60 to pay and 20 saved).
 */
class DiscountCalcActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySaleCalcBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, R.layout.activity_sale_calc)
        binding.saleCalculate.setOnClickListener { calculate() }
    }

    private fun calculate() {
        val price = readNumber(binding.salePrice)
        val discount = readNumber(binding.saleDiscount)
        if (price == null || discount == null || price < 0 || discount < 0 || discount > 100) {
            binding.saleToPay.text = ""
            binding.saleSaved.text = ""
            Toast.makeText(this, R.string.sale_invalid_entry, Toast.LENGTH_LONG).show()
            return
        }
        val saved = price * discount / 100
        binding.saleToPay.text = getString(R.string.sale_to_pay, String.format("%.2f", price - saved))
        binding.saleSaved.text = getString(R.string.sale_saved, String.format("%.2f", saved))
    }

    /** The entry as a number, a decimal comma read as a point ("12,5" is 12.5); null if blank or unreadable. */
    private fun readNumber(field: EditText): Double? =
        field.text.toString().trim().replace(',', '.').toDoubleOrNull()
}
