/*
 * Routes the output of Teiid's java.util.logging logger to a file handler that the constructor
 * attaches and shutdown detaches.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.logging;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import org.teiid.logging.JavaLogger;

/**
 * Teiid logger that writes the engine's log, from Teiid's INFO level up, to the given file.
 */
public class CustomJavaLogger extends JavaLogger {

    private final Logger teiidLogger = Logger.getLogger("org.teiid");

    private final FileHandler fileHandler;

    public CustomJavaLogger(String path) throws IOException {
        // Creates missing parent folders first, because FileHandler needs the folder to exist.
        new File(path).getParentFile().mkdirs();
        // Append mode keeps the entries of earlier runs in an existing file.
        fileHandler = new FileHandler(path, true);
        fileHandler.setFormatter(new SimpleFormatter());
        fileHandler.setLevel(Level.FINE);
        teiidLogger.setLevel(Level.FINE);
        teiidLogger.addHandler(fileHandler);
    }

    @Override
    public void shutdown() {
        // The handler is removed before it is closed, so no further record is routed to a closed
        // handler.
        teiidLogger.removeHandler(fileHandler);
        fileHandler.close();
    }
}
