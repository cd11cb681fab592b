/*
 * Starts an engine for a scenario item by walking two levels down the config tree: into the
 * scenario, then into its installation child, whose contents are passed to
 * ConfigCore.createEngine.
 */
package com.sysazo.config.core.utils;

import com.sysazo.config.api.EngineRun;
import com.sysazo.config.api.MessageHandler;
import com.sysazo.config.core.ConfigCore;
import com.sysazo.config.core.ConfigCoreResponse;
import com.sysazo.config.core.release.MultipleDownloadHandlerToMessageHandler;
import com.sysazo.config.core.virtual.VirtualConfigItemRecord;

import java.util.Map;

public class EngineUtils
{

    public static EngineRun deployEngine( ConfigCore configCore , VirtualConfigItemRecord vRecord ,
            Map<String , String> customisations , MessageHandler messageHandler ) throws Exception
    {
        ConfigCoreResponse scenarioResponse = configCore.goInside( vRecord );
        // A scenario with no installation among its children is rejected with an exception naming
        // the scenario.
        VirtualConfigItemRecord installation = VirtualConfigUtils.getInstallation( scenarioResponse.getItems() );
        if( installation == null )
            throw new Exception( "Invalid scenario :" + vRecord.getName() );
        ConfigCoreResponse installationResponse = configCore.goInside( installation );

        // The caller's message handler serves in two roles: wrapped as the download handler for
        // engine creation, and registered directly on the returned run.
        MultipleDownloadHandlerToMessageHandler handler = new MultipleDownloadHandlerToMessageHandler( messageHandler );
        EngineRun engineRun = configCore.createEngine( installationResponse , handler , customisations , vRecord.getName() , "" , false );
        engineRun.registerHandler( messageHandler );

        return engineRun;
    }

}
