/*
 * Declares a button action in the DATABASE category through the framework's action builder, with a
 * JavaScript resource attached. Its parameters name the database configuration and the stored
 * query id. They also give fixed query parameters with their type names, and the names of the
 * window fields that supply the remaining values. The last group covers the window title, the
 * accept and cancel button labels, and the success and failure messages.
 */
package com.valdador.colas.db.actions;

import com.valdador.colas.categories.Categories;
import com.valdador.pwfl.component.Category;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.web.ui.SilkIconPack;
import com.valdador.pwfl.workflow.form.action.ActionDefinitionBuilder;
import com.valdador.pwfl.workflow.form.action.ActionDestination;
import com.valdador.pwfl.workflow.form.action.annotation.Actions;
import com.valdador.pwfl.workflow.form.action.annotation.ActionsScript;

/**
 * Points to the client-side JavaScript resource that goes with this definition.
 */
@Actions
@ActionsScript("scripts/actions/execute-query-new-window-parameters.js")
public class ExecuteQueryNewWindowParameters {

	@Define
	public void action(ActionDefinitionBuilder action) {
		// Each parameter() ... create() pair adds one parameter to the chain. Only queryParams and
		// queryParamsTypes are marked optional. According to its description, the action first
		// takes the values configured in queryParams and then the rest from the named window
		// fields. queryParamsTypes lists its accepted type names in its description: string,
		// integer, float, date, datetime. The queryId description points at the pm_dbqueries
		// table.
		action.id("execute-query-new-window-params")
				.name("Wykonaj zapytanie z parametrami z nowego okna")
				.description("Wyświetla nowe okno, w którym pojawiają się parametry zapytania do uzupełnienia. "
						+ "Zapytanie najpierw pobiera parametry skonfigurowane w parametrze akcji, "
						+ "a resztę z pól nowego okna.")
				.category(new Category[] { Categories.DATABASE })
				.icon(SilkIconPack.DATABASE)
				.destination(ActionDestination.button(false))
				.parameter()
					.id("dbName")
					.name("Nazwa konfiguracji bazy danych")
					.type(Types.STRING)
				.create()
				.parameter()
					.id("queryId")
					.name("Id zapytania")
					.description("Id zapytania do bazy z tabeli pm_dbqueries")
					.type(Types.STRING)
					.create()
				.parameter()
					.id("queryParams")
					.name("Parametry zapytania")
					.description("Parametry zapytania, które nie są pobierane z nowego okna")
					.type(Types.STRING_ARRAY)
					.optional()
					.create()
				.parameter()
					.id("queryParamsTypes")
					.name("Typy parametrów zapytania")
					.description("string, integer, float, date, datetime")
					.type(Types.STRING_ARRAY)
					.optional()
					.create()
				.parameter()
					.id("fieldsNames")
					.name("Nazwy pól w oknie")
					.description("Nazwy pól, które których wartości zostaną przekazane do zapytania")
					.type(Types.STRING_ARRAY)
					.create()
				.parameter()
					.id("windowName")
					.name("Nazwa okna")
					.type(Types.STRING)
					.create()
				.parameter()
					.id("acceptButtonName")
					.name("Nazwa przycisku wywołania zapytania")
					.type(Types.STRING)
					.create()
				.parameter()
					.id("cancelButtonName")
					.name("Nazwa przycisku anulowania")
					.type(Types.STRING)
					.create()
				.parameter()
					.id("successMsg")
					.name("Treść komunikatu powodzenia")
					.type(Types.STRING)
					.create()
				.parameter()
					.id("failureMsg")
					.name("Treść komunikatu niepowodzenia")
					.type(Types.STRING)
					.create();
	}
}
