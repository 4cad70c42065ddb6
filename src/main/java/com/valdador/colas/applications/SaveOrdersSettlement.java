/*
 * Totals the amounts from the current activity's PO table for each order line. It then uses the
 * current activity's orders table to find which process and activity own each line, and groups the
 * lines by that owner. For each owner it recomputes the remaining value and status of the matching
 * lines in that activity's order-line table, then writes the activity and process contexts back.
 * It also writes the amount actually applied to each line into the current activity's
 * settled-value array. Every lookup works on a flattened copy of the current variables from
 * getContextMap, in which array variables are joined with ";".
 */
package com.valdador.colas.applications;

import com.plusmpm.CUF.util.extension.DynamicTableFunctions;
import com.valdador.colas.categories.Categories;
import com.valdador.colas.utils.ClientTools;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.web.ui.SilkIconPack;
import com.valdador.pwfl.workflow.activity.ActivityContextMap;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.application.ApplicationContext;
import com.valdador.pwfl.workflow.application.ApplicationDefinitionBuilder;
import com.valdador.pwfl.workflow.application.annotation.Application;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.variable.Variable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

@Application
public class SaveOrdersSettlement {
    public static Logger log = Logger.getLogger( SaveOrdersSettlement.class );
    
    @Autowired
	private ProcessService processService;
	@Autowired
	private ActivityService activityService;

    /**
     * Columns read from the current activity's PO table: the order-line id and the amount settled
     * on that row.
     */
    private String[] poTableColumnIds = {"id_linii_zamowienia", "wartosc"};
    /**
     * Columns of the current activity's orders table. The process_and_activity_id value is later
     * split on "#" into a process id and an activity id.
     */
    private String[] ordersTableColumnIds = {"nr_linii_zamowienia", "process_and_activity_id", "rozliczona_wartosc_zamo"};
    /**
     * Columns of the order-line table in each owning activity's context, which is both read and
     * rewritten for every matched line.
     */
    private String[] ordersPosTableColumns = {"id_linii", "status_linii", "wartosc_do_rozliczenia"};

    @Define
	public void definition( ApplicationDefinitionBuilder builder ) {
		builder.id( "colas-save-order-settlement-setter" )
		.name( "Aktualizowanie rozliczeń dla zamówień" )
		.description( "Pozwala na zapis rozliczonej wartości dla poszczególnych linii zamówień, których PO zostały zarejestrowane." ).category( Categories.CLIENT ).icon( SilkIconPack.TABLE_SAVE ).create();
    }

