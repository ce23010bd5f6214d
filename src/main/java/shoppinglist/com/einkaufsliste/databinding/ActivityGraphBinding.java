/*
 * Binds the activity_graph layout, rooted at a CoordinatorLayout, to a LineChart from the
 * MPAndroidChart library, source and target currency spinners, a swap button, a last-updated
 * label, the layout holding the choices, and a toolbar. inflate creates the view tree and hands it
 * to bind, while bind alone locates the children and builds the instance. If any of the seven
 * children is absent, bind throws instead of returning a binding with null fields.
 */
package shoppinglist.com.einkaufsliste.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.github.mikephil.charting.charts.LineChart;

import shoppinglist.com.einkaufsliste.R;

public final class ActivityGraphBinding implements ViewBinding {
  /**
   * Root of the layout, exposed through getRoot. bind requires it to be a CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * The assignment in bind casts the view with R.id.chart to LineChart, so the layout must declare
   * that chart type under this id.
   */
  @NonNull
  public final LineChart chart;

  @NonNull
  public final Spinner choiceCurrencySource;

  @NonNull
  public final Spinner choiceCurrencyTarget;

  @NonNull
  public final TextView lastUpdatedGraph;

  @NonNull
  public final LinearLayout layoutChoicesGraph;

  @NonNull
  public final ImageButton switchCurrencyGraph;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Private constructor: only bind creates instances, after all lookups succeed.
   */
  private ActivityGraphBinding(@NonNull CoordinatorLayout rootView, @NonNull LineChart chart,
      @NonNull Spinner choiceCurrencySource, @NonNull Spinner choiceCurrencyTarget,
      @NonNull TextView lastUpdatedGraph, @NonNull LinearLayout layoutChoicesGraph,
      @NonNull ImageButton switchCurrencyGraph, @NonNull Toolbar toolbar) {
    this.rootView = rootView;
    this.chart = chart;
    this.choiceCurrencySource = choiceCurrencySource;
    this.choiceCurrencyTarget = choiceCurrencyTarget;
    this.lastUpdatedGraph = lastUpdatedGraph;
    this.layoutChoicesGraph = layoutChoicesGraph;
    this.switchCurrencyGraph = switchCurrencyGraph;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityGraphBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached root, with no parent and no attaching.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityGraphBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so the returned view is the layout root. The parent is attached separately
    // so that bind always receives that root.
    View root = inflater.inflate(R.layout.activity_graph, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityGraphBinding bind(@NonNull View rootView) {
    // Tracks the id under lookup, which the error path turns into a readable name.
    int id;
    // A labeled block: every null lookup breaks to the code after it, and only a complete set of
    // views reaches the return.
    missingId: {
      id = R.id.chart;
      LineChart chart = ViewBindings.findChildViewById(rootView, id);
      if (chart == null) {
        break missingId;
      }

      id = R.id.choice_currency_source;
      Spinner choiceCurrencySource = ViewBindings.findChildViewById(rootView, id);
      if (choiceCurrencySource == null) {
        break missingId;
      }

      // Source and target spinners are separate views with distinct ids, and bind keeps them apart
      // by id only, not by position.
      id = R.id.choice_currency_target;
      Spinner choiceCurrencyTarget = ViewBindings.findChildViewById(rootView, id);
      if (choiceCurrencyTarget == null) {
        break missingId;
      }

      id = R.id.lastUpdatedGraph;
      TextView lastUpdatedGraph = ViewBindings.findChildViewById(rootView, id);
      if (lastUpdatedGraph == null) {
        break missingId;
      }

      id = R.id.layout_choices_graph;
      LinearLayout layoutChoicesGraph = ViewBindings.findChildViewById(rootView, id);
      if (layoutChoicesGraph == null) {
        break missingId;
      }

      id = R.id.switch_currency_graph;
      ImageButton switchCurrencyGraph = ViewBindings.findChildViewById(rootView, id);
      if (switchCurrencyGraph == null) {
        break missingId;
      }

      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast to CoordinatorLayout fails with ClassCastException if bind is given a root of
      // another type.
      return new ActivityGraphBinding((CoordinatorLayout) rootView, chart, choiceCurrencySource,
          choiceCurrencyTarget, lastUpdatedGraph, layoutChoicesGraph, switchCurrencyGraph, toolbar);
    }
    // For example, a missing switch_currency_graph leaves id at R.id.switch_currency_graph, and
    // its resource name becomes the end of the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
