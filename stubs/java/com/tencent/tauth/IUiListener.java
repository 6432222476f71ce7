package com.tencent.tauth;

/**
 * Stand-in for the QQ sign-in SDK's (Tencent's, which cannot be had) listener of a sign-in's outcome.
 */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
