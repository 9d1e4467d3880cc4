/*
 * Carries the picker's settings: the application id used for the camera FileProvider authority,
 * whether the camera is offered, the selection limit and the result callback. Builder writes
 * straight into one instance and build returns that same instance, so setter calls made after
 * build still change it.
 */
package com.belnenia.jmedia.config;

/**
 * 选图参数，由 Builder 构建后交给 SelectImageActivity.show
 */
public class SelectOptions {

    private String applicationId;
    private boolean hasCam;
    /**
     * The default of 1 makes the picker use single-pick ACTION_PICK.
     */
    private int selectCount = 1;
    /**
     * May be null, in which case SelectImageActivity finishes without reporting.
     */
    private Callback callback;

    private SelectOptions() {
    }

    /**
     * 选图结果
     */
    public interface Callback {
        /**
         * @param images 选中图片的本地路径，至少一张
         */
        void doSelected(String[] images);

        void cancelSelect();
    }

    public String getApplicationId() {
        return applicationId;
    }

    public boolean isHasCam() {
        return hasCam;
    }

    public int getSelectCount() {
        return selectCount;
    }

    public Callback getCallback() {
        return callback;
    }

    public static class Builder {
        private final SelectOptions options = new SelectOptions();

        /**
         * 应用包名，拍照时用 applicationId + ".fileprovider" 把照片文件交给相机
         */
        public Builder setApplicationId(String applicationId) {
            options.applicationId = applicationId;
            return this;
        }

        /**
         * 是否可以拍照
         */
        public Builder setHasCam(boolean hasCam) {
            options.hasCam = hasCam;
            return this;
        }

        /**
         * 最多选几张，至少 1
         */
        public Builder setSelectCount(int selectCount) {
            // Values below 1 are raised to 1, so 0 or -3 become 1.
            options.selectCount = Math.max(1, selectCount);
            return this;
        }

        public Builder setCallback(Callback callback) {
            options.callback = callback;
            return this;
        }

        public SelectOptions build() {
            return options;
        }
    }
}
