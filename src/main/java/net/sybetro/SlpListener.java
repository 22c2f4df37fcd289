package net.sybetro;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.SocketException;

import logging.Severity;
import logging.log;

import net.evberex.Listener;

import util.CallBack;
import util.Debug;

public final class SlpListener extends Listener {

    private long threadsCreated = 0;
    protected MulticastSocket _listener;


     /** Thread that receives SLP datagrams and passes them on to the listeners. */
    protected static class ListenerThread extends Thread {
        public void run() {
            try {
                while (true) {
                    // A fresh 1000-byte buffer per datagram, because SlpData keeps the array and
                    // it must not be overwritten by the next receive; longer datagrams are
                    // truncated to 1000 bytes.
                    final DatagramPacket datagramPacket = new DatagramPacket(new byte[1000], 1000);
                    listener._listener.receive(datagramPacket);
                    // getData returns the whole 1000-byte buffer, not just the received length, so
                    // decoders rely on the length fields inside the packet.
                    listener.fireNotify(new SlpData(datagramPacket.getData(), datagramPacket.getAddress().getHostAddress(), datagramPacket.getPort()));
                }
            }  catch (IOException e) {
                // The listening socket was closed, so the thread exits quietly
           } catch (Exception e) {
                // Any non-IO exception also ends the loop, so the thread stops receiving after
                // logging it.
                log.write("discovery.slp", Severity.CRITICAL, "Unexpected exception in Slp receive thread", e);
            }
        }

        private final SlpListener listener;

        ListenerThread(final SlpListener listener) { this.listener = listener; }
    }

    /**
     * Start off a "listener" thread listening on the multicast service for SLP Service Requests and Deregistrations.
     */
    public void start() {
        // start may be called only once per stop; calling it again while the socket is open is
        // rejected.
        if (_listener != null) {
            throw new IllegalStateException("Already Started!");
        }

        // Construct the socket and join the multicast group
        try {
            // If construction or joining fails the error is only logged and the thread is still
            // started; with _listener null or not joined, its receive fails and the thread exits.
            _listener = constructListener();
            _listener.joinGroup(MULTICAST_GROUP);
        } catch (Exception e) {
            // This is very unexpected... critically log all we know
            log.write("device.discovery.slp", Severity.CRITICAL, "Unexpected error constructing a Listener", e);
        }
        final Thread thread = new ListenerThread(this);
        // The counter makes names unique when the listener is stopped and started again on the
        // same port.
        thread.setName("SlpListenerThread_port" + getPort() + ":" + threadsCreated++);
        // Daemon so a blocked receive never keeps the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    /** Closes the socket on which this class listens for notification events. */
    public void stop() {
        // Just close the listening socket; the receive thread then exits
        if (_listener == null) {
            // stop without a prior successful start, or a second stop, is rejected.
            throw new IllegalStateException("Listener not started");
        }
        // Closing the socket unblocks receive with an IOException, which ends the receive thread
        // quietly.
        _listener.close();
        // Cleared so that start may be called again.
        _listener = null;
    }

    private MulticastSocket constructListener() throws IOException {

        // Initialize the listener socket to be the specified local port
        InetAddress group = null;
        try {
            // do this so we can report this in the error case
            group = MULTICAST_GROUP;
            // Binds to the listener's local port on all interfaces; joining the group is done by
            // the caller.
            return new MulticastSocket(getPort());
        } catch (SocketException e) {
            log.write("device.discovery.slp", Severity.ERROR, "Attempt to join SLP multicast group " +
                    ((group == null) ? "<getByName() failed>" : group.getHostAddress()) +
                    " on port " + getPort() + " failed.  " +
                    "Server discovery and printer discovery via SLP may not be " +
                    "be available.  This might have happened because multicast support is not " +
                    "enabled for this system or the user who started this process cannot access port " + getPort() +
                    ". \n" + e);
            
            Debug.TRACE("device.discovery.slp",  "Attempt to join SLP multicast group " +
                    ((group == null) ? "<getByName() failed>" : group.getHostAddress()) +
                    " on port " + getPort() + " failed.  " +
                    "Server discovery and printer discovery via SLP may not be " +
                    "be available.  This might have happened because multicast support is not " +
                    "enabled for this system or the user who started this process cannot access port " + getPort() +
                    ". \n" + e);
            // Rethrown after logging so start logs it as well and sees the failure.
            throw e;
        } catch (IOException e) {
            log.write("device.discovery.slp", Severity.ERROR, "Attempt to create SLP listener failed for group " +
                    ((group == null) ? "<getByName() failed>" : group.getHostAddress()) +
                    " on port " + getPort() + ".  " +
                    "Server discovery and printer discovery via SLP may not be " +
                    "be available or the user who started this process cannot access port " + getPort() +
                    ". \n" + e);
            Debug.TRACE("device.discovery.slp",  "Attempt to create SLP listener failed for group " +
                    ((group == null) ? "<getByName() failed>" : group.getHostAddress()) +
                    " on port " + getPort() + ".  " +
                    "Server discovery and printer discovery via SLP may not be " +
                    "be available or the user who started this process cannot access port " + getPort() +
                    ". \n" + e);

            // else unexpected error
            throw e;
        }
    }

    /**
     * @param callBack The callback to use when notification messages occur.
     * @param localPort The port to receive notifications on.
     * @throws IOException
     */
    public SlpListener(final CallBack callBack, final int localPort) throws IOException {
        super(callBack, localPort);
    }

    private static final InetAddress MULTICAST_GROUP;
    static {
        InetAddress group = null;
        try {
            // SLP's multicast group address; if lookup fails MULTICAST_GROUP stays null and
            // joinGroup in start fails.
            group = InetAddress.getByName("224.0.1.22");
        } catch (Exception e) {
            log.write("device.discovery.slp", Severity.CRITICAL, "Error getting SLP multicast group", e);
        }
        MULTICAST_GROUP = group;
    }
}
