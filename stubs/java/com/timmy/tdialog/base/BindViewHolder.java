// Stand-in for TDialog's BindViewHolder: finds views in the dialog's root view and sets their text.
package com.timmy.tdialog.base;

import android.view.View;
import android.widget.TextView;

import com.timmy.tdialog.TDialog;

public class BindViewHolder {
    public final View bindView;
    public final TDialog dialog;

    public BindViewHolder(View bindView, TDialog dialog) {
        this.bindView = bindView;
        this.dialog = dialog;
    }

    public <T extends View> T getView(int viewId) {
        // The view is looked up on every call. TDialog's holder caches the views it has found, by
        // id.
        return bindView.findViewById(viewId);
    }

    public BindViewHolder setText(int viewId, CharSequence text) {
        this.<TextView>getView(viewId).setText(text);
        return this;
    }
}
