/*
 * Holds typed references to the views of the about_app layout, whose root is a LinearLayout
 * holding an icon button and text views for contact, description, install and update dates, and
 * version details. Callers either use an inflate overload, which ends in bind, or pass an already
 * inflated root straight to bind. bind looks up each required child by id and throws with that
 * id's resource name if one is absent, so any instance it returns has every field set.
 */
package shoppinglist.com.einkaufsliste.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import shoppinglist.com.einkaufsliste.R;

public final class AboutAppBinding implements ViewBinding {
  /**
   * The view passed to bind, returned by getRoot. The cast in bind requires it to be a
   * LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageButton aboutBtIconShoppingList;

  @NonNull
  public final TextView aboutTvContact;

  @NonNull
  public final TextView aboutTvDescription;

  @NonNull
  public final TextView aboutTvInstallDate;

  @NonNull
  public final TextView aboutTvUpdateDate;

  @NonNull
  public final TextView aboutTvVersionAndroid;

  @NonNull
  public final TextView aboutTvVersionApp;

  @NonNull
  public final TextView aboutTvVersionCode;

  /**
   * Private: instances come only from bind, and only after every child has been found.
   */
  private AboutAppBinding(@NonNull LinearLayout rootView,
      @NonNull ImageButton aboutBtIconShoppingList, @NonNull TextView aboutTvContact,
      @NonNull TextView aboutTvDescription, @NonNull TextView aboutTvInstallDate,
      @NonNull TextView aboutTvUpdateDate, @NonNull TextView aboutTvVersionAndroid,
      @NonNull TextView aboutTvVersionApp, @NonNull TextView aboutTvVersionCode) {
    this.rootView = rootView;
    this.aboutBtIconShoppingList = aboutBtIconShoppingList;
    this.aboutTvContact = aboutTvContact;
    this.aboutTvDescription = aboutTvDescription;
    this.aboutTvInstallDate = aboutTvInstallDate;
    this.aboutTvUpdateDate = aboutTvUpdateDate;
    this.aboutTvVersionAndroid = aboutTvVersionAndroid;
    this.aboutTvVersionApp = aboutTvVersionApp;
    this.aboutTvVersionCode = aboutTvVersionCode;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AboutAppBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes have no container to resolve against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AboutAppBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the call returns the layout root itself. With true it
    // would return the parent, and bind would search the wrong view. Attaching is therefore done
    // by hand afterwards.
    View root = inflater.inflate(R.layout.about_app, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AboutAppBinding bind(@NonNull View rootView) {
    // id always holds the id currently being searched, so after a break it names the first missing
    // view.
    int id;
    // Lookups run in this fixed order. The first missing view leaves the block, and the views
    // after it are not searched.
    missingId: {
      id = R.id.about_bt_icon_shopping_list;
      ImageButton aboutBtIconShoppingList = ViewBindings.findChildViewById(rootView, id);
      if (aboutBtIconShoppingList == null) {
        break missingId;
      }

      id = R.id.about_tv_contact;
      TextView aboutTvContact = ViewBindings.findChildViewById(rootView, id);
      if (aboutTvContact == null) {
        break missingId;
      }

      id = R.id.about_tv_description;
      TextView aboutTvDescription = ViewBindings.findChildViewById(rootView, id);
      if (aboutTvDescription == null) {
        break missingId;
      }

      id = R.id.about_tv_install_date;
      TextView aboutTvInstallDate = ViewBindings.findChildViewById(rootView, id);
      if (aboutTvInstallDate == null) {
        break missingId;
      }

      id = R.id.about_tv_update_date;
      TextView aboutTvUpdateDate = ViewBindings.findChildViewById(rootView, id);
      if (aboutTvUpdateDate == null) {
        break missingId;
      }

      id = R.id.about_tv_version_android;
      TextView aboutTvVersionAndroid = ViewBindings.findChildViewById(rootView, id);
      if (aboutTvVersionAndroid == null) {
        break missingId;
      }

      id = R.id.about_tv_version_app;
      TextView aboutTvVersionApp = ViewBindings.findChildViewById(rootView, id);
      if (aboutTvVersionApp == null) {
        break missingId;
      }

      id = R.id.about_tv_version_code;
      TextView aboutTvVersionCode = ViewBindings.findChildViewById(rootView, id);
      if (aboutTvVersionCode == null) {
        break missingId;
      }

      // The cast assumes the root is a LinearLayout. Any other root type throws ClassCastException
      // here.
      return new AboutAppBinding((LinearLayout) rootView, aboutBtIconShoppingList,
          aboutTvContact, aboutTvDescription, aboutTvInstallDate, aboutTvUpdateDate,
          aboutTvVersionAndroid, aboutTvVersionApp, aboutTvVersionCode);
    }
    // For example, if about_tv_contact is absent, id is still R.id.about_tv_contact and the
    // message ends with that view's full resource name in package:id/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
