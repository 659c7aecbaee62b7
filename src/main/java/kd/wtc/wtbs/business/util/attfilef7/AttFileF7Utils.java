/*
 * Writes the attendance file ids chosen in an F7 back to a form field.
 */
package kd.wtc.wtbs.business.util.attfilef7;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormModel;

/**
 * 考勤档案 F7 工具
 */
public class AttFileF7Utils {

    /**
     * 把 F7 返回的所选档案（id 文本 "1,2"、id 或数据的集合）写回字段；未返回时不改动
     */
    public static void dealCallbackSetSelectRows(FormModel model, Object returnData, String fieldKey) {
        if (returnData == null) {
            return;
        }
        // Input that is not a collection is split as text, so a single id 5 and the text "1,2"
        // both work.
        Collection<?> rows = returnData instanceof Collection ? (Collection<?>) returnData
            : Arrays.asList(returnData.toString().split(","));
        List<Long> ids = new ArrayList<>();
        for (Object row : rows) {
            Object id = row instanceof DynamicObject ? ((DynamicObject) row).get("id") : row;
            // Blank entries are skipped, and non-numeric text throws NumberFormatException from
            // Long.valueOf.
            if (id != null && !id.toString().trim().isEmpty()) {
                ids.add(Long.valueOf(id.toString().trim()));
            }
        }
        model.setValue(fieldKey, ids);
    }
}
