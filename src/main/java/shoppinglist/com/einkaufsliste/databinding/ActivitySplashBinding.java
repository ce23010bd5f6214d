/*
 * Holds the LinearLayout root of the splash screen and its three required children: a text, a
 * rating bar and an image. Both inflate overloads end in bind, which looks up each child by id in
 * turn. It throws with the resource name of the first child it cannot find.
 */
package shoppinglist.com.einkaufsliste.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import shoppinglist.com.einkaufsliste.R;

/**
 * Typed references to the views of activity_splash: the logo and the premium marks that
 * SplashActivity shows for a purchased app.
 */
public final class ActivitySplashBinding implements ViewBinding {
  /**
   * Returned by getRoot. Because bind casts the passed view to LinearLayout, any other root type
   * fails there.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView premiumversion;

  @NonNull
  public final RatingBar ratingbar;

  @NonNull
  public final ImageView relative;

  private ActivitySplashBinding(@NonNull LinearLayout rootView, @NonNull TextView premiumversion,
      @NonNull RatingBar ratingbar, @NonNull ImageView relative) {
    this.rootView = rootView;
    this.premiumversion = premiumversion;
    this.ratingbar = ratingbar;
    this.relative = relative;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivitySplashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the parent's layout params without attaching the view. The view is added
    // below only when attachToParent is true, and that case requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivitySplashBinding bind(@NonNull View rootView) {
    // Keeps the last id tried, so a break from the block below leaves it on the missing view.
    int id;
    missingId: {
      id = R.id.premiumversion;
      TextView premiumversion = ViewBindings.findChildViewById(rootView, id);
      if (premiumversion == null) {
        break missingId;
      }

      id = R.id.ratingbar;
      RatingBar ratingbar = ViewBindings.findChildViewById(rootView, id);
      if (ratingbar == null) {
        break missingId;
      }

      id = R.id.relative;
      ImageView relative = ViewBindings.findChildViewById(rootView, id);
      if (relative == null) {
        break missingId;
      }

      // Reached only when all three lookups succeeded.
      return new ActivitySplashBinding((LinearLayout) rootView, premiumversion, ratingbar,
          relative);
    }
    // For example, if ratingbar is absent, the search stops at R.id.ratingbar and relative is
    // never looked up. The message carries the ratingbar resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
