package device.lexNpaPrinter;

import core.Element;
import core.ElementIterator;
import core.LazyEvalElem;
import core.ListElem;
import core.MapElem;
import core.NoSuchElementException;
import core.NullElem;
import core.ObjectStore;
import core.ObjectStoreException;
import core.StringElem;

import logging.Severity;

import transport.rules.CommunicationException;

import util.ObjectModel;

/**
 * This class will perform the first pass across a generic op-panel's
 * configuration data to store "static" data about that panel in the
 * application.
 *
 */
public class InitializeGenericOpPanel extends LazyEvalElem
{
  /** This is the device version for generic panels (this version and newer). */
  private static final Integer GENERIC_PANEL = new Integer( 2);

  /** Button type and panel data key for the real panel. */
  private static final Element REAL = new StringElem( "real");

  /** Button type and panel data key for the virtual panel. */
  private static final Element VIRTUAL = new StringElem( "virtual");

  /**
   * This method goes through the configuration data for the given device and
   * does a one-time calculation of the panel configuration (buttons, LEDs and
   * LCD) which is then cached.
   *
   * @param context Context the call was invoked in (used to find the device).
   * @param params Parameters to the call (not used).
   * @return The static aspects of the device's op-panel configuration data.
   */
  public Element eval( Element context, ListElem params)
  {
    // The value that is returned by this call...
    final Element retVal = new MapElem();

    // A NoSuchElementException anywhere in this block, including the version check below, is
    // logged and the map returned so far goes back to the caller, possibly empty; only
    // communication failures reach the caller as exceptions.
    try
    {
      // Determine if the panelVersion is the correct version.
      final Element device = ObjectModel.getDevice( context);
      // Panels below version 2 are not generic; throwing here skips the command and the caching,
      // so such devices get an empty map that is never cached.
      if ( device.getChild( "capabilities").getChild( "panelVersion").intValue() < GENERIC_PANEL.intValue())
      {
        // Reuses the general catch below, which logs at ERROR level, so an older panel shows up in
        // the log as an error.
        throw new NoSuchElementException();
      }

      // Get the button and LED switch ids for both the real and virtual
      // panels.
      final Element currentStatusCmd = ObjectStore.callMethod(
        "commands", "newCommand", new ListElem().
          add( "Npa.Request.DranotiaExtension.ExtendedAlerts.CurrentStatus"));
      // Requesting only the PanelAlert section keeps the status reply limited to the panel data
      // read below.
      currentStatusCmd.addChild( "PanelAlert", NullElem.getInstance());
      // The response must hold "panelData" with both a "real" and a "virtual" entry; if the
      // virtual one is missing, the map keeps only the real panel data and is not cached.
      final Element currentStatusRespnse = ObjectStore.callMethod(
        "commands", "sendCommand", new ListElem().add( device).add(
          currentStatusCmd));
      // The real panel is added first, so a failure while building the virtual panel still leaves
      // the real panel data in the returned map.
      retVal.addChild( getStaticPanelData( device,
        currentStatusRespnse.getChild( "panelData").getChild(
        REAL.stringValue())), "Real Panel Data");
      retVal.addChild( getStaticPanelData( device,
        currentStatusRespnse.getChild( "panelData").getChild(
        VIRTUAL.stringValue())), "Virtual Panel Data");

      // Next, persist the new object copy so that all sessions can use the
      // updated values.
      cacheOptionally( context, retVal);
    }
    catch ( CommunicationException e)
    {
      // Rethrow the communication exception.
      throw e;
    }
    catch ( Exception e)
    {
      // Log the error and move on, something is wrong with this op-panel.
      ObjectModel.logWithDevice( context, "objectModel",
        Severity.ERROR, "InitializeGenericOpPanel.eval()", e);
    }

    // Callers get a map even on failure; an empty or partial map means the panel data could not be
    // read, and it has not been cached.
    return retVal;
  }

