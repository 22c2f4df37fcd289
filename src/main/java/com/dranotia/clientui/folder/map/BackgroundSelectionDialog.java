/*
 * Lets the user pick a map folder's background from the pictures stored under Maps in the server's
 * file store, add local pictures to that store, or delete one. The constructor builds a modal
 * dialog whose sorted list starts with the none entry, then posts LoadBackgrounds to the conduit.
 * LoadBackgrounds fetches the directory listing and fills and selects the list through
 * invokeLater. Browse and Remove each raise a busy event and a wait cursor before their server
 * work, and end with a not-busy event and the default cursor. onOk sets the flag that okPressed
 * reports; getBackgroundGraphic gives the chosen path.
 */
package com.dranotia.clientui.folder.map;

import com.dranotia.clientui.GetDataException;
import com.dranotia.clientui.MVEventHandler;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVEventSource;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.SetDataAdapter;
import com.dranotia.util.FileStore;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;
import com.dranotia.util.SortedListModel;
import core.ElementIterator;

import core.ListElem;
import core.StringElem;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileFilter;

class BackgroundSelectionDialog extends JDialog implements ListSelectionListener, MVEventSource
{
	/**
	 * Shared label resource; the nested classes also read it through the class.
	 */
	public static LabelResource      _labels                 = LabelResourceManager.getLabelResource("Label");
	/**
	 * Directory prefix of stored backgrounds; getBackgroundGraphic adds it plus "/", and onRemove
	 * and LoadBackgrounds strip length + 1 characters to get the bare name back, e.g.
	 * "Maps/plan.gif" gives "plan.gif".
	 */
	static String                    MAP_LOCATION            = "Maps";
	/**
	 * List entry meaning no background, "<" + the localized None + ">"; getBackgroundGraphic maps
	 * it to "".
	 */
	static String                    BACKGROUND_NONE         =
		"<" + LabelResourceManager.getLabelResource("Label").getString("None") + ">";

	String                           _folder;
	OutputConduit                    _conduit;

	JList                            _list                   = new JList(new SortedListModel());
	JButton                          _okButton;
	JButton                          _removeButton;

	/**
	 * Set only by onOk; Cancel and closing the window leave it false.
	 */
	boolean                          _okPressed              = false;

	/**
	 * Background in effect when the dialog opened, as a full "Maps/<name>" path or "" for none; it
	 * is compared with the selection to enable OK and used by LoadBackgrounds for the first
	 * selection.
	 */
	String                           _background;

	/**
	 * Events raised by the dialog and listener registrations both go through this one handler.
	 */
	MVEventHandler                   _handler                = new MVEventHandler();

	public boolean eventOccurred(Object source, Object eventValue, int eventId)
	{
		return _handler.eventOccurred(source, eventValue, eventId);
	}

	public void registerForEvent(int eventId, MVEventListener listener)
	{
		_handler.registerForEvent(eventId, listener);
	}

	public void unregisterForEvent(int eventId, MVEventListener listener)
	{
		_handler.unregisterForEvent(eventId, listener);
	}

	/**
	 * OK is enabled only when the selection differs from the opening background; Remove also needs
	 * a non-empty path, so it never applies to none or to an empty selection. E.g. with
	 * _background "Maps/a.gif", selecting none gives "", so OK is on and Remove off; selecting
	 * a.gif again turns both off.
	 */
	public void valueChanged(ListSelectionEvent event)
	{
		if (!getBackgroundGraphic().equals(_background))
		{
			_okButton.setEnabled(true);
			if (getBackgroundGraphic().length() > 0)
			{
				_removeButton.setEnabled(true);
			}
			else
			{
				_removeButton.setEnabled(false);
			}
		}
		else
		{
			_okButton.setEnabled(false);
			_removeButton.setEnabled(false);
		}
	}

	/**
	 * No selection and the none entry both give "", so callers cannot tell them apart.
	 */
	protected String getBackgroundGraphic()
	{
		if (_list.getSelectedValue() != null)
		{
			return _list.getSelectedValue().equals(BACKGROUND_NONE)
				? ""
				:
				   MAP_LOCATION + "/" + ((String) _list.getSelectedValue());
		}
		else
		{
			return "";
		}
	}

	protected boolean okPressed()
	{
		return _okPressed;
	}

