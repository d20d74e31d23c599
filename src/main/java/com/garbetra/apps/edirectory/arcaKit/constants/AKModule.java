package com.garbetra.apps.edirectory.arcaKit.constants;

/**
 * Module identifiers used by the SDK; each value is fixed, so changing one alters which module a
 * generated call refers to.
 */
public interface AKModule {
	/**
	 * This is to generate SDK code and it should not be changed.
	 */
	final int ARTICLE = 1;
	/**
	 * This is to generate SDK code and it should not be changed.
	 */
	final int CLASSIFIED = 2;
	/**
	 * This is to generate SDK code and it should not be changed.
	 */
	final int DEAL = 3;
	/**
	 * This is to generate SDK code and it should not be changed.
	 */
	final int EVENT = 4;
	/**
	 * This is to generate SDK code and it should not be changed.
	 */
	final int LISTING = 5;
}
