/*
 * A panel built on MVPanel, sized 600 by 400 when constructed, holding a selected index that
 * starts at 1. getActivePanel returns the table created with the pane, and setActivePanel ignores
 * its argument.
 */
package com.dranotia.util;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;

import java.awt.Dimension;
import java.util.Hashtable;

public class SequencePane extends MVPanel
{
	Hashtable  _activePanel;
	Hashtable  _hashInfo = new Hashtable();
	private int _index = 1;

	public void initialize()
	{
	}
	public Hashtable getActivePanel()
	{
		return _hashInfo;
	}
	public void setActivePanel(Hashtable panel)
	{
	}
	public void shutDown()
	{
	}
	public int getSelectedIndex()
	{
	  return _index;
	}
	public void setSelectedIndex(int index)
	{
	  _index = index;
	}
	public SequencePane(OutputConduit conduit)
	{
		super(conduit);
		setSize(new Dimension(600,400));
	}
}
