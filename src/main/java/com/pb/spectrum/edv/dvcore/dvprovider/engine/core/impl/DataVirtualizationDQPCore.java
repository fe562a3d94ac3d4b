package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl;

import org.teiid.dqp.internal.process.DQPCore;

/**
 * The engine's query processor; Teiid's own serves as it is.
 */
public class DataVirtualizationDQPCore extends DQPCore {
}
