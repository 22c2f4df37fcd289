package util;

import core.NoSuchElementException;

import java.util.Iterator;
import java.util.LinkedList;

import logging.Severity;
import logging.log;

/**
 * MemoryQueue is a queue object that implements the queue in memory. The
 * MemoryQueue can have a next queue that receives the data on overflow. It
 * is implemented using a linked list, and has an inherent maximum size
 * specified on construction.
 * <p>
 * INTERFACE:
 * 		MemoryQueue(maxSize)
 * 		Queue.setNextQueue(Queue nextQueue)
 * 		// Interface methods are not documented here, see Queue
 * 		<Queue interface>
 * 
 * @see util.Queue
 */
public class MemoryQueue implements Queue
{
	//
	//		INSTANCE DATA
	//
	private Queue _nextQueue;	// The next queue
	private LinkedList _queue;		// The linked list
	private Object _sync;		// The synchronizing object
	/**
	 * A maxSize of zero or less stores nothing locally, so every put goes to the next queue or is
	 * dropped.
	 */
	private int _maxSize;		// The maximum size of the queue

	//
	//		THE MEMORY LOG
	//
   /** The LoggingId - for this class. Currently "objectModel.services.queue" */
    private static final String LoggingId = "objectModel.services.queue";

	//
	//		PUBLIC CONSTRUCTOR
	//

	/**
	 * Create a memory queue that holds at most maxSize elements.
	 */
	public MemoryQueue( int maxSize )
	{
		_queue = new LinkedList();
		_sync = new Object();

		_maxSize = maxSize;
	}
	//
	//	Next Queue Management
	//

	/**
	 * This routine will set the next queue within the process. A queue only has
	 * one dataflow connection.
	 */
	public void setNextQueue( Queue nextQueue )
	{
		synchronized( _sync )
		{
			_nextQueue = nextQueue;
		}
	}

	//
	//		Interface methods
	//
	// javadoc inheritDoc from util.Queue

	public int count()
	{
		synchronized( _sync )
		{
			int count = _queue.size();
			if ( _nextQueue != null )
			{
				// Counts the whole chain, since the next queue adds its own next queue in turn.
				count += _nextQueue.count();
			}
			return ( count );
		}
	}
	
	/**
	 * Add a new element to this queue. If the queue is full, the element is
	 * passed to the next queue, or logged and dropped if there is none.
	 * <p>
	 * <blockquote><pre>
	 *   synchronized (_sync)
	 *   {
	 *      if (_nextQueue &amp;&amp; _nextQueue.count() &gt; 0)
	 *      {
	 *          // Send this to the next queue in the series so it
	 *          // can be processed in the correct order.
	 *          _nextQueue.put(elem);
	 *          return;
	 *      }
	 *   
	 *      if (_queue.size() &lt; _maxSize)
	 *      {
	 *          _queue.addLast(elem);
	 *          _sync.notify();
	 *      }
	 *      else if (_nextQueue)
	 *      {
	 *          // Full, send the data to the next queue right away.
	 *          _nextQueue.put(elem);
	 *          return;
	 *      }
	 *      else
	 *      {
	 *          log.write( FullQueueOverflowMsg );
	 *      }
	 *   }
     * </pre></blockquote></p> 
	 * @param elem The element to add to the queue.
	 */
	public void put(core.Element elem)
	{
		synchronized( _sync )
		{
			// Once anything has overflowed, later elements follow it into the next queue; local
			// elements are older, so removing local first keeps the order.
			if ( _nextQueue != null && _nextQueue.count() > 0 )
			{
				// Send this to the next queue in the series so it
				// can be processed in the correct order.
				_nextQueue.put( elem );
				return;
			}

			if ( _queue.size() < _maxSize )
			{
				_queue.addLast( elem );
				// Wakes one thread blocked in remove; only a local add gets here.
				_sync.notify();
			}
			else if ( _nextQueue != null )
			{
				// Full, send the data to the next queue right away.
				_nextQueue.put( elem );
				return;
			}
			else
			{
				// With no next queue, a full queue drops the element and only logs it.
				log
			    .write(LoggingId, Severity.ERROR, "MemoryQueue full, data tossed.");
			}
		}
	}

