/*
 * Stores module content as UTF-8 files under a root directory, one file per module hash, and
 * creates the root if it is missing. fillModuleCache loads a file back into the module only if it
 * exists and does nothing otherwise. cacheExists performs the same existence check.
 */
package com.sysazo.config.core.utils;

import com.sysazo.config.api.hub.EngineModule;
import com.sysazo.config.utils.FileUtils;

import java.io.File;

public class ModulesCache {
    private File root;

    public ModulesCache(File root){
        this.root = root;

        if(!root.exists()){
            root.mkdir();
        }
    }

    public void cacheModule(String hash, String content) throws Exception{
        File file = new File(root, hash);
        FileUtils.saveBytesToFile(file,content.getBytes("UTF-8"));
    }

    public void fillModuleCache(EngineModule module) throws Exception{
        File file = new File(root, module.getHash());

        if(file.exists()){
            module.fromFileContent(new String(FileUtils.loadFileToBytes(file),"UTF-8"));
        }
    }

    public boolean cacheExists(EngineModule module) throws Exception{
        File file = new File(root, module.getHash());
        return file.exists();
    }
}
