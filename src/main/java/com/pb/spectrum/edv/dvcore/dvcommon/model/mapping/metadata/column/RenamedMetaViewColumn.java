/*
 * Wraps another column under a new name, copying that column's runtime type and expression into
 * this one.
 */
package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column;

/**
 * Another column shown under this column's name.
 */
public class RenamedMetaViewColumn extends MetaViewColumn {

    private final MetaViewColumn metaviewColumn;

    public RenamedMetaViewColumn(String name, MetaViewColumn metaviewColumn) {
        // Reads the wrapped column's type and expression once, at construction; a null column
        // throws NullPointerException here.
        super(name, metaviewColumn.getRuntimeType(), metaviewColumn.getColumnExpression());
        this.metaviewColumn = metaviewColumn;
    }

    public MetaViewColumn getMetaviewColumn() {
        return metaviewColumn;
    }
}
