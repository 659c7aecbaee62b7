/*
 * Maps attendance item column keys back to item ids.
 */
package kd.wtc.wtte.business.attreport;

/**
 * 考勤报表服务：考勤项目列的列标识与考勤项目 id 之间的转换
 */
public class AttReportService {

    /**
     * 考勤项目列标识的前缀，列标识为 attitem_<考勤项目id>
     */
    private static final String ATT_ITEM_PREFIX = "attitem_";

    private AttReportService() {
    }

    /**
     * 考勤项目列标识 -> 考勤项目 id 文本；不是考勤项目列的标识原样返回
     */
    public static String attIdDel(String itemKey) {
        // "attitem_42" gives "42" and "name" stays "name"; convertSumRow relies on this to tell
        // item columns from the others.
        return itemKey.startsWith(ATT_ITEM_PREFIX) ? itemKey.substring(ATT_ITEM_PREFIX.length()) : itemKey;
    }
}
