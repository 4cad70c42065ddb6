/*
 * Builds the context of an order-correction process from a source order-registration process:
 * header fields are copied, and each source line whose status is "Do realizacji" becomes a
 * correction row carrying the negated remaining value to settle. execute first flattens the
 * current activity's variables with getContextMap and reads the source context from
 * ProcessService. It then appends rows to the correction table in that flattened map and writes
 * the same map to both the activity and the process context. The two column arrays name the target
 * and source dynamic-table columns handed to DynamicTableFunctions.
 */
package com.valdador.colas.applications;

import com.plusmpm.CUF.util.extension.DynamicTableFunctions;
import com.valdador.colas.categories.Categories;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.component.annotation.Param;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.web.ui.SilkIconPack;
import com.valdador.pwfl.workflow.activity.ActivityContextMap;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.application.ApplicationContext;
import com.valdador.pwfl.workflow.application.ApplicationDefinitionBuilder;
import com.valdador.pwfl.workflow.application.annotation.Application;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.variable.Variable;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

@Application
public class FullfillOrdersCorectionData {

	private Logger log = Logger.getLogger(FullfillOrdersCorectionData.class);

	@Autowired
	private ProcessService processService;

	@Autowired
	private ActivityService activityService;

	/**
	 * Column ids of the correction table; every row map built in execute uses exactly these keys
	 * before being passed to addRecords with this array.
	 */
	private String[] ordersCorrPosTableColumns = { //
			"lp", //
			"nr_linii_zamowienia", //
			"konto_kosztowe", //
			"nr_projektu", //
			"nazwa_projektu", //
			"segmentacja", //
			"faza", //
			"ilosc", //
			"jednostka", //
			"opis", //
			"cena_jednostkowa", //
			"wartosc", //
			"pozostala_wartosc_do_ro", //
			"wartosc_korygujaca", //
			"process_and_activity_id" //
	};

	/**
	 * Column ids read from the source order table; it includes status_linii, the column the filter
	 * in execute tests.
	 */
	private String[] ordersPosTableColumns = { //
			"id_linii", //
			"konto_kosztowe", //
			"nr_projektu", //
			"nazwa_projektu", //
			"segmentacja", //
			"faza", //
			"ilosc", //
			"jednostka", //
			"opis", //
			"cena_jednostkowa", //
			"wartosc", //
			"wartosc_do_rozliczenia", //
			"status_linii", //
	};

	/**
	 * Function defines new Application. Execute method defined in this
	 * definition will be used as backend for the application.
	 * <p>
	 * Body of this function is essentially constant to maximize its
	 * readability.
	 *
	 * @param builder {@code ApplicationDefinitionBuilder} object to create
	 *            application definition
	 */
	@Define
	public void definition(ApplicationDefinitionBuilder builder) {
		// The parameter id matches the name of execute's @Param argument, sourceProcessId.
		builder //
				.id("fullfill-orders-corection-data-app") //
				.name("Uzupełnienie danych dla korekty zamówienia") //
				.description("Uzupełnienie danych dla automatycznie utworzonej korekty zamówienia") //
				.category(Categories.CLIENT) //
				.icon(SilkIconPack.TABLE_ADD) //
				.parameter() //
				.id("sourceProcessId") //
				.name("Id procesu Rejestracji zamówienia") //
				.description("Identyfikator procesu, z którego zostaną pobrane dane") //
				.type(Types.STRING) //
				.create();
	}

