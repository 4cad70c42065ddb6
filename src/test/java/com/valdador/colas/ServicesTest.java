/*
 * Exercises the database-facing beans. These are DBController running a stored query by name, the
 * scheduled task that starts HR processes from wusr_hr_koniec_umowy_import, and the component
 * registry. It also covers the save, update, delete and find methods of the data services.
 */
package com.valdador.colas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.valdador.colas.categories.Categories;
import com.valdador.colas.db.DBController;
import com.valdador.colas.db.models.EndAgreementModel;
import com.valdador.colas.db.models.RequiredOrdersFilterModel;
import com.valdador.colas.db.models.RequiredPOFilterModel;
import com.valdador.colas.db.schemas.QueryDefinition;
import com.valdador.colas.db.services.EndAgreementService;
import com.valdador.colas.db.services.RequiredOrdersFilterService;
import com.valdador.colas.db.services.RequiredPOFilterService;
import com.valdador.colas.db.tables.DBQuery;
import com.valdador.colas.db.tables.DBQueryService;
import com.valdador.pwfl.host.ComponentRunner;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ServicesTest extends HostTest {

	@Test
	void dbControllerRunsNamedQueryWithParameters() {
		QueryDefinition definition = new QueryDefinition();
		definition.setDbName("workflow");
		definition.setQueryId("dodaj_filtr_po");
		// The four parameters are bound in order to the stored statement dodaj_filtr_po, which is
		// expected to insert filter row 7.
		definition.setQueryParams(new Object[] { "C02", 7, "50*", "P9" });

		assertEquals("OK", CONTEXT.getBean(DBController.class).executeQuery(definition));
		assertEquals(Map.of("symbol_spolki", "C02", "filtr_konta_kosztowego", "50*", "filtr_projektu", "P9"),
				jdbc.queryForMap("select symbol_spolki, filtr_konta_kosztowego, filtr_projektu from pm_cust_req_po_filter where id = 7"));

		definition.setQueryId("brak");
		// A query name with no stored statement fails with a RuntimeException.
		assertThrows(RuntimeException.class, () -> CONTEXT.getBean(DBController.class).executeQuery(definition));
	}

	@Test
	void creatingHRProcessesStartsProcessPerRow() throws Exception {
		// A task has no activity, so run is given null, and the task reports full progress when it
		// finishes.
		assertEquals(Map.of("progress", 1.0), run("tasks", "creating-hr-processes-scheduled-task-id", null, "destGroupName", "Kadry"));

		// queryForMap needs exactly one row, so exactly one hr_przedluz process must exist
		// afterwards.
		assertEquals(Map.of("process_definition_id", "hr_przedluz", "state", "open.running", "creator", "admin"),
				jdbc.queryForMap("select process_definition_id, state, creator from processes where id like 'hr_przedluz%'"));
		String processId = jdbc.queryForObject("select id from processes where id like 'hr_przedluz%'", String.class);
		assertEquals("Piotr Zieliński", variable(processId, "imie_i_nazwisko"));
		assertEquals("2026-12-31", variable(processId, "koniec_obecnej_umowy"));
		// The logins of group Kadry are joined with ';' in no fixed order, so they are sorted
		// before comparing. Import row 1 is then marked 3.
		assertEquals(List.of("anna", "jan"), List.of(variable(processId, "hr_kadry_place_login").split(";")).stream().sorted().toList());
		assertEquals("3", jdbc.queryForObject("select status from wusr_hr_koniec_umowy_import where id = 1", String.class));
	}

	@Test
	void creatingHRProcessesStopsOnUnknownGroupAndMarksFailedRows() throws Exception {
		// An unknown group fails before any row is touched, so the statuses stay 1, 1 and 3.
		assertThrows(IllegalArgumentException.class, () -> run("tasks", "creating-hr-processes-scheduled-task-id", null, "destGroupName", "Brak"));
		assertEquals(List.of("1", "1", "3"), jdbc.queryForList("select status from wusr_hr_koniec_umowy_import order by id", String.class));

		// Without process definitions every start fails. The two pending rows are marked 2, each
		// with an error message and a read date, and no process is left.
		jdbc.update("delete from process_definitions");
		run("tasks", "creating-hr-processes-scheduled-task-id", null, "destGroupName", "Kadry");
		List<Map<String, Object>> rows = jdbc.queryForList("select status, errormsg, dataodczyt_work from wusr_hr_koniec_umowy_import where id < 3");
		assertEquals(List.of("2", "2"), rows.stream().map(row -> row.get("status")).toList());
		assertTrue(rows.stream().allMatch(row -> row.get("errormsg") != null && row.get("dataodczyt_work") != null));
		assertEquals(0, jdbc.queryForObject("select count(*) from processes where id like 'hr_przedluz%'", Integer.class));
	}

	@Test
	void componentDefinitionsAreRegisteredTranslated() {
		List<Map<String, Object>> components = CONTEXT.getBean(ComponentRunner.class).describe();

		// Nineteen components are registered, and the barcode action comes back with its Polish
		// name, its category list and its script path.
		assertEquals(19, components.size());
		Map<String, Object> barcode = components.stream().filter(component -> "colas-print-barecode".equals(component.get("id"))).findFirst()
				.orElseThrow();
		assertEquals("Drukuj kod kreskowy", barcode.get("name"));
		assertEquals(List.of("Ogólne"), barcode.get("category"));
		assertEquals("scripts/actions/colas-print-barecode.js", barcode.get("script"));
		assertEquals("Klient", Categories.CLIENT.getName());
	}

	@Test
	void dataServicesSaveUpdateDeleteAndFind() {
		EndAgreementService agreements = CONTEXT.getBean(EndAgreementService.class);
		EndAgreementModel agreement = new EndAgreementModel();
		agreement.setImieNazwisko("Jan Nowy");
		agreement.setStatus("5");
		agreements.save(agreement);
		assertEquals("Jan Nowy", agreements.findAgreementsByState("5").get(0).getImieNazwisko());
		agreement.setStatus("6");
		agreements.update(agreement);
		// The finders return null, not an empty list, when nothing matches.
		assertNull(agreements.findAgreementsByState("5"));
		agreements.delete(agreements.findAgreementsByState("6").get(0));
		assertNull(agreements.findAgreementsByState("6"));

		RequiredOrdersFilterModel ordersFilter = new RequiredOrdersFilterModel();
		ordersFilter.setId(9);
		ordersFilter.setSymbolSpolki("C09");
		CONTEXT.getBean(RequiredOrdersFilterService.class).save(ordersFilter);
		// Saving keeps the id set by hand, here 9.
		assertEquals(9, CONTEXT.getBean(RequiredOrdersFilterService.class).getAllByCompany("C09").get(0).getId());
		assertEquals("P2", CONTEXT.getBean(RequiredPOFilterService.class).getAllByCompany("C01").get(0).getFiltrProjektu());
		RequiredPOFilterModel poFilter = CONTEXT.getBean(RequiredPOFilterService.class).getAllByCompany("C01").get(0);
		CONTEXT.getBean(RequiredPOFilterService.class).delete(poFilter);
		// C01 had a single PO filter, so once it is deleted the finder returns null.
		assertNull(CONTEXT.getBean(RequiredPOFilterService.class).getAllByCompany("C01"));

		DBQueryService queries = CONTEXT.getBean(DBQueryService.class);
		DBQuery query = new DBQuery();
		query.setName("nowe");
		query.setQuery("select 1");
		queries.addQuery(query);
		assertEquals("select 1", queries.getQueryByName("nowe").getQuery());
		// addQuery fills in the generated id, which getQuery then resolves.
		assertEquals("nowe", queries.getQuery(query.getId()).getName());
		// An unknown name gives null.
		assertNull(queries.getQueryByName("brak"));
	}
}
