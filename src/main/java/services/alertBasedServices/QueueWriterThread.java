/*
 * Keeps one daemon thread per named queue and runs a QueueWriter's writeQueue on it until
 * interrupted. register maps each queue name to a WriterThread under _sync, keeping the first
 * writer for a name, and each thread starts in its own constructor. stop interrupts every thread,
 * waits for each to end, then shuts down the persistent queues and database connections. The
 * single instance is created eagerly, and its class is registered with SingletonRegistry when the
 * class loads.
 */
package services.alertBasedServices;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import logging.Severity;
import logging.log;

import util.DbConnectionManager;
import util.Parameter;
import util.PersistentQueue;
import util.SingletonRegistry;

public class QueueWriterThread {
	
	// --------------------------------------------------------------------------
	//  Variables

	private static QueueWriterThread _instance = new QueueWriterThread();
	private final Object _sync = new Object();
	private boolean _keepAlive = true;
	private HashMap _writers = new HashMap();
	
	// --------------------------------------------------------------------------
	//  Methods
	
	public static QueueWriterThread getInstance() {
		return _instance;
	}

	/**
	 * Holds _sync across the whole list; the nested calls take the same lock again, which Java
	 * monitors allow.
	 */
	public void register (QueueWriter queueWriter, List queues) {
		synchronized (_sync) {
			for (Iterator iter = queues.iterator(); iter.hasNext();) {
				String queue = (String) iter.next();
				register(queueWriter, queue);
			}
		}
	}

	public void register (QueueWriter queueWriter, String queue) {
		synchronized (_sync) {
			if (_writers.containsKey(queue)) {
				log.write ("objectModel.services.database",
											Severity.ERROR,
										 	"QueueWriter already registered for queue: " + queue);
				return;
			}
			WriterThread newWriter = new WriterThread (queueWriter, queue);
			_writers.put(queue, newWriter);
		}
	}
	
	public void _stop() {
		// Every thread is interrupted before any join, so they wind down in parallel; joining
		// first would block on a thread never told to stop.
		for (Iterator iter = _writers.keySet().iterator(); iter.hasNext();) {
			WriterThread thread = (WriterThread) _writers.get(iter.next());
			thread.interrupt();
		}
		try { //--------Won't timeout until all the writerThread complete
			for (Iterator iter = _writers.keySet().iterator(); iter.hasNext();) {
				WriterThread thread = (WriterThread) _writers.get(iter.next());
				thread.join();
			}
		} catch (InterruptedException e) {
			System.err.println("InterruptedException in QueueWriterThread's stop().");
		}
		// Runs after the joins, or after that wait is itself interrupted, so writers are normally
		// done with queues and connections before these close.
		PersistentQueue.shutdownAll();
		DbConnectionManager.getInstance().shutdown();
	}
	
	public static void stop() {
		getInstance()._stop();
	}
	
	public void _writeQueues() {
	}
	
	public static void writeQueues() {
		getInstance()._writeQueues();
	}
	
	//Register the singleton.
	private static Class queueWriterThreadClass;
	static {
		java.lang.Class class1;
		if (queueWriterThreadClass != null) {class1 = queueWriterThreadClass;}
		else {class1 = (queueWriterThreadClass = classForName("services.alertBasedServices.QueueWriterThread"));}
		// Runs once at class load, after _instance is set, because static initializers run in
		// source order.
		SingletonRegistry.register( class1 );
	}
	
	static Class classForName(String className) {
		Class returnObj;
		try {
			returnObj = Class.forName(className);
		} catch (ClassNotFoundException e) {
			// Wraps the checked exception in an Error because a static initializer cannot throw
			// checked exceptions.
			throw new NoClassDefFoundError(e.getMessage());
		}
		return returnObj;
	}

	// --------------------------------------------------------------------------
	//  Constructors
	
	private QueueWriterThread() {
	}


	static class WriterThread extends Thread {
		private QueueWriter _queueWriter;
		private String _queueName;
		private int _pollingRate;
		
		
		public QueueWriter getQueueWriter() {
			return _queueWriter;
		}
		
		
		WriterThread (QueueWriter qw, String queueName) {
			_queueWriter = qw;
			_queueName = queueName;
			// The per-queue parameter overrides the global one, which defaults to 120.
			_pollingRate = 
				Parameter.get("queueWriter.pollingRate." + queueName, 
											Parameter.get("queueWriter.pollingRate", 120));
			
			setName("QueueWriterThread-" + queueName);
			// Daemon, so these threads do not keep the JVM alive if stop is never called.
			setDaemon(true);
			String defaultPriorityString = "databaseWriter.queueWriterThread.priority";
			String queueSpecificPriorityString = "databaseWriter.queueWriterThread-" + queueName + ".priority";
			try
			{
				// Falls back from the per-queue parameter to the shared one to NORM_PRIORITY; an
				// out-of-range value makes setPriority throw, and the thread keeps its inherited
				// priority after the warning.
				setPriority(Parameter.get(queueSpecificPriorityString, 
					Parameter.get(defaultPriorityString, Thread.NORM_PRIORITY)));
			}
			catch (IllegalArgumentException iae)
			{
				log.write ("objectModel.services.database",Severity.WARNING,
					"Bad priority in Parameters for "+queueSpecificPriorityString);
			}
			// Starting here means the thread runs as soon as register creates it, before it is
			// stored in _writers.
			start();
		}
	
		public void run () {
			try {
				// An InterruptedException from writeQueue, such as one raised during its error
				// sleep, ends the thread; a normal return leads to a fresh check of the interrupt
				// flag.
				while (!isInterrupted())
					_queueWriter.writeQueue(_queueName);    //--------If throws interrupted exception then done
			} catch (InterruptedException e) {
			}
		}

	}
	
}
