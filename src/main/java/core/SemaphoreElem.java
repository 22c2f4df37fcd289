package core;

/**
 * 
 * This is a fast means of synchronization for Tasks.
 * Note that Tasks will <b>block</b> in acquire, so take care of sync of locals, when passing them as params.
 * <p>
 * synopsis: <code>(acquire|release) {(PARAMS)}</code>
 * <ul>
 *  <li><code>acquire</code>: will wait for the next slot to be released and acquire it. If a numerical param is found
 *   it is interpreted as millisecond. If the task does not receive the slot before a timeout is passed the method
 *   returns false;
 *  <li><code>release</code>: will release a slot
 * </ul>
 */
public class SemaphoreElem extends OperationElem
{
	public static final String ACQUIRE = "acquire";
	public static final String RELEASE = "release";
    /**
     * Number of free slots. The fast path in decCount and toString read it without holding _mutex.
     */
    private int _count;
	private final Object _mutex = new Object();

	/**
	 * Main entry point for the element.
	 */
	public Element eval(final Element source, final ListElem params)
	{
		// A null or empty parameter list returns this element and leaves the count unchanged.
		String operation = null;
		try
		{
			// NullPointerException and NoSuchElementException are RuntimeExceptions anyway.
			operation = params.getChild(0).stringValue();
		}
		catch (final NullPointerException x) // No params
		{
			return this;
		}
		catch (final NoSuchElementException x) // No params
		{
			return this;
		}
		// release always returns TRUE, acquire returns TRUE or FALSE, and any other operation name
		// throws.
		if (RELEASE.equals(operation))
			incCount();
		else if (ACQUIRE.equals(operation))
			return decCount(params);
		else
			throw new NotSupportedException(operation + " is not supported by the SemaphoreElem.");
		return BooleanElem.TRUE;
	}


	/**
	 * Called from release.
	 */
	private void incCount()
	{
		synchronized (_mutex)
		{
			_count++;
			// Each release frees a single slot, so it wakes only one waiter.
			_mutex.notify();
		}
	}


	/**
	 * Called from acquire. This is where the blocking stuff is done.
	 * @param params the Parameters given to acquire.
	 * @return true when a slot was acquired.
	 */
	private BooleanElem decCount(final ListElem params)
	{
		final long startTime = System.currentTimeMillis();
        BooleanElem result = BooleanElem.FALSE;
        int value;
        try
        {
            // The optional second parameter is a timeout in milliseconds. When it is missing the
            // timeout is 0, which means wait without limit.
            value = params.getChild(1).intValue();
        }
        catch (final NoSuchElementException x)
        {
            value = 0;
        }
		final long timeout = value;
		// The fast path checks the count outside the lock. The blocking path checks it again under
		// _mutex before taking a slot.
		if (_count > 0)
		{
			synchronized (_mutex)
			{
				if (_count > 0)
				{
					_count--;
					result = BooleanElem.TRUE;
				}
			}
		}
		if (result == BooleanElem.FALSE) // Have to block
		{
			// The wait runs inside invokeBlockingResult, so the scheduler can run other tasks
			// while this one waits for a slot.
			final Task task = Task.getCurrentTask();

            result = (BooleanElem)task.invokeBlockingResult(new Task.Runnable()
			{
				public Object run()
				{
					synchronized (_mutex)
					{
						if (_count <= 0)
						{
							try
							{
								while (_count <= 0)
								{
									long remainingTime = 0;
									if (timeout != 0)
									{
										// Elapsed time counts from startTime, which is taken
										// before blocking. With a timeout of 500 and 200 ms
										// already elapsed, the wait is 300 ms.
										remainingTime = timeout - (System.currentTimeMillis() - startTime);
										if (remainingTime <= 0)
											return BooleanElem.FALSE;
									}
									// wait(0) waits until notified. This is the no-timeout case.
									_mutex.wait(remainingTime);
								}
								_count--;
								return BooleanElem.TRUE;
							}
							catch (final InterruptedException ix){} // Interrupted, give up.
                            // An interrupt gives up without taking a slot, so acquire returns
                            // FALSE.
                            return BooleanElem.FALSE;
						}
						else
						{
							_count--;
							return BooleanElem.TRUE;
						}
					}
				}
			});
		}

        return result;
	}


	public String toString()
	{
		return super.toString() + ": count = " + _count;
	}


	public SemaphoreElem()
	{
		this(0);
	}


	public SemaphoreElem(int count)
	{
		_count = count;
	}
}
