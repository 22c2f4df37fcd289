package core;

/**
 * Wraps an Element that is not persisted: a map leaves it out when it is serialized
 * (MapElem.writeObject), and the wrapped element is transient in WrapperElem.
 */
public class TransientElem extends WrapperElem
{
    static final long serialVersionUID = 8419022611932337451L;

    public TransientElem(Element wrapperOf)
    {
        // Keeps the given element itself. It is null after deserialization.
        super(wrapperOf);
    }
}
