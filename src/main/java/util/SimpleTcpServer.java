/*
 * The constructor opens the server socket and starts an accept loop, and each accepted socket gets
 * a thread that passes its input and output streams to the shared Processor. Exceptions thrown by
 * process are dumped under the "log" trace key, and the socket is closed afterward.
 */
package util;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A TCP server that hands each connection, on a thread of its own, to a Processor and closes
 * the connection when the Processor returns. The accept thread keeps running for the life of
 * the program.
 */
public class SimpleTcpServer {

    public interface Processor {
        void process(InputStream in, OutputStream out) throws Exception;
    }

    private final ServerSocket _serverSocket;

    public SimpleTcpServer(final Processor processor, int port) {
        try {
            _serverSocket = new ServerSocket(port);
        }
        catch (Exception e) {
            // A bind failure, for example a port already in use, is rethrown unchecked, so
            // construction fails.
            throw new RuntimeException("Unable to listen on port " + port + ": " + e, e);
        }
        Thread acceptThread = new Thread("SimpleTcpServer:" + port) {
            public void run() {
                while (true) {
                    final Socket socket;
                    try {
                        socket = _serverSocket.accept();
                    }
                    catch (Exception e) {
                        Debug.DUMP("log", e);
                        // An accept failure ends the accept loop for good, and no further
                        // connections are taken.
                        return;
                    }
                    Thread connection = new Thread("SimpleTcpServer:" + socket.getRemoteSocketAddress()) {
                        public void run() {
                            try {
                                processor.process(socket.getInputStream(), socket.getOutputStream());
                            }
                            catch (Exception e) {
                                Debug.DUMP("log", e);
                            }
                            finally {
                                try {
                                    // Runs whether process returned or threw, and errors from
                                    // close are ignored.
                                    socket.close();
                                }
                                catch (Exception e) {}
                            }
                        }
                    };
                    // Daemon connection threads do not keep the program running.
                    connection.setDaemon(true);
                    connection.start();
                }
            }
        };
        acceptThread.start();
    }
}
