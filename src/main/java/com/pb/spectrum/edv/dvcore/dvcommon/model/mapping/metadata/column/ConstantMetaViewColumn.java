package com.pb.spectrum.edv.dvcore.dvcommon.model.mapping.metadata.column;

/**
 * A constant string value, held as the column expression.
 */
public class ConstantMetaViewColumn extends MetaViewColumn {

    public ConstantMetaViewColumn(String name, String runtimeType, String value) {
        super(name, runtimeType, value);
    }
}
