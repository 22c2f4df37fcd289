package com.dranotia.util;

import com.dranotia.clientui.OutputConduit;

import core.ListElem;

/** Asks the server whether the logged-in account holds a task privilege (getPrivilege fails when not). */
public class PrivilegeHelper
{
	public static boolean checkPrivilege(OutputConduit conduit, String privilege)
	{
		try
		{
			String account = conduit.callRule("GetCurrentUser").stringValue();
			// Only whether this call throws matters; its result is ignored.
			conduit.callMethod(account, "getPrivilege", new ListElem().add(privilege));
			return true;
		}
		catch (Exception e)
		{
			// Any failure, including a failed GetCurrentUser call, counts as not privileged.
			return false;
		}
	}
}
