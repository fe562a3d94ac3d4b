/*
 * Stand-in for the platform's licence exception; the platform is not part of this module.
 */
package com.g1.dcg.license;

public class LicenseException extends Exception {

    public LicenseException(String message) {
        super(message);
    }
}
