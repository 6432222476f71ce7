package com.cs.master.callback;

import com.cs.master.entity.CSMasterErrorInfo;

/**
 * Stand-in for the CS Master host SDK (which cannot be had): the outcome of a host call.
 */
public interface CSMasterCallBack<T> {

	void onSuccess(T result);

	void onFailed(CSMasterErrorInfo errorInfo);
}
