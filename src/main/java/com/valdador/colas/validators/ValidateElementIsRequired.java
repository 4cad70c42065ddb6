/*
 * Form validator that checks, line by line, whether a material group is required for the line's
 * cost account. The definition declares two parallel string-array parameters, and validate first
 * requires them to be the same length. For each line with a blank material group it queries a
 * configuration table through the platform SQL finder, using the line's cost account and non-empty
 * element-6 code and short description. A requirement value of "TAK", compared ignoring case, adds
 * an error naming the account and the 1-based line number. A missing configuration only logs a
 * warning, and a query failure adds a generic error.
 */
package com.valdador.colas.validators;

import com.valdador.colas.categories.Categories;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.component.annotation.Param;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.search.FilterOperator;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.search.sql.SimpleSQLFilter;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.workflow.form.validator.ValidatorDefinitionBuilder;
import com.valdador.pwfl.workflow.form.validator.annotation.Validator;
import com.valdador.pwfl.workflow.form.validator.error.ValidationErrors;

import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.type.StandardBasicTypes;

@Validator
public class ValidateElementIsRequired {

	public static Logger log = Logger.getLogger(ValidateElementIsRequired.class);
	
	
	@Define
	public void definition(ValidatorDefinitionBuilder builder){
		builder.id("element-requirement-validator")
		.name("Walidacja wymagalności elementu dla konta kosztowego")
		.description("Walidacja wymagalności elementu dla konta kosztowego")
					.category(Categories.CLIENT)
					.parameter()
					.id("kontoKosztowe").name("Konto kosztowe")
					.description("Konto kosztowe")
					.type(Types.STRING_ARRAY)
					.create()
					.parameter()
					.id("grupaMaterialowa").name("Grupa materiałowa")
					.description("Grupa materiałowa")
					.type(Types.STRING_ARRAY)
					.create();
	}
	
	public void validate(@Param("kontoKosztowe")  String[] kontoKosztowe, 
						@Param("grupaMaterialowa") String[] grupaMaterialowa,
						ValidationErrors errors){
		log.debug("*************** ValidatorDefinitionBuilder ***************");
		
		// When the two arrays differ in length, one generic error is added and no query runs.
		if(kontoKosztowe.length == grupaMaterialowa.length){
			
			// Base query; the filters added below narrow it to one cost account with a filled
			// element-6 code and description.
			String query = "select element2_wymagalnosc_el_6 as wymagalnosc from pm_custom_elementy_konfiguracja";
			SQLFinder sqlFinder = FinderFactory.getSQLFinder();
			for(int i=0; i< grupaMaterialowa.length; i++){
				
				// Lines that already have a material group need no check and cause no query.
				if(StringUtils.isBlank( grupaMaterialowa[i]) ){
					// A new builder for each line keeps one line's account filter from carrying
					// into the next query.
					SQLBuilder sqlBuilder = new SQLBuilder();
					sqlBuilder.setQuery(query);
					sqlBuilder.addScalar("wymagalnosc", StandardBasicTypes.STRING);
					sqlBuilder.addFilter(new SimpleSQLFilter("element6_kod", "", FilterOperator.NOTEQ));
					sqlBuilder.addFilter(new SimpleSQLFilter("element6_opis_krotki", "", FilterOperator.NOTEQ));
					sqlBuilder.addFilter(new SimpleSQLFilter("element2_kod", kontoKosztowe[i]));
					
					try{
						List<Map<String, Object>> results = sqlFinder.find(sqlBuilder);
						
						if(results.size() > 0){
							for ( Map<String, Object> oneResult : results )
							{

								String elementIsReuired = (String) oneResult.get("wymagalnosc");
								
								// The loop stops at the first "TAK" row, so each line adds at most
								// one error; a blank group on the second line gives "(linia 2.)".
								if(StringUtils.equalsIgnoreCase(elementIsReuired, "TAK")){
									log.debug("Pole Grupa materiałowa jest wymagana dla konta kosztowego: " +  kontoKosztowe[i]);
									errors.add("Proszę uzupełnić pole 'Grupa materiałowa' dla konta kosztowego:"+ kontoKosztowe[i] + "(linia " + (i+1) + ".).");
									break;
								}
								
							}
						}else{
							log.warn("Nie można sprawdzić wymagalności pola 'Grupa materiałowa' dla konta kosztowego: " +  kontoKosztowe[i] + ". Brak konfiguracji dla konta kosztowego.");
						}
					}catch(Exception e){
						log.error("Wystąpił błąd podczas sprawdzania elemtnu: " + e.getMessage(), e);
						errors.add("Wystąpił błąd podczas walidacji wymagalności pol Grupa materiałowa");
					}
				}
			}
			
		}else{
			errors.add("Wystąpił błąd podczas walidacji wymagalności pol Grupa materiałowa");
		}
	}
	
}
