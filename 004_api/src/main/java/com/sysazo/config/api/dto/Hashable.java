package com.sysazo.config.api.dto;

import com.sysazo.config.utils.Hash;
import com.sysazo.config.utils.HashException;

/**
 * A value whose content can be fingerprinted, e.g. to detect edits made on a stale copy.
 */
public interface Hashable {

    String getValuesForHash();

    /**
     * Wraps the checked HashException in IllegalStateException, so callers need no throws clause.
     */
    default String getHash() {
        try {
            return Hash.toHex(Hash.forString(getValuesForHash()));
        } catch (HashException e) {
            throw new IllegalStateException(e);
        }
    }
}
