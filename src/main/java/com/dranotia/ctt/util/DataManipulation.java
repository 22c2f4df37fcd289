/*
 * Builds a new Map tree from a nested data tree, copying only the nodes that a meta rule matches,
 * to the dotted target path that the rule names. transformElementTree takes the "exact" and
 * "pattern" rule maps from the meta tree. recurseNode then walks every node depth first, finds
 * each node's rule with getData, and may rewrite the value through a "convert" table or a "lookup"
 * into the mapping tree. storeInTargetTree places the value, expanding %parentName(n) and
 * %thisValue() macros with resolveMacros. Last, replaceNamesWithValues renames keys in the result.
 */
package com.dranotia.ctt.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Transforms data trees.
 * 
 */
public class DataManipulation {

	private static final Logger LOGGER = Logger.getLogger(DataManipulation.class);

	public DataManipulation() {

	}

	/**
	 * Delegates with "UTF-8" as the encoding used to decode byte[] leaves.
	 */
	public static Map transformElementTree(final Map dataTree,
	                                       final Map metaTree,
	                                       final Map mappingTree,
	                                       final String unknownString) {
		return transformElementTree(dataTree, metaTree, mappingTree, "UTF-8", unknownString);
	}
	
	/**
	 * metaTree must not be null. Full node names start at "", so a child's name begins with a dot
	 * (for example ".a.b"), and keys in the "exact" map must be written that way.
	 */
	public static Map transformElementTree(final Map dataTree,
	                                       final Map metaTree,
	                                       final Map mappingTree,
	                                       final String encoding,
	                                       final String unknownString) {
		final Map resultTree = new HashMap();

		final Map exactMetaTree = (Map) metaTree.get("exact");
		final Map patternMetaTree = (Map) metaTree.get("pattern");

		recurseNode(dataTree,
		            resultTree,
		            exactMetaTree,
		            patternMetaTree,
		            mappingTree,
		            encoding,
		            "",
		            unknownString);

		replaceNamesWithValues(resultTree);

		return resultTree;

	}

