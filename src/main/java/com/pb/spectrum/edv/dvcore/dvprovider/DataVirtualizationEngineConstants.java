/*
 * Holds fixed engine settings: the log file name, lifecycle phase, preview row count, worker pool
 * size and thread name prefix.
 */
package com.pb.spectrum.edv.dvcore.dvprovider;

public final class DataVirtualizationEngineConstants {

    public static final String LOG_FILE_NAME = "federation_engine.log";
    public static final int DATA_VIRTUALIZATION_ADAPTEE_LIFECYCLE_PHASE = 1;
    public static final int DATA_VIRTUALIZATION_PREVIEW_ROWS_COUNT = 50;

    public static final int THREADPOOL_CORE_SIZE = 8;
    public static final String THREAD_BASE_NAME = "DFWorker_";

}
