// Stands in for the host platform: queries of one entity, as a DataSet or as DynamicObjects.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.Algo;
import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class HRBaseServiceHelper {

    private final String entityNumber;

    public HRBaseServiceHelper(String entityNumber) {
        this.entityNumber = entityNumber;
    }

    public DataSet queryDataSet(String algoKey, String select, QFilter[] filters, String orderBy) {
        return QueryServiceHelper.queryDataSet(algoKey, entityNumber, select, filters, orderBy);
    }

    /** One DynamicObject per row: the selected fields under their select names, and always the id. */
    public DynamicObject[] query(String select, QFilter[] filters) {
        boolean hasId = Algo.selectItems(select).stream().anyMatch(item -> item[1].equalsIgnoreCase("id"));
        List<DynamicObject> objects = new ArrayList<>();
        try (DataSet dataSet = queryDataSet(getClass().getName(), hasId ? select : select + ",id", filters, null)) {
            String[] names = dataSet.getRowMeta().getFieldNames();
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                DynamicObject object = new DynamicObject();
                for (int i = 0; i < names.length; i++) {
                    object.set(names[i], row.get(i));
                }
                objects.add(object);
            }
        }
        return objects.toArray(new DynamicObject[0]);
    }
}
