/*
 * Query helpers for the attendance reports. Main and detail rows are read through queryDataSet,
 * and the detail rows of many main records are read in chunks that are unioned. Totals come from
 * detail rows of item id and value, which convertSumRow sums per item column. localCommonSet then
 * adds the operation columns to data and total alike and places the labelled total row ahead of
 * the data.
 */
package kd.wtc.wtte.business.attreport;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.common.collect.Lists;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
import kd.bos.algo.Row;
import kd.bos.algo.RowMeta;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QCP;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 考勤报表列表查询：主表、明细表查询，合计行与操作列
 */
public class ReportListHelper {

    private static final ReportListHelper INSTANCE = new ReportListHelper();

    /**
     * 按主表 id 查询明细时，每次查询的 id 个数
     */
    private static final int IDS_PER_QUERY = 1000;

    /**
     * 合计行显示“合计”的列
     */
    private static final String TOTAL_LABEL_FIELD = "personid.number";

    private ReportListHelper() {
    }

    public static ReportListHelper getInstance() {
        return INSTANCE;
    }

    /**
     * 查询实体中满足条件的全部记录，按 orderBy 排序（为空时不排序）
     */
    public DataSet queryDataSet(String entity, String select, QFilter[] filters, String orderBy) {
        return QueryServiceHelper.queryDataSet(getClass().getName(), entity, select, filters, orderBy);
    }

    /**
     * 合计查询的字段：考勤项目和数值；按考勤项目的求和由 convertSumRow 完成，
     * 所以 SQL 中不出现任何考勤项目的值
     */
    public String sumAttItemSqlDB(Set<String> attItemKeys) {
        return "attitemid,valuelong";
    }

    /**
     * 查询单表中属于这些主表记录（attmain in baseIds）且满足条件的记录，按 id 分段查询后合并
     */
    public DataSet queryDataSetSingleTable(String entity, String select, QFilter[] filters, Set<Long> baseIds) {
        // An empty id set still runs one query with an empty list; 2500 ids run three queries of
        // 1000, 1000 and 500.
        List<List<Long>> parts = baseIds.isEmpty() ? Collections.singletonList(Collections.emptyList())
            : Lists.partition(new ArrayList<>(baseIds), IDS_PER_QUERY);
        DataSet result = null;
        for (List<Long> part : parts) {
            // The caller's filters are copied, so each chunk adds only its own attmain condition.
            List<QFilter> partFilters = new ArrayList<>(Arrays.asList(filters));
            partFilters.add(new QFilter("attmain", QCP.in, part));
            DataSet dataSet = queryDataSet(entity, select, partFilters.toArray(new QFilter[0]), null);
            // Each chunk is queried with a null orderBy, and the chunks are chained by union.
            result = result == null ? dataSet : result.union(dataSet);
        }
        return result;
    }

    /**
     * 把 sumAttItemSqlDB 查询出的明细按考勤项目求和，放到 rowMeta 中该考勤项目的列上；其他列为空
     */
    public Object[] convertSumRow(RowMeta rowMeta, DataSet dataSet) {
        Field[] fields = rowMeta.getFields();
        Object[] sumRow = new Object[fields.length];
        Map<String, Integer> itemIndex = new HashMap<>(fields.length);
        // Maps each item id to its column index. Non-item columns are left out because attIdDel
        // returns them unchanged, and a repeated item keeps its first column.
        for (int i = 0; i < fields.length; i++) {
            String name = fields[i].getName();
            String itemId = AttReportService.attIdDel(name);
            if (!itemId.equals(name)) {
                itemIndex.putIfAbsent(itemId, i);
            }
        }
        while (dataSet.hasNext()) {
            Row row = dataSet.next();
            Object itemId = row.get("attitemid");
            BigDecimal value = row.getBigDecimal("valuelong");
            // Ids are compared as text, so a Long 7 finds the column "attitem_7".
            Integer index = itemId == null ? null : itemIndex.get(String.valueOf(itemId));
            if (index != null && value != null) {
                // Rows with a null id, a null value or an unknown item are skipped. Rows (7, 1.5)
                // and (7, 2) leave 3.5 in that column, and columns without data stay null.
                sumRow[index] = sumRow[index] == null ? value : ((BigDecimal) sumRow[index]).add(value);
            }
        }
        return sumRow;
    }

    /**
     * 给数据加上操作列（fieldMap：列标识 -> 带引号的显示文字）；需要合计且有合计行时，
     * 合计行（同样带操作列，首列显示“合计”）排在最前
     */
    public static DataSet localCommonSet(DataSet data, DataSet sum, Map<String, String> fieldMap, Boolean isSum) {
        DataSet result = addFields(data, fieldMap);
        // A null isSum counts as false.
        if (sum == null || !Boolean.TRUE.equals(isSum)) {
            return result;
        }
        // Both sides get the same added columns in the same map order, so they line up for the
        // union.
        return addFields(labelTotal(sum), fieldMap).union(result);
    }

    private static DataSet addFields(DataSet dataSet, Map<String, String> fieldMap) {
        DataSet result = dataSet;
        for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
            // The quoted text is added as a constant expression under the key's column name.
            result = result.addField(entry.getValue(), entry.getKey());
        }
        return result;
    }

    private static DataSet labelTotal(DataSet sum) {
        List<String> selects = new ArrayList<>();
        for (Field field : sum.getRowMeta().getFields()) {
            String name = field.getName();
            // A case-insensitive match replaces that column with a localized quoted literal under
            // the same name; the other columns pass through unchanged.
            selects.add(TOTAL_LABEL_FIELD.equalsIgnoreCase(name)
                ? "'" + ResManager.loadKDString("合计", "ReportListHelper_0", "wtc-wtte-business") + "' " + name
                : name);
        }
        return sum.select(String.join(",", selects));
    }
}
