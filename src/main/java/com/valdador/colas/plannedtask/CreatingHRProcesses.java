/*
 * Scheduled task that turns waiting rows of the end-of-agreement table into new workflow
 * processes. execute first checks that the configured group name matches exactly one user group,
 * then loads the rows with status 1 and hands each one to createHRProcess. That method builds a
 * process definition from the row's fields and the group's member logins, creates and starts the
 * process, and writes the outcome back to the row. A row is stored as status 3 on success or as 2
 * with an error message on failure, so later runs, which select only status 1, do not pick it up
 * again.
 */
package com.valdador.colas.plannedtask;

import com.plusmpm.util.XpdlPackageManager;
import com.valdador.colas.categories.Categories;
import com.valdador.colas.db.models.EndAgreementModel;
import com.valdador.colas.db.services.EndAgreementService;
import com.valdador.pwfl.administration.configuration.SystemProperties;
import com.valdador.pwfl.administration.scheduledtask.ScheduledTaskDefinitionBuilder;
import com.valdador.pwfl.administration.scheduledtask.annotation.ScheduledTask;
import com.valdador.pwfl.administration.scheduledtask.context.CancelationHandler;
import com.valdador.pwfl.administration.scheduledtask.context.ProgressHolder;
import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserGroup;
import com.valdador.pwfl.administration.user.UserGroupFinder;
import com.valdador.pwfl.component.annotation.Define;
import com.valdador.pwfl.component.annotation.Param;
import com.valdador.pwfl.core.type.Types;
import com.valdador.pwfl.workflow.process.ProcessService;
import com.valdador.pwfl.workflow.process.util.ProcessBuilderDefinition;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.hibernate.criterion.DetachedCriteria;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;

@ScheduledTask
public class CreatingHRProcesses {

	/**
	 * Class logger used only for full stack traces; the Logger passed to execute carries the
	 * task's own messages.
	 */
	private Logger log = Logger.getLogger(CreatingHRProcesses.class);
	
	private final String PROCESS_DEFINITION_ID = "hr_przedluz";
	/**
	 * Status values stored on EndAgreementModel rows: only rows with FINDER_STATE are read, and
	 * each processed row moves to OK_STATE or ERROR_STATE.
	 */
	private final String FINDER_STATE = "1";
	private final String ERROR_STATE = "2";
	private final String OK_STATE = "3";
	
	@Autowired
	private EndAgreementService endAgreementService;
	@Autowired
	private UserGroupFinder userGroupFinder;
	@Autowired
	private ProcessService processService;
	
	/**
	 * Declares the task cancelable, with one string parameter, destGroupName. createHRProcess
	 * checks for cancellation once per row.
	 */
	@Define
	public void definition(ScheduledTaskDefinitionBuilder builder) {
		builder.id("creating-hr-processes-scheduled-task-id")
			   .name("scheduled-task.creating-hr-processes.name")
			   .description("scheduled-task.creating-hr-processes.desc")
			   .category(Categories.CLIENT)
			   .cancelable()
			   .parameter()
			   	.id("destGroupName")
			   	.name("scheduled-task.creating-hr-processes.destGroupName.name")
			   	.description("scheduled-task.creating-hr-processes.destGroupName.desc")
			   	.type(Types.STRING)
			   	.create();
	}
	
	public void execute(@Param String destGroupName,
            CancelationHandler cancelationHandler, Logger logger, ProgressHolder progressHolder) throws Exception {
		progressHolder.setProgress(0);
		int foundDataCounter = 0;
		logger.info("Weryfikacja grupy " + destGroupName);
		

		// Throws before any row is read when the group is missing or ambiguous, so an invalid name
		// leaves every row untouched.
		validateGroupName(destGroupName, logger);
		
		logger.info("Wyszukiwanie danych tabeli wusr_hr_koniec_umowy_import ze statusem " + FINDER_STATE);
		List<EndAgreementModel> foundData = endAgreementService.findAgreementsByState(FINDER_STATE);
		if (foundData != null) {
			for (EndAgreementModel endAgreementRow : foundData) {
				createHRProcess(endAgreementRow, destGroupName, cancelationHandler, logger);
				// The counter is post-incremented, so with 4 rows this reports 0, 0.25, 0.5 and
				// 0.75. The call after the loop then sets 1.
				progressHolder.setProgress((double) foundDataCounter++ / foundData.size());
			}
		} else {
			logger.info("Nie znaleziono rekordów do przetworzenia");
		}
		
		progressHolder.setProgress(1);
	}


