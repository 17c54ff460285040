package com.elvirel.listeners;

import com.elvirel.Util.Common.CommonUtils;

/** Answer of an {@link com.elvirel.Services.network.ApiRequest}: the parsed reply, or why there is none. */
public interface ApiCallback {

    void onSuccess(Object response);

    void onError(CommonUtils.ResultStatus status);
}