	/**
	 * The chooser starts in the directory saved under LocalSettings.MapDirectory, and on approval
	 * that setting is rewritten with the chooser's current directory even when no file is
	 * selected.
	 */
	protected void onBrowse()
	{
		LabelResourceManager.getLabelResource("Label");
		JFileChooser chooser = new JFileChooser();
		try
		{
			chooser.setCurrentDirectory(new File(_conduit.getData("LocalSettings.MapDirectory")
				.stringValue()));
		}
		catch (GetDataException e)
		{
			// no stored directory; keep the chooser's default
		}
		chooser.setDialogTitle(_labels.getString("NewBackground"));
		PictureFileFilter filter = new PictureFileFilter(this);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setMultiSelectionEnabled(true);
		chooser.addChoosableFileFilter(filter);
		chooser.setFileFilter(filter);
		// Leaves the picture filter as the only choice.
		chooser.removeChoosableFileFilter(chooser.getAcceptAllFileFilter());
		if (chooser.showDialog(this, _labels.getString("Create")) ==
			JFileChooser.APPROVE_OPTION)
		{
			Hashtable data = new Hashtable(1);
			data.put(
				"LocalSettings.MapDirectory",
				new StringElem(chooser.getCurrentDirectory().getPath()));
			_conduit.setData(data, new SetDataAdapter());
			File[] files = chooser.getSelectedFiles();
			// Busy is raised only when CopyPictures will run, since CopyPictures is what ends it.
			if (files.length > 0)
			{
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				eventOccurred(this, new String(), MVEventListener.EVENT_BUSY);
				_conduit.post(new CopyPictures(this, files));
			}
		}
	}

	/**
	 * Reached only while Remove is enabled, i.e. while a real picture is selected, so the path
	 * starts with "Maps/" and the substring yields its bare name. deleteFile is called on the
	 * calling thread; only the list update is queued.
	 */
	protected void onRemove()
	{
		String backgroundGraphic = getBackgroundGraphic();
		if (JOptionPane.showConfirmDialog(
			this,
			MessageFormat
				.format(
					_labels.getString("ConfirmFileRemoval"),
					backgroundGraphic
						.substring(MAP_LOCATION.length() + 1)),
			_labels.getString("Remove"),
			JOptionPane.YES_NO_OPTION,
			JOptionPane.QUESTION_MESSAGE) == JOptionPane.YES_OPTION)
		{
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			eventOccurred(this, new String(), MVEventListener.EVENT_BUSY);
			try
			{
				_conduit.callMethod(
					"fileStore",
					"deleteFile",
					new ListElem().add(new StringElem(backgroundGraphic)));
				eventOccurred(
					this,
					_labels.getString("FileRemoved") + ": " +
						backgroundGraphic
							.substring(MAP_LOCATION.length() + 1),
					MVEventListener.EVENT_STATUSMESSAGE);
				// The selected item is removed and both buttons reset on the event thread, after
				// which the busy state ends.
				SwingUtilities.invokeLater(new Runnable() {
					public void run()
					{
						((SortedListModel) _list.getModel()).removeItem(
							_list.getSelectedValue());
						_list.revalidate();
						_list.repaint();
						_okButton.setEnabled(false);
						_removeButton.setEnabled(false);
						setCursor(Cursor.getDefaultCursor());
						eventOccurred(
							BackgroundSelectionDialog.this,
							new String(),
							MVEventListener.EVENT_NOTBUSY);
					}
				});
			}
			catch (Exception e)
			{
				eventOccurred(
					this,
					_labels.getString("ErrorRemovingFile") + ": " +
						backgroundGraphic,
					MVEventListener.EVENT_ERRORMESSAGE);
				setCursor(Cursor.getDefaultCursor());
				eventOccurred(this, new String(), MVEventListener.EVENT_NOTBUSY);
			}
		}
	}

	protected void onOk()
	{
		_okPressed = true;
		dispose();
	}

	/**
	 * background must be non-null, since LoadBackgrounds calls length() on it.
	 */
	protected BackgroundSelectionDialog(
		JFrame parent,
		OutputConduit conduit,
		String folder,
		String background)
	{
		super(parent);
		_folder = folder;
		_conduit = conduit;
		_background = background;
		LabelResourceManager.getLabelResource("Label");
		setTitle(_labels.getString("SelectBackground"));

		JPanel pane = (JPanel) getContentPane();

		pane.setLayout(new BorderLayout());
		pane.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

		_list.getAccessibleContext().setAccessibleName("BackgroundList");

		_list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_list.addListSelectionListener(this);
		((SortedListModel) _list.getModel()).addItem(BACKGROUND_NONE);
		pane.add(new JScrollPane(_list), BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));

