/*
 * Stand-in for the platform's licence factory; the licences it hands out refuse every check.
 */
package com.g1.dcg.license;

public class LicenseFactory {

    public License newLicense(String moduleCode) {
        return new License(moduleCode);
    }
}
