package core;

/**
 * A composite elem that creates an instance of itself as a child of
 * the element it is evaled with
 */
public class CreateOnEvalElem extends CompositeElem
{
    public CreateOnEvalElem(Element enclosure)
    {
        super(enclosure);
    }

    public CreateOnEvalElem(String enclosure)
    {
        super(enclosure);
    }

    public Element eval(Element caller, ListElem arguments)
    {
        // With no caller the element returns itself; otherwise a new instance is attached under
        // the caller.
        Element result = this;
        if (caller != null)
        {
            Element copy = ObjectStore.instantiate(this, null);
            caller.addChild(copy, getName());
            // The copy holds an alias to the caller as _owner, a link to it rather than a copy.
            copy.addChild(new AliasElem(caller), "_owner");
            result = copy;
        }
        return result;
    }
}
