package services.alertBasedServices;

/**
 * Writes the items of a persistent queue to their destination; QueueWriterThread calls it again
 * and again on the queue's own thread until the thread is interrupted.
 */
public interface QueueWriter
{
    /**
     * Returns once the calling thread is interrupted, or throws InterruptedException.
     */
    boolean writeQueue(String queueName) throws InterruptedException;
}
