/*
 * Registers a button-type workflow form action through the @Define builder, and its client-side
 * behaviour comes from the script named in @ActionsScript.
 */
package com.valdador.colas.general.actions;

import com.valdador.colas.categories.Categories;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.web.ui.SilkIconPack;
import com.valdador.pwfl.workflow.form.action.ActionDefinitionBuilder;
import com.valdador.pwfl.workflow.form.action.ActionDestination;
import com.valdador.pwfl.workflow.form.action.annotation.Actions;
import com.valdador.pwfl.workflow.form.action.annotation.ActionsScript;

/**
 * Akcja drukująca kod paskowy na DRUKARCE.
 */
@Actions
@ActionsScript("scripts/actions/colas-print-barecode.js")
public class PrintBarecode {

	@Define
	public void action(ActionDefinitionBuilder action) {
		// Label and description are message keys, not text. parameter() opens one parameter
		// definition of type VARIABLE with id variable and create() closes it, so the action takes
		// a single form variable as input.
		action.id("colas-print-barecode")
			  .name("action.colas-print-barecode.name")
			  .description("action.colas-print-barecode.desc")
			  .icon(SilkIconPack.PRINTER)
			  .category(Categories.GENERAL)
			  .destination(ActionDestination.button(true))
			  .parameter()
			  .id("variable")
			  .name("action.colas-print-barecode.prama.variable.name")
			  .description("action.colas-print-barecode.prama.variable.desc")
			  .type(Types.VARIABLE)
			  .create();
	}

}
