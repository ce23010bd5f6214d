package shoppinglist.com.einkaufsliste.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * The binding DataBinderMapperImpl makes for "layout-large/app_bar_main_0": the large variant holds
 * the same views as layout/app_bar_main, so it binds them the same way.
 */
public class AppBarMainBindingLargeImpl extends AppBarMainBindingImpl {
  public AppBarMainBindingLargeImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    super(bindingComponent, root);
  }
}
