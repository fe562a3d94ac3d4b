/*
 * Immutable reference to one table inside a base view, made of both names; used for from tables
 * and for both sides of a join.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata;

public class BaseViewTableInfo {

    private final String baseViewName;
    private final String tableName;

    public BaseViewTableInfo(String baseViewName, String tableName) {
        this.baseViewName = baseViewName;
        this.tableName = tableName;
    }

    public String getBaseViewName() {
        return baseViewName;
    }

    public String getTableName() {
        return tableName;
    }
}