	private void createHRProcess(EndAgreementModel endAgreementRow, String destGroupName, CancelationHandler cancelationHandler, Logger logger) {
		// After cancellation the loop in execute still runs to its end, but the remaining rows are
		// neither processed nor updated and stay at status 1 for a later run.
		if(!cancelationHandler.isCanceled()) {
			try {
				ProcessBuilderDefinition definition = buildProcesseDefinition(endAgreementRow, destGroupName, logger);
				String newProcessId = processService.createProcess(definition);
				// proces tworzony bez autostartu, uruchamiany jawnie
				processService.startProcess(newProcessId);
				com.valdador.pwfl.workflow.process.Process newProcess = 
						processService.getProcess(newProcessId, new String[] {"processDefinition"});
				String newProcessName = newProcess.getName();
				logger.info("Utworzono proces o nazwie " + newProcessName + ", id procesu " + newProcessId);
				// Reached only when creating, starting and re-reading the process all succeeded.
				endAgreementRow.setStatus(OK_STATE);
				endAgreementRow.setErrorMsg("");
			} catch(Exception e) {
				// Any failure, including a null date reaching convertDate, marks this row as
				// failed instead of stopping the loop over the other rows.
				endAgreementRow.setStatus(ERROR_STATE);
				// The exception message may be null, and is cut to the column's 512 characters.
				endAgreementRow.setErrorMsg(StringUtils.left(e.getMessage(), 512));
				log.debug(e.getMessage(), e);
				logger.debug("Błąd tworzenia procesu HR dla rekordu o ID " + endAgreementRow.getId());
			} finally {
				// Runs on success and failure alike, so every attempted row gets a read timestamp
				// and its new status saved.
				endAgreementRow.setDataOdczytWORK(Timestamp.valueOf(LocalDateTime.now()));
				endAgreementService.update(endAgreementRow);
				logger.info("Zaktualizowano rekord o ID " + endAgreementRow.getId());
			}
		}
	}
	

	private ProcessBuilderDefinition buildProcesseDefinition(EndAgreementModel endAgreementRow, 
			String groupName, Logger logger) {
		// The process creator is the scheduler user from system configuration, not a user taken
		// from the row or the group.
		String username = SystemProperties.getString("SchedulerToolAgent.sharkUsername");
		Map<String, Object> variables = prepareVariables(endAgreementRow, groupName);
		logger.info("Inicjalizacja zmiennych wartościami:  " + variables);
		String packageId = findPackageId();
	    
		ProcessBuilderDefinition definition = new ProcessBuilderDefinition();
	    definition.setPackageId(packageId);
	    definition.setProcessDefId(PROCESS_DEFINITION_ID);
	    definition.setCreator(username);
	    definition.setVariables(variables);
	    definition.setAutoStart(false);
	    
	    return definition;
	}

	private String findPackageId() {
		// Resolves the package that holds the process definition; it is looked up again for each
		// row.
		return XpdlPackageManager.getInstance().getPackageIdByProcessDefinitionId(PROCESS_DEFINITION_ID);
	}

	
	/**
	 * Copies row fields into process variables by name, formats both agreement dates as text and
	 * adds the group members' logins. The group is fetched again for every row.
	 */
	private Map<String, Object> prepareVariables(EndAgreementModel endAgreementRow, String groupName) {
		Map<String, Object> variables = new HashMap<String, Object>();
		
		variables.put("imie_i_nazwisko", endAgreementRow.getImieNazwisko());
		variables.put("stanowisko", endAgreementRow.getStanowisko());
		variables.put("lokalizacja", endAgreementRow.getLokalizacja());
		variables.put("forma_umowy_obecnej", endAgreementRow.getRodzajUmowy());
		variables.put("poczatek_obecnej_umowy", convertDate(endAgreementRow.getDataZatrudnienia()));
		variables.put("koniec_obecnej_umowy", convertDate(endAgreementRow.getDataKoniecUmowy()));
		variables.put("firma", endAgreementRow.getFirma());
		variables.put("firma_skrot", endAgreementRow.getFirmaSkrot());
		variables.put("przelozony", endAgreementRow.getPrzelozony());
		variables.put("nosnik_kosztu", endAgreementRow.getMpk());
		variables.put("hr_kadry_place_login", getUserLoginsByGroupName(groupName));
		
		return variables;
	}


	
	private String convertDate(Timestamp dateTime) {
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd");
		// Keeps only the date part. A null Timestamp throws NullPointerException here, which
		// createHRProcess records as a row error.
		return formatter.format(dateTime.toLocalDateTime());
	}


	private void validateGroupName(String destGroupName, Logger logger) {
		DetachedCriteria dc = DetachedCriteria.forClass(UserGroup.class);
		dc.add(Restrictions.eq("name", destGroupName));
		List<UserGroup> foundGroups = userGroupFinder.findByCriteria(dc);
		// Zero matches and duplicate names are both rejected, since the task needs one definite
		// group.
		if (foundGroups.size() != 1) {
			logger.info("Nie znaleziono grupy o nazwie " + destGroupName);
			throw new IllegalArgumentException("Nie znaleziono grupy o nazwie " + destGroupName);
		}
	}
	
	private String getUserLoginsByGroupName(String destGroupName) {
		// A set drops duplicate logins. Its order is unspecified, so members u1 and u2 may join as
		// u1;u2 or u2;u1, and an empty group gives an empty string.
		Set<String> userLogins = new HashSet<String>();
		UserGroup userGroup = userGroupFinder.findOneByProperty("name", destGroupName,
				new String[] {"users"});
		Set<User> foundUsers = userGroup.getUsers();
		for (User user : foundUsers) {
			userLogins.add(user.getUserName());
		}
		return StringUtils.join(userLogins, ";");
	}

	
}
