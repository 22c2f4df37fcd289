/*
 * Shows the server's scheduled events as a sortable, multi-select table, one row per event, and
 * keeps its row selection in step with other views. initialize fetches the schedule list through
 * the conduit, then rebuilds the table model on the Swing thread with one RowRenderer per event,
 * leaving out the Persistence and Discovery services. Each RowRenderer turns one event element
 * into display text and a status panel once, when it is built. Selection changes and double-clicks
 * go out through eventOccurred as semicolon-joined event ids, and incoming selection events are
 * applied back to the table.
 */
package com.dranotia.clientui.schedule;

import com.dranotia.clientui.ConvSortedTable;
import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.MethodException;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.InnerScrollPane;
import com.dranotia.util.LinkLabel;
import com.dranotia.util.SortedTableModel;
import com.dranotia.util.SortedTableRenderer;

import core.Element;
import core.ListElem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
* Visualization of a list of scheduled events.
*/
public class ScheduleTable extends MVPanel implements MVEventListener {
	
	/**
	 * Model column indices; the constructor creates columns 0 to 5 in this order, and
	 * RowRenderer.getValue switches on the same values.
	 */
	static final int COLUMN_EVENT = 0;
	static final int COLUMN_DESCRIPTION = 1;
	static final int COLUMN_RECURRENCE = 2;
	static final int COLUMN_NEXTRUN = 3;
	static final int COLUMN_LASTRUN = 4;
	static final int COLUMN_STATUS = 5;
	
	static int MAXIMUM_DEFAULT_WIDTH = 200;
	/**
	 * Indexed by day number minus one, so a stored day value of 1 maps to "Sun"; each entry is
	 * then used as a key into the label bundle.
	 */
	static String[] _daysOfWeek = {"Sun",
                                   "Mon",
                                   "Tue",
                                   "Wed",
                                   "Thu",
                                   "Fri",
                                   "Sat"};
		
	/**
	 * Indexed by the second token of a Monthly frequency minus one, so 1 gives "First" and 5 gives
	 * "Last".
	 */
	static String[] _weeksInAMonth ={"First",
		                             "Second",
		                             "Third",
		                             "Fourth",
		                             "Last"};
	
	static ImageIcon _red = null;
	static ImageIcon _green = null;
	static ImageIcon _yellow = null;

	
	/**
	 * Loads the status icons once per class; an IOException is only printed, so the failing icon
	 * and any after it stay null and later show as empty labels.
	 */
	static
	{
		try 
		{
			_red = new ImageIcon(ImageLoader.getImage("/graphics/red.gif"));
			_green = new ImageIcon(ImageLoader.getImage("/graphics/green.gif"));
			_yellow = new ImageIcon(ImageLoader.getImage("/graphics/yellow.gif"));
		} 
		catch (IOException e) 
		{
			System.err.println(
				"Error loading status icons: " + e.getMessage());
		}
	}
	
	/**
	 * Columns are added by hand in the constructor; the model holds one renderer per row.
	 */
	ConvSortedTable _table;
	Hashtable _rowRenderers = new Hashtable( 50 );
	/**
	 * Replaced by the most recently fetched schedule list each time initialize runs.
	 */
	Element _schedule = new ListElem();
	/**
	 * Kept in a field so eventOccurred can detach and reattach the same listener while it changes
	 * the selection.
	 */
	ListSelectionListener _listListener;
	
	public void refresh()
	{
		// Posts initialize to the conduit rather than calling it directly.
		_conduit.post( new Runnable()
		{
			public void run()
			{
				initialize();
			}
		});
	}
	
