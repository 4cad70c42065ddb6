package com.valdador.colas.utils;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.ListMultimap;

import java.util.List;
import java.util.Map;

/**
 * Converter class for handling map<string, object> object.
 *
 */
public class DataConverter {

	/**
	 * Converts a List of maps to a ListMultimap object. Keys are String (column names) whereas multiple values as object are attached to each key (multimap). 
	 * @param listOfMaps List<Map<String, Object>>
	 * @return ListMultimap<String, Object>
	 */
	public static ListMultimap<String, Object> convertMapListToMultimap(List<Map<String, Object>> listOfMaps) {
		// Values are grouped per column in row order, and duplicates are kept. Rows that lack a
		// column make the column lists differ in length, so the same index no longer means the
		// same row.
		ListMultimap<String, Object> multimap = ArrayListMultimap.create();
		
		for(Map<String, Object> row : listOfMaps) {
			for(String key : row.keySet()) {
				multimap.put(key, row.get(key));
			}
		}
		
		
		return multimap;
	}
	
}
