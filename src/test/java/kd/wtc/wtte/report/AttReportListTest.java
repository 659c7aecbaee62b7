/*
 * Runs the daily list and the period summary through the report runtime against the shared test
 * data. Tests set batch-size and show-total properties before querying. They then compare column
 * keys and comma-joined cell texts per column. The first row, where shown, is the total row, whose
 * item cells sum the rows below it and skip empty cells. Properties are cleared after each test so
 * settings do not carry into the next one.
 */
package kd.wtc.wtte.report;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.report.ReportView;

/** The daily record list and the period summary through the report runtime. */
class AttReportListTest {

    /**
     * Daily list batch size, period summary batch size and the daily list's show-total flag, in
     * that order.
     */
    private static final String[] PROPS = {"kd.wtc.wtte.attreport.recordReportBatchSize",
        "kd.wtc.wtte.attreport.totalReportBatchSize", "wtc.wtte.dailydetailslist.report.showtotal"};

    @AfterEach
    void clearSettings() {
        for (String prop : PROPS) {
            System.clearProperty(prop);
        }
    }

    /**
     * Sets the filter values in order and runs the query without checking its result.
     */
    private static ReportView query(String formId, String... values) {
        ReportView view = ReportTestSupport.open(formId, values);
        view.query();
        return view;
    }

    /**
     * Cells in row order; decimals lose trailing zeros and an absent value reads "null".
     */
    private static String cells(ReportView view, String key) {
        return view.getRows().stream().map(row -> ReportTestSupport.text(row.get(key))).collect(Collectors.joining(","));
    }

    /**
     * Field keys of all columns in display order, including the operation column.
     */
    private static List<String> keys(ReportView view) {
        return view.getColumns().stream().map(AbstractReportColumn::getFieldKey).collect(Collectors.toList());
    }

    @Test
    void dailyListInBatchesWithTotalFirst() {
        // A batch size of 2 over five records gives batches of 2, 2 and 1.
        System.setProperty(PROPS[0], "2");
        ReportView view = query("wtte_dailydetailslist", "con_org=1", "con_begindate=2026-11-01",
            "con_enddate=2026-11-30", "con_attitem=1,2");
        assertEquals(List.of(2, 2, 1), view.getBatchSizes());
        assertEquals(List.of("personid.number", "personid.name", "owndate", "attitem_1", "attitem_2", "operation"),
            keys(view));
        // The total row leads, labelled 合计, ahead of the five record rows.
        assertEquals("合计,P001,P002,P001,P002,P003", cells(view, "personid.number"));
        // 31.5 is 8+8+7.5+8; the empty cell of the last row is skipped in the sum.
        assertEquals("31.5,8,8,7.5,8,null", cells(view, "attitem_1"));
        // 7 is 1.5+2.5+3; rows without this item show null.
        assertEquals("7,1.5,null,2.5,null,3", cells(view, "attitem_2"));
        // The total row's operation cell carries the 明细项目 link text.
        assertEquals("明细项目", view.getRows().get(0).get("operation"));
    }

    @Test
    void dailyListWithoutTotalOrItems() {
        // With the flag false no total row is added, and with no items chosen no attitem columns
        // appear; the period filter stands in for the date range.
        System.setProperty(PROPS[2], "false");
        ReportView view = query("wtte_dailydetailslist", "con_org=1", "con_attperiod=21");
        assertEquals(List.of("personid.number", "personid.name", "owndate", "operation"), keys(view));
        assertEquals("P001,P002,P001,P002,P003", cells(view, "personid.number"));
    }

    @Test
    void dailyListEmptyBatch() {
        // A range with no records still yields one batch, of size 0, and no rows.
        ReportView view = query("wtte_dailydetailslist", "con_org=1", "con_begindate=2026-12-01", "con_attitem=1");
        assertEquals(List.of(0), view.getBatchSizes());
        assertEquals(0, view.getRows().size());
    }

    @Test
    void dailyListFromArchive() {
        // One archived record only, so each total equals that row's value.
        ReportView view = query("wtte_dailydetailslist", "con_org=1", "con_attitem=1,2", "con_attarchive=arch1");
        assertEquals("合计,P001", cells(view, "personid.number"));
        assertEquals("6,6", cells(view, "attitem_1"));
        assertEquals("2,2", cells(view, "attitem_2"));
    }

    @Test
    void periodSummaryWithSettlementInfo() {
        // Summary batch size 1 over four records gives four batches.
        System.setProperty(PROPS[1], "1");
        ReportView view = query("wtte_attperiodtotallist", "con_org=1", "con_begindate=2026-10-01",
            "con_enddate=2026-11-30", "con_attitem=1,2", "con_settleinfo=lockstatus,lockdate,storagestatus,bad");
        assertEquals(List.of(1, 1, 1, 1), view.getBatchSizes());
        // Only the three known settlement keys become columns; "bad" adds none. The two link
        // columns close the list.
        assertEquals(List.of("personid.number", "personid.name", "perperiodbegindate", "perperiodenddate", "attitem_1",
            "attitem_2", "lockstatus", "lockdate", "storagestatus", "dailyrecord", "viewrecordsum"), keys(view));
        // 656 is 160+152+168+176.
        assertEquals("656,160,152,168,176", cells(view, "attitem_1"));
        // 20 is 10+4+6, with the empty cell skipped.
        assertEquals("20,10,4,6,null", cells(view, "attitem_2"));
        // 2004 has no settlement info; 3004 matches it on three of the four keys only
        assertEquals("null,已锁定,未锁定,已锁定,null", cells(view, "lockstatus"));
        // Lock dates appear only on rows that also carry a lock status.
        assertEquals("null,2026-12-01 10:00:00,null,2026-11-01 10:00:00,null", cells(view, "lockdate"));
        assertEquals("null,未封存,已封存,已封存,null", cells(view, "storagestatus"));
        DynamicObject total = view.getRows().get(0);
        // The total row's two link cells carry their link texts.
        assertEquals("日明细|汇总项目", total.get("dailyrecord") + "|" + total.get("viewrecordsum"));
    }

    @Test
    void periodSummaryWithoutSettlementInfo() {
        // Without settlement keys the lockstatus column is absent, and the row holds no value for
        // it.
        ReportView view = query("wtte_attperiodtotallist", "con_org=1", "con_attperiod=21", "con_attitem=2");
        assertEquals("合计,P001,P002", cells(view, "personid.number"));
        // 14 is 10+4.
        assertEquals("14,10,4", cells(view, "attitem_2"));
        assertNull(view.getRows().get(1).get("lockstatus"));
        assertEquals(-1, keys(view).indexOf("lockstatus"));
    }
}
