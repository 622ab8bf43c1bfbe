// Stands in for the host app's EventConfig: how an analytics event is logged.
package com.torbedor.iReader.Platform.Collection.behavior.repair;

import com.alibaba.fastjson.JSONObject;

public class EventConfig {
    public String logPath, topic;
    public int scene, dataType, cacheSize;
    public long delayTime;
    public JSONObject paramData;

    public static class Builder {
        private final EventConfig c = new EventConfig();

        public Builder setLogPath(String logPath) {
            c.logPath = logPath;
            return this;
        }

        public Builder setScene(int scene) {
            c.scene = scene;
            return this;
        }

        public Builder setDataType(int dataType) {
            c.dataType = dataType;
            return this;
        }

        public Builder setCacheSize(int cacheSize) {
            c.cacheSize = cacheSize;
            return this;
        }

        public Builder setDelayTime(long delayTime) {
            c.delayTime = delayTime;
            return this;
        }

        public Builder setTopic(String topic) {
            c.topic = topic;
            return this;
        }

        public Builder setParamData(JSONObject paramData) {
            c.paramData = paramData;
            return this;
        }

        public EventConfig build() {
            return c;
        }
    }
}
