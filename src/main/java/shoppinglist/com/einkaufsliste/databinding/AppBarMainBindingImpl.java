/*
 * Binds app_bar_main's root LinearLayout, its included main_app layout and the ad container frame
 * in one mapBindings pass, then hands them to AppBarMainBinding's constructor. The layout has no
 * variables or observed fields, so the dirty flags only record whether the one scheduled rebind
 * has run: invalidateAll raises them, requestRebind schedules executeBindings, and executeBindings
 * clears them.
 */
package shoppinglist.com.einkaufsliste.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import shoppinglist.com.einkaufsliste.R;

/**
 * The binding DataBinderMapperImpl makes for "layout/app_bar_main_0": finds the views by id in
 * one pass (mapBindings), binds the included activity_main_app as a view binding and consumes the
 * root tag. The layout binds no expressions.
 */
public class AppBarMainBindingImpl extends AppBarMainBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Each id maps to its slot in the bindings array; slot 0 is the tagged root, so the array
    // needs 3 entries.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.main_app, 1);
    sViewsWithIds.put(R.id.ad_view_container, 2);
  }

  @NonNull
  private final LinearLayout mboundView0;

  /**
   * Starts with every bit set, so hasPendingBindings is true even before invalidateAll runs.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public AppBarMainBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
  }

  private AppBarMainBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0, (FrameLayout) bindings[2],
        ActivityMainAppBinding.bind((View) bindings[1]));
    this.mboundView0 = (LinearLayout) bindings[0];
    // the "layout/app_bar_main_0" (or "layout-large/app_bar_main_0") tag is consumed
    this.mboundView0.setTag(null);
    // Tags the root with this binding so the binding can be found again from the view;
    // invalidateAll comes last, after every field is assigned.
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
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  protected void executeBindings() {
    synchronized (this) {
      mDirtyFlags = 0;
    }
  }
}
