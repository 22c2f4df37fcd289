/*
 * Session that starts in the given state; the factory starts one in DecryptDataState.
 */
package com.dranotia.lst.conduits;

import conduits.Session;
import conduits.State;

public class CryptoSession extends Session
{
	public CryptoSession(State dataState)
	{
		super(dataState);
	}
}
