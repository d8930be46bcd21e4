// Stand-in for AndroidProject's base library (com.hjq.base): an AppCompatDialog made by a Builder.
package com.hjq.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AppCompatDialog;

public class BaseDialog extends AppCompatDialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        private View mContentView;
        private int mAnimStyle;
        private BaseDialog mDialog;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setAnimStyle(int style) {
            mAnimStyle = style;
            return this;
        }

        public Builder setContentView(int layoutId) {
            mContentView = LayoutInflater.from(mContext).inflate(layoutId, null);
            return this;
        }

        public Context getContext() {
            return mContext;
        }

        public <V extends View> V findViewById(int id) {
            return mContentView.findViewById(id);
        }

        public void dismiss() {
            if (mDialog != null) mDialog.dismiss();
        }

        public BaseDialog create() {
            if (mDialog == null) {
                mDialog = new BaseDialog(mContext);
                mDialog.setContentView(mContentView);
                mDialog.getWindow().setWindowAnimations(mAnimStyle);
            }
            return mDialog;
        }

        public BaseDialog show() {
            BaseDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
