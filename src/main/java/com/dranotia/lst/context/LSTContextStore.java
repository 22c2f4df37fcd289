package com.dranotia.lst.context;

import com.dranotia.lst.CommunicationException;
import com.dranotia.lst.LSTConstant;
import com.dranotia.lst.LSTService;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * This class represents persistent storage for LST Context objects.
 */
public final class LSTContextStore {

	private static final Logger LOGGER = Logger.getLogger(LSTContextStore.class);

	
	//Singleton instance, initiated when loading
	private static final LSTContextStore _instance = new LSTContextStore();

	// The LST context map using the LST parameters as key.
	private Map<LSTParameters, LSTContext> _lstContextMap =
		new ConcurrentHashMap<LSTParameters, LSTContext>();

	//This is the constructor
	private LSTContextStore() { }

	public int getLstContextStoreMapSize() {
		return _lstContextMap.size();
	}
	
	public Collection<LSTContext> getLSTContexts() {
		// A read-only live view of the map values, so it reflects later additions and removals.
		return Collections.unmodifiableCollection(_lstContextMap.values());
	}

	/**
	 * Creates a LSTContext for this store.
	 *  
	 * @param params the parameters of the LST context.
	 *
	 * @return the LST context for these parameters.
	 *
	 * @throws CommunicationException
	 */
	public LSTContext createLSTContext(LSTParameters params) throws CommunicationException {
		if(LSTConstant.CONTEXT_LOGGING){
			LOGGER.info("createLSTContext() - in LSTContextStore.createLSTContext()");
		}
		LSTContext context = null;
		//Use false as the re-create flag.
		return createLSTContext(params, false);	
	}

	/**
	 * Creates a LSTContext for this store.
	 * 
	 * @param params the parameters of the LST context.
	 *
	 * @param recreate not used.
	 *
	 * @return the LST context for these parameters.
	 *
	 * @throws CommunicationException
	 */
	private LSTContext createLSTContext(LSTParameters params, boolean recreate)
	throws CommunicationException {
		// Looking up and inserting happen under one lock, so threads with equal parameters
		// share the same stored context.
		LSTContext context = getValidLSTContext(params);
		
		// Locking on the context means only one thread runs setup for it; the others wait, then
		// see setupCompleted as true.
		synchronized(context){
			try {
				if(!context.setupCompleted()){
					context.setup();
				}
			}
			catch(CommunicationException cex){
				// A failed setup removes the entry, so the next call builds a fresh context
				// instead of reusing a broken one.
				deleteLSTContextWithoutCheck(params);
				throw cex;
			}
		}
		return context;
	}

	/**
	 * Deletes this LST context.
	 * 
	 * This method can be called from multiple locations and from different threads.
	 * 
	 * This method will notify the remote side that the LSTContext is invalid,
	 * remove the LSTContext from its security context and release it.
	 * 
	 * @param params the context parameters for this LST context.
	 */
	public void deleteLSTContext(LSTParameters params) {
		cleanupLSTContext(params);
	}

	/**
	 * Deletes this LST context from the context map.
	 * 
	 * This method can be called from multiple locations and from different threads.
	 * 
	 * This method will notify the remote side that the LSTContext is invalid,
	 * remove the LSTContext from its security context and release it.
	 * 
	 * @param context the LST context to be deleted.
	 */
	public void deleteLSTContext(LSTContext context) {
		if(LSTConstant.CONTEXT_LOGGING){
			LOGGER.info("deleteLSTContext() - in LSTContextStore.deleteLSTContext()");
		}
		// Skips contexts that were already closed, so a second delete does not notify the remote
		// side again.
		if(!context.isDeleted()){
			cleanupLSTContext(context.getLSTParameters());
		}
	}
	
	/**
	 * Cleans up and removes this LST context from the context map without
	 * checking whether it was already deleted.
	 * 
	 * @param lstParameters
	 */
	private void deleteLSTContextWithoutCheck(LSTParameters lstParameters) {
		cleanupLSTContext(lstParameters);
		return;
	}
	
	/**
	 * Deletes all of the LST contexts, and then clears the context map.
	 */
	public void deleteAllLSTContexts() {
		if(LSTConstant.CONTEXT_LOGGING){
			LOGGER.info("deleteAllLSTContexts() - in LSTContextStore.deleteAllLSTContexts()");
		}
		// Removals by other methods do not lock on the map, so holding this lock does not keep
		// them out.
		synchronized(_lstContextMap) { // need to iterate over the map
			Iterator<LSTParameters> iterator = _lstContextMap.keySet().iterator();
			while (iterator.hasNext()) {
				LSTParameters params = iterator.next();
				LSTContext context = _lstContextMap.get(params);
				if(context != null){
					// This overload closes the context but does not remove the entry; the whole
					// map is cleared afterwards.
					cleanupLSTContext(context);
				}
				else{
					LOGGER.warn("Unable to resolve an LST context for parameters: " + params, new Throwable());
				}
			}
			// clear the map
			_lstContextMap.clear();
			// The map is replaced after being cleared, so callers already iterating over the old
			// map see an empty one.
			_lstContextMap = new ConcurrentHashMap<LSTParameters, LSTContext>();
		}
	}

