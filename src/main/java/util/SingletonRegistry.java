package util;

import java.util.Vector;

/**
 * Holds on to the classes of singletons, so that their static instance is not lost when the
 * class would otherwise be unloaded.
 */
public class SingletonRegistry {
    /**
     * The static strong references keep each registered class reachable.
     */
    private static final Vector _classes = new Vector();

    public static synchronized void register(Class singletonClass) {
        // Vector.contains compares with equals, so each class is stored once.
        if (!_classes.contains(singletonClass)) {
            _classes.add(singletonClass);
        }
    }
}
