/*
 * Calls the static helpers of ClientTools, InternalDataBase and the two converters, plus the
 * ErrorMessageToCommentHandler bean, directly against the seeded database. It pins their edge
 * cases: blank input, missing rows, null columns, repeated closing and arrays of unequal length.
 */
package com.valdador.colas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ListMultimap;
import com.valdador.colas.utils.ClientTools;
import com.valdador.colas.utils.DataConverter;
import com.valdador.colas.utils.ErrorMessageToCommentHandler;
import com.valdador.colas.utils.InternalDataBase;
import com.valdador.colas.utils.VariablesConverter;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.workflow.AcceptanceContext;
import com.valdador.pwfl.workflow.variable.Variable;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

class HelpersTest extends HostTest {

	@Test
	void clientTools() throws Exception {
		ClientTools.addCommentToActivity("Uwaga", "po_1_rejestracja_po", "po_1");
		// A blank comment adds no row, so only Uwaga is stored, under user admin.
		ClientTools.addCommentToActivity(" ", "po_1_rejestracja_po", "po_1");
		assertEquals(List.of(Map.of("userid", "admin", "comment_text", "Uwaga")),
				jdbc.queryForList("select userid, comment_text from comments where activityid = 'po_1_rejestracja_po'"));

		// Spaces are stripped before parsing, blank text gives 0, and a decimal comma is rejected.
		assertEquals(1234.5, ClientTools.changeStringToDouble("1 234.5"));
		assertEquals(0, ClientTools.changeStringToDouble(" "));
		assertThrows(NumberFormatException.class, () -> ClientTools.changeStringToDouble("1,5"));
		assertEquals(2, ClientTools.getAllDataFromDb("users").size());
		assertEquals("Jan Kowalski", ClientTools.getRealUserName("jan"));
		// An unknown login comes back unchanged as the name.
		assertEquals("nieznany", ClientTools.getRealUserName("nieznany"));
		assertEquals("ab", ClientTools.cutLastChar("abc"));
		// Cutting an empty string returns it rather than failing.
		assertEquals("", ClientTools.cutLastChar(""));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-01"), ClientTools.convertStringToDate("2026-12-01", "yyyy-MM-dd"));
		// Text that does not fit the pattern yields null instead of an exception.
		assertNull(ClientTools.convertStringToDate("1.12.2026", "yyyy-MM-dd"));
	}

	@Test
	void internalDataBase() throws Exception {
		Connection connection = InternalDataBase.connect();
		InternalDataBase.executeNoResultQuery(connection, "update users set full_name = null where user_name = 'anna'");
		// A null column is read back as an empty string.
		assertEquals(Map.of("user_name", "anna", "full_name", ""),
				InternalDataBase.executeQuery(connection, "select user_name, full_name from users where id = 2").get(0));
		assertEquals(Map.of("user_name", "jan"), InternalDataBase.executeOneResultQuery(connection, "select user_name from users order by id"));
		// No matching row gives an empty map, not null, and the overloads below that open their
		// own connection behave the same way.
		assertEquals(Map.of(), InternalDataBase.executeOneResultQuery(connection, "select user_name from users where id = 0"));
		InternalDataBase.distconnect(connection);
		assertTrue(connection.isClosed());
		// Closing an already closed connection a second time must not throw.
		InternalDataBase.distconnect(connection);

		assertEquals(2, InternalDataBase.executeQuery("select * from users").size());
		assertEquals("Jan Kowalski", InternalDataBase.executeOneResultQuery("select full_name from users order by id").get("full_name"));
		assertEquals(Map.of(), InternalDataBase.executeOneResultQuery("select full_name from users where id = 0"));
	}

	@Test
	void errorMessageToCommentHandlerCommentsOnAcceptedActivity() {
		ErrorMessageToCommentHandler handler = CONTEXT.getBean(ErrorMessageToCommentHandler.class);
		// Outside an acceptance the handler refuses to comment.
		assertThrows(IllegalArgumentException.class, () -> handler.addComment("po_1", "inne", "Błąd"));

		AcceptanceContext.begin("po_1", "po_1_rejestracja_po");
		// end sits in finally, so the context is ended even if addComment throws.
		try {
			handler.addComment("po_1", "inne", "Błąd");
		} finally {
			AcceptanceContext.end();
		}
		// The comment lands on po_1_rejestracja_po, the activity passed to begin.
		assertEquals(List.of(Map.of("activityid", "po_1_rejestracja_po", "comment_text", "Błąd")),
				jdbc.queryForList("select activityid, comment_text from comments"));
	}

	@Test
	void variablesAndDataConverters() {
		Variable company = new Variable("spolka", "Spółka", Types.STRING, "C01");
		Variable lines = new Variable("id_linii", "Id linii", Types.STRING_ARRAY, new String[] { "L1", "L2" });
		Variable values = new Variable("wartosc", "Wartość", Types.FLOAT_ARRAY, new Double[] { 1.0, 2.0 });

		assertEquals(List.of(Map.of("firma", "C01")), VariablesConverter.convertVariablesToMapList(new Variable[] { company }, new String[] { "firma" }));
		List<Map<String, Object>> rows = VariablesConverter.convertVariablesToMapList(new Variable[] { company, lines, values },
				new String[] { "firma", "linia", "kwota" });
		// The scalar company is repeated on every row, while each array spreads one element per
		// row, keyed by the given column names in order.
		assertEquals(List.of(Map.of("firma", "C01", "linia", "L1", "kwota", 1.0), Map.of("firma", "C01", "linia", "L2", "kwota", 2.0)), rows);
		Variable more = new Variable("ilosc", "Ilość", Types.FLOAT_ARRAY, new Double[] { 3.0, 4.0, 5.0 });
		// With arrays of 2 and 3 elements, three rows come out, and the shorter array leaves null
		// in the last row.
		assertEquals(Arrays.asList("L1", "L2", null), VariablesConverter.convertVariablesToMapList(new Variable[] { lines, more },
				new String[] { "linia", "ilosc" }).stream().map(row -> row.get("linia")).toList());
		// Fewer column names than variables is refused.
		assertThrows(IllegalArgumentException.class, () -> VariablesConverter.convertVariablesToMapList(new Variable[] { company }, new String[0]));

		ListMultimap<String, Object> columns = DataConverter.convertMapListToMultimap(rows);
		// The multimap turns the rows back into columns and keeps row order.
		assertEquals(List.of("L1", "L2"), columns.get("linia"));
		assertEquals(List.of("C01", "C01"), columns.get("firma"));
	}
}
