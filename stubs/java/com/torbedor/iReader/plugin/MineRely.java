// Stands in for the host app's MineRely: the registry of global account-change callbacks.
package com.torbedor.iReader.plugin;

import com.torbedor.iReader.account.IAccountChangeCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class MineRely {
    private static final List<IAccountChangeCallback> CALLBACKS = new CopyOnWriteArrayList<>();

    public static void addGlobalAccountChangeCallback(IAccountChangeCallback callback) {
        if (callback != null && !CALLBACKS.contains(callback)) CALLBACKS.add(callback);
    }

    public static void removeGlobalAccountChangeCallback(IAccountChangeCallback callback) {
        CALLBACKS.remove(callback);
    }

    /** Switches the logged-in user (setting personal.user), telling the callbacks before and after. */
    public static void changeAccount(String newUser) {
        String old = PluginRely.getUserName();
        for (IAccountChangeCallback c : CALLBACKS) c.onBeforeAccountChange(old, newUser);
        System.setProperty("personal.user", newUser == null ? "" : newUser);
        for (IAccountChangeCallback c : CALLBACKS) c.onAfterAccountChange(old, newUser);
    }
}
