// Stands in for the host platform: a list of data entities (rows of a grid, values of a multi-select field).
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {

    private static final long serialVersionUID = 1L;
}
