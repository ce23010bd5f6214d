/*
 * Maps layout resource ids to the binding classes for the data binding runtime, and maps root-view
 * tag strings back to layout ids. INTERNAL_LAYOUT_ID_LOOKUP turns a layout resource id into a
 * small local code that getDataBinder switches on. InnerLayoutIdLookup serves getLayoutId in the
 * opposite direction, from tag to layout id. The tag on an inflated root decides which binding
 * variant is built, so the tag strings in both places must match.
 */
package shoppinglist.com.einkaufsliste;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import shoppinglist.com.einkaufsliste.databinding.ActivityMainBindingImpl;
import shoppinglist.com.einkaufsliste.databinding.ActivitySaleCalcBindingImpl;
import shoppinglist.com.einkaufsliste.databinding.AppBarMainBindingImpl;
import shoppinglist.com.einkaufsliste.databinding.AppBarMainBindingLargeImpl;
import shoppinglist.com.einkaufsliste.databinding.FragmentBackupSettingsBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local codes start at 1 because SparseIntArray.get returns 0 for an unknown key, so a code of 0
   * means the layout is not handled by this mapper.
   */
  private static final int LAYOUT_ACTIVITYMAIN = 1;

  private static final int LAYOUT_ACTIVITYSALECALC = 2;

  private static final int LAYOUT_APPBARMAIN = 3;

  private static final int LAYOUT_FRAGMENTBACKUPSETTINGS = 4;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(4);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_sale_calc, LAYOUT_ACTIVITYSALECALC);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.app_bar_main, LAYOUT_APPBARMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_backup_settings, LAYOUT_FRAGMENTBACKUPSETTINGS);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For example, R.layout.app_bar_main gives 3. A layout id from another module gives 0 and
    // falls through to return null, which leaves that layout to other mappers.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // The tag names the resource folder the layout came from, which is the only way to tell its
      // variants apart, so a missing tag is a hard error rather than a null result.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSALECALC: {
          if ("layout/activity_sale_calc_0".equals(tag)) {
            return new ActivitySaleCalcBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_sale_calc is invalid. Received: " + tag);
        }
        // app_bar_main has two variants. A root tagged layout/app_bar_main_0 gets
        // AppBarMainBindingImpl, a root tagged layout-large/app_bar_main_0 gets
        // AppBarMainBindingLargeImpl, and any other tag throws.
        case  LAYOUT_APPBARMAIN: {
          if ("layout/app_bar_main_0".equals(tag)) {
            return new AppBarMainBindingImpl(component, view);
          }
          if ("layout-large/app_bar_main_0".equals(tag)) {
            return new AppBarMainBindingLargeImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for app_bar_main is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTBACKUPSETTINGS: {
          if ("layout/fragment_backup_settings_0".equals(tag)) {
            return new FragmentBackupSettingsBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_backup_settings is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup. For a known layout only the first
    // view's tag is checked, and every path still ends in null.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    // Both "layout/app_bar_main_0" and "layout-large/app_bar_main_0" yield R.layout.app_bar_main.
    // A null or unknown tag yields 0.
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 resolves, to "_all". Any other id yields null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Returns the mappers for the base adapters library and the io.github.tonnyl.whatsnew package,
    // so that layouts this class does not know can be tried there.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new io.github.tonnyl.whatsnew.DataBinderMapperImpl());
    return result;
  }

  /**
   * Nested holder class, so its array is filled only on the first call to convertBrIdToString.
   */
  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  /**
   * Five tags map onto four layouts because both app_bar_main variants share one resource id. The
   * map is built on the first getLayoutId call.
   */
  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/activity_main_0", R.layout.activity_main);
      sKeys.put("layout/activity_sale_calc_0", R.layout.activity_sale_calc);
      sKeys.put("layout/app_bar_main_0", R.layout.app_bar_main);
      sKeys.put("layout-large/app_bar_main_0", R.layout.app_bar_main);
      sKeys.put("layout/fragment_backup_settings_0", R.layout.fragment_backup_settings);
    }
  }
}
