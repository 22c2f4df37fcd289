/*
 * Rebuilds a source element tree into a new MapElem, driven by a mapping element with an "exact"
 * and a "pattern" part. Every source node is visited depth first under a dotted path name. The
 * mapping entry found for that path gives a target path, which may hold %parentName(n) and
 * %thisValue() macros. The node's value can first be replaced through a "convert" table or a
 * "lookup" expression evaluated against handle, and is then stored at that target path. After the
 * walk, renames listed under "_replaceNameWithValue" are applied. Helpers for selective
 * externalizing and for merging two trees work on the same element types.
 */
package util;

import core.DataElem;
import core.Element;
import core.ElementIterator;
import core.MapElem;
import core.NoSuchElementException;
import core.NonterminalElem;
import core.NotSupportedException;
import core.NullElem;
import core.ObjectElem;
import core.ObjectStore;
import core.StringElem;
import core.TerminalElem;

import java.util.StringTokenizer;

import logging.Severity;
import logging.log;

public class DataManipulation
{

    public static Element transformElementTree(Element source, Element mapping, Element handle)
    {
        // Cp850 is the default charset used to decode byte-array leaves into strings.
        return transformElementTree(source, mapping, handle, "Cp850");
    }

    public static Element transformElementTree(Element source, Element mapping, Element handle, String characters)
    {
        MapElem target = new MapElem();

        // The root is visited with the empty name, which getData maps to null, so the root is
        // never stored. Its children get names with a leading dot, e.g. ".status.code".
        recurseNode(source, target, mapping.getChild("exact"), mapping.getChild("pattern"), handle, characters, "");

        // Runs only after the whole target is built, so the "_replaceNameWithValue" subtree can
        // itself be produced by mapping entries.
        replaceNamesWithValues(target);

        return target;
    }

