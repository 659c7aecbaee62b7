/*
 * Runs the daily item report and the period item report on organisation 3100 over one month. Tests
 * check batch sizes, the item rows with their record ids, and the operation links. The value-range
 * detail conditions narrow the rows. Other tests check column freeze and hide flags, plus a few
 * AttRecordService helpers. Properties for the two batch sizes and saveSumHis are set per test and
 * cleared after each one.
 */
package kd.wtc.wtte.report.attrecord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.report.ReportOperationColumn;
import kd.bos.report.ReportView;
import kd.wtc.wtte.report.ReportTestSupport;
import kd.wtc.wtte.business.viewcalsteps.AttRecordService;

/** The two record item reports, job by job, then detail conditions and columns. */
class AttRecordItemReportTest {

    /**
     * Batch sizes of the daily item and period item reports, then the saveSumHis flag.
     */
    private static final String[] PROPS = {"kd.wtc.wtte.attreport.detailRecordReportBatchSize",
        "kd.wtc.wtte.attreport.detailTotalReportBatchSize", "kd.wtc.wtte.attreport.saveSumHis"};

    @AfterEach
    void clearProps() {
        for (String prop : PROPS) {
            System.clearProperty(prop);
        }
    }

    /**
     * Every query carries the organisation and month range; later values are applied after them
     * and may override them. The query must report success.
     */
    private static ReportView query(String formId, String... values) {
        ReportView view = ReportTestSupport.open(formId, "con_org=3100", "con_begindate=2026-11-01",
            "con_enddate=2026-11-30");
        // Same "field=value" split as ReportTestSupport.open: the first '=' separates field from
        // value.
        for (String value : values) {
            view.setValue(value.substring(0, value.indexOf('=')), value.substring(value.indexOf('=') + 1));
        }
        assertTrue(view.query());
        return view;
    }

    /**
     * One string per row, fields joined by spaces through String.valueOf, so decimals keep their
     * own scale and null reads "null".
     */
    private static List<String> rows(ReportView view, String... fields) {
        return view.getRows().stream().map(row -> Arrays.stream(fields).map(f -> String.valueOf(row.get(f)))
            .collect(Collectors.joining(" "))).collect(Collectors.toList());
    }

    @Test
    void dailyItems() {
        // Batch size 1 over four records gives four batches, even though records hold two or three
        // items.
        System.setProperty(PROPS[0], "1");
        System.setProperty(PROPS[2], "true");
        ReportView view = query("wtte_recordreport");
        assertEquals(List.of(1, 1, 1, 1), view.getBatchSizes());
        // Items of one record share its id, e.g. 3102 appears for three items; rows go by person,
        // then date, then item.
        assertEquals(List.of("R001 2026-11-02 ITEM01 3103", "R001 2026-11-02 ITEM02 3103", "R001 2026-11-03 ITEM01 3102",
            "R001 2026-11-03 ITEM02 3102", "R001 2026-11-03 ITEM03 3102", "R002 2026-11-02 ITEM01 3104",
            "R002 2026-11-03 ITEM01 3101", "R002 2026-11-03 ITEM03 3101"), rows(view, "personid.number", "owndate", "attitemnumber", "id"));
        // Row index 3 is the 3102 ITEM02 row; its two operation cells hold their link texts.
        assertEquals("钱一 加班时长 2 查看历史 核算步骤", rows(view, "personid.name", "attitemid.name", "dataaccuracy",
            "showhistory", "showcalculate").get(3));
        // compareTo ignores scale, so 2.5 matches 2.50 as stored.
        assertEquals(0, new BigDecimal("2.5").compareTo(view.getRows().get(3).getBigDecimal("valuelong")));
        // With saveSumHis set, the operation column carries both keys, calculation first.
        assertEquals(List.of("showcalculate", "showhistory"), operation(view).getOperationItemKeys());
    }

