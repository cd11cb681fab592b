/*
 * Builds a UserInfo for the running process, taking the hub user from a static method found by
 * reflection and the system user from the user.name property.
 */
package com.sysazo.config.api;

import java.lang.reflect.Method;

public class UserInfoProvider {

    public static UserInfo getUserInfo() {
        String hubUser = null;
        // Any exception, such as the class or method being absent from this class loader, is
        // swallowed, and the hub user stays null.
        try {
            ClassLoader classLoader = UserInfoProvider.class.getClassLoader();
            Class<?> clazz = classLoader.loadClass("com.sysazo.commander.commanderwindow.MainApp");
            Method method = clazz.getDeclaredMethod("getHubUsername");
            hubUser = (String) method.invoke(null);
        } catch (Exception e) {
        }

        UserInfo userInfo = new UserInfo();
        userInfo.setConfiguratorHubUser(hubUser);
        userInfo.setConfiguratorSystemUser(System.getProperty("user.name"));
        return userInfo;
    }
}
