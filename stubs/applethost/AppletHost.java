/*
 * Stand-in for the web browser that hosts an applet (NotebookApplet): it loads the applet class,
 * gives it a code base (the page's address, whose host is the server the applet connects to) and
 * the page's <param> values, and shows it in a window after init and start; closing the window
 * calls stop and destroy.
 *
 * Start: java applethost.AppletHost <applet class> <code base URL> [name=value ...]
 *   e.g. java applethost.AppletHost com.dranotia.markvision.NotebookApplet http://127.0.0.1/ Address=127.0.0.1
 */
package applethost;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

public class AppletHost implements AppletStub
{
    final URL _codeBase;
    final Map _params = new HashMap();

    public boolean isActive() { return true; }
    public URL getDocumentBase() { return _codeBase; }
    public URL getCodeBase() { return _codeBase; }
    public String getParameter(String name) { return (String)_params.get(name); }
    public AppletContext getAppletContext() { return null; }
    public void appletResize(int width, int height) { }

    AppletHost(URL codeBase)
    {
        _codeBase = codeBase;
    }

    public static void main(String[] args) throws Exception
    {
        AppletHost host = new AppletHost(new URL(args[1]));
        for (int i = 2; i < args.length; i++)
            host._params.put(args[i].substring(0, args[i].indexOf('=')), args[i].substring(args[i].indexOf('=') + 1));
        final Applet applet = (Applet)Class.forName(args[0]).getDeclaredConstructor().newInstance();
        applet.setStub(host);
        JFrame frame = new JFrame(args[0]);
        frame.getContentPane().add(applet);
        frame.setSize(800, 600);
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e)
            {
                applet.stop();
                applet.destroy();
                System.exit(0);
            }
        });
        applet.init();
        applet.start();
        frame.setVisible(true);
    }
}
