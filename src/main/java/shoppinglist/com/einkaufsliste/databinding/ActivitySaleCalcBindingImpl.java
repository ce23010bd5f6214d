/*
 * Builds the calculator binding. One pass over the layout fills a six-slot array, with the root in
 * slot 0 and the five id-mapped views in slots 1 to 5, and the constructor hands these to the base
 * class by slot. The layout has no expressions, variables or observed fields, so a rebind only
 * clears the dirty flag.
 */
package shoppinglist.com.einkaufsliste.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import shoppinglist.com.einkaufsliste.R;

/**
 * The binding DataBinderMapperImpl makes for "layout/activity_sale_calc_0": finds the views by id
 * in one pass (mapBindings) and consumes the root tag. The layout binds no expressions.
 */
public class ActivitySaleCalcBindingImpl extends ActivitySaleCalcBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // These slot numbers must match the bindings[] indices the constructor reads. For example,
    // sale_calculate is slot 3, and bindings[3] becomes saleCalculate.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.sale_price, 1);
    sViewsWithIds.put(R.id.sale_discount, 2);
    sViewsWithIds.put(R.id.sale_calculate, 3);
    sViewsWithIds.put(R.id.sale_to_pay, 4);
    sViewsWithIds.put(R.id.sale_saved, 5);
  }

  @NonNull
  private final LinearLayout mboundView0;

  /**
   * All bits are set until invalidateAll narrows this to one bit. Zero means nothing is pending.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public ActivitySaleCalcBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
  }

  private ActivitySaleCalcBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0, (Button) bindings[3], (EditText) bindings[2],
        (EditText) bindings[1], (TextView) bindings[5], (TextView) bindings[4]);
    this.mboundView0 = (LinearLayout) bindings[0];
    // the "layout/activity_sale_calc_0" tag is consumed
    this.mboundView0.setTag(null);
    // Stores this binding on root, so a later bind on that view finds this instance.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // The layout declares no variables, so every id is refused.
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      // There is nothing to write to the views, so clearing the flag is the whole pass.
      mDirtyFlags = 0;
    }
  }
}
