/*
 * Applies the order-line corrections in the current activity to the order table of the
 * registration process named by sourceProcessId. That table lives in the process's last activity
 * and, when one is open, in its waiting-for-PO activity. Each matched line gets a reduced
 * remaining value, a status and the correction number appended to its list. If afterwards no line
 * is left unrealized, the order is marked ZREALIZOWANE. Unless the correction was automatic, the
 * order data is then saved and the waiting activity is accepted as admin. Finally the waiting
 * activity's context is saved whenever it was loaded.
 */
package com.valdador.colas.applications;

import com.plusmpm.CUF.util.extension.DynamicTableFunctions;
import com.valdador.colas.categories.Categories;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.component.annotation.Param;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.web.ui.SilkIconPack;
import com.valdador.pwfl.workflow.activity.Activity;
import com.valdador.pwfl.workflow.activity.ActivityContextMap;
import com.valdador.pwfl.workflow.activity.ActivityFinder;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.activity.ActivityState;
import com.valdador.pwfl.workflow.activity.util.AcceptationDefinition;
import com.valdador.pwfl.workflow.application.ApplicationContext;
import com.valdador.pwfl.workflow.application.ApplicationDefinitionBuilder;
import com.valdador.pwfl.workflow.application.annotation.Application;
import com.valdador.pwfl.workflow.assignment.AssignmentService;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.variable.Variable;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;

@Application
@SuppressWarnings("unused")
public class UpdateOrderState {
    public static Logger log = Logger.getLogger( UpdateOrderState.class );
    
    @Autowired
	private ProcessService processService;
	@Autowired
	private ActivityService activityService;
	@Autowired
    private ActivityFinder activityFinder;
	@Autowired
	private AssignmentService assignmentService;

    /**
     * Columns of the correction table in the current activity: line id, remaining value as seen at
     * correction time, and correction amount.
     */
    private String[] ordersCorrPosTableColumns = { "nr_linii_zamowienia", "pozostala_wartosc_do_ro", "wartosc_korygujaca" };
    /**
     * Columns of the order-line table shared by the source process's last activity and its
     * waiting-for-PO activity.
     */
    private String[] ordersPosTableColumns = { "id_linii", "wartosc_do_rozliczenia", "status_linii", "nr_korekty_zamowienia" };

    @Define
	public void definition( ApplicationDefinitionBuilder builder ) {
		builder.id( "update-order-state-app" )
		.name( "Aktualizacja statusów zamówienia" )
		.description( "Zmiana statusów i wartości pozostałych do rozliczenia dla linii zamówienia." )
		.category( Categories.CLIENT )
		.icon( SilkIconPack.TABLE_SAVE )
		
		.parameter()
		    .id( "sourceProcessId" )
		    .name( "Id procesu Rejestracji zamówienia" )
		    .description( "Identyfikator procesu, w którym nastapi aktualizacja danych." )
		    .type( Types.STRING )
		    .create();
    }