		_okButton = new JButton(_labels.getString("Ok"));
		_okButton.setEnabled(false);
		_okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event)
			{
				onOk();
			}
		});
		buttonPanel.add(_okButton);

		JButton button = new JButton(_labels.getString("Cancel"));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event)
			{
				dispose();
			}
		});
		buttonPanel.add(button);

		_removeButton = new JButton(_labels.getString("Remove"));
		_removeButton.setEnabled(false);
		_removeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event)
			{
				onRemove();
			}
		});
		buttonPanel.add(_removeButton);

		button = new JButton(_labels.getString("Browse..."));
		button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event)
			{
				onBrowse();
			}
		});
		buttonPanel.add(button);

		pane.add(buttonPanel, BorderLayout.SOUTH);

		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		setResizable(false);
		setModal(true);

		pack();

		setLocationRelativeTo(parent);

		// Posted last: filling and selecting the list fires valueChanged, which needs _okButton
		// and _removeButton to exist.
		_conduit.post(new LoadBackgrounds(this));
	}

	/**
	 * Fills the dialog's list with the backgrounds kept in the server's file store (directory Maps)
	 * and selects the folder's current background.
	 */
	static class LoadBackgrounds
	  implements Runnable
	{
	  private final BackgroundSelectionDialog dialog;

	  /**
	   * Asks the file store for the "Maps/" listing and reads its "files" child; any failure
	   * leaves the vector empty.
	   */
	  public void run()
	  {
	    final Vector files = new Vector();
	    try
	    {
	      for (ElementIterator i = dialog._conduit.callMethod("fileStore", "getDirList",
	             new ListElem().add(new StringElem(BackgroundSelectionDialog.MAP_LOCATION + "/")))
	             .getChild("files").iterator(); i.hasNext(); )
	        files.addElement(i.next().stringValue());
	    }
	    catch (Exception e)
	    {
	      // no backgrounds stored yet; only <None> is offered
	    }
	    // Selects the entry matching the opening background, e.g. "Maps/floor.jpg" selects
	    // "floor.jpg" and "" selects none; this matches _background, so OK stays disabled.
	    SwingUtilities.invokeLater(new Runnable() {
	      public void run()
	      {
	        ((com.dranotia.util.SortedListModel)dialog._list.getModel()).addItems(files);
	        dialog._list.setSelectedValue(dialog._background.length() > 0
	          ? dialog._background.substring(BackgroundSelectionDialog.MAP_LOCATION.length() + 1)
	          : BackgroundSelectionDialog.BACKGROUND_NONE, true);
	      }
	    });
	  }

	  LoadBackgrounds(BackgroundSelectionDialog d)
	  {
	    dialog = d;
	  }
	}

	/**
	 * File chooser filter of the background dialog: directories and GIF or JPEG pictures.
	 */
	static class PictureFileFilter
	  extends FileFilter
	{
	  private final BackgroundSelectionDialog dialog;

	  /**
	   * The name is lowercased so ".JPG" also matches; directories are accepted so the chooser can
	   * navigate into them.
	   */
	  public boolean accept(File file)
	  {
	    String name = file.getName().toLowerCase();
	    return file.isDirectory() || name.endsWith(".gif") || name.endsWith(".jpg") || name.endsWith(".jpeg");
	  }

	  public String getDescription()
	  {
	    return "*.gif, *.jpg, *.jpeg";
	  }

	  PictureFileFilter(BackgroundSelectionDialog d)
	  {
	    dialog = d;
	  }
	}

	/**
	 * Copies the chosen pictures into the server's file store (Maps/&lt;file name&gt;) and lists each
	 * one copied; events 7 and 5 tell of each file, 12 ends the busy state begun by onBrowse.
	 */
	static class CopyPictures
	  implements Runnable
	{
	  private final BackgroundSelectionDialog dialog;
	  private final File[] files;

	  /**
	   * Each file is stored as Maps/<its name>; a failed file is reported and the loop goes on
	   * with the next.
	   */
	  public void run()
	  {
	    for (int i = 0; i < files.length; i++)
	    {
	      final String name = files[i].getName();
	      try
	      {
	        new FileStore(dialog._conduit).putFile(files[i], BackgroundSelectionDialog.MAP_LOCATION + "/" + name);
	        dialog.eventOccurred(dialog, BackgroundSelectionDialog._labels.getString("FileAdded") + ": " + name, MVEventListener.EVENT_STATUSMESSAGE);
	        SwingUtilities.invokeLater(new Runnable() {
	          public void run()
	          {
	            SortedListModel model = (SortedListModel)dialog._list.getModel();
	            // A name already listed, e.g. a picture copied again, is not added twice.
	            if (model.getIndexOf(name) < 0)
	              model.addItem(name);
	          }
	        });
	      }
	      catch (Exception e)
	      {
	        dialog.eventOccurred(dialog, BackgroundSelectionDialog._labels.getString("ErrorAddingFile") + ": " + name, MVEventListener.EVENT_ERRORMESSAGE);
	      }
	    }
	    // Queued after each file's list update, so the not-busy event comes after them on the
	    // event thread.
	    SwingUtilities.invokeLater(new Runnable() {
	      public void run()
	      {
	        dialog.setCursor(Cursor.getDefaultCursor());
	        dialog.eventOccurred(dialog, new String(), MVEventListener.EVENT_NOTBUSY);
	      }
	    });
	  }

	  CopyPictures(BackgroundSelectionDialog d, File[] f)
	  {
	    dialog = d;
	    files = f;
	  }
	}
}
