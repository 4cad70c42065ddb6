/*
 * Flags form rows that have no order id but whose cost account and project fall under one of a
 * company's required-order filter rules. The Define method declares the validator's id, message
 * keys and six parameters. validate reads four parallel column variables and walks them row by
 * row. For each candidate row it calls checkCombination, which loads the company's filter rows
 * from the injected service and passes them to checkFiltersFit. checkFiltersFit first lets
 * isExcludedProject rule a filter out, then tests its cost account and project patterns, and the
 * first filter that fits ends the search.
 */
package com.valdador.colas.validators;

import com.valdador.colas.categories.Categories;
import com.valdador.colas.db.models.RequiredOrdersFilterModel;
import com.valdador.colas.db.services.RequiredOrdersFilterService;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.component.annotation.Param;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.translation.Translator;
import com.valdador.pwfl.web.ui.SilkIconPack;
import com.valdador.pwfl.workflow.form.validator.ValidationContext;
import com.valdador.pwfl.workflow.form.validator.ValidatorDefinitionBuilder;
import com.valdador.pwfl.workflow.form.validator.annotation.Validator;
import com.valdador.pwfl.workflow.form.validator.error.ValidationErrors;
import com.valdador.pwfl.workflow.variable.Variable;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

/**
 * Marks the class as a workflow form validator: the framework calls the Define method to build its
 * description and calls validate with the parameters bound by their ids.
 */
@Validator

public class ValidateOrdersRequired {

	public static Logger log = LoggerFactory.getLogger(ValidateOrdersRequired.class);
	
	/**
	 * Injected by Spring; checkCombination queries it once for every candidate row, so n
	 * blank-order rows lead to n lookups for the same company.
	 */
	@Autowired
	private RequiredOrdersFilterService requiredOrdersFilterService;
	
	/**
	 * The parameter ids here match the validate parameter names bound through Param. The four
	 * column parameters are typed as variables so validate gets whole columns, and
	 * negativeValueVerificationOn defaults to true.
	 */
	@Define
	public void action(ValidatorDefinitionBuilder builder) {
		builder
			.id("validate-orders-required-validator-id")
			.name("application.validate-orders-required.name")
			.description("application.validate-orders-required.desc")
			.icon(SilkIconPack.SCRIPT_CODE)
			.category(Categories.CLIENT)
			.parameter()
				.id("companySymbol")
				.name("application.validate-orders-required.companySymbol.name")
				.type(Types.STRING)
			.create()			
			.parameter()
				.id("costAccountColumn")
				.name("application.validate-orders-required.costAccountColumn.name")
				.type(Types.VARIABLE)
			.create()			
			.parameter()
				.id("projectColumn")
				.name("application.validate-orders-required.projectColumn.name")
				.type(Types.VARIABLE)
			.create()			
			.parameter()
				.id("orderIdColumn")
				.name("application.validate-orders-required.orderIdColumn.name")
				.type(Types.VARIABLE)
			.create()			
			.parameter()
				.id("valueColumnId")
				.name("application.validate-orders-required.valueColumnId.name")
				.type(Types.VARIABLE)
			.create()			
			.parameter()
				.id("negativeValueVerificationOn")
				.name("application.validate-orders-required.negativeValueVerificationOn.name")
				.type(Types.BOOLEAN)
			.defaultValue(true)
			.create();	
	}

