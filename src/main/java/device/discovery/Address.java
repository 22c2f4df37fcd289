package device.discovery;

/** A set of addresses a discovery sweeps (one address, a range, or several). */
public interface Address {
    boolean contains(String address);

    boolean contains(String address, String communityName);

    /**
     * Implementations may fill communityNames with the matching read and write names.
     */
    boolean contains(String address, String[] communityNames, int index);

    void resolve();

    long estimatedNumberOfAddresses();
}
