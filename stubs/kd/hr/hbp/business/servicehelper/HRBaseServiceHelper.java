// Stands in for the host platform: queries of one entity, as a DataSet or as DynamicObjects.
package kd.hr.hbp.business.servicehelper;

import java.util.ArrayList;
import java.util.List;

import kd.bos.algo.DataSet;
import kd.bos.algo.Field;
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

    /** One DynamicObject per row, holding the selected fields under their select names. */
    public DynamicObject[] query(String select, QFilter[] filters) {
        List<DynamicObject> objects = new ArrayList<>();
        try (DataSet dataSet = queryDataSet(getClass().getName(), select, filters, null)) {
            Field[] fields = dataSet.getRowMeta().getFields();
            while (dataSet.hasNext()) {
                Row row = dataSet.next();
                DynamicObject object = new DynamicObject();
                for (int i = 0; i < fields.length; i++) {
                    object.set(fields[i].getName(), row.get(i));
                }
                objects.add(object);
            }
        }
        return objects.toArray(new DynamicObject[0]);
    }
}