	 /**
	  * Rows that fail the rule only add errors. A failed type or length check throws instead,
	  * because Spring's Assert.isTrue raises IllegalArgumentException with the given message.
	  */
	 public void validate(
	            @Param String companySymbol,
	            @Param Variable costAccountColumn,
	            @Param Variable projectColumn,
	            @Param Variable orderIdColumn,
	            @Param Variable valueColumnId,
	            @Param Boolean negativeValueVerificationOn,	            
	            ValidationContext validationContext,
	            ValidationErrors errors, 
	            Translator translator) {

		    // The type is checked before the cast, so a wrongly typed column fails with a message
		    // that names the variable rather than with a ClassCastException.
		    Assert.isTrue(costAccountColumn.getType() == Types.STRING_ARRAY, "Wrong type of variable " + costAccountColumn.getId() + ". Only STRING_ARRAY type");	  	   
		    String[] costAccounts = (String[]) costAccountColumn.getValue();
		    
		    Assert.isTrue(projectColumn.getType() == Types.STRING_ARRAY, "Wrong type of variable " + projectColumn.getId() + ". Only STRING_ARRAY type");         
		    String[] projects = (String[]) projectColumn.getValue();
		 
		    Assert.isTrue(orderIdColumn.getType() == Types.STRING_ARRAY, "Wrong type of variable " + orderIdColumn.getId() + ". Only STRING_ARRAY type");  	   
		    String[] ordersId = (String[]) orderIdColumn.getValue();
		    
		    // The float column is cast to Double[], so each element may be null; the row condition
		    // below handles null values.
		    Assert.isTrue(valueColumnId.getType() == Types.FLOAT_ARRAY, "Wrong type of variable " + valueColumnId.getId() + ". Only FLOAT_ARRAY type");         
		    Double[] values = (Double[]) valueColumnId.getValue();
		 
		    // Every column is compared with the project column, so together these three checks
		    // make all four arrays the same length and one index addresses the same row in each.
		    Assert.isTrue(costAccounts.length == projects.length, "Variable " + costAccountColumn.getId() + " and " + projectColumn.getId() + " has different length");
		    Assert.isTrue(ordersId.length == projects.length, "Variable " + orderIdColumn.getId() + " and " + projectColumn.getId() + " has different length");
		    Assert.isTrue(values.length == projects.length, "Variable " + valueColumnId.getId() + " and " + projectColumn.getId() + " has different length");

	 		int size = costAccounts.length;
	        for (int index = 0; index < size; index++) {
	        	
	            String costAccount = costAccounts[index];
	            String project = projects[index];
	            String orderLineId = ordersId[index];
            	// With negativeValueVerificationOn true every row is checked. With false, rows
            	// with a negative value are skipped, and a row without a value is checked. The
            	// flag is unboxed, so it may not be null.
            	Double value = values[index];
	            
	            // is checked if the negative price field should be consider or not
	            // type of validation is depending on parameter value
	            
	        	if(negativeValueVerificationOn || (!negativeValueVerificationOn && (value == null || value>=0.0)))
	        		if(StringUtils.isBlank(orderLineId)) {
	        			// Reached only when the row has no order id; StringUtils.isBlank treats
	        			// null, empty and whitespace-only ids alike as missing.
	        			boolean foundCombination = checkCombination(companySymbol, costAccount, project);
			        	if(foundCombination) {
			     		   // The first two errors are tied to the row index in their columns so
			     		   // the form can mark those cells. The third is a general message filled
			     		   // with the project and cost account, so n matching rows give 3n errors.
			     		   errors.add(translator.getMessage("application.validate-orders-required.costAccount.error"), costAccountColumn.getId(), index);
						   errors.add(translator.getMessage("application.validate-orders-required.project.error"), projectColumn.getId(), index);
						   errors.add(translator.getMessage("application.validate-orders-required.global.error", project, costAccount));			       	   
					   }
		       	   }
	        }
	 }
	 
	 
	 /**
	  * Returns false when the service gives null, so a company without filter data never flags a
	  * row. An empty list also yields false, because checkFiltersFit then loops zero times.
	  */
	 private boolean checkCombination(String companySymbol, String costAccount, String project) {
		List<RequiredOrdersFilterModel> result = requiredOrdersFilterService.getAllByCompany(companySymbol);
		
		if(result != null) {
			log.debug("Found records by company: " + result);
			return checkFiltersFit(result, costAccount, project); 
		} else {
			return false;
		}
	 }

