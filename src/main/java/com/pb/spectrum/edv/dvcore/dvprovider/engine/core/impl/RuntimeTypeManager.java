/*
 * Translates engine column type names into platform type names through a fixed lookup table that
 * is filled once when the class loads and only read afterwards.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps Teiid runtime type names to the platform's type names; unknown types are strings.
 */
public class RuntimeTypeManager {

    /**
     * Lookup is exact and case-sensitive. "integer" is a key, but "Integer" is not and so falls
     * back to "string".
     */
    private static final Map<String, String> spectrumTypes = new HashMap<>();
    static {
        for (String type : new String[] {"string", "char", "clob", "xml", "json"}) {
            spectrumTypes.put(type, "string");
        }
        for (String type : new String[] {"byte", "short", "integer"}) {
            spectrumTypes.put(type, "integer");
        }
        spectrumTypes.put("boolean", "boolean");
        spectrumTypes.put("long", "long");
        // Both big number types map to bigdecimal, so biginteger values become decimals rather
        // than long.
        spectrumTypes.put("biginteger", "bigdecimal");
        spectrumTypes.put("bigdecimal", "bigdecimal");
        spectrumTypes.put("float", "float");
        spectrumTypes.put("double", "double");
        spectrumTypes.put("date", "date");
        spectrumTypes.put("time", "time");
        spectrumTypes.put("timestamp", "datetime");
        spectrumTypes.put("varbinary", "bytearray");
        spectrumTypes.put("blob", "bytearray");
    }

    public String getSpectrumTypeForRuntimeType(String runtimeType) {
        // Misses fall back to "string", a null name included, since HashMap accepts a null key and
        // simply finds no entry. For example, "geometry" gives "string".
        return spectrumTypes.getOrDefault(runtimeType, "string");
    }
}
