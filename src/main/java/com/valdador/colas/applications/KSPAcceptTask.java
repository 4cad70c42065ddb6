package com.valdador.colas.applications;

import com.valdador.colas.categories.Categories;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.component.annotation.Param;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.web.ui.SilkIconPack;
import com.valdador.pwfl.workflow.activity.ActivityContextMap;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.activity.util.AcceptationDefinition;
import com.valdador.pwfl.workflow.application.ApplicationContext;
import com.valdador.pwfl.workflow.application.ApplicationDefinitionBuilder;
import com.valdador.pwfl.workflow.application.annotation.Application;
import com.valdador.pwfl.workflow.variable.Variable;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.Assert;

/**
 * Accepts the waiting tasks of the meal settlement process whose registration numbers are given.
 * 
 * <p>
 * <ul>
 * <li>{@code definition} - this function defines (using {@code @Define} annotation) the Application and its
 * registration numbers parameter.
 * <li>{@code execute} - this is the Application backend function. It accepts the tasks found for the given registration numbers.
 * </ul>
 * </p>
 *
 */
@Application
public class KSPAcceptTask
{

	public static Logger log = Logger.getLogger(KSPAcceptTask.class);

	/**
	 * Selects the waiting 'oczekiwanie_na_rozliczenie' activities for the given registration
	 * numbers. string_split takes them as one ';'-separated string, so a number that contains ';'
	 * is split in two. distinct drops repeated pairs produced by the join.
	 */
	private String QUERY = "select distinct act.id as activityid, rp.processid from pm_idx_roz_posilko rp "
			+ "join activities act on rp.processId = act.processid " + "where act.activitydefinitionid = 'oczekiwanie_na_rozliczenie' "
			+ "and (act.state = 1000001 OR act.state = 1000003) " + "and numer_rejestracji in (select * from string_split(:registerNo, ';'))";

	@Autowired
	private ActivityService activityService;

	/**
	 * The method's body is essentially constant - its main objective is to maximize the process developer's
	 * work efficiency. Function defines {@code builder} object using parameter definitions
	 * and any other information.
	 * <p>
	 * Using this object an application will be created.
	 * </p>
	 *
	 * @param builder {@link ApplicationDefinitionBuilder} object to create application definition
	 */
	@Define
	public void definition(ApplicationDefinitionBuilder builder)
	{
		builder.id("ksp-accept-task-app").name("Zamykanie zadań procesu Rozliczanie posiłków ")
				.description("Zamykanie zadań procesu Rozliczanie posiłków na podstawie Nr rejestracji.")
				.category(Categories.CLIENT)
				.icon(SilkIconPack.TABLE_SAVE)
				.parameter()
				.id("registerNo")
				.name("Numery rejestracji")
				.description("Zmienna typu STRING_ARRAY zawierajaca numery rejestracji procesu Rozliczanie posiłków.")
				.type(Types.VARIABLE)
				.create();
	}

	/**
	 * Function executes application action according to the definition above (defined in {@code @Define} function).
	 *
	 * @param registerNo
	 * @param context
	 * @param activityContextMap
	 */
	public void execute( //
			@Param Variable registerNo, //
			ApplicationContext context, //
			ActivityContextMap activityContextMap)
	{
		// Only STRING_ARRAY variables are accepted. Any other type stops the run with
		// IllegalArgumentException.
		Assert.isTrue(registerNo.getType() == Types.STRING_ARRAY, "Wrong type of wariable " + registerNo.getId() + ". Only STRING_ARRAY.");
		// Duplicates are dropped before joining, so ["A","B","A"] becomes "A;B".
		String[] uniqueRegisterNo = Arrays.stream((String[]) registerNo.getValue()).distinct().toArray(String[]::new);
		log.debug("uniqueRegisterNo: " + Arrays.asList(uniqueRegisterNo));

		SQLFinder sqlFinder = FinderFactory.getSQLFinder();
		SQLBuilder sqlBuilder = new SQLBuilder();
		sqlBuilder.setQuery(QUERY);
		sqlBuilder.addScalar("activityid", StandardBasicTypes.STRING);
		sqlBuilder.addScalar("processid", StandardBasicTypes.STRING);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("registerNo", StringUtils.join(uniqueRegisterNo, ";"));
		sqlBuilder.setParameters(params);
		// Each row is one activity to accept. No rows means nothing is accepted.
		List<Map<String, Object>> results = sqlFinder.find(sqlBuilder);
		log.debug("results: " + results);

		for (Map<String, Object> map : results)
		{
			String activityId = (String) map.get("activityid");
			String processId = (String) map.get("processid");
			// The current context is passed back unchanged, so acceptance keeps the existing
			// variable values.
			Map<String, Object> contextMap = activityService.getActivityContext(processId, activityId);
			// Accepted as "admin" with the action "rozlicz".
			activityService.acceptActivity(new AcceptationDefinition(processId, activityId, "admin", "rozlicz", contextMap, true));
		}
	}

}
