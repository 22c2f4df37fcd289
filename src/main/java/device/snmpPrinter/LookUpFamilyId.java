/*
 * Computes a device's family ID by matching its model name and manufacturer against
 * regular-expression tables from the "SnmpFamilyId" object, and stores the result on the device.
 * The manufacturer's family ID fills the high 16 bits and the model's fills the low 16. An
 * unmatched model uses 65535 in the low half, and when the manufacturer is also unmatched or
 * missing, both halves are 65535. Patterns are compiled once into static lists shared by all
 * instances, and the first matching pattern in list order wins.
 */
package device.snmpPrinter;

import org.apache.oro.text.regex.MalformedPatternException;
import org.apache.oro.text.regex.Pattern;
import org.apache.oro.text.regex.Perl5Compiler;
import org.apache.oro.text.regex.Perl5Matcher;

import core.Element;
import core.ElementIterator;
import core.ExceptionElem;
import core.IntegerElem;
import core.LazyEvalElem;
import core.ListElem;
import core.NoSuchElementException;
import core.ObjectStore;

import java.util.ArrayList;
import java.util.Iterator;

import logging.Severity;
import logging.log;

import util.ObjectModel;

public class LookUpFamilyId extends LazyEvalElem{

	/**
	 * Static state shared by every instance, filled by the first eval call.
	 */
	private static Perl5Compiler _regexCompiler = new Perl5Compiler();
	private static Perl5Matcher _regexMatcher = new Perl5Matcher();
	private static PatternsSeparator _patterns = null;

   private int _unknownModelValue = 65535; // 0xffff, SNMPPRINTER_UNKNOWN_MODEL_NAME


    /**
     * Patterns are loaded on the first call only, and later changes to "SnmpFamilyId" are not
     * picked up.
     */
    public Element eval(Element element, ListElem args){
        Element device = ObjectModel.getDevice(element);

		if(_patterns == null){
			initializePatterns();
		}

        device.addChild("familyId",findFamilyId(device));
        return device.getChild("familyId");

    }

	final void initializePatterns(){
		_patterns = new PatternsSeparator();
		loadPatterns(_patterns.manufacturers, "_manufacturers");
		loadPatterns(_patterns.models, "_models");
	}
	
	/**
	 * Compile regular expressions in source and add them to the destination.
	 * @param destination Destination container for the patterns
	 * @param sourceKeyName Name of the array to find in the "SnmpFamilyId" object
	 */
	final void loadPatterns(ArrayList destination, String sourceKeyName) {
		// Each array entry must hold a "pattern" string, and its whole Element is kept as match
		// data for reading "familyId" later.
		ElementIterator iterator =
		    ObjectStore.getObject("SnmpFamilyId").getChild(sourceKeyName).iterator();
		while (iterator.hasNext()) {
			Element current = iterator.next();
			String test = current.getChild("pattern").stringValue();
			try {
				// Patterns are compiled case-insensitive.
				destination.add(new FamilyIdPattern(
				        _regexCompiler.compile(test, Perl5Compiler.CASE_INSENSITIVE_MASK),
				        current));
			} catch (MalformedPatternException e) {
				// A malformed pattern is logged and skipped, and the remaining entries still load.
				log.write("objectModel.read", Severity.ERROR,
				        "Bad SNMP family ID expression", e);
			}
		}
	}

    

    private Element findFamilyId(Element device){
		Element result = null;
		try {
			// make sure the configuration data exists
			ObjectStore.getAttribute("SnmpFamilyId");

			try {
				String modelName = device.getChild("configuration")
				                         .getChild("summary")
				                         .getChild("modelName")
				                         .stringValue();
				ObjectModel.logWithDevice(device,
				    "objectModel.read",
				    Severity.INFORMATION,
				    "Looking up family ID using model=" + modelName);
				Element modelFamId = performPatternMatch(_patterns.models,
				        modelName);
				if (modelFamId == null) {
					// No match found
					ObjectModel.logWithDevice(device,
					    "objectModel.read",
					    Severity.WARNING,
					    "Unsupported model name: " + modelName);
					// This throw, like a missing model name or family ID, drops into the
					// manufacturer-only fallback below.
					throw new NoSuchElementException("Unsupported model name: " + modelName);
				}
				int modelFamIdValue = modelFamId.getChild("familyId").intValue();
				
				String manufacturer = device.getChild("manufacturer").stringValue();
				ObjectModel.logWithDevice(device,
					    "objectModel.read", Severity.INFORMATION,
					    "Looking up family ID using manufacturer=" + manufacturer);
				Element manufacturerFamId = performPatternMatch(_patterns.manufacturers,
				        manufacturer);
				if (manufacturerFamId == null) {
					// No match found
					ObjectModel.logWithDevice(device, "objectModel.read", Severity.WARNING,
					                          "Unsupported manufacturer: " + manufacturer);
					throw new NoSuchElementException("Unsupported manufacturer: " + manufacturer);
				}
				int manufacturerFamIdValue = manufacturerFamId.getChild("familyId").intValue();
				
				// For example, manufacturer ID 3 and model ID 5 give 0x00030005, which is 196613.
				result = new IntegerElem((manufacturerFamIdValue << 16) | modelFamIdValue);
			} catch (NoSuchElementException e) {
				try {
					String manufacturer = device.getChild("manufacturer").stringValue();
					
					Element manufacturerFamId = performPatternMatch(_patterns.manufacturers,
					                                           	manufacturer);
					if (manufacturerFamId == null) {
						// No match found
						throw new NoSuchElementException("Unsupported manufacturer: " + manufacturer);
					}
					int manufacturerFamIdValue = manufacturerFamId.getChild("familyId").intValue();
					
					// The model half is 65535, so manufacturer 3 gives 0x0003FFFF.
					result = new IntegerElem((manufacturerFamIdValue << 16) | _unknownModelValue);
				} catch (NoSuchElementException e1) {
					ObjectModel.logWithDevice(device, "objectModel.read", Severity.WARNING,
                                           "Problem finding family ID.", e1);
					// Both halves are 65535, which gives 0xFFFFFFFF, or -1 as an int.
					result = new IntegerElem((_unknownModelValue << 16) | _unknownModelValue);
				}			
			}
		} catch (Exception e) {
			ObjectModel.logWithDevice(device, "objectModel.read", Severity.WARNING,
                                      "Unable to map the UPS family id.");
			result = ExceptionElem.getNoSuchElementException();
		}
		return result;
	}

	/**
	 * Returns the data Element of the first pattern that matches the whole target string, or null
	 * when none does, including for an empty list.
	 */
	Element performPatternMatch(ArrayList patterns, String target) {
		Iterator iterator = patterns.iterator();
		Perl5Matcher matcher = new Perl5Matcher();
		while (iterator.hasNext()) {
			FamilyIdPattern test = (FamilyIdPattern) iterator.next();
			// Each call uses its own matcher, since a matcher keeps state between matches.
			if (matcher.matches(target, test.pattern)) {
				return test.data;
			}
		}
		return null;
	}

	/**
	 * A simple structure to store two lists of patterns
	 */
	private static class PatternsSeparator {
		/**
		 * Manufacturer patterns. Each Element contains "pattern" and "familyId".
		 */
		public ArrayList manufacturers = new ArrayList();
		/**
		 * Printer model patterns. Each Element contains "pattern" and "familyId".
		 */
		public ArrayList models = new ArrayList();

		public PatternsSeparator() {}
	}
	
	private class FamilyIdPattern {
		Pattern pattern;
		Element data;
		
		FamilyIdPattern(Pattern pattern, Element data) {
			this.pattern = pattern;
			this.data = data;
		}
	}
}
