/*
 * Builds a Swing panel where the user picks a start date and time and a repeat rule: once, every N
 * days, every N weeks on chosen weekdays, or every N months with a position from a First-to-Last
 * list and chosen weekdays. The constructor lays out the controls, arranging the daily, weekly and
 * monthly rows from localized pattern strings. initialize, also reached through refresh, loads a
 * start date or a stored run-data map, fires a first event and only then registers this panel as
 * listener on its controls. Later changes go through actionPerformed, which enables the chosen
 * rule's controls and calls generateEvent to report a summary or an incomplete state through
 * eventOccurred. getRunData writes the frequency string that initialize parses back, and
 * isComplete applies the same completeness rule as generateEvent.
 */
package com.dranotia.clientui.schedule;

import com.dranotia.clientui.MVEventListener;
import com.dranotia.clientui.MVPanel;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.util.Spinner;

import core.Element;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.StringElem;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.accessibility.AccessibleContext;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.Border;
import javax.swing.plaf.basic.BasicArrowButton;

public class TimeSelectionPanel extends MVPanel implements ScheduledService, ActionListener
{
    /**
     * Popup date picker bound to _dateLabel; its selected-date string is the source of
     * _selectedDate.
     */
    com.dranotia.util.DateSelectionPanel   _dsp;
    JRadioButton                          _once, _daily, _weekly, _monthly;
    JLabel                                _dateLabel;
    TimeField                             _timeField;
    /**
     * Holds the last string read from _dsp.getSelectedDate; setDateLabel parses it and getRunData
     * stores it.
     */
    String                                _selectedDate;
    /**
     * Dot-separated year.month.day string given by a constructor or refresh; used only by
     * initialize.
     */
    String                                _startDate;

    Spinner         _daySpinner, _weekSpinner, _monthSpinner;
    JComboBox       _monthCombo;
    /**
     * Two separate weekday grids, one for the weekly row and one for the monthly row.
     */
    DaysSelectionPanel     _weeklyCheck, _monthlyCheck;

    /**
     * Stored run data in the map shape getRunData produces; applied only when initialize runs.
     */
    MapElem         _initialRunData;
    /**
     * True until generateEvent has run once since the last initialize, so the first report adds an
     * entry without first sending a removal.
     */
    boolean         _firstAction = true;

    /**
     * US short-date format used to pass dates into _dsp, so the string form does not follow the
     * default locale.
     */
    static DateFormat df = DateFormat.getDateInstance(DateFormat.SHORT, Locale.US);

    /**
     * Seven weekday checkboxes in a 2-by-4 grid, leaving one cell empty, which relays each
     * checkbox click to its own listeners.
     */
    class DaysSelectionPanel extends JPanel implements ActionListener
    {      
      String [] _daysOfWeek;
      JCheckBox [] _days;
      LinkedList _listeners;
      AccessibleContext _accessibleContext;
      
      /**
       * @return int[] Each element in the array designates the day of the week.  
       * Element with value '1' is Sunday and so on.  If 'i'th component in the 
       * array is set to '-1', then no day is selected for that position.
       */
      public int [] getSelectedDays()
      {
        // Selected days are packed at the front as 1-based numbers; e.g. Monday and Friday checked
        // gives {2, 6, -1, -1, -1, -1, -1}.
        int [] selectedDays = new int [] {-1, -1, -1, -1, -1, -1, -1};
        int i=0;
        for (int j=0; j<7; j++)
        {
          if (_days[j].isSelected())
            selectedDays[i++] = j + 1;
        }
        return selectedDays;
      }
      
      /**
       * Takes zero-based indices (0 is Sunday), unlike the 1-based values getSelectedDays returns,
       * so entries must be -1 or 0 to 6. It only checks boxes and never clears ones already
       * selected.
       */
      public void setSelectedDays(int [] days)
      {
        for (int i=0; i<days.length; i++)
        {
          if (days[i] != -1)
            _days[days[i]].setSelected(true);
        }
      }
    
      /**
       * Created lazily as the subclass below, so that naming the panel also names its checkboxes.
       */
      public AccessibleContext getAccessibleContext()
      {
          if (_accessibleContext == null) {
              _accessibleContext = new AccessibleDaysSelectionPanel();
          }
          return _accessibleContext;
      }
      
