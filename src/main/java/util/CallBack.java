package util;

/**
 * Called back with an event object.
 */
public interface CallBack {
    /**
     * The object's type and content are set by whoever calls back.
     */
    void callBack(Object object);
}
