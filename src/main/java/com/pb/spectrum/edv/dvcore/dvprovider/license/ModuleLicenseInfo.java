package com.pb.spectrum.edv.dvcore.dvprovider.license;

/**
 * Pairs each license constant with the code string that is passed to newLicense or check.
 */
public enum ModuleLicenseInfo {
    MODULE_LICENSE_CODE("SDF"),
    FEDERATION_LICENSE_CODE("FQL");

    private String detail;

    ModuleLicenseInfo(String detail) {
        this.detail = detail;
    }

    public String getDetail() {
        return detail;
    }
}