    @SuppressWarnings("unchecked")
	public void execute( ApplicationContext context, ActivityContextMap activityContextMap, @Param String sourceProcessId ) throws Exception {
        log.trace( "***UpdateOrderState - start****" );
        
        Map<String, Object> corrOrderContextMap = getContextMap( activityContextMap );
        log.debug( "corrOrderContextMap: " + corrOrderContextMap );
        String corrID = (String) corrOrderContextMap.get( "nr_korekty_zamowienia" );
        log.debug( "corrID: " + corrID );
        log.debug( "sourceProcessId: " + sourceProcessId );

        // The order table to update is taken from whichever activity the source process ran last.
        String sourceActivityId = activityFinder.findLastActivity( sourceProcessId ).getActivityId();
        log.debug( "sourceActivityId: " + sourceActivityId );
        
        Map<String, Object> wfpoContext = null;
        // The wait activity is looked up only among opened activities, so wfpoContext stays null
        // when none with that definition is open.
        Activity waitingForPoActivity = getLastOpenActivity( sourceProcessId, "oczekiwanie_na_po" );
        if( waitingForPoActivity != null ){
        	wfpoContext = activityService.getActivityContext( sourceProcessId, waitingForPoActivity.getActivityId() );
        }
        
        Map<String, Object> rzOrdersContextMap = activityService.getActivityContext( sourceProcessId, sourceActivityId );
        List<Map<String, String>> rzOrdersTable = DynamicTableFunctions.convertFromMapToListOfMaps(rzOrdersContextMap, ordersPosTableColumns);
        log.debug("rzOrdersTable: " + rzOrdersTable );
        
        List<Map<String, String>> corrOrdersTable = DynamicTableFunctions.convertFromMapToListOfMaps(corrOrderContextMap, ordersCorrPosTableColumns);
        log.debug("corrOrdersTable: " + corrOrdersTable );

        // aktualizacja wartości pozostałej do rozliczenia
        for(Map<String, String> corrOrderRow : corrOrdersTable){
            String corrOrderId = corrOrderRow.get( "nr_linii_zamowienia" );
            Double corrValue = Double.valueOf( corrOrderRow.get( "wartosc_korygujaca" ));
            Double toSettlement = Double.valueOf( corrOrderRow.get( "pozostala_wartosc_do_ro" ));
            // Only the absolute correction is subtracted, so both 200 and -200 turn a remaining
            // 500 into 300. The base is the correction row's own remaining value, not the value
            // stored in the order table.
            Double currentSettlement = toSettlement - Math.abs(corrValue);

            for( Map<String, String> rzOrderRow : rzOrdersTable ){
                String orderLineIdToChange = rzOrderRow.get( "id_linii" );
                String rzCorrectId = rzOrderRow.get( "nr_korekty_zamowienia" );

                if(StringUtils.equals( corrOrderId, orderLineIdToChange )){
                    HashMap<String, String> conditions = new HashMap<String, String>();
                    conditions.put( "id_linii", orderLineIdToChange );
                    Map<String, String> toUpdate = new HashMap<String, String>();
                    // A positive remainder keeps the line "Do realizacji". Zero or less stores
                    // "0.00" and "Zrealizowano".
                    if( currentSettlement > 0 ){
                        toUpdate.put( "wartosc_do_rozliczenia" , currentSettlement.toString() );
                        toUpdate.put( "status_linii" , "Do realizacji" );
                    }else{
                        toUpdate.put( "wartosc_do_rozliczenia" , "0.00" );
                        toUpdate.put( "status_linii" , "Zrealizowano" );
                    }

                    // Correction numbers accumulate comma-separated, so "K1" followed by "K2"
                    // gives "K1,K2". A number already on the stored list is not appended again.
                    if(StringUtils.isBlank( rzCorrectId )){
                        toUpdate.put( "nr_korekty_zamowienia" , corrID );
                    }else if(!ArrayUtils.contains( StringUtils.split( rzCorrectId, "," ), corrID )){
                        toUpdate.put( "nr_korekty_zamowienia" , rzCorrectId + "," + corrID );
                    }

                    //update oryginalnego zamówienia
                    rzOrdersContextMap.putAll( DynamicTableFunctions.updateRecordsAllConditions( rzOrdersContextMap, ordersPosTableColumns, conditions, toUpdate ) );

                    //update rejestracji PO
                    if(wfpoContext != null){
                    	// The same conditions and values are applied to the wait activity's copy
                    	// of the table, so both copies hold the same line data.
                    	wfpoContext.putAll( DynamicTableFunctions.updateRecordsAllConditions( wfpoContext, ordersPosTableColumns, conditions, toUpdate ) );
                    }
                }
            }
        }

        // Re-reads the table from the updated map, so the check below sees the new statuses.
        rzOrdersTable = DynamicTableFunctions.convertFromMapToListOfMaps( rzOrdersContextMap, ordersPosTableColumns );
        if(!existRowToRealization( rzOrdersTable )){
            rzOrdersContextMap.put( "status_zamowienia", "ZREALIZOWANE" );
            // The automatic-creation flag must be a non-null Boolean, because unboxing null throws
            // here.
            Boolean autoCorrection = (Boolean) corrOrderContextMap.get("utworzenie_automatyczne");
            // When the correction was created automatically, rzOrdersContextMap is not written
            // back in this branch, and only the wait activity context below is saved.
            if( ! autoCorrection ){
	            //zapis danych zamówienia
	            activityService.setActivityContext( sourceProcessId, sourceActivityId, rzOrdersContextMap );
	            // The whole activity context map also becomes the process context.
	            processService.setProcessContext( sourceProcessId, rzOrdersContextMap );

	            if(waitingForPoActivity == null){
	            	// Without a wait there is nothing to accept.
	            }else if(waitingForPoActivity.isOpen()){
	            	//zakończenie oczekiwania na PO
	            	acceptActivityAsAdmin( sourceProcessId, waitingForPoActivity.getActivityId(), rzOrdersContextMap );
	            	
	            }else if( waitingForPoActivity.getState() == ActivityState.TERMINATED ){
	            	// Sets Action before accepting a wait activity that is in the TERMINATED
	            	// state.
	            	rzOrdersContextMap.put( "Action", "oczekiwanie_na_po" );
	            	acceptActivityAsAdmin( sourceProcessId, waitingForPoActivity.getActivityId(), rzOrdersContextMap );
	            }
            }
        } else {
            //zapis danych zamówienia
            activityService.setActivityContext( sourceProcessId, sourceActivityId, rzOrdersContextMap );
            processService.setProcessContext( sourceProcessId, rzOrdersContextMap );
        }

        if(wfpoContext != null){
        	// Runs after any acceptance above, so the wait activity's updated table is written
        	// last.
        	activityService.setActivityContext( sourceProcessId, waitingForPoActivity.getActivityId(), wfpoContext );
        }
        log.debug("rzOrdersTable: " + rzOrdersTable );
        log.trace( "***UpdateOrderState - stop****" );
    }

