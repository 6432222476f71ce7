package com.tencent.tauth;

/**
 * Stand-in for the QQ sign-in SDK's (Tencent's, which cannot be had) error of a failed sign-in; the
 * stand-in's sign-in never fails.
 */
public class UiError {

	public String errorMessage;
}
