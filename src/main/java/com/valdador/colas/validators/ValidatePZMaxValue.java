/*
 * Checks that the PO values entered in a form table do not exceed what is left to settle on each
 * PZ. validate reads the activity's variables into a flat map, splits it into rows of nr_pz and
 * wartosc, and sums the values for each PZ number. getAllPZValuesToSettlment then asks the
 * database for each PZ's remaining amount. A second pass over the rows marks each row whose PZ
 * total is over that amount, and one general message for each exceeded PZ is added after the pass.
 */
package com.valdador.colas.validators;

import com.plusmpm.CUF.util.extension.DynamicTableFunctions;
import com.valdador.colas.categories.Categories;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.translation.Translator;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.web.ui.SilkIconPack;
import com.valdador.pwfl.workflow.activity.ActivityContextMap;
import com.valdador.pwfl.workflow.form.validator.ValidationContext;
import com.valdador.pwfl.workflow.form.validator.ValidatorDefinitionBuilder;
import com.valdador.pwfl.workflow.form.validator.annotation.Validator;
import com.valdador.pwfl.workflow.form.validator.error.ValidationErrors;
import com.valdador.pwfl.workflow.variable.Variable;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.type.StandardBasicTypes;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Validator
public class ValidatePZMaxValue{

	public Logger log = LoggerFactory.getLogger(ValidatePZMaxValue.class);
	
	/**
	 * Column ids read from the PO table; validate looks up row values by these same names.
	 */
	private String[] PO_COLUMN_IDS = {"nr_pz", "wartosc"};
	/**
	 * For each PZ, the remaining amount is its value minus the PO values saved by other processes,
	 * leaving out rows in three listed statuses, and minus approved corrections. NULLIF turns
	 * blank stored values into NULL so SUM skips them, and COALESCE yields 0.00 when nothing
	 * matches.
	 */
	private String PZ_NO_QUERY = ""
			+ "select pz.nr_pz, pz.data_pz, pz.nr_proj, pz.wartosc_pz, ( "
            +"CAST(wartosc_pz as float) "
            +"- (select COALESCE(SUM(CAST(NULLIF(po.wartosc, '') as float)), 0.00) as wartosc_rozliczona " 
			+"from pm_idx_rej_po po where po.nr_pz = pz.nr_pz and po.processId != :processId "
            +"and status_po != 'Uruchomiono' "
            +"and status_po != 'Anulowane'"
            +"and status_po != 'Poprawa') "
            +"- (select COALESCE(SUM(CAST(NULLIF(kpo.wartosc, '') as float)), 0.00) as wartosc_korekt "
			+"from pm_idx_korekta_po kpo "
			+"where kpo.nr_pz = pz.nr_pz and kpo.status_korekty = 'ZATWIERDZONO')  ) as wartosc_nierozliczona "
			+"from WUSR_VV_WF_PZ_PO pz where nr_pz in (:pzNoList)";
	   
    /**
     * Registers the validator under a fixed id, with its name and description given as message
     * keys, in the client category.
     */
    @Define
        public void action(ValidatorDefinitionBuilder builder) {
        builder.id("validate-pz-max-value-id")
            .name("validator.validate-pz-max-value.name")
            .description("validator.validate-pz-max-value.desc")
            .icon(SilkIconPack.TABLE_LIGHTNING)
            .category(Categories.CLIENT)
            .create();
    }
    
