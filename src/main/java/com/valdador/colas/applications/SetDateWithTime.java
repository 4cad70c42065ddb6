/*
 * Stores the current date and time, formatted as "yyyy-MM-dd HH:mm", in the data_wysylki variable
 * of the running activity. It then saves that activity's context.
 */
package com.valdador.colas.applications;

import com.valdador.colas.categories.Categories;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.application.ApplicationContext;
import com.valdador.pwfl.workflow.application.ApplicationDefinitionBuilder;
import com.valdador.pwfl.workflow.application.annotation.Application;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;

@Application
public class SetDateWithTime {
    private static final Logger log = Logger.getLogger( SetDateWithTime.class );

    @Define
    public void definition( ApplicationDefinitionBuilder builder ) {
        builder.id( "set-date-with-time-application" )
               .name( "Ustawienie bieżącej daty z czasem" )
               .description( "Ustawienie bieżącej daty z czasem" )
               .category( Categories.CLIENT );
    }

    public void execute( ApplicationContext context ) throws Exception {
        log.debug( "***** SetDateWithTime application *****" );
        // Obtains the service from ServiceFactory at call time instead of through an injected
        // field.
        ActivityService activityService = ServiceFactory.getActivityService();
        try{
            Map<String, Object> activityContext = activityService.getActivityContext( context.getProcessId(), context.getActivityId() );
            Date today = new Date();
            // Formats in the JVM default time zone, to minute precision, with no seconds.
            String newDate = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(today);
                  activityContext.put( "data_wysylki", newDate );
                  activityService.setActivityContext( context.getProcessId(), context.getActivityId(), activityContext );
        }catch(Exception e){
            log.error( e.getMessage(), e );
        }
    }
}
