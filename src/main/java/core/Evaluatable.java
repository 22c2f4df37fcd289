package core;

/**
 * Something that can be evaluated against a context element with an optional argument list
 * (Element and the object store's operations).
 */
public interface Evaluatable
{
    /**
     * Evaluation failures are reported through the checked ObjectStoreException.
     */
    Element eval(Element context, ListElem args) throws ObjectStoreException;
}
