// Stands in for the host app's JavascriptAction, the JS bridge; here only its monitoring-log upload.
package com.torbedor.iReader.online;

import com.torbedor.iReader.tools.LOG;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class JavascriptAction {
    /** Monitoring logs handed in (the host would upload them). */
    public static final List<String> monitorLogs = new CopyOnWriteArrayList<>();

    public void uploadMonitorLog(String log) {
        monitorLogs.add(log);
        LOG.I("JavascriptAction", "monitor log: " + log);
    }
}
