/*
 * Keeps the per-line state of a Zb process in step with a PO activity that draws on its lines. A
 * Zb process stores its lines as semicolon-separated strings in parallel context entries (ids,
 * statuses, values). releaseUnusedZbValues finds the Zb process's 'oczekiwanie_na_po' activity by
 * the first eight characters of a line id, recalculates that line's remaining value from the PO
 * activity's data, rewrites the matching list entries through getLineStatusVariable and saves both
 * contexts. releaseRowZb finds the Zb process by full line id and sets the line back to "Do
 * realizacji".
 */
package com.valdador.colas.utils;

import com.valdador.cuf.math.MathFunctions;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.activity.ActivityService;
import com.valdador.pwfl.workflow.process.ProcessService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class ChangeReservationData {

	public static Logger log = Logger.getLogger(ChangeReservationData.class);

	/**
	 * Nothing is saved unless all steps before the saves succeed. A blank or short id, a missing
	 * context entry or a null argument throws first, and the exception is only logged.
	 */
	public static void releaseUnusedZbValues(String sId, Float fValue, Float fAmount, String activityId, String processId){
		try {
			log.debug("Aktualizacja wiersza: "+sId + " wartoscia "+fValue);
			if(StringUtils.isBlank(sId)){
				throw new Exception("Brak numeru wiersza do zwolnienia");
			}else{
				// These eight characters are the kod_kreskowy that indexes the Zb process; an id
				// shorter than eight characters throws here.
				String sKodKreskowyZb = sId.substring(0, 8);
				Map<String, Object> hmId = getZbProcessAndActivityIdForPo(sKodKreskowyZb);
				// An empty map means no matching activity was found or the query failed, and the
				// line is then left untouched.
				if(!hmId.isEmpty()){

					ProcessService processService = ServiceFactory.getProcessService();
					ActivityService activityService= ServiceFactory.getActivityService();
					Map<String, Object> mContextMapPO=activityService.getActivityContext(processId,activityId);
					Map<String, Object> mContextMap = processService.getProcessContext((String) hmId.get("processid"));

					String sWartoscDoRealizacji = mContextMap.get("wartosc_do_realizacji").toString();
					String sWartosc = mContextMap.get("wartosc").toString();
					String sLineStatus = mContextMap.get("status_linii").toString();
					String sRowIds = mContextMap.get("id_linii_zlecenia").toString();

					String sIlosc=mContextMapPO.get("ilosc_zlecenie").toString();
					String sIloscPoprzednia="";
					if(mContextMapPO.containsKey("poprzednia_ilosc_zlec"))
					 sIloscPoprzednia=mContextMapPO.get("poprzednia_ilosc_zlec").toString();
					String sCenaJednostkowa=mContextMapPO.get("cena_jednostkowa_zlecenie").toString();
					String sIdLinii=mContextMapPO.get("id_linii_zlecenia").toString();

					// The -1 limit keeps trailing empty entries, so "a;b;" gives three elements
					// and positions stay aligned with the id list even when the last values are
					// blank.
					String [] sIds = sRowIds.split(";",-1);
					String [] sRemainingValuesToSettle = sWartoscDoRealizacji.split(";",-1);
					String [] sValuesToSettle = sWartosc.split(";",-1);
					String []sIlosci=sIlosc.split(";",-1);
					String[]sIloscPoprzedniaTab=sIloscPoprzednia.split(";",-1);
					String[]sCenaJednostkowaTab=sCenaJednostkowa.split(";",-1);
					String[]sIdLiniiTab=sIdLinii.split(";",-1);

					// True when another process indexed in pm_idx_rej_po already refers to this
					// line id; it selects the formula below.
					boolean isUsed = checkIfZbLineUsed(sId, processId);

					double dZbRowValueToSettle = 0;
					double dZbRowRemainingValueToSettle = 0;
					double dIlosc=0;
					double dIloscPoprzednia=0;
					double dCenaJednostkowa=0;

						// The Float arguments are parsed from their decimal text rather than
						// widened, so 0.1f becomes 0.1 instead of 0.10000000149011612.
						dIlosc=Double.parseDouble(fAmount.toString());
						double dRowValue = Double.parseDouble(fValue.toString());

						// Each loop stops at the first match by pushing the index past the end. An
						// id that is not found leaves its values at 0, and so does a PO line with no
						// previous quantity.
						for(int i = 0; i < sIds.length; i++){
							if(sIds[i].compareTo(sId) == 0){
								dZbRowValueToSettle = Double.valueOf(sValuesToSettle[i]);
								dZbRowRemainingValueToSettle = Double.valueOf(sRemainingValuesToSettle[i]);
								i = sIds.length;
							}
						}
						for(int x = 0; x < sIdLiniiTab.length; x++){
							if(sIdLiniiTab[x].compareTo(sId) == 0){
								dIloscPoprzednia = x < sIloscPoprzedniaTab.length ? ClientTools.changeStringToDouble(sIloscPoprzedniaTab[x]) : 0;
								dCenaJednostkowa = Double.valueOf(sCenaJednostkowaTab[x]);
								x = sIdLiniiTab.length;
							}
						}
							log.debug("Wartosc do realizacji z procesu ZB: "+dZbRowRemainingValueToSettle+", wartosc calkowita: "+dZbRowValueToSettle);
							log.debug("Dane z PO: ilosc - "+dIlosc+", poprzednia ilosc - "+dIloscPoprzednia+", cena jedn. - "+dCenaJednostkowa);

							// Example with total 1000, remaining 700 and row value 200: an unused
							// line gives 1000-200 = 800. A used line in a tworzenie or
							// akceptacja_po activity gives 700-200 = 500. A used line in a
							// poprawianie or po_zmianach activity with quantity 12, previous
							// quantity 10 and unit price 25 gives 700-(12-10)*25 = 650. A used
							// line in any other activity keeps the total, 1000.
							if(!isUsed){
								dZbRowValueToSettle = dZbRowValueToSettle-dRowValue;
							}else if(isUsed && (activityId.contains("tworzenie")||activityId.contains("akceptacja_po"))){
								dZbRowValueToSettle =dZbRowRemainingValueToSettle-dRowValue;
							}else if(isUsed && (activityId.contains("poprawianie")||activityId.contains("po_zmianach"))){
								dZbRowValueToSettle =dZbRowRemainingValueToSettle-((dIlosc-dIloscPoprzednia)*dCenaJednostkowa);
							}
						// Rounded to cents before the zero test, so a floating-point residue
						// counts as 0.
						dZbRowValueToSettle = MathFunctions.round(dZbRowValueToSettle,2);
						log.debug("Nowa wartosc: "+dZbRowValueToSettle);

						// A negative result is clamped to 0, which then marks the line
						// "Zrealizowano".
						if(dZbRowValueToSettle<0){
							dZbRowValueToSettle=0;
						}
						// A remaining amount keeps the line at "Do realizacji" and sets the
						// process status to "Zatwierdzono"; the zero branch leaves the process
						// status as it was.
						if(dZbRowValueToSettle == 0){
							mContextMap.put("status_linii", getLineStatusVariable(sId, sLineStatus, sRowIds, "Zrealizowano"));
						}else{
							mContextMap.put("status_linii", getLineStatusVariable(sId, sLineStatus, sRowIds, "Do realizacji"));
							mContextMap.put("status", "Zatwierdzono");
						}
						// String.valueOf of a double always has a decimal part, so 650 is stored
						// as "650.0".
						String sValueToSettle = String.valueOf(MathFunctions.round(dZbRowValueToSettle,2));
						String sIloscNowa=String.valueOf(dIlosc);
						log.debug("Ustawiam wartosc lini: "+sValueToSettle);
						// The current quantity replaces this line's previous quantity in the PO
						// list, so a later correction computes its difference from it. The entry
						// is written only when the activity already has it.
						if(mContextMapPO.containsKey("poprzednia_ilosc_zlec"))
								mContextMapPO.put("poprzednia_ilosc_zlec", getLineStatusVariable(sId, sIloscPoprzednia, sIdLinii, sIloscNowa));
						mContextMap.put("wartosc_do_realizacji", getLineStatusVariable(sId, sWartoscDoRealizacji, sRowIds, sValueToSettle));
						// The PO map is saved to the caller's activity and process first, then the
						// Zb map to the Zb activity and process; a failure in a later save leaves
						// the earlier ones in place.
						activityService.setActivityContext(processId,activityId, mContextMapPO);
						processService.setProcessContext(processId, mContextMapPO);
						activityService.setActivityContext((String) hmId.get("processid"), (String) hmId.get("activityid"), mContextMap);
						processService.setProcessContext((String) hmId.get("processid"), mContextMap);
				}
			}
		}catch(Exception e){
			log.error("Wystąpił błąd podczas zapisywanie zmian w procesie Zb.");
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Finds the 'oczekiwanie_na_po' activity in state 1000001 or 1000003 of the process whose
	 * pm_idx_zlec_bud row has this kod_kreskowy. On an exception the empty map is returned, which
	 * callers treat as no match.
	 */
	private static Map<String, Object> getZbProcessAndActivityIdForPo(String sNrZlecenia){
		Map<String, Object> hmResult = new HashMap<>();
		String sQuery = "";
		try {
			sQuery = "select id as activityid, processid from activities where processid = (select distinct processid from pm_idx_zlec_bud where kod_kreskowy = '@kod_kreskowy@') AND (state = 1000001 OR state = 1000003) AND activitydefinitionid = 'oczekiwanie_na_po'";
			// quotes are doubled so the value stays inside the SQL literal
			sQuery = sQuery.replaceAll("@kod_kreskowy@", sNrZlecenia.replace("'", "''"));
			log.debug(sQuery);
			hmResult = InternalDataBase.executeOneResultQuery(sQuery);
			log.debug("Query executed");
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}

		return hmResult;
	}

	/**
	 * Returns true when pm_idx_rej_po has this line id under any process other than sProcessId; no
	 * rows, a null result or an exception all give false.
	 */
	public static boolean checkIfZbLineUsed(String sId, String sProcessId){
		boolean result = false;
		List<Map<String, Object>> queryResult = null;
		try{
			log.debug("***************** checkIfZbLineUsed() ******************");
			String sQuery = "select distinct processid from pm_idx_rej_po where processid !='@processid@' AND id_linii_zlecenia = '@sId@'";
			// quotes are doubled so the values stay inside the SQL literals
			sQuery = sQuery.replaceAll("@processid@", sProcessId.replace("'", "''"));
			sQuery = sQuery.replaceAll("@sId@", sId.replace("'", "''"));
			log.debug(sQuery);

			queryResult = InternalDataBase.executeQuery(sQuery);
			if(queryResult!= null && queryResult.size() > 0){
				log.debug("Query returned: "+ queryResult.size());
				result = true;
			}
		}catch(Exception e){
			log.error(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * Rebuilds a semicolon list with one entry per id in sRowIds, putting sText where the id
	 * equals sId and copying the other entries from sLineStatus; it is also used for value and
	 * quantity lists. Example: ids "A;B;C", list "x;y", id "B" and text "T" build "x;T;;", which
	 * is cut to "x;T;", so the missing third entry stays blank. A blank id list gives "".
	 */
	public static String getLineStatusVariable(String sId, String sLineStatus, String sRowIds, String sText){

		String sNewStatus = "";
		if(!StringUtils.isBlank(sRowIds)){
			String[] sRows = sRowIds.split(";");
			String[] sStatus = sLineStatus.split(";");
			for(int i = 0; i < sRows.length; i++){
				if(sRows[i].compareTo(sId) == 0){
					sNewStatus = sNewStatus + sText + ";";
				}else{
					if(sStatus.length > i){
						sNewStatus = sNewStatus + sStatus[i] + ";";
					}else{
						sNewStatus = sNewStatus + ";";
					}
				}
			}
			sNewStatus = ClientTools.cutLastChar(sNewStatus);
		}
		return sNewStatus;
	}

	/**
	 * Sets one line back to "Do realizacji" and the status to "Zatwierdzono" in both the Zb
	 * process context and its activity context. Both new lists are built from the process
	 * context's entries.
	 */
	public static void releaseRowZb(String sId){
		try {
			if(StringUtils.isBlank(sId)){
				throw new Exception("Brak numeru wiersza do zwolnienia");
			}else{
				Map<String, Object> hmId = getZbProcessAndActivityIdForPoRow(sId);
				if(!hmId.isEmpty()){

					ProcessService processService = ServiceFactory.getProcessService();
					ActivityService activityService= ServiceFactory.getActivityService();
					Map<String, Object> mContextMap=processService.getProcessContext((String) hmId.get("processid"));
					Map<String, Object> mContext = activityService.getActivityContext((String) hmId.get("processid"), (String) hmId.get("activityid"));

					// A missing id entry arrives here as null, and getLineStatusVariable then
					// returns an empty status list.
					String sLineStatus = (String) mContextMap.get("status_linii");
					String sRowIds = (String) mContextMap.get("id_linii_zlecenia");

					mContextMap.put("status_linii", getLineStatusVariable(sId, sLineStatus, sRowIds, "Do realizacji"));
					mContextMap.put("status", "Zatwierdzono");
					mContext.put("status_linii", getLineStatusVariable(sId, sLineStatus, sRowIds, "Do realizacji"));
					mContext.put("status", "Zatwierdzono");
					activityService.setActivityContext((String) hmId.get("processid"), (String) hmId.get("activityid"), mContext);
					processService.setProcessContext((String) hmId.get("processid"), mContextMap);
				}
			}
		}catch(Exception e){
			log.error("Wystąpił błąd podczas zapisywanie zmian w procesie Zb.");
			log.error(e.getMessage(), e);
		}
	}

	/**
	 * Same lookup as getZbProcessAndActivityIdForPo, but it matches the process by full
	 * id_linii_zlecenia instead of kod_kreskowy.
	 */
	private static Map<String, Object> getZbProcessAndActivityIdForPoRow(String sId){
		Map<String, Object> hmResult = new HashMap<>();
		String sQuery = "";
		
		try {
			sQuery = "select id as activityid, processid from activities where processid = (select distinct processid from pm_idx_zlec_bud where id_linii_zlecenia = '@id_linii@') AND (state = 1000001 OR state = 1000003) AND activitydefinitionid = 'oczekiwanie_na_po'";
			// quotes are doubled so the value stays inside the SQL literal
			sQuery = sQuery.replaceAll("@id_linii@", sId.replace("'", "''"));
			log.debug(sQuery);
			hmResult = InternalDataBase.executeOneResultQuery(sQuery);
			log.debug("Query executed");
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}

		return hmResult;
	}
}
