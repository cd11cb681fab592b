/*
 * Builds EngineModule objects from a module's XML config text and settings text, and extracts from
 * that config what other code checks: dependencies, box ids, box calls and $$-delimited property
 * placeholders. createModuleByConfigAndSettings reads the moduleInfo element for type, name and
 * description. For class-type modules it first rewrites the config so that placeholders naming a
 * settings property carry a #ID#_ prefix. The load methods each reparse the config string stored
 * in the module, so they see that rewritten form. Parse errors in the load methods are printed,
 * and the collection built so far is returned instead of the error propagating.
 */
package com.sysazo.config.core.utils;

import com.sysazo.config.api.hub.EngineModule;
import com.sysazo.config.api.hub.ModuleType;
import com.sysazo.config.core.properties.ModuleConfig;
import com.sysazo.config.core.properties.ModuleSettings;
import com.sysazo.config.core.properties.Parameter;
import com.sysazo.config.core.properties.PropertySettingsItem;
import com.sysazo.config.core.properties.SettingsLoader;
import com.sysazo.config.utils.DOMUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public final class ModuleConfigUtils {

    private ModuleConfigUtils() {}

    public static EngineModule createModuleByConfigAndSettings(String moduleId, String config, String setting) throws Exception{
        Node moduleInfoNode = getModuleInfoNode(config);
        // The type is singleton only when the type attribute equals exactly "singleton"; any other
        // value, including a different letter case, gives CLASS.
        ModuleType type = DOMUtils.getParameter(moduleInfoNode, "type").equals("singleton") ? ModuleType.SINGLETON : ModuleType.CLASS;

        if(type == ModuleType.CLASS){
            // Settings are loaded only for class-type modules, because only those get the #ID#_
            // rewrite.
            ModuleSettings moduleSettingsObj = SettingsLoader.loadModuleSettings(setting);
            config = addPrefixToAllDefinedProperties(config, moduleSettingsObj);
        }

        EngineModule module = new EngineModule(moduleId, type,config,setting);

        module.setName( DOMUtils.getOneNodeChildTextContent(moduleInfoNode, "shortDescription"));
        module.setDescription(DOMUtils.getOneNodeChildTextContent(moduleInfoNode, "description"));

        // loadDependencies parses module.getConfig(), so the module must be built first. Only
        // strong dependencies are recorded; weak ones are dropped here.
        loadDependencies(module).forEach(dependency ->{
            if(dependency.isStrong()){
                module.addStrongDependency(dependency.getModuleId());
            }
        });

        return module;
    }

    private static Node getModuleInfoNode(String config) throws IOException, SAXException{
        Node configNode = DOMUtils.loadFromString(config).getDocumentElement();

        Node moduleInfoNode = DOMUtils.findTagByNameOneLevel(configNode, "moduleInfo");

        if(moduleInfoNode == null){
            throw new IllegalArgumentException("Module config must contain 'moduleInfo' tag");
        }

        return moduleInfoNode;
    }

    /**
     * Each direct dependency child of moduleInfo becomes one Dependency: strong when type is
     * "strong", notChecked when notCheck is "yes", otherwise false. A config with no moduleInfo
     * raises IllegalArgumentException, which this catch does not cover.
     */
    public static List<ModuleConfig.Dependency> loadDependencies(EngineModule module){
        List<ModuleConfig.Dependency> dependencies = new ArrayList<>();

        try {
            Node moduleInfoNode = getModuleInfoNode(module.getConfig());

            List<Node> dependenciesNode = DOMUtils.findTagsByNameOneLevel(moduleInfoNode, "dependency");

            for(Node child : dependenciesNode){
                boolean strong = DOMUtils.getParameter(child, "type").equals("strong");
                boolean notChecked = DOMUtils.getParameter(child, "notCheck").equals("yes");

                dependencies.add(new ModuleConfig.Dependency(DOMUtils.getParameter(child,"module"), strong, notChecked));
            }

        } catch (IOException | SAXException e) {
            e.printStackTrace();
        }

        return dependencies;
    }

    /**
     * Class-type modules always get an empty set. For other modules, each top-level child of the
     * config root except moduleInfo adds its id attribute, or its element name when the id reads
     * as empty; duplicates collapse. For example, <db id="mainDb"/> adds mainDb and <logger/> adds
     * logger.
     */
    public static Set<String> loadBoxIds(EngineModule module){
        Set<String> definedBoxIds = new HashSet<>();

        if(module.isClassType()){
            return definedBoxIds;
        }

        try {
            Node configNode = DOMUtils.loadFromString(module.getConfig()).getDocumentElement();

            List<Node> nodes = DOMUtils.getNodeChilds(configNode);

            for(Node node : nodes){
                if("moduleInfo".equals(node.getNodeName())) continue;

                String id = DOMUtils.getParameter(node, "id");

                definedBoxIds.add("".equals(id) ? node.getNodeName() : id);
            }

        } catch (SAXException | IOException e) {
            e.printStackTrace();
        }

        return definedBoxIds;
    }

    /**
     * Collects the elements found by local name call, keyed by id, and skips those with id
     * DYNAMIC. A missing method becomes "default". A later call with the same id replaces the
     * earlier entry.
     */
    public static Map<String, ModuleConfig.MedicalBoxCall> loadCalls(EngineModule module){
        Map<String, ModuleConfig.MedicalBoxCall> definedMedicalBoxCalls = new HashMap<>();

        try {
            Node configNode = DOMUtils.loadFromString(module.getConfig()).getDocumentElement();

            List<Node> callNodes = DOMUtils.findTagsByLocalName(configNode, "call");

            for(Node call : callNodes){
                String id = DOMUtils.getParameter(call, "id");

                if("DYNAMIC".equals(id)) continue;

                String method = DOMUtils.getParameter(call, "method", "default");

                definedMedicalBoxCalls.put(id, new ModuleConfig.MedicalBoxCall(id, method));
            }

        } catch (SAXException | IOException e) {
            e.printStackTrace();
        }

        return definedMedicalBoxCalls;
    }
    /**
     * Returns the text between the closing moduleInfo tag and the last closing config tag,
     * trimmed; "<config><moduleInfo>..</moduleInfo> <db/> </config>" gives "<db/>".
     */
    public static String getRealConfigPart(String configContent){
        configContent = configContent.substring(configContent.indexOf("</moduleInfo>")+"</moduleInfo>".length());
        configContent = configContent.substring(0,configContent.lastIndexOf("</config>"));

        return configContent.trim();
    }

    /**
     * Copies text between placeholders unchanged and rewrites each $$...$$ in order. The name is
     * the trimmed content up to the first "(", and when it is a settings property the output
     * becomes $$#ID#_content$$. With property port, "url=$$port(80)$$" becomes
     * "url=$$#ID#_port(80)$$".
     */
    static String addPrefixToAllDefinedProperties(String moduleConfig, ModuleSettings moduleSettings) throws Exception{
        Map<String, PropertySettingsItem> propertyMap = moduleSettings.getAllPropertiesInsideAsMap();

        StringBuilder classModuleConfig = new StringBuilder();

        int nextPosition = moduleConfig.indexOf("$$");
        int lastPosition = 0;

        while(nextPosition >= 0){
            classModuleConfig.append(moduleConfig.substring(lastPosition,nextPosition));

            // lastPosition is reused here as the index of the closing $$ of the current
            // placeholder.
            lastPosition = moduleConfig.indexOf("$$", nextPosition + 2);

            if(lastPosition == -1){
                try{
                    throw new Exception("Invalid configuration \""+ moduleConfig.substring(nextPosition+2, nextPosition + 2 + 10) +"\"");
                }catch(Exception e){
                    e.printStackTrace();
                }
            }

            String value = moduleConfig.substring(nextPosition + 2, lastPosition).trim();

            int bracket = value.indexOf("(");

            classModuleConfig.append("$$");
            if(bracket != -1){
                String realValue = value.substring(0,bracket);

                if(propertyMap.containsKey(realValue)){
                    classModuleConfig.append("#ID#_");
                }
            }else{
                if(propertyMap.containsKey(value)){
                    classModuleConfig.append("#ID#_");
                }
            }
            classModuleConfig.append(value);
            classModuleConfig.append("$$");

            // Steps past the closing $$, so lastPosition marks the start of the unread tail that
            // is appended after the loop.
            lastPosition += 2;
            nextPosition = moduleConfig.indexOf("$$", lastPosition);

        }

        classModuleConfig.append(moduleConfig.substring(lastPosition));

        return classModuleConfig.toString();
    }

    /**
     * Turns each $$...$$ pair's trimmed content into a Parameter, and the set keeps one of any
     * equal parameters. An unpaired $$ throws RuntimeException naming the module. For class
     * modules the stored config is already prefixed, so the ids here start with #ID#_.
     */
    public static Set<Parameter> loadDefinedProperties(EngineModule module) {
        Set<Parameter> properties = new HashSet<>();

        String configDocument = module.getConfig();

        int nextPosition;
        // The increment runs after lastPosition has moved to the closing $$, so the next search
        // starts just past it.
        for(int lastPosition = 0; (nextPosition = configDocument.indexOf("$$",lastPosition)) != -1; lastPosition += 2){
            lastPosition = configDocument.indexOf("$$", nextPosition + 2);

            if(lastPosition == -1){
                throw new RuntimeException("Invalid configuration in module \""+module.getId()+"\" on \"" + configDocument.substring(nextPosition+2)+"\"");
            }

            String property = configDocument.substring(nextPosition+2, lastPosition).trim();

            properties.add(extractParameter(module,property));
        }

        return properties;
    }

    /**
     * Splits "name(default)" at the first "(" and the last ")": "timeout(30)" gives timeout and
     * 30, and "x(f(1))" gives default f(1). With no "(", the default is null.
     */
    private static Parameter extractParameter(EngineModule module, String property) {

        int bracket = property.indexOf("(");

        if(bracket == -1) return new Parameter(property, null);

        int bracketEndIndex = property.lastIndexOf(")");

        if(bracketEndIndex == -1){
            throw new RuntimeException("Missing closing parenthesis for default value of property \""+property+"\" in \""+module.getId()+"\" module");
        }

        String propertyName = property.substring(0,bracket);
        String defaultValue = property.substring(bracket+1, bracketEndIndex);

        return new Parameter(propertyName, defaultValue);
    }
}
