package com.garbetra.apps.edirectory.arcaKit.constants;

import java.util.Locale;

/**
 * Item types whose lowercase names are used as text values.
 */
public enum AKType {
	LISTING, ARTICLE, PROMOTION;

	@Override
	public String toString() {
		// Lowercases with the device's default locale, so the text depends on the locale in use.
		return this.name().toLowerCase(Locale.getDefault());
	}
}