  /**
   * This method will parse a panel's configuration and store the "static"
   * panel data describing that panel.  This data is used to render the op-panel
   * graphics but does not represent a change in display during this session.
   *
   * @param device Device containing the panel configuration data.
   * @param panelData Raw panel configuration data.
   * @return An object containing the "static" panel data necessary to render
   *         the op-panel graphics (everything but button and LED state).
   */
  private Element getStaticPanelData( final Element device,
    final Element panelData)
  {
    // This is the index in the text array of the text to use.
    int textIndex =
      panelData.getChild( "_textIndex").intValue();

    // This will hold this panel's static data.
    final Element retVal = new MapElem();

    // Copy the panel dimension (max. height/length of panel) over and then
    // copy the lists of buttons and LEDs and any LCD info.
    retVal.addChild( "panelDimension",
      panelData.getChild( "dimension"));
    // The list is attached before it is filled, so a failure partway through the loop still leaves
    // every button added so far in the result.
    final ListElem buttonList = new ListElem();
    retVal.addChild( "buttons", buttonList);

    // This outer catch handles a missing "buttons" child only; per-button failures are caught
    // inside the loop so one bad entry does not drop the rest.
    try
    {
      // The button name below is picked from the panel's text array by _textIndex, so one panel
      // definition can carry text in several indexed variants.
      for ( final ElementIterator i =
        panelData.getChild( "buttons").iterator();
        i.hasNext();)
      {
        // Get the next button detailed data entry.
        final Element panelButton = i.next();

        // Put together the static portion of the button object.
        try
        {
          // Retrieve the real button entry.
          final Element realButton =
            panelButton.getChild( "realButton");

          // Create a new button object.
          final Element button = new MapElem();
          // The button is added before its fields are read, so a button whose data fails with an
          // ObjectStoreException stays in the list with only the fields filled before the failure.
          buttonList.add( button);

          // Get the button name and put it in the button instance.
          button.addChild( "name",
            realButton.getChild( "name").getChild( "data").getChild( 1).getChild(
            "text").getChild( textIndex).getChild(
            "text"));

          // Get the button characteristics and copy them to button instance.
          final Element buttonCharsData =
            panelButton.getChild( "realButton").getChild(
              "characteristics").getChild( "data").getChild(
              1);
          // Geometry is copied unchanged from the characteristics data entry at index 1, the same
          // index used for the name text.
          button.addChild( "height",
            buttonCharsData.getChild( "height"));
          button.addChild( "length",
            buttonCharsData.getChild( "length"));
          button.addChild( "upperLeftX",
            buttonCharsData.getChild( "upperLeftX"));
          button.addChild( "upperLeftY",
            buttonCharsData.getChild( "upperLeftY"));

          // Fill in the "press" object (multiple child clicks are possible on
          // real buttons that have associated virtual buttons as well).
          final ListElem pressList = new ListElem();
          // The first press entry is always the real button; virtual buttons that share the same
          // physical button follow it in their source order.
          button.addChild( "press", pressList);

          // Create real button data and its associated click type and store
          // that for this one real button.
          Element press = new MapElem();
          pressList.add( press);
          press.addChild( "buttonType", REAL);
          press.addChild( "selectableId",
            panelButton.getChild( "realButton").getChild(
            "characteristics").getChild(
            "selectable").getChild( "id"));
          // A click type is optional, so a missing one leaves that press entry without "clickType"
          // and does not end the button.
          try
          {
            press.addChild( "clickType",
              panelButton.getChild( "realButton").getChild(
              "name").getChild( "selectable").
              getChild( "clickType"));
          }
          catch ( NoSuchElementException e)
          {
            // Ignore, it may not exist.
          }

          // Copy over all of the virtual button entries for the current real
          // op-panel button into this button's press list.
          if ( panelButton.hasChild( "virtualButton"))
          {
            // Every virtual entry becomes another press entry for this one physical button, so a
            // single press can stand for several selectable ids.
            for ( final ElementIterator j = panelButton.getChild(
              "virtualButton").iterator(); j.hasNext();)
            {
              final Element nextVirtual = j.next();

              // Fill in the virtual button data and its click type when present.
              press = new MapElem();
              press.addChild( "buttonType", VIRTUAL);
              press.addChild( "selectableId",
                nextVirtual.getChild( "characteristics").
                getChild( "selectable").getChild( "id"));
              try
              {
                press.addChild( "clickType",
                  nextVirtual.getChild( "name").getChild(
                  "selectable").getChild( "clickType"));
              }
              catch ( NoSuchElementException e)
              {
                // Ignore, it may not exist.
              }
              // A virtual entry is appended only after its fields are set, unlike the real entry,
              // so a failure in one leaves no partial virtual press in the list.
              pressList.add( press);
            }
          }
        }
        catch ( ObjectStoreException e)
        {
          // Log this but continue on anyway, a partial UI is OK.
          ObjectModel.logWithDevice( device, "objectModel.read", Severity.ERROR,
            "Problem creating button object.", e);
        }
      }
    }
    catch ( NoSuchElementException e)
    {
      // Log this but continue on anyway, a partial UI is OK,
      ObjectModel.logWithDevice( device, "objectModel.read", Severity.WARNING,
        "No op-panel buttons.", e);
    }

    // Copy the LED static data to the returned object.
    final ListElem ledList = new ListElem();
    // As with buttons, attaching the list first keeps the LEDs read before a failure.
    retVal.addChild( "leds", ledList);

    // Only a missing "leds" child reaches this outer catch; an LED with no name is logged and
    // still kept with its geometry.
    try
    {
      for ( final ElementIterator i =
        panelData.getChild( "leds").iterator();
        i.hasNext();)
      {
        // Get the next LED detailed data entry.
        final Element panelLed = i.next();

        // Put together the static portion of the LED object.
        try
        {
          // Create a new LED object.
          final Element led = new MapElem();
          ledList.add( led);

          // LED names are optional, unlike button names, where a missing name goes to the
          // per-button handler instead.
          try
          {
            // Get the LED name and put the object in the LED object (it may not
            // exist).
            led.addChild( "name",
              panelLed.getChild( "name").getChild( "data").
              getChild( 1).getChild( "text").getChild(
              textIndex).getChild( "text"));
          }
          catch ( NoSuchElementException e)
          {
            // No problem, just it doesn't exist.
            ObjectModel.logWithDevice( device, "objectModel.read",
              Severity.WARNING, "No LED name.", e);
          }

          // Get the LED characteristics and copy them to the LED instance.
          final Element ledCharsData =
            panelLed.getChild( "characteristics").getChild(
              "data").getChild( 1);
          led.addChild( "height",
            ledCharsData.getChild( "height"));
          led.addChild( "length",
            ledCharsData.getChild( "length"));
          led.addChild( "upperLeftX",
            ledCharsData.getChild( "upperLeftX"));
          led.addChild( "upperLeftY",
            ledCharsData.getChild( "upperLeftY"));
        }
        catch ( ObjectStoreException e)
        {
          // Log this but continue on anyway, a partial UI is OK.
          ObjectModel.logWithDevice( device, "objectModel.read", Severity.ERROR,
            "Problem creating LED object.", e);
        }
      }
    }
    catch ( NoSuchElementException e)
    {
      // Log this but continue on anyway, a partial UI is OK,
      ObjectModel.logWithDevice( device, "objectModel.read", Severity.WARNING,
        "No LEDs.", e);
    }

    // Add the LCD dimensions to the object.
    try
    {
      // Only the dimension of the LCD at index 1 is kept; a panel without one simply has no "lcd"
      // key.
      retVal.addChild( "lcd",
        panelData.getChild( "lcds").getChild( 1).getChild(
        "dimension"));
    }
    catch ( NoSuchElementException e)
    {
      // No LCD, log and ignore.
      ObjectModel.logWithDevice( device, "objectModel.read", Severity.WARNING,
        "No LCD.", e);
    }

    // The map always has "panelDimension", "buttons" and "leds"; "lcd" appears only when the panel
    // has one.
    return retVal;
  }

  /**
   * Keeps the value in place of this lazy entry, so later reads (by any session) get it
   * without asking the device again.
   */
  private void cacheOptionally(Element context, Element value)
  {
    context.addChild(getName(), value);
  }
}
