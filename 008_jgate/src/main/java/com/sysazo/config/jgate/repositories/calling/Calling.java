/*
 * Common view of a cached request or response stream: its kind and last access time.
 */
package com.sysazo.config.jgate.repositories.calling;

import java.util.Date;

public interface Calling {
    public static enum TypeOfCache { REQUEST, RESPONSE }

    public TypeOfCache getType();
    public Date getLastAccess();
}
