/*
 * Generates an XML file with the element layout that FolderPropertiesInModules reads. It opens a
 * local repository, builds a ConfigCore around it and follows the Configurations path to get the
 * release's module list. For each module it loads the settings and writes a module element. That
 * element holds one property element per folder property, giving its id, folder type and default
 * value. The text is saved as UTF-8 to a fixed file.
 */
package com.sysazo.config.core.oldstructure;

import com.sysazo.config.api.EnginesGround;
import com.sysazo.config.api.hub.EngineModule;
import com.sysazo.config.core.ConfigCore;
import com.sysazo.config.core.properties.ModuleSettings;
import com.sysazo.config.core.properties.SettingsLoader;
import com.sysazo.config.core.properties.items.FolderSettingsItem;
import com.sysazo.config.core.repositories.LocalConfigRepository;
import com.sysazo.config.utils.DOMUtils;
import com.sysazo.config.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class HardCodedOldReleaseInfoCreator {

    public static void main(String[] args) throws Exception {
        File root = new File("/Users/developer/projects/test");
        LocalConfigRepository devel = new LocalConfigRepository(new File("/Users/developer/projects/hieengine/hieengine_config/src/com/sysazo/config/modules"), new File("/Users/developer/projects/hieengine"));
        ConfigCore configCore = new ConfigCore(devel, new ArrayList<>(), root, new EnginesGround(ConfigCore.settingsProvider(root, "", null, null)), "", null, null, false);
        List<EngineModule> modules = configCore.followPath("Configurations")
                .getConfigContext().getRelease().getModules();

        StringBuilder sb = new StringBuilder();
        sb.append("<root>\n");

        for (EngineModule module : modules) {


            // Only class-type modules get class="true", the flag FolderPropertiesInModules uses to
            // give a module its own property map.
            if (module.isClassType()) {
                sb.append("<module id=\"" + module.getId() + "\" class=\"true\">\n");
            } else {
                sb.append("<module id=\"" + module.getId() + "\">\n");
            }

            ModuleSettings moduleSettings = SettingsLoader.loadModuleSettings(module.getSettings());
            Map<String, FolderSettingsItem> folderSettingsItemMap = moduleSettings.getFolderPropertiesAsMap();

            for (FolderSettingsItem fsi : folderSettingsItemMap.values()) {
                // Only the property id is passed through DOMUtils.stringToEntity; folder type and
                // default value are written as returned.
                sb.append("<property id=\"" + DOMUtils.stringToEntity(fsi.getId()) + "\" " + "type=\"" + fsi.getFolderType() + "\" " + "defaultValue=\"" + fsi.getDefaultValue() + "\"/>\n");
            }

            sb.append("</module>\n");
        }
        sb.append("</root>");
        // The whole document is built in memory and written in one call, so nothing is saved if an
        // earlier module fails to load.
        FileUtils.saveBytesToFile(new File("/Users/developer/projects/configurator/core/src/com/sysazo/config/core/oldstructure/13.8.2_folderprops_in_modules.xml"), sb.toString().getBytes("UTF-8"));

    }

}
