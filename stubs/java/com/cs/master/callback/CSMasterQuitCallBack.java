package com.cs.master.callback;

/**
 * Stand-in for the CS Master host SDK (which cannot be had): told when the game is to quit.
 */
public interface CSMasterQuitCallBack {

	void quit();
}
