package conduits;

/**
 * A state of a Session; the Messenger of a message calls the handler it needs on it.
 */
public interface State
{
}