    @SuppressWarnings("unchecked")
	public void execute( ApplicationContext context, ActivityContextMap activityContextMap ) {
        Map<String, Object> contextMap = getContextMap( activityContextMap );
        log.debug( "contextMap: " + contextMap );

        /*{orderId: "FZN-BFOPW-201723-A-1104", value: 1000}*/
        List<Map<String, Object>> ordersDataToChange = new ArrayList<Map<String, Object>>();

        /********* PO table *********/
        List<Map<String, String>> poTable = DynamicTableFunctions.convertFromMapToListOfMaps( contextMap, poTableColumnIds );
        // Sums amounts per order line, keeping lines in the order they first appear. For example,
        // rows (A,100), (B,50), (A,200) give [{orderId A, value 300.0}, {orderId B, value 50.0}].
        for( Map<String, String> row : poTable ){
            String orderLineId = row.get( "id_linii_zamowienia" );
            // Rows with a blank order-line id are skipped. On any other row, a blank "wartosc"
            // counts as 0.
            if(StringUtils.isNotBlank( orderLineId )){
                int foundIndex = getIndexOfValue( ordersDataToChange, orderLineId );

                if(foundIndex != -1){
                    Map<String, Object> currentData = ordersDataToChange.get( foundIndex );
                    Double settlementSum = (Double) currentData.get( "value" ) + ClientTools.changeStringToDouble( row.get( "wartosc" ));
                    currentData.put( "value", settlementSum );
                    ordersDataToChange.set( foundIndex, currentData );
                }else{
                    Map<String, Object> toPut = new HashMap<String, Object>();
                    toPut.put( "orderId", orderLineId );
                    toPut.put( "value", ClientTools.changeStringToDouble(row.get("wartosc")) );
                    ordersDataToChange.add(toPut);
                }
            }
        }
        log.debug( "ordersDataToChange: " + ordersDataToChange );
        
        /********* Orders table *********/
        List<Map<String, String>> ordersTable = DynamicTableFunctions.convertFromMapToListOfMaps( contextMap, ordersTableColumnIds );
        // Attaches the owner id and the already settled value to each summed line. If a line
        // appears in several orders rows, the last row wins.
        for( Map<String, String> row : ordersTable ){
            String orderLineId = row.get( "nr_linii_zamowienia" );
            String processAndActivityId = row.get( "process_and_activity_id" );
            String settledValue = row.get( "rozliczona_wartosc_zamo" );
            
            int foundIndex = getIndexOfValue( ordersDataToChange, orderLineId );

            if(foundIndex != -1){
                Map<String, Object> currentOrderData = ordersDataToChange.get( foundIndex );
                currentOrderData.put( "processAndActivityId", processAndActivityId );
                // For every matched row, rozliczona_wartosc_zamo must parse as a number.
                // Double.valueOf throws on blank or null input, and that ends execute before
                // anything is saved.
                currentOrderData.put( "settledValue", Double.valueOf( settledValue ) );
                ordersDataToChange.set( foundIndex, currentOrderData );
            }
        }
        log.debug( "ordersDataToChange: " + ordersDataToChange );

        // Groups lines by their owner key, so each owning activity is loaded and saved only once.
        // Within a group, lines keep their order from ordersDataToChange.
        Map<String, List<Map<String, Object>>> ordersDataToChangeWithTheSameProcessAndActivityID = new HashMap<String, List<Map<String,Object>>>();
        for( Map<String, Object> map : ordersDataToChange ){
            String currentProcessAndActivity = (String) map.get( "processAndActivityId" );
            // A PO line with no row in the orders table has no owning process and is left out.
            if(StringUtils.isBlank( currentProcessAndActivity )){
                continue;
            }
            if(ordersDataToChangeWithTheSameProcessAndActivityID.containsKey( currentProcessAndActivity )){
                List<Map<String, Object>> tempList = ordersDataToChangeWithTheSameProcessAndActivityID.get( currentProcessAndActivity );
                tempList.add( map );
                ordersDataToChangeWithTheSameProcessAndActivityID.put( currentProcessAndActivity, tempList );
            }else{
                List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
                tempList.add( map );
                ordersDataToChangeWithTheSameProcessAndActivityID.put( currentProcessAndActivity, tempList );
            }
        }
        /*
         * {
         *   "1063#228" : [
         *     {orderId: "FZN-BFOPW-201723-A-1103", value: 600.0, processAndActivityId: "1063#228", 
         *        settledValue: 5.0},
         *     {orderId: "FZN-BFOPW-201723-A-1104", value: 900.0, processAndActivityId: "1063#228", 
         *          settledValue: 6.0}
         *   ], 
         *   "1060#471" : [{orderId: "FZN-BFOPW-201723-A-1102", value: 900.0, processAndActivityId: "1060#471", 
         *          settledValue: 3.0}]
         * }
         */
        log.debug( "ordersDataToChangeWithTheSameProcessAndActivityID: " + ordersDataToChangeWithTheSameProcessAndActivityID );

        // Each key has the form "processId#activityId", so "1063#228" splits into "1063" and
        // "228". A key without "#" would fail on index 1.
        for( String key : ordersDataToChangeWithTheSameProcessAndActivityID.keySet()){
            String orderLinesProcessId = StringUtils.split( key, "#" )[0];
            String orderLinesActivityId = StringUtils.split( key, "#" )[1];
            List<Map<String, Object>> orderLinesDataToChange = ordersDataToChangeWithTheSameProcessAndActivityID.get( key );

            // Both contexts are loaded before the loop. The updated table is copied into both of
            // them, and they are saved only after every line of this owner is handled.
            Map<String, Object> processContext = processService.getProcessContext( orderLinesProcessId );
            Map<String, Object> activityContext = activityService.getActivityContext( orderLinesProcessId, orderLinesActivityId );

            List<Map<String, String>> rzOrdersTable = DynamicTableFunctions.convertFromMapToListOfMaps( activityContext, ordersPosTableColumns );
            log.debug( "rzOrdersTable: " + rzOrdersTable );

            // Compares every table row with every pending line of this owner, and acts only when
            // the ids are equal. A line missing from the owner's table is left unchanged.
            for( Map<String, String> row : rzOrdersTable ){
                for(Map<String, Object> orderLineToChange : orderLinesDataToChange){

                    String orderLineIdToChange = (String)orderLineToChange.get( "orderId" );
                    HashMap<String, String> conditions = new HashMap<String, String>();
                    conditions.put( "id_linii", orderLineIdToChange );
                    Map<String, String> toUpdate = new HashMap<String, String>();

                    if( StringUtils.equals( orderLineIdToChange, row.get( "id_linii" ) ) ){
                        Double settlementValue = (Double) orderLineToChange.get( "value" );
                        Double currentSettlementValue = Double.valueOf( row.get( "wartosc_do_rozliczenia" ) );
                        Double settledValue = (Double) orderLineToChange.get( "settledValue" );
                        
                        log.debug( "orderLineIdToChange: "+ orderLineIdToChange + 
                                ", curentSettlementValue: " + currentSettlementValue + 
                                ", settlementValue: " + settlementValue +
                                ", settledValue: " + settledValue );

                        // New remaining value = stored remaining + previously settled - new PO
                        // total. For example, 400 + 100 - 300 = 200.0 keeps "Do realizacji", while
                        // 400 + 100 - 600 = -100 becomes "0.00" and "Zrealizowano".
                        Double result = currentSettlementValue + settledValue - settlementValue;

                        if( result > 0 ){
                            toUpdate.put( "wartosc_do_rozliczenia" , result.toString() );
                            toUpdate.put( "status_linii" , "Do realizacji" );
                            
                        }else{
                            toUpdate.put( "wartosc_do_rozliczenia" , "0.00" );
                            toUpdate.put( "status_linii" , "Zrealizowano" );
                            
                        }

                        activityContext.putAll( DynamicTableFunctions.updateRecordsAllConditions( activityContext, ordersPosTableColumns, conditions, toUpdate ) );
                        // Reads activityContext after the previous line has already updated it, so
                        // processContext receives the same updated table columns.
                        processContext.putAll( DynamicTableFunctions.updateRecordsAllConditions( activityContext, ordersPosTableColumns, conditions, toUpdate ) );

                        // Records the smaller of the new total and the stored remaining value.
                        // With remaining 400, a total of 600 records 400 and a total of 300
                        // records 300.
                        if(settlementValue >= currentSettlementValue){
                            setSettlementValueInCurrentProcess( activityContextMap, orderLineIdToChange, currentSettlementValue );
                        }else{
                            setSettlementValueInCurrentProcess( activityContextMap, orderLineIdToChange, settlementValue );
                        }
                    }
                }
            }

            // Saved once per owner, after every line in its group has been applied to the loaded
            // contexts.
            activityService.setActivityContext( orderLinesProcessId, orderLinesActivityId, activityContext );
            processService.setProcessContext( orderLinesProcessId, processContext );
        }
    }

