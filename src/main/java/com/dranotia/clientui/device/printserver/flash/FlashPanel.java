/*
 * Builds a Swing panel for picking one firmware file per flash file id for a set of devices,
 * uploading new files to a device file store, removing files, and starting a flash run. The
 * constructor reads the device list from the Target or InitialData parameter. initialize then
 * loads the FlashFiles resource and the supported flash file ids and calls onRefresh, which
 * creates one FileSelectionPanel per flash file id the devices report. Changing a combo box calls
 * broadcastEvent, which enables Start and reports the chosen file names; onFlash observes
 * FlashStatus on each device and sends getRunData to the flash service. State shared across these
 * calls is the semicolon-separated _devices string, the _fileSelectionPanels map keyed by flash
 * file id, and _flashFiles; conduit work is posted through _conduit, and Swing changes go through
 * SwingUtilities.invokeLater.
 */
package com.dranotia.clientui.device.printserver.flash;

import com.dranotia.clientui.EventListener;
import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitException;
import com.dranotia.clientui.RemoveObserverAdapter;
import com.dranotia.clientui.SetDataAdapter;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.schedule.ScheduledService;
import com.dranotia.util.InnerScrollPane;
import com.dranotia.util.SortedComboBoxModel;
import com.dranotia.util.SortedLinkedList;
import com.dranotia.util.TipsButton;

import core.Element;
import core.ElementIterator;
import core.ListElem;
import core.MapElem;
import core.ObjectElem;
import core.ObjectStoreException;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.MissingResourceException;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileFilter;

public class FlashPanel extends MVPanel implements ScheduledService, EventListener {
	
	// use this folder name as the location to store all the uploaded flash files on the device's file systems
	static String FILE_LOCATION = "PrintServerUpdates";
	/**
	 * Placeholder first entry of every file combo box, meaning no file is chosen; isComplete,
	 * selectFile and getFlashInfo all compare the selection against it.
	 */
	static String LABEL_NONE = VisualProxy._labels.getString("NONE");
	
	VisualProxy _flashStatusPanel;
	JPanel _panel = new JPanel();
	/**
	 * Maps a flash file id string to its FileSelectionPanel. A FileSelectionPanel constructor puts
	 * itself in, and removeDevice takes it out when its last device is gone.
	 */
	Hashtable _fileSelectionPanels = new Hashtable(10);
	/**
	 * Device ids joined by ";". onRefresh compares it with the new selection and replaces it only
	 * after that comparison succeeds.
	 */
	String _devices = "";
	
	JButton _flashButton;
	JButton _newFileButton;
	
	/**
	 * nextInt(10) yields 0 to 9. onFlash, onInitialize and onRefresh pass this id to
	 * _conduit.post.
	 */
	int _threadId = new Random(System.currentTimeMillis()).nextInt(10);
	
	/**
	 * List of flash file elements; the code reads flashFileId, displayName and flashFileName from
	 * each, plus optional lastModified and firmwareLevel. onNewFile reloads it after uploads.
	 */
	Element _flashFiles; // {FlashFiles}
	/**
	 * List of elements, each with a flashFileId and an optional description, from the
	 * GetSupportedFlashFileIds rule. It feeds the chooser filters and the panel titles, and a
	 * FileSelectionPanel is only built for an id found here.
	 */
	Element _flashFileIds;
	
	/**
	 * Set only from the InitialData parameter, in the form {data:{device:[flashFileName, ...]}};
	 * onInitialize uses it to preselect files.
	 */
	Element _runData;

	/**
	 * FlashStatus observer callback. The status string is both the label key and the source of the
	 * event type: "Flash update successful" gives 7, either of the two error strings gives 5, and
	 * any other string gives 8. The device name comes from a getName call on the server, and a
	 * failing MethodException drops the message silently. The percentComplete check below runs on
	 * the calling thread, not inside the posted Runnable.
	 */
	public void event(final String server, String stateVar, final Element data)
	{
		_conduit.post(new Runnable()
		{
			public void run()
			{
				try
				{
					String flashStatusString = data.getChild("flashStatusString").stringValue();
					
					// Default type for any status string not matched below.
					int flashStatus = 8;
					if (flashStatusString.equals("Flash update successful"))
						flashStatus = 7;
					else if (flashStatusString.equals("I/O error downloading flash file") ||
							 flashStatusString.equals("Flash file is invalid"))
						flashStatus = 5;
					
					// Message example: label text for the status, then ": ", then the device name
					// returned by getName.
					eventOccurred(FlashPanel.this, VisualProxy._labels.getString(flashStatusString) + ": " + _conduit.callMethod(server, "getName").stringValue(), flashStatus);
				}
				catch (MethodException me) {}
			}
		});
		
		// stop observing FlashStatus when the percentComplete reaches 100
		if (data.getChild("percentComplete").intValue() == 100)
			_conduit.removeObserver(server, "FlashStatus", this, new RemoveObserverAdapter());
	}
	
	/**
	 * Enables the children as well, but Start is enabled only when enabling and at least one panel
	 * has a real file selected. Disabling always turns Start off.
	 */
	public void setEnabled(boolean enable)
	{
		super.setEnabled(enable);
		
		((JComponent)_flashStatusPanel).setEnabled(enable);
		
		Enumeration enu = _fileSelectionPanels.elements();
		while (enu.hasMoreElements())
			((FileSelectionPanel)enu.nextElement()).setEnabled(enable);
		
		if (_flashButton != null)
		{
			if (enable)
			{
				// enable _flashButton if there is a selected file
				boolean selected = false;
				enu = _fileSelectionPanels.elements();
				// The loop stops at the first complete panel, since one is enough.
				while (enu.hasMoreElements() && !selected)
					selected |= ((FileSelectionPanel)enu.nextElement()).isComplete();
				
				_flashButton.setEnabled(selected);
			}
			else
				_flashButton.setEnabled(false);
		}
		
		if (_newFileButton != null)
			_newFileButton.setEnabled(enable);
	}
	
