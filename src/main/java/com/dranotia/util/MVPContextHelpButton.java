package com.dranotia.util;

import com.dranotia.clientui.OutputConduit;

/** The tips button of a page: opens the help set's tips page "<tipsId>.html". */
public class MVPContextHelpButton extends TipsButton
{
	public MVPContextHelpButton(OutputConduit conduit, String tipsId)
	{
		super(tipsId + ".html");
		// The bare tips id, without ".html", is the accessible name.
		getAccessibleContext().setAccessibleName(tipsId);
	}
}
