/*
 * Runs the quota summary report: batched rows per attendance file and quota type, column freeze
 * and hide flags, and the second query shape. The tests then check picker filters and the pages
 * opened by cell clicks. Last come the tips that refuse a query or a click. Both the batch size
 * and kd.user.id are cleared after each test.
 */
package kd.wtc.wtte.report.quota;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.report.ReportColumn;
import kd.bos.form.FormShowParameter;
import kd.bos.report.ReportView;
import kd.wtc.wtte.report.ReportTestSupport;

/** The quota summary, job by job (query, pickers, clicks), then the refusals. */
class QTSummaryReportTest {

    private static final String BATCH = "kd.wtc.wtte.attreport.qtReportBatchSize";

    @AfterEach
    void clearSettings() {
        System.clearProperty("kd.user.id");
        System.clearProperty(BATCH);
    }

    private static ReportView query(String... values) {
        ReportView view = ReportTestSupport.open("wtte_qtsummary", values);
        view.query();
        return view;
    }

    /**
     * Rows joined by "|" and cells by spaces, decimals without trailing zeros.
     */
    private static String rows(ReportView view, String... keys) {
        return view.getRows().stream().map(row -> List.of(keys).stream().map(k -> ReportTestSupport.text(row.get(k))).collect(Collectors.joining(" ")))
            .collect(Collectors.joining("|"));
    }

    private static String lastTip(ReportView view) {
        return view.getTips().get(view.getTips().size() - 1);
    }

    @Test
    void query() {
        System.setProperty(BATCH, "2");
        ReportView view = query("con_org=7001", "con_useyear=2026-01-01");
        // Batch size 2 over five rows gives batches of 2, 2 and 1.
        assertEquals(List.of(2, 2, 1), view.getBatchSizes());
        assertEquals("7201 年假 15 8 4 0 0.5|7201 调休 8 2 0.5 4 1|7202 年假 10 0 0 0 0|7202 调休 4 2 0 0 2|7203 年假 3 1 0 0 0",
            rows(view, "attfilebo", "qtname.name", "ownvalue", "usedvalue", "pastvalue", "cdedvalue", "invalidodvalue"));
        ReportColumn type = (ReportColumn) view.getColumns().get(2);
        // Column 2 is frozen, column 3 is not, and settlementvalue is hidden.
        assertEquals(List.of(true, false, true), List.of(type.isFreeze(), ((ReportColumn) view.getColumns().get(3)).isFreeze(),
            view.getColumns().stream().filter(c -> c.getFieldKey().equals("settlementvalue")).findFirst().get().isHide()));
        // Two orgs with a generation year, one quota type and two persons narrow the result to two
        // rows.
        assertEquals("7201 年假 10|7202 年假 16", rows(query("con_multorg=7001,7002", "con_genyear=2026-06-01",
            "con_qttype=7101", "con_attperson=7211,7212"), "attfilebo", "qtname.name", "ownvalue"));
    }

    @Test
    void pickers() {
        ReportView view = ReportTestSupport.open("wtte_qtsummary");
        assertEquals("[id in [7001]]", view.f7("con_org").toString());
        assertEquals("[id in [7211, 7212, 7213]]", view.f7("con_attperson").toString());
        assertEquals("[id in [7501]]", view.f7("con_adminorg").toString());
        view.f7("con_qttype");
        // The quota type picker runs with use org 1.
        assertEquals(1L, view.getLastF7Parameter().getUseOrgId());
    }

    @Test
    void clicks() {
        ReportView view = query("con_org=7001", "con_useyear=2026-01-01");
        // Clicking the file cell opens wtp_attfile on that file; clicking the value cells opens
        // their detail lists.
        view.click(0, "attfilebo");
        view.click(0, "usedvalue");
        view.click(0, "pastvalue");
        view.click(1, "cdedvalue");
        List<FormShowParameter> shown = view.getShownForms();
        assertEquals("wtp_attfile 7201", shown.get(0).getFormId() + " " + shown.get(0).getCustomParams().get("pkId"));
        // Each detail page gets a caption naming the kind and the person, plus the detail ids
        // behind the value.
        assertEquals("已用明细-张三 [7401, 7404]|已过期明细-张三 [7402, 7403, 7405]|已补偿明细-张三 [7407, 7408]",
            shown.subList(1, 4).stream().map(p -> p.getCaption() + " " + p.getCustomParams().get("detailIds"))
                .collect(Collectors.joining("|")));
    }

    @Test
    void refusals() {
        // The org is checked first, then that exactly one of the two year fields is filled.
        assertEquals("请先选择考勤组织。", lastTip(query("con_useyear=2026-01-01")));
        assertEquals("“生成年份”和“使用年份”至少1项必填。", lastTip(query("con_org=7001")));
        assertEquals("“生成年份”和“使用年份”只能保留1项。",
            lastTip(query("con_org=7001", "con_useyear=2026-01-01", "con_genyear=2026-01-01")));
        ReportView view = query("con_org=7001", "con_useyear=2026-01-01");
        // Clicks on stale, ungenerated or unstored cells are refused with a tip each.
        view.click(4, "usedvalue");
        assertEquals("数据已发生变更，请刷新列表。", lastTip(view));
        view.click(2, "usedvalue");
        assertEquals("定额核算未生成此数据，无法跳转。", lastTip(view));
        view.click(3, "invalidodvalue");
        assertEquals("未存储到透支失效时长的考勤项目中，无法查看核算详情。", lastTip(view));
        System.setProperty("kd.user.id", "7999");
        // User 7999 lacks the query permission on 定额汇总, so even row 0 is refused.
        view.click(0, "usedvalue");
        assertEquals("无“定额汇总”的“查询”权限，请联系管理员。", lastTip(view));
        // None of the refused clicks opened a page.
        assertEquals(0, view.getShownForms().size());
    }
}
