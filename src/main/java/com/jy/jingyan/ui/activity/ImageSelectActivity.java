/*
 * Invisible helper that opens the phone's content picker for any image and returns the chosen item
 * as a one-entry list of file paths. start launches it for a result. It calls onSelected with a
 * non-empty list, or onCancel when the picker is cancelled, returns no data, or its Uri gives no
 * file.
 */
package com.jy.jingyan.ui.activity;

import android.content.Intent;

import com.blankj.utilcode.util.UriUtils;
import com.hjq.base.BaseActivity;
import com.jy.jingyan.app.AppActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择图片：交给手机的图片选择器，把选中的图片转成文件路径返回
 */
public final class ImageSelectActivity extends AppActivity {

    private static final String INTENT_KEY_OUT_IMAGE_LIST = "imageList";

    public static void start(BaseActivity activity, OnPhotoSelectListener listener) {
        activity.startActivityForResult(new Intent(activity, ImageSelectActivity.class), (resultCode, data) -> {
            // Both a missing intent and a missing or empty list are treated as a cancel below.
            ArrayList<String> list = data == null ? null : data.getStringArrayListExtra(INTENT_KEY_OUT_IMAGE_LIST);
            if (resultCode == RESULT_OK && list != null && !list.isEmpty()) {
                listener.onSelected(list);
            } else {
                listener.onCancel();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return 0;
    }

    @Override
    protected void initView() {}

    @Override
    protected void initData() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        startActivityForResult(intent, (resultCode, data) -> {
            // UriUtils.uri2File can return null. In that case no result is set, the helper
            // finishes with the default RESULT_CANCELED, and start's caller gets onCancel.
            File file = resultCode == RESULT_OK && data != null && data.getData() != null
                    ? UriUtils.uri2File(data.getData()) : null;
            if (file != null) {
                ArrayList<String> list = new ArrayList<>();
                list.add(file.getPath());
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(INTENT_KEY_OUT_IMAGE_LIST, list));
            }
            finish();
        });
    }

    /**
     * 图片选择监听
     */
    public interface OnPhotoSelectListener {

        void onSelected(List<String> data);

        void onCancel();
    }
}
