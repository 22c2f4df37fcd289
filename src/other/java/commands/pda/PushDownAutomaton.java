package commands.pda;

import java.util.EmptyStackException;
import java.util.Stack;

/**
 * Finite-state driver whose current state decides how each parse event is handled; previous states
 * are kept on a stack so a finished element can return to its parent's state.
 */
public final class PushDownAutomaton {
	
	static	synchronized	public	PushDownAutomaton		buildInstance()
		{
		return	(new PushDownAutomaton());
		} 	// End of buildInstance()
	
	public	State		getCurrentState()
		{
		return	(_currentState);
		} 	// End of getCurrentState().
	
	public	boolean		stackCheck()
		{
		// True only while the automaton is in the state it started in, i.e. every changeState has
		// been matched by a restoreState.
		return	(_currentState == StateFactory.getInstance().getState( (byte) 0));
		} 	// End of stackCheck().
	
	void	changeState( State nState)
		{
		// The outgoing state is saved first so restoreState can return to it; this pairing must be
		// kept for nested elements.
		_previousStates.push( _currentState);
		_currentState = nState;

		} 	// End of changeState().

	void	restoreState()
		{
		try
			{
			// Popping an empty stack leaves the current state unchanged instead of failing.
			_currentState = (State)_previousStates.pop();
			}
		catch( EmptyStackException eix)
			{
			
			}		// Nothing to restore; keep the current state.
		} 	// End of restoreState().
	
    /*
     * private constructor - instances are created through buildInstance().
     */

	private PushDownAutomaton()
		{						
		_previousStates = new StateStack();
		_currentState = StateFactory.getInstance().getState( (byte) 0);
		}
	
	// Members
	private	StateStack				_previousStates;
	private	State					_currentState;
	
	private static PushDownAutomaton _instance = null;

final class StateStack
	{
	public StateStack()
		{
		// setSize fills the stack with six null entries, so six pops past the real states return
		// null rather than throwing.
		_stack.setSize( 6);
		}
		
	public State push( State st)
		{
		_stack.push( st);
		return	(st);
		}
	
	public State pop() throws EmptyStackException
		{
		return	((State)_stack.pop());
		}
		
	public void finalize()
		{
		_stack = null;
		}
		
	private Stack	_stack = new Stack();
	}
};
