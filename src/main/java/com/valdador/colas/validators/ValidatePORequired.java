/*
 * Flags form rows whose cost account and project fall under one of a company's required-PO filter
 * rules. The Define method declares three parameters: a company symbol and two column variables.
 * validate checks both columns and walks them in step. For each row, checkCombination loads the
 * company's filters from the injected service and passes them to checkFiltersFit, which tests
 * exclusions, then cost account and project patterns, and stops at the first fit. Each matching
 * row marks both of its cells, and one general message is added at the end.
 */
package com.valdador.colas.validators;

import com.valdador.colas.categories.Categories;
import com.valdador.colas.db.models.RequiredPOFilterModel;
import com.valdador.colas.db.services.RequiredPOFilterService;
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
 * Marks the class as a workflow form validator: the framework builds its description from the
 * Define method and calls validate with parameters bound by id.
 */
@Validator

public class ValidatePORequired {

	public static Logger log = LoggerFactory.getLogger(ValidatePORequired.class);
	
	/**
	 * Injected by Spring; checkCombination calls it for every row, so each row triggers its own
	 * lookup for the same company.
	 */
	@Autowired
	private RequiredPOFilterService requiredPOFilterService;
	
	@Define
	public void action(ValidatorDefinitionBuilder builder) {
		builder
			.id("validate-po-required-validator-id")
			.name("application.validate-po-required.name")
			.description("application.validate-po-required.desc")
			.icon(SilkIconPack.SCRIPT_CODE)
			.category(Categories.CLIENT)
			.parameter()
				.id("companySymbol")
				.name("application.validate-po-required.companySymbol.name")
				.type(Types.STRING)
			.create()			
			.parameter()
				.id("costAccountColumn")
				.name("application.validate-po-required.costAccountColumn.name")
				.type(Types.VARIABLE)
			.create()			
			.parameter()
				.id("projectColumn")
				.name("application.validate-po-required.projectColumn.name")
				.type(Types.VARIABLE)
			.create();		
	}

	 /**
	  * Every row is checked, whatever it holds. A wrong column type or a length mismatch throws
	  * IllegalArgumentException through Assert.isTrue instead of adding an error.
	  */
	 public void validate(
	            @Param String companySymbol,
	            @Param Variable costAccountColumn,
	            @Param Variable projectColumn,	            
	            ValidationContext validationContext,
	            ValidationErrors errors, 
	            Translator translator) {

		    Assert.isTrue(costAccountColumn.getType() == Types.STRING_ARRAY, "Wrong type of variable " + costAccountColumn.getId() + ". Only STRING_ARRAY type");	  	   
		    String[] costAccounts = (String[]) costAccountColumn.getValue();
		    
		    Assert.isTrue(projectColumn.getType() == Types.STRING_ARRAY, "Wrong type of variable " + projectColumn.getId() + ". Only STRING_ARRAY type");         
		    String[] projects = (String[]) projectColumn.getValue();
		 
		    // Equal lengths let one index address the same row in both columns.
		    Assert.isTrue(costAccounts.length == projects.length, "Variable " + costAccountColumn.getId() + " and " + projectColumn.getId() + " has different length");

	 		int size = costAccounts.length;
	        // Records whether any row matched, so the general error is added once after the loop
	        // and not once per row.
	        boolean foundBlockedCombinaction = false;

	        for (int index = 0; index < size; index++) {
	            
	        	String costAccount = costAccounts[index];
	            String project = projects[index];

	        	boolean foundCombination = checkCombination(companySymbol, costAccount, project);
	        	if(foundCombination) {
	        		   foundBlockedCombinaction = true;
	        		   // Both errors carry the row index and their column id, so the form can
	        		   // highlight the two offending cells of that row.
	        		   errors.add(translator.getMessage("application.validate-po-required.costAccount.error"), costAccountColumn.getId(), index);
					   errors.add(translator.getMessage("application.validate-po-required.project.error"), projectColumn.getId(), index);
		       	}
	       }

	       // Example: three rows of which two match give four cell errors plus one general
	       // message.
	       if(foundBlockedCombinaction) {
	    	   errors.add(translator.getMessage("application.validate-po-required.global.error"));
		   }
	 }
	 
	 /**
	  * A null result from the service means no row is ever flagged; an empty list gives false as
	  * well.
	  */
	 private boolean checkCombination(String companySymbol, String costAccount, String project) {
		List<RequiredPOFilterModel> result = requiredPOFilterService.getAllByCompany(companySymbol);
		
		if(result != null) {
			log.debug("Found records by company: " + result);
			return checkFiltersFit(result, costAccount, project); 
		} else {
			return false;
		}
	 }

	/**
	 * After trimming, each filter pattern is an exact value, a prefix ending in an asterisk, or a
	 * lone asterisk. The cost account and project filters are trimmed, so they must be non-null.
	 * The first filter that fits returns true.
	 */
	private boolean checkFiltersFit(List<RequiredPOFilterModel> result, String costAccount, String project) {
		for(RequiredPOFilterModel filters : result) {

			String costAccountFilter = filters.getFiltrKontaKosztowego();
			String projectFilter = filters.getFiltrProjektu();
			String projectExcludeFilters = filters.getFiltrWykluczen();
			
			log.debug("Current filter: " + filters);
			
			// An excluded project skips only the current filter; later filters can still fit.
			if(!isExcludedProject(project, projectExcludeFilters)) {
				
				// An exact cost account match without a project fit falls through to the prefix
				// and wildcard checks of the same filter.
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
					// Reached for a lone asterisk cost account filter, which fits any cost
					// account, including null.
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
		// Reached when no filter fits, when each one excludes the project, or when the list is
		// empty.
		return false;
	}
	
	// add project filter exclude
	private boolean isExcludedProject(String project, String excludeFilters) {
		
		// Empty tokens between adjacent semicolons are dropped by StringUtils.split, and an empty
		// string yields no entries.
		String[] projectExcludeFilterArray = StringUtils.split(excludeFilters, ";");
		for(int i=0; i<projectExcludeFilterArray.length; i++) {
		
			if(StringUtils.equals(projectExcludeFilterArray[i].trim(), project)) {
				log.debug("Found exclude filters for project <" + project + ">: " + excludeFilters);
				return true;
			} else if(StringUtils.length(projectExcludeFilterArray[i].trim()) > 1 && StringUtils.endsWith(projectExcludeFilterArray[i].trim(), "*")
					&&  StringUtils.startsWith(project, projectExcludeFilterArray[i].trim().replace("*", ""))){
				log.debug("Found exclude filters for project <" + project + ">: " + excludeFilters);
				return true;
			} else if(StringUtils.equals(projectExcludeFilterArray[i].trim(), "*")) {
				// A lone asterisk excludes every project, even a null one, so the owning filter
				// never applies.
				log.debug("Found exclude filters for project <" + project + ">: " + excludeFilters);
				return true;
			}
		}
		return false;
	}
}
