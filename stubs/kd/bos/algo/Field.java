// Stands in for the host platform: a named column of an in-memory DataSet.
package kd.bos.algo;

public class Field {

    private final String name;

    public Field(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
