/*
 * Enumerates network listeners that can be created by name, each constant building its own
 * NetworkListenerImpl. Both constants load the SlpListener class reflectively, cache it in a
 * shared static field, and differ only in the port they pass.
 */
package net.evberex;

import net.sybetro.SlpPacket;

public abstract class AvailableListeners extends util.Enum {
    public static final AvailableListeners SLP = new AvailableListeners("SLP_DEVICE") {
        NetworkListener build() {
            Class c = (slpListenerClass!=null)?
                        slpListenerClass :
                        (slpListenerClass = loadClass("net.sybetro.SlpListener"));
            
            return new net.evberex.NetworkListenerImpl(
                            c,
                            427);
        }
    };

    public static final AvailableListeners SERVER_DISCOVERY = new AvailableListeners("SLP_SERVER") {
        NetworkListener build() {
            Class c=(slpListenerClass!=null)?
                        slpListenerClass:
                        (slpListenerClass = loadClass("net.sybetro.SlpListener"));
            
            return new net.evberex.NetworkListenerImpl(
                            c,
                            SlpPacket.SERVER_DISCOVERY_PORT);
        }
    };

    /**
     * This null assignment runs after both constants are created, in textual order, so a build
     * call during class initialization would have its cached class cleared.
     */
    private static Class slpListenerClass = null;

    abstract NetworkListener build();

    static Class loadClass(String className) {
        try{
            return Class.forName(className);
        }catch(java.lang.ClassNotFoundException cnfe) {
            // A missing class surfaces as an unchecked NoClassDefFoundError.
            throw new NoClassDefFoundError(cnfe.getMessage());
        }
    }

    protected AvailableListeners(String name) { super(name); }
}