      public void addActionListener(ActionListener listener)
      {
        _listeners.add(listener);
      }
      
      public void removeActionListener(ActionListener listener)
      {
        _listeners.remove(listener);
      }
      
      /**
       * Every checkbox click is relayed to the registered listeners in the order they were added;
       * the event's source stays the checkbox, not this panel.
       */
      public void actionPerformed(ActionEvent ae)
      {
        Iterator i = _listeners.iterator();
        while (i.hasNext())
          ((ActionListener)i.next()).actionPerformed(ae);
      }

      /**
       * Toggles each checkbox; the panel's own enabled flag is not passed the state.
       */
      public void setEnabled(boolean state)
      {
        for (int i=0; i<_days.length; i++)
          _days[i].setEnabled(state);
      }
      
      DaysSelectionPanel()
      {
        // Labels come from the shared resource bundle with Sunday first, which is why checkbox
        // index 0 maps to day value 1.
        _daysOfWeek = new String[] {
                                      VisualProxy._labels.getString("Sun"),
                                      VisualProxy._labels.getString("Mon"),
                                      VisualProxy._labels.getString("Tue"),
                                      VisualProxy._labels.getString("Wed"),
                                      VisualProxy._labels.getString("Thu"),
                                      VisualProxy._labels.getString("Fri"),
                                      VisualProxy._labels.getString("Sat")
                                  }; // _daysOfWeek

        _days = new JCheckBox [7];
        _listeners = new LinkedList();
        setLayout(new GridLayout(2, 4));
        for (int i=0; i<7; i++)
        {
          _days[i] = new JCheckBox(_daysOfWeek[i]);
          _days[i].setOpaque(false);
          _days[i].addActionListener(this);
          add(_days[i]);
        } // for
      } // Constructor
      
      /**
       * Naming the panel also names each checkbox as the panel name, a dash and the checkbox text,
       * e.g. WeeklyCheck-Mon when the Monday label reads Mon.
       */
      protected class AccessibleDaysSelectionPanel extends AccessibleJPanel {

          public void setAccessibleName(String accessibleName) {
              super.setAccessibleName(accessibleName);
              for (int i = 0; i < 7; i++) {
                  _days[i].getAccessibleContext().setAccessibleName(accessibleName + "-" + _days[i].getText());
              }
          }
      }
    } //class

    /**
     * The four checks are separate if statements, so an event from a spinner, combo, day grid or
     * time field matches none of them and only regenerates the report. For a radio, disableAll
     * turns off every detail control, then only the chosen rule's controls are turned back on.
     */
    public void actionPerformed(ActionEvent ae)
    {
        if( ae.getSource() == _once )
        {
            disableAll();
            _once.setEnabled(true);
        }
        if( ae.getSource() == _daily )
        {
            disableAll();
            _daily.setEnabled(true);
            _daySpinner.setEnabled(true);
        }
        if( ae.getSource() == _weekly )
        {
            disableAll();
            _weekly.setEnabled(true);
            _weekSpinner.setEnabled(true);
            _weeklyCheck.setEnabled(true);
        }
        if( ae.getSource() == _monthly )
        {
            disableAll();
            _monthly.setEnabled(true);
            _monthSpinner.setEnabled(true);
            _monthCombo.setEnabled(true);
            _monthlyCheck.setEnabled(true);
        }
        generateEvent();
    }

    /**
     * With false only the detail controls are turned off and the radio buttons keep their state;
     * with true the controls of whichever radio is selected are turned back on.
     */
    public void setEnabled(boolean state)
    {
        disableAll();
        if (state)
        {
          if( _once.isSelected() )
            _once.setEnabled(true);
          else if( _daily.isSelected() )
          {
            _daily.setEnabled(true);
            _daySpinner.setEnabled(true);
          }
          else if( _weekly.isSelected() )
          {
            _weekly.setEnabled(true);
            _weekSpinner.setEnabled(true);
            _weeklyCheck.setEnabled(true);
          }
          else if( _monthly.isSelected() )
          {
            _monthly.setEnabled(true);
            _monthSpinner.setEnabled(true);
            _monthCombo.setEnabled(true);
            _monthlyCheck.setEnabled(true);
          }
         }
    }

