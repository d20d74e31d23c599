package com.garbetra.apps.edirectory.arcaKit.constants;

import java.util.Locale;

/**
 * Item types whose lowercase names are used as text values.
 */
public enum AKType {
	LISTING, ARTICLE, PROMOTION;

	@Override
	public String toString() {
		// Locale.US keeps the text the same on every device.
		return this.name().toLowerCase(Locale.US);
	}
}
