/*
 * Builds a dialog in the R.style.SettingsDialog theme whose content is a vertical column: a
 * TextView with the message when one is set, above the given content view when one is set. The
 * Builder stores both through chained setters, and each create() call makes a new dialog and a new
 * layout.
 */
package com.evtabex.adfree.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtabex.adfree.activity.R;

/**
 * A dialog in the SettingsDialog style showing an optional message above a content view.
 */
public class SettingsDialog extends Dialog {

    public SettingsDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private String message = null;
        private View contentView = null;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public SettingsDialog create() {
            // The theme is fixed here, while the public constructor accepts any other.
            SettingsDialog dialog = new SettingsDialog(context, R.style.SettingsDialog);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            if (message != null) {
                TextView text = new TextView(context);
                text.setText(message);
                layout.addView(text);
            }
            // With neither set, the dialog shows an empty column.
            if (contentView != null) layout.addView(contentView);
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
