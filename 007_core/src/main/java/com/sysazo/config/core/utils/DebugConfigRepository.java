/*
 * Wraps another repository and prints each permission check as operation name, result and the
 * wrapped repository's class name joined by hyphens, such as DELETE-true- followed by that name.
 */
package com.sysazo.config.core.utils;

import com.sysazo.config.api.hub.ConfigItemOperationType;
import com.sysazo.config.api.hub.ConfigItemRecord;
import com.sysazo.config.api.hub.ConfigRepository;
import com.sysazo.config.core.ConfigRepositoryAdapter;

import java.util.List;

public class DebugConfigRepository extends ConfigRepositoryAdapter
{

    public DebugConfigRepository( ConfigRepository parent )
    {
        super( parent );       
    }

    @Override
    public boolean checkOperation( ConfigItemOperationType operation , ConfigItemRecord record , List<ConfigItemRecord> path )
            throws Exception
    {
       
        // The check itself is delegated to the adapter and its result returned as is, so this
        // class never changes an outcome.
        boolean ret = super.checkOperation( operation , record , path );
        System.out.println( operation.name()+"-"+ret+"-"+parent.getClass().getSimpleName() );
        
        return ret;
    }

}