    /**
     * Applies _startDate, then _initialRunData, whose date wins if both are set. It then fires the
     * first report and only after that registers this panel as a listener on each control.
     */
    public void initialize()
    {
        if( _startDate != null )
        {
            // The string is split on dots as year, month, day, and the middle value goes straight
            // to Calendar.set, which counts months from zero. The time of day stays at the current
            // time, so a start date of today compares as not after now and is ignored.
            StringTokenizer st = new StringTokenizer(_startDate, ".");
            Calendar cal = Calendar.getInstance();
            cal.set( Integer.parseInt( st.nextToken() ), Integer.parseInt(st.nextToken()), Integer.parseInt( st.nextToken() ));
            if( cal.after(Calendar.getInstance()) )
            {
                _dsp.setDate(df.format(cal.getTime()));
                _selectedDate = _dsp.getSelectedDate();
                setDateLabel(_selectedDate);
            }
        }
        if( _initialRunData != null )
        {
          // The stored date string is handed to _dsp and read back, so _selectedDate takes
          // whatever form _dsp returns.
          _dsp.setDate(_initialRunData.getChild("date").stringValue());
          _selectedDate = _dsp.getSelectedDate();
          setDateLabel(_selectedDate);

          _timeField.setTime(_initialRunData.getChild("time").stringValue());

            String frequency = _initialRunData.getChild("frequency").stringValue();
            if (!frequency.equals("Once"))
            {
              // Stored day numbers are 1-based (Sunday is 1) and are shifted to the zero-based
              // indices setSelectedDays expects; the array has seven slots, so at most seven
              // stored days fit.
              ListElem days = (ListElem)_initialRunData.getChild("days");

              int [] selectedDays = new int [] {-1, -1, -1, -1, -1, -1, -1};
              for (int i=0; i<days.getNumChildren(); i++)
              {
                selectedDays[i] = days.getChild(i).intValue() - 1;
              }

              // Parses the strings getRunData writes: Daily.N and Weekly.N carry the spinner
              // value, Monthly.P.N carries the 1-based combo position and then the spinner value.
              // E.g. Monthly.2.3 selects combo index 1 and sets the spinner to 3. Each branch
              // consumes its numbers, so the loop ends after one rule.
              StringTokenizer st = new StringTokenizer(frequency, ".");
              while (st.hasMoreTokens())
              {
                String schedule = st.nextToken();
                if (schedule.equals("Daily"))
                {
                  _daySpinner.setValue(Integer.parseInt(st.nextToken()));
                  _daily.setSelected(true);
                  // setSelected does not fire an action event, so setEnabled(true) is what turns
                  // on the detail controls of the restored rule.
                  setEnabled(true);
                }
                else if (schedule.equals("Weekly"))
                {
                  _weeklyCheck.setSelectedDays(selectedDays);
                  _weekSpinner.setValue(Integer.parseInt(st.nextToken()));
                  _weekly.setSelected(true);
                  setEnabled(true);
                }
                else
                {
                  // Any rule token other than Daily or Weekly is read as Monthly.
                  _monthCombo.setSelectedIndex(Integer.parseInt(st.nextToken())-1);
                  _monthSpinner.setValue(Integer.parseInt(st.nextToken()));
                  _monthlyCheck.setSelectedDays(selectedDays);
                  _monthly.setSelected(true);
                  setEnabled(true);
                }
              }
            }
            else
            {
              _once.setSelected(true);
              setEnabled(true);
            }
        }
        // Reset so the next report only adds an entry and does not first send a removal.
        _firstAction = true;
        generateEvent();

        // Listeners are attached here, not in the constructor, so until initialize runs no control
        // but the date picker reports changes.
        _daySpinner.addActionListener(this);
        _weekSpinner.addActionListener(this);
        _monthSpinner.addActionListener(this);
        _weeklyCheck.addActionListener(this);
        _monthlyCheck.addActionListener(this);
        _monthCombo.addActionListener(this);
        _timeField.addActionListener(this);

        _once.addActionListener(this);
        _daily.addActionListener(this);
        _weekly.addActionListener(this);
        _monthly.addActionListener(this);
    }

