/*
 * Runs each workflow application or setter through HostTest.run against the seeded data, then
 * checks the variables and activity rows it leaves. In order zam_1, lines ZAM1-1 and ZAM1-2 are
 * open with 100 and 250.5 to settle, and ZAM1-3 is not open and holds 900. Some tests call seed()
 * again partway through, because @BeforeEach resets the data only once per test.
 */
package com.valdador.colas;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class ApplicationsTest extends HostTest {

	@Test
	void fullfillOrdersCorectionDataCopiesOpenLines() throws Exception {
		run("applications", "fullfill-orders-corection-data-app", "kor_1_uzupelnienie", "sourceProcessId", "zam_1");

		assertEquals("ZAM/1", variable("kor_1", "nr_zamowienia_korygowan"));
		assertEquals("Dostawca S.A.", variable("kor_1", "nazwa_dostawcy"));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), variable("kor_1", "data_korekty"));
		assertEquals("ZAM1-1;ZAM1-2", variable("kor_1", "nr_linii_zamowienia"));
		// Each copied remaining value is negated, 100 to -100.0 and 250.5 to -250.5, and their sum
		// of -350.5 becomes the correction total. ZAM1-3 is not copied, and each copied line
		// points back to the order's waiting activity as process#activity.
		assertEquals("-100.0;-250.5", variable("kor_1", "wartosc_korygujaca"));
		assertEquals("zam_1#zam_1_oczekiwanie_na_po;zam_1#zam_1_oczekiwanie_na_po", variable("kor_1", "process_and_activity_id"));
		assertEquals("-350.5", variable("kor_1", "wartosc_korekty"));
	}

	@Test
	void generateCSVFileStoresAndAttachesDocument() throws Exception {
		run("applications", "generate-csv-file-app", "zam_1_oczekiwanie_na_po", "docClassName", "Raporty", "tableColumnIds",
				List.of("id_linii", "opis"), "fileName", "raport", "fileDesc", "Linie");

		Map<String, Object> document = jdbc.queryForMap("select * from documents");
		assertEquals("raport.csv", document.get("file_name"));
		assertEquals("zam_1", document.get("processid"));
		byte[] content = Files.readAllBytes(Path.of((String) document.get("path")));
		// The file begins with a UTF-8 byte order mark. The header uses column labels, not ids.
		// Cells are split by ';' and rows by CRLF, with none after the last row, and all three
		// lines are written whatever their status.
		assertArrayEquals("\uFEFFId linii;Opis\r\nZAM1-1;Piasek\r\nZAM1-2;Żwir\r\nZAM1-3;Cement".getBytes(StandardCharsets.UTF_8), content);

		// Both an unknown document class and the column spolka are refused with
		// IllegalArgumentException.
		assertThrows(IllegalArgumentException.class, () -> run("applications", "generate-csv-file-app", "zam_1_oczekiwanie_na_po", "docClassName",
				"Brak", "tableColumnIds", List.of("id_linii"), "fileName", "r", "fileDesc", ""));
		assertThrows(IllegalArgumentException.class, () -> run("applications", "generate-csv-file-app", "zam_1_oczekiwanie_na_po", "docClassName",
				"Raporty", "tableColumnIds", List.of("spolka"), "fileName", "r", "fileDesc", ""));
	}

	@Test
	void kspAcceptTaskAcceptsWaitingActivitiesOfRegistrationNumbers() throws Exception {
		run("applications", "ksp-accept-task-app", "ksp_1_oczekiwanie_na_rozliczenie", "registerNo", "numery_rejestracji");

		// The ksp_1 activity gets state 1000007, the user admin given by run, and the action
		// rozlicz, while the ksp_2 activity is expected at state 1000003.
		assertEquals(Map.of("state", 1000007, "accepted_by", "admin", "accept_action", "rozlicz"),
				jdbc.queryForMap("select state, accepted_by, accept_action from activities where id = 'ksp_1_oczekiwanie_na_rozliczenie'"));
		assertEquals(1000003, state("ksp_2_oczekiwanie_na_rozliczenie"));
		assertThrows(IllegalArgumentException.class,
				() -> run("applications", "ksp-accept-task-app", "zam_1_oczekiwanie_na_po", "registerNo", "spolka"));
	}

	@Test
	void saveOrdersSettlementWritesRemainingValues() throws Exception {
		run("applications", "colas-save-order-settlement-setter", "po_1_rejestracja_po");

		// Each order line loses what the PO settles on it: 100 - 60 = 40.0 and 250.5 - 150 =
		// 100.5. Those amounts, 60 and 150, are stored as the PO's settled values, and ZAM1-3
		// keeps 900.
		assertEquals("40.0;100.5;900", variable("zam_1", "wartosc_do_rozliczenia"));
		assertEquals("Do realizacji;Do realizacji;Zrealizowano", variable("zam_1", "status_linii"));
		assertEquals("60.0;150.0;0.0", variable("po_1", "rozliczona_wartosc_zamo"));

		// a PO line missing from the orders table, and a PO row without a value
		seed();
		setVariable("po_1", "id_linii_zamowienia", "ZAM1-1;ZAM9-9;ZAM1-2");
		setVariable("po_1", "wartosc", "60;5;");
		run("applications", "colas-save-order-settlement-setter", "po_1_rejestracja_po");
		// ZAM1-1 again loses 60. ZAM9-9 changes nothing because zam_1 has no such line, and ZAM1-2
		// keeps 250.5 because its PO row is blank.
		assertEquals("40.0;250.5;900", variable("zam_1", "wartosc_do_rozliczenia"));
	}

	@Test
	void saveOrdersSettlementCapsRecordedValueAndAddsBackSettled() throws Exception {
		setVariable("po_1", "wartosc", "150;100;50");
		setVariable("po_1", "rozliczona_wartosc_zamo", "0;50;0");

		run("applications", "colas-save-order-settlement-setter", "po_1_rejestracja_po");

		// ZAM1-1: 100 - 150 is below zero; ZAM1-2: 250.5 + 50 - 150
		assertEquals("0.00;150.5;900", variable("zam_1", "wartosc_do_rozliczenia"));
		// A line driven below zero is written as 0.00 and marked Zrealizowano, and only the 100 it
		// actually had is recorded as settled on that PO row.
		assertEquals("Zrealizowano;Do realizacji;Zrealizowano", variable("zam_1", "status_linii"));
		assertEquals("100.0;150.0;0.0", variable("po_1", "rozliczona_wartosc_zamo"));
	}

	@Test
	void setDateWithTimeWritesCurrentMinute() throws Exception {
		String before = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		run("applications", "set-date-with-time-application", "zam_1_oczekiwanie_na_po");
		String after = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());

		String written = jdbc.queryForObject("select text_value from variables where activityid = 'zam_1_oczekiwanie_na_po' and variable_id = 'data_wysylki'",
				String.class);
		// Both ends of the run are formatted to the minute, so the test still passes if the clock
		// turns over a minute during the call. The value is read from the activity's own row, not
		// from the process.
		assertTrue(written.equals(before) || written.equals(after), written);
	}

	@Test
	void updateOrderStateCompletesOrder() throws Exception {
		run("applications", "update-order-state-app", "kor_2_aktualizacja", "sourceProcessId", "zam_1");

		// Correction kor_2 settles both open lines to 0.00 and marks every line and the order as
		// done. It also sets zam_1's wait activity to 1000007, accepted by admin.
		assertEquals("0.00;0.00;900", variable("zam_1", "wartosc_do_rozliczenia"));
		assertEquals("Zrealizowano;Zrealizowano;Zrealizowano", variable("zam_1", "status_linii"));
		// The correction number goes only on the lines the correction touched, so ZAM1-3 keeps an
		// empty cell.
		assertEquals("KOR/1;KOR/1;", variable("zam_1", "nr_korekty_zamowienia"));
		assertEquals("ZREALIZOWANE", variable("zam_1", "status_zamowienia"));
		assertEquals(Map.of("state", 1000007, "accepted_by", "admin"),
				jdbc.queryForMap("select state, accepted_by from activities where id = 'zam_1_oczekiwanie_na_po'"));

		// no open wait for a PO, and a stored correction number that holds the new one
		seed();
		jdbc.update("update activities set state = 1000007 where id = 'zam_1_oczekiwanie_na_po'");
		setVariable("zam_1", "nr_korekty_zamowienia", "KOR/12;;");
		run("applications", "update-order-state-app", "kor_2_aktualizacja", "sourceProcessId", "zam_1");
		// KOR/12 contains the text KOR/1, yet KOR/1 is still appended after a comma. A wait
		// already at 1000007 does not stop the order from being completed.
		assertEquals("KOR/12,KOR/1;KOR/1;", variable("zam_1", "nr_korekty_zamowienia"));
		assertEquals("ZREALIZOWANE", variable("zam_1", "status_zamowienia"));
	}

	@Test
	void updateOrderStateLeavesOrderOpenWhenLinesRemainOrCorrectionIsAutomatic() throws Exception {
		setVariable("kor_2", "nr_linii_zamowienia", "ZAM1-2");
		setVariable("kor_2", "pozostala_wartosc_do_ro", "250.5");
		setVariable("kor_2", "wartosc_korygujaca", "-50");
		run("applications", "update-order-state-app", "kor_2_aktualizacja", "sourceProcessId", "zam_1");

		// Only ZAM1-2 is corrected: 250.5 - 50 = 200.5, while ZAM1-1 keeps 100. Lines therefore
		// remain open, the order stays W REALIZACJI and the wait keeps state 1000001.
		assertEquals("100;200.5;900", variable("zam_1", "wartosc_do_rozliczenia"));
		assertEquals("W REALIZACJI", variable("zam_1", "status_zamowienia"));
		assertEquals(1000001, state("zam_1_oczekiwanie_na_po"));

		seed();
		setVariable("kor_2", "utworzenie_automatyczne", "true");
		run("applications", "update-order-state-app", "kor_2_aktualizacja", "sourceProcessId", "zam_1");

		assertEquals("W REALIZACJI", variable("zam_1", "status_zamowienia"));
		assertEquals(1000001, state("zam_1_oczekiwanie_na_po"));
		// An automatic correction leaves the order status and its wait unchanged, but still writes
		// every line as done into the wait activity's own copy of status_linii.
		assertEquals("Zrealizowano;Zrealizowano;Zrealizowano", jdbc.queryForObject(
				"select text_value from variables where activityid = 'zam_1_oczekiwanie_na_po' and variable_id = 'status_linii'", String.class));
	}

	@Test
	void setLineIdNumbersColumnAsApplicationAndSetter() throws Exception {
		run("applications", "colas-line-id-setter", "po_1_rejestracja_po", "idLinii", "nr_zamowienia_linii", "prefiks", "L", "safiks", "/A");
		// Rows are numbered from 1 and wrapped in the prefix and suffix. The same component also
		// runs as a setter, where an empty suffix adds nothing.
		assertEquals("L1/A;L2/A;L3/A", variable("po_1", "nr_zamowienia_linii"));

		run("setters", "colas-line-id-setter", "po_1_rejestracja_po", "idLinii", "grupa_materialowa", "prefiks", "G", "safiks", "");
		assertEquals("G1;G2;G3", variable("po_1", "grupa_materialowa"));
	}
}
