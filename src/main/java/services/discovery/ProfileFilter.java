package services.discovery;

/**
 * This abstract class defines the behavior required by a ProfileFilter.  ProfileFilters are used
 * to determine if addresses are contained in a range of addresses and to find the device profiles
 * that apply.
 *
 * @see     ProfileFilterImpl
 */

public abstract class ProfileFilter
{
    /**
     * Filter that accepts every address and profile.
     */
    public static final ProfileFilter NULL_FILTER =
        new ProfileFilter () {
            public boolean contains (String address) { return true; }
            public boolean contains (String address, String deviceProfile) { return true; }
    };
    /**
     * Each call builds a new filter, which reads the profile from the object store.
     */
    public static final ProfileFilter getFilter(int profile) {
        return new ProfileFilterImpl (profile);
    }
    public abstract boolean contains (String address);
    public abstract boolean contains (String address, String deviceProfile);
}