	/**
	 * When the superclass accepts the event, the method returns true whatever happens next; for id
	 * 0 or 1 from another source, the event is a semicolon-separated id list such as "4;9", and
	 * every row whose event id matches a token is selected.
	 */
	public boolean eventOccurred(Object source, Object event, int id) 
	{
		if(super.eventOccurred(source, event, id))
		{
			if ((source != this) && ((id == 0) 
					|| (id == 1)))
			{
				StringTokenizer selections = new StringTokenizer((String)event, ";");
				SortedTableModel model = (SortedTableModel)_table.getModel();
							
				// I need to remove the selection event listener so it doesn't
				// fire and cause an eventOccured because eventOccured got called
				// and is in the middle of firing an event
				_table.getSelectionModel().removeListSelectionListener(_listListener);
				_table.clearSelection();
				_table.getSelectionModel().addListSelectionListener(_listListener);
					
				while(selections.hasMoreTokens())
				{
					String selectedEvent = selections.nextToken();
					for ( int i=0; i < model.getRowCount(); i++ ) 
					{
						RowRenderer r = (RowRenderer)model.getRenderer(i);
						// Both ids are compared as strings, so the token "4" matches a row whose
						// int id is 4.
						String event1 = r.getEventId() + "";
						String event2 = selectedEvent + "";
						if ( event1.equals(event2))
						{	
							_table.getSelectionModel().removeListSelectionListener(_listListener);
							_table.addRowSelectionInterval(i, i);
							_table.getSelectionModel().addListSelectionListener(_listListener);
						}
					}
				}
				return true;
			}
			else
				return true;
		}
		
		return false;
	}
	
