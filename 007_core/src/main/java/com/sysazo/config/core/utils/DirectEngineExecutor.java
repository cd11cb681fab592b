/*
 * Runs an engine step in the current process by passing the step XML, the root directory's
 * absolute path and the context to WorldBindingUtils.runStep with a fixed client class and
 * handler. Before each run the configured domain is written into the caller's own context map
 * under the key domain, replacing any earlier value, and reload does nothing.
 */
package com.sysazo.config.core.utils;

import com.sysazo.binding.WorldsBindingStepRequestHandler;
import com.sysazo.config.api.EngineExecutor;
import com.sysazo.config.api.WorldBindingUtils;

import java.io.File;
import java.util.Map;

public class DirectEngineExecutor implements EngineExecutor
{

    private Class clientClass;
    private WorldsBindingStepRequestHandler handler;
    private String domain;

    public DirectEngineExecutor( Class clientClass , WorldsBindingStepRequestHandler handler , String domain )
    {
        this.clientClass = clientClass;
        this.handler = handler;
        this.domain = domain;
    }

    @Override
    public String execute( String xml , File root , Map<String , Object> context ) throws Exception
    {
        context.put( "domain" , domain );
        return WorldBindingUtils.runStep( clientClass , xml , root.getAbsolutePath() , context , this.handler );
    }

    public void reload() throws Exception
    {
    }

    @Override
    public String getDomain()
    {
        return domain;
    }

}
