package com.dranotia.lst;

/**
 * <P>
 * LSTApplication is the interface that the application which uses LST needs to implement <BR>
 * to provide the application ID.
 * <BR><BR>
 *
 */
public interface LSTApplication
{
	/**
	 * Return the ID of the application
	 * @return The ID of the application
	 */
	public int getID( );
}
