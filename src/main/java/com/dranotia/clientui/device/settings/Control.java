/*
 * Serves as an abstract base for settings input controls. It records that the user acted, passes
 * action events on to registered listeners and pushes colour, font and enabled state down to its
 * direct children. Subclasses supply getUpdatedSettings and may override the value accessors,
 * which by default return null or do nothing. The target and subParam constructor marks the
 * control "Editable", the no-argument one marks it not editable, and the conduit constructor sets
 * neither layout nor that property.
 */
package com.dranotia.clientui.device.settings;

import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;

import core.Element;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.accessibility.AccessibleContext;
import javax.swing.JPanel;

public abstract class Control extends MVPanel implements ActionListener
{
	String _target;
	String _subParam;
	/**
	 * _dirty and _initialized are set only by actionPerformed here and are never cleared in this
	 * class.
	 */
	boolean _dirty = false;
	boolean _initialized = false;
	LinkedList _listeners = new LinkedList();
  AccessibleContext _accessibleContext = null;

  public void actionPerformed(ActionEvent ae)
	{
		_dirty = true;
		_initialized = true;
		// The same event is forwarded to listeners in the order they were added.
		for (Iterator listeners = _listeners.iterator(); listeners.hasNext(); ((ActionListener)listeners.next()).actionPerformed(ae));
	}

	public void addListener(ActionListener listener)
	{
		// Duplicates are kept, so a listener added twice is called twice, and removeListener drops
		// only the first occurrence.
		_listeners.add(listener);
	}

  public AccessibleContext getAccessibleContext()
  {
    if (_accessibleContext == null)
    {
      // The context is created on first request and reused afterwards, so name changes reach
      // onSetAccessibleName.
      _accessibleContext = new AccessibleControl();
    }
    return _accessibleContext;
  }

	public Element getCurrentValue()
	{
		return null;
	}

	public abstract void getUpdatedSettings(Hashtable inUseSubParams, HashMap updatedValues);

	public boolean isInitialized()
	{
		return _initialized;
	}

	public void removeListener(ActionListener listener)
	{
		_listeners.remove(listener);
	}

	public void setBackground(Color c)
	{
		super.setBackground(c);
		// Only direct children are updated, and nested components rely on their own overrides.
		for (int i = 0; i < getComponentCount(); i++) getComponent(i).setBackground(c);
	}

	public void setCurrentValue(Element currentValue)
	{
	}

	public void setEnabled(boolean value)
	{
		super.setEnabled(value);
		for (int i = 0; i < getComponentCount(); i++) getComponent(i).setEnabled(value);
	}

	public void setFont(Font f)
	{
		super.setFont(f);
		for (int i = 0; i < getComponentCount(); i++) getComponent(i).setFont(f);
	}

	public void setForeground(Color c)
	{
		super.setForeground(c);
		for (int i = 0; i < getComponentCount(); i++) getComponent(i).setForeground(c);
	}

  protected void onSetAccessibleName(String accessibleName)
	{
	}

	protected Control()
	{
		super(null);
		// A left-aligned FlowLayout with zero gaps lays the children edge to edge.
		setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
		setBackground(Color.white);
		putClientProperty("Editable", new Boolean(false));
	}

	protected Control(OutputConduit conduit)
	{
		super(conduit);
	}

	protected Control(String target, String subParam)
	{
		this();
		_target = target;
		_subParam = subParam;
		putClientProperty("Editable", new Boolean(true));
	}

  // Forwards accessible name changes to the owning control.
  protected class AccessibleControl extends JPanel.AccessibleJPanel
  {
    public void setAccessibleName(String name)
    {
      // The name is stored first, so the hook sees the updated accessible name.
      super.setAccessibleName(name);
      onSetAccessibleName(name);
    }
  }
}
