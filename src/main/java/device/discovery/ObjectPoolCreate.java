package device.discovery;

/** Makes the objects an ObjectPool hands out. */
public interface ObjectPoolCreate {
    /**
     * Returns Object, so callers cast to whatever type the pool holds.
     */
    Object createObject();
}
