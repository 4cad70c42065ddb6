/*
 * Form validator that collects data for a client-side choice window about order corrections. It
 * reads the current form's table, gathers each distinct non-blank "process#activity" reference,
 * loads that activity's context and scans its order lines. Lines in state "W realizacji" are
 * grouped by order number, and an order with another line that still has a positive value to
 * settle is listed as a correction candidate. Both lists are serialized to JSON and handed, with
 * the ids of the two target variables, to the callback script named in the annotation, but only
 * when no validation errors have been recorded.
 */
package com.valdador.colas.validators;

import com.google.gson.Gson;
import com.plusmpm.CUF.util.extension.DynamicTableFunctions;
import com.valdador.colas.categories.Categories;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.component.annotation.Param;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.web.ui.SilkIconPack;
import com.valdador.pwfl.workflow.activity.ActivityContextMap;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.form.validator.ValidationContext;
import com.valdador.pwfl.workflow.form.validator.ValidatorDefinitionBuilder;
import com.valdador.pwfl.workflow.form.validator.annotation.Validator;
import com.valdador.pwfl.workflow.form.validator.annotation.ValidatorsScript;
import com.valdador.pwfl.workflow.form.validator.error.ValidationErrors;
import com.valdador.pwfl.workflow.variable.Variable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

@SuppressWarnings("unchecked")
@Validator
@ValidatorsScript("scripts/validators-callbacks/orders-correction-question.js")
public class OrdersCorrectionQuestion
{

	public static Logger log = LoggerFactory.getLogger(OrdersCorrectionQuestion.class);

	
	@Autowired
	private ActivityService activityService;

	/**
	 * Columns read from each referenced order's context: line id, value still to settle and line
	 * status, in that order.
	 */
	String[] orderProcColIds = {"id_linii", "wartosc_do_rozliczenia", "status_linii"};
	
	@Define
	public void action(ValidatorDefinitionBuilder builder)
	{
		builder.id("orders-correction-question-validator")
				.name("Okno z wyborem")
				.icon(SilkIconPack.DATABASE_ERROR)
				.category(Categories.CLIENT)
				.parameter()
					.id("variableOrdersColumnToSet")
					.name("Lista wybranych zamówień do utworzenia korekty")
					.type(Types.VARIABLE)
					.create()
				.parameter()
					.id("variableProcAndActColumnToSet")
					.name("Lista wybranych identyfikatorów procesów i zadań do utworzenia korekty")
					.type(Types.VARIABLE)
					.create()
				.parameter()
					.id("columnWithOrders")
					.name("Kolumna z Nr linii zamówień")
					.type(Types.VARIABLE)
					.create()
				.parameter()
					.id("toSettlementValuesColumn")
					.name("Kolumna z Pozostałą wartością do rozliczenia")
					.type(Types.VARIABLE)
					.create()
				.parameter()
					.id("settledValuesColumn")
					.name("Kolumna z Rozliczoną wartością zamówienia")
					.type(Types.VARIABLE)
					.create()
				.parameter()
					.id("processAndActivity")
					.name("Kolumna z id procesu i id zadania")
					.type(Types.VARIABLE)
					.create();
	}
	
