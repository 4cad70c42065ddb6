/*
 * Converts parallel arrays of workflow variables and column ids into rows of column-to-value maps.
 * When no variable holds an array, the result is a single row. Otherwise the longest array sets
 * the row count, each array variable supplies its element at the row index, and each scalar
 * variable repeats its value in every row. A Spring assertion checks that both arrays have the
 * same length before any conversion.
 */
package com.valdador.colas.utils;

import com.valdador.pwfl.workflow.variable.Variable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.Assert;

public class VariablesConverter
{
	
	/**
	 * Example: scalar a=5, array b=[x,y] and array c=[z] with column ids A, B, C give
	 * {A=5,B=x,C=z} and {A=5,B=y,C=null}. If two column ids are equal, the later variable's value
	 * wins in each row.
	 */
	public static List<Map<String, Object>> convertVariablesToMapList(Variable[] variables, String[] colIds)
	{
		List<Map<String, Object>> dbData = new ArrayList<Map<String, Object>>();
		// Spring's Assert.isTrue throws IllegalArgumentException with this message when the counts
		// differ.
		compareLengths(variables.length, colIds.length);

		boolean containTabularVariables = doesContainTabularVariables(variables);
		if(containTabularVariables == false)
		{
			addOrdinaryVariablesData(dbData, variables, colIds);
		}
		else
		{
			addTabularVariablesData(dbData, variables, colIds);
		}
		return dbData;
	}

	private static void addOrdinaryVariablesData(List<Map<String, Object>> dbData, Variable[] variables, 
			String[] colIds)
	{
		Map<String, Object> ordinaryVariablesRow = new HashMap<>();
		for(int i=0; i<variables.length; i++)
		{
			ordinaryVariablesRow.put(colIds[i], variables[i].getValue());
		}
		dbData.add(ordinaryVariablesRow);
	}
	
	private static void addTabularVariablesData(List<Map<String, Object>> dbData, Variable[] variables, String[] colIds)
	{
		// If every array variable is empty, no rows are created and the result is an empty list.
		int dynamicTableLength = determineDynamicTableLength(variables);
		createEmptyRows(dynamicTableLength, dbData);
		for(int i=0; i<variables.length; i++)
		{
			for(int j=0; j<dbData.size(); j++)
			{
				fillRowsWithData(dbData, variables, i, j, colIds);			
			}
		}
	}
	
	private static void fillRowsWithData(List<Map<String, Object>> dbData, Variable[] variables, 
			int horizontalIndex, int verticalIndex, String[] colIds)
	{
		Map<String, Object> row = dbData.get(verticalIndex);
		if (variables[horizontalIndex].isArray() == false)
		{
			row.put(colIds[horizontalIndex], variables[horizontalIndex].getValue());
		}	
		else 
		{
			// Each array is indexed by the row number. Rows past the end of a shorter array get
			// null in its column.
			Object[] values = (Object[])variables[horizontalIndex].getValue();
			row.put(colIds[horizontalIndex], verticalIndex < values.length ? values[verticalIndex] : null);
		}	
	}
	
	private static void compareLengths(int variablesLength, int colIdsLength)
	{
		Assert.isTrue(colIdsLength==variablesLength, "The number of variables is not the same as the number of column ids!");
	}
	
	/**
	 * Array variables are cast to Object[], so their values must be object arrays; scalar
	 * variables are ignored when sizing.
	 */
	private static int determineDynamicTableLength(Variable[] variables)
	{
		int dynamicTableLength = 0;
		for(Variable variable : variables)
		{
			if (variable.isArray() == true)
			{
				Object[] values = (Object[]) variable.getValue();
				if(values.length > dynamicTableLength)
				{
					dynamicTableLength = values.length;
				}
			}		
		}
		return dynamicTableLength;
	}
	
	private static boolean doesContainTabularVariables(Variable[] variables)
	{
		boolean containTabularVariables = false;
		for(Variable variable : variables)
		{
			if (variable.isArray() == true)
			{
				containTabularVariables = true;
				break;
			}		
		}
		return containTabularVariables;
	}
	
	private static void createEmptyRows(int dynamicTableLength, List<Map<String, Object>> dbData)
	{
		for(int i=0; i<dynamicTableLength; i++)
		{
			Map<String, Object> row = new HashMap<>();
			dbData.add(row);
		}
	}
	
}
