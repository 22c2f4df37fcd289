package util;

/**
 * A counting semaphore: acquire() waits until a permit is free and takes it, release() gives one
 * back.
 */
public class Semaphore
{
    private int _permits;

    public synchronized void acquire() throws InterruptedException
    {
        // The count is checked again after each wake-up, because another thread may have taken the
        // freed permit first.
        while (_permits <= 0)
            wait();
        _permits--;
    }

    public synchronized void release()
    {
        _permits++;
        notify();
    }

    public Semaphore(int permits)
    {
        _permits = permits;
    }
}
