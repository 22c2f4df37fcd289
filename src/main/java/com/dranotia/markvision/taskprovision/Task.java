package com.dranotia.markvision.taskprovision;

import java.util.Hashtable;

import javax.swing.ImageIcon;

/**
 * A task identified by its id, with a title, an icon and an accessibility flag.
 */

public class Task extends Hashtable
{
    protected String    _id;
    protected String    _title;
    protected boolean   _accessible;
    protected ImageIcon _icon;

    /**
     * Identity is the id alone, matching hashCode, so tasks with equal ids share one provider
     * entry. Anything that is not a Task, or a null id, compares unequal.
     */
    public boolean equals( Object obj )
    {
        try
        {
            return _id.equals(((Task)obj).getId());
        }
        catch ( Exception e )
        {
            return false;
        }
    }
    public ImageIcon getIcon()
    {  return _icon; }
    public String getId()
    {   return _id; }
    public String getTitle()
    {   return _title;  }
    /**
     * Throws NullPointerException for a null id, so such a Task cannot be a key in the provider
     * table.
     */
    public int hashCode()
    {   return _id.hashCode(); }
    public boolean isAccessible()
    {   return _accessible; }
    /** The text shown for the task in lists: its title. */
    public String getLabel()
    {   return _title;  }
    /** A task can be used only while the user may open it. */
    public boolean isEnabled()
    {   return _accessible; }
    /**
     * Opens the task through the client's task launcher.
     */
    public void launch() throws TaskProvisionException, TaskProvisionInvalidInputException, TaskProvisionDeviceMissingException
    {
        if (!TaskLaunchManager.getTaskLauncher().launchTask(_id))
            throw new TaskProvisionException(_id, _title, javax.swing.JOptionPane.ERROR_MESSAGE);
    }
    public String toString()
    {   return _title;  }

    protected void setAccessible( boolean b )
    {   _accessible = b;    }
    protected void setTitle( String title )
    {   _title = title; }

    public Task( String id, String title, ImageIcon icon, boolean accessible )
    {
        _id = id;
        _title = title;
        _icon = icon;
        _accessible = accessible;
    }
}
