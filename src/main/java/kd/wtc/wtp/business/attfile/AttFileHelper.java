/*
 * Reads the configured employment group types used in attendance file filters.
 */
package kd.wtc.wtp.business.attfile;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤档案工具
 */
public class AttFileHelper {

    /** 参数：考勤档案可用的用工关系类型（业务领域），逗号分隔 */
    private static final String EMP_GROUP_TYPES = "kd.wtc.wtp.attfile.empGroupTypes";

    /**
     * 考勤档案可用的用工关系类型，用于 bussinessfield in 过滤；参数未配置时为 "1"
     */
    public static List<String> getAuthEmpGroupType() {
        List<String> types = new ArrayList<>();
        // The default "1" applies only when the property is absent. A value that is set but blank
        // gives an empty list, and " 1, ,3" gives ["1", "3"].
        for (String type : System.getProperty(EMP_GROUP_TYPES, "1").split(",")) {
            if (!type.trim().isEmpty()) {
                types.add(type.trim());
            }
        }
        return types;
    }
}