    @Test
    void periodItems() {
        ReportView view = query("wtte_recordsumreport");
        // valuestring holds text, so 168 and 10.12 show with different numbers of decimals.
        assertEquals(List.of("R001 2026-11-30 ITEM01 168", "R001 2026-11-30 ITEM02 10.12", "R001 2026-11-30 ITEM03 1",
            "R002 2026-11-30 ITEM01 160.5", "R002 2026-11-30 ITEM03 2"),
            rows(view, "personid.number", "perperiodenddate", "attitemnumber", "valuestring"));
        assertEquals(List.of("showdetails", "showsumhistory"), operation(view).getOperationItemKeys());
        assertEquals("明细项目 查看历史", rows(view, "showdetails", "showsumhistory").get(0));
    }

    @Test
    void detailConditionsNarrowTheRecords() {
        System.setProperty(PROPS[0], "1");
        System.setProperty(PROPS[1], "1");
        // 3102 and 3103 each have two chosen items: still one batch per record
        ReportView view = query("wtte_recordreport", "con_attitem=1,2");
        assertEquals(List.of(1, 1, 1, 1), view.getBatchSizes());
        assertEquals(6, view.getRows().size());
        // Bounds 1 to 2.5 keep the 3102 ITEM02 row whose value is exactly 2.5, so the upper bound
        // is inclusive.
        view = query("wtte_recordreport", "con_value=3", "con_minvalue=1", "con_maxvalue=2.5");
        assertEquals(List.of("3103 ITEM02", "3102 ITEM02", "3101 ITEM03"), rows(view, "id", "attitemnumber"));
        // Bounds 1 to 10.2 keep 10.12, 1 and 2 but not 168 or 160.5; the item at exactly 1 shows
        // the lower bound is inclusive.
        view = query("wtte_recordsumreport", "con_value=3", "con_minvalue=1", "con_maxvalue=10.2");
        // Both summary records still match, one batch each at batch size 1.
        assertEquals(List.of(1, 1), view.getBatchSizes());
        assertEquals(List.of("3302 ITEM02", "3302 ITEM03", "3301 ITEM03"), rows(view, "id", "attitemnumber"));
    }

    @Test
    void columnSetup() {
        // With item 3 chosen and saveSumHis unset, only the calculation link remains.
        ReportView view = query("wtte_recordreport", "con_attitem=3");
        assertEquals(List.of("showcalculate"), operation(view).getOperationItemKeys());
        assertEquals("personid.number,personid.name", keys(view, c -> ((ReportColumn) c).isFreeze()));
        // Only ReportColumn instances count, so the operation column never appears in these lists.
        assertEquals("dataaccuracy,id,attitemid", keys(view, AbstractReportColumn::isHide));
        view = query("wtte_recordsumreport");
        // The summary also hides valuelong, since valuestring shows it formatted.
        assertEquals("valuelong,dataaccuracy,id,attitemid", keys(view, AbstractReportColumn::isHide));
        assertEquals("'a'", AttRecordService.addQuotes("a"));
        // A value already quoted is returned unchanged rather than quoted twice.
        assertEquals("'a'", AttRecordService.addQuotes("'a'"));
        // The alias is matched without regard to case and returned as spelled in the set.
        assertEquals("Attmain", AttRecordService.getAliasStr(Set.of("id", "Attmain"), "attmain"));
        // No saveSumHis property is set in this test.
        assertFalse(AttRecordService.isSaveSumHis("checkboxfield"));
    }

    private static ReportOperationColumn operation(ReportView view) {
        // get() fails the test if the view has no operation column.
        return (ReportOperationColumn) view.getColumns().stream().filter(c -> c instanceof ReportOperationColumn)
            .findFirst().get();
    }

    /**
     * Keys of plain report columns passing the test, comma-joined in display order.
     */
    private static String keys(ReportView view, Predicate<AbstractReportColumn> test) {
        return view.getColumns().stream().filter(c -> c instanceof ReportColumn).filter(test)
            .map(AbstractReportColumn::getFieldKey).collect(Collectors.joining(","));
    }
}
