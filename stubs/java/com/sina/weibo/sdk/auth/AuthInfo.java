package com.sina.weibo.sdk.auth;

/**
 * Stand-in for the Weibo sign-in SDK's app settings (com.sina.weibo.sdk, which cannot be had in this form):
 * the code only declares fields of this type.
 */
public class AuthInfo {
}
