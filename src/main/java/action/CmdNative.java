/*
 * Runs an external command line through a configured shell when an event fires. The constructor
 * builds the command-line template from a path and a parameter string, optionally quoting path
 * segments that contain spaces. exec counts the action for an ACTIVE event source state, expands
 * keywords into _expandedCommandLine and queues a copy rebuilt from externalize on the
 * ActionService executor. execute, on that copy, starts the shell process, logs its output and
 * error streams on two threads and waits for all of them to finish.
 */
package action;

import core.Element;
import core.MapElem;
import core.NoSuchElementException;
import core.StringElem;

import eventManager.EventAdapterObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import logging.Severity;
import logging.log;

import util.Parameter;

public class CmdNative extends CmdBase
{
  private String _path;
  private String _parameters;
  /**
   * Built by the constructor from _path and _parameters and never serialized, so it is recomputed,
   * with the current padding setting, whenever an instance is created.
   */
  private String _commandLine;
  String _expandedCommandLine = "";

  /**
   * Writes only path and parameters; externalize adds the action name, description, notes and the
   * expanded line.
   */
  public MapElem makeMapElem()
  {
    MapElem m = new MapElem();
    m.addChild("type", new StringElem("CmdNative"));
    m.addChild("path", new StringElem(_path));
    m.addChild("parameters", new StringElem(_parameters));
    return m;
  }

  public boolean validate()
  {
    // Checks the combined command line, so keywords in both the path and the parameters are
    // validated.
    return (keywordValidate(_commandLine));
  }

  public void exec(String eventName, EventAdapterObject eao)
  {
     // Only an ACTIVE state increments the count, but the command is expanded and queued whatever
     // the state.
     if ( eao.getEventSourceProxy().getEventData( eao.getEventType().getEventTypeName(), "state").equals("ACTIVE") )
        incrementActionCount(eventName, eao);
    _expandedCommandLine = keywordReplace(_commandLine, eao, eventName, true, true);

    ActionService as = ActionService.getActionService();
    MapElem me = (MapElem)externalize();
    // The queued copy receives the expanded line through the _expandedCommandLine child, and its
    // execute runs that value.
    as.addCommandToExecutor(new CmdNative(me));
  }

  public void execute()
  {
    try
    {
      log.write("action.commandExecution", Severity.INFORMATION, "\nCmdNative.execute(" + _expandedCommandLine + ")");

      // Drains one output stream of the child process so it cannot block on a full pipe.
      class ReadThread extends Thread
      {
        private final InputStream _in;

        ReadThread(InputStream in)
        {
          _in = in;
        }

        public void run()
        {
          try
          {
            // InputStreamReader here uses the platform default charset; lines from either stream
            // are logged at INFORMATION level.
            BufferedReader reader = new BufferedReader(new InputStreamReader(_in));
            String line;
            while ((line = reader.readLine()) != null)
              log.write("action.commandExecution", Severity.INFORMATION, line);
          }
          catch (IOException e)
          {
            log.write("action", Severity.ERROR, "CmdNative.execute() - error reading process output: ", e);
          }
        }
      }

      // Run the command line through the configured shell.
      String[] a = new String[3];
      // Shell and its flag come from configuration, and the expanded line follows as one argument,
      // so the shell, not Runtime.exec, splits it and honours any quotes added by padPath.
      a[0] = Parameter.get("action.shellcommand");
      a[1] = Parameter.get("action.shellparam");
      a[2] = _expandedCommandLine;
      // A missing parameter leaves a null array element, which makes exec throw; the catch below
      // logs it together with the command line.
      Process proc = Runtime.getRuntime().exec(a);

      // Both streams are read at once because a child that fills one pipe while only the other is
      // read would block indefinitely.
      Thread errT = new ReadThread(proc.getErrorStream());
      errT.start();
      Thread outT = new ReadThread(proc.getInputStream());
      outT.start();
      // waitFor returns when the process exits; the joins then make sure the readers have logged
      // every remaining line before execute returns. The exit code is not consulted.
      proc.waitFor();
      errT.join();
      outT.join();
    }
    catch (Exception e)
    {
      log.write("action", Severity.ERROR, "\nCommand:\n" + _expandedCommandLine + "\nError:\n" , e);
    }
  }