	/**
	 * Closes the LST context for a set of LST parameters, and removes this LST
	 * context from the context map.
	 */
	private void cleanupLSTContext(LSTParameters lstParameters) {
		if(LSTConstant.CONTEXT_LOGGING){
			LOGGER.info("cleanupLSTContext() - in LSTContextStore.cleanupLSTContext(lstParameters)");
		}
		// Always passes true; the flag is not read by the overload it calls.
		cleanupLSTContext(lstParameters,true);
		return;
	}
	
	
	
	/**
	 * Closes the LST context for a set of LST parameters.  This method will also remove the LST Context from
	 * the internal map that stores the contexts.
	 * 
	 * @param lstParameters the parameters for this LST context.
	 */
	private void cleanupLSTContext(LSTParameters lstParameters, boolean tellCaesar) {

		if(LSTConstant.CONTEXT_LOGGING){
			LOGGER.info("Cleaning-up LST Context for: " + lstParameters);
		}
	
		// remove the LST context
		LSTContext lstContext = _lstContextMap.remove(lstParameters);
		if(lstContext != null){
			cleanupLSTContext(lstContext);
		}
		else{
			LOGGER.warn("Unable to resolve an LST context for these paramters! " + lstParameters,
					new Throwable());
		}
		return;
	}
	
	/**
	 * Closes an LST context.  This method will also remove the LSTContext from its security context.
	 * 
	 * @param lstContext the LST context to close.
	 */
	private void cleanupLSTContext(LSTContext lstContext) {
		if(LSTConstant.CONTEXT_LOGGING){
			LOGGER.info("cleanupLSTContext() - in LSTContextStore.cleanupLSTContext(lstContext)", new Throwable());
		}

		if(lstContext == null){			
			throw new IllegalArgumentException("lstContext was null");
		}
		
		try {
			// Only a context that finished setup and is not serving as the server side tells the
			// remote side that the context is invalid.
			if(lstContext.setupCompleted() && !lstContext.isOnServer()){
				//This will notify the original sender that this context is
				//invalid.
				if(LSTConstant.CONTEXT_LOGGING){
					LOGGER.info("cleanupLSTContext() - in LSTContextStore.cleanupLSTContext(lstContext)->LSTService.sendInvalidContext()");
				}
				LSTService.getInstance().sendInvalidContext(lstContext);

			}
		} catch (CommunicationException e) {
			if(LSTConstant.CONTEXT_LOGGING){
				LOGGER.info("cleanupLSTContext() - Problems in LSTContextStore.cleanupLSTContext()");
			}
		}

		// delete the security context if it exists.
		lstContext.removeFromSecurityContext();

		//clean-up the actual elements of the lstContext
		lstContext.close();

		if(LSTConstant.CONTEXT_LOGGING){
			LOGGER.info("cleanupLSTContext() - in LSTContextStore.cleanupLSTContext(lstContext) done:");
		}
	}


	/**
	 * Gets the LST context associated with the given parameters, creating and
	 * storing a new one if none exists.
	 * 
	 * @param lstParameters the parameters to look up the context.
	 *
	 * @returns the LST context associated with the given parameters.
	 */
	private synchronized LSTContext getValidLSTContext(LSTParameters lstParameters) {
		if(LSTConstant.CONTEXT_LOGGING){
			LOGGER.info("getValidLSTContext() - in LSTContextStore.getValidLSTContext()");
		}
		LSTContext lstContext = getLSTContext(lstParameters);
		if(lstContext == null){
			if(LSTConstant.CONTEXT_LOGGING){
				LOGGER.info("getValidLSTContext() - in LSTContextStore.getValidLSTContext(): lstContext == null");
			}
			lstContext = new LSTContext(lstParameters);
			_lstContextMap.put(lstParameters, lstContext);
		}
		return lstContext;
	}

	/**
	 * Stores a context the negotiation server made, so the packets of its client find it.
	 */
	public void addLSTContext(LSTContext context) {
		_lstContextMap.put(context.getLSTParameters(), context);
	}

	/**
	 * Gets the LST context associated with the given parameters.
	 * 
	 * @param lstParameters the parameters to look up the context.
	 *
	 * @returns the LST context associated with the given parameters or null
	 *    if the context does not exist.
	 */
	public LSTContext getLSTContext(LSTParameters lstParameters) {
		// Returns null when nothing is stored for these parameters.
		return _lstContextMap.get(lstParameters);
	}

	/**
	 * Return the singleton instance of this registry
	 */
	public static LSTContextStore getInstance() {
		return _instance;
	}
}
