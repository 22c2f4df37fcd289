package device.discovery;

/** One step of a discovery pipeline: each visitor (an address being probed) passes through. */
public interface Stage {
    /**
     * A producer stage throws ProductionCompleteException once it has nothing left to hand out.
     */
    void next(Visitor visitor) throws ProductionCompleteException;

    /**
     * Stages pass stop on to their next stage.
     */
    void stop();
}