    /**
     * name is the dotted path of opsResponse. Any exception while mapping this node is swallowed,
     * which skips only this node; its children are still visited below.
     */
    private static void recurseNode(Element opsResponse, Element response, Element exactNameEntries,
            Element systemNameEntries, Element handle, String characters, String name)
    {
        try
        {
            // find dm instructions for current name
            Element dmData = getData(exactNameEntries, systemNameEntries, name);

            // transfer data only if an entry in dmData was found
            if (dmData != null)
            {
                // check for transform option
                boolean hasTransform = false;
                // Stays null for a terminal mapping entry, whose own string value is then used as
                // the target path.
                String transform = null;

                try
                {
                    // A nonterminal entry carries its target path in a "transform" child and may
                    // also carry "convert", "lookup" or "_default". A terminal entry is only a
                    // target path, so no value transforms apply to it.
                    if (!(dmData instanceof TerminalElem))
                    {
                        hasTransform = true;
                        transform = dmData.getChild("transform").stringValue();
                    }
                }
                catch (NotSupportedException e)
                {
                    hasTransform = false;
                }
                // no transform in rules found, use name
                if (transform == null)
                {
                    transform = dmData.stringValue();
                }

                // read the node value (if any)
                Element value;
                // A nonterminal node has no value of its own, so its own name becomes the value to
                // store.
                if (opsResponse instanceof NonterminalElem)
                {
                    // has no value, give it the name (its rules have specified the
                    // transform for this name)
                    value = new StringElem(opsResponse.getName());
                }
                else if (opsResponse instanceof ObjectElem)
                {
                    // An ObjectElem leaf is treated as a byte array. If decoding with the given
                    // charset throws, the platform default charset is used instead.
                    byte data[] = (byte[]) opsResponse.objectValue();
                    // use specified characterset to get Strings from bytes
                    String text;
                    try
                    {
                        text = new String(data, characters);
                    }
                    catch (Exception ex)
                    {
                        text = new String(data);
                    }
                    value = new StringElem(text);
                }
                else
                {
                    // Other terminal elements are stored as they are.
                    value = opsResponse;
                }

                // handle conversion transform
                if (hasTransform && dmData.hasChild("convert"))
                {
                    // get conversion mapping
                    try
                    {
                        Element convertOTE = dmData.getChild("convert");
                        try
                        {
                            value = convertOTE.getChild(value.stringValue());
                        }
                        catch (Exception e)
                        {
                            try
                            {
                                log.write("objectModel", Severity.INFORMATION, "recurseNode() --conversion\n" + "fullName = " + name + "\n" + "looking for " + value.stringValue() + "\n" + "trying default value.");
                                value = convertOTE.getChild("_default");
                            }
                            catch (Exception f)
                            {
                                log.write("objectModel", Severity.ERROR, "recurseNode() --conversion\n" + "fullName = " + name + "\n" + "looking for " + value.stringValue());
                                value = null;
                            }
                        }
                    }
                    catch (NoSuchElementException e)
                    {
                    }
                    catch (NotSupportedException e)
                    {
                    }
                }
                // handle lookup transform
                if (hasTransform && dmData.hasChild("lookup"))
                {
                    // get lookup method
                    try
                    {
                        // The lookup rule has its macros resolved against this node's path and
                        // value, then is evaluated against handle. If that fails, the entry's own
                        // "_default" child is used. If there is none, value becomes null and
                        // nothing is stored.
                        String lookupRule = dmData.getChild("lookup").stringValue();
                        try
                        {
                            String lookupMethod = resolveMacros(lookupRule, name, value.stringValue());
                            value = ObjectStore.evalElement(handle, lookupMethod);
                        }
                        catch (Exception e)
                        {
                            try
                            {
                                ObjectModel.logWithDevice(handle, "objectModel", Severity.INFORMATION, "recurseNode() --conversion\n" + "fullName = " + name + "\n" + "looking for " + value.stringValue() + "\n" + "trying default value.");
                                value = dmData.getChild("_default");
                            }
                            catch (Exception f)
                            {
                                // The error is logged unless the value string is exactly "255" or
                                // "65535".
                                if (!(value.stringValue().equals("255") || value.stringValue().equals("65535")))
                                {
                                    ObjectModel.logWithDevice(handle, "objectModel", Severity.ERROR, "recurseNode() --lookup\n" + "fullName = " + name + "\n" + "value = " + value.stringValue());
                                }
                                value = null;
                            }
                        }
                    }
                    catch (NoSuchElementException e)
                    {
                    }
                    catch (NotSupportedException e)
                    {
                    }
                }

                // add newly created Element to returned tree
                if (value != null)
                {
                    storeInTargetTree(response, value, transform, name);
                }
            }
        }
        catch (Exception e)
        {
        }

        // Children are walked whether or not this node had a mapping entry, so an unmapped branch
        // can still have mapped descendants.
        if (opsResponse instanceof NonterminalElem)
        {
            ElementIterator childNodes = opsResponse.iterator();
            while (childNodes.hasNext())
            {
                String nextName = childNodes.nextName();
                Element nextnode = childNodes.next();
                recurseNode(nextnode, response, exactNameEntries, systemNameEntries, handle, characters, name + "." + nextName);
            }
        }
    }

    /**
     * Splits transform on dots. Every token but the last names an intermediate map, which is
     * created when missing, and the last token names the key that receives value. Macros are
     * resolved token by token. For example, transform "dev.%parentName(1)" for node ".a.b.c"
     * stores value at dev → b.
     */
    private static void storeInTargetTree(Element tree, Element value, String transform, String nodeName)
    {
        String stringValue = value.stringValue();
        String outputName = resolveMacros(transform.substring(transform.lastIndexOf('.') + 1), nodeName, stringValue);
        Element storeEntry = tree;
        StringTokenizer nameElements = new StringTokenizer(transform, ".");
        int tokenCount = nameElements.countTokens();
        for (int i = 0; i < tokenCount - 1; i++)
        {
            String currentName = resolveMacros(nameElements.nextToken(), nodeName, stringValue);
            try
            {
                // try to getOrBuild an entry with the name
                if (storeEntry.hasChild(currentName))
                {
                    storeEntry = storeEntry.getChild(currentName);
                }
                else
                {
                    MapElem ote = new MapElem();
                    storeEntry.addChild(currentName, ote);
                    storeEntry = ote;
                }
            }
            catch (Exception e)
            {
                // Any failure while testing for or reading the child falls back to adding a fresh
                // map under that name.
                MapElem ote = new MapElem();
                storeEntry.addChild(currentName, ote);
                storeEntry = ote;
            }
        }
        storeEntry.addChild(outputName, value);
    }

