// Stand-in for the maker's ad library (com.bsoft.core, not served): the exit dialog is a plain
// "Exit?" question with no ad; its exit button runs the callback.
package com.bsoft.core;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

public class ExitDialog {
    private final Activity activity;
    private final Runnable onExit;
    private final boolean cancelable;

    private ExitDialog(Builder builder) {
        activity = builder.activity;
        onExit = builder.onExit;
        cancelable = builder.cancelable;
    }

    /** Shows the exit question; true when it is shown. */
    public boolean show() {
        new AlertDialog.Builder(activity)
                .setMessage("Exit?")
                .setCancelable(cancelable)
                .setPositiveButton("Exit", (dialog, which) -> onExit.run())
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }

    /** No ad ever loads, so this shows the same plain exit question. */
    public boolean showNativeAd() {
        return show();
    }

    public static class Builder {
        private final Activity activity;
        private final Runnable onExit;
        private boolean cancelable = true;

        public Builder(Activity activity, String adUnitId, Runnable onExit) {
            this.activity = activity;
            this.onExit = onExit;
        }

        public Builder setPro(boolean pro) {
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public ExitDialog build() {
            return new ExitDialog(this);
        }
    }
}