	public void validate(
			@Param Variable variableOrdersColumnToSet,
			@Param Variable variableProcAndActColumnToSet,
			@Param Variable columnWithOrders,
			@Param Variable toSettlementValuesColumn, 
			@Param Variable settledValuesColumn,
			@Param Variable processAndActivity, 
			ValidationContext validationContext, 			
			ActivityContextMap activityContextMap, 
			ValidationErrors errors)
	{
		// Only these four columns of the current form are read; the two target variables are used
		// just for their ids.
		String[] colIDs = new String[]{
			columnWithOrders.getId(),
			toSettlementValuesColumn.getId(), 
			settledValuesColumn.getId(),
			processAndActivity.getId()
		};
 
		// getContextMap flattens array variables into ';'-joined strings before the table
		// conversion below.
		Map<String, Object> contextMap = getContextMap(activityContextMap);
		
		// The set removes duplicates, so rows that point to the same process and activity are
		// checked once. HashSet iteration order is not fixed, so the lp numbering follows whatever
		// order the set yields.
		Set<String> procAndActToCheck = new HashSet<>();
		List<Map<String, String>> ordersTable = DynamicTableFunctions.convertFromMapToListOfMaps(contextMap, colIDs);
		
		// Rows without a process and activity are left out.
		for (Map<String, String> row : ordersTable)
		{
			if(StringUtils.isNotBlank(row.get(processAndActivity.getId())))
			{
				procAndActToCheck.add(row.get(processAndActivity.getId()));
			}
		}
		
		int lp = 0;
		List<Map<String, String>> ordersInRealizationList = new ArrayList<>();
		List<Map<String, String>> ordersList = new ArrayList<>();	
		
		for(String procAndAct : procAndActToCheck)
		{
			// The reference is split on '#', for example "P#A" gives process id "P" and activity
			// id "A".
			String orderProcessId = StringUtils.split(procAndAct, "#")[0];
			String orderLinesActivityId = StringUtils.split(procAndAct, "#")[1];
			Map<String, Object> orderContext = activityService.getActivityContext(orderProcessId, orderLinesActivityId);

			// References whose activity context cannot be found are skipped without an error.
			if(orderContext != null)
			{
				String orderId = (String)orderContext.get("nr_zamowienia");
				String orderDesc = (String)orderContext.get("przedmiot_zamowienia");
			
				boolean toCreateCorrection = false;
				List<Map<String, String>> orderTable = DynamicTableFunctions.convertFromMapToListOfMaps(orderContext, orderProcColIds);
				
				log.debug("orderTable: " + orderTable);
				
				for(Map<String, String> orderRow : orderTable)
				{
					String lineId = orderRow.get("id_linii");
					// The value is parsed on every line, including lines in realization, so each
					// line's settlement column must hold a number.
					Double toSettlementValue = Double.valueOf(orderRow.get("wartosc_do_rozliczenia"));
					String state = orderRow.get("status_linii");
					
					log.debug("lineId: " + lineId + ", toSettlementValue: " + toSettlementValue + ", state: " + state);
					
					if(StringUtils.equals(state, "W realizacji"))
					{
						// Lookup is by order number, so in-realization lines of one order
						// accumulate in a single entry; lines "1" and then "3" give "1, 3".
						int foundIndex = getIndexOfValue(ordersInRealizationList, orderId);
						
						if(foundIndex != -1)
						{
							Map<String, String> toRealizationOrder = ordersInRealizationList.get(foundIndex);
							String currentLineId = toRealizationOrder.get("id_linii_zamowienia");
							
							toRealizationOrder.put("id_linii_zamowienia", currentLineId + ", " + lineId);
							ordersInRealizationList.set(foundIndex, toRealizationOrder);
						}
						else 
						{
							Map<String, String> toRealizationOrder = new HashMap<>();
							toRealizationOrder.put("nr_zamowienia", orderId);
							toRealizationOrder.put("id_linii_zamowienia", lineId);
							ordersInRealizationList.add(toRealizationOrder);
						}
					}
					else
					{
						// Only a strictly positive remainder marks the order, so zero or negative
						// values never make it a candidate.
						if(toSettlementValue > 0)
						{
							toCreateCorrection = true;
						}
					}
				}

				if(toCreateCorrection)
				{
					// lp counts listed orders only, giving consecutive 1-based numbers.
					lp += 1;
					Map<String, String> newRow = new HashMap<>();
					newRow.put("lp", String.valueOf(lp));
					newRow.put("nr_zamowienia", orderId);
					newRow.put("przedmiot_zamowienia", orderDesc);
					newRow.put("process_and_activity_id", procAndAct);
					ordersList.add(newRow);
				}
				
			}
		}
		
		log.debug("ordersList:" + ordersList);
		log.debug("ordersInRealizationList:" + ordersInRealizationList);
		
		String jsonOrders = new Gson().toJson(ordersList);
		String jsonToRealizationOrders = new Gson().toJson(ordersInRealizationList);
		Map<String, String> windowData = new HashMap<>();
		// If other validation errors already exist, no window data is sent and the lists are
		// discarded.
		if (errors.areEmpty())
		{
			windowData.put("VARIABLE_ORDERS_ID_TO_SET", variableOrdersColumnToSet.getId());
			windowData.put("VARIABLE_PROC_AND_ACT_ID_TO_SET", variableProcAndActColumnToSet.getId());
			windowData.put("ORDERS_LIST", jsonOrders);
			windowData.put("ORDERS_TO_REALIZATION_LIST", jsonToRealizationOrders);
			errors.invokeCallback(windowData);
		}
	}
	
	/**
	 * Keys the map by each variable's own id. Array values are joined with ';', so ["a","b"]
	 * becomes "a;b", and commons-lang join renders a null element as an empty string.
	 */
	private Map<String, Object> getContextMap(ActivityContextMap activityContextMap)
	{
		Map<String, Object> contextMap = new HashMap<>();
		Map<String, Variable> context = activityContextMap.getVariables();

		for(String key : context.keySet())
		{
			Variable variable = context.get(key);
			if(variable.isArray())
			{
				Object[] objectArray = (Object[])variable.getValue();
				contextMap.put(variable.getId(), StringUtils.join(objectArray, ";"));
			}
			else
			{
				contextMap.put(variable.getId(), variable.getValue());
			}			
		}
		
		return contextMap;
	}
	
	/**
	 * Returns the first index whose "nr_zamowienia" equals the given value, or -1 when none does;
	 * StringUtils.equals treats two nulls as equal.
	 */
	private int getIndexOfValue(List<Map<String, String>> ordersToRealization, String orderLineId)
	{
		int index = -1;
		for(int i=0; i<ordersToRealization.size(); i++)
		{
			String currentOrderId = ordersToRealization.get(i).get("nr_zamowienia");
			if(StringUtils.equals(orderLineId, currentOrderId))
			{
				index = i;
				break;
			}
		}
		return index;
	}
}
