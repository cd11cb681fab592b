package com.sysazo.config.api.hub;

/**
 * A link to an item: "sourceId@itemId" (e.g. "hub@572989") points into another repository and is
 * external; a plain "itemId" is an internal link. Without '@' (also for null or "") the source is "".
 */
public class ConfigItemLink {

	private final String sourceId;
	private final String itemId;

	public ConfigItemLink(String originalItemId) {
		// Splits at the first '@'. "a@b@c" gives source "a" and item "b@c". "@x" has an empty
		// source, so it stays internal.
		int index = originalItemId == null ? -1 : originalItemId.indexOf('@');
		if (index >= 0) {
			sourceId = originalItemId.substring(0, index);
			itemId = originalItemId.substring(index + 1);
		} else {
			sourceId = "";
			// A null input leaves itemId null.
			itemId = originalItemId;
		}
	}

	public boolean isExternal() {
		return !sourceId.isEmpty();
	}

	public String getSourceId() {
		return sourceId;
	}

	public String getItemId() {
		return itemId;
	}
}
