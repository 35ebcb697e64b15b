package cn.fenrovex.agp.platform.core.app;

/**
 * The licence check of the current app.
 */
public interface ILicenseService {

    /**
     * @return true when the current app's licence is valid
     */
    boolean validateLicense();

    /**
     * @return this machine's fingerprint, encoded, for requesting a licence
     */
    String getSaltKey();
}
