/*
 * Both getters hand out one shared WTCParam, so they read the same system properties.
 */
package kd.wtc.wtbs.common.helper;

import kd.wtc.wtbs.common.param.WTCParam;

/**
 * 考勤应用上下文：参数入口
 */
public class WTCAppContextHelper {

    private static final WTCParam PARAM = new WTCParam();

    private WTCAppContextHelper() {
    }

    public static WTCParam getWTCParamWithProjectCompat() {
        return PARAM;
    }

    public static WTCParam getWTCParams() {
        return PARAM;
    }
}
