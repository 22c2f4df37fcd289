package com.dranotia.ctt.translator.impl.xmlparser.stateMachine;

import java.util.EmptyStackException;
import java.util.Stack;

/** Represents the pushdown automaton for parsing the XML.
  */
public final class PushDownAutomaton {
	/** An iterative stack of saved states */
	private StateStack _previousStates = new StateStack();
	
	/** The state for this iteration */
	private State _currentState = StateFactory.getInstance().getState(StateCodes.INITIAL_STATE);
	
//	------------------------STATIC-----------------------------------------------------------------------------
	/** Unused; instances are built through buildInstance() */
	private static PushDownAutomaton _instance = null;
	
	/** Builds a new instance of this class.
	  * @return a new instance of this class.
      */
	public synchronized static PushDownAutomaton buildInstance() {
		// Each call builds a new automaton, so every parse has its own state stack.
		return new PushDownAutomaton();
	}
	
	public State getCurrentState() {
		return _currentState;
	}

//	-------------------------PRIVATE-METHODS-------------------------------------------------------------------
	
	/** Our private constructor */
	private PushDownAutomaton(){
	}
	
//-------------------------STACK FUNCTIONALITY------------------------------------------------------------------
	/** Perform a state stack sanity check.
	  * @return true If the automaton is back in its initial state.
	  * @return false If the automaton is in any other state.
      */
	public boolean stackCheck() {
		// The state objects are shared singletons, so an identity check is enough here.
		return (_currentState == StateFactory.getInstance().getState(StateCodes.INITIAL_STATE));
	}

	/** Change states.  This will push the OLD state onto the stack and
	  *  activate the new state.
	  * @param return_state the new state.
      */
	void changeState(State return_state){
		// The old state is saved so that restoreState can return to it when the element closes.
		_previousStates.push(_currentState);
		_currentState = return_state; //activate the new state
	}

	/** Pops state.  If there are no more states to pop, it does nothing.
      */
	void restoreState() {
		try {
			// A pop on an empty stack leaves the current state as it is.
			_currentState = _previousStates.pop();
		} catch (EmptyStackException e) {
			//no more prev states available
		}
	}
	
	/** A iterative stack of saved states */
	final class StateStack {
		/** A JSE Stack to be used behind the scenes */
		private Stack _stack = new Stack();
		
		/** Our constructor.  Initializes the JSE Stack
		  */
		public StateStack() {
			// setSize adds six null entries below any pushed states, so excess pops return null
			// instead of throwing.
			_stack.setSize(6);
		}
		
		/** Push a new state onto the stack.
		  * @param state the new state.
		  * @return the new state.
          */
		public State push(State state) {
			_stack.push(state);
			return state;
		}
		
		/** Remove the state on top of the stack.
		  * @return the state on top of the stack.
		  * @throws EmptyStackException If called on empty stack.
          */
		public State pop() throws EmptyStackException {
			return (State)_stack.pop();
		}
	}
}
