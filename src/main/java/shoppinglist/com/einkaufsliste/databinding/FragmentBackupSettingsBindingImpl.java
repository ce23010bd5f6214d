/*
 * Finds the backup screen's root and its five views with ids in one mapBindings pass, casts them
 * into the base class's fields and clears the root's layout tag. With no variables or observed
 * fields, the dirty flags only track whether the one scheduled executeBindings has run yet.
 */
package shoppinglist.com.einkaufsliste.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

import shoppinglist.com.einkaufsliste.R;

/**
 * The binding that DataBinderMapperImpl creates for the tag "layout/fragment_backup_settings_0".
 * No variables, so there is nothing to rebind.
 */
public class FragmentBackupSettingsBindingImpl extends FragmentBackupSettingsBinding {
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    // Each id maps to its slot in the bindings array; slot 0 is the root, so there are 6 slots in
    // all, as the mapBindings call below requests.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.sync_file_text, 1);
    sViewsWithIds.put(R.id.sync_create_file, 2);
    sViewsWithIds.put(R.id.sync_choose_file, 3);
    sViewsWithIds.put(R.id.sync_backup_now, 4);
    sViewsWithIds.put(R.id.sync_restore_now, 5);
  }

  @NonNull
  private final LinearLayout mboundView0;

  private long mDirtyFlags = 0xffffffffffffffffL;

  public FragmentBackupSettingsBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 6, null, sViewsWithIds));
  }

  private FragmentBackupSettingsBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // The casts follow the slot numbers above: slot 1 is the file text and slots 2 to 5 are the
    // four buttons.
    super(bindingComponent, root, 0, (TextView) bindings[1], (Button) bindings[2],
        (Button) bindings[3], (Button) bindings[4], (Button) bindings[5]);
    this.mboundView0 = (LinearLayout) bindings[0];
    // the "layout/fragment_backup_settings_0" tag is consumed
    this.mboundView0.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // Set under the same lock that hasPendingBindings and executeBindings take; requestRebind is
      // called only after the lock is released.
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
