/*
 * Mutable holder for tabular results; both lists are null until set and are stored by reference,
 * not copied.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider;

import java.util.List;

/**
 * Column labels and rows of string values.
 */
public class VirtualDataStoreResults {

    private List<String> columns;
    /**
     * One inner list per row, with each value already rendered as a string.
     */
    private List<List<String>> data;

    public List<String> getColumns() {
        return columns;
    }

    public void setColumns(List<String> columns) {
        this.columns = columns;
    }

    public List<List<String>> getData() {
        return data;
    }

    public void setData(List<List<String>> data) {
        this.data = data;
    }
}