    public void validate(
            ValidationContext validationContext,
            ActivityContextMap activityContextMap,
            ValidationErrors errors,
            Translator translator) {
    	
    	Map<String, Object> contextMap = this.getContextMap(activityContextMap);
    	Map<String, BigDecimal>  poSumByPZ= new HashMap<String, BigDecimal>();
    	Set<String>  pzNoToCheck= new HashSet<String>();
    	List<Map<String, String>> poTable = DynamicTableFunctions.convertFromMapToListOfMaps(contextMap, PO_COLUMN_IDS);
    	
    	/*
    	 * Iteracja po rekordach w tabeli PO w celu utworzenia mapy z sumami wartosci dla kazdego numeru PZ
    	 */
    	for(Map<String, String> row : poTable) {
    		String pzNo = row.get("nr_pz");
    		// This runs before the nr_pz check, so every row's wartosc must be a decimal string or
    		// blank (0), even on rows with a blank PZ. Rounding to two places keeps sums and
    		// comparisons at cent precision.
    		BigDecimal poValue = new BigDecimal(StringUtils.defaultIfBlank(row.get("wartosc"), "0")) .setScale(2, RoundingMode.HALF_UP);
    		
    		if(StringUtils.isNotBlank(pzNo)) {
    			log.debug("poValue: "+poValue);
    			
    			 // Keeps a running total for each PZ; for example, rows of 100.00 and 50.00 on the
    			 // same PZ leave 150.00 in the map.
    			 if(poSumByPZ.containsKey(pzNo)) {
    				 poValue=poValue.add(poSumByPZ.get(pzNo));
    			 }
    			 
    			 poSumByPZ.put(pzNo, poValue);
        		    // The set holds each distinct non-blank PZ once, so each PZ is asked for only
        		    // once however many rows share it.
        		    pzNoToCheck.add(pzNo);
    		}
    	}
    	log.debug("poSumByPZ: "+poSumByPZ);
    	
    	// The current process id lets the query leave out this process's own saved POs, so they
    	// are not counted on top of the form rows summed above.
    	Map<String, BigDecimal>  pzValuesToSettlment= this.getAllPZValuesToSettlment(pzNoToCheck, activityContextMap.getProcessId());
    	
    	log.debug("pzValuesToSettlment: "+pzValuesToSettlment);
    	
    	 // A set, because every row of an exceeded PZ builds the same message and it must appear
    	 // only once.
    	 Set<String> globalErrors = new HashSet<String>();
    	/*
    	 * w celu wyswietlenia bledu iterujemy ponownie po rekordach w celu ustalenia ktore pozycje maja blednie podana wartosc rozliczona
    	 */
    	for(int i=0; i<poTable.size(); i++){
    		Map<String, String> row = poTable.get(i);
    		String pzNo = row.get("nr_pz");
    	
    		if(StringUtils.isNotBlank(pzNo) && poSumByPZ.containsKey(pzNo)) {
    			BigDecimal pzValueSum = poSumByPZ.get(pzNo);
    			// A PZ that the view does not return has nothing left to settle.
    			BigDecimal pzValueForSettlment = pzValuesToSettlment.getOrDefault(pzNo, BigDecimal.ZERO);
	
    			// Example: rows totalling 150.00 against 120.00 remaining give a row error of
    			// 30.00, while a total equal to the remainder passes.
    			if(pzValueSum.compareTo(pzValueForSettlment)>0) {
    				// The error is bound to the nr_pz cell of row i, so every row of an exceeded
    				// PZ is marked, not only the one that went over.
    				errors.add("Przekroczono dostępną wartość PZ o <b> " + String.format("%.02f",pzValueSum.subtract(pzValueForSettlment)) + "</b>. Zmniejsz wartość rozliczanego PO." , "nr_pz" , i);
    			
    				globalErrors.add("Przekroczono dostępną wartość PZ o numerze <b>"+pzNo+"</b>. Maksymalna wartość do rozliczenia wynosi <b>" + String.format("%.02f",pzValueForSettlment) + "</b>. Zmniejsz wartość w tabeli z pozycjami PO dla tego PZ.");
    			}
    		}
    	}
    	
    	for(String error : globalErrors) {
    		errors.add(error);
    	}
    }
    private Map<String,BigDecimal> getAllPZValuesToSettlment(Set<String> pzNoToCheck, String currentProcessId){
    	
    	// With no PZ numbers the IN list would be empty, so an empty map is returned without
    	// querying.
    	if(pzNoToCheck.isEmpty()) {
    		return Collections.emptyMap();
    	}
    	
    	Map<String, BigDecimal>  pzValuesForSettlment = new HashMap<String, BigDecimal>();
    	 SQLFinder sqlFinder = FinderFactory.getSQLFinder();
    	 
    	 SQLBuilder getQueryBuilder = new SQLBuilder(PZ_NO_QUERY);
    	 // Each PZ number is passed as a separate named parameter
    	 Map<String, String> pzNoParams = new HashMap<String, String>();
    	 StringBuffer bf = new StringBuffer("");
    	 int paramIndex = 0;
    	 for(String pzNo : pzNoToCheck) {
    		 // For three PZ numbers the placeholder becomes ":pzNo0,:pzNo1,:pzNo2", and each name
    		 // is bound to one number below, so PZ values never enter the SQL text.
    		 String paramName = "pzNo" + paramIndex++;
    		 pzNoParams.put(paramName, pzNo);
    		 if(bf.length()==0){
    			 bf.append(":"+paramName);
    		 }else {
    			 bf.append(",:"+paramName);
    		 }
    	 }
    	 String query = StringUtils.replace(PZ_NO_QUERY, ":pzNoList", bf.toString());
    	 getQueryBuilder.setQuery(query);
    	 getQueryBuilder.setParameter("processId", currentProcessId);
    	 for(Map.Entry<String, String> param : pzNoParams.entrySet()) {
    		 getQueryBuilder.setParameter(param.getKey(), param.getValue());
    	 }
    	 // Declaring the scalar types makes rows come back as String and Double, which the casts
    	 // below rely on.
    	 getQueryBuilder.addScalar("nr_pz", StandardBasicTypes.STRING);
    	 getQueryBuilder.addScalar("wartosc_nierozliczona", StandardBasicTypes.DOUBLE);
    	 List<Map<String, Object>> queryResult = sqlFinder.find(getQueryBuilder);
    	 
    	 log.debug("queryResult: "+queryResult);
    	 
    	 for(Map<String, Object> pzData :queryResult) {
    		 String pz = (String) pzData.get("nr_pz");
        	 Double value = (Double) pzData.get("wartosc_nierozliczona");
        	 // The double is converted to its exact decimal value and rounded half-up to cents, so
        	 // it compares at the same scale as the form sums.
        	 BigDecimal pzValue = new BigDecimal(value).setScale(2, RoundingMode.HALF_UP);

        	 log.debug("pz="+pz+", pzValue="+pzValue);
        	 pzValuesForSettlment.put(pz, pzValue);
    	 }

    	 return pzValuesForSettlment;
    }
    /**
     * Copies every activity variable into a map keyed by variable id. Array values are joined with
     * ';' into one string, and other values are stored unchanged.
     */
    private Map<String, Object> getContextMap(ActivityContextMap activityContextMap) {
        Map<String, Object> contextMap = new HashMap<>();
        Map<String, Variable> context = activityContextMap.getVariables();

        for (String key : context.keySet()) {
            Variable variable = context.get(key);

            if (variable.isArray()) {
                Object[] objectArray = (Object[]) variable.getValue();
                contextMap.put(variable.getId(), StringUtils.join(objectArray, ";"));
            } else {
                contextMap.put(variable.getId(), variable.getValue());
            }
        }
        return contextMap;
    }
}
