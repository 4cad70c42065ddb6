/*
 * Runs each validator component against activity po_1_rejestracja_po and reads the errors list of
 * its answer. Each error is rendered as Error[message=..., variable=..., row=...] with a 0-based
 * row. The filter tests rewrite po_1's columns and the filter tables so that each row exercises
 * one pattern rule. flaggedRows reduces an answer to the set of rows blamed on the cost account
 * column.
 */
package com.valdador.colas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class ValidatorsTest extends HostTest {

	private static final String PO = "po_1_rejestracja_po";

	@Test
	@SuppressWarnings("unchecked")
	void ordersCorrectionQuestionHandsOrdersToWindow() throws Exception {
		Map<String, Object> answer = ordersCorrectionQuestion();

		// The answer carries a callback made of the variable names to set and two JSON lists.
		// ORDERS_LIST holds zam_1's order, and ORDERS_TO_REALIZATION_LIST holds line ZAM2-1.
		Map<String, String> callback = (Map<String, String>) answer.get("callback");
		assertEquals("zamowienia_do_korekty", callback.get("VARIABLE_ORDERS_ID_TO_SET"));
		assertEquals("proc_akt_do_korekty", callback.get("VARIABLE_PROC_AND_ACT_ID_TO_SET"));
		assertEquals("[{\"lp\":\"1\",\"process_and_activity_id\":\"zam_1#zam_1_oczekiwanie_na_po\",\"nr_zamowienia\":\"ZAM/1\","
				+ "\"przedmiot_zamowienia\":\"Kruszywo\"}]", callback.get("ORDERS_LIST"));
		assertEquals("[{\"id_linii_zamowienia\":\"ZAM2-1\",\"nr_zamowienia\":\"ZAM/2\"}]", callback.get("ORDERS_TO_REALIZATION_LIST"));

		setVariable("po_1", "process_and_activity_id", "zam_1#zam_1_oczekiwanie_na_po;;");
		answer = ordersCorrectionQuestion();
		// Once po_1's process_and_activity_id names only zam_1's wait, no line is listed for
		// realization.
		assertEquals("[]", ((Map<String, String>) answer.get("callback")).get("ORDERS_TO_REALIZATION_LIST"));
	}

	@Test
	void elementRequirementRequiresGroupWhereConfigured() throws Exception {
		setVariable("po_1", "grupa_materialowa", ";;");
		Map<String, Object> answer = run("validators", "element-requirement-validator", PO, "kontoKosztowe", "konto_kosztowe", "grupaMaterialowa",
				"grupa_materialowa");

		// 401 is TAK, 402 is "tak" and 501 is NIE
		assertEquals(2, errors(answer).size());
		// Messages give 1-based line numbers, so rows 0 and 1 show as linia 1. and linia 2.
		assertTrue(errors(answer).get(0).contains("konta kosztowego:401(linia 1.)"));
		assertTrue(errors(answer).get(1).contains("konta kosztowego:402(linia 2.)"));
	}

	@Test
	void validateOrdersRequiredFlagsRowsWithoutOrder() throws Exception {
		// Row 0 is blamed once for its account and once for its project. A final message for the
		// combination carries no variable or row.
		assertEquals(List.of("Error[message=Dla tego konta kosztowego wymagane jest zamówienie., variable=konto_kosztowe, row=0]",
				"Error[message=Dla tego projektu wymagane jest zamówienie., variable=nr_projektu, row=0]",
				"Error[message=Projekt P11 z kontem kosztowym 401 wymaga podania numeru zamówienia., variable=null, row=null]"),
				errors(ordersRequired(true)));

		// a row without a value is checked when negative values are skipped
		setVariable("po_1", "wartosc", ";100;50");
		// With the negative value check off, the blank first row still yields the same three
		// errors.
		assertEquals(3, errors(ordersRequired(false)).size());
	}

	@Test
	void validateOrdersRequiredMatchesFilterPatterns() throws Exception {
		// Rows 0 to 5 hold 401/P11, 401/P12, 501/P11, 601/P3, 402/P2 with value -1, and 401/P11
		// with order Z1.
		setVariable("po_1", "konto_kosztowe", "401;401;501;601;402;401");
		setVariable("po_1", "nr_projektu", "P11;P12;P11;P3;P2;P11");
		setVariable("po_1", "nr_zamowienia_linii", ";;;;;Z1");
		setVariable("po_1", "wartosc", "1;1;1;1;-1;1");
		jdbc.update("insert into pm_cust_req_orders_filter values (2, 'C01', '501', 'P11', ''), (3, 'C01', '60*', '*', '')");
		// prefix with exclusion, exact, prefix with lone *; a row with an order id is never flagged
		assertEquals(Set.of(0, 2, 3), flaggedRows(ordersRequired(true)));

		jdbc.update("insert into pm_cust_req_orders_filter values (4, 'C01', '*', 'P2', '')");
		// Filter 4 matches any account with project P2 and catches row 4, but only while negative
		// values are checked. With the check off, the -1 row is skipped.
		assertEquals(Set.of(0, 2, 3, 4), flaggedRows(ordersRequired(true)));
		assertEquals(Set.of(0, 2, 3), flaggedRows(ordersRequired(false)));

		jdbc.update("delete from pm_cust_req_orders_filter");
		// With no filters, no row is required to have an order.
		assertEquals(Set.of(), flaggedRows(ordersRequired(true)));
	}

	@Test
	void poOpenPeriodRefusesEarlierDate() throws Exception {
		assertEquals(1, errors(run("validators", "po-open-period-validator", PO, "poDate", "2026-11-30")).size());
		// The open period starts on 2026-12-01 inclusive, so the day before is refused and that
		// day and later dates pass.
		assertEquals(0, errors(run("validators", "po-open-period-validator", PO, "poDate", "2026-12-01")).size());
		assertEquals(0, errors(run("validators", "po-open-period-validator", PO, "poDate", "2027-01-15")).size());

		jdbc.update("delete from pm_custom_otwarty_okres_po");
		// With no open period row, any date is refused with a Brak otwartego okresu message.
		assertTrue(errors(run("validators", "po-open-period-validator", PO, "poDate", "2027-01-15")).get(0).contains("Brak otwartego okresu"));
	}

	@Test
	void validatePORequiredRefusesFittingRows() throws Exception {
		// The seeded data blames row 1 alone, for its account, its project and the combined
		// message.
		assertEquals(List.of("Error[message=To konto kosztowe wymaga rejestracji PO., variable=konto_kosztowe, row=1]",
				"Error[message=Ten projekt wymaga rejestracji PO., variable=nr_projektu, row=1]",
				"Error[message=Wskazane kombinacje konta kosztowego i projektu wymagają rejestracji PO., variable=null, row=null]"),
				errors(poRequired()));
	}

	@Test
	void validatePORequiredMatchesFilterPatterns() throws Exception {
		// The rows become 401/P11, 402/P2, 501/P3, 601/P45 and 701/P46. Row 0 fits 40* with P1*,
		// row 2 fits 501 with P3 exactly, and row 3 fits the * filter because P45 is not excluded.
		// Rows 1 and 4 are spared because P2 and P46 are on that filter's exclusion list.
		setVariable("po_1", "konto_kosztowe", "401;402;501;601;701");
		setVariable("po_1", "nr_projektu", "P11;P2;P3;P45;P46");
		jdbc.update("update pm_cust_req_po_filter set filtr_konta_kosztowego = '40*', filtr_projektu = 'P1*'");
		jdbc.update("insert into pm_cust_req_po_filter values (2, 'C01', '501', 'P3', ''), (3, 'C01', '*', '*', 'P1*;P2;P3;P46')");
		// prefix, exact, lone * with its exclusions
		assertEquals(Set.of(0, 2, 3), flaggedRows(poRequired()));

		jdbc.update("delete from pm_cust_req_po_filter");
		assertEquals(Set.of(), flaggedRows(poRequired()));
	}

	@Test
	void validatePZMaxValueRefusesSumsOverUnsettledValue() throws Exception {
		// PZ1: 1000 less 300 of another PO and 100 of an approved correction
		setVariable("po_1", "wartosc", "500;100;50");
		assertEquals(List.of(), errors(run("validators", "validate-pz-max-value-id", PO)));

		setVariable("po_1", "wartosc", "500.01;100;50");
		List<String> errors = errors(run("validators", "validate-pz-max-value-id", PO));
		assertEquals(3, errors.size());
		// On PZ1, 500.01 + 100 passes its limit of 600 by 0.01. Both of its rows are blamed on
		// nr_pz, and a third message shows the 600.00 available.
		assertTrue(errors.get(0).contains("<b> 0.01</b>") && errors.get(0).endsWith("variable=nr_pz, row=0]"));
		assertTrue(errors.get(1).endsWith("variable=nr_pz, row=1]"));
		assertTrue(errors.get(2).contains("<b>600.00</b>"));

		// a PZ that the view does not return, and a row without a value
		setVariable("po_1", "nr_pz", "PZ1;PZ9;");
		setVariable("po_1", "wartosc", "500;50;");
		errors = errors(run("validators", "validate-pz-max-value-id", PO));
		assertEquals(2, errors.size());
		// A PZ that the view does not return counts as having 0.00 available, so the 50 booked on
		// PZ9 is refused and named.
		assertTrue(errors.get(1).contains("<b>PZ9</b>") && errors.get(1).contains("<b>0.00</b>"));
	}

	@Test
	void validateSettlementsRefusesSumsOverRemainingValueAndMargin() throws Exception {
		setVariable("po_1", "wartosc", "110;100;150.5");
		assertEquals(List.of(), errors(run("validators", "validate-settlements-validator", PO)));

		setVariable("po_1", "wartosc", "110.01;100;150.5");
		List<String> errors = errors(run("validators", "validate-settlements-validator", PO));
		assertEquals(3, errors.size());
		// 110 passes and 110.01 fails, so 110,00 is the cap for ZAM1-1 here, printed with a
		// decimal comma. The error is repeated on the line column and on the value column of row
		// 0.
		assertTrue(errors.get(0).contains("<b>ZAM1-1</b>") && errors.get(0).contains("<b>110,00</b>"));
		assertTrue(errors.get(1).endsWith("variable=nr_linii_zamowienia, row=0]"));
		assertTrue(errors.get(2).endsWith("variable=wartosc, row=0]"));

		// blank cells count as 0
		setVariable("po_1", "wartosc", ";100;150.5");
		setVariable("po_1", "pozostala_wartosc_do_ro", ";250.5;500");
		setVariable("po_1", "wartosc_zamowienia_do_p", "10;;0");
		assertEquals(List.of(), errors(run("validators", "validate-settlements-validator", PO)));
	}

	private Map<String, Object> ordersCorrectionQuestion() throws Exception {
		return run("validators", "orders-correction-question-validator", PO, "variableOrdersColumnToSet", "zamowienia_do_korekty",
				"variableProcAndActColumnToSet", "proc_akt_do_korekty", "columnWithOrders", "nr_linii_zamowienia", "toSettlementValuesColumn",
				"pozostala_wartosc_do_ro", "settledValuesColumn", "rozliczona_wartosc_zamo", "processAndActivity", "process_and_activity_id");
	}

	private Map<String, Object> ordersRequired(boolean negativeValueVerificationOn) throws Exception {
		return run("validators", "validate-orders-required-validator-id", PO, "companySymbol", "C01", "costAccountColumn", "konto_kosztowe",
				"projectColumn", "nr_projektu", "orderIdColumn", "nr_zamowienia_linii", "valueColumnId", "wartosc", "negativeValueVerificationOn",
				negativeValueVerificationOn);
	}

	private Map<String, Object> poRequired() throws Exception {
		return run("validators", "validate-po-required-validator-id", PO, "companySymbol", "C01", "costAccountColumn", "konto_kosztowe",
				"projectColumn", "nr_projektu");
	}

	/**
	 * Only errors tied to konto_kosztowe count, so a row blamed for both account and project
	 * appears once, and the combined message with no row is ignored.
	 */
	private static Set<Integer> flaggedRows(Map<String, Object> answer) {
		Set<Integer> rows = new TreeSet<>();
		for (String error : errors(answer)) {
			Matcher matcher = Pattern.compile("variable=konto_kosztowe, row=(\\d+)").matcher(error);
			if (matcher.find()) {
				rows.add(Integer.valueOf(matcher.group(1)));
			}
		}
		return rows;
	}
}
