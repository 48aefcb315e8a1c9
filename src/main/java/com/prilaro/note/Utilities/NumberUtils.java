/*
 * Converts a boxed number of unknown type to int. A Double is truncated toward zero (3.9 gives 3,
 * -3.9 gives -3), a Long keeps its low 32 bits, an Integer passes through, and anything else, null
 * included, gives 0.
 */
package com.prilaro.note.Utilities;

public class NumberUtils {
	public static int intFromNumberObject(Object numberObject){
		int intValue = 0;
        if (numberObject instanceof Double) {
            Double doubleNumberObject = (Double) numberObject;
            intValue = doubleNumberObject.intValue();
        } else if (numberObject instanceof Long) {
        	Long longNumberObject = (Long) numberObject;
        	intValue = longNumberObject.intValue();
        } else if (numberObject instanceof Integer) {
          Integer integerNumberObject = (Integer) numberObject;
          intValue = integerNumberObject;
        }
		return intValue;
	}
	
	public static Integer integerFromNumberObject(Object numberObject){
		return intFromNumberObject(numberObject);
	}
}
