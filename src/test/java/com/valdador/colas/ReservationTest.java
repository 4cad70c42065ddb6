/*
 * Checks how PO lines release value from the lines ZB000001-1 and ZB000001-2 of process zb_1. It
 * goes through the reservation setter, the static ChangeReservationData helpers and the
 * OrderRowReleaseController bean, checking remaining values, line statuses and zb_1's status.
 */
package com.valdador.colas;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.valdador.colas.controllers.OrderRowReleaseController;
import com.valdador.colas.utils.ChangeReservationData;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ReservationTest extends HostTest {

	@Test
	void reservationSetterUpdatesZbLineAtCorrection() throws Exception {
		// ZB000001-1 is used by another PO, so at correction only the quantity change counts: 1000 - (12 - 10) * 50
		run("setters", "colas-reservation-data-setter", "po_2_poprawianie_po", "idLiniiZlecenia", List.of("ZB000001-1"), "iloscZlecenia", List.of(12),
				"rozliczonaWartoscZlecenia", List.of(600));

		assertEquals("900.0;500", variable("zb_1", "wartosc_do_realizacji"));
		assertEquals("Do realizacji;Zrealizowano", variable("zb_1", "status_linii"));
		assertEquals("Zatwierdzono", variable("zb_1", "status"));
		// The new quantity 12 is stored as po_2's previous quantity for that line.
		assertEquals("12.0;5", variable("po_2", "poprzednia_ilosc_zlec"));
	}

	@Test
	void releaseUnusedZbValuesBranchesAndClamp() {
		// unused line: the PO value comes off the full line value
		ChangeReservationData.releaseUnusedZbValues("ZB000001-2", 100f, 5f, "po_2_poprawianie_po", "po_2");
		assertEquals("1000;400.0", variable("zb_1", "wartosc_do_realizacji"));
		assertEquals("Zrealizowano;Do realizacji", variable("zb_1", "status_linii"));

		// used line at creation, with no previous quantities: the PO value comes off the remaining value
		jdbc.update("delete from variables where processid = 'po_2' and variable_id = 'poprzednia_ilosc_zlec'");
		ChangeReservationData.releaseUnusedZbValues("ZB000001-1", 600f, 12f, "po_2_tworzenie", "po_2");
		// ZB000001-1 becomes 1000 - 600 = 400.0, and ZB000001-2 keeps the 400.0 from the step
		// before.
		assertEquals("400.0;400.0", variable("zb_1", "wartosc_do_realizacji"));

		// more than the line's value: clamped to 0 and realized
		ChangeReservationData.releaseUnusedZbValues("ZB000001-2", 800f, 5f, "po_2_akceptacja_po", "po_2");
		assertEquals("400.0;0.0", variable("zb_1", "wartosc_do_realizacji"));
		// 400 - 800 would go negative, so the line is written as 0.0 and marked Zrealizowano.
		assertEquals("Do realizacji;Zrealizowano", variable("zb_1", "status_linii"));
	}

	@Test
	void releaseOrderRowReleasesZbLine() {
		Map<String, Object> answer = CONTEXT.getBean(OrderRowReleaseController.class).releaseOrderRow("ZB000001-2");

		// Releasing ZB000001-2 leaves zb_1's status at Zatwierdzono and also copies the new line
		// statuses onto the zb_1 wait activity.
		assertEquals(Map.of("result", "ok"), answer);
		assertEquals("Zrealizowano;Do realizacji", variable("zb_1", "status_linii"));
		assertEquals("Zatwierdzono", variable("zb_1", "status"));
		assertEquals("Zrealizowano;Do realizacji", jdbc.queryForObject(
				"select text_value from variables where activityid = 'zb_1_oczekiwanie_na_po' and variable_id = 'status_linii'", String.class));
	}

	@Test
	void lineStatusVariableSetsTextAtMatchingPositions() {
		// The arguments are an id, the statuses, the ids and a text. The text goes at every
		// position whose id matches, and the result has one cell per id, with missing statuses
		// left empty. Blank ids give an empty string.
		assertEquals("X;Z;", ChangeReservationData.getLineStatusVariable("B", "X;Y", "A;B;C", "Z"));
		assertEquals("Z;Y;W", ChangeReservationData.getLineStatusVariable("A", "X;Y;W", "A;B;C", "Z"));
		assertEquals("Z;Y;Z", ChangeReservationData.getLineStatusVariable("A", "X;Y;W", "A;B;A", "Z"));
		assertEquals("", ChangeReservationData.getLineStatusVariable("A", "X", " ", "Z"));
	}
}
