package com.elvirel.listeners;

import com.elvirel.Util.Common.CommonUtils;

/** An event passed between screens and services: its status, a code, a tag and its data. */
public interface ResultListener {

    void onResult(CommonUtils.ResultStatus status, int code, String tag, Object data);
}
