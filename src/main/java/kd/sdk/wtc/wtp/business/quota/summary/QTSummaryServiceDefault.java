package kd.sdk.wtc.wtp.business.quota.summary;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.GroupbyDataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.FilterInfo;
import kd.bos.entity.report.FilterItemInfo;
import kd.bos.entity.report.ReportQueryParam;
import kd.bos.orm.query.QFilter;
import kd.wtc.wtbs.common.util.WTCDateUtils;
import kd.wtc.wtp.business.cumulate.trading.QTLineDetailDBService;

/**
 * Default quota summary: one row per attendance file and quota type, holding the sums of the
 * matching quota line details (wtp_qtlinedetail).
 */
public class QTSummaryServiceDefault implements QTSummaryExpService {

    private static final String ALGO_KEY = QTSummaryServiceDefault.class.getName();

    /** Group keys of a summary row: file bo id and name, quota type id and name. */
    private static final String[] KEYS = {"attfilebo", "attfilebo.name", "qtname", "qtname.name"};

    private static final String[] VALUES = {"ownvalue", "usablevalue", "freezevalue", "usedvalue", "useodvalue",
        "pastvalue", "invalidvalue", "canbeodinvlidvalue", "cdedvalue", "settlementvalue", "invalidodvalue"};

    /** Picker filter field -> line detail field it limits. */
    private static final Map<String, String> FIELD_MAP = Map.of("con_org", "org", "con_multorg", "org",
        "con_attperson", "attfileid", "con_adminorg", "attfileid.adminorg",
        "con_affiliateadminorg", "attfileid.affiliateadminorg", "con_empgroup", "attfileid.empgroup",
        "con_qttype", "qttype");

    /**
     * Filters of the report filter: the chosen orgs (single and multi together), files, admin
     * orgs, affiliate admin orgs, emp groups and quota types, and the use or generation period
     * overlapping the chosen year. The list accepts additions.
     */
    public List<QFilter> getQFilters(ReportQueryParam queryParam) {
        FilterInfo filter = queryParam.getFilter();
        Map<String, Set<Long>> idsByField = new LinkedHashMap<>();
        for (FilterItemInfo item : filter.getFilterItems()) {
            String field = FIELD_MAP.get(item.getPropName());
            if (field != null) {
                collectIds(item.getValue(), idsByField.computeIfAbsent(field, k -> new LinkedHashSet<>()));
            }
        }
        List<QFilter> qFilters = new ArrayList<>();
        idsByField.forEach((field, ids) -> {
            if (!ids.isEmpty()) {
                qFilters.add(new QFilter(field, "in", ids));
            }
        });
        addYearFilters(qFilters, filter.getDate("con_useyear"), "usestartdate", "useenddate");
        addYearFilters(qFilters, filter.getDate("con_genyear"), "genstartdate", "genenddate");
        return qFilters;
    }

    /** Batch rows: the distinct (attfilebo, qttype) keys of the matching line details. */
    public DataSet queryDataInBatch(List<QFilter> qFilters) {
        return QTLineDetailDBService.lineDetailDao.queryDataSet(ALGO_KEY, "attfilebo,qttype",
            qFilters.toArray(new QFilter[0]), "attfilebo,qttype").distinct();
    }

    @Override
    public DataSet query(ReportQueryParam queryParam, Object selectedObj) {
        Set<Long> files = new HashSet<>();
        Set<Long> types = new HashSet<>();
        Set<List<Long>> keys = new HashSet<>();
        for (Row row : queryParam.byBatchInfo().getCurrentBatchRows()) {
            files.add(row.getLong(0));
            types.add(row.getLong(1));
            keys.add(List.of(row.getLong(0), row.getLong(1)));
        }
        List<QFilter> qFilters = getQFilters(queryParam);
        qFilters.add(new QFilter("busstatus", "=", "0"));
        qFilters.add(new QFilter("initstatus", "=", "2"));
        qFilters.add(new QFilter("attfilebo", "in", files));
        qFilters.add(new QFilter("qttype", "in", types));
        DataSet lines = QTLineDetailDBService.lineDetailDao.queryDataSet(ALGO_KEY,
            "attfilebo,attfilebo.name,qttype qtname,qttype.name as qtname.name," + String.join(",", VALUES),
            qFilters.toArray(new QFilter[0]), null);
        GroupbyDataSet group = lines.groupBy(KEYS);
        for (String value : VALUES) {
            group.sum(value);
        }
        DataSet sums = group.finish().orderBy(new String[] {"attfilebo", "qtname"});
        // Only the batch's own pairs: another batch may hold this file with another quota type.
        List<Object[]> rows = new ArrayList<>();
        int size = sums.getRowMeta().getFields().length;
        while (sums.hasNext()) {
            Row row = sums.next();
            if (keys.contains(List.of(row.getLong("attfilebo"), row.getLong("qtname")))) {
                Object[] values = new Object[size];
                for (int i = 0; i < size; i++) {
                    values[i] = row.get(i);
                }
                rows.add(values);
            }
        }
        return Algo.create(ALGO_KEY).createDataSet(rows, sums.getRowMeta());
    }

    private static void collectIds(Object value, Set<Long> ids) {
        if (value instanceof DynamicObject) {
            ids.add(((DynamicObject) value).getLong("id"));
        } else if (value instanceof Collection) {
            for (Object one : (Collection<?>) value) {
                collectIds(one, ids);
            }
        }
    }

    /** Keeps the lines whose period overlaps the year: starts by its last day, ends from its first. */
    private static void addYearFilters(List<QFilter> qFilters, Date year, String startField, String endField) {
        if (year != null) {
            qFilters.add(new QFilter(startField, "<=", WTCDateUtils.getEndDayOfYear(year)));
            qFilters.add(new QFilter(endField, ">=", WTCDateUtils.getBeginDayOfYear(year)));
        }
    }
}
