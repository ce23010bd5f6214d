/*
 * Stand-in for io.github.tonnyl.whatsnew.DataBinderMapperImpl, the data-binding mapper that the
 * Android Gradle Plugin would generate for the WhatsNew library, written for this app (the app's
 * own DataBinderMapperImpl lists it as a dependency). The served whatsnew 0.1.7 has only view
 * bindings, no data-bound layouts, so this mapper knows no layout and no binding id.
 */
package io.github.tonnyl.whatsnew;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views,
            int layoutId) {
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        return 0;
    }

    @Override
    public String convertBrIdToString(int localId) {
        return null;
    }
}
