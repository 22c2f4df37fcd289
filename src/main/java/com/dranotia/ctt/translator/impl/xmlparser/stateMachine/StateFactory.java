package com.dranotia.ctt.translator.impl.xmlparser.stateMachine;

/** The factory to provide various states to the PushDownAutomaton */
final class StateFactory implements StateCodes{

	/** An array representation of the states, indexed by state code.*/
	private State[] _stateArray = {
			new InitialState(),
			new EventState(),
			new ExceptionState(),
			new ChildValueState(),
			new ListState(),
			new MapState(),
			new ResponseState(),
			new TerminalState(),
		};

	/** The singleton instance of StateFactory */
	private static final StateFactory _instance = new StateFactory();
	
//--------------------------------------------PUBLIC-METHODS----------------------------------------------
	/** Get the singleton instance of StateFactory
	  * @return the singleton StateFactory.
      */
	public static StateFactory getInstance() {
		// The states hold no per-parse data except the Base64 instance, so one set is shared by
		// every automaton.
		return _instance;
	}
	
	/** Get an implementation of a State.  The implementation will be one defined by this class.
	  * @param state_id the ID of the desired state.
	  * @return the desired state.
      */
	public State getState(byte state_id) {
		// The array order must match the StateCodes values; a code at or above NUMBER_OF_STATES
		// throws ArrayIndexOutOfBoundsException.
		return _stateArray[state_id];
	}

//--------------------------PRIVATE-SINGLETON-METHODS-----------------------------------------------------
	/** Our private constructor */
	private StateFactory() { }
}
