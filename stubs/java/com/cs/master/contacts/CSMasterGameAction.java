package com.cs.master.contacts;

/**
 * Stand-in for the CS Master host SDK (which cannot be had): the game events reported with the role's values.
 */
public enum CSMasterGameAction {
	ENTER_SERVER, CREATE_ROLE, LEVEL_UP
}
