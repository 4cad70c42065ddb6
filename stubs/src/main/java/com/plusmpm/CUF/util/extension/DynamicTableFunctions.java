// Stand-in for the workflow platform's helpers: a dynamic table is a set of columns of a context
// map, each a ';'-joined text with one cell per row; an empty column has no rows. The changing
// functions return the columns they changed, for the caller to merge back.
package com.plusmpm.CUF.util.extension;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class DynamicTableFunctions {

	public static List<Map<String, String>> convertFromMapToListOfMaps(Map<String, Object> map, String[] columns) {
		List<Map<String, String>> rows = new ArrayList<>();
		for (String column : columns) {
			Object value = map.get(column);
			String text = value == null ? "" : value.toString();
			String[] cells = text.isEmpty() ? new String[0] : text.split(";", -1);
			for (int i = 0; i < cells.length; i++) {
				if (rows.size() == i) {
					rows.add(new HashMap<>());
				}
				rows.get(i).put(column, cells[i]);
			}
		}
		return rows;
	}

	public static Map<String, Object> findRecordsAllConditions(Map<String, Object> map, String[] columns, Map<String, String> conditions) {
		List<Map<String, String>> rows = convertFromMapToListOfMaps(map, columns);
		rows.removeIf(row -> !matches(row, conditions));
		return toColumns(rows, Arrays.asList(columns));
	}

	public static Map<String, Object> addRecords(Map<String, Object> map, String[] columns, Map<String, String> record) {
		List<Map<String, String>> rows = convertFromMapToListOfMaps(map, columns);
		rows.add(record);
		return toColumns(rows, Arrays.asList(columns));
	}

	public static Map<String, Object> updateRecordsAllConditions(Map<String, Object> map, String[] columns, Map<String, String> conditions,
			Map<String, String> values) {
		List<Map<String, String>> rows = convertFromMapToListOfMaps(map, columns);
		rows.stream().filter(row -> matches(row, conditions)).forEach(row -> row.putAll(values));
		return toColumns(rows, values.keySet());
	}

	private static boolean matches(Map<String, String> row, Map<String, String> conditions) {
		return conditions.entrySet().stream().allMatch(condition -> Objects.equals(row.get(condition.getKey()), condition.getValue()));
	}

	private static Map<String, Object> toColumns(List<Map<String, String>> rows, Collection<String> columns) {
		Map<String, Object> map = new HashMap<>();
		for (String column : columns) {
			map.put(column, StringUtils.join(rows.stream().map(row -> row.get(column)).toArray(), ";"));
		}
		return map;
	}
}
