/*
 * Checks that a PO date given as text is not earlier than the open period stored in a database
 * table. validate runs a fixed SQL query through the framework's SQL finder and reads the open
 * period from the first row. It parses both values with the same yyyy-MM-dd pattern and compares
 * them. When no row comes back, or when the date is too early, it adds a validation error instead
 * of throwing.
 */
package com.valdador.colas.validators;

import com.valdador.colas.categories.Categories;
import com.valdador.colas.utils.ClientTools;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.component.annotation.Param;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.workflow.form.validator.ValidatorDefinitionBuilder;
import com.valdador.pwfl.workflow.form.validator.annotation.Validator;
import com.valdador.pwfl.workflow.form.validator.error.ValidationErrors;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.type.StandardBasicTypes;

@Validator
public class ValidatePOOpenPeriod {

	 public static Logger log = Logger.getLogger(ValidatePOOpenPeriod.class);
	 
		@Define
		public void definition(ValidatorDefinitionBuilder builder) {
			builder
				.id("po-open-period-validator")
				.name("Walidacja daty PO")
				.description("Walidacja daty PO")
				.category(Categories.CLIENT)
				.parameter()
					.id("poDate")
					.name("Data PO")
					.description("Data PO")
					.type(Types.STRING)
				.create();
		}
		
		/**
		 * The poDate parameter is bound by its id to dataPo and must follow the yyyy-MM-dd layout
		 * used to parse it.
		 */
		public void validate(@Param("poDate") String dataPo, ValidationErrors errors){

			log.debug("*************** ValidatePOOpenPeriod ***************");
			
		    String query = "select otwarty_okres from pm_custom_otwarty_okres_po ";

	        SQLFinder sqlFinder = FinderFactory.getSQLFinder();
	        SQLBuilder sqlBuilder = new SQLBuilder();
	        sqlBuilder.setQuery(query);
	        // Registering the scalar as a string type makes the column arrive as a String, which
	        // the cast below depends on.
	        sqlBuilder.addScalar("otwarty_okres", StandardBasicTypes.STRING);

	        List<Map<String, Object>> results = sqlFinder.find(sqlBuilder);
			// Only the first returned row is read. With no rows the date cannot be checked, so an
			// error is added.
			if(results.size()>0){
				String sOpenedPeriod = (String) results.get(0).get("otwarty_okres");
				Date dOpenedPeriod = ClientTools.convertStringToDate(sOpenedPeriod, "yyyy-MM-dd");
				Date dPoDate = ClientTools.convertStringToDate(dataPo, "yyyy-MM-dd");

				// compareTo is negative only when the PO date is strictly earlier, so a PO date
				// equal to the open period passes.
				if(dPoDate.compareTo(dOpenedPeriod)<0){
					log.info("** Wskazana data jest wczesniejsza od "  + dOpenedPeriod );
					errors.add("Podano niewłaściwą Datę PO. Data nie może być wcześniejsza od " + sOpenedPeriod + ".");
				}
			} else {
				
				errors.add("Nie można sprawdzić prawidłowości Daty PO. Brak otwartego okresu.");
			}
	    }
}
