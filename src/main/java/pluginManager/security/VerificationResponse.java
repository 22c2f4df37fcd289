package pluginManager.security;

/**
 * The outcome of checking a plug-in's signatures: VERIFIED, or the reason it failed.
 */
public final class VerificationResponse {
    /**
     * The shared VERIFIED instance has a null error. Any response built with a non-null error
     * reports isVerified() as false.
     */
    public static final VerificationResponse VERIFIED = new VerificationResponse(null);

    private final String _error;

    public VerificationResponse(String error) {
        _error = error;
    }

    public boolean isVerified() {
        return _error == null;
    }

    public String getError() {
        return _error;
    }
}
