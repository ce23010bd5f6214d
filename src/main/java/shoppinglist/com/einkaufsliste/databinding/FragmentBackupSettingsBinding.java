/*
 * Declares the five views of the sync backup screen as fields. The subclass constructor that
 * DataBindingUtil creates fills them. inflate and bind both go through DataBindingUtil, so the
 * caller receives that subclass typed as this class.
 */
package shoppinglist.com.einkaufsliste.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import shoppinglist.com.einkaufsliste.R;

/**
 * Data binding for fragment_backup_settings (root tagged "layout/fragment_backup_settings_0"):
 * the sync file's name and the buttons that pick it, write it and read it back. The layout has no
 * variables; FragmentBackupSettingsBindingImpl maps the views.
 */
public abstract class FragmentBackupSettingsBinding extends ViewDataBinding {
  @NonNull
  public final TextView syncFileText;

  @NonNull
  public final Button syncCreateFile;

  @NonNull
  public final Button syncChooseFile;

  @NonNull
  public final Button syncBackupNow;

  @NonNull
  public final Button syncRestoreNow;

  protected FragmentBackupSettingsBinding(Object _bindingComponent, View _root,
      int _localFieldCount, TextView syncFileText, Button syncCreateFile, Button syncChooseFile,
      Button syncBackupNow, Button syncRestoreNow) {
    // _localFieldCount is the number of observed fields; the subclass passes 0 because the layout
    // observes none.
    super(_bindingComponent, _root, _localFieldCount);
    this.syncFileText = syncFileText;
    this.syncCreateFile = syncCreateFile;
    this.syncChooseFile = syncChooseFile;
    this.syncBackupNow = syncBackupNow;
    this.syncRestoreNow = syncRestoreNow;
  }

  @NonNull
  public static FragmentBackupSettingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot false, the binding's root comes back unattached and the caller adds it
    // later.
    return DataBindingUtil.inflate(inflater, R.layout.fragment_backup_settings, root, attachToRoot);
  }

  public static FragmentBackupSettingsBinding bind(@NonNull View view) {
    // Binds a view that was already inflated from this layout; its layout tag decides which
    // binding class is used.
    return DataBindingUtil.bind(view);
  }
}
