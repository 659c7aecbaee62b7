/*
 * Reads the current batch's main ids from the query parameters, splits them into at most four
 * contiguous chunks and runs the batch query on each chunk in its own pool thread. The chunk
 * results are then unioned in chunk order. As a result, the rows keep the id order of the batch
 * whatever order the threads finish in. Each call creates its own pool and shuts it down before
 * returning.
 */
package kd.wtc.wtte.report.attrecord.batchquery;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.stream.Collectors;

import com.google.common.collect.Lists;

import kd.bos.algo.DataSet;
import kd.bos.entity.report.ReportQueryParam;

/**
 * 报表多线程查询：把当前批次的主表 id 分给多个线程查询，再按分段顺序合并结果
 */
public class ReportThreadQueryHelper {

    private static final int THREAD_COUNT = 4;

    private final AbstractReportBatchQuery batchQuery;

    public ReportThreadQueryHelper(AbstractReportBatchQuery batchQuery) {
        this.batchQuery = batchQuery;
    }

    /**
     * 当前批次的报表行；批次为空时返回 null
     */
    public DataSet queryByThread(ReportQueryParam queryParam) {
        // Column 0 of each batch row is taken as the main record id.
        List<Long> ids = queryParam.byBatchInfo().getCurrentBatchRows().stream()
            .map(row -> row.getLong(0)).collect(Collectors.toList());
        // Callers must handle null for an empty batch; no pool is created then.
        if (ids.isEmpty()) {
            return null;
        }
        // Chunk size is ceil(n/4): 10 ids give size 3 and chunks 3,3,3,1; 5 ids give size 2 and
        // only three chunks of 2,2,1.
        List<List<Long>> parts = Lists.partition(ids, (ids.size() + THREAD_COUNT - 1) / THREAD_COUNT);
        // One thread per chunk, so the pool never exceeds THREAD_COUNT threads.
        ExecutorService pool = Executors.newFixedThreadPool(parts.size());
        try {
            List<Future<DataSet>> futures = new ArrayList<>(parts.size());
            for (List<Long> part : parts) {
                futures.add(pool.submit(() -> batchQuery.query(queryParam, part)));
            }
            DataSet result = null;
            // Futures are read in submit order, which blocks on slower chunks but keeps chunk
            // order in the union.
            for (Future<DataSet> future : futures) {
                DataSet dataSet = future.get();
                result = result == null ? dataSet : result.union(dataSet);
            }
            return result;
        } catch (InterruptedException e) {
            // Restores the interrupt flag before rethrowing, so callers up the stack still see the
            // interruption.
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            // Unwraps the failure thrown inside the chunk query; the first failing chunk in order
            // aborts the whole batch.
            throw new IllegalStateException(e.getCause());
        } finally {
            // shutdown stops new work but does not cancel tasks, so after a failure the other
            // chunks still run to their end.
            pool.shutdown();
        }
    }
}
