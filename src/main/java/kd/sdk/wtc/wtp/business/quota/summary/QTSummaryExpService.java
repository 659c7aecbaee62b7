package kd.sdk.wtc.wtp.business.quota.summary;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;

/**
 * Extension point of the quota summary report: builds the rows of one query batch.
 */
public interface QTSummaryExpService {

    /**
     * @param queryParam the report's query parameter; its batch info holds the current batch rows
     * @param selectedObj the object the report runtime passes to the data plug-in's query
     * @return per attendance file and quota type of the batch, the summed quantities
     */
    DataSet query(ReportQueryParam queryParam, Object selectedObj);
}
