/*
 * Supplies random identifiers: genID returns a new random UUID as a string.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.functions;

import java.util.UUID;

public final class GlobalFunctions {
    public static String genID() {
        return UUID.randomUUID().toString();
    }

}
