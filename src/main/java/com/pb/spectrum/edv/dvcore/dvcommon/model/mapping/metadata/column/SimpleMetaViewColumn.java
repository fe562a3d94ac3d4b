package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column;

/**
 * A source column, named by its expression, e.g. baseView.TABLE.COLUMN.
 */
public class SimpleMetaViewColumn extends MetaViewColumn {

    public SimpleMetaViewColumn(String name, String runtimeType, String columnExpression) {
        super(name, runtimeType, columnExpression);
    }
}
