/*
 * Lists the engine's error codes; each enum constant carries a message text that callers read
 * through getDetail.
 */
package com.pb.spectrum.edv.dvcore.dvprovider;

public class DVProviderErrorCodes {

    // Core error codes
    public enum Core {
        SDF_ENG_COR_001("Error while deploying Virtual Data Source"),
        SDF_ENG_COR_002("Error while connecting to Virtual Data Source"),
        SDF_ENG_COR_003("Error while fetching preview results"),
        /**
         * This text holds two %s placeholders, so callers that format it must supply the data
         * source name first and then the user.
         */
        SDF_ENG_COR_004("Error while executing the query on Virtual Data Source: %s for user: %s"),
        SDF_ENG_COR_005("Error while creating a connection on Virtual Data Source: %s , invalid connection property"),
        SDF_ENG_COR_006("Error while creating a connection on Virtual Data Source: %s , invalid user or password");

        private String detail;

        Core(String detail) {
            this.detail = detail;
        }

        public String getDetail() {
            return detail;
        }
    }
}
