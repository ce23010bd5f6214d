/*
 * Provides typed fields for the views of the activity_main_app layout, rooted at a
 * CoordinatorLayout. These are the app bar with its toolbar, a header layout, the main ListView, a
 * floating action button, a CardView ad container, and an inner LinearLayout. inflate produces the
 * root and passes it to bind, and bind is also usable on its own with a view already inflated
 * elsewhere. Each of the seven children must be found, otherwise bind throws naming the missing
 * id.
 */
package shoppinglist.com.einkaufsliste.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import shoppinglist.com.einkaufsliste.R;

public final class ActivityMainAppBinding implements ViewBinding {
  /**
   * Returned by getRoot. bind requires the root passed in to be a CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout activityMainAppId;

  @NonNull
  public final CardView adContainer;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final FloatingActionButton fab;

  @NonNull
  public final LinearLayout headImage;

  @NonNull
  public final ListView lvShoppingList;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private, so bind is the only way to obtain an instance, and every field it sets is non-null.
   */
  private ActivityMainAppBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout activityMainAppId, @NonNull CardView adContainer,
      @NonNull AppBarLayout appbar, @NonNull FloatingActionButton fab,
      @NonNull LinearLayout headImage, @NonNull ListView lvShoppingList,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.activityMainAppId = activityMainAppId;
    this.adContainer = adContainer;
    this.appbar = appbar;
    this.fab = fab;
    this.headImage = headImage;
    this.lvShoppingList = lvShoppingList;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainAppBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent and leaves the root unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the layout root comes back, and the optional attach happens
    // afterwards.
    View root = inflater.inflate(R.layout.activity_main_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainAppBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so a failure can name the view.
    int id;
    // The first absent view breaks out of the block. Views later in the order are not looked up.
    missingId: {
      id = R.id.activity_main_app_id;
      LinearLayout activityMainAppId = ViewBindings.findChildViewById(rootView, id);
      if (activityMainAppId == null) {
        break missingId;
      }

      id = R.id.ad_container;
      CardView adContainer = ViewBindings.findChildViewById(rootView, id);
      if (adContainer == null) {
        break missingId;
      }

      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      id = R.id.fab;
      FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
      if (fab == null) {
        break missingId;
      }

      id = R.id.head_image;
      LinearLayout headImage = ViewBindings.findChildViewById(rootView, id);
      if (headImage == null) {
        break missingId;
      }

      id = R.id.lvShoppingList;
      ListView lvShoppingList = ViewBindings.findChildViewById(rootView, id);
      if (lvShoppingList == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a CoordinatorLayout.
      return new ActivityMainAppBinding((CoordinatorLayout) rootView, activityMainAppId, adContainer,
          appbar, fab, headImage, lvShoppingList, toolbar);
    }
    // For example, if lvShoppingList is missing, the message ends with the resource name of
    // R.id.lvShoppingList.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
