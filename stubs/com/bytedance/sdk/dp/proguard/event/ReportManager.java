package com.bytedance.sdk.dp.proguard.event;

import com.alibaba.fastjson.JSON;
import com.bytedance.sdk.dp.utils.LG;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the content SDK's report service: a report is a type and its params, logged under
 * the tag "ReportManager" as "TYPE {json}" when sent.
 */
public final class ReportManager {

    public enum Type {
        PAGE_SHOW, VIDEO_SHOW, LIKE, UN_LIKE
    }

    private Type type;
    private final Map<String, Object> params = new LinkedHashMap<>();

    private ReportManager() {
    }

    public static ReportManager create() {
        return new ReportManager();
    }

    public ReportManager setType(Type type) {
        this.type = type;
        return this;
    }

    public ReportManager put(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public ReportManager putAll(Map<String, ?> values) {
        if (values != null) {
            params.putAll(values);
        }
        return this;
    }

    public void send() {
        LG.d("ReportManager", type + " " + JSON.toJSONString(params));
    }
}
