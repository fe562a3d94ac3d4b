package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column;

/**
 * A column of a mapping table: its name, Teiid runtime type and the expression it comes from.
 */
public abstract class MetaViewColumn {

    private final String name;
    private final String runtimeType;
    private final String columnExpression;

    protected MetaViewColumn(String name, String runtimeType, String columnExpression) {
        this.name = name;
        this.runtimeType = runtimeType;
        this.columnExpression = columnExpression;
    }

    public String getName() {
        return name;
    }

    public String getRuntimeType() {
        return runtimeType;
    }

    public String getColumnExpression() {
        return columnExpression;
    }
}
