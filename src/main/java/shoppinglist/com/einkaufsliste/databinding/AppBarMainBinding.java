package shoppinglist.com.einkaufsliste.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import shoppinglist.com.einkaufsliste.R;

/**
 * Data binding of app_bar_main (root tagged "layout/app_bar_main_0", or
 * "layout-large/app_bar_main_0" for the large-screen variant): the included activity_main_app
 * and the banner container. No variables; the instance is an AppBarMainBindingImpl or an
 * AppBarMainBindingLargeImpl, made by DataBinderMapperImpl.
 */
public abstract class AppBarMainBinding extends ViewDataBinding {
  @NonNull
  public final FrameLayout adViewContainer;

  @NonNull
  public final ActivityMainAppBinding mainApp;

  protected AppBarMainBinding(Object bindingComponent, View root, int localFieldCount,
      FrameLayout adViewContainer, ActivityMainAppBinding mainApp) {
    super(bindingComponent, root, localFieldCount);
    this.adViewContainer = adViewContainer;
    this.mainApp = mainApp;
  }

  @NonNull
  public static AppBarMainBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, R.layout.app_bar_main, null, false);
  }

  @NonNull
  public static AppBarMainBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
