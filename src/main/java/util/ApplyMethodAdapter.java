package util;

import core.Element;

import java.util.Hashtable;

/**
 * The work ApplyMethod does for each target (a device id): evaluate returns the target's result
 * and marks the target successful, failed (tried again while retries are left) or failed with no
 * retries.
 */
public abstract class ApplyMethodAdapter
{
    /**
     * ApplyMethod compares these by identity, so a state must be one of these exact objects.
     */
    static final Object SUCCESSFUL = "successful";
    static final Object FAILED = "failed";
    static final Object FAILED_NO_RETRIES = "failedNoRetries";

    /**
     * Keyed by the target's string value, so targets with the same string share one state.
     */
    private final Hashtable _states = new Hashtable();
    private int _numberOfRetries = 0;

    /** Does the work for one target and returns its result. */
    public abstract Element evaluate(Element key);

    public void setSuccessful(Element key)
    {
        _states.put(key.stringValue(), SUCCESSFUL);
    }

    public void setFailed(Element key)
    {
        _states.put(key.stringValue(), FAILED);
    }

    public void setFailedNoRetries(Element key)
    {
        _states.put(key.stringValue(), FAILED_NO_RETRIES);
    }

    /**
     * Retries are attempts after the first; 0 means a single evaluation.
     */
    public void setNumberOfRetries(int retries)
    {
        _numberOfRetries = retries;
    }

    int getNumberOfRetries()
    {
        return _numberOfRetries;
    }

    /** The state the last evaluate of the target set, null when it set none. */
    Object takeState(Element key)
    {
        return _states.remove(key.stringValue());
    }
}
