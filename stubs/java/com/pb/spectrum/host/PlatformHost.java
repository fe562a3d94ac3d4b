/*
 * Stand-in for the host platform's part: loads the stand-in platform beans and the module's Spring
 * context (whose lifecycle bean starts the engine) and runs until stopped; the context closes, and
 * the engine stops, at JVM shutdown. Arguments: [module properties file] [platform settings file].
 */
package com.pb.spectrum.host;

import org.springframework.context.support.ClassPathXmlApplicationContext;

public class PlatformHost {

    public static void main(String[] args) throws InterruptedException {
        if (args.length > 0) {
            System.setProperty("dv.module.properties", args[0]);
        }
        if (args.length > 1) {
            System.setProperty("platform.settings", args[1]);
        }
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("platform-stubs.xml", "dvprovider-context.xml");
        context.registerShutdownHook();
        Thread.currentThread().join();
    }
}