	/**
	 * After trimming, each pattern is an exact value, a prefix ending in an asterisk, or a lone
	 * asterisk that fits anything. The cost account and project filters are trimmed, so both must
	 * be non-null. Example: a filter with cost account "40*" and project "*" fits cost account
	 * "4012" with any project that its exclusion list does not name.
	 */
	private boolean checkFiltersFit(List<RequiredOrdersFilterModel> result, String costAccount, String project) {
		for(RequiredOrdersFilterModel filters : result) {

			String costAccountFilter = filters.getFiltrKontaKosztowego();
			String projectFilter = filters.getFiltrProjektu();
			String projectExcludeFilters = filters.getFiltrWykluczen();
			
			log.debug("Current filter: " + filters);
			
			// Exclusions apply per filter, so an excluded project skips only this filter and the
			// loop moves on to the next one.
			if(!isExcludedProject(project, projectExcludeFilters)) {
				
				// If the cost account matches exactly but no project rule fits, the method does
				// not return. Control falls through to the prefix and wildcard checks of the same
				// filter.
				if(StringUtils.equals(costAccountFilter.trim(), costAccount)) {				
					// if cost accounts are equal then check combination with project:
					// a) one to one
					// b) with the asterisk in project filter
					// c) when project filter is asterisk
					if(StringUtils.equals(projectFilter.trim(), project)) {
						log.debug("Found first fit for costAccount <" + costAccount +"> and project <" +  project + ">: " + filters);
						return true;
					} else if(StringUtils.length(projectFilter.trim()) > 1 && StringUtils.endsWith(projectFilter.trim(), "*") &&  StringUtils.startsWith(project, projectFilter.trim().replace("*", ""))){
						log.debug("Found first fit for costAccount <" + costAccount +"> and project <" +  project + ">: " + filters);
						log.debug("Found first fit for <" + costAccount +"> and <" +  project + ">: " + filters);
						return true;
					} else if(StringUtils.equals(projectFilter.trim(), "*")) {
						log.debug("Found first fit for costAccount <" + costAccount +"> and project <" +  project + ">: " + filters);
						return true;
					}
				} 
				
				// check cost account filter with the asterisk at the end (prefix match)
				if(StringUtils.length(costAccountFilter.trim()) > 1 && StringUtils.endsWith(costAccountFilter.trim(), "*") &&  StringUtils.startsWith(costAccount, costAccountFilter.trim().replace("*", "")) ){
					// if cost account matches the prefix then check combination with project:
					if(StringUtils.equals(projectFilter.trim(), project)) {
						log.debug("Found first fit for costAccount <" + costAccount +"> and project <" +  project + ">: " + filters);
						return true;
					} else if(StringUtils.length(projectFilter.trim()) > 1 && StringUtils.endsWith(projectFilter.trim(), "*") &&  StringUtils.startsWith(project, projectFilter.trim().replace("*", ""))){
						log.debug("Found first fit for costAccount <" + costAccount +"> and project <" +  project + ">: " + filters);
						
						return true;
					} else if(StringUtils.equals(projectFilter.trim(), "*")) {
						log.debug("Found first fit for costAccount <" + costAccount +"> and project <" +  project + ">: " + filters);
						return true;
					}
				}
				
				// check asterisk in costAccount filter
				if(StringUtils.equals(costAccountFilter.trim(), "*")) {
					// A lone asterisk cost account filter fits every cost account, even null,
					// because the filter is compared with the literal and not with the value.
					if(StringUtils.equals(projectFilter.trim(), project)) {
						log.debug("Found first fit for costAccount <" + costAccount +"> and project <" +  project + ">: " + filters);
						return true;
					} else if(StringUtils.length(projectFilter.trim()) > 1 && StringUtils.endsWith(projectFilter.trim(), "*") &&  StringUtils.startsWith(project, projectFilter.trim().replace("*", ""))){
						log.debug("Found first fit for costAccount <" + costAccount +"> and project <" +  project + ">: " + filters);
						return true;
					} else if(StringUtils.equals(projectFilter.trim(), "*")) {
						log.debug("Found first fit for costAccount <" + costAccount +"> and project <" +  project + ">: " + filters);
						return true;
					}
				} 
			}
		}
		// Reached when the list is empty, when no filter fitted, or when every filter excluded
		// this project.
		return false;
	}
	
	// add project filter exclude
	private boolean isExcludedProject(String project, String excludeFilters) {
		
		// StringUtils.split drops empty tokens between adjacent semicolons, so "A;;B" gives two
		// entries. An empty string gives no entries and excludes nothing.
		String[] projectExcludeFilterArray = StringUtils.split(excludeFilters, ";");
		for(int i=0; i<projectExcludeFilterArray.length; i++) {
		
			// A null project equals no entry and starts with no prefix, so only a lone asterisk
			// can exclude it.
			if(StringUtils.equals(projectExcludeFilterArray[i].trim(), project)) {
				log.debug("Found exclude filters for project <" + project + ">: " + excludeFilters);
				return true;
			} else if(StringUtils.length(projectExcludeFilterArray[i].trim()) > 1 && StringUtils.endsWith(projectExcludeFilterArray[i].trim(), "*")
					&&  StringUtils.startsWith(project, projectExcludeFilterArray[i].trim().replace("*", ""))){
				log.debug("Found exclude filters for project <" + project + ">: " + excludeFilters);
				return true;
			} else if(StringUtils.equals(projectExcludeFilterArray[i].trim(), "*")) {
				// A lone asterisk in the list excludes every project, so the filter that owns this
				// list never fits.
				log.debug("Found exclude filters for project <" + project + ">: " + excludeFilters);
				return true;
			}
		}
		return false;
	}
}
