package com.cs.master.api;

/**
 * Stand-in for the CS Master host SDK (which cannot be had): the host's settings for the game; the host sets
 * them before the game starts (portrait unless set).
 */
public class CSMasterConfig {

	private boolean landscape;

	public boolean isLandscape() {
		return landscape;
	}

	public void setLandscape(boolean landscape) {
		this.landscape = landscape;
	}
}
