/*
 * Adds signing parameters to the given map. When isAbove720 is true, it calls
 * PluginRely.addSignParam. Otherwise it calls the static addSignParam(Map) of the AccountHandler
 * class through reflection. Failures are printed and not rethrown.
 */
package com.torbedor.personal.util;

import com.torbedor.iReader.plugin.PluginRely;

import java.lang.reflect.Method;
import java.util.Map;

public class SignParamHelper {
    public static void addSignParam(Map<String, String> param) {
        if (CommonUtils2.isAbove720()) PluginRely.addSignParam(param);
        else {
            String className = "com.torbedor.iReader.account.AccountHandler";
            Class<?> clazz = null;
            try {
                clazz = Class.forName(className);
                Method method = clazz.getDeclaredMethod("addSignParam", Map.class);
                method.invoke(null, param);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }
}
