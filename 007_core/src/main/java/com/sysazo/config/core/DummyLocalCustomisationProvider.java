/*
 * Provides a customisation source that supplies nothing: a null id, the display name "None", and a
 * new empty map from both lookups, whatever item ID is given.
 */
package com.sysazo.config.core;

import java.util.HashMap;
import java.util.Map;

public class DummyLocalCustomisationProvider extends LocalCustomisationProvider{

	@Override
	public String getId() {
		return null;
	}

	@Override
	public String getName() {
		return "None";
	}

	@Override
	public Map<String, String> getLocalCustomisation() throws Exception {
		return new HashMap<>();
	}

	@Override
	public Map<String, String> getLocalCustomisation(Integer itemID) throws Exception {
		return new HashMap<>();
	}

}
