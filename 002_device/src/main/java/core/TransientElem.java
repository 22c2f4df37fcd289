package core;

/**
 * Wraps an Element that is not persisted: the wrapped element is transient in WrapperElem,
 * so it is left out when the tree is serialized.
 */
public class TransientElem extends WrapperElem
{
    static final long serialVersionUID = 8419022611932337451L;

    public TransientElem(Element wrapperOf)
    {
        super(wrapperOf);
    }
}
