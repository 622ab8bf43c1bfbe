/*
 * Reports medal data loads as success or failure, passing the data along with refresh and
 * first-page flags.
 */
package com.torbedor.personal.listener;

import com.torbedor.personal.model.medal.BaseData;

public interface MedalResultListener {
    void onSuccess(BaseData data, boolean isRefresh, boolean isFirstPage);

    void onFail(BaseData data, boolean isRefresh, boolean isFirstPage);
}
