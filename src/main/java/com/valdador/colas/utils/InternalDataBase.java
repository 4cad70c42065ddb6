/*
 * Static helpers for running SQL against the workflow database, either on a connection the caller
 * opens with connect and releases with distconnect, or through the platform SQL finder, which
 * needs no connection. The variants that take a connection set read-uncommitted isolation when the
 * driver reports support for it, run one plain Statement, turn every column of each row into a
 * String with SQL NULL mapped to an empty string, and close the statement in finally. The
 * connection itself stays open and remains the caller's to close. Each query method logs its
 * approximate run time in milliseconds.
 */
package com.valdador.colas.utils;

import com.valdador.pwfl.search.sql.SQLBuilder;
import com.valdador.pwfl.search.sql.SQLFinder;
import com.valdador.pwfl.util.FinderFactory;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class InternalDataBase
{
	public static Logger log = Logger.getLogger(InternalDataBase.class);
	
	public InternalDataBase()
	{
		
	}
	
	/**
	 * Looks up the data source bound under java:comp/env/PlusWorkflowResource and returns a new
	 * connection from it, which the caller owns and should pass to distconnect. Naming and SQL
	 * failures are rethrown unchanged.
	 */
	public static Connection connect()
	throws NamingException, SQLException
	{
		log.trace("************************* connect() ********************");
		try
		{
			Connection con = null;
	        InitialContext initialContext = new InitialContext();
	        DataSource dataSource = (DataSource) initialContext.lookup("java:comp/env/" + "PlusWorkflowResource");
	        con = dataSource.getConnection();
	        log.debug("Uzyskano polaczenie");
	        return con;
	        
		}
		catch(NamingException e)
		{
			throw e;
		}
		catch(SQLException e)
		{
			throw e;
		}
	}
	
	/**
	 * Closes only a non-null connection that is still open, so a null or already closed connection
	 * just logs and returns.
	 */
	public static void distconnect(Connection con)
	throws SQLException
	{
		log.trace("************************* distconnect(Connection) ********************");
		try
		{
			if (con!=null)
			{
				if(!con.isClosed())
				{
					con.close();
				}
			}
			log.debug("Rozlaczono");
		}
		catch(SQLException e)
		{
			throw e;
		}
	}
	
	/**
	 * Runs the query through the platform SQL finder instead of a caller's connection, so no
	 * isolation level is set here and the column values keep whatever object types the finder maps
	 * them to.
	 */
	public static List<Map<String, Object>> executeQuery(String query)
	throws Exception
	{
		Date dtStart = new Date();
		SQLFinder sqlFinder = FinderFactory.getSQLFinder();
		SQLBuilder sqlBuilder = new SQLBuilder(query);
		List<Map<String, Object>> results = sqlFinder.find(sqlBuilder);
		Date dtEnd = new Date();
		// Elapsed wall-clock time in milliseconds, taken from the two Date readings.
		log.debug("Przyblizony czas wykonania zapytania: " + (dtEnd.getTime() - dtStart.getTime()));
		return results;
	}
	
	/**
	 * Returns one map per row, keyed by column name, with all values as strings; a query with no
	 * rows gives an empty list.
	 */
	public static ArrayList<HashMap<String, String> > executeQuery(Connection con, String query)
	throws Exception
	{
		log.trace("************************* executeQuery(Connection, String) ********************");
		ArrayList<HashMap<String, String> > results = null;
		Statement stmt = null;
		ResultSet rset = null;
		try
		{
			results = new ArrayList<HashMap<String, String> >();
			Date dtStart = new Date();
			log.debug("Wykonanie zapytania: " + query);
			DatabaseMetaData metaData = con.getMetaData();
			// This changes the isolation of the caller's connection, and the setting stays in
			// effect after the method returns.
			if (metaData.supportsTransactionIsolationLevel(Connection.TRANSACTION_READ_UNCOMMITTED))
			{
				con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			}
			stmt = con.createStatement();
			rset = stmt.executeQuery(query);
			ResultSetMetaData rsmd = rset.getMetaData();
			int numColumns = rsmd.getColumnCount();

			while(rset.next())
			{
				HashMap<String, String> oneRow = new HashMap<String, String>();
				// JDBC columns are numbered from 1, so for three columns i takes 1, 2 and 3.
				for(int i = 1; i<numColumns+1; i++)
				{
					String columnName = rsmd.getColumnName(i);
					// Values are read back by column name, so two columns with the same name share
					// one map entry.
					String value = rset.getString(columnName);
					// Mapping NULL to "" means callers cannot tell a NULL column from an empty
					// string.
					if(value==null)
					{
						value = "";
					}
					oneRow.put(columnName, value);
				}
				results.add(oneRow);
			}
			
			log.debug("Ilosc zwroconych wynikow: " + results.size());
			Date dtEnd = new Date();
			log.debug("Przyblizony czas wykonania zapytania: " + (dtEnd.getTime() - dtStart.getTime()));
			return results;
			
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			// Under JDBC, closing the statement also closes the result set it produced.
			if(stmt != null)
			{
				stmt.close();
			}
		}
	}
	
	/**
	 * Fills one map from the first row that yields at least one column and returns it; with no
	 * rows the map comes back empty.
	 */
	public static HashMap<String, String> executeOneResultQuery(Connection con, String query)
	throws Exception
	{
		log.trace("************************* executeOneResultQuery(Connection, String) ********************");
		HashMap<String, String> result = new HashMap<String, String>();
		Statement stmt = null;
		ResultSet rset = null;
		try
		{
			result = new HashMap<String, String>();
			Date dtStart = new Date();
			log.debug("Wykonanie zapytania: " + query);
			DatabaseMetaData metaData = con.getMetaData();
			if (metaData.supportsTransactionIsolationLevel(Connection.TRANSACTION_READ_UNCOMMITTED))
			{
				con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			}
			stmt = con.createStatement();
			rset = stmt.executeQuery(query);
			ResultSetMetaData rsmd = rset.getMetaData();
			int numColumns = rsmd.getColumnCount();
			
			while(rset.next())
			{
				for(int i = 1; i<numColumns+1; i++)
				{
					String columnName = rsmd.getColumnName(i);
					String value = rset.getString(columnName);
					if(value==null)
					{
						value = "";
					}
					result.put(columnName, value);
				}
				// Any row with at least one column makes the map non-empty, so in practice the
				// loop ends after the first row.
				if(result !=null && !result.isEmpty())
				{
					break;
				}
			}
			
			Date dtEnd = new Date();
			log.debug("Przyblizony czas wykonania zapytania: " + (dtEnd.getTime() - dtStart.getTime()));
			return result;
			
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if(stmt != null)
			{
				stmt.close();
			}
		}	
	}
	
	/**
	 * Returns the first row from the finder-based query, or an empty map when the query finds
	 * nothing.
	 */
	public static Map<String, Object> executeOneResultQuery(String query)
	throws Exception
	{
		log.trace("************************* executeOneResultQuery( String) ********************");
		Map<String, Object> result = new HashMap<String, Object>();
		try
		{
			List<Map<String, Object>> allResults = executeQuery(query);
			if(allResults !=null && !allResults.isEmpty()){
				result = allResults.get(0);
			}
			return result;
		}
		catch(Exception e)
		{
			throw e;
		}	
	}
	
	/**
	 * Runs an update or DDL statement and discards the affected-row count.
	 */
	public static void executeNoResultQuery(Connection con, String query)
	throws Exception
	{
		log.trace("************************* executeNoResultQuery(Connection, String) ********************");
		Statement stmt = null;
		try
		{
			Date dtStart = new Date();
			log.debug("Wykonanie zapytania: " + query);
			DatabaseMetaData metaData = con.getMetaData();
			if (metaData.supportsTransactionIsolationLevel(Connection.TRANSACTION_READ_UNCOMMITTED))
			{
				con.setTransactionIsolation(Connection.TRANSACTION_READ_UNCOMMITTED);
			}
			stmt = con.createStatement();
			stmt.executeUpdate(query);
			Date dtEnd = new Date();
			log.debug("Przyblizony czas wykonania zapytania: " + (dtEnd.getTime() - dtStart.getTime()));
		}
		catch(Exception e)
		{
			throw e;
		}
		finally
		{
			if(stmt != null)
			{
				stmt.close();
			}
		}
	}
}