    /**
     * Parses the date with the Date(String) constructor and fills the localized DateFormat pattern
     * with year, month name, day of month and weekday name; DAY_OF_WEEK runs 1 to 7, hence the
     * minus one for the array index.
     */
    public void setDateLabel( String date)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(date));
        _dateLabel.setText( MessageFormat.format( VisualProxy._labels.getString("DateFormat"),
                                                  new String[] {String.valueOf(cal.get(Calendar.YEAR)),
                                                                VisualProxy._labels.getString(SchedulePage.MONTHS_OF_YEAR[cal.get(Calendar.MONTH)]),
                                                                String.valueOf(cal.get(Calendar.DATE)),
                                                                VisualProxy._labels.getString(SchedulePage.DAYS_OF_WEEK[cal.get(Calendar.DAY_OF_WEEK)-1])}));
        _dateLabel.revalidate();
        _dateLabel.repaint();

    }

    /**
     * A String is taken as a start date; anything else, null included, is cast to MapElem and
     * replaces the stored run data, and a non-map object throws ClassCastException. Either way
     * initialize runs again.
     */
    public void refresh( Object info )
    {
        if( info instanceof String )
            _startDate = (String)info;
        else
            _initialRunData = (MapElem)info;
        initialize();
    }

    /**
     * Turns off only the detail controls; the four radio buttons and the date and time fields are
     * left as they are.
     */
    private void disableAll()
    {
        _daySpinner.setEnabled(false);
        _weekSpinner.setEnabled(false);
        _weeklyCheck.setEnabled(false);
        _monthSpinner.setEnabled(false);
        _monthCombo.setEnabled(false);
        _monthlyCheck.setEnabled(false);
    }

    /**
     * A complete setting is reported as the selected date, a space, the time, a newline and the
     * localized rule name. A weekly or monthly setting with no weekday checked is reported as the
     * localized NotCompleted text with EVENT_INCOMPLETE.
     */
    private void generateEvent()
    {
        // event kinds: 2 removes the previous entry, 10 adds an entry, 9 reports an incomplete setting
        if( !_firstAction)
            eventOccurred( this, new String(), 2 );
        if( _once.isSelected() )
        {
            eventOccurred( this, new String( _selectedDate + " " + _timeField.getTime() + "\n" + 
                                                 VisualProxy._labels.getString("Once") ), MVEventListener.EVENT_COMPLETE);
        }
        else if( _daily.isSelected() )
        {
            eventOccurred( this, new String( _selectedDate + " " + _timeField.getTime() + "\n" + 
                                                 VisualProxy._labels.getString("Daily") ), MVEventListener.EVENT_COMPLETE);
        }

        else if( _weekly.isSelected() )
        {
          boolean checked = false;

          int [] selectedDays = _weeklyCheck.getSelectedDays();
          for (int i=0; i<selectedDays.length; i++)
          {
            if (selectedDays[i] != -1)
            {
              checked = true;
              break;
            }
          } // for

          if (!checked)
          {
            eventOccurred( this, 
                            new String( VisualProxy._labels.getString("NotCompleted") ),
                            MVEventListener.EVENT_INCOMPLETE );
          }
          else
          {
            eventOccurred( this, 
                            new String( _selectedDate + " " + _timeField.getTime() + "\n" + 
                                      VisualProxy._labels.getString("Weekly") ),
                            MVEventListener.EVENT_COMPLETE );
          }
        } //if
        else
        {
          // Reached whenever once, daily and weekly are all unselected, and reads the monthly
          // grid.
          boolean checked = false;
          int [] selectedDays = _monthlyCheck.getSelectedDays();
          for (int i=0; i<selectedDays.length; i++)
          {
            if (selectedDays[i] != -1)
            {
              checked = true;
              break;
            }
          } // for

          if (!checked)
          {
            eventOccurred( this, 
                            new String( VisualProxy._labels.getString("NotCompleted") ),
                            MVEventListener.EVENT_INCOMPLETE );
          }
          else
          {
            eventOccurred( this, 
                            new String( _selectedDate + " " + _timeField.getTime() + "\n" + 
                                        VisualProxy._labels.getString("Monthly") ),
                            MVEventListener.EVENT_COMPLETE
                          );
          }
        }

        // Cleared after the first report, so each later report is preceded by a removal of the
        // previous entry.
        _firstAction = false;
    }

    /**
     * Builds the map initialize reads back: date and time strings, a dot-separated frequency and a
     * list of 1-based weekday numbers. E.g. every 2 weeks on Monday and Wednesday gives frequency
     * Weekly.2 and days [2, 4]; once and daily always store an empty days list.
     */
    public Element getRunData()
    {
        MapElem me = new MapElem();
        me.addChild("date", new StringElem(_selectedDate));
        me.addChild("time", new StringElem(_timeField.getTime()));
        if( _once.isSelected() )
        {
            me.addChild("frequency", new StringElem("Once"));
            me.addChild("days", new ListElem());
            return me;
        }
        if( _daily.isSelected() )
        {
            me.addChild("frequency", new StringElem("Daily." + _daySpinner.getValue()));
            me.addChild("days", new ListElem());
            return me;
        }
        if( _weekly.isSelected() )
        {
          me.addChild("frequency", new StringElem("Weekly." + _weekSpinner.getValue()));

          ListElem days = new ListElem();
          int [] selectedDays = _weeklyCheck.getSelectedDays();
          for (int i=0; i<selectedDays.length; i++)
          {
            if (selectedDays[i] != -1)
            {
              days.add(new IntegerElem(new Integer(selectedDays[i])));
            }
          }
            me.addChild("days", days);
            return me;
        }
        // Combo index is stored 1-based ahead of the spinner value, e.g. index 1 with spinner 3
        // gives Monthly.2.3.
        me.addChild("frequency", new StringElem("Monthly."+(_monthCombo.getSelectedIndex()+1)+"."+_monthSpinner.getValue()));
        ListElem days = new ListElem();
        int [] selectedDays = _monthlyCheck.getSelectedDays();
        for (int i=0; i<selectedDays.length; i++)
        {
          if (selectedDays[i] != -1)
          {
            days.add(new IntegerElem(new Integer(selectedDays[i])));
          }
        }
        me.addChild("days", days);
        return me;
    }

    /**
     * Same rule as generateEvent: once and daily are always complete, while weekly and monthly
     * need at least one checked weekday in the grid of the selected rule.
     */
    public boolean isComplete()
    {
        if (_once.isSelected())
            return true;

        if (_daily.isSelected())
            return true;

        if (_weekly.isSelected())
        {
          boolean checked = false;

          int [] selectedDays = _weeklyCheck.getSelectedDays();
          for (int i=0; i<selectedDays.length; i++)
          {
            if (selectedDays[i] != -1)
            {
              checked = true;
              break;
            }
          } // for
            return checked;
        } // if weekly

        boolean checked = false;

        int [] selectedDays = _monthlyCheck.getSelectedDays();
        for (int i=0; i<selectedDays.length; i++)
        {
          if (selectedDays[i] != -1)
          {
            checked = true;
            break;
          }
        } // for
        return checked;
    } // isComplete()

    /**
     * Builds every control but attaches none of this panel's own control listeners; the Once radio
     * starts selected.
     */
    public TimeSelectionPanel(OutputConduit conduit)
    {
        super(conduit);
        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5) );
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1;
        gbc.weighty = 0;
        gbc.gridx = 0;
        gbc.gridy = 0;
        add(new JLabel(VisualProxy._labels.getString("StartTime")), gbc);
        _dateLabel = new JLabel();
        _dateLabel.setBackground(Color.white);
        _dateLabel.setOpaque(true);
        _dateLabel.setBorder(BorderFactory.createLineBorder(Color.black) );
        // Measures the label with every month and weekday name and the placeholder year 9999 and
        // day 99, keeping the widest and tallest preferred size. With 20 pixels added it becomes
        // the fixed preferred and minimum size, so the label does not change width as dates
        // change.
        Dimension size = new Dimension();
        for( int i = 0; i < SchedulePage.MONTHS_OF_YEAR.length; i++ )
            for( int j = 0; j < SchedulePage.DAYS_OF_WEEK.length; j++ )
            {
                _dateLabel.setText(MessageFormat.format(VisualProxy._labels.getString("DateFormat"),
                                                        new String[] {"9999", VisualProxy._labels.getString(SchedulePage.MONTHS_OF_YEAR[i]), "99", VisualProxy._labels.getString(SchedulePage.DAYS_OF_WEEK[j])}));
                Dimension ps = _dateLabel.getPreferredSize();
                size.width = size.width < ps.width ? ps.width : size.width;
                size.height = size.height < ps.height ? ps.height : size.height;
            }
        size.width += 20;
        _dateLabel.setPreferredSize(size);
        _dateLabel.setMinimumSize(size);

        Calendar cal = Calendar.getInstance();
        // The picker starts on today, formatted with the shared US short format.
        _dsp = new com.dranotia.util.DateSelectionPanel( _dateLabel, false, df.format(cal.getTime()));
        _dsp.addActionListener(new ActionListener()
                             {
                               public void actionPerformed( ActionEvent ae )
                               {
                                   // Picking a date refreshes the label and reports the new
                                   // setting at once; this listener is live from construction,
                                   // unlike the ones initialize adds.
                                   _selectedDate = _dsp.getSelectedDate();
                                   setDateLabel(_selectedDate);
                                   generateEvent();
                               }
                             });
        // Seeds _selectedDate and the label from the picker's starting date, so getRunData has a
        // date before any pick.
        _selectedDate = _dsp.getSelectedDate();
        setDateLabel(_selectedDate);

        BasicArrowButton abb = new BasicArrowButton( BasicArrowButton.SOUTH );
        abb.getAccessibleContext().setAccessibleName("CalendarButton");

        _dateLabel.addMouseListener(new MouseAdapter()
                                 {
                                  public void mousePressed(MouseEvent e)
                                  {
                                  }
                                 });

        abb.addActionListener(  new ActionListener()
                               {
                                   public void actionPerformed( ActionEvent ae )
                                   {
                                       _dsp.show();
                                   }
                               });
        _timeField = new TimeField();
        _timeField.setOpaque( false );
        // The arrow button gets a fixed 20-pixel width and the time field's preferred height.
        abb.setPreferredSize( new Dimension(20, _timeField.getPreferredSize().height));
        abb.setMinimumSize( new Dimension(20, _timeField.getPreferredSize().height));
        JPanel dateField = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        dateField.setOpaque(false);
        dateField.add(_dateLabel);
        dateField.add(abb);
        dateField.add(Box.createHorizontalStrut(5));
        dateField.add(_timeField);
        gbc.gridy++;
        add(dateField , gbc);
        gbc.gridy++;
        add( Box.createVerticalStrut(15), gbc );
        gbc.gridy++;
        add(new JLabel(VisualProxy._labels.getString("RepeatThisEvent")), gbc);
        ButtonGroup bg = new ButtonGroup();
        _once = new JRadioButton( VisualProxy._labels.getString("Once") );
        _once.setOpaque(false);
        _once.setFont(EventSelectionPanel.BOLD_FONT);
        _once.setSelected(true);
        bg.add(_once);
        _daily = new JRadioButton();
        _daily.getAccessibleContext().setAccessibleName("DailyRadio");
        _daily.setOpaque(false);
        bg.add(_daily);
        _weekly = new JRadioButton();
        _weekly.getAccessibleContext().setAccessibleName("WeeklyRadio");
        _weekly.setOpaque(false);
        bg.add(_weekly);
        _monthly = new JRadioButton();
        _monthly.getAccessibleContext().setAccessibleName("MonthlyRadio");
        _monthly.setOpaque(false);
        bg.add(_monthly);
        // One border instance shared by the four rule rows: a 3-pixel top inset and a grey line
        // two pixels above the bottom, running from 10 pixels in on the left to 25 short of the
        // right edge.
        Border compBorder = new Border()
                           {
                               public boolean isBorderOpaque(){ return true; }
                               public Insets getBorderInsets(Component c) { return new Insets(3, 0, 0, 0); }
                               public void paintBorder( Component c,  Graphics g,  int x,  int y,  int width,  int height) 
                               {
                                   Color old = g.getColor();
                                   g.setColor(new Color(128, 128, 128)); 
                                   g.drawLine(x+10, height-2, width-25, height-2);
                                   g.setColor(old);  
                               }
                           };

        JPanel oncePanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        oncePanel.setOpaque(false);
        oncePanel.setBorder(BorderFactory.createCompoundBorder(compBorder, BorderFactory.createEmptyBorder(5, 0, 4, 0)));
        oncePanel.add(_once);
        JPanel dailyPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
        dailyPanel.setOpaque(false);
        dailyPanel.setBorder(BorderFactory.createCompoundBorder(compBorder, BorderFactory.createEmptyBorder(5, 0, 4, 0)));
        dailyPanel.add(_daily);

        // Constructed with 1 and 31 and starting at 1; its value is what getRunData writes after
        // Daily.
        _daySpinner = new Spinner(1, 31);
        _daySpinner.getAccessibleContext().setAccessibleName("DaySpinner");
        _daySpinner.setValue(1);
        // Builds the row from the localized DailyScheduleFormat by splitting on '{'. A piece
        // without '}' becomes a label, and a piece with '}' places the spinner plus a label for
        // any text after '}'. E.g. a pattern 'Every {0} day(s)' gives label 'Every ', spinner,
        // label ' day(s)', with 5-pixel struts between.
        StringTokenizer tokens = new StringTokenizer(VisualProxy._labels.getString("DailyScheduleFormat"), "{");
        while( tokens.hasMoreTokens() )
        {
            String token = tokens.nextToken();
            if (token.indexOf("}") == -1)
                dailyPanel.add(new JLabel(token));
            else
            {
                dailyPanel.add(_daySpinner);
                if ( !token.endsWith("}") )
                {
                    dailyPanel.add( Box.createHorizontalStrut(5) );
                    dailyPanel.add(new JLabel(token.substring(token.indexOf("}")+1, token.length())));
                }
            }
            dailyPanel.add( Box.createHorizontalStrut(5) );
        }

        JPanel weeklyPanel = new JPanel(new GridBagLayout());
        weeklyPanel.setOpaque(false);
        weeklyPanel.setBorder(BorderFactory.createCompoundBorder(compBorder, BorderFactory.createEmptyBorder(5, 0, 4, 0)));
        GridBagConstraints innerGbc = new GridBagConstraints();
        innerGbc.gridx = 0;
        innerGbc.gridy = 0;
        innerGbc.anchor = GridBagConstraints.NORTHWEST;
        weeklyPanel.add(_weekly, innerGbc);
        innerGbc.insets = new Insets(0, 2, 0, 2);
        _weekSpinner = new Spinner(1, 52);
        _weekSpinner.getAccessibleContext().setAccessibleName("WeekSpinner");
        _weekSpinner.setValue(1);
        _weeklyCheck = new DaysSelectionPanel();
        _weeklyCheck.getAccessibleContext().setAccessibleName("WeeklyCheck");
        _weeklyCheck.setOpaque(false);
        // Same splitting as the daily row: a piece containing '0}' places the week spinner, any
        // other placeholder places the weekday grid, and text after '}' becomes its own label in
        // the next column. The last piece gets weightx 1, so it takes the row's spare width.
        tokens = new StringTokenizer(VisualProxy._labels.getString("WeeklyScheduleFormat"), "{");
        while( tokens.hasMoreTokens() )
        {
            String token = tokens.nextToken();
            innerGbc.gridx++;
            if (!tokens.hasMoreTokens())
                innerGbc.weightx = 1;
            if (token.indexOf("}") == -1)
                weeklyPanel.add(new JLabel(token), innerGbc);
            else if(token.indexOf("0}") != -1)
            {
                weeklyPanel.add(_weekSpinner, innerGbc);
                if ( !token.endsWith("}") )
                {
                    innerGbc.gridx++;
                    weeklyPanel.add(new JLabel(token.substring(token.indexOf("}")+1, token.length())), innerGbc);
                }
            }
            else
            {
                weeklyPanel.add(_weeklyCheck, innerGbc);
                if ( !token.endsWith("}") )
                {
                    innerGbc.gridx++;
                    weeklyPanel.add(new JLabel(token.substring(token.indexOf("}")+1, token.length())), innerGbc);
                }
            }
        }
        // innerGbc is reused from the weekly row, so its position, weight and insets are reset
        // first.
        JPanel monthlyPanel = new JPanel(new GridBagLayout());
        monthlyPanel.setOpaque(false);
        monthlyPanel.setBorder(BorderFactory.createCompoundBorder(compBorder, BorderFactory.createEmptyBorder(5, 0, 4, 0)));
        innerGbc.gridx = 0;
        innerGbc.gridy = 0;
        innerGbc.weightx = 0;
        innerGbc.insets = new Insets(0, 0, 0, 0);
        monthlyPanel.add(_monthly, innerGbc);
        innerGbc.insets = new Insets(0, 2, 0, 2);
        _monthSpinner = new Spinner(1, 12);
        _monthSpinner.getAccessibleContext().setAccessibleName("MonthSpinner");
        _monthSpinner.setValue(1);
        _monthCombo = new JComboBox();
        _monthCombo.getAccessibleContext().setAccessibleName("MonthCombo");
        // Five positions, First to Last, at indices 0 to 4; getRunData stores the index plus one.
        DefaultComboBoxModel dcm = (DefaultComboBoxModel)_monthCombo.getModel();
        String[] labels = new String[]
                            {
                                VisualProxy._labels.getString("First"),
                                VisualProxy._labels.getString("Second"),
                                VisualProxy._labels.getString("Third"),
                                VisualProxy._labels.getString("Fourth"),
                                VisualProxy._labels.getString("Last")
                            };
        for (int i=0; i<labels.length; i++)
            dcm.addElement(new String(labels[i]));
            _monthlyCheck = new DaysSelectionPanel();
            _monthlyCheck.getAccessibleContext().setAccessibleName("MonthlyCheck");
            _monthlyCheck.setOpaque(false);
            // Pieces starting with '0}' place the month spinner and '1}' the position combo; any
            // other placeholder puts the weekday grid on the next grid row at column 4. Weight 1
            // is set on the piece read while exactly one more remains.
            tokens = new StringTokenizer(VisualProxy._labels.getString("MonthlyScheduleFormat"), "{");
            while( tokens.hasMoreTokens() )
            {
                String token = tokens.nextToken();
                innerGbc.gridx++;
                if( tokens.countTokens() == 1)
                    innerGbc.weightx = 1;
                if (token.indexOf("}") == -1)
                    monthlyPanel.add(new JLabel(token), innerGbc);
                else if(token.startsWith("0}"))
                {
                    monthlyPanel.add(_monthSpinner, innerGbc);
                    if ( !token.endsWith("}") )
                    {
                        innerGbc.gridx++;
                        monthlyPanel.add(new JLabel(token.substring(token.indexOf("}")+1, token.length())), innerGbc);
                    }
                }
                else if (token.startsWith("1}"))
                {
                    monthlyPanel.add(_monthCombo, innerGbc);
                    if ( !token.endsWith("}") )
                    {
                        innerGbc.gridx++;
                        monthlyPanel.add(new JLabel(token.substring(token.indexOf("}")+1, token.length())), innerGbc);
                    }
                }
                else
                {
                    innerGbc.gridy++;
                    innerGbc.weightx = 1;
                    innerGbc.gridx = 4;
                    monthlyPanel.add(_monthlyCheck, innerGbc);
                }
            }

            gbc.gridy++;
            add(oncePanel, gbc);
            gbc.gridy++;
            add(dailyPanel, gbc);
            gbc.gridy++;
            add(weeklyPanel, gbc);
            gbc.gridy++;
            // Only the last row takes vertical weight, so spare height gathers below the rows.
            gbc.weighty = 1;
            add(monthlyPanel, gbc);
            // Once is the default selection, so all detail controls start disabled.
            disableAll();
    }//constructor

    /**
     * Only stores the date; it takes effect when initialize runs.
     */
    public TimeSelectionPanel(OutputConduit conduit, String date)
    {
        this(conduit);
        _startDate = date;
    }

    public TimeSelectionPanel(OutputConduit conduit, MapElem initialRunData)
    {
        // Only stores the map after full construction; it is applied when initialize runs.
        this(conduit);
        _initialRunData = initialRunData;
    }
}