    /**
     * The order matters: the activity is assigned to admin, opened with admin credentials taken
     * from SystemProperties, then accepted with the given context and with ownership checks
     * ignored. Errors are logged and rethrown, so a failed acceptance ends execute.
     */
    private void acceptActivityAsAdmin( String processId, String activityId, Map<String, Object> contextMap) throws Exception {
    	log.info( "Akceptacja zadania " + activityId + " procesu: " + processId );
        try{
            String userName = "admin";
            String userPwd = SystemProperties.getPassword( "AdminPassword" );
            assignmentService.assignActivityToUser( processId, activityId, userName );
            activityService.openActivity(userName, userPwd, processId, activityId);
            AcceptationDefinition acceptation = new AcceptationDefinition( processId, activityId, userName, null );
            acceptation.setContextMap( contextMap );
            acceptation.setIgnoreOwnerShip(true);
            activityService.acceptActivity( acceptation );
        }catch( Exception e ){
            log.error( e.getMessage(), e );
            throw e;
        }
    }

    /**
     * Returns true at the first row whose status is not exactly "Zrealizowano", and a null status
     * counts as unrealized. An empty table returns false, which marks the order as realized.
     */
    private boolean existRowToRealization( List<Map<String, String>> rzOrdersTable ) {
        boolean existRowToRealization = false;
        for( Map<String, String> row : rzOrdersTable ){
            String state = row.get( "status_linii" );
            if(!StringUtils.equals( state, "Zrealizowano" )){
                existRowToRealization = true;
                break;
            }
        }
        return existRowToRealization;
    }

    /**
     * Flattens the current variables into a map keyed by variable id, joining array values with
     * ";" so the correction table can be converted from it.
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
     * Returns the first activity, in the order findOpenedActivities lists them, whose definition
     * id equals activityDefId, or null when none matches.
     */
    private Activity getLastOpenActivity(String processId, String activityDefId) {
    	Activity result = null;
        List<Activity> activities = activityFinder.findOpenedActivities(processId);
        for(Activity activity : activities){
            if(result == null
                && activity.getActivityDefinitionId().equals(activityDefId) ){
                result = activity;
                break;
            }
        }
        return result;
    }
}
