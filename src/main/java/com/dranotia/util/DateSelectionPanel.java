/*
 * Shows a floating month calendar as a grid of day toggle buttons and reports the day the user
 * picks as a short US-format date string. setCalendar rebuilds the month label, the back button
 * state and all 42 cells from _displayedCalendar, and the constructor, setDate, onNext and
 * onPrevious all end by calling it. Clicking a cell stores its date in _selectedDate, disposes the
 * panel and forwards the same event to every registered listener, which then read the result
 * through getSelectedDate.
 */
package com.dranotia.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class DateSelectionPanel
  extends FloatingPanel
  implements ActionListener
{

  static String [] _months = {"January", "February", "March",
                               "April", "May", "June",
                               "July", "August", "September",
                               "October", "November", "December" };

  static Font _boldFont = new Font(UIManager.getFont("Label.font").getName(),
                                   Font.BOLD,
                                   UIManager.getFont("Label.font").getSize());
  static {
    // The icon fields are declared below without initializers, so the values assigned here are
    // kept; if loading fails they stay null and the arrow buttons are built with no icon.
    try
    {
      _backwardIcon = new ImageIcon(ImageLoader.getImage("/graphics/back.gif"));
      _forwardIcon = new ImageIcon(ImageLoader.getImage("/graphics/next.gif"));
    } catch (IOException e) {
      System.err.println("Error loading MarkVisionToolbar icons: " + e.getMessage());
    }
  }
  static ImageIcon _backwardIcon;
  static ImageIcon _forwardIcon;

  Vector _listeners = new Vector(2,2);

  /**
   * Held as a string in df's format rather than as a Date, so cells match it by plain string
   * equality.
   */
  String _selectedDate;

  Calendar _displayedCalendar = Calendar.getInstance();

  JButton _previousButton;

  /**
   * One shared SHORT US formatter produces every cell key and parses every incoming date, so
   * callers must pass dates in this same form.
   */
  static DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);

  /**
   * When true, setCalendar never touches the back button, leaving it enabled so earlier months can
   * be shown.
   */
  boolean _allowPrevious = false;

  JLabel _monthAndYear = new JLabel("", SwingConstants.CENTER);

  JPanel _cellPanel;
  JButton _cancelButton;

  class CalendarCell
    extends JToggleButton
  {
    /**
     * Formatted with df, so it can be compared directly against _selectedDate.
     */
    String _date;

    protected String getDate()
    {
      return _date;
    }

    protected void updateSelection()
    {
      // Only ever selects; it relies on being called on freshly built cells, which start
      // unselected.
      if ((_selectedDate!=null) && (_selectedDate.equals(_date)))
        setSelected(true);
    }

    protected CalendarCell(Calendar c)
    {
      super();
      setPreferredSize(new Dimension(25, 22));
      setMinimumSize(new Dimension(25, 22));
      setBorder(BorderFactory.createLineBorder(Color.lightGray, 1));

      _date = df.format(c.getTime());
      setText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
      // Days from the neighbouring months that pad the six-week grid are drawn in gray.
      setForeground((c.get(Calendar.MONTH) == _displayedCalendar.get(Calendar.MONTH)) ?
                    Color.black : Color.gray);
      Calendar now = Calendar.getInstance();
      // Truncates now to the start of today; c keeps the time of day at which setCalendar ran, so
      // today's cell normally compares after midnight and stays enabled while earlier days are
      // disabled.
      now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH),
              now.get(Calendar.DAY_OF_MONTH), 0,0,0);
      setBackground(now.before(c) ? Color.white : Color.lightGray);
      setEnabled(now.before(c));
      now = Calendar.getInstance();
      // Today's date is shown in bold, whatever the displayed month.
      if (c.get(Calendar.YEAR) == now.get(Calendar.YEAR) &&
          c.get(Calendar.MONTH) == now.get(Calendar.MONTH) &&
          c.get(Calendar.DATE) == now.get(Calendar.DATE))
        setFont(_boldFont);

      // The blue border follows the selection state, so it moves when the button group deselects
      // the previous cell.
      addChangeListener(new ChangeListener() {
        public void stateChanged(ChangeEvent e)
        {
          setBorder( isSelected() ? BorderFactory.createLineBorder(Color.blue,2) :
                     BorderFactory.createLineBorder(Color.lightGray,1));
        }
      });
    }
  }

  public void actionPerformed(ActionEvent e)
  {
    _cancelButton.setText(LabelResourceManager.getLabelResource("Label").getString("Close"));

    // Only calendar cells register this panel as their listener, so the source is always a
    // CalendarCell.
    CalendarCell cell = (CalendarCell)e.getSource();
    // Set before the listeners run so each of them sees the new value through getSelectedDate.
    _selectedDate = cell.getDate();
    dispose();
    Enumeration enumvar = _listeners.elements();
    while (enumvar.hasMoreElements())
    {
      ((ActionListener)enumvar.nextElement()).actionPerformed(e);
    }
  }

  public void addActionListener(ActionListener l)
  {
    _listeners.addElement(l);
  }

  public void addNotify()
  {
		super.addNotify();
    // Focus can only be requested once the component has a native peer, hence after
    // super.addNotify.
    _cancelButton.requestFocus();
  }

  public String getSelectedDate()
  {
    return _selectedDate;
  }

  public void removeActionListener(ActionListener l)
  {
    _listeners.removeElement(l);
  }

  public void setDate(String date)
  {
    _selectedDate = date;
    try {
      // A date that fails to parse is still stored as the selection, but the displayed month stays
      // unchanged.
      _displayedCalendar.setTime(df.parse(date));
    } catch(ParseException e) { }

    setCalendar();
  }

  protected void onNext()
  {
    _displayedCalendar.add(Calendar.MONTH, 1);
    setCalendar();
  }

  protected void onPrevious()
  {
    _displayedCalendar.add(Calendar.MONTH, -1);
    setCalendar();
  }

  private void setCalendar()
  {
    Object [] params = new Object[2];
    params[0] = Integer.toString(_displayedCalendar.get(Calendar.YEAR));
    // _months holds resource keys indexed by Calendar.MONTH, which counts from 0 for January.
    params[1] = LabelResourceManager.getLabelResource("Label").getString(_months[_displayedCalendar.get(Calendar.MONTH)]);
    _monthAndYear.setText(MessageFormat.format(
                                 LabelResourceManager.getLabelResource("Label").getString("MonthAndYear"),
                                 params));

    Calendar now = Calendar.getInstance();

    // The back button is enabled only for months after the current one; for the current month both
    // tests fail, and month 0 of next year passes on the year test alone.
    if (!_allowPrevious)
      _previousButton.setEnabled((_displayedCalendar.get(Calendar.YEAR) > now.get(Calendar.YEAR) ) ||
                                 (_displayedCalendar.get(Calendar.MONTH) > now.get(Calendar.MONTH) &&
                                  _displayedCalendar.get(Calendar.YEAR) == now.get(Calendar.YEAR)));

    _cellPanel.removeAll();
    ButtonGroup group = new ButtonGroup();
    Calendar c = Calendar.getInstance();
    // Moves to the first of the displayed month, then back to the start of its week; if the 1st is
    // a Wednesday and weeks start on Sunday, it steps back three days. Six rows of seven cover
    // every month from there.
    c.set(_displayedCalendar.get(Calendar.YEAR), _displayedCalendar.get(Calendar.MONTH), 1);

    while (c.get(Calendar.DAY_OF_WEEK)!=c.getFirstDayOfWeek())
    {
      c.add(Calendar.DAY_OF_MONTH, -1);
    }
    for (int i = 0; i < 42; i++)
    {
      CalendarCell cell;
      group.add( cell = new CalendarCell(c) );
      cell.addActionListener(this);
      cell.updateSelection();
      _cellPanel.add( cell );
      c.add(Calendar.DATE, 1);
    }
    // Needed because the cell components were removed and replaced.
    revalidate();
    repaint();
  }

  public DateSelectionPanel(JComponent owner, boolean allowPrevious, String setDate)
  {
    super(owner);
		_allowPrevious = allowPrevious;
    Calendar now = Calendar.getInstance();
    // With no date given, today becomes the selection, in the same format the cells use.
    _selectedDate  = (setDate != null) ? setDate : df.format(now.getTime());
    if (setDate != null)
    {
      try {
      _displayedCalendar.setTime(df.parse(setDate));
      } catch(ParseException e) { }
    }

    setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
    setBorder(BorderFactory.createCompoundBorder(BorderFactory.createRaisedBevelBorder(),
                                                 BorderFactory.createEmptyBorder(5,5,0,5)));
    LabelResource labels = LabelResourceManager.getLabelResource(
                                  "Label");
    _previousButton = new JButton(_backwardIcon);
    _previousButton.setBorder(null);
    _previousButton.setOpaque(false);
    _previousButton.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        onPrevious();
      }
    });

    JButton next = new JButton(_forwardIcon);
    next.setBorder(null);
    next.setOpaque(false);
    next.addActionListener( new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        onNext();
      }
    });

    JPanel monthPanel = new JPanel(new BorderLayout());
    monthPanel.setPreferredSize(new Dimension(175,22));
    monthPanel.setMinimumSize(new Dimension(175,22));
    monthPanel.setBackground(Color.white);
    monthPanel.setBorder(BorderFactory.createLineBorder(Color.lightGray));
    monthPanel.add(_previousButton, BorderLayout.WEST);
    monthPanel.add(_monthAndYear, BorderLayout.CENTER);
    monthPanel.add(next, BorderLayout.EAST);

    LabelResource labelRes = LabelResourceManager.getLabelResource("Label");
    String [] shortWeekDays = { labelRes.getString("Sun1"),
                                labelRes.getString("Mon1"),
                                labelRes.getString("Tue1"),
                                labelRes.getString("Wed1"),
                                labelRes.getString("Thu1"),
                                labelRes.getString("Fri1"),
                                labelRes.getString("Sat1") };
    JPanel weekPanel = new JPanel(new GridLayout(1,7));

    weekPanel.setBackground(Color.white);
    int weekstart = _displayedCalendar.getFirstDayOfWeek();
		for (int i = 0; i <= 6; i++)
    {
      // weekstart uses Calendar's numbering, 1 for Sunday to 7 for Saturday, while the array
      // starts at 0; with Monday as weekstart 2, column 0 maps to index 1 and column 6 wraps from
      // 7 to 0, Sunday.
      int index = ((i-1 + weekstart > 6) ? (i-1 + weekstart-7) : (i-1 + weekstart));
      JLabel weekday = new JLabel(shortWeekDays[index],SwingConstants.CENTER);
      weekday.setMinimumSize(new Dimension(25,22));
      weekday.setPreferredSize(new Dimension(25,22));
      weekday.setFont(_boldFont);
      weekday.setBorder(BorderFactory.createLineBorder(Color.lightGray));
      weekday.setOpaque(true);
      weekday.setBackground(new Color(152,178,244));
      weekday.setForeground(Color.white);
      weekPanel.add(weekday);
    }

    _cellPanel = new JPanel();
    _cellPanel.setBackground(Color.white);
    _cellPanel.setLayout (new GridLayout(6, 7));

    add(monthPanel);
    add(weekPanel);
    add(_cellPanel);

    JPanel buttonPanel = new JPanel();
    buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT));
    buttonPanel.setOpaque(false);
    _cancelButton = new JButton(labels.getString((_selectedDate != null ? "Close" : "Cancel")));
    _cancelButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
          dispose();
   		}
		});
    // Tabbing from the close button goes back to the month navigation.
    _cancelButton.setNextFocusableComponent(_previousButton);
    buttonPanel.add(_cancelButton);
    add(buttonPanel);

    // Must run after _previousButton and _cellPanel exist, since setCalendar uses both.
    setCalendar();
    setSize(getPreferredSize());
  }

  public DateSelectionPanel(JComponent owner, String setDate)
  {
    // Months before the current one can't be browsed through this constructor.
    this(owner, false, setDate);
  }

  public DateSelectionPanel(JComponent owner, boolean allowPrevious)
  {
    this(owner, allowPrevious, null);
  }

  public DateSelectionPanel(JComponent owner)
  {
    // Defaults to today's date with backward browsing disabled.
    this(owner, false, null);
  }
}