	/**
	 * Function is main Application backend method. Copies order data and its
	 * open lines from the source process into the correction process context.
	 *
	 *
	 * @param activityContextMap
	 * @param sourceProcessId
	 *
	 * @throws Exception the exception
	 */
	public void execute( //
			ApplicationContext context, //
			ActivityContextMap activityContextMap, //
			@Param String sourceProcessId //
	) throws Exception {
		log.trace("***FullfillOrdersCorectionData - start****");
		// Array variables arrive here as ';'-joined strings and all other values unchanged, keyed
		// by variable id.
		Map<String, Object> corrOrderContextMap = getContextMap(activityContextMap);
		log.debug("corrOrderContextMap: " + corrOrderContextMap);
		log.debug("sourceProcessId: " + sourceProcessId);
		Map<String, Object> orderContextMap = processService.getProcessContext(sourceProcessId);
		log.debug("orderContextMap: " + orderContextMap);
		// Each header value is cast to String, so a non-String value under these keys throws
		// ClassCastException.
		String company = (String) orderContextMap.get("spolka");
		corrOrderContextMap.put("spolka", company);

		String supplieVatNo = (String) orderContextMap.get("nip_dostawcy");
		corrOrderContextMap.put("nip_dostawcy", supplieVatNo);

		String supplieNo = (String) orderContextMap.get("nr_dostawcy");
		corrOrderContextMap.put("nr_dostawcy", supplieNo);

		String supplierName = (String) orderContextMap.get("nazwa_dostawcy");
		corrOrderContextMap.put("nazwa_dostawcy", supplierName);

		String address = (String) orderContextMap.get("adres");
		corrOrderContextMap.put("adres", address);

		String orderNo = (String) orderContextMap.get("nr_zamowienia");
		// The source order number is stored under a different key, nr_zamowienia_korygowan.
		corrOrderContextMap.put("nr_zamowienia_korygowan", orderNo);

		// Today's date as year-month-day, formatted in the JVM default time zone.
		String correctionDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		corrOrderContextMap.put("data_korekty", correctionDate);

		Map<String, String> conditions = new HashMap<>();
		conditions.put("status_linii", "Do realizacji");
		// Only source rows matching every entry in conditions are kept; here that is the single
		// status test.
		Map<String, Object> foundRecords = DynamicTableFunctions.findRecordsAllConditions(orderContextMap, ordersPosTableColumns, conditions);
		log.debug("foundRecords: " + foundRecords);

		// Running total of the negated values; it stays 0.0 when no open line is found.
		Double correctionSum = new Double(0.0);

		List<Map<String, String>> orderRecordsToPut = DynamicTableFunctions.convertFromMapToListOfMaps(foundRecords, ordersPosTableColumns);
		for (int i = 0; i < orderRecordsToPut.size(); i++) {
			Map<String, String> row = orderRecordsToPut.get(i);
			Map<String, String> toAdd = new HashMap<>();
			// Numbering restarts at 1 in filtered order, so three open lines get 1, 2 and 3
			// whatever their source ids, which go to nr_linii_zamowienia instead.
			toAdd.put("lp", String.valueOf(i + 1));
			toAdd.put("nr_linii_zamowienia", row.get("id_linii"));
			toAdd.put("konto_kosztowe", row.get("konto_kosztowe"));
			toAdd.put("nr_projektu", row.get("nr_projektu"));
			toAdd.put("nazwa_projektu", row.get("nazwa_projektu"));
			toAdd.put("segmentacja", row.get("segmentacja"));
			toAdd.put("faza", row.get("faza"));
			toAdd.put("ilosc", row.get("ilosc"));
			toAdd.put("jednostka", row.get("jednostka"));
			toAdd.put("opis", row.get("opis"));
			toAdd.put("cena_jednostkowa", row.get("cena_jednostkowa"));
			toAdd.put("wartosc", row.get("wartosc"));
			toAdd.put("pozostala_wartosc_do_ro", row.get("wartosc_do_rozliczenia"));
			// The correction cancels the remaining value, e.g. "250.5" becomes -250.5 and is
			// stored as "-250.5"; a non-numeric value throws NumberFormatException and a missing
			// one a NullPointerException.
			Double corrValue = -1 * Double.valueOf(row.get("wartosc_do_rozliczenia"));
			toAdd.put("wartosc_korygujaca", corrValue.toString());
			// Both ids are read from the source context under these exact keys, joined with '#'; a
			// missing key throws NullPointerException.
			toAdd.put("process_and_activity_id", orderContextMap.get("ProccessId").toString() + "#" + orderContextMap.get("ActivityId").toString());
			correctionSum += corrValue;
			// addRecords is given the map that already holds earlier rows, and its result is
			// merged back, so rows accumulate across iterations.
			corrOrderContextMap.putAll(DynamicTableFunctions.addRecords(corrOrderContextMap, ordersCorrPosTableColumns, toAdd));
		}
		log.debug("correctionSum: " + correctionSum);
		// Stored as a Double, not a string; lines of -100.0 and -50.0 give -150.0.
		corrOrderContextMap.put("wartosc_korekty", correctionSum);
		// The same map goes to the current activity first and then to its process.
		activityService.setActivityContext(activityContextMap.getProcessId(), activityContextMap.getActivityId(), corrOrderContextMap);
		processService.setProcessContext(activityContextMap.getProcessId(), corrOrderContextMap);

		log.debug("corrOrderContextMap: " + corrOrderContextMap);
		log.trace("***FullfillOrdersCorectionData - end****");
	}

	/**
	 * Gets the context map.
	 * 
	 *
	 * @param activityContextMap the activity context map
	 * @return the context map
	 */
	private Map<String, Object> getContextMap(ActivityContextMap activityContextMap) {
		// Flattens the activity variables into a plain map keyed by variable id, in the form the
		// dynamic-table helpers take.
		Map<String, Object> contextMap = new HashMap<String, Object>();
		Map<String, Variable> context = activityContextMap.getVariables();
		for (String key : context.keySet()) {
			Variable variable = context.get(key);
			// Array values are joined with ';', e.g. {"a","b"} becomes "a;b"; a null array yields
			// null from StringUtils.join.
			if (variable.isArray()) {
				Object[] objectArray = (Object[]) variable.getValue();

				contextMap.put(variable.getId(), StringUtils.join(objectArray, ";"));

			} else {
				contextMap.put(variable.getId(), variable.getValue());
			}
		}
		return contextMap;
	}

}
