/*
 * Stand-in for com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
 * (MaterialStyledDialogs library), written for this app because the library is not served here.
 * Only the Builder calls the app makes. show() opens a real android.app.AlertDialog: a header in
 * the theme's primary colour with the icon (Style.HEADER_WITH_ICON), the title, the description
 * and one positive button whose callback gets (dialog, which).
 */
package com.github.javiersantos.materialstyleddialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.javiersantos.materialstyleddialogs.enums.Style;

public final class MaterialStyledDialog {
    private MaterialStyledDialog() {
    }

    public static final class Builder {
        private final Context context;
        private CharSequence title;
        private CharSequence description;
        private int iconRes;
        private CharSequence positiveText;
        private DialogInterface.OnClickListener onPositive;
        private boolean cancelable = true;
        private boolean dialogAnimation;
        private boolean iconAnimation;
        private Style style = Style.HEADER_WITH_ICON;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(CharSequence description) {
            this.description = description;
            return this;
        }

        public Builder setIcon(int iconRes) {
            this.iconRes = iconRes;
            return this;
        }

        public Builder setPositiveText(int textRes) {
            this.positiveText = context.getText(textRes);
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder withDialogAnimation(boolean animate) {
            this.dialogAnimation = animate;
            return this;
        }

        public Builder withIconAnimation(boolean animate) {
            this.iconAnimation = animate;
            return this;
        }

        public Builder setStyle(Style style) {
            this.style = style;
            return this;
        }

        public Builder onPositive(DialogInterface.OnClickListener callback) {
            this.onPositive = callback;
            return this;
        }

        public AlertDialog show() {
            final float dp = context.getResources().getDisplayMetrics().density;
            LinearLayout content = new LinearLayout(context);
            content.setOrientation(LinearLayout.VERTICAL);

            final ImageView icon = new ImageView(context);
            if (style == Style.HEADER_WITH_ICON) {
                FrameLayout header = new FrameLayout(context);
                TypedValue primary = new TypedValue();
                if (context.getTheme().resolveAttribute(android.R.attr.colorPrimary, primary, true)) {
                    header.setBackgroundColor(primary.data);
                }
                if (iconRes != 0) {
                    icon.setImageResource(iconRes);
                }
                int size = (int) (64 * dp);
                header.addView(icon, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
                content.addView(header, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, (int) (120 * dp)));
            }

            int pad = (int) (24 * dp);
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setPadding(pad, pad, pad, 0);
            content.addView(titleView);

            TextView descriptionView = new TextView(context);
            descriptionView.setText(description);
            descriptionView.setPadding(pad, pad / 2, pad, 0);
            content.addView(descriptionView);

            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setView(content)
                    .setCancelable(cancelable)
                    .setPositiveButton(positiveText, onPositive)
                    .create();
            if (dialogAnimation && dialog.getWindow() != null) {
                dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
            }
            dialog.show();
            if (iconAnimation) {
                icon.setScaleX(0f);
                icon.setScaleY(0f);
                icon.animate().scaleX(1f).scaleY(1f).setDuration(400).start();
            }
            return dialog;
        }
    }
}
