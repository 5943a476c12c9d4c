package com.peldavan.web.util;

import com.peldavan.lhsd.util.PropertyManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * This class encapsulates the JDBC-level utilities to obtain a connection and close it
 * along with related resources.
 */
public class DatabaseUtils
{	
	private static final Logger logger = LogManager.getLogger(DatabaseUtils.class);

	/**
	 * getConnection method
	 *
	 * @param dataSourceProp - name of the property holding the JNDI data source name
	 * @return Connection, or null if none could be obtained
	 */
	 public static Connection getConnection(String dataSourceProp)
	 {
	 	// Each failure is logged without a stack trace, and the method then returns null, so
	 	// callers must check the result.
	 	PropertyManager pm = PropertyManager.getInstance();
		Context ctx = null;
		Connection conn = null;
		
		if(dataSourceProp == null)
		{
			logger.error("DataSource Property is null!");
		}
		else
		{
			// The argument is a property key, not a JNDI name. The JNDI name is read from the
			// loaded properties, and a blank value counts as missing.
			String dataSource = pm.getProperty(dataSourceProp);
			
			if (dataSource == null || dataSource.trim().length() == 0)
			{
				logger.error("Datasource Property Value not found for: [" + dataSourceProp + "]!");
			}
			else
			{
				try
				{
					ctx = new InitialContext();
					// A ClassCastException here means the bound JNDI object is not a DataSource.
					// It is handled like a lookup failure.
					DataSource ds = (DataSource) ctx.lookup(dataSource);
					conn  = ds.getConnection();  
					ctx.close();
				} 
				catch (SQLException e)
				{
					logger.error("SQLException: Unable to connect to " + dataSource + " database.");
				} 
				catch (NamingException e)
				{
					logger.error("NamingException: Unable to connect to " + dataSource + " database.");
				}
				catch (ClassCastException e)
				{
					logger.error("ClassCastException: Unable to connect to " + dataSource + " database.");
				}
			}
		}
		return conn;
	} 
	 
	    /**
	     * The usingLogger flag sends messages to log4j or to standard out and err. This lets the
	     * method be called where log4j is not configured.
	     */
	    public static Connection getDirectDBConnection(String dbDriver, String url,
	                                                   String userId, String password,
	                                                   boolean usingLogger)
	    {
	        String message = "Attempting to connect to: " + url;
	        if (usingLogger)
	        {
	            logger.info(message);
	        }
	        else
	        {
	            System.out.println(message);
	        }
	        Connection conn = null;
	        try
	        {
	            // Loading the driver class lets drivers that register themselves in a static block
	            // become visible to DriverManager.
	            Class.forName(dbDriver);
	            conn = DriverManager.getConnection(url, userId, password);
	        }
	        catch (ClassNotFoundException exception)
	        {
	            String errorMessage = "Failed to Load Database Driver[" + dbDriver + "]";
	            if (usingLogger)
	            {
	                logger.error(errorMessage);
	            }
	            else
	            {
	                System.err.println(errorMessage);
	                exception.printStackTrace();
	            }
	        }
	        catch (SQLException exception)
	        {
	            String errorMessage = "SQLException: Unable to connect to " + url + " database.";
	            if (usingLogger)
	            {
	                logger.info(errorMessage);
	            }
	            else
	            {
	                System.err.println(errorMessage);
	                exception.printStackTrace();
	            }
	        }
	        // On either failure the result is null.
	        return conn;
	    }

    /**
	 * closeResultSet method
	 * <p>
	 * Safely closes SQL ResultSet without throwing exception
	 *
	 * @param resultSet ResultSet
	 */
	 public static void closeResultSet(ResultSet resultSet)
	 {
		 // Passing null is a no-op, and a close failure is logged and swallowed. The same rule
		 // applies to every close helper below, so they can be called from a finally block without
		 // masking an earlier exception.
		 try
		 {
			 if (resultSet != null)
			 {
				 resultSet.close();
			 }
		 }
		 catch (SQLException exception)
		 {
		     logger.error("Cannot Close SQL ResultSet ", exception);
		 }
	 }
	/**
	 * closeStatement method
	 * <p>
	 * Safely closes SQL Statement without throwing exception
	 *
	 * @param statement Statement
	 */ 
	 public static void closeStatement(Statement statement)
	 {
		 try
		 {
			 if (statement != null)
			 {
				 statement.close();
			 }
		 }
		 catch (SQLException exception)
		 {
		     logger.error("Cannot Close SQL Statement ", exception);
		 }
	 }
	/**
	 * closeConnection method
	 * <p>
	 * Safely closes SQL Connection without throwing exception
	 *
	 * @param connection Connection
	 */ 
	 public static void closeConnection(Connection connection)
	 {
		 try
		 {
			 if (connection != null)
			 {
				 connection.close();
			 }
		 }
		 catch (SQLException exception)
		 {
		     logger.error("Cannot Close SQL Connection ", exception);
		 }
	 }

	/**
	 * closeReader method
	 * <p>
	 * Safely closes Reader without throwing exception
	 *
	 * @param in Reader
	 */
	public static void closeReader(Reader in)
	{
		try
		{
			if (in != null)
			{
				in.close();
			}
		}
		catch (IOException exception)
		{
		    logger.error("Cannot Close Reader ", exception);
		}
	}		

	/**
	 * closeStream method
	 * <p>
	 * Safely closes Stream without throwing exception
	 *
	 * @param stream InputStream
	 */
	public static void closeStream(InputStream stream)
	{
		try
		{
			if (stream != null)
			{
				stream.close();
			}
		}
		catch (IOException exception)
		{
		    logger.error("Cannot Close Stream ", exception);
		}
	}		

	/**
  	 * This converts a clob column into a string.
  	 * @param colData - the clob column to be converted.
  	 * @return the clob contents, or null if it is null or cannot be read
  	 */
	public static String convertClobToString(Clob colData)
	{
		String strCol = null;
    	StringBuffer strOut = null;
		BufferedReader br = null;

		if (colData != null)
		{
			strOut = new StringBuffer();
			try
			{
				br = new BufferedReader(colData.getCharacterStream());
				char[] aux = new char[1024];
				int count;
				while ((count = br.read(aux))!=-1)
				{
					strOut.append(aux, 0, count);
				}
				// strCol is only assigned after the whole Clob is read. A read error part-way
				// returns null, not partial text.
				strCol = strOut.toString();
				br.close();
			}
			catch (IOException e)
			{
				logger.error("Error getting data from Clob", e);
			}
			catch (SQLException e)
			{
				logger.error("Error getting data from Clob", e);
			}
			finally
			{
				closeReader(br);
			}
		}
		
		return strCol;
	}
}