    @SuppressWarnings("unchecked")
	private void setSettlementValueInCurrentProcess( ActivityContextMap activityContextMap, String lineId, Double settlementValue ) {
        int foundIndex = -1;
        String[] orderIdsToChange = (String[]) activityContextMap.getVariable( "nr_linii_zamowienia" ).getValue();

        for( int i = 0; i < orderIdsToChange.length; i++ ){
            String currentLineId = orderIdsToChange[i];
            if(StringUtils.equals( currentLineId, lineId )){
                foundIndex = i;
                break;
            }
        }
        
        if(foundIndex > -1){
            Double[] settlementToChange = (Double[]) activityContextMap.getVariable( "rozliczona_wartosc_zamo" ).getValue();
            settlementToChange[foundIndex] = settlementValue;
            activityContextMap.getVariable( "rozliczona_wartosc_zamo" ).setValue( settlementToChange );
        }
    }

    /**
     * Copies every variable into a plain map keyed by variable id. Array values are joined into
     * one ";"-separated string before the table conversion reads them, and scalar values are kept
     * as they are.
     */
    private Map<String, Object> getContextMap( ActivityContextMap activityContextMap ) {
        Map<String, Object> contextMap = new HashMap<String, Object>();
        Map<String, Variable> context = activityContextMap.getVariables();
        for( String key : context.keySet() ){
            Variable variable = context.get( key );
            if(variable.isArray()){
                Object[] objectArray = (Object[]) variable.getValue();
	            contextMap.put( variable.getId(), StringUtils.join( objectArray, ";" ) );
            }else{
	            contextMap.put( variable.getId(), variable.getValue() );
            }
        }
        return contextMap;
    }

    /**
     * Linear search over the summed lines that returns the index of the first entry whose orderId
     * equals the given id, or -1 if there is none. It is used both to merge duplicate PO rows and
     * to match rows from the orders table.
     */
    private int getIndexOfValue( List<Map<String, Object>> ordersDataToChange, String orderLineId ) {
        int index = -1;
        for( int i = 0; i < ordersDataToChange.size(); i++ ){
            String currentOrderId = (String) ordersDataToChange.get( i ).get( "orderId" );
            if(StringUtils.equals( orderLineId, currentOrderId )){
                index= i;
                break;
            }
        }
        return index;
    }
}