  public Element externalize()
  {
    MapElem m = new MapElem();
    m.addChild("actionName", new StringElem(_actionName));
    m.addChild("actionDescription", new StringElem(_actionDescription));
    m.addChild("actionNotes", new StringElem(_actionNotes));
    m.addChild("type", new StringElem("CmdNative"));
    m.addChild("path", new StringElem(_path));
    m.addChild("parameters", new StringElem(_parameters));
    // The key keeps its leading underscore, and the constructor looks up the same spelling.
    m.addChild("_expandedCommandLine", new StringElem(_expandedCommandLine));
    return m;
  }

  /**
   * Quotes every backslash-separated segment that contains a space, keeping the separators.
   * Example: c:\program files\test\media player.exe becomes c:\"program files"\test\"media
   * player.exe". A string with no backslash is returned unchanged, even if it contains spaces.
   */
  public static String padPath(String cmd)
  {
    String divider = "\\";   // Windows path separator

    if (cmd.indexOf(divider) == -1) return cmd;

    StringBuffer out = new StringBuffer();
    // Returning the delimiters as tokens keeps every backslash, including a leading one, in the
    // output.
    StringTokenizer st = new StringTokenizer(cmd, divider, true);
    while (st.hasMoreTokens())
    {
      String tok = st.nextToken();
      if (tok.indexOf(' ') != -1)
      {
        out.append("\"");
        out.append(tok);
        out.append("\"");
      }
      else out.append(tok);
    }
    return out.toString();
  }

  /**
   * This will allow the module to be tested directly.  For testing
   * padPath().
   */
  public static void main(String args[])
  {
    System.out.println("----------------------");
    System.out.println("----------------------");
    System.out.println("In CmdNative() main...");
    System.out.println("----------------------");

    String c = "c:\\program files\\test\\windows media player\\mplayer.exe";
    System.out.println("before=" + c);
    String out = padPath(c);
    System.out.println("after=" + out);

    System.out.println("----------------------");
    String c1 = "program files\\test\\mplayer.exe";
    System.out.println("before=" + c1);
    String out1 = padPath(c1);
    System.out.println("after=" + out1);

    System.out.println("----------------------");
    String c2 = "\\program files\\test\\mplayer.exe";
    System.out.println("before=" + c2);
    String out2 = padPath(c2);
    System.out.println("after=" + out2);

    System.out.println("----------------------");
    String c3 = "c:\\program files\\test\\media player.exe";
    System.out.println("before=" + c3);
    String out3 = padPath(c3);
    System.out.println("after=" + out3);

    System.out.println("----------------------");
  }

  public CmdNative(MapElem m)
  {
    try
    {
      _actionName = ((StringElem)m.getChild("actionName")).stringValue();
      _actionDescription = ((StringElem)m.getChild("actionDescription")).stringValue();
      _actionNotes = ((StringElem)m.getChild("actionNotes")).stringValue();
      _path = ((StringElem)m.getChild("path")).stringValue();
      _parameters = ((StringElem)m.getChild("parameters")).stringValue();

      boolean padSpaces = false;
      try
      {
        // Any non-zero integer turns padding on; a missing or non-numeric value makes parseInt
        // throw, and padding stays off.
        int pad = Integer.parseInt(Parameter.get("action.padspaces"));
        if (pad != 0) padSpaces = true;
      }
      catch (Exception e)
      {
        // Param missing or not a number: no padding
      }

      if (padSpaces)
      {
        // Only the path is padded; the parameters are appended after a single space exactly as
        // stored.
        _commandLine = padPath(_path) + " " + _parameters;
      }
      else _commandLine = _path + " " + _parameters;

      if(m.hasChild("_expandedCommandLine") )
        _expandedCommandLine = ((StringElem)m.getChild("_expandedCommandLine")).stringValue();
    }
    catch (NoSuchElementException x)
    {
      // A missing required child is logged at INFORMATION level and leaves that field and the
      // later ones unset, including _commandLine.
      log.write("action", Severity.INFORMATION, "CmdNative.CmdNative(MapElem) - child missing from MapElem: ", x);
    }
  }
}
