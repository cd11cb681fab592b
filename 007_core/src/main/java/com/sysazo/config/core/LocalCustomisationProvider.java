package com.sysazo.config.core;

import java.util.Map;

public abstract class LocalCustomisationProvider {

    public abstract String getId();

    public abstract String getName();

    /**
     * Returns the map of keys with local customisations.
     *
     * @return created map
     * @throws Exception
     */
    public abstract Map<String, String> getLocalCustomisation() throws Exception;

    /**
     * Returns the map of keys with local customisations for a given variation id.
     *
     * @param variationId ID of user variation
     * @return a map of local customisation with variationId, if available. Otherwise just default local customisation.
     * @throws Exception
     */
    public abstract Map<String, String> getLocalCustomisation(Integer variationId) throws Exception;


    /**
     * An empty, null or non-numeric variation falls back to the default customisation by passing
     * null.
     */
    public Map<String, String> getLocalCustomisation(String variation) throws Exception {
        Integer intVariation = null;
        if (variation != null && !variation.isEmpty()) {
            try {
                intVariation = Integer.parseInt(variation);
            } catch (NumberFormatException e) {
            }
        }
        return getLocalCustomisation(intVariation);
    }

    @Override
    public String toString() {
        return getName();
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

}
