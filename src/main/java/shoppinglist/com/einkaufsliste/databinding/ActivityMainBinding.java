package shoppinglist.com.einkaufsliste.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;

import shoppinglist.com.einkaufsliste.R;

/**
 * Data binding of activity_main (root tagged "layout/activity_main_0"): the drawer layout, the
 * included app_bar_main, and the drawer with its header image and navigation menu. No variables;
 * the instance is an ActivityMainBindingImpl, made by DataBinderMapperImpl.
 */
public abstract class ActivityMainBinding extends ViewDataBinding {
  @NonNull
  public final AppBarMainBinding appBarMain;

  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final ImageView headImagenew;

  @NonNull
  public final NavigationView navView;

  protected ActivityMainBinding(Object bindingComponent, View root, int localFieldCount,
      AppBarMainBinding appBarMain, DrawerLayout drawerLayout, ImageView headImagenew,
      NavigationView navView) {
    super(bindingComponent, root, localFieldCount);
    this.appBarMain = appBarMain;
    this.drawerLayout = drawerLayout;
    this.headImagenew = headImagenew;
    this.navView = navView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return DataBindingUtil.inflate(inflater, R.layout.activity_main, null, false);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View view) {
    return DataBindingUtil.bind(view);
  }
}
