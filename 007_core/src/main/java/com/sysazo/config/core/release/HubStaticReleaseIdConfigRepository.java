/*
 * A config repository built on the adapter around a parent repository, with its repository id
 * fixed to "hub".
 */
package com.sysazo.config.core.release;

import com.sysazo.config.api.hub.ConfigRepository;
import com.sysazo.config.core.ConfigRepositoryAdapter;

public class HubStaticReleaseIdConfigRepository extends ConfigRepositoryAdapter
    {
    public HubStaticReleaseIdConfigRepository(ConfigRepository parent)
        {
        super(parent);
        }

    public String getRepositoryId() throws Exception
        {
        return "hub";
        }
    }
