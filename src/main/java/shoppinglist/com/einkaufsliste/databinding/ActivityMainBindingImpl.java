/*
 * Binds activity_main. The constructor gathers the root drawer, the included app bar and two
 * id-mapped views into a four-slot array, hands them to the base class, and starts with every
 * binding dirty. The layout has nothing of its own to set, so each rebind only clears the dirty
 * flag and passes the work on to appBarMain. Pending state, invalidation and the lifecycle owner
 * are forwarded to appBarMain in the same way.
 */
package shoppinglist.com.einkaufsliste.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.LifecycleOwner;

import com.google.android.material.navigation.NavigationView;

import shoppinglist.com.einkaufsliste.R;

/**
 * The binding DataBinderMapperImpl makes for "layout/activity_main_0": finds the views by id in one
 * pass (mapBindings), binds the included app_bar_main through DataBindingUtil (its root tag picks
 * the layout or layout-large binding) and consumes the root tag. The layout binds no expressions.
 */
public class ActivityMainBindingImpl extends ActivityMainBinding {
  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Slot 0 is the root. Its include of app_bar_main fills slot 1, which leaves slots 2 and 3 for
    // the id-mapped views below.
    sIncludes = new ViewDataBinding.IncludedLayouts(4);
    sIncludes.setIncludes(0, new String[] {"app_bar_main"}, new int[] {1},
        new int[] {R.layout.app_bar_main});
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.head_imagenew, 2);
    sViewsWithIds.put(R.id.nav_view, 3);
  }

  /**
   * All bits are set until invalidateAll narrows this to one bit. Zero means nothing is waiting to
   * bind.
   */
  private long mDirtyFlags = 0xffffffffffffffffL;

  public ActivityMainBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
  }

  private ActivityMainBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0, (AppBarMainBinding) bindings[1], (DrawerLayout) bindings[0],
        (ImageView) bindings[2], (NavigationView) bindings[3]);
    // Ties the included binding to this one, so a rebind it requests goes through this binding's
    // rebind.
    setContainedBinding(this.appBarMain);
    // the "layout/activity_main_0" tag is consumed
    this.drawerLayout.setTag(null);
    // Stores this binding on the root, so a later bind on the same view returns this instance
    // instead of making another.
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      mDirtyFlags = 0x1L;
    }
    appBarMain.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    // Even with this binding's own flags clear, work is still pending if the included app bar has
    // some.
    return appBarMain.hasPendingBindings();
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    // The layout declares no variables, so every id is refused.
    return false;
  }

  @Override
  public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
    super.setLifecycleOwner(lifecycleOwner);
    appBarMain.setLifecycleOwner(lifecycleOwner);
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
    // Runs the included binding's pending work in this same pass.
    executeBindingsOn(appBarMain);
  }
}
