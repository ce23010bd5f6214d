/*
 * Declares the typed view fields of the discount calculator screen and two factories. Both
 * factories go through DataBindingUtil, which picks the concrete subclass from the root view's
 * tag, so callers only ever hold this abstract type.
 */
package shoppinglist.com.einkaufsliste.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import shoppinglist.com.einkaufsliste.R;

/**
 * Data binding of activity_sale_calc (root tagged "layout/activity_sale_calc_0"): the price and
 * discount entries, the calculate button and the two result lines. No variables; the instance is
 * an ActivitySaleCalcBindingImpl, made by DataBinderMapperImpl.
 */
public abstract class ActivitySaleCalcBinding extends ViewDataBinding {
  @NonNull
  public final Button saleCalculate;

  @NonNull
  public final EditText saleDiscount;

  @NonNull
  public final EditText salePrice;

  @NonNull
  public final TextView saleSaved;

  @NonNull
  public final TextView saleToPay;

  /**
   * Only subclasses call this, passing views they have already found. localFieldCount is the
   * number of observed fields the subclass tracks.
   */
  protected ActivitySaleCalcBinding(Object bindingComponent, View root, int localFieldCount,
      Button saleCalculate, EditText saleDiscount, EditText salePrice, TextView saleSaved,
      TextView saleToPay) {
    super(bindingComponent, root, localFieldCount);
    this.saleCalculate = saleCalculate;
    this.saleDiscount = saleDiscount;
    this.salePrice = salePrice;
    this.saleSaved = saleSaved;
    this.saleToPay = saleToPay;
  }

  @NonNull
  public static ActivitySaleCalcBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent and no attaching, the caller must add the returned root or set it as content.
    return DataBindingUtil.inflate(inflater, R.layout.activity_sale_calc, null, false);
  }

  @NonNull
  public static ActivitySaleCalcBinding bind(@NonNull View view) {
    // Returns the binding already stored on view, or makes one from its layout tag.
    return DataBindingUtil.bind(view);
  }
}
