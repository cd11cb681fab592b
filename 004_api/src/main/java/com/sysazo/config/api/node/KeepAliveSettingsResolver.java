package com.sysazo.config.api.node;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class KeepAliveSettingsResolver {
    /***
     * Этот код упрятан сюда, вместо того, чтобы он пребывал в node_side.
     * В node_side этот метод отвечает на определённый вопрос. Надо ли данный engine переводить и ожидать в режиме keep alive (постоянная установка связи, хотя он и в stop)
     */
    public static boolean isKeepAlive(String engineName,
                                      Map<String, InstallationSettings> installationSettingsMap, KeepAliveSettings keepAliveSettings) {
        // Precedence: an ENGINE entry of ENABLED or DISABLED decides on its own. Otherwise any
        // GROUP entry of DISABLED wins over ENABLED, whatever the group order. Otherwise the
        // global flag decides. An engine without installation settings has no groups.
        List<String> engineGroups = new ArrayList<>();

        //чекаю инсталляционные настройки
        if (installationSettingsMap.containsKey(engineName)) {
            InstallationSettings engineSettings = installationSettingsMap.get(engineName);

            String groups = engineSettings.getGroups();
            // Group names are used as stored, without trimming. An empty groups string yields one
            // empty name, which matches only a GROUP key whose name is empty.
            String[] split = groups.split(InstallationSettings.GROUPS_SEPARATOR);
            engineGroups = List.of(split);
        }

        //чекаю конкретно engine

        var key = new KeepAliveSettingsKey(engineName, KeepAliveSettingsKey.Type.ENGINE);
        // Any other engine value falls through to the group rules.
        KeepAliveSettingsValue engineValue = keepAliveSettings.getValueMap().getOrDefault(key, null);
        //если найдена такая настройка
        if (engineValue != null) {
            //если keep alive - активен
            if (engineValue == KeepAliveSettingsValue.ENABLED){ return true; }
            else if (engineValue == KeepAliveSettingsValue.DISABLED) { return false; }//если не keep alive
        }

        boolean groupKeepAlive = false;

        //чекаю настройки групповые
        for(String engineGroup : engineGroups) {
            //обязательно дополняю словом группа, чтобы не перепутать НАСТРОЙКИ ЕНГИНА и НАСТРОЙКИ ГРУППЫ
            var groupKey = new KeepAliveSettingsKey(
                    engineGroup,
                    KeepAliveSettingsKey.Type.GROUP);

            KeepAliveSettingsValue groupValue = keepAliveSettings.getValueMap().get(groupKey);

            if (groupValue == null) {
                continue;
            }

            if (groupValue == KeepAliveSettingsValue.ENABLED){
                groupKeepAlive = true;
            }

            //если не keep alive - потому что запретительная инструкция должна применяться
            if (groupValue == KeepAliveSettingsValue.DISABLED) {
                // Returns at once, so a DISABLED group outranks an ENABLED group seen earlier.
                return false;
            }
        }

        //обработка инструкции
        if (groupKeepAlive) return true;

        //чекаю вообще для всех
        return keepAliveSettings.isAllKeepAliveActive();
    }
}
