// Stand-in for the TDialog library: a DialogFragment built from a layout, with a bind listener, click ids, width
// aspect, gravity, dim and key listener.
package com.timmy.tdialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.timmy.tdialog.base.BindViewHolder;
import com.timmy.tdialog.listener.OnBindViewListener;
import com.timmy.tdialog.listener.OnViewClickListener;

public class TDialog extends DialogFragment {
    private Builder params;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(params.cancelableOutside);
        dialog.setOnKeyListener(params.keyListener);
        return dialog;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(params.layoutRes, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        BindViewHolder holder = new BindViewHolder(view, this);
        if (params.bindViewListener != null) {
            params.bindViewListener.bindView(holder);
        }
        for (int id : params.clickIds) {
            view.findViewById(id).setOnClickListener(v -> {
                if (params.viewClickListener != null) {
                    params.viewClickListener.onViewClick(holder, v, this);
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = params.width > 0 ? params.width : WindowManager.LayoutParams.WRAP_CONTENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.gravity = params.gravity;
        lp.dimAmount = params.dimAmount;
        lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        window.setAttributes(lp);
    }

    /** Shows on the builder's FragmentManager. */
    public TDialog show() {
        show(params.fragmentManager, "TDialog");
        return this;
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private int layoutRes;
        private int width;
        private int gravity = Gravity.CENTER;
        private float dimAmount = 0.2f;
        private boolean cancelableOutside = true;
        private OnBindViewListener bindViewListener;
        private int[] clickIds = new int[0];
        private OnViewClickListener viewClickListener;
        private DialogInterface.OnKeyListener keyListener;

        public Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setLayoutRes(int layoutRes) {
            this.layoutRes = layoutRes;
            return this;
        }

        /** Width as this share of the screen width. */
        public Builder setScreenWidthAspect(Context context, float aspect) {
            width = (int) (context.getResources().getDisplayMetrics().widthPixels * aspect);
            return this;
        }

        public Builder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public Builder setDimAmount(float dimAmount) {
            this.dimAmount = dimAmount;
            return this;
        }

        /** false also keeps the back key from cancelling. */
        public Builder setCancelableOutside(boolean cancelableOutside) {
            this.cancelableOutside = cancelableOutside;
            return this;
        }

        public Builder setOnBindViewListener(OnBindViewListener listener) {
            bindViewListener = listener;
            return this;
        }

        public Builder addOnClickListener(int... ids) {
            clickIds = ids;
            return this;
        }

        public Builder setOnViewClickListener(OnViewClickListener listener) {
            viewClickListener = listener;
            return this;
        }

        public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
            keyListener = listener;
            return this;
        }

        public TDialog create() {
            TDialog dialog = new TDialog();
            dialog.params = this;
            dialog.setCancelable(cancelableOutside);
            return dialog;
        }
    }
}