    /**
     * Returns all Data for a process-item. If existing, returns exactEntries for nameString else series of systematicEntries.
     */
    private final static Element getData(Element exactNameEntries, Element systemNameEntries, String nameString)
    {
        // An empty path returns null, so the root node never gets an entry.
        if (nameString.length() == 0)
        {
            return null;
        }
        // Exact keys are whole dotted paths, including the leading dot added during the walk.
        if (exactNameEntries.hasChild(nameString))
        {
            return exactNameEntries.getChild(nameString);
        }
        // Pattern lookup walks the pattern tree one path segment at a time. At each level it
        // prefers a child with the same name and falls back to a "*" child. StringTokenizer skips
        // the empty segment before the leading dot. For example, ".port.3.state" matches pattern
        // port → * → state.
        StringTokenizer nameElements = new StringTokenizer(nameString, ".");
        Element tempET = systemNameEntries;
        while (nameElements.hasMoreElements())
        {
            String nextName = nameElements.nextToken();
            if (tempET.hasChild(nextName))
            {
                tempET = tempET.getChild(nextName);
            }
            else if (tempET.hasChild("*"))
            {
                tempET = tempET.getChild("*");
            }
            else
            {
                return null;
            }
        }
        // A nonterminal without "transform" is only an intermediate pattern level, not an
        // instruction, so it yields null.
        if (!(tempET instanceof NonterminalElem) || tempET.hasChild("transform"))
        {
            return tempET;
        }
        return null;
    }

    /**
     * Splits at the last '%', resolves the prefix recursively and expands the macro starting at
     * that '%'. For example, "p_%thisValue()" with value "5" gives "p_" + "5" = "p_5". Text
     * starting with '%' but naming no known macro is returned unchanged.
     */
    private static String resolveMacros(String transform, String node, String value)
    {
        int cp = transform.lastIndexOf('%');
        switch (cp)
        {
        case -1:
            // value of transform is now constant
            return transform;
        case 0:
            // recoursive anchor
            if (transform.startsWith("%parentName("))
            {
                int indexLim = transform.indexOf(')', 12);
                // n counts levels up from the node's last path segment, and any text after ')' is
                // appended. For example, node ".a.b.c" with "%parentName(1)": nameEnd=6 and
                // nameStart=5, then one step gives nameEnd=4 and nameStart=3, so the result is
                // "b". With n=0 the result is "c".
                int desHeight = Integer.valueOf(transform.substring(12, indexLim)).intValue();
                int nameEnd = node.length();
                int nameStart = node.lastIndexOf('.');
                nameStart += 1;
                for (int i = 0; i < desHeight; i++)
                {
                    nameEnd = nameStart - 1;
                    nameStart = node.lastIndexOf('.', nameEnd - 1) + 1;
                }
                return node.substring(nameStart, nameEnd) + transform.substring(indexLim + 1);
            }
            // macro thisValue
            else if (transform.startsWith("%thisValue()"))
            {
                // 12 is the length of "%thisValue()"; any text after the macro is appended to the
                // value.
                return value + transform.substring(12);
            }
            return transform;
        default:
            // find new transform for prev % sign
            return resolveMacros(transform.substring(0, cp), node, value) + resolveMacros(transform.substring(cp), node, value);
        }
    }

