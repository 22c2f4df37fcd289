/*
 * Starts a server, or acts on one, depending on command-line flags: it prints usage, asks a server
 * on localhost to shut down through the debug port, runs a named class's main under a fresh
 * FileClassLoader, or starts the server. To start, it creates a FileClassLoader, makes it the
 * thread's context loader, loads Main again through it and calls kickStart by reflection, so the
 * server runs on that loader's copy of Main. kickStart runs _startup, which checks the VM, runs
 * pre-startup tasks, opens the debug TCP server, runs the SystemStartUp task and binds the core
 * service in an RMI registry. shutdown forwards to the copy loaded through _cl if one exists, and
 * otherwise runs _shutdown directly; _cl and _rmiPort are the shared static state.
 */
package purple;

import classLoader.FileClassLoader;

import core.ListElem;
import core.Task;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.Method;
import java.net.Socket;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.util.Arrays;
import java.util.Locale;

import logging.Severity;
import logging.log;

import pluginManager.StartupTasks;

import util.Debug;
import util.FileSystem;
import util.Parameter;
import util.SimpleTcpServer;

final public class Main
{
   /**
    * Set by startup(boolean); shutdown uses it to reach the copy of Main that kickStart ran in.
    */
   private static ClassLoader _cl;
   private static final int DISABLED_TELNET_PORT = 0;
   private static final String KICKSTART_METHOD = "kickStart";
   private static final String SHUTDOWN_METHOD = "shutdown";

   public static void main(String[] args)
   {
      boolean prompt = true;
      boolean reset = false;
      for (int i = 0; i < args.length; i++) {
         String arg = args[i].toLowerCase();
         // Flags match by prefix, so "-h" and "-he" both select help; "-help" is tested first, so
         // a bare "-" also lands here.
         if ("-help".startsWith(arg)) {
            System.out.println("usage:");
            System.out.println("   -h[elp] - this message");
            System.out.println("   -n[oprompt] - disables command prompt");
            System.out.println("   -q[uit] [seconds] - shuts down a running granite on localhost");
            System.out.println("   -r[eset] - delete data saved from previous sessions");
            System.out.println("   -t[est] - execute a class's Main method within the server's environment");
            System.exit(1);
         }
         else if ("-noprompt".startsWith(arg))
            prompt = false;
         else if ("-quit".startsWith(arg)) {
            int i_seconds = 60;
            try {
               // The optional seconds value is the next argument; if it is missing or not a
               // number, the 60-second default stays.
               i_seconds = Integer.parseInt(args[i + 1]);
            } catch (Exception ex) {}
            int i_status = 1; // assume the worst
            try {
               // The client connects to the same debug port that the server's TCP listener uses.
               Socket socket = new Socket("localhost", getDebugPort());
               PrintWriter w = new PrintWriter(socket.getOutputStream(), true);
               w.println(SHUTDOWN_METHOD);
               // Deadline for the server to close the link; with the default of 60 the loop makes
               // about 61 one-second attempts.
               long lastTime = System.currentTimeMillis() + 1000 * i_seconds;
               for (;;) {
                  // keep writing until the write fails, which means the
                  // server has closed the connection
                  w.println();
                  // checkError flushes and reports a failed write, which is taken as the server
                  // having gone away, giving exit status 0; a timeout leaves status 1 and a
                  // connect failure gives 2.
                  if (w.checkError()) {
                     i_status = 0; // all good
                     break;
                  }
                  if (System.currentTimeMillis() > lastTime)
                     break;
                  try {
                      Thread.sleep(1000);
                  } catch (InterruptedException iex) {}
               }
               w.close();
               socket.close();
            } catch (Exception ex) {
               i_status = 2;
            }
            System.exit(i_status);
         }
         else if ("-reset".startsWith(arg))
            reset = true;
         else if ("-test".startsWith(arg)) {
            runTest(args, i + 1);
            System.exit(0);
         }
         else {
            System.out.println("Bad argument: "+args[i]);
            System.exit(1);
         }
      }

      try {
         // Any startup failure, including a RemoteException wrapped by the reflective kickStart
         // call, ends the process with status 1.
         startup(reset, prompt);
      } catch (Exception ex) {
         Debug.systemErr.println("Exception "+ex);
         ex.printStackTrace();
         System.exit(1);
      }
   }

   /**
    * Runs in the copy of Main loaded through the FileClassLoader and is reached only through
    * reflection; a null prompt would throw.
    */
   public static void kickStart(Boolean prompt) throws Exception
   {
      String RUNNING_CLASS_LOADER = "startup classloader";

      String s_classloader = Main.class.getClassLoader().getClass().getName();
      System.out.println(RUNNING_CLASS_LOADER + ": " + s_classloader);

      // The console prompt starts only after the whole startup sequence, including the RMI
      // binding, has finished.
      _startup();

      if (prompt.equals(Boolean.TRUE))
         new InputProcessor().processInput();
   }

   /**
    * Creates the data directory if it does not exist; any error is ignored.
    */
   public static void verifyDataDirectory() throws Exception {
      try {
         FileSystem.createDirIfNotExist(Parameter.get("directories.dataDir"));
      } catch (Exception ex) {}
   }

   public static int getDebugPort() {
      return Parameter.get("debug.port", 9189);
   }

   public static void startup() throws Exception
   {
      // Used without flags: data is kept and no console prompt is opened.
      startup(false);
   }

   public static void startup(boolean reset, boolean prompt) throws Exception {
      if (reset) {
         File dataDir = new File(Parameter.get("directories.dataDir"));
         // The directory is deleted before startup(prompt), whose verifyDataDirectory call then
         // creates it again empty.
         FileSystem.deltree(dataDir);
      }
      startup(prompt);
   }

