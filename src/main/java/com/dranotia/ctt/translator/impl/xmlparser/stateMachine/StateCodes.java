package com.dranotia.ctt.translator.impl.xmlparser.stateMachine;

/** Represents all the different states of the PushdownAutomaton*/
public interface StateCodes {
	/** Initial state code.  In addition this code represents an uninitialized PDA*/
	public static final byte INITIAL_STATE = 0x00;
	
	/** Event state code.*/
	public static final byte EVENT_STATE = 0x01;
	
	/** Exception state code.  In addition this code represents an an exception PDA*/
	public static final byte EXCEPTION_STATE = 0x02;
	
	/** Child-Value state code.  In addition this code represents an an Child-Value PDA*/
	public static final byte CHILD_VALUE_STATE = 0x03;

	/** List state code.  In addition this code represents an an List PDA*/
	public static final byte LIST_STATE = 0x04;
	
	/** Map state code.  In addition this code represents an an Map PDA*/
	public static final byte MAP_STATE = 0x05;
	
	/** Response state code.  In addition this code represents a Response PDA*/
	public static final byte RESPONSE_STATE = 0x06;
	
	/** Terminal state code.  In addition this code represents a PDA for terminal elements*/
	public static final byte TERMINAL_STATE = 0x07;
	
	/** A PDA should be able to handle these states.  In addition this code represents the length of any array structures*/
	public static final byte NUMBER_OF_STATES = 0x08;
}