    /**
     * rename elements whose value is taken as their name
     */
    private static void replaceNamesWithValues(Element tree)
    {
        // The instruction subtree is removed from the target before use. Exceptions are swallowed,
        // so renames already done before a failure stay in place.
        try
        {
            if (tree.hasChild("_replaceNameWithValue"))
            {
                recurseReplaceNamesWithValues(tree, tree.removeChild("_replaceNameWithValue"));
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * replace mirrors the shape of tree. A MapElem entry descends into tree's child of the same
     * name. Any other entry moves tree's child from key to the entry's string value. For example,
     * replace {ports: {p1: "eth0"}} turns ports.p1 into ports.eth0.
     */
    private static void recurseReplaceNamesWithValues(Element tree, Element replace)
    {
        ElementIterator iter = replace.iterator();
        while (iter.hasNext())
        {
            String key = iter.nextName();
            Element value = iter.next();
            if (value instanceof MapElem)
            {
                recurseReplaceNamesWithValues(tree.getChild(key), value);
            }
            else
            {
                Element oldNode = tree.removeChild(key);
                String newKey = value.stringValue();
                tree.addChild(newKey, oldNode);
            }
        }
    }

    /**
     * Returns a clone of OTE <code>source</code> that only contains elements specified by OTE <code>selector</code>. Nonterminal elements are cloned recursively, terminal elements only if the related entry in
     * <code>selector</code> is a Terminal element as well.
     * 
     * @param source
     *            the OTE that is to be transformed
     * @param selector
     *            an OTE that specifies the elements that have to be cloned from source.
     */
    public static Element selectiveExternalize(Element source, Element selector)
    {
        Element result = new MapElem();
        ElementIterator localSelector = selector.iterator();
        while (localSelector.hasNext())
        {
            String nextElement = localSelector.nextName();
            Element next = localSelector.next();
            try
            {
                Element sourceNode = source.getChild(nextElement);
                // A NullElem in the selector takes the whole source subtree externalized. Any
                // other selector entry is applied recursively to the matching source child.
                if (next instanceof NullElem)
                {
                    result.addChild(nextElement, sourceNode.externalize(null));
                }
                else
                {
                    result.addChild(nextElement, selectiveExternalize(sourceNode, next));
                }
            }
            catch (NoSuchElementException e)
            {
            }
            catch (NotSupportedException e)
            {
            }
        }
        return result;
    }

    /**
     * Integrates the data of treeToMerge into targetTree.
     * 
     * @param targetTree
     *            the tree that is changed
     * 
     * @param treeToMerge
     *            the tree that is integrated into targetTree <br>
     *            children that are not DataElems are merged recoursively
     * 
     * @param acceptForeignEntries
     *            if true children of treeToMerge will be integrated into targetTree, else will only merge branches that have a parent of the same name in targetTree
     * 
     * @param overwriteData
     *            if true DataElems from treeToMerge will overwrite existing children with same name in <code>targetTree</code> and will be ignored otherwise
     */
    public static void mergeTreeData(Element targetTree, Element treeToMerge, boolean acceptForeignEntries, boolean overwriteData)
    {
        ElementIterator iter = treeToMerge.iterator();
        while (iter.hasNext())
        {
            String nodeName = iter.nextName();
            // use no substitution because attribute is never used
            Element origNode = iter.next(null);
            // Leaf data is added when absent. It replaces an existing child only when
            // overwriteData is true.
            if (origNode instanceof DataElem)
            {
                if (overwriteData)
                {
                    targetTree.addChild(nodeName, origNode);
                }
                else if (!targetTree.hasChild(nodeName))
                {
                    targetTree.addChild(nodeName, origNode);
                }
            }
            else
            {
                // A branch is merged into an existing child of the same name only if that child is
                // a MapElem. Otherwise the method throws, leaving the children merged before this
                // one already in targetTree.
                if (targetTree.hasChild(nodeName))
                {
                    Element targetNode = targetTree.getChild(nodeName);
                    if (targetNode instanceof MapElem)
                    {
                        mergeTreeData(targetNode, origNode, acceptForeignEntries, overwriteData);
                    }
                    else
                    {
                        throw new IllegalArgumentException();
                    }
                }
                else if (acceptForeignEntries)
                {
                    // A foreign branch is rebuilt as a new MapElem and filled recursively, rather
                    // than inserting origNode itself. When acceptForeignEntries is false, such
                    // branches are dropped.
                    MapElem newEntry = new MapElem();
                    targetTree.addChild(nodeName, newEntry);
                    mergeTreeData(newEntry, origNode, acceptForeignEntries, overwriteData);
                }
            }
        }
    }
}