   public static void startup(boolean prompt) throws Exception {
      // The log and the class path store of the new loader write into the data directory.
      verifyDataDirectory();
      _cl = new FileClassLoader();
      // Threads started from here on (task threads, the script parser's node factory) load
      // classes through the new loader too.
      Thread.currentThread().setContextClassLoader(_cl);

      System.out.println("Initial classloader: " + Main.class.getClassLoader().getClass().getName());

      // Loading Main by name through the new loader and invoking through reflection makes
      // kickStart run against that loader's classes rather than the launcher's.
      Class clazz = _cl.loadClass(Main.class.getName());
      Method m = clazz.getMethod(KICKSTART_METHOD, new Class[] { Boolean.class });
      m.invoke(null, new Object[] { new Boolean(prompt) });
   }

   public static void shutdown()
   {
      if (_cl == null)
         _shutdown();

      else try {
         Class clazz = _cl.loadClass(Main.class.getName());
         Method m = clazz.getMethod(SHUTDOWN_METHOD, new Class[] {});
         m.invoke(null, new Object[] {});

      } catch (Throwable t) {
         log.write("purple", Severity.CRITICAL, "Error shutting-down server", t);
      }
   }

   /**
    * For example, args "-t Foo a b" give next 1, test "Foo" and testArgs ["a","b"]; with no name
    * after the flag, only usage is printed and the caller still exits with 0.
    */
   private static void runTest(String[] args, int next) {
      try {
         if (next==args.length)
            System.out.println("Usage: -t <testname> <optional params>");
         else {
            String test = args[next];
            String[] testArgs;
            if (next < args.length-1) {
               testArgs = new String[args.length-(next+1)];
               System.arraycopy(args, next+1, testArgs, 0, testArgs.length);
            }
            else
               testArgs = new String[0];
            System.out.println("Arguments: "+Arrays.asList(testArgs));
            runClassInsideClassloader(test, testArgs);
         }
      } catch (Exception ex) {
         ex.printStackTrace();
         System.exit(1);
      }
   }

   /**
    * 0 means no registry was created, which _shutdown checks before trying to unbind.
    */
   private static int _rmiPort;

   static {
      _rmiPort = 0;
   }

   private static void _startup() throws Exception {
      verifyDataDirectory();

      // Throws if the VM is older than the configured minimum, which stops startup before any
      // server is opened.
      VmSupport.checkVMSupport();

      StartupTasks.preStartup();

      Locale.setDefault(Locale.US);

      int port = getDebugPort();
      // A debug port of 0 turns the TCP command listener off.
      if (port != DISABLED_TELNET_PORT)
         startTcpServer(port);

      // Run the startup rule before the CoreService is bound.
      try {
         Task task = new Task("SystemStartUp", ListElem.EMPTY_LIST);
         task.start();
         // Waiting on the result keeps the service unbound until the startup rule has finished; a
         // failure there is only logged.
         task.getResult();
      }
      catch (Exception ex) {
         log.dump("purple.service", Severity.WARNING, "Error running SystemStartup Rule", ex);
      }

      _rmiPort = Parameter.get("rmi.registry.port", 9188);
      if (_rmiPort != 0) {
         try {
            // A RemoteException here is logged and rethrown, which ends startup.
            Registry registry = LocateRegistry.createRegistry(_rmiPort); // will throw if one exists

            String serviceName = Parameter.get("core.service.name", "CoreService");
            registry.rebind(serviceName, CoreServiceImpl.getInstance());
         } catch (RemoteException rex) {
            log.dump("purple.service", Severity.CRITICAL, "Error binding CoreService, terminating.", rex);
            throw rex;
         }
      }
   }

   private static void _shutdown() {
      if (_rmiPort != 0) {
         try {
            Registry registry = LocateRegistry.getRegistry(_rmiPort);
            try {
               // A NotBoundException is ignored, since an unbound service needs no further action.
               registry.unbind("CoreService");
            } catch (NotBoundException nex) {}
         } catch (RemoteException rex) {
            log.dump("purple.service", Severity.WARNING, "Error unbinding CoreService", rex);
         }
      }
      try {
         Task task = new Task("SystemShutDown", new ListElem());
         task.start();
         task.getResult();
      }
      catch (Exception ex) {
         log.dump("purple.service", Severity.WARNING, "Error running SystemShutDown Rule", ex);
      }

      // The log is shut down last so errors from the unbind and the shutdown task can still be
      // written.
      log.shutdown();
   }

   private static void startTcpServer(int port) {
      new SimpleTcpServer(new SimpleTcpServer.Processor() {
         {
            initialize();
         }
         public void process(InputStream in, OutputStream out) throws Exception {
            BufferedReader r = new BufferedReader(new InputStreamReader(in));
            PrintWriter w = new PrintWriter(out);
            // Each connection gets its own InputProcessor that reads commands from the socket and
            // writes replies back to it.
            new InputProcessor(false, r, w).processInput();
         }

         private final void initialize() {}
      }, port);
   }

   private static void runClassInsideClassloader(String name, String[] args) throws Exception
   {
      // Each test run gets a new FileClassLoader; the named class needs a public static
      // main(String[]).
      Class clazz = new FileClassLoader().loadClass(name);
      Method m = clazz.getMethod("main", new Class[]{String[].class});

      // The array is wrapped in Object[] so it reaches main as one argument instead of being
      // spread out as varargs.
      m.invoke(null, new Object[]{args});
   }
}