	/*
	 * remove helper - need to differentiate between blocking and nonblocking
	 */
	private Cursor doRemove()
	{
		// Disgorge the next queue as long as there is data there.
		while ( true )
		{
			// Caller must hold _sync. Local elements go first because they are older than anything
			// overflowed.
			if ( _queue.size() > 0 )
			{
				return ( new MemoryCursor( (core.Element)_queue.removeFirst() ) );
			}
			else if ( _nextQueue != null && _nextQueue.count() > 0 )
			{
				// If the next queue's count was stale and it throws, the loop checks both queues
				// again.
				try
			    {
					return ( _nextQueue.nonblockingRemove() );
			    }
			    catch(NoSuchElementException never)
			    {
				// this should never happen 
			    }
			}
			else
			{
				// Null means the whole chain is empty; remove waits and nonblockingRemove throws.
				return (null);
			}
		}
	}

	/**
	 * Removes and returns the element from the queue. This routine will block
	 * until there is something in the queue.
	 * 
	 * @return The next element in the queue.
	 *  
	 */
	public Queue.Cursor remove() throws InterruptedException
	{
		synchronized (_sync)
		{
			while ( true )
			{
				// Check for data
				Cursor c = doRemove();
				if ( c != null )
				{
					return ( c );
				}

				// Nope, block until there is data in us.
				_sync.wait();
			}
		}
	}

	/**
	 * Returns the element from the queue. This routine will not block waiting
	 * for an empty queue to fill.
	 * 
	 * @return The next element in the queue.
	 *  
	 */
	public Queue.Cursor nonblockingRemove()
	    throws NoSuchElementException
	{
		synchronized( _sync )
		{
			Cursor c = doRemove();
			if ( c == null )
			{
				throw new NoSuchElementException("Queue is empty");
			}
			return ( c );
		}
	}

	/**
	 * This method clears the queue by deleting all of the elements that are 
	 * contained in this queue.
	 */
	public void clear()
	{
		synchronized( _sync )
		{
			_queue.clear();
			if ( _nextQueue != null )
			{
				_nextQueue.clear();
			}
		}
	}

	/**
	 * This routine will shutdown the MemoryQueue, handing its contents to the
	 * next queue if there is one. It also shuts down any attached queues
	 * making sure they remain in a consistent state.
	 */
	public void shutdown()
	{
		synchronized( _sync )
		{
			if ( _nextQueue != null )
			{
				// On shutdown, put the contents of myself into the nextQueue
				// so the state is correct.
				for (Iterator it = _queue.iterator(); it.hasNext();)
				{
					// Local elements go behind whatever the next queue already holds, before it
					// shuts down too.
					_nextQueue.put( (core.Element)it.next() );
				}
				_nextQueue.shutdown();
			}
			_queue.clear();
		}
	}

	/**
	 * Return a formatted string containing the details of the queue at this
	 * moment.
	 * 
	 * @return Readable string.
	 */
	public String toString()
	{
		return ( getClass().getName() + ": _maxSize=" +
				_maxSize);
	}
	/*
	 *	Cursor implementation
	 */
	private class MemoryCursor implements Queue.Cursor
	{
		//
		//		MEMBER DATA
		//
		private core.Element _element;
	
		//
		// 		CONSTRUCTION
		// 

		private MemoryCursor( core.Element element )
		{
			_element = element;
		}
	
		// 
		//		CURSOR INTERFACE
		//
		public core.Element get()
		{
			return ( _element );
		}
	
		public void putBack()
		{
			synchronized( _sync )
			{
				if ( _element != null )
				{
					if ( _nextQueue != null )
					{
						// Back at the tail of the next queue if there is one, otherwise back
						// through put, which drops it when full.
						_nextQueue.put( _element );
					}
					else
					{
						put( _element );
					}
					// Cleared so a second putBack, or one after delete, does nothing.
					_element = null;
				}
			}
		}
	
		public void delete()
		{
			// The element already left the queue when this cursor was made, so dropping the
			// reference discards it.
			_element = null;
		}
	}

}
