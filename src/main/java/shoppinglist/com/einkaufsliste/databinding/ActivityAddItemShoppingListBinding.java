/*
 * Gives typed access to the views of the activity_add_item_shopping_list layout, rooted at a
 * RelativeLayout. The views cover the app bar and toolbar, a title, an entry row of autocomplete
 * description, quantity and unit value fields, the item ListView, a footer with quantity and sum
 * totals, and an ad container. Both inflate overloads funnel into bind, which resolves all
 * thirteen children in a fixed order and stops with an exception at the first one it cannot find.
 * The result holds each view as a final field for the binding's lifetime.
 */
package shoppinglist.com.einkaufsliste.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import shoppinglist.com.einkaufsliste.R;

public final class ActivityAddItemShoppingListBinding implements ViewBinding {
  /**
   * The layout root returned by getRoot. bind casts the incoming view to RelativeLayout, so the
   * layout must keep that root type.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout adViewContainer;

  @NonNull
  public final AppBarLayout appbar;

  @NonNull
  public final AutoCompleteTextView edDescription;

  @NonNull
  public final EditText edQuantity;

  @NonNull
  public final EditText edUnitValue;

  @NonNull
  public final RelativeLayout footerBar;

  @NonNull
  public final TextView footerTotalQuant;

  @NonNull
  public final TextView footerTotalSum;

  @NonNull
  public final ListView lvItemShoppingList;

  @NonNull
  public final TextView markettitle;

  @NonNull
  public final RelativeLayout relative;

  @NonNull
  public final TableLayout tablelayout;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Reached only from bind, so a caller never sees a partly filled binding.
   */
  private ActivityAddItemShoppingListBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout adViewContainer, @NonNull AppBarLayout appbar,
      @NonNull AutoCompleteTextView edDescription, @NonNull EditText edQuantity,
      @NonNull EditText edUnitValue, @NonNull RelativeLayout footerBar,
      @NonNull TextView footerTotalQuant, @NonNull TextView footerTotalSum,
      @NonNull ListView lvItemShoppingList, @NonNull TextView markettitle,
      @NonNull RelativeLayout relative, @NonNull TableLayout tablelayout,
      @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.adViewContainer = adViewContainer;
    this.appbar = appbar;
    this.edDescription = edDescription;
    this.edQuantity = edQuantity;
    this.edUnitValue = edUnitValue;
    this.footerBar = footerBar;
    this.footerTotalQuant = footerTotalQuant;
    this.footerTotalSum = footerTotalSum;
    this.lvItemShoppingList = lvItemShoppingList;
    this.markettitle = markettitle;
    this.relative = relative;
    this.tablelayout = tablelayout;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAddItemShoppingListBinding inflate(@NonNull LayoutInflater inflater) {
    // The null parent and false flag mean the root is returned detached, and the caller adds it to
    // a container later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAddItemShoppingListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The false flag makes inflate return the layout root rather than the parent. Attaching
    // manually afterwards keeps bind working on the right view either way.
    View root = inflater.inflate(R.layout.activity_add_item_shopping_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAddItemShoppingListBinding bind(@NonNull View rootView) {
    // Records the id of the current lookup, so the error path can report which view was missing.
    int id;
    // Each failed lookup jumps past the return to the error code. Views are checked in the order
    // listed, so only the first missing one is reported.
    missingId: {
      id = R.id.ad_view_container;
      FrameLayout adViewContainer = ViewBindings.findChildViewById(rootView, id);
      if (adViewContainer == null) {
        break missingId;
      }

      id = R.id.appbar;
      AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
      if (appbar == null) {
        break missingId;
      }

      // The assignment casts the found view to AutoCompleteTextView. A view with this id of
      // another type throws ClassCastException rather than reaching the missing-view path.
      id = R.id.edDescription;
      AutoCompleteTextView edDescription = ViewBindings.findChildViewById(rootView, id);
      if (edDescription == null) {
        break missingId;
      }

      id = R.id.edQuantity;
      EditText edQuantity = ViewBindings.findChildViewById(rootView, id);
      if (edQuantity == null) {
        break missingId;
      }

      id = R.id.edUnitValue;
      EditText edUnitValue = ViewBindings.findChildViewById(rootView, id);
      if (edUnitValue == null) {
        break missingId;
      }

      id = R.id.footer_bar;
      RelativeLayout footerBar = ViewBindings.findChildViewById(rootView, id);
      if (footerBar == null) {
        break missingId;
      }

      id = R.id.footer_total_quant;
      TextView footerTotalQuant = ViewBindings.findChildViewById(rootView, id);
      if (footerTotalQuant == null) {
        break missingId;
      }

      id = R.id.footer_total_sum;
      TextView footerTotalSum = ViewBindings.findChildViewById(rootView, id);
      if (footerTotalSum == null) {
        break missingId;
      }

      id = R.id.lvItemShoppingList;
      ListView lvItemShoppingList = ViewBindings.findChildViewById(rootView, id);
      if (lvItemShoppingList == null) {
        break missingId;
      }

      id = R.id.markettitle;
      TextView markettitle = ViewBindings.findChildViewById(rootView, id);
      if (markettitle == null) {
        break missingId;
      }

      id = R.id.relative;
      RelativeLayout relative = ViewBindings.findChildViewById(rootView, id);
      if (relative == null) {
        break missingId;
      }

      id = R.id.tablelayout;
      TableLayout tablelayout = ViewBindings.findChildViewById(rootView, id);
      if (tablelayout == null) {
        break missingId;
      }

      // The search is limited to this root's subtree, so toolbar and appbar ids reused by other
      // layouts do not collide.
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // Argument order must match the constructor's parameter list, since several parameters share
      // a type (RelativeLayout, EditText, TextView) and a swap would still compile.
      return new ActivityAddItemShoppingListBinding((RelativeLayout) rootView, adViewContainer,
          appbar, edDescription, edQuantity, edUnitValue, footerBar, footerTotalQuant,
          footerTotalSum, lvItemShoppingList, markettitle, relative, tablelayout, toolbar);
    }
    // Turns the numeric id into its resource name. For example, a missing footer_total_sum is
    // reported by name rather than as a bare integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
