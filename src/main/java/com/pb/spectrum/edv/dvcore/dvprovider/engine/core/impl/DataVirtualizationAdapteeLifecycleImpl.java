/*
 * Binds the adaptee's embedded server to the Spring container lifecycle: Spring starts it
 * automatically in the phase given by the constant and stops it on shutdown. Its own running flag
 * means start and stop each reach the adaptee only once per transition.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl;

import com.pb.spectrum.edv.dvcore.dvprovider.DataVirtualizationEngineConstants;

import org.springframework.context.SmartLifecycle;

public class DataVirtualizationAdapteeLifecycleImpl implements SmartLifecycle {

    private DataVirtualizationAdaptee dataVirtualizationAdaptee;

    private boolean isRunning = false;

    public void setDataVirtualizationAdaptee(DataVirtualizationAdaptee dataVirtualizationAdaptee) {
        this.dataVirtualizationAdaptee = dataVirtualizationAdaptee;
    }

    @Override
    public boolean isAutoStartup() {
        return true;
    }

    @Override
    public void stop(Runnable r) {
        stop();
        r.run();
    }

    @Override
    public boolean isRunning() {
        return isRunning;
    }

    @Override
    public void start() {
        if (!isRunning) {
            dataVirtualizationAdaptee.startDVServer();
            isRunning = true;
        }
    }

    @Override
    public void stop() {
        if (isRunning) {
            dataVirtualizationAdaptee.stopDVServer();
            isRunning = false;
        }
    }

    @Override
    public int getPhase() {
        return DataVirtualizationEngineConstants.DATA_VIRTUALIZATION_ADAPTEE_LIFECYCLE_PHASE;
    }
}
