package services.discovery;

/**
 * Class containing all the string constants used by the discovery service.</p>
 *
 * @see     DiscoveryTask
 */
public class DiscoveryStrings
{
    /**
     * Logging id for the Discovery service.
     */
    public static final String LoggingId = "services.discovery";

    /** Message for entering an attribute get */
    public static final String MsgMethod = "Discovery: invoking- ";
    /** Message for entering an attribute control */
    public static final String MsgControlMethod =
        "Discovery _control: invoking- ";

    /** message */
    public static final String MsgIpxSupport = "ipx support available.";
    /** message */
    public static final String MsgNoIpxSupport = "ipx support not available.";
    /** message */
    public static final String MsgNoSlpSupport = "slp support not available.";

    /** message when starting new DiscoveryTask */
    public static final String MsgDiscoveryTask =
        "preparing ip discovery task";
    /** message when starting new SlpDiscoveryTask */
    public static final String MsgSlpDiscoveryTask =
        "preparing slp discovery task";
    /** message when starting discovery based on a profile */
    public static final String MsgDiscoveryConfig =
        "running discovery";
    /** message */
    public static final String MsgStartPending =
        "DiscoveryTask start pending";
    /** message */
    public static final String MsgExecuting =
        "DiscoveryTask executing";
    /** message */
    public static final String MsgStopPending =
        "DiscoveryTask ending execution";
    /** message */
    public static final String MsgStopped =
        "DiscoveryTask ended execution";


    /**
     * Event names passed with change notifications.
     */
    public static final class Events {

        /**
         * Same text as the literal used by DiscoveryServiceUtil.fireChangedEvent.
         */
        public static final String CHANGE_EVENT = "change";
        public static final String ADDED = "added";
        public static final String UPDATED = "updated";
        public static final String REMOVED = "removed";
        public static final String ALL_REMOVED = "allRemoved";

    }

    /**
     * Names of discovery methods placed in a request's "methods" list.
     */
    public static final String SLP_LISTEN = "SLP Listen";
    public static final String SLP_MULTICAST = "SLP Multicast";
    public static final String IP_UNICAST = "IP Unicast";
    public static final String IPX_BROADCAST = "IPX Broadcast";

}
