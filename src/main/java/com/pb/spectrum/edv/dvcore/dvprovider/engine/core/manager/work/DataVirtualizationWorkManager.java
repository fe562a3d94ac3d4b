/*
 * Adapts the JCA WorkManager contract to one fixed-size executor that every call shares. doWork
 * blocks the caller until the work finishes. It turns an interruption or a failure inside the work
 * into WorkException. startWork and scheduleWork queue the work and return at once. Each overload
 * that takes a timeout, context and listener behaves as its one-argument form.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.manager.work;

import com.pb.spectrum.edv.dvcore.dvprovider.DataVirtualizationEngineConstants;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.resource.spi.work.ExecutionContext;
import javax.resource.spi.work.Work;
import javax.resource.spi.work.WorkException;
import javax.resource.spi.work.WorkListener;
import javax.resource.spi.work.WorkManager;

/**
 * Runs the engine's work on a fixed pool of daemon threads named DFWorker_1, DFWorker_2, ...
 */
public class DataVirtualizationWorkManager implements WorkManager {

    /**
     * Numbers threads from 1 in creation order. It is atomic because the pool can create threads
     * on behalf of several submitting threads at once.
     */
    private final AtomicInteger threadCount = new AtomicInteger();

    /**
     * Work beyond the pool size waits in the executor's unbounded queue. Daemon threads let the
     * JVM exit without an explicit shutdown of this pool.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(DataVirtualizationEngineConstants.THREADPOOL_CORE_SIZE, runnable -> {
        Thread thread = new Thread(runnable, DataVirtualizationEngineConstants.THREAD_BASE_NAME + threadCount.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public void doWork(Work work) throws WorkException {
        try {
            // get() waits for completion. An exception thrown by the work's run() arrives as
            // ExecutionException and is wrapped with its cause chain.
            executor.submit(work).get();
        } catch (InterruptedException | ExecutionException e) {
            throw new WorkException(e);
        }
    }

    @Override
    public void doWork(Work work, long startTimeout, ExecutionContext executionContext, WorkListener workListener) throws WorkException {
        doWork(work);
    }

    @Override
    public long startWork(Work work) {
        // The call returns without waiting. An exception from the work goes to the worker thread's
        // uncaught-exception handling, not to the caller.
        executor.execute(work);
        return 0;
    }

    @Override
    public long startWork(Work work, long startTimeout, ExecutionContext executionContext, WorkListener workListener) {
        return startWork(work);
    }

    @Override
    public void scheduleWork(Work work) {
        executor.execute(work);
    }

    @Override
    public void scheduleWork(Work work, long startTimeout, ExecutionContext executionContext, WorkListener workListener) {
        scheduleWork(work);
    }
}
