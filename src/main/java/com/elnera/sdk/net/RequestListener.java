package com.elnera.sdk.net;

import com.elnera.sdk.ZQException;

import java.io.IOException;

/**
 * Answer of a request sent with HttpUtil.elneRa_DoGet, called on the request's worker thread.
 */
public interface RequestListener {

	/** The HTTP status and the whole body of the answer. */
	void onComplete(int networkStatus, String response);

	/**
	 * Gets the IOException of the request's connection.
	 */
	void onIOException(IOException e);

	/**
	 * Gets the other failures, wrapped in a ZQException that carries their cause.
	 */
	void onError(ZQException e);
}
