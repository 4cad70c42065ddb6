/*
 * Applies the settled values and quantities of a set of order lines to their linked Zb processes.
 * The definition declares three parallel array parameters. set walks the line id array and, for
 * each position, passes the id, value and quantity at that position to
 * ChangeReservationData.releaseUnusedZbValues. It also passes the current activity and process
 * ids, which are the same for every line.
 */
package com.valdador.colas.setters;

import com.valdador.colas.categories.Categories;
import com.valdador.colas.utils.ChangeReservationData;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.component.annotation.Param;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.workflow.AcceptanceContext;
import com.valdador.pwfl.workflow.activity.ActivityContextMap;
import com.valdador.pwfl.workflow.form.variablesetter.VariableSetterDefinitionBuilder;
import com.valdador.pwfl.workflow.form.variablesetter.annotation.VariableSetter;

import org.apache.log4j.Logger;

@VariableSetter
public class SetReservationData {

	public static Logger log = Logger.getLogger(SetReservationData.class);

	@Define
	public void definition(VariableSetterDefinitionBuilder builder) {
		builder
		.id("colas-reservation-data-setter")
		.name("Ustawienie statusu i wartości podłączonych linii Zleceń budowlanych")
		.description("Ustawienie statusu i wartości podłączonych linii Zleceń budowlanych")
		.category(Categories.CLIENT)
		.parameter()
		.id("idLiniiZlecenia")
		.name("Id linii zlecenia")
		.description("Id linii zlecenia")
		.type(Types.STRING_ARRAY)
		.create()
		.parameter()
		.id("iloscZlecenia")
		.name("Ilość zlecenia")
		.description("setter.parameter.ilosc-zlecenia.desc")
		.type(Types.FLOAT_ARRAY)
		.create()
		.parameter()
		.id("rozliczonaWartoscZlecenia")
		.name("Rozliczona wartość zlecenia")
		.description("Rozliczona wartość zlecenia")
		.type(Types.FLOAT_ARRAY)
		.create();
	}

	/**
	 * The three arrays are read by the same index, so the value and quantity arrays must be at
	 * least as long as the id array.
	 */
	public void set(@Param(value = "idLiniiZlecenia") String[] idLiniiZlecenia,
			@Param(value = "iloscZlecenia") Float[] iloscZlecenia,
			@Param(value = "rozliczonaWartoscZlecenia") Float[] rozliczonaWartoscZlecenia,
			AcceptanceContext acceptanceContext,
			ActivityContextMap activityContextMap) {
		try {
			// A failure here, such as a shorter value array, ends the loop and is only logged;
			// lines already passed on keep their changes and later ones are skipped. Errors inside
			// releaseUnusedZbValues are logged there and do not stop the loop.
			for(int i=0;i<idLiniiZlecenia.length;i++){
				// The settled value is passed before the quantity, matching the order of fValue
				// and fAmount.
				ChangeReservationData.releaseUnusedZbValues(idLiniiZlecenia[i], rozliczonaWartoscZlecenia[i], iloscZlecenia[i], activityContextMap.getActivityId(), activityContextMap.getProcessId());
			}
		} catch (Exception e) {
			log.error("Wystąpił błąd podczas zapisywania zmian zlecenia budowlanego: " + e.getMessage(), e);
		}
	}
}