	public void shutDown()
	{
		super.shutDown();
		_flashStatusPanel.shutDown();
	}
	
	/**
	 * Type 0 events come from the FlashStatusPanel, and the constructor registers for them only
	 * when AllowSelection is true. msg is the new device string. These are ignored until
	 * initialize has loaded both _flashFiles and _flashFileIds, and every event is still passed on
	 * to the superclass.
	 */
	public boolean eventOccurred(Object src, Object msg, int type)
	{
		if (type == 0)
		{
			// process device selections from the FlashStatusPanel
			if (!(src instanceof FlashPanel))
			{
				// Passing true makes onRefresh call broadcastEvent once the panels are updated.
				if (_flashFiles != null && _flashFileIds != null)
					onRefresh((String)msg, true);
			}
		}
		
		return super.eventOccurred(src, msg, type);
	}
	
	/**
	 * Example: with a viewport 300 high and a preferred height of 500, this returns true; with a
	 * viewport of 600, it returns false.
	 */
	public boolean getScrollableTracksViewportHeight()
	{
		// track the viewport height when the viewport is smaller than the preferred height
		return (getParent() instanceof JViewport && ((JViewport)getParent()).getHeight() < getPreferredSize().height);
	}
	
	/**
	 * Loads both resources, then replays the device list captured by the constructor. On
	 * OutputConduitException the panel is disabled, because neither resource is available.
	 */
	public void initialize()
	{
		try
		{
			// initialize _flashFiles
			_flashFiles = _conduit.callMethod("Resource", "getResource", new ListElem()
				.add("FlashFiles"));
			
			// initialize _flashFileIds
			_flashFileIds = _conduit.callRule("GetSupportedFlashFileIds");
			
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					// _devices is empty unless Target or InitialData supplied devices.
					if (_devices.length() > 0)
					{
						// _devices is cleared before onRefresh so that every device counts as new
						// in its comparison and gets its flash file ids fetched.
						String devices = _devices;
						_devices = "";
						
						onRefresh(devices, false);
						// Preselects the files from _runData; it does nothing when the panel was
						// opened with Target.
						onInitialize();
					}
				}
			});
		}
		catch (OutputConduitException oce)
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					setEnabled(false);
				}
			});
		}
	}
	
	/**
	 * Recomputes whether any panel has a file selected, enables Start to match, and sends one
	 * COMPLETE or INCOMPLETE event whose message lists the selected base file names.
	 */
	protected void broadcastEvent()
	{
		// broadcast which files have been selected
		
		boolean selected = false;
		Enumeration enu = _fileSelectionPanels.elements();
		while (enu.hasMoreElements() && !selected)
			selected |= ((FileSelectionPanel)enu.nextElement()).isComplete();
		
		if (_flashButton != null)
			_flashButton.setEnabled(selected);
		
		// create a string containing all the filenames selected, set the data for this message
		String selectedFiles = "";
		if (selected)
		{
			Element runData = getRunData();
			
			Element data = runData.getChild("data"); // {device1: {FlashFile}, device2: {FlashFile}, ...}
			
			// Devices are taken in the order of _devices, and only those with an entry in the run
			// data contribute names.
			StringTokenizer tkns = new StringTokenizer(_devices, ";");
			while (tkns.hasMoreTokens())
			{
				String device = tkns.nextToken();
				if (data.hasChild(device))
				{
					for (ElementIterator itr = data.getChild(device).iterator(); itr.hasNext(); )
					{
						String filename = itr.next().stringValue();
						
						// check between window and unix separators for the file name
						int index = filename.indexOf("\\");
						// If the name contains any backslash, the text after the last backslash is
						// kept; otherwise the text after the last slash is kept. With no
						// separator, lastIndexOf returns -1, so the whole name is kept. Example:
						// "C:\fw\a.bin" gives "a.bin" and "/x/b.bin" gives "b.bin".
						if (index != -1)
							filename = filename.substring(filename.lastIndexOf("\\") + 1, filename.length());
						else
							filename = filename.substring(filename.lastIndexOf("/") + 1, filename.length());
						
						// A name is added only if the accumulated text does not already contain
						// it, so a file shared by several devices is listed once.
						if (selectedFiles.indexOf(filename) == -1)
							selectedFiles += filename + ", ";
					}
				}
			}
			
			// Drops the trailing ", "; for example, "a.bin, b.bin, " becomes "a.bin, b.bin".
			if (selectedFiles.length() > 1)
				selectedFiles = selectedFiles.substring(0, selectedFiles.length() - 2);
		}
		
		// When nothing is selected, the message is an empty string and the type is
		// EVENT_INCOMPLETE.
		eventOccurred(this, new String(selectedFiles), selected ? MVEventListener.EVENT_COMPLETE : MVEventListener.EVENT_INCOMPLETE);
	}
	
	/**
	 * Start stays disabled after this until broadcastEvent or setEnabled(true) turns it back on,
	 * so a second click cannot queue another run.
	 */
	protected void onFlash()
	{
		// disable _flashButton
		_flashButton.setEnabled(false);
		
		_conduit.post(_threadId, new Runnable()
		{
			public void run()
			{
				try
				{
					Element runData = getRunData();
					// Observers are added only for devices present in the run data, which means
					// devices with at least one selected file.
					Element data = runData.getChild("data");
					
					// add FlashStatus observers for the selected devices
					StringTokenizer tkns = new StringTokenizer(_devices, ";");
					while (tkns.hasMoreTokens())
					{
						String device = tkns.nextToken();
						if (data.hasChild(device))
							_conduit.addObserver(device, "FlashStatus", FlashPanel.this);
					}
					
					// The status message is sent before the Run call, so it appears even if the
					// call then fails.
					eventOccurred(FlashPanel.this, VisualProxy._labels.getString("StartingFirmwareDownload"), MVEventListener.EVENT_STATUSMESSAGE);
					
					// start the flashing service
					_conduit.callMethod("flashService", "Control", new ListElem()
						.add("Run")
						.add(runData));
				}
				catch (OutputConduitException oce)
				{
					// Observers already added above are left in place when Run fails.
					eventOccurred(FlashPanel.this, VisualProxy._labels.getString("ErrorStartingFirmwareDownload"), MVEventListener.EVENT_ERRORMESSAGE);
				}
			}
		});
	}
	
	/**
	 * Walks every device's file list in _runData, keeps each full flashFileName once, and finds
	 * the first _flashFiles entry with that flashFileName. An entry without that child, or a null
	 * _flashFiles, raises a NullPointerException that is swallowed, and that file is skipped.
	 * Matches are then offered to every panel on the event thread. Because selectFile only fills a
	 * panel still showing LABEL_NONE, the first match per flash file id wins.
	 */
	protected void onInitialize()
	{
		if (_runData != null)
		{
			_conduit.post(_threadId, new Runnable()
			{
				public void run()
				{
					// The capacity is the child count of _runData itself, which holds only "data",
					// and the vector grows by one element at a time.
					final Vector selectedFiles = new Vector(_runData.getNumChildren(), 1);
					LinkedList encounteredFileNames = new LinkedList();
					
					Element data = _runData.getChild("data");

					Enumeration enu = data.getChildNames();
					while (enu.hasMoreElements())
						for (ElementIterator itr = data.getChild((String)enu.nextElement()).iterator(); itr.hasNext(); )
						{
							String file = itr.next().stringValue();
							
							// encounteredFileNames is used to prevent adding multiple instances of the same file
							if (!encounteredFileNames.contains(file))
							{
								encounteredFileNames.add(file);
								
								try
								{
									for (ElementIterator itr1 = _flashFiles.iterator(); itr1.hasNext(); )
									{
										Element flashFile = itr1.next();
										if (flashFile.getChild("flashFileName").stringValue().equals(file))
										{
											selectedFiles.addElement(flashFile);
											break;
										}
									}
								}
								catch (NullPointerException npe) {}
							}
						}
					
					if (selectedFiles.size() > 0)
					{
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								for (Enumeration enu = selectedFiles.elements(); enu.hasMoreElements(); )
								{
									Element flashFile = (Element)enu.nextElement();
									
									for (Enumeration enu1 = _fileSelectionPanels.elements(); enu1.hasMoreElements(); )
										((FileSelectionPanel)enu1.nextElement()).selectFile(flashFile);
								}
							}
						});
						
						String selectedFileNames = "";
						
						// Example with three files: indexes 0 and 1 get ", " appended and the last
						// does not, so no trim is needed, unlike in broadcastEvent.
						for (int i = 0; i < selectedFiles.size(); i++)
						{
							String fileName = ((Element)selectedFiles.elementAt(i)).getChild("flashFileName").stringValue();
							
							// handle the file separator to parse out just the filenames
							int loc = fileName.indexOf("\\");
							if (loc == -1)
								fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length()) + (i < selectedFiles.size()-1 ? ", " : "");
							else
								fileName = fileName.substring(fileName.lastIndexOf("\\") + 1, fileName.length()) + (i < selectedFiles.size()-1 ? ", " : "");
							
							selectedFileNames = selectedFileNames + fileName;
						}
						
						// this here is the anonymous Runnable, so the event source is not the
						// FlashPanel.
						eventOccurred(this, new String(selectedFileNames), MVEventListener.EVENT_COMPLETE);
					}
				}
			});
		}
	}
	
	/**
	 * Shows a multi-select file chooser filtered to the supported flash file ids. On approval it
	 * saves the directory, then uploads each file in chunks through the fileStore transaction
	 * methods, reloads _flashFiles, and selects the uploaded files in the panels whose selection
	 * is still empty.
	 */
	protected void onNewFile()
	{
		final JFileChooser chooser = new JFileChooser();
		try
		{
			// If LocalSettings.FlashDirectory cannot be read, the exception is ignored and the
			// chooser keeps its default directory.
			chooser.setCurrentDirectory(new File(_conduit.getData("LocalSettings.FlashDirectory").stringValue()));
		}
		catch (GetDataException gde) {}
		chooser.setDialogTitle(VisualProxy._labels.getString("NewFile"));
		chooser.setApproveButtonText(VisualProxy._labels.getString("Load"));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(true);
		
		// create a filter for each type of file and a general one for all file types
		final Vector allIds = new Vector(10, 10);
		for (ElementIterator itr = _flashFileIds.iterator(); itr.hasNext(); )
		{
			Element fileIdElement = itr.next();
			
			// anything added to the FileFilter inner class needs to be declared final to be accessed
			final String fileId = fileIdElement.getChild("flashFileId").stringValue().toLowerCase();
			// Example: id "bin" with description "Firmware" gives "Firmware (*.bin)"; without a
			// description it gives "(*.bin)".
			final String description = (fileIdElement.hasChild("description") ? fileIdElement.getChild("description").stringValue() + " " : "") + "(*." + fileId + ")";
			
			chooser.addChoosableFileFilter(new FileFilter()
			{
				public boolean accept(File f)
				{
					return (f.isDirectory() || f.getName().toLowerCase().endsWith(fileId));
				}
				
				public String getDescription()
				{
					return description;
				}
			});
			
			allIds.addElement(fileId);
		}
		
		// The combined filter accepts directories and any file whose lowercased name ends with one
		// of the ids collected in allIds.
		chooser.addChoosableFileFilter(new FileFilter()
		{
			public boolean accept(File f)
			{
				if(f.isDirectory())
					return true;
				
				String name = f.getName().toLowerCase();
				for (Enumeration enu = allIds.elements(); enu.hasMoreElements(); )
					if (name.endsWith((String)enu.nextElement()))
						return true;
				
				return false;
			}
			
			public String getDescription()
			{
				return VisualProxy._labels.getString("AllFlashFiles");
			}
		});
		// Removing the accept-all filter leaves only the flash file filters to choose from.
		chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
		
		// The dialog's parent is the nearest enclosing Frame found by the ancestor lookup.
		if (chooser.showDialog((Frame)SwingUtilities.getAncestorOfClass(Frame.class, this), VisualProxy._labels.getString("Load")) == JFileChooser.APPROVE_OPTION)
		{
			// save the current directory
			Hashtable data = new Hashtable(1);
			// The directory is saved before uploading, so it is kept even if every upload fails.
			data.put("LocalSettings.FlashDirectory", new StringElem(chooser.getCurrentDirectory().getPath()));
			_conduit.setData(data, new SetDataAdapter());

			final File[] selectedFiles = chooser.getSelectedFiles();
			if (selectedFiles.length > 0)
			{
				// BUSY is paired with the NOTBUSY at the end of the posted Runnable, which is sent
				// whatever happens to individual files.
				eventOccurred(this, new String(), MVEventListener.EVENT_BUSY);
				
				_conduit.post(new Runnable()
				{
					public void run()
					{
						// Holds the base names of files that uploaded without an exception; they
						// are later matched against each flash file's displayName.
						LinkedList uploadedFiles = new LinkedList();
						for (int i = 0; i < selectedFiles.length; i++)
						{
							try
							{
								eventOccurred(FlashPanel.this, VisualProxy._labels.getString("UploadingFile") + ": " + selectedFiles[i].getName(), MVEventListener.EVENT_STATUSMESSAGE);
								
								// upload the file to the device in chunks of transferSize bytes
								
								FileInputStream fis = new FileInputStream(selectedFiles[i]);
								
								MapElem fileElem = new MapElem();
								// The remote path is FILE_LOCATION plus the local base name;
								// onRemove deletes under the same prefix.
								fileElem.addChild("fileName", new StringElem(FILE_LOCATION + "/" + selectedFiles[i].getName()));
								
								// The transaction reply supplies the transactionId to quote in
								// each putNext call and the chunk size as transferSize.
								Element transaction = _conduit.callMethod("fileStore", "startPutTransaction", new ListElem()
									.add(fileElem));
								
								Element transactionId = transaction.getChild("transactionId");
								int transferSize = transaction.getChild("transferSize").intValue();
								long fileSize = selectedFiles[i].length();
								
								byte[] fileData = null;
								MapElem putElem = null;
								// Each pass sends min(transferSize, remaining) bytes. Example:
								// fileSize 2500 and transferSize 1000 send chunks of 1000, 1000
								// and 500. An empty file sends no putNext calls.
								for (long num = 0l; num < fileSize; num += transferSize)
								{
									fileData = new byte[Math.min(transferSize, (int)(fileSize - num))];
									
									fis.read(fileData);
									
									putElem = new MapElem();
									putElem.addChild("transactionId", transactionId);
									putElem.addChild("data", new ObjectElem(fileData));
									
									_conduit.callMethod("fileStore", "putNext", new ListElem()
										.add(putElem));
								}
								
								fis.close();
								
								uploadedFiles.add(selectedFiles[i].getName());
								
								eventOccurred(FlashPanel.this, VisualProxy._labels.getString("FinishedUploadingFile") + ": " + selectedFiles[i].getName(), MVEventListener.EVENT_STATUSMESSAGE);
							}
							catch (Exception e)
							{
								eventOccurred(FlashPanel.this, VisualProxy._labels.getString("ErrorUploadingFiles") + ": " + selectedFiles[i].getName(), MVEventListener.EVENT_ERRORMESSAGE);
							}
						}
						
						try
						{
							// update _flashFiles and all the selection panels
							_flashFiles = _conduit.callMethod("Resource", "getResource", new ListElem()
								.add("FlashFiles"));

							for (Enumeration enu = _fileSelectionPanels.elements(); enu.hasMoreElements(); )
								((FileSelectionPanel)enu.nextElement()).updateFiles();
							
							// select all the files that were uploaded
							for (ElementIterator itr = _flashFiles.iterator(); itr.hasNext(); )
							{
								Element flashFile = itr.next();
								if (uploadedFiles.contains(flashFile.getChild("displayName").stringValue()))
									for (Enumeration enu = _fileSelectionPanels.elements(); enu.hasMoreElements(); )
										if (((FileSelectionPanel)enu.nextElement()).selectFile(flashFile))
										{
											SwingUtilities.invokeLater(new Runnable()
											{
												public void run()
												{
													broadcastEvent();
												}
											});
										}
							}
						}
						catch (MethodException me)
						{
							SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									setEnabled(false);
								}
							});
						}
						
						eventOccurred(FlashPanel.this, new String(), MVEventListener.EVENT_NOTBUSY);
					}
				});
			}
		}
	}
	
	/**
	 * Applies a new device selection. Devices dropped from the string are removed from every
	 * panel, and panels left without devices are unregistered. For devices not yet known,
	 * "<device>.flashFileIds" is fetched in one getData call, and each device is added to the
	 * panel for each id it reports, creating panels as needed. When panels were added or removed,
	 * _panel is rebuilt on the event thread. Presence checks use indexOf on the joined strings.
	 */
	protected void onRefresh(final String devices, final boolean broadcast)
	{
		_conduit.post(_threadId, new Runnable()
		{
			public void run()
			{
				try
				{
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							// The status panel is refreshed with the new devices before the
							// comparison below runs.
							_flashStatusPanel.refresh(devices);
						}
					});
					
					// if the selection panels need to be rebuilt call SwingUtilities.invokeLater with this flag
					boolean rebuild = false;
					
					// remove the devices that are no longer selected
					StringTokenizer tkns = new StringTokenizer(_devices, ";");
					while (tkns.hasMoreTokens())
					{
						String device = tkns.nextToken();
						if (devices.indexOf(device) == -1)
							for (Enumeration enu = _fileSelectionPanels.elements(); enu.hasMoreElements(); )
								rebuild |= ((FileSelectionPanel)enu.nextElement()).removeDevice(device);
					}
					
					
					// get the supported flash ids on each new device
					StringTokenizer deviceTokens = new StringTokenizer(devices, ";");
					// The initial capacity is the number of new device tokens, and the vector
					// grows by one element at a time.
					Vector uuidDotFlashFileIds = new Vector(deviceTokens.countTokens(), 1);
					while (deviceTokens.hasMoreTokens())
					{
						String device = deviceTokens.nextToken();
						if (_devices.indexOf(device) == -1)
							uuidDotFlashFileIds.addElement(device + ".flashFileIds");
					}
					
					// now add devices to the appropriate FileSelectionPanel
					if (uuidDotFlashFileIds.size() > 0)
					{
						// get flash file ids from each device
						Hashtable flashFileIds = _conduit.getData(uuidDotFlashFileIds);
						
						// add devices to the appropriate FileSelectionPanel
						for (Enumeration enu = flashFileIds.keys(); enu.hasMoreElements(); )
						{
							String uuidDotFlashFileId = (String)enu.nextElement();
							// Strips the suffix: "dev1.flashFileIds" is 17 characters and
							// ".flashFileIds" is 13, so the result is "dev1".
							String device = uuidDotFlashFileId.substring(0, uuidDotFlashFileId.length() - ".flashFileIds".length());
							
							for (ElementIterator itr = ((Element)flashFileIds.get(uuidDotFlashFileId)).iterator(); itr.hasNext(); )
							{
								String flashFileId = itr.next().getChild("flashFileId").stringValue();
								
								// try to add a new FileSelectionPanel
								if (!_fileSelectionPanels.containsKey(flashFileId))
								{
									rebuild = true;
									
									try
									{
										// The constructor registers itself in _fileSelectionPanels
										// only if the id is listed in _flashFileIds; a missing
										// label resource throws and is only printed.
										new FileSelectionPanel(FlashPanel.this, flashFileId);
									}
									catch (MissingResourceException mre)
									{
										System.out.println("FileSelectionPanel() constructor failed, missing resource, " + mre.toString());
									}
								}
								
								// containsKey is checked again because the constructor above may
								// not have registered a panel.
								if (_fileSelectionPanels.containsKey(flashFileId))
									((FileSelectionPanel)_fileSelectionPanels.get(flashFileId)).addDevice(device);
							}
						}
					}
					
					// populate _panel with _fileSelectionPanels if they need to be rebuilt
					if (rebuild)
					{
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								// clear the old panel
								_panel.removeAll();
								
								// create a new sorted list of FileSelectionPanels and iterate them into _panel
								SortedLinkedList list = new SortedLinkedList();
								for (Enumeration enu = _fileSelectionPanels.elements(); enu.hasMoreElements(); )
									list.add(enu.nextElement());
								
								GridBagConstraints gc = new GridBagConstraints();
								gc.anchor = GridBagConstraints.NORTH;
								gc.fill = GridBagConstraints.HORIZONTAL;
								// Leaves a 2-pixel gap under each panel; the constraints stretch
								// each one across the full width.
								gc.insets = new Insets(0, 0, 2, 0);
								gc.gridx = 0;
								gc.weightx = 1.0d;
								gc.gridy = 0;
								
								for (Iterator itr = list.iterator(); itr.hasNext(); )
								{
									FileSelectionPanel fileSelectionPanel = (FileSelectionPanel)itr.next();
									// Only the last row gets weighty 1.0, so spare height goes
									// below it and, with the NORTH anchor, the panels stay at the
									// top. Example: with three panels, rows 0 and 1 get 0.0 and
									// row 2 gets 1.0.
									gc.weighty = (itr.hasNext() ? 0.0d : 1.0d);
									
									_panel.add(fileSelectionPanel, gc);
									gc.gridy++;
								}
								
								_panel.revalidate();
								_panel.repaint();
							}
						});
					}
					
					// This is reached only after getData succeeds; on GetDataException the old
					// device string is kept and the panel is disabled.
					_devices = devices;
					
					if (broadcast)
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								broadcastEvent();
							}
						});
				}
				catch (GetDataException gde)
				{
					// The exception is printed to standard output before the panel is disabled.
					System.out.println("GetDataException(" + gde.toString() + ")");
					
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							setEnabled(false);
						}
					});
				}
			}
		}, true);
	}
	
	// this returns an Element that contains all the information for the selected flash files
	// the returned Element will be in the format of {data:{uuid1:[filename], uuid2:[filename], etc...}}
	public Element getRunData()
	{
		MapElem data = new MapElem();
		for (Enumeration enu = _fileSelectionPanels.elements(); enu.hasMoreElements(); )
			((FileSelectionPanel)enu.nextElement()).getFlashInfo(data);
		
		MapElem runData = new MapElem();
		runData.addChild("data", data);
		
		return runData;
	}
	
	/**
	 * Target takes precedence over InitialData. With InitialData, the device string is built from
	 * the keys of its data map; for example, keys d1 and d2 give "d1;d2". The Start button is
	 * created unless AllowFlashing is present and false; otherwise _flashButton stays null, which
	 * is why setEnabled and broadcastEvent check it.
	 */
	public FlashPanel(OutputConduit c, Hashtable params)
	{
		super(c, true, false);
		
		if (params.containsKey("Target"))
		{
			_devices = (String)params.get("Target");
		}
		else if (params.containsKey("InitialData"))
		{
			_runData = (Element)params.get("InitialData");
			
			_devices = "";
			for (Enumeration e = _runData.getChild("data").getChildNames(); e.hasMoreElements(); )
				_devices += (_devices.length() > 0 ? ";" : "") + (String)e.nextElement();
		}
		
		setLayout(new BorderLayout());
		
		// build the refresh and info panels
		JPanel topPanel = new JPanel();
		// GridLayout gives the status panel and the file scroll pane equal halves of the height.
		topPanel.setLayout(new GridLayout(2, 1));
		
		// The status panel is requested from the conduit with the same parameters this panel
		// received.
		_flashStatusPanel = _conduit.requestVisualProxy("clientui.device.printserver.flash.FlashStatusPanel", params);
		if (params.containsKey("AllowSelection") && (Boolean)params.get("AllowSelection"))
			_flashStatusPanel.registerForEvent(0, this);
		
		topPanel.add((JComponent)_flashStatusPanel);
		
		// build _panel and a scroll pane to hold it in the center
		_panel.setBackground(Color.white);
		_panel.setBorder(BorderFactory.createEmptyBorder(10, 5, 5, 5));
		_panel.setLayout(new GridBagLayout());
		
		InnerScrollPane scrollPane = new InnerScrollPane(_panel, true);
		scrollPane.setBorder(BorderFactory.createEmptyBorder());
		scrollPane.getViewport().setBackground(Color.white);
		
		
		topPanel.add(scrollPane);
		add(topPanel, BorderLayout.CENTER);
		
		// build the action panel
		JPanel actionPanel = new JPanel();
		actionPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
		actionPanel.setBorder(BorderFactory.createEmptyBorder(10, 0, 0, 0));
		
		// A missing AllowFlashing key counts as allowed.
		if (!params.containsKey("AllowFlashing") || ((Boolean)params.get("AllowFlashing")).booleanValue())
		{
			_flashButton = new JButton(VisualProxy._labels.getString("Start"));
			_flashButton.setEnabled(false);
			_flashButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					onFlash();
				}
			});
			actionPanel.add(_flashButton);
		}
		
		_newFileButton = new JButton(VisualProxy._labels.getString("NewFile"));
		_newFileButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				onNewFile();
			}
		});
		actionPanel.add(_newFileButton);
		
		actionPanel.add(new TipsButton("tips_flash_print_server"));
		
		add(actionPanel, BorderLayout.SOUTH);
	}
	
	/**
	 * One panel per flash file id. It shows a combo box of the display names of the _flashFiles
	 * entries with that id, preceded by LABEL_NONE, and it lists the devices that take this id.
	 * Its SOUTH area switches between _hasFilesPanel and _noFilesPanel. The combo box has two
	 * listeners: one updates the info labels and the Remove button, and this object calls
	 * broadcastEvent.
	 */
	static class FileSelectionPanel extends JPanel implements ActionListener
	{
		/**
		 * The title is returned so the panel renders as its title wherever it is shown as text.
		 */
		public String toString() { return _title; }
		
		final FlashPanel flashPanel;
		
		String _fileId; // displayed in the title panel
		String _title;
		JPanel _hasFilesPanel;
		JPanel _noFilesPanel;
		JComboBox _files;
		JLabel _lastModifiedLabel;
		JLabel _firmwareLabel;
		JButton _removeButton;
		
		LinkedList _devices; // devices under this category
		
		/**
		 * Returns true only when the device list is left empty. The panel then unregisters itself
		 * from the owner's map, and onRefresh rebuilds the layout. Removing a device not in the
		 * list leaves the list unchanged.
		 */
		protected boolean removeDevice(String device)
		{
			_devices.remove(device);
			
			if (_devices.size() == 0)
			{
				flashPanel._fileSelectionPanels.remove(_fileId);
				return true;
			}
			
			return false;
		}
		
		protected void addDevice(String device) { _devices.add(device); }
		
		/**
		 * Selects the file only when its flashFileId matches this panel and nothing is selected
		 * yet. Both listeners are detached for the change, so onFileSelection and broadcastEvent
		 * do not fire; a caller that needs a broadcast must schedule it itself, as onNewFile does.
		 */
		protected boolean selectFile(Element flashFile)
		{
			if (flashFile.getChild("flashFileId").stringValue().equals(_fileId) &&
				((String)_files.getSelectedItem()).equals(LABEL_NONE))
			{
				_files.removeActionListener(this);
				_files.setSelectedItem(flashFile.getChild("displayName").stringValue());
				_files.addActionListener(this);
				
				return true;
			}
			
			return false;
		}
		
		/**
		 * Rebuilds the model from _flashFiles with listeners detached, and keeps the previous
		 * selection if it is still listed; otherwise it selects LABEL_NONE. The constructor calls
		 * it before registering the panel.
		 */
		protected void updateFiles()
		{
			_files.removeActionListener(this);
			
			String selectedItem = (String)_files.getSelectedItem();
			final SortedComboBoxModel model = (SortedComboBoxModel)_files.getModel();
			model.removeAllItems();
			
			model.addItem(LABEL_NONE);
			
			for (ElementIterator itr = flashPanel._flashFiles.iterator(); itr.hasNext(); )
			{
				Element flashFile = itr.next();
				if (flashFile.getChild("flashFileId").stringValue().equals(_fileId))
					model.addItem(flashFile.getChild("displayName").stringValue());
			}
			
			// getIndexOf returns -1 when the old selection has gone, for example after a file was
			// removed on the device.
			_files.setSelectedItem(model.getIndexOf(selectedItem) == -1 ? LABEL_NONE : selectedItem);
			
			_files.addActionListener(this);
			
			SwingUtilities.invokeLater(new Runnable()
			{
				public void run()
				{
					// The title panel was added first and sits at index 0, so index 1 is whichever
					// SOUTH panel is showing; removing it and then adding keeps that order.
					remove(1);
					// A model size above 1 means at least one real file besides LABEL_NONE.
					add(model.getSize() > 1 ? _hasFilesPanel : _noFilesPanel, BorderLayout.SOUTH);
					revalidate();
					repaint();
				}
			});
		}
		
		public void actionPerformed(ActionEvent ae) { flashPanel.broadcastEvent(); }
		
		/**
		 * Updates the date and firmware labels from the first _flashFiles entry matching both this
		 * id and the selected display name. LABEL_NONE or a null selection resets the labels to
		 * "--" and disables Remove.
		 */
		protected void onFileSelection() // a new file has been selected for this flash file id
		{
			String selectedItem = (String)_files.getSelectedItem();
			
			if (selectedItem == null || selectedItem.equals(LABEL_NONE))
			{
				_lastModifiedLabel.setText("--");
				_firmwareLabel.setText("--");
				_removeButton.setEnabled(false);
			}
			else
			{
				for (ElementIterator itr = flashPanel._flashFiles.iterator(); itr.hasNext(); )
				{
					Element flashFile = itr.next();
					if (flashFile.getChild("flashFileId").stringValue().equals(_fileId) &&
						flashFile.getChild("displayName").stringValue().equals(selectedItem))
					{
						// lastModified is read as milliseconds and formatted with the default
						// locale's date format; without it the label shows "--".
						_lastModifiedLabel.setText(flashFile.hasChild("lastModified") ? DateFormat.getDateInstance().format(new Date(flashFile.getChild("lastModified").numberValue().longValue())) : "--");
						// If reading firmwareLevel throws ObjectStoreException, the label shows
						// "--".
						try { _firmwareLabel.setText(flashFile.getChild("firmwareLevel").stringValue()); } catch (ObjectStoreException ose) { _firmwareLabel.setText("--"); }
						_removeButton.setEnabled(true);
						break;
					}
				}
			}
			
			revalidate();
			repaint();
		}
		
		/**
		 * The combo box and Remove button follow the panel's enabled state directly, whatever is
		 * selected.
		 */
		public void setEnabled(boolean enable)
		{
			super.setEnabled(enable);
			
			_files.setEnabled(enable);
			_removeButton.setEnabled(enable);
		}
		
		/**
		 * After a confirmation, deletes FILE_LOCATION + "/" + the selected display name from the
		 * file store. On success the combo box entry is removed and LABEL_NONE is selected on the
		 * event thread, where the cursor is reset and NOTBUSY is sent. On failure an error is
		 * reported and the cursor is reset and NOTBUSY sent right away.
		 */
		protected void onRemove()
		{
			// get the file to remove, return if no file is currently selected
			final String selectedItem = (String)_files.getSelectedItem();
			if (selectedItem == null)
				return;
			
			// MessageFormat receives the selected name as argument 0 of the ConfirmFileRemoval
			// label.
			if (JOptionPane.showConfirmDialog(this, MessageFormat.format(VisualProxy._labels.getString("ConfirmFileRemoval"), new Object[] { selectedItem }), VisualProxy._labels.getString("Remove"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				flashPanel.eventOccurred(this, new String(), MVEventListener.EVENT_BUSY);
				
				// delete the file from the device's file store
				try
				{
					flashPanel._conduit.callMethod("fileStore", "deleteFile", new ListElem()
						.add(new StringElem(FILE_LOCATION + "/" + selectedItem)));
					
					flashPanel.eventOccurred(flashPanel, VisualProxy._labels.getString("FileRemoved") + ": " + selectedItem, MVEventListener.EVENT_STATUSMESSAGE);
					
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							((SortedComboBoxModel)_files.getModel()).removeItem(selectedItem);
							((SortedComboBoxModel)_files.getModel()).setSelectedItem(LABEL_NONE);
							_removeButton.setEnabled(false);
							
							setCursor(Cursor.getDefaultCursor());
							flashPanel.eventOccurred(flashPanel, new String(), MVEventListener.EVENT_NOTBUSY);
						}
					});
				}
				catch (Exception e)
				{
					flashPanel.eventOccurred(flashPanel, VisualProxy._labels.getString("ErrorRemovingFile") + ": " + selectedItem, MVEventListener.EVENT_ERRORMESSAGE);
					
					setCursor(Cursor.getDefaultCursor());
					flashPanel.eventOccurred(flashPanel, new String(), MVEventListener.EVENT_NOTBUSY);
				}
			}
		}
		
		/**
		 * A panel counts as complete whenever its selection is anything other than LABEL_NONE.
		 */
		protected boolean isComplete() { return !((String)_files.getSelectedItem()).equals(LABEL_NONE); }
		
		// get the filenames for the selected files, add them to the Element
		protected void getFlashInfo(MapElem elem)
		{
			String selectedItem = (String)_files.getSelectedItem();
			if (!selectedItem.equals(LABEL_NONE))
				for (ElementIterator itr = flashPanel._flashFiles.iterator(); itr.hasNext(); )
				{
					Element flashFile = itr.next();
					if (flashFile.getChild("flashFileId").stringValue().equals(_fileId) &&
						flashFile.getChild("displayName").stringValue().equals(selectedItem))
					{
						for (Iterator itr1 = _devices.iterator(); itr1.hasNext(); )
						{
							String device = (String)itr1.next();
							if (elem.hasChild(device))
								((ListElem)elem.getChild(device)).add(flashFile.getChild("flashFileName"));
							else
								elem.addChild(device, new ListElem().add(flashFile.getChild("flashFileName")));
						}
						
						break;
					}
				}
		}
		
		/**
		 * Builds the UI and registers in the owner's map only if flashFileId appears in
		 * _flashFileIds; otherwise the object is left partly built and unregistered.
		 * MissingResourceException from a label lookup propagates to onRefresh.
		 */
		protected FileSelectionPanel(FlashPanel panel, String flashFileId) throws MissingResourceException
		{
			flashPanel = panel;
			
			_hasFilesPanel = new JPanel();
			_noFilesPanel = new JPanel();
			_files = new JComboBox(new SortedComboBoxModel());
			_lastModifiedLabel = new JLabel("--");
			_firmwareLabel = new JLabel("--");
			_devices = new LinkedList();
			
			for (ElementIterator itr = flashPanel._flashFileIds.iterator(); itr.hasNext(); )
			{
				Element fileIdElement = itr.next();
				
				if (fileIdElement.getChild("flashFileId").stringValue().equals(flashFileId))
				{
					_fileId = flashFileId;
					
					setBackground(Color.white);
					setLayout(new BorderLayout());
					setBorder(BorderFactory.createLineBorder(Color.lightGray));
					
					
					// title panel
					_title = (fileIdElement.hasChild("description") ? fileIdElement.getChild("description").stringValue() + "  " : "") +
							 "(*." + _fileId + ")";
					
					JPanel titlePanel = new JPanel();
					titlePanel.setLayout(new FlowLayout(FlowLayout.LEFT));
					titlePanel.add(new JLabel(_title));
					
					add(titlePanel, BorderLayout.NORTH);
					
					// no files message panel for when there are no files for this flash file id
					_noFilesPanel.setBackground(Color.white);
					_noFilesPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
					_noFilesPanel.add(new JLabel(VisualProxy._labels.getString("NoRelatedFilesFound")));
					
					add(_noFilesPanel, BorderLayout.SOUTH);
					
					
					// populate the JComboBox for this flash file id
					_hasFilesPanel.setLayout(new GridLayout(1, 2));
					
					JPanel filesLabelPanel = new JPanel();
					filesLabelPanel.setBackground(Color.white);
					filesLabelPanel.setLayout(new FlowLayout(FlowLayout.LEFT));
					filesLabelPanel.add(new JLabel(VisualProxy._labels.getString("DownloadableFiles")));
					
					// add the LABEL_NONE to the SortedComboBoxModel, select it
					((SortedComboBoxModel)_files.getModel()).addItem(LABEL_NONE);
					_files.setSelectedItem(LABEL_NONE);
					_files.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent ae)
						{
							onFileSelection();
						}
					});
					// This object's listener calls broadcastEvent on every selection change,
					// alongside the onFileSelection listener above.
					_files.addActionListener(this);
					filesLabelPanel.add(_files);
					
					_hasFilesPanel.add(filesLabelPanel);
					
					// create the panel to hold the remove button and file info
					JPanel fileInfoPanel = new JPanel();
					fileInfoPanel.setBackground(Color.white);
					fileInfoPanel.setLayout(new GridBagLayout());
					fileInfoPanel.setBorder(BorderFactory.createEmptyBorder(5, 0, 5, 0));
					
					GridBagConstraints gc = new GridBagConstraints();
					gc.anchor = GridBagConstraints.WEST;
					gc.insets = new Insets(0, 0, 0, 10);
					gc.gridy = 0;
					gc.gridx = 0;
					gc.weightx = 0.0d;
					fileInfoPanel.add(new JLabel(VisualProxy._labels.getString("LastModified")), gc);
					gc.gridx++;
					gc.weightx = 1.0d;
					fileInfoPanel.add(_lastModifiedLabel, gc);
					gc.gridy++;
					gc.gridx = 0;
					gc.weightx = 0.0d;
					fileInfoPanel.add(new JLabel(VisualProxy._labels.getString("NewFirmwareLevel")), gc);
					gc.gridx++;
					gc.weightx = 1.0d;
					fileInfoPanel.add(_firmwareLabel, gc);
					
					_removeButton = new JButton(VisualProxy._labels.getString("Remove"));
					// Remove starts disabled; onFileSelection enables it once a real file is
					// chosen.
					_removeButton.setEnabled(false);
					_removeButton.addActionListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent ae)
						{
							onRemove();
						}
					});
					
					gc.gridx++;
					fileInfoPanel.add(_removeButton, gc);
					
					_hasFilesPanel.add(fileInfoPanel);
					
					// Fills the combo box from _flashFiles and puts the right SOUTH panel in place
					// of _noFilesPanel.
					updateFiles();
					
					// Registration happens only after the UI is complete, so onRefresh's
					// containsKey check sees only fully built panels.
					flashPanel._fileSelectionPanels.put(flashFileId, this);
					
					break;
				}
			}
		}
	}
}