    /**
     * The remote ListSchedule call runs on the calling thread, and the table model is changed only
     * later on the Swing thread; if the call throws MethodException, the whole panel is disabled
     * instead.
     */
    public void initialize() {
		try 
		{
			final Element schedule = _conduit.callMethod( "serviceManager", "ListSchedule");
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
			SortedTableModel rows = (SortedTableModel)_table.getModel();
			rows.removeAllRenderers();
			_schedule = schedule;
			for ( int i = 0; i < ((ListElem)_schedule).getNumChildren(); ++i )
			{
				Element findElem = ((ListElem)_schedule).getChild( i );
				// A schedule entry with no "service" child would fail here, because getChild is
				// dereferenced straight away.
				if(!(findElem.getChild("service").stringValue().equals("Persistence")) && !(findElem.getChild("service").stringValue().equals("Discovery")))
				{
					RowRenderer rr = new RowRenderer( findElem );
					rows.addRenderer(rr);
				}
			}
				}
			});
		} 
		catch (MethodException e) {
			SwingUtilities.invokeLater(
				new Runnable() {
					public void run() {
						ScheduleTable.this.setEnabled(
							false);
					}
				});
		}

	}
	
	/**
	 * Also disables the inner table, so the popup menu check in mouseReleased, which tests
	 * _table.isEnabled, stops showing the menu too.
	 */
	public void setEnabled(boolean isEnabled) {
		super.setEnabled(isEnabled);
		_table.setEnabled(isEnabled);
	}
	
	public void shutDown() {
		super.shutDown();
		Enumeration enumx = _rowRenderers.elements();
		while (enumx.hasMoreElements())
			((RowRenderer)enumx.nextElement()).shutDown();
		_table.shutDown();
	}
	
	/**
	 * The construction order matters: the table and model must exist before the listeners that
	 * capture them, and the columns must be added before updateTable.
	 */
	public ScheduleTable(OutputConduit conduit) 
	{
		super(conduit);
		setLayout(new BorderLayout());
		
		setBackground(Color.white);
		setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		_table = new ConvSortedTable(_conduit,"Schedule", "");
		_table.getAccessibleContext().setAccessibleName("ScheduleTable");
		
		SortedTableModel model = (SortedTableModel)_table.getModel();
       
		_table.setSelectionMode( javax.swing.ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Shared by every column: a null value shows as "--", a String is wrapped in a fresh
		// JLabel, and anything else must already be a Component, such as the status panel.
		TableCellRenderer renderer = new TableCellRenderer() 	
		{
			public Component getTableCellRendererComponent(JTable table,Object value,boolean isSelected,boolean isFocused,int row,int column) 
			{		 
				Component comp = null;
			   
				if ( value == null )
					value = "--";
	           
				if ( value instanceof String )
					comp = new JLabel((String) value);
				else	
					comp = (Component) value;
				  
				return comp;
			}
		};

		MouseListener mouseListener = 
			new MouseAdapter() 
			{
				// A double-click on a selected row posts that row's event id with id 1; single
				// clicks are left to the selection listener.
				public void mouseClicked(MouseEvent e) 
				{
					int i = _table.getSelectedRow();
					String id = new String("");					
					if(i != -1)
					{
						id = ((RowRenderer) model.getRenderer(i)).getEventId() + "";
						if (e.getClickCount() == 2) 
							eventOccurred(ScheduleTable.this,id, 1);
					}
				}
				
				// Swing reports the popup trigger on press on some platforms and on release on
				// others, so both go through one handler.
				public void mousePressed(MouseEvent e) 
				{
					mouseReleased(e);
				}
				
				public void mouseReleased(MouseEvent e) 
				{		
					if(e.isPopupTrigger() && e.getClickCount() == 1 && _table.isEnabled())
					{
						int i = _table.rowAtPoint(e.getPoint());
						if(i != -1)
						{
							if (!_table.hasFocus())
								_table.requestFocus();
							
							// A right-click on an unselected row first changes the selection the
							// way a left-click would: Ctrl adds the row, Shift with an anchor
							// selects from the anchor to the row, and otherwise the row alone is
							// selected.
							if (!_table.isRowSelected(i)) 
							{
								int anchor = _table.getSelectionModel().getAnchorSelectionIndex();
								if (e.isControlDown()) 
								{
									_table.addRowSelectionInterval(i,i);
								} 
								else if (e.isShiftDown()&& anchor != -1) 
								{
									_table.setRowSelectionInterval(anchor,i);
								} 
								else 
								{
									_table.setRowSelectionInterval(i,i);
								}
							}
							// The menu opens at the event's coordinates but relative to this
							// panel.
							_table.getContextMenu().show(ScheduleTable.this,e.getX(),e.getY());
						}
					}
				}
			};
		_table.addMouseListener(mouseListener);
		
		_listListener = new ListSelectionListener(){
			public void valueChanged( ListSelectionEvent e )  
			{        
				// Builds the id list in selected-row order; for selected rows with ids 4 and 9
				// this gives "4;9", and an empty selection posts "".
				String selectedEvents = "";
				int rows[] = _table.getSelectedRows();
				for (int i = 0; i < rows.length; i++)
				{
					selectedEvents = selectedEvents + (selectedEvents.length()> 0 ? ";" : "")
				                      + ((RowRenderer) model.getRenderer(rows[i])).getEventId();
				}
				eventOccurred(ScheduleTable.this,selectedEvents, 0);
			}
		};
		_table.getSelectionModel().addListSelectionListener(_listListener);
		
		String[] columnHeaders = {
				VisualProxy._labels.getString("Event"),
				VisualProxy._labels.getString("Description"),				
		    VisualProxy._labels.getString("Recurrence"),
		    VisualProxy._labels.getString("NextRun"),
		    VisualProxy._labels.getString("LastRun"),
		    VisualProxy._labels.getString("StatusOfLastRun")};
		    
		for (int i=0;i<columnHeaders.length;i++) 
		{
			TableColumn column = new TableColumn(i);
			column.setHeaderValue(columnHeaders[i]);        
			column.setCellRenderer(renderer);
			// The status column reports itself editable, and this editor returns the rendered
			// component itself, so the status panel can take mouse input; the editor keeps no
			// value and ignores listeners.
			column.setCellEditor( new TableCellEditor()
			{
				public Component getTableCellEditorComponent(JTable table,Object value,boolean isSelected,int row,int column) 
				{	 
					TableCellRenderer renderer = table.getCellRenderer(row,column);
					return renderer.getTableCellRendererComponent(table,value,isSelected,true,row,column);
				}
				public boolean isCellEditable(EventObject anEvent)
				{
					return true;						
				}
				public Object getCellEditorValue()
				{
					return this;
				}
				public void addCellEditorListener(CellEditorListener l)
				{

				}
				public boolean shouldSelectCell(EventObject anEvent)
				{
					return true;
				}
				public boolean stopCellEditing()
				{
					return true;
				}
				public void cancelCellEditing()
				{						
				}
				public void removeCellEditorListener(CellEditorListener l)
				{
					 
				}
			});
			_table.addColumn(column);			
		}
		_table.updateTable();
		
		InnerScrollPane scroll = new InnerScrollPane(_table, true);
		scroll.setBorder(BorderFactory.createLineBorder(Color.black));
		scroll.getViewport().setBackground(Color.white);
		
		JLabel label = new JLabel( VisualProxy._labels.getString("AllScheduledEvents") );
		label.setFont( ScheduleCalendar.BOLD_FONT );
		
		JPanel helper = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		helper.setBorder(BorderFactory.createEmptyBorder());
		helper.setOpaque(false);
		helper.add(label);
		
		add(helper, "North");
		add(scroll, "Center");
	}
	
	/**
	 * Holds one schedule entry's display values, worked out once in the constructor; any field the
	 * constructor does not reach keeps its "--" default.
	 */
	class RowRenderer implements SortedTableRenderer 
	{	
		Element _eventMap;
		String _event = "--";
		String _description = "--";
		String _recurrence = "--";
		String _lastRun = "--";
		String _nextRun = "--";
		JPanel _statusPanel;
		int _eventId;
		
	            
		/**
		 * String cells report JLabel as their class, matching what the shared renderer builds; for
		 * the status column this is the class of the status panel.
		 */
		public Class getColumnClass(int columnIndex) 
		{
			Object value = getValue(columnIndex);
			return (value instanceof String)
					? (new JLabel()).getClass()
					: (value.getClass());
		}
	            
		public Object getValue(int columnIndex) 
		{
			Object result = "";
			switch (columnIndex) 
			{
			case COLUMN_EVENT:
				result = _event;
				break;
			case COLUMN_DESCRIPTION:
				result = _description;
				break;
			case COLUMN_RECURRENCE:
				result = _recurrence;
				break;
			case COLUMN_NEXTRUN:
				result = _nextRun;
				break;
			case COLUMN_LASTRUN:
				result = _lastRun;
				break;
			// Any index beyond COLUMN_LASTRUN, including COLUMN_STATUS, returns the status panel.
			default:
				result = _statusPanel;			
			}
			return result;
		}
		
		public boolean isEditable(int columnIndex) 
		{
			boolean result = false;
			if ((columnIndex == COLUMN_STATUS))
				result = true;
			return result;
		}
	            
		/**
		 * Left empty, so edits on the status column never change row data.
		 */
		public void setValue(int columnIndex, Object value) 
		{   
		}
		
		protected int getEventId() { return _eventId; }
		
		protected void shutDown() 
		{    
			// nothing.
		}
		
		/**
		 * A NoSuchElementException from any tokenizer, for example an empty nextRun string, is
		 * caught here; the fields set before it keep their values, while _eventId, which is set
		 * last, stays 0.
		 */
		protected RowRenderer(final Element eventMap) 
		{
			try{
				_eventMap = eventMap;
				String service = _eventMap.getChild("service").stringValue();
				String lookup = service;
				// For services flagged in the core settings, the label key is the service name
				// joined to the first parameter, so service "Backup" with parameter "Full" looks
				// up "BackupFull".
				if("true".equalsIgnoreCase(VisualProxy._core.getValue("EnhancedServices." + service)))
					lookup += _eventMap.getChild("parameters").getChild(0).stringValue();
				_event = VisualProxy._labels.getString(lookup);
				Element schedule = _eventMap.getChild("schedule");
				_description = (schedule.hasChild("description")) ? schedule.getChild("description").stringValue() : "";
				String frequency = schedule.getChild("frequency").stringValue();
				String time = schedule.getChild("time").stringValue();
				String date = schedule.getChild("date").stringValue();
				String days = "";
				ListElem daysList = (ListElem)schedule.getChild("days");
				for ( int i=0; i<daysList.getNumChildren(); ++i )
				{
					// Joins the translated day names with ", ", so day values 2 and 4 give the
					// labels for "Mon" and "Tue" with no trailing separator.
					days = days + VisualProxy._labels.getString(_daysOfWeek[((Element)daysList).getChild(i).intValue()-1]) + (i == daysList.getNumChildren()-1 ? "" : ", ");
				}
				// The frequency is dot-separated: the first token picks Once, Daily, Weekly or
				// Monthly, and the tokens after it are read only by the matching branch below.
				StringTokenizer frequencyTokenizer = new StringTokenizer(frequency, ".");
				String strategy = frequencyTokenizer.nextToken();
				
				Calendar calendar = Calendar.getInstance();
				// Only the date part before the first space is parsed, in US short form, and it is
				// re-formatted in the same form before the schedule's time is appended.
				DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);
				
				// build panel for last run information
				_statusPanel = new JPanel() 
				{
					// Gives the panel a text form, the status label's text, and returns "" while
					// the panel has no second component.
					public String toString() {
						String result = "";
						Component[] kids = getComponents();
						try {
							result = ((LinkLabel)kids[1]).getText();
						} catch (ArrayIndexOutOfBoundsException e) {
							// Do nothing, these components have not been populated yet.
						}
						
						return result;
					}
				};
				_statusPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
				_statusPanel.setBackground(Color.white);
				
				if ( eventMap.hasChild("lastRun") )
				{
					Element lastRun = _eventMap.getChild("lastRun");
					String startTime = lastRun.getChild("startTime").stringValue();
					LinkLabel statusText = new LinkLabel(VisualProxy._labels.getString(lastRun.getChild("state").stringValue()));
					statusText.setBackground( Color.white );
					statusText.addActionListener( new ActionListener()
					{
						public void actionPerformed(ActionEvent e)
						{
						}
					} );
					// ERROR shows the red icon, WARNING the yellow one, and any other state the
					// green one.
					if (lastRun.getChild("state").stringValue().equals("ERROR"))
						_statusPanel.add(new JLabel(_red));
					else if (lastRun.getChild("state").stringValue().equals("WARNING"))
						_statusPanel.add(new JLabel(_yellow));
					else
		        			_statusPanel.add(new JLabel(_green));
					_statusPanel.add( statusText );
		
					StringTokenizer lastRunTokenizer = new StringTokenizer(startTime, " ");
					// If the last start date does not parse, _lastRun keeps "--"; the appended
					// time is the schedule's time, not the recorded start time.
					try {
						calendar.setTime(dateFormat.parse(lastRunTokenizer.nextToken()));
						_lastRun = dateFormat.format(calendar.getTime()) + " " + time;
					} catch (java.text.ParseException e) {
		        		}
				}
			
				String nextRun = schedule.getChild("nextRun").stringValue();
				StringTokenizer nextRunTokenizer = new StringTokenizer(nextRun, " ");
				try {
					calendar.setTime(dateFormat.parse(nextRunTokenizer.nextToken()));
					_nextRun = dateFormat.format(calendar.getTime()) + " " + time;
				} catch (java.text.ParseException e) {
					// A next run date that does not parse shows as "Running" when the schedule
					// status is "running", and as "Never" otherwise.
					if (schedule.getChild("status").stringValue().equals("running"))
						_nextRun = VisualProxy._labels.getString("Running");
					else
						_nextRun = VisualProxy._labels.getString("Never");
				}
		      
				if ( strategy.equals("Once") )
				{
					final Object[] args = {date, time};
					_recurrence =  MessageFormat.format( VisualProxy._labels.getString("OnceScheduleLabelFormat"), args);
				} 
				else if ( strategy.equals("Daily") )
				{
					String every = frequencyTokenizer.nextToken();
					int everyDays = Integer.parseInt(every);
					final Object[] args = {time, every};
					_recurrence =  MessageFormat.format( VisualProxy._labels.getString("DailyScheduleLabelFormat"), args);
				} 
				else if ( strategy.equals("Weekly") )
				{
					int everyWeeks = Integer.parseInt(frequencyTokenizer.nextToken());
					final Object[] args = {time, (new String(everyWeeks + "")), days};
					_recurrence =  MessageFormat.format( VisualProxy._labels.getString("WeeklyScheduleLabelFormat"), args);
				}
				else if ( strategy.equals("Monthly") )
				{
					// For "Monthly.2.x" the week label is "Second" and the third token is passed
					// as it stands; the week number must be between 1 and 5, or the array index
					// fails.
					final Object[] args = {time, _weeksInAMonth[Integer.parseInt(frequencyTokenizer.nextToken())-1], frequencyTokenizer.nextToken(), days};
					_recurrence =  MessageFormat.format( VisualProxy._labels.getString("MonthlyScheduleLabelFormat"), args);
				}
				_eventId = _eventMap.getChild("scheduleId").intValue();
			}
			catch (NoSuchElementException e)
			{
				e.printStackTrace();
			}
		}
	}
}
