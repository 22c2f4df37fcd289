/*
 * Singleton that loads the application's JavaHelp HelpSet once, when the class initializes, from a
 * classpath resource using its own class loader.
 */
package com.dranotia.util;

import java.net.URL;

import javax.help.HelpSet;
import javax.help.HelpSetException;

public class MVPHelpButtonHelper
{
	private static final String HELP_SET_LOCATION = "help/mvi_helpset.hs";
	
	private static final MVPHelpButtonHelper _helper = new MVPHelpButtonHelper();
			
	/**
	 * Must have no initializer: it follows _helper, so one would run after the constructor and
	 * overwrite the loaded set.
	 */
	private static HelpSet _helpSet;
	
	public static MVPHelpButtonHelper getInstance() {
		return _helper;
	}
		
    public HelpSet getHelpSet() {
		return _helpSet;
	}
	
	private MVPHelpButtonHelper()
	{
		ClassLoader cl = this.getClass().getClassLoader();   
		URL hsURL = HelpSet.findHelpSet(cl, HELP_SET_LOCATION);
		
		try
		{
			_helpSet = new HelpSet(cl, hsURL);
		}
		catch (HelpSetException e) 
		{ 
			System.err.println("Error loading HelpSet!");
		}
	}
	
}
