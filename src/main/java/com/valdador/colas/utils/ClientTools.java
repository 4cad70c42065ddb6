/*
 * Static helpers used across the workflow code: posting comments as the admin user, parsing
 * amounts, reading a whole table, resolving a user's full name, trimming a string's last character
 * and parsing dates. The only state they hold is the shared logger.
 */
package com.valdador.colas.utils;

import com.valdador.pwfl.administration.user.User;
import com.valdador.pwfl.administration.user.UserFinder;
import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;
import com.valdador.pwfl.util.ServiceFactory;
import com.valdador.pwfl.workflow.process.Comment;
import com.valdador.pwfl.workflow.process.CommentService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Klasa zawierajaca funkcje pomocnicze
 */

public class ClientTools {

	public static Logger log = Logger.getLogger(ClientTools.class);

	/**
	 * A null or whitespace-only comment is skipped; otherwise the comment is stamped with the
	 * current time in milliseconds and posted under user id "admin".
	 */
	public static void addCommentToActivity(String sComment, String sActivityId, String sProcessId){
		if(sComment!=null && !sComment.trim().isEmpty()){
			CommentService commentService = ServiceFactory.getCommentService();
			Date date = new Date();
			Comment comment = new Comment();
			comment.setActivityId(sActivityId);
			comment.setComment(sComment);
			comment.setProcessId(sProcessId);
			comment.setTimestamp(date.getTime());
			//Uzytkownik admin
			comment.setUserId("admin");
			commentService.createComment(comment);
		}
	}

	/**
	 * All spaces are removed before parsing, so "1 234.5" gives 1234.5. Null or an empty result
	 * gives 0, and text such as "12,5" throws NumberFormatException.
	 */
	public static double changeStringToDouble(String sValue){
		double fKwota = 0;
		if(sValue!=null){
			sValue = sValue.replace(" ", "");
			//jesli nic nie podano to fKwota ustawiam na 0
			if(sValue.compareTo("")==0){
				fKwota = 0;
			}
			else{
				fKwota = Double.valueOf(sValue);
			}
		}
		return fKwota;
	}

	public static List<Map<String, Object>> getAllDataFromDb(String sTableName){
		String query="SELECT * FROM "+sTableName;
		SQLFinder sqlFinder = FinderFactory.getSQLFinder();
		SQLBuilder getQueryBuilder = new SQLBuilder(query);
		@SuppressWarnings("static-access")
		List<Map<String, Object>> results = sqlFinder.find(getQueryBuilder);
		return results;
	}

	/**
	 * Falls back to the given user name whenever the lookup or getFullName throws.
	 */
	public static String getRealUserName(String userName){
		try{
			UserFinder userFinder = FinderFactory.getUserFinder();
			User user = userFinder.findByUserName(userName);
			return user.getFullName();
		}catch(Exception e){
			log.warn("Błąd pobierania pełnej nazwy użytkownika:" + e.getMessage());
			return userName;
		}
	}

	/**
	 * Example: "a;b;" becomes "a;b"; an empty string is returned unchanged.
	 */
	public static String cutLastChar(String sIn){
		if(sIn.length()>0){
			sIn = sIn.substring(0, sIn.length()-1);
		}
		return sIn;
	}

	/**
	 * Returns null when sDate does not match sDateFormat; the error is only logged.
	 */
	public static Date convertStringToDate(String sDate, String sDateFormat) {
		DateFormat df = new SimpleDateFormat(sDateFormat);
		Date dDate= null;
		try {
			dDate = df.parse(sDate);
		} catch (Exception e) {
			log.error(e,e.fillInStackTrace());
		}
		return dDate;
	}

}
