/*
 * An applet that connects to the host it was loaded from, discovers one printer named by its
 * parameters, and shows a tabbed notebook of custom views configured in the MarkVision
 * configuration. init builds the conduit and hands onInitialize to it. onInitialize runs device
 * discovery and filtering, then creates one custom-view proxy per configured tab. Each tab's
 * conduit answers the view's layout request from configuration. destroy shuts down every proxy and
 * the conduit, then wakes the thread blocked in run.
 */
package com.dranotia.markvision;

import com.dranotia.clientui.DataModelImpl;
import com.dranotia.clientui.MethodListener;
import com.dranotia.clientui.OutputConduit;
import com.dranotia.clientui.OutputConduitAdapter;
import com.dranotia.clientui.RuleException;
import com.dranotia.clientui.ServerConduit;
import com.dranotia.clientui.VisualProxy;
import com.dranotia.clientui.conduit.Conduit;
import com.dranotia.clientui.device.DeviceNameConduitAdapter;
import com.dranotia.util.ConfigResource;
import com.dranotia.util.ConfigResourceManager;
import com.dranotia.util.ImageLoader;
import com.dranotia.util.LabelResource;
import com.dranotia.util.LabelResourceManager;

import core.Element;
import core.IntegerElem;
import core.ListElem;
import core.MapElem;
import core.StringElem;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class NotebookApplet extends JApplet {
   /**
    * Every tab's proxy is collected here so destroy can shut each one down.
    */
   LinkedList _proxies;
   /**
    * Lock object that run waits on and destroy notifies.
    */
   final Object _signal;
   OutputConduit _conduit;

   public void destroy() {
      Iterator proxies = this._proxies.iterator();

      while(proxies.hasNext()) {
         VisualProxy p = (VisualProxy)proxies.next();
         p.shutDown();
      }

      // _conduit is null when init could not connect.
      if (this._conduit != null) {
         ((ServerConduit)this._conduit).shutDown();
      }
      synchronized(this._signal) {
         // Releases a thread blocked in run.
         this._signal.notifyAll();
      }
   }

   public void init() {
      try {
         // Connects to the applet's code-base host. Any exception during setup replaces the
         // content with a label naming that host.
         this._conduit = new DeviceNameConduitAdapter(new DataModelImpl(new Conduit(this.getCodeBase().getHost(), false, false)));
         this._conduit.post(new Runnable() {
            public void run() {
               NotebookApplet.this.onInitialize();
            }
         });
      } catch (Exception e) {
         ((JPanel)this.getContentPane()).add(new JLabel(MessageFormat.format(LabelResourceManager.getLabelResource("Label").getString("ErrorConnectingToX"), new Object[]{this.getCodeBase().getHost()})));
      }

   }

   public void run() {
      // Priority 1 is Thread.MIN_PRIORITY. The thread then blocks until destroy notifies or it is
      // interrupted.
      Thread.currentThread().setPriority(1);
      synchronized(this._signal) {
         try {
            this._signal.wait();
         } catch (InterruptedException e) {
            ;
         }

      }
   }

   protected void onInitialize() {
      final LabelResource labels = LabelResourceManager.getLabelResource("Label");
      try {
         String communityName = this.getParameter("CommunityName");
         // A missing or blank community name becomes "public", which is used as both the read and
         // the write community.
         if (communityName == null || communityName.trim().equals("")) {
            communityName = "public";
         }

         // The filter is a flat list of field, value, operator triples, and each later condition
         // is followed by "AND". For example, Port "p1" adds
         // connectedDevices.*.connectedToPrintServerVia, p1, EQUAL, AND after the category
         // condition.
         ListElem filter = new ListElem();
         filter.add("category").add("Printer").add("EQUAL");
         String port = this.getParameter("Port");
         if (port != null) {
            filter.add("connectedDevices.*.connectedToPrintServerVia").add(port).add("EQUAL").add("AND");
         }

         String serialNumber = this.getParameter("SerialNumber");
         if (serialNumber != null) {
            filter.add("configuration.summary.serialNumber").add(serialNumber).add("EQUAL").add("AND");
         }

         String address = this.getParameter("Address");
         Element queryElement = new MapElem();
         // Discovery uses IP unicast to the single Address parameter, with the Dranotia and
         // Generic SNMP adapter types.
         queryElement.addChild("IP", new MapElem().add("methods", new ListElem().add("IP Unicast")).add("adapter types", new ListElem().add("Dranotia").add("Generic SNMP")).add("include addresses", new ListElem().add(new MapElem().add("address", address).add("readCommunityName", communityName).add("writeCommunityName", communityName))));
         Element results = this._conduit.callRule("DiscoverDevices", (new ListElem()).add(queryElement));
         Element devices = results.getChild("devices");
         final Element deviceList = this._conduit.callRule("GetFilteredDevices", (new ListElem()).add(filter).add(devices));
         // If no device passes the filter, a not-responding message is shown and no tabs are
         // built.
         if (deviceList.getNumChildren() <= 0) {
            SwingUtilities.invokeLater(new Runnable() {
               public void run() {
                  JPanel contentPane = (JPanel)NotebookApplet.this.getContentPane();
                  contentPane.add(new JLabel(labels.getString("DeviceNotResponding")));
                  contentPane.revalidate();
                  contentPane.repaint();
               }
            });
            return;
         }

         final JTabbedPane tabs = new JTabbedPane();
         String View;
         // The View parameter chooses the configuration section; if it is missing or blank,
         // "NotebookApplet" is used.
         if (this.getParameter("View") != null && this.getParameter("View").trim().length() != 0) {
            View = this.getParameter("View");
         } else {
            View = "NotebookApplet";
         }

         final String PropertyFile = View;
         final ConfigResource configResource = ConfigResourceManager.getConfigResource("MarkVision");
         // Only the first matching device becomes the target of the views.
         String deviceId = deviceList.getChild(0).stringValue();
         // The same conf table is passed to every tab's proxy.
         Hashtable conf = new Hashtable(3);
         conf.put("View", PropertyFile);
         conf.put("Target", deviceId);
         conf.put("PropertyFile", "MarkVision");
         // Each key under the view's section becomes one tab. Its label comes from key.name and
         // its icon path from key.icon.
         Enumeration ke = configResource.getKeys(PropertyFile);

         while(ke.hasMoreElements()) {
            String key = (String)ke.nextElement();
            String name = labels.getString(configResource.getValue(PropertyFile + "." + key + ".name"));
            String path = configResource.getValue(PropertyFile + "." + key + ".icon");
            // Answers the custom view's layout request from the configuration instead of the server
            OutputConduit conduit = new OutputConduitAdapter(this._conduit) {
               public void callMethod(String source, String method, ListElem params, MethodListener listener) {
                  // Intercepts a getData call whose second parameter is "CustomViews.<view>" and
                  // answers it from configuration. Each group under <view>.<key>.customviews
                  // supplies a task name and its x, y, width and height, for example
                  // NotebookApplet.k1.customviews.g1.x. A non-numeric value makes Integer.parseInt
                  // throw NumberFormatException. Every other call goes to the wrapped conduit.
                  if (method.equals("getData") && params.hasChild(1) && ((Element)params).getChild(1).stringValue().equals("CustomViews." + PropertyFile)) {
                     MapElem returnValue = new MapElem();
                     returnValue.addChild("name", new StringElem(PropertyFile));
                     ListElem taskList = new ListElem();
                     Enumeration groupKeys = configResource.getKeys(PropertyFile + "." + key + ".customviews");

                     while(groupKeys.hasMoreElements()) {
                        String groupKey = (String)groupKeys.nextElement();
                        MapElem taskElem = new MapElem();
                        taskElem.addChild("task", new StringElem(configResource.getValue(PropertyFile + "." + key + ".customviews." + groupKey + ".task")));
                        taskElem.addChild("x", new IntegerElem(Integer.parseInt(configResource.getValue(PropertyFile + "." + key + ".customviews." + groupKey + ".x"))));
                        taskElem.addChild("y", new IntegerElem(Integer.parseInt(configResource.getValue(PropertyFile + "." + key + ".customviews." + groupKey + ".y"))));
                        taskElem.addChild("width", new IntegerElem(Integer.parseInt(configResource.getValue(PropertyFile + "." + key + ".customviews." + groupKey + ".width"))));
                        taskElem.addChild("height", new IntegerElem(Integer.parseInt(configResource.getValue(PropertyFile + "." + key + ".customviews." + groupKey + ".height"))));
                        taskList.add(taskElem);
                     }

                     returnValue.addChild("tasks", taskList);
                     listener.methodSucceeded(source, method, params, returnValue);
                  } else {
                     super.callMethod(source, method, params, listener);
                  }

               }
            };
            VisualProxy view = conduit.requestVisualProxy("markvision.tasks.customview.CustomView", conf);

            try {
               // If loading the icon fails, the tab is added without one.
               tabs.addTab(name, new ImageIcon(ImageLoader.getImage(path)), (JComponent)view);
            } catch (Exception e) {
               tabs.addTab(name, (JComponent)view);
            }

            this._proxies.add(view);
         }

         // The finished tabs are added to the content pane on the Swing event thread, after every
         // tab has been built.
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               JPanel contentPane = (JPanel)NotebookApplet.this.getContentPane();
               contentPane.add(tabs);
               contentPane.revalidate();
               contentPane.repaint();
            }
         });
      } catch (RuleException e) {
         // A RuleException from discovery or filtering shows the server-down message instead of
         // the tabs.
         SwingUtilities.invokeLater(new Runnable() {
            public void run() {
               JPanel contentPane = (JPanel)NotebookApplet.this.getContentPane();
               contentPane.add(new JLabel(labels.getString("ServerDownMessage")));
               contentPane.revalidate();
               contentPane.repaint();
            }
         });
      }

   }

   public NotebookApplet() {
      this._proxies = new LinkedList();
      this._signal = new Object();
      // Uses the system look and feel only on Windows. If setting it fails, the default look and
      // feel stays.
      if (System.getProperty("os.name", "").startsWith("Windows")) {
         try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
         } catch (Exception e) {
            ;
         }
      }

   }
}