	/**
	 * The outer try covers only this node's rule, so a failure is logged and the node's children
	 * are still visited.
	 */
	@SuppressWarnings("unchecked")
	private static void recurseNode(final Object dataTree,
	                                final Map targetTree,
	                                final Map exactMetaTree,
	                                final Map patternMetaTree,
	                                final Map mappingTree,
	                                final String encoding,
	                                final String fullNodeName,
	                                final String nodeName) {
		try {

			final Object metaTree = getData(exactMetaTree, patternMetaTree, fullNodeName);
			if (metaTree != null) {
				String toName = null;
				boolean hasParam = false;
				try {
					if (metaTree instanceof Map) {
						toName = ((Map) metaTree).get("transform").toString();
						hasParam = true;
					}
				} catch (Exception e) {
					LOGGER.debug("recurseNode(Object, Map, Map, Map, Map, String, String, String) - Unable to get 'transform' from 'data' : "
					        + e.getMessage());
				}

				if (toName == null) {
					toName = metaTree.toString();
				}

				Object nodeValue = null;
				// A Map node stores its own key name. A byte[] leaf is decoded with the given
				// encoding, and with the platform default if that fails, for example on an unknown
				// encoding name.
				if (dataTree instanceof Map) {
					nodeValue = new String(nodeName);
				} else if (dataTree instanceof byte[]) {
					String convertedValue = null;
					try {
						convertedValue = new String(
						        (byte[]) dataTree, encoding);
					} catch (Exception e) {
						convertedValue = new String(
						        (byte[]) dataTree);
					}
					nodeValue = new String(convertedValue);
				}

				if (nodeValue == null) {
					nodeValue = dataTree;
				}

				// The value's string form is the key into the table. "_default" is read only when
				// that read throws, and the marker "ConsiderActualValue" keeps the current value.
				if (hasParam && ((Map) metaTree).containsKey("convert")) {
					try {
						Map convertTable = (Map) ((Map) metaTree).get("convert");
						try {
							nodeValue = convertTable.get(nodeValue.toString());
						} catch (Exception e) {
							LOGGER.debug("recurseNode(Object, Map, Map, Map, Map, String, String, String) : "
							        + e.getMessage());
							try {
								Object defaultValue = convertTable.get("_default");

								// "ConsiderActualValue" keeps the current value
								if (!"ConsiderActualValue".equals(defaultValue.toString())) {
									nodeValue = defaultValue;
								}
							} catch (Exception ee) {
								LOGGER.error("recurseNode(Object, Map, Map, Map, Map, String, String, String) : fullName= '"
								        + fullNodeName + "' but looking for " +
								        nodeValue.toString());
								nodeValue = null;
							}
						}
					} catch (Exception e) {
						LOGGER.error("recurseNode(Object, Map, Map, Map, Map, String, String, String) : "
						        + e.getMessage());
					}
				}

				if (hasParam && ((Map) metaTree).containsKey("lookup")) {
					try {
						String lookupRoot = ((Map) metaTree).get("lookup").toString();
						String key = nodeValue.toString();

						// The lookup path is the rule's "lookup" string after macro expansion, so
						// %thisValue() can insert the current value, as in "codes.%thisValue()".
						try {
							// first we try to resolve nodeValue through lookups. 
							nodeValue = evaluate(mappingTree,
							                     resolveMacros(lookupRoot, fullNodeName, key));
						} catch (Exception e) {
							try {
								//if lookup fails, we try to consider the default value.
								LOGGER.debug("recurseNode(Object, Map, Map, Map, Map, String, String, String) : "
								        + "fullName= '" + fullNodeName
								        + "' but looking for '" + key
								        + "'. Trying default value");
								// This default comes from the rule itself, not from the convert
								// table, and an absent "_default" yields null, so nothing is
								// stored.
								nodeValue = ((Map) metaTree).get("_default");
							} catch (Exception ee) {
								if (!key.toString().equals("255") &&
								    !key.toString().equals("65535")) {
									LOGGER.error("recurseNode(Object, Map, Map, Map, Map, String, String, String) : fullName= '"
									        + fullNodeName +
									        "' but looking for " + key);
								}
								nodeValue = null;
							}
						}

					} catch (Exception e) {
						LOGGER.error("recurseNode(Object, Map, Map, Map, Map, String, String, String) : "
						        + e.getMessage());
					}
				}

				// A null value, from a missed convert entry or a failed lookup, skips storing, but
				// recursion below still happens.
				if (nodeValue != null) {
					storeInTargetTree(
					        targetTree,
					        nodeValue,
					        toName,
					        fullNodeName);
				}
			}
		} catch (Exception e) {
			LOGGER.error("recurseNode(Object, Map, Map, Map, Map, String, String, String) : " + e.getMessage());
		}
		
		//continue recursion
		if (dataTree instanceof Map) {
			Map tree = (Map) dataTree;

			Iterator iter = tree.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();

				Object newDataTree = entry.getValue();
				String newName = entry.getKey().toString();

				recurseNode(
				        newDataTree,
				        targetTree,
				        exactMetaTree,
				        patternMetaTree,
				        mappingTree,
				        encoding,
				        fullNodeName + '.' + newName,
				        newName);

			}
		}
	}

	/**
	 * Follows a dotted path through nested maps, for example "codes.3" gives
	 * tree.get("codes").get("3"). A null final value throws IllegalArgumentException, and a
	 * missing middle map fails on the next get. The caller catches both.
	 */
	@SuppressWarnings("unchecked")
	private static Object evaluate(Map tree, String expr) {
		assert tree != null;
		assert expr != null;

		Object result;
		StringTokenizer tokens = new StringTokenizer(expr, ".");

		Map currentTree = tree;
		result = currentTree;

		while (tokens.hasMoreElements()) {
			result = currentTree.get(tokens.nextToken());

			if (tokens.hasMoreElements()) {
				currentTree = (Map) result;
			}
		}

		if (result == null) {
			throw new IllegalArgumentException("No value for " + expr);
		}
		return result;
	}

	/**
	 * For toName "out.%parentName(0).val", "out" and the resolved parent segment become nested
	 * maps, created when absent, and obj is put under "val". Every segment is macro-expanded with
	 * obj.toString() as the value.
	 */
	@SuppressWarnings("unchecked")
	private static void storeInTargetTree(
	        final Map targetTree, final Object obj, final String toName, final String fullNodeName) {

		String key = obj.toString();

		String name = toName.substring(toName.lastIndexOf('.') + 1);

		name = resolveMacros(name, fullNodeName, key);

		StringTokenizer st = new StringTokenizer(toName, ".");
		Map currNode = targetTree;

		int count = st.countTokens();
		for (int i = 0; i < count - 1; ++i) {
			String tok = resolveMacros(st.nextToken(), fullNodeName, key);

			try {
				if (currNode.containsKey(tok)) {
					currNode = (Map) currNode.get(tok);
				} else {
					Map nextNode = new HashMap();
					currNode.put(tok, nextNode);
					currNode = nextNode;
				}
			} catch (Exception e) {
				// If an existing entry on the path is not a Map, the cast fails and that entry is
				// replaced by a new empty map.
				LOGGER.debug("storeInTargetTree(Map, Object, String, String) : " + e.getMessage());

				Map nextNode = new HashMap();
				currNode.put(tok, nextNode);
				currNode = nextNode;
			}
		}

		// add the data
		currNode.put(name, obj);
	}

	/**
	 * An exact match wins. Otherwise each token of the name matches a same-named key in the
	 * pattern tree or, failing that, "*". For ".x.y" and pattern {"*":{"y":"out.y"}}, the result
	 * is "out.y". A Map at the end counts only if it has "transform", and running out of maps
	 * before the tokens end gives null.
	 */
	private final static Object getData(
	        final Map exactMapping, final Map patternMapping, final String mapName) {
		Object result = null;

		if (mapName.length() == 0) {
			result = null;
		} else if (exactMapping.containsKey(mapName)) {
			// exact match
			result = exactMapping.get(mapName);
		} else {
			StringTokenizer tokens = new StringTokenizer(mapName, ".");

			Object currentTree = patternMapping;

			while (tokens.hasMoreElements()) {
				String tok = tokens.nextToken();

				if (currentTree instanceof Map && ((Map) currentTree).containsKey(tok)) {
					currentTree = ((Map) currentTree).get(tok);
				} else if (currentTree instanceof Map && ((Map) currentTree).containsKey("*")) {
					currentTree = ((Map) currentTree).get("*");
				} else {
					currentTree = null;
					break;
				}
			}

			if (currentTree instanceof Map) {
				Map currMap = (Map) currentTree;
				if (currMap.containsKey("transform")) {
					result = currentTree;
				}
			} else if (currentTree != null) {
				result = currentTree;

			}
		}

		return result;
	}

	/**
	 * The name is split at its last '%', and both parts are expanded recursively, so each macro is
	 * handled alone. Text that starts with an unknown macro is returned unchanged.
	 */
	private static String resolveMacros(final String name, final String fullNodeName, final String value) {
		
		int pos = name.lastIndexOf('%');
		
		switch (pos) {
		case -1:
			return name;

		case 0:
			if (name.startsWith("%parentName(")) {
				// 12 is the length of "%parentName(", and also of "%thisValue()".
				int parentlevel = 12;
				
				int closing = name.indexOf(')', parentlevel);
				int level = Integer.valueOf(name.substring(parentlevel, closing));

				int end = fullNodeName.length();
				int begin = fullNodeName.lastIndexOf('.') + 1;

				// Each level steps one segment up. For ".a.b.c" and level 1, the first segment is
				// "c" (begin 5, end 6), the loop moves to begin 3 and end 4, and the result is
				// "b".
				for (int i = 0; i < level; ++i) {					
					end = begin -1;
					begin = fullNodeName.lastIndexOf('.', end-1) + 1;
				}
				return fullNodeName.substring(begin, end) + name.substring(closing + 1);
			} else if (name.startsWith("%thisValue()")) {				
				return value + name.substring(12);
			} else {
				return name;
			}

		default:
			return resolveMacros(name.substring(0, pos), fullNodeName , value) +
			       resolveMacros(name.substring(pos), fullNodeName, value);
		}
	}

	/**
	 * The rule is removed from the result before it is applied, so it never appears in the output.
	 */
	@SuppressWarnings("unchecked")
	private static void replaceNamesWithValues(final Map tree) {

		try {
			if (tree.containsKey("_replaceNameWithValue")) {
				recurseReplaceNamesWithValues(tree, (Map) tree.remove("_replaceNameWithValue"));
			}

		} catch (Exception e) {
			LOGGER.error("replaceNamesWithValues(Map) : " + e.getMessage());
		}
	}

	/**
	 * A Map value in the rule descends into the subtree with the same name. A plain value moves an
	 * entry to a new key: the rule {"a":{"x":"y"}} renames result.a.x to result.a.y. An absent old
	 * key leaves the new key set to null.
	 */
	@SuppressWarnings("unchecked")
	private static void recurseReplaceNamesWithValues(final Map tree, final Map rule) {

		Iterator it = rule.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry entry = (Map.Entry) it.next();
			String newName = entry.getKey().toString();
			Object nextRule = entry.getValue();

			if (nextRule instanceof Map) {
				recurseReplaceNamesWithValues(
				        (Map) tree.get(newName), (Map) nextRule);
			} else {
				Object value = tree.remove(newName);
				tree.put(nextRule.toString(), value);
			}
		}
	}

}
