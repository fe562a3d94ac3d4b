/*
 * Checks every new engine session before the Teiid base class builds it. A connection whose
 * Preview property decrypts to the marker skips the password check. Any other connection has its
 * user name and password checked by the product security manager. Authentication comes first, then
 * the licence evaluator for the requested VDB name and version. A refused password surfaces as
 * LoginException, and a licence or engine failure as SessionServiceException.
 */
package com.pb.spectrum.edv.dvcore.dvprovider.engine.core.impl;

import com.g1.cdq.util.security.ColumnEncryptor;
import com.g1.dcg.license.LicenseException;
import com.pb.spectrum.api.security.ProductSecurityManager;
import com.pb.spectrum.edv.dvcore.dvcommon.integration.dvprovider.DataFederationEngineException;
import com.pb.spectrum.edv.dvcore.dvprovider.license.DataVirtualizationRunTimeLicenseEvaluator;

import java.util.Properties;

import javax.security.auth.login.LoginException;

import org.teiid.adminapi.impl.SessionMetadata;
import org.teiid.dqp.service.SessionServiceException;
import org.teiid.net.socket.AuthenticationType;
import org.teiid.security.Credentials;
import org.teiid.services.SessionServiceImpl;
import org.teiid.translator.TranslatorException;

/**
 * Lets in the engine's own preview connection, whose Preview property decrypts to the preview
 * marker, and users that the platform's sign-in accepts; every session passes the runtime licence
 * evaluator.
 */
public class DataVirtualizationSessionService extends SessionServiceImpl {

    static final String PREVIEW_MARKER = "SDF_DV_PROVIDER_WEB_UI_PREVIEW_INTERNAL";

    private final ProductSecurityManager productSecurityManager;

    private final DataVirtualizationRunTimeLicenseEvaluator dataVirtualizationRunTimeLicenseEvaluator;

    public DataVirtualizationSessionService(ProductSecurityManager productSecurityManager,
            DataVirtualizationRunTimeLicenseEvaluator dataVirtualizationRunTimeLicenseEvaluator) {
        this.productSecurityManager = productSecurityManager;
        this.dataVirtualizationRunTimeLicenseEvaluator = dataVirtualizationRunTimeLicenseEvaluator;
    }

    /**
     * Credentials may be absent, and the security manager then receives a null password. The user
     * name goes into the LoginException text, the password does not.
     */
    @Override
    public SessionMetadata createSession(String vdbName, String vdbVersion, AuthenticationType authType, String userName,
            Credentials credentials, String applicationName, Properties properties) throws LoginException, SessionServiceException {
        if (!isPreview(properties.getProperty("Preview")) && !productSecurityManager.authenticate(userName,
                credentials == null ? null : new String(credentials.getCredentialsAsCharArray()))) {
            throw new LoginException("The user " + userName + " or the password is not accepted");
        }
        try {
            // All three licence-side exceptions are wrapped in one SessionServiceException with
            // the original as cause, so callers can tell a licence failure from a login refusal.
            dataVirtualizationRunTimeLicenseEvaluator.checkLicense(vdbName, vdbVersion);
        } catch (LicenseException | TranslatorException | DataFederationEngineException e) {
            throw new SessionServiceException(e);
        }
        return super.createSession(vdbName, vdbVersion, authType, userName, credentials, applicationName, properties);
    }

    private boolean isPreview(String previewProperty) {
        try {
            // A missing property is never preview. Only the decrypted value is compared with the
            // marker, and the preview test shows the unencrypted marker being refused.
            return previewProperty != null && PREVIEW_MARKER.equals(ColumnEncryptor.getInstance().decrypt(previewProperty));
        } catch (IllegalArgumentException e) {
            // A value that decrypt rejects with IllegalArgumentException counts as not preview.
            // The connection then falls through to the password check instead of failing here.
            return false;
        }
    }
}
