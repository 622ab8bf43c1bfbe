// Stands in for the host app's PluginManager: versions of the host's installed plug-ins.
package com.torbedor.iReader.plugin;

public class PluginManager {
    /** Version of the book-store plug-in (setting personal.bookstore.version). */
    public static int getBookStoreVersion() {
        return Integer.getInteger("personal.bookstore.version", 1);
    }
}
