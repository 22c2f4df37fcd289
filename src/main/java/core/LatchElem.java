package core;

import logging.Severity;
import logging.log;

/**
 * A latch that opens after a given number of open requests.
 */

public class LatchElem extends OperationElem
{
	/**
	 * Number of open requests needed before waiters are released; reset restores _count to it.
	 */
	int _openRequestsToRelease = 1;
	int _count = _openRequestsToRelease;
	boolean _latchState = false;
    Object _monitor = new Object();
    
	private void init(int count)
	{
		_openRequestsToRelease = count;
		_count = count;
	}


	public LatchElem()
	{
		super();
		init(1);
	}
	
	public LatchElem( int initialCount )
	{
		super();
		init(initialCount);
	}
	
	public LatchElem(ListElem caller) {
		super();
		try
		{
			if (caller.getNumChildren() > 0)
			{
				init(caller.getChild(0).intValue());
			}
			else
			{
				init(1);
			}
		}
		catch (ValueConversionException e)
		{
			log.dump("core", Severity.ERROR, "Error setting LatchElem initial count", e);
			throw e;
		}
	}

	public Element eval( Element target, ListElem caller )
	{
		boolean returnValue = true;
		String action = caller.getChild(0).stringValue();
		if( action.equals( "wait" ) ) 
		{
			try
			{
				// The second argument is the wait timeout in milliseconds; without it 0 means wait
				// with no timeout.
				returnValue = waitOnLatch( caller.getChild( 1 ).intValue() );
			}
			catch( NoSuchElementException e ) 
			{ 
				returnValue = waitOnLatch(0);
			}
		}
		else if( action.equals( "open" ) )	{ openLatch(); }
		else if( action.equals( "openImmediately") ) { openLatch(false); }
		else if( action.equals( "reset" ) ) { closeLatch(); }
		else
		{
			throw new NotSupportedException(action + " is not supported by the LatchElem.");
		}
		// TRUE when the latch is open; after a timed-out wait it is FALSE. Other actions report
		// TRUE.
		return returnValue ? BooleanElem.TRUE : BooleanElem.FALSE;
	}
	
	/**
	 * Wait on the latch for the specified amount of time.
	 */
	private boolean waitOnLatch(final int timeout)
	{
		if (!_latchState)
		{
			Task.getCurrentTask().invokeBlocking(new Runnable()
			{
				public void run()
				{
					synchronized (_monitor)
					{
						// Rechecked under the monitor so an open between the first check and the
						// wait is not missed.
						if (!_latchState)
						{
							try
							{
								_monitor.wait(timeout);
							}
							catch (InterruptedException e)
							{
							}
						}
					}
				}
			});			
		}
		return _latchState;
	}

	/**
	 * This is really requestOpen
	 */
	private void openLatch()
	{
		openLatch(true);
	}
	
	private synchronized void openLatch(boolean considerCount)
	{
		if (_latchState)
		{
			return;
		}
		// Opens count down under this latch's lock (not _monitor), so none is lost; e.g. with
		// count 3 the third open releases waiters.
		_count--;
		if (considerCount && _count > 0)
		{
			return;
		}
		synchronized (_monitor)
		{
			// Set under the monitor so notifyAll reaches every waiter that checked the state.
			_latchState = true;
			_monitor.notifyAll();
		}
	}
	
	/**
	 * reset the latch so it blocks once again, and forget any pending open requests.
	 */
	private void closeLatch()
	{
		// Does not notify; threads already waiting stay waiting.
		_count = _openRequestsToRelease;
		_latchState = false;
	}

	public String toString()
	{
		return super.toString() + ": " + "count = " + _count;
	}
}
