/*
 * Checks that, for each order line, the PO values entered in the PO table stay within the order's
 * remaining value plus its allowed excess. validate first groups the PO rows by order line id into
 * entries that hold the running sum and the row indexes. It then walks the orders table and looks
 * each order line up in those entries. When the sum is over the limit, it reports the problem on
 * the order row and on every contributing PO row.
 */
package com.valdador.colas.validators;

import com.plusmpm.CUF.util.extension.DynamicTableFunctions;
import com.valdador.colas.categories.Categories;
import com.valdador.colas.utils.ClientTools;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.web.ui.SilkIconPack;
import com.valdador.pwfl.workflow.activity.ActivityContextMap;
import com.valdador.pwfl.workflow.form.validator.ValidationContext;
import com.valdador.pwfl.workflow.form.validator.ValidatorDefinitionBuilder;
import com.valdador.pwfl.workflow.form.validator.annotation.Validator;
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

@Validator
public class ValidateSettlements {
	
	private static Logger log = LoggerFactory.getLogger(ValidateSettlements.class);
	
	private String[] poTableColumnIds = {"id_linii_zamowienia", "wartosc"};
	private String[] ordersTableColumnIds = {"nr_linii_zamowienia", "wartosc_zamowienia", "pozostala_wartosc_do_ro", "wartosc_zamowienia_do_p"};
	
	/**
	 * Registers the validator with a fixed id and a literal name and description in the client
	 * category.
	 */
	@Define
	public void action(ValidatorDefinitionBuilder builder) {
		builder.id("validate-settlements-validator")
			.name("Weryfikacja rozliczeń zamówień")
			.description("Walidacja sprawdzajaca czy suma wartości do rozliczenia dla poszczególnych zamówień nie przekracza 10% wartości całkowietej")
			.icon(SilkIconPack.SCRIPT_ERROR)
			.category(Categories.CLIENT)
			.create();
	}
	
	public void validate(ValidationContext validationContext,
			ActivityContextMap activityContextMap, ValidationErrors errors) {
		
		Map<String, Object> contextMap = this.getContextMap(activityContextMap);
		
		List<Map<String, Object>> poOrdersToVerify = new ArrayList<Map<String, Object>>();
		
		List<Map<String, String>> poTable = DynamicTableFunctions.convertFromMapToListOfMaps(contextMap, poTableColumnIds);
		
		for(int index=0; index < poTable.size(); index++) {
			Map<String, String> row = poTable.get(index);
			String orderLineId = row.get("id_linii_zamowienia");
			// Entries are found by linear search, so grouping takes time in proportion to the rows
			// times the distinct order lines.
			int foundIndex = this.getIndexOfValue(poOrdersToVerify, orderLineId);
			
			// An existing entry gets this row's value added and its index recorded; otherwise a
			// new entry starts with this row alone. For example, rows of 40, 50 and 20 on one
			// order line end as one entry with value 110 and indexes {0,1,2}.
			if(foundIndex!= -1) {
				Map<String, Object> currentData = poOrdersToVerify.get(foundIndex);
				Double settlementSum = ((Double) currentData.get("value")) + ClientTools.changeStringToDouble(row.get("wartosc"));
				currentData.put("value", settlementSum);
				Set<Integer> indexes =  (Set<Integer>) currentData.get("indexes");
				indexes.add(index);
				currentData.put("indexes", indexes);
				poOrdersToVerify.set(foundIndex, currentData);
				
			}else {
				Map<String, Object> toPut = new HashMap<String, Object>();
				toPut.put("orderId", orderLineId);
				toPut.put("value", ClientTools.changeStringToDouble(row.get("wartosc")));
				Set<Integer> indexes = new HashSet<Integer>();
				indexes.add(index);
				toPut.put("indexes", indexes);
				poOrdersToVerify.add(toPut);
			}

		}
		
		log.debug("poOrdersToVerify: " + poOrdersToVerify);
		
		List<Map<String, String>> ordersTable = DynamicTableFunctions.convertFromMapToListOfMaps(contextMap, ordersTableColumnIds);
		
		// Only order lines listed in this table are checked, so PO rows whose order line id
		// appears nowhere here raise no error.
		for(int index=0; index < ordersTable.size(); index++) {
			Map<String, String> row = ordersTable.get(index);
			String orderLineId = row.get("nr_linii_zamowienia");
			Double toSettlement = ClientTools.changeStringToDouble(row.get("pozostala_wartosc_do_ro"));
			Double valueToBeExceeded = ClientTools.changeStringToDouble(row.get("wartosc_zamowienia_do_p"));
			// Example: 1000.00 remaining plus 100.00 gives a limit of 1100.00. Blank cells count as 0.
			Double maxToSettlement = toSettlement + valueToBeExceeded;
			int foundIndex = this.getIndexOfValue(poOrdersToVerify, orderLineId);
			
			if(foundIndex != -1) {
				Map<String, Object> currentData = poOrdersToVerify.get(foundIndex);
				Set<Integer> rowIndexes = (Set<Integer>) currentData.get("indexes");
				Double sumOfPoOrders = (Double) currentData.get("value");
				
				// Compared in cents, so a binary floating-point residue exceeds nothing.
				if(Math.round(sumOfPoOrders * 100) > Math.round(maxToSettlement * 100)) {
					// Replacing '.' with ',' shows the limit with a comma separator, for example
					// 1100.00 as 1100,00.
					errors.add("Suma wartości zamówienia <b>" + orderLineId + "</b> w tabeli <b>Pozycje PO</b> nie może przekraczyć wartości równej <b>" + String.format("%.02f", maxToSettlement).replace(".", ",") + "</b>.");
					// Besides the general message, the order row's nr_linii_zamowienia cell and
					// the wartosc cell of each grouped PO row are marked.
					errors.add("Przekroczono dozwoloną wartość w tabeli <b>Pozycje PO</b>.", "nr_linii_zamowienia", index);
					for(Integer rowIndex : rowIndexes) {
						errors.add("Dozwolona suma wartości dla zamówienia <b>" + orderLineId + "</b> została przekroczona.", "wartosc", rowIndex);
					}
				}
			}
		}
	}
	
	/**
	 * Returns the position of the first entry whose orderId equals the given id, or -1.
	 * StringUtils.equals treats two nulls as equal, so rows without an order id share one entry.
	 */
	private int getIndexOfValue(List<Map<String, Object>> ordersDataToChange, String orderLineId) {
		int index = -1;
		
		for(int i=0; i < ordersDataToChange.size(); i++) {
			String currentOrderId = (String) ordersDataToChange.get(i).get("orderId");
			if(StringUtils.equals(orderLineId, currentOrderId)) {
				index = i;
				break;
			}
		}
		
		return index;
	}
	
	/**
	 * Copies every activity variable into a map keyed by id, joining array values with ';' so that
	 * each table column becomes one string.
	 */
	private Map<String, Object> getContextMap(ActivityContextMap activityContextMap){
		Map<String, Object> contextMap = new HashMap<>();
		Map<String, Variable> context = activityContextMap.getVariables();
		
		for(String key : context.keySet()) {
			Variable variable = context.get(key);
			
			if(variable.isArray()) {
				Object[] objectArray = (Object[]) variable.getValue();
				contextMap.put(variable.getId(), StringUtils.join(objectArray, ";"));
			}else {
				contextMap.put(variable.getId(), variable.getValue());
			}
		}
		
		return contextMap;
	}
}
