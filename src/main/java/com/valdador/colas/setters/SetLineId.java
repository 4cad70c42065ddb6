/*
 * Fills a workflow table column with generated line ids by rewriting each element of the string
 * array held in the given variable as prefix, one-based position and suffix. The definition
 * registers the setter with three parameters, and both the set and execute entry points pass the
 * same arguments to handle, so the two behave identically.
 */
package com.valdador.colas.setters;

import com.valdador.colas.categories.Categories;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.component.annotation.Param;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.workflow.application.annotation.Application;
import com.valdador.pwfl.workflow.form.variablesetter.annotation.VariableSetter;
import com.valdador.pwfl.workflow.invocable.CommonDefinitionBuilder;
import com.valdador.pwfl.workflow.variable.Variable;

import org.apache.log4j.Logger;

@Application
@VariableSetter
public class SetLineId {

	public static Logger log = Logger.getLogger(SetLineId.class);

	@Define
	public void definition(CommonDefinitionBuilder builder) {
		builder
		.id("colas-line-id-setter")
		.name("Ustawienie id linii")
		.description("Ustawienie id linii")
		.category(Categories.CLIENT)
		.parameter()
		.id("idLinii")
		.name("Id linii")
		.description("Kolumna tabeli do uzupełnienia wygenerowanymi Id linii")
		.type(Types.VARIABLE)
		.create()
		.parameter()
		.id("prefiks")
		.name("Prefiks")
		.description("Prefiks")
		.type(Types.STRING)
		.create()
		.parameter()
		.id("safiks")
		.name("Safiks")
		.description("Safiks")
		.type(Types.STRING)
		.create();
	}

	public void set(@Param("idLinii") Variable idLinii,
			@Param("prefiks") String prefiks,
			@Param("safiks") String safiks){

		handle(idLinii, prefiks, safiks);

	}

	public void execute(@Param("idLinii") Variable idLinii,
			@Param("prefiks") String prefiks,
			@Param("safiks") String safiks){

		handle(idLinii, prefiks, safiks);

	}

	public void handle(Variable idLinii, String prefiks, String safiks) {
		// The variable's value is cast to String[]; a value of another type throws here, outside
		// the try, and reaches the caller.
		String[] valuesToSet = (String[]) idLinii.getValue();
		try {
			// Ids depend only on position, not on the existing cells: with prefiks "L", safiks
			// "/A" and three rows the column becomes L1/A, L2/A, L3/A.
			for(int i = 0; i < valuesToSet.length; i++) {
				valuesToSet[i] = prefiks+(i+1)+safiks;
				log.debug("valuesToSet["+i+"]: "+valuesToSet[i]);
			}
		}catch (Exception e) {
			log.error("Wystąpił błąd podczas zapisywania zmian zlecenia budowlanego: " + e.getMessage(), e);
		}
		// The array was changed in place and is set back on the variable so the new values are
		// stored; this also runs after a logged failure.
		idLinii.setValue(valuesToSet);
	}
}
