/*
 * Exercises the record report forms' plug-in: form setup on open, and picker filters and
 * parameters that depend on kd.user.id. It also covers clearing of dependent fields on change, and
 * which pages link clicks and toolbar operations open. Last come the check tips that stop a query.
 * Pickers return their filter, and its toString is compared. Tips are read from the last one
 * shown. The user property is cleared after each test.
 */
package kd.wtc.wtte.report.attrecord;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.form.control.FilterGrid;
import kd.bos.form.field.ComboEdit;
import kd.bos.report.ReportView;
import kd.wtc.wtte.report.ReportTestSupport;

/** The record report forms' plug-in, job by job, then the checks. */
class AttRecordNewRFPluginTest {


    /**
     * Only pickersByUser sets the user, but clearing always keeps it from leaking into later
     * tests.
     */
    @AfterEach
    void clearUser() {
        System.clearProperty("kd.user.id");
    }

    private static String tip(ReportView view) {
        // Fails with an index error if no tip was shown.
        return view.getTips().get(view.getTips().size() - 1);
    }

    @Test
    void open() {
        ReportView view = ReportTestSupport.open("wtte_recordreport");
        FilterGrid grid = view.getControl("filtergridap");
        assertEquals("考勤记录-明细项目", view.getFormShowParameter().getCaption());
        assertEquals("wtte_attrecord_query", grid.getEntityNumber());
        // The first three filter fields follow the report's leading columns.
        assertEquals(List.of("personid.number", "personid.name", "owndate"), grid.getFilterFields().subList(0, 3));
        // The daily form lists archive arch1; the summary form's archive list is empty.
        assertEquals(List.of("arch1"), ((ComboEdit) view.getControl("con_attarchive")).getComboItems());
        ReportView sum = ReportTestSupport.open("wtte_recordsumreport");
        assertEquals("wtte_attrecordsum_query", ((FilterGrid) sum.getControl("filtergridap")).getEntityNumber());
        assertEquals(List.of(), ((ComboEdit) sum.getControl("con_attarchive")).getComboItems());
    }

    @Test
    void pickersByUser() {
        System.setProperty("kd.user.id", "6102");
        // As user 6102, each picker is limited to the ids that user may see.
        ReportView view = ReportTestSupport.open("wtte_recordreport", "con_org=6001");
        assertEquals("[id in [6001]]", view.f7("con_org").toString());
        assertEquals("[id in [6301]]", view.f7("con_adminorg").toString());
        assertEquals("[id in [6401]]", view.f7("con_attperson").toString());
        // The org picker also passes the permitted orgs as a custom parameter.
        assertEquals(List.of(6001L), view.getLastF7Parameter().getCustomParams().get("hasPermOrgs"));
        assertEquals("[number in [EG6], bussinessfield in [1]]", view.f7("con_empgroup").toString());
        // The period picker adds no filter but passes the chosen org as useorg.
        assertEquals("[]", view.f7("con_attperiod").toString());
        assertEquals(6001L, view.getLastF7Parameter().getCustomParams().get("useorg"));
        // The daily form allows item types 1 and 2, and the summary form types 2 and 3.
        assertEquals("[itemtype in [1, 2]]", view.f7("con_attitem").toString());
        System.setProperty("kd.user.id", "6101");
        // Switching to user 6101 leaves the org picker unfiltered.
        assertEquals("[]", view.f7("con_org").toString());
        assertEquals("[itemtype in [2, 3]]", ReportTestSupport.open("wtte_recordsumreport").f7("con_attitem").toString());
    }

    @Test
    void changesClearDependentFields() {
        // Values are applied in order, so setting the org last clears the period and record chosen
        // before it.
        ReportView view = ReportTestSupport.open("wtte_recordreport", "con_attperiod=21", "con_attmain=1001", "con_value=3",
            "con_minvalue=1", "con_maxvalue=5", "con_org=1");
        assertNull(view.getModelValue("con_attperiod"));
        assertNull(view.getModelValue("con_attmain"));
        // Changing the value condition clears the maximum that was set for the earlier one.
        view.setValue("con_value", "1");
        assertNull(view.getModelValue("con_maxvalue"));
        // Closing the person picker with id 6401 fills the field with that person's record.
        view.closed("con_attperson", "6401");
        assertEquals("周七", ((DynamicObjectCollection) view.getModelValue("con_attperson")).get(0).getString("name"));
    }

    @Test
    void queryThenLinkAndOperationOpenPages() {
        ReportView view = ReportTestSupport.open("wtte_recordreport", "con_org=1", "con_begindate=2026-11-02", "con_enddate=2026-11-02");
        // A single day with the org set passes all checks, so no tip appears.
        assertTrue(view.query());
        assertEquals(List.of(), view.getTips());
        // Row 0's calculation link opens wtte_viewcalsteps; selecting row 1 and running the
        // toolbar showhistory opens wtte_attrecordhis.
        view.click(0, "showcalculate");
        view.rowClick(1);
        view.operate("showhistory");
        assertEquals(2, view.getShownForms().size());
        assertEquals("wtte_viewcalsteps", view.getShownForms().get(0).getFormId());
        assertEquals("核算步骤", view.getShownForms().get(0).getCaption());
        // Both rows share record 1001 but differ in item and detail id, which the pages receive as
        // parameters.
        assertEquals(Map.of("id", 1001L, "attitemid", 1L, "detailid", 1101L), view.getShownForms().get(0).getCustomParams());
        assertEquals("wtte_attrecordhis", view.getShownForms().get(1).getFormId());
        assertEquals(Map.of("id", 1001L, "attitemid", 2L, "detailid", 1102L), view.getShownForms().get(1).getCustomParams());
    }

    @Test
    void decimalFilterValuesShowWithoutTrailingZeros() {
        ReportView view = ReportTestSupport.open("wtte_recordreport", "con_org=1", "con_attperiod=21", "con_value=3",
            "con_minvalue=1.50", "con_maxvalue=10.00");
        view.query();
        // Filter text shows the bounds as 1.5 and 10, without trailing zeros.
        assertTrue(view.getFilterText().endsWith("最小值：1.5; 最大值：10"));
    }

    @Test
    void checks() {
        // Checks run in order: org first, then period or date, then the min/max order, each
        // stopping the query with a tip.
        ReportView view = ReportTestSupport.open("wtte_recordreport");
        assertFalse(view.query());
        assertEquals("请先选择考勤组织。", tip(view));
        // Without an org the period picker does not open and returns null.
        assertNull(view.f7("con_attperiod"));
        view.setValue("con_org", "1");
        assertFalse(view.query());
        assertEquals("“考勤期间”和“归属日期”至少填一个。", tip(view));
        view.setValue("con_begindate", "2026-11-10");
        view.setValue("con_enddate", "2026-11-01");
        // Date order is checked when the end date is set, not at query time, and the bad end date
        // is cleared.
        assertEquals("结束日期不能早于开始日期。", tip(view));
        assertNull(view.getModelValue("con_enddate"));
        // A period satisfies the period-or-date check, leaving only the min/max order to fail.
        view.setValue("con_attperiod", "21");
        view.setValue("con_value", "3");
        view.setValue("con_minvalue", "5");
        view.setValue("con_maxvalue", "1");
        assertFalse(view.query());
        assertEquals("最大值应大于或等于最小值。", tip(view));
    }
}
