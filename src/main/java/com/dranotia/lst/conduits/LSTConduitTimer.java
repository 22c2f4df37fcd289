/*
 * Runs conduit timeouts on one daemon thread, keeping pending timeouts in a list sorted by expiry
 * time. schedule and cancel change the list under _sync and wake the thread when the earliest
 * entry changes. The thread sleeps until the head expires, removes it, and calls expired() outside
 * the lock.
 */
package com.dranotia.lst.conduits;

import com.dranotia.lst.LSTConstant;

import conduits.ConduitTimer;
import conduits.Processor;

import java.util.Vector;

import org.apache.log4j.Logger;

public final class LSTConduitTimer implements Processor
{
    private static final Logger LOGGER = Logger.getLogger(LSTConduitTimer.class);
    
    private static final LSTConduitTimer INSTANCE = new LSTConduitTimer();    
    /**
     * Counter for timer thread names; the single instance's thread is named LSTTimerThread1.
     */
    private static int TIMER_INDEX = 0;
    
    private final Vector _timerQueue;
    
    private final TimerThread _timerThread;
    private final Object _sync;

    public static final LSTConduitTimer getInstance()
    {
        return INSTANCE;
    }

    /**
     * Timer class to drive state machines forward in time
     *
     */
    private LSTConduitTimer()
    {
        _timerQueue = new Vector();    
    
        _sync = new Object();
        _timerThread = new TimerThread();
        _timerThread.setName("LSTTimerThread" + incrementTimerIndex());
        _timerThread.setPriority(10);
        // The second call replaces the first, so the thread runs at priority 5. As a daemon it
        // does not keep the JVM alive.
        _timerThread.setPriority(5);
        _timerThread.setDaemon(true);
        _timerThread.start();
    }

    /* 
     * Schedules the timeout to be run. 
     */    
    public void schedule(ConduitTimer.Timeout timeout)
    {
    	if (LSTConstant.CONDUITS_LOGGING)
    	{
    		LOGGER.debug("schedule() - in LSTConduitTimer->schedule()");
    	}
        synchronized(_sync)
        {
            int index;
            for(index = 0; index < _timerQueue.size(); index++)
            {
                // Inserts before the first entry with an equal or later expiry, so ties run newest
                // first. For example, expiries [100, 200] plus a new 200 give [100, new 200, old
                // 200].
                if(timeout.getExpiresTime() <= ((ConduitTimer.Timeout)(_timerQueue.elementAt(index))).getExpiresTime())
                {
                    break;
                }
            }

            _timerQueue.insertElementAt(timeout, index);
            
            // Only a new head can shorten the thread's current wait, so insertions further back
            // need no wakeup.
            if(index == 0)
            {
                _sync.notifyAll();
            }
        }
    }

    /**
     * Cancels a timeout from expiring.
     * @param timeout the timeout to cancel
     * @return true if the timeout was cancelled, or false if not.
     */
    public boolean cancel(ConduitTimer.Timeout timeout)
    {
    	if (LSTConstant.CONDUITS_LOGGING)
    	{
    		LOGGER.debug("cancel() - in LSTConduitTimer->cancel()");
    	}
        boolean isCancelled;
        synchronized(_sync)
        {
            // False when the timeout has already expired and been removed, or was never scheduled.
            isCancelled = _timerQueue.removeElement(timeout);
        }
        return isCancelled;
    }

    private class TimerThread extends Thread
    {
        private final Logger LOGGER = Logger.getLogger(TimerThread.class);
    
        public void run()
        {
            for(;;)
            {
                ConduitTimer.Timeout timeout = null;
                synchronized(_sync)
                {
                    while(_timerQueue.isEmpty())
                    {
                        try
                        {
                            _sync.wait();
                        }
                        catch(InterruptedException e)
                        {
                        	LOGGER.debug("run() - " + e);
                        }
                    }

                    timeout = (ConduitTimer.Timeout)_timerQueue.firstElement();
                    long expiresTime = timeout.getExpiresTime();
                    long now = System.currentTimeMillis();                  
                    // After the timed wait the loop checks the head again, since schedule or
                    // cancel may have changed it. An interrupt during that wait falls through and
                    // fires the head at once.
                    if(expiresTime > now)
                    {
                        try
                        {
                            _sync.wait(expiresTime - now);                        
                            continue;
                        }
                        catch(InterruptedException e)
                        {
                        	LOGGER.debug("run() - " + e);
                        }
                    }
                    
                    _timerQueue.removeElement(timeout);
                }
                
                if (LSTConstant.CONDUITS_LOGGING)
                {  
                	LOGGER.debug("run() - in LSTConduitTimer->[timeout.expired]");
                }
                // A runtime exception thrown here is logged so the only timer thread keeps running.
                try
                {
                    // Called after _sync is released, so schedule and cancel from other threads
                    // are not blocked while a timeout runs.
                    timeout.expired();
                }
                catch(RuntimeException e)
                {
                    LOGGER.error("run() - timeout expired() failed", e);
                }
            }
        }
    }
    
    public static synchronized int incrementTimerIndex()
    {
    	return ++TIMER_INDEX;
    }

}
