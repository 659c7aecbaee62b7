// Stands in for the host platform: how a DataSet join treats left rows without a match.
package kd.bos.algo;

public enum JoinType {
    INNER, LEFT
}
