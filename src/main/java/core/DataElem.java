package core;

/**
 * Superclass of the terminal Elements that hold a value (string, number, boolean, null, object).
 * A value is the same in every ObjectStore, so it externalizes to itself.
 */
public abstract class DataElem extends TerminalElem
{
    static final long serialVersionUID = -7805417012398346529L;

    public Element externalize(Element target)
    {
        // The target is not consulted; the same instance is returned.
        return this;
    }
}
