/*
 * Stand-in for the platform's licence. There is no licence server here, so every check is refused.
 */
package com.g1.dcg.license;

public class License {

    private final String moduleCode;

    License(String moduleCode) {
        this.moduleCode = moduleCode;
    }

    public void check(String featureCode) throws LicenseException {
        throw new LicenseException("No licence for " + moduleCode + "/" + featureCode);
    }

    public void close() {
    }
}
