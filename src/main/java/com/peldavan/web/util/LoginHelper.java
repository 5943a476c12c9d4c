package com.peldavan.web.util;

import com.peldavan.lhsd.util.PropertyManager;
import com.peldavan.omni.ejb.trans.ReceiveBuffer;
import com.peldavan.omni.ejb.trans.SendBuffer;
import com.peldavan.omni.ejb.trans.ServletTransaction;
import com.peldavan.omni.framework.trans.BrokerException;
import com.peldavan.omni.framework.trans.OmniException;
import com.peldavan.omni.trans.Ogh05Transaction;
import com.peldavan.usso.OmniUtils;
import com.peldavan.usso.data.OmniLoginStatus;
import com.peldavan.web.login.bean.User;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class LoginHelper {

    private static final Logger logger = LogManager.getLogger(LoginHelper.class);
    private static final String IXPRESS_HOSTNAME = "ixpress.hostname";
    private static final String IXPRESS_PORT = "ixpress.port";
	private static final String OBLIX_STATUS_URL = "wsso.status.url";
    public static final String ENVIRONMENT = "app.environment";

    // Application credentials used to obtain an application token
    // for the mainframe transactions.
    private static final String APP_ID = "YOUR_APP_ID";
    private static final String APP_PASS = "YOUR_APP_PASSWORD";

    // Positions of the fields in the Employee Information Line returned
    // by the OGH05 transaction
    private static final int EMP_STATION_START = 38;
    private static final int EMP_STATION_END = 41;
    private static final int EMP_DEPARTMENT_START = 41;
    private static final int EMP_DEPARTMENT_END = 45;
    private static final int EMP_ORG_CODE_START = 45;
    private static final int EMP_ORG_CODE_END = 55;
    private static final int EMP_JOB_CODE_START = 55;
    private static final int EMP_JOB_CODE_END = 60;
    private static final int EMP_NUMBER_10_START = 60;
    private static final int EMP_NUMBER_10_END = 70;

    // The hashtable which stores the application tokens
    private static Hashtable m_appTokenTable = null;
    private static long m_timestamp = System.currentTimeMillis( ) ;

    public static final int TOKENSTART = 22;
    public static final int TOKENEND = 37;

    // Age after which the cached application token is dropped and
    // a new one is retrieved (15 minutes).  The value is in
    // milliseconds
    public static final int TOKEN_REFRESH_TIME = 15*60*1000;

    /**
     * Default constructor
     */
    public LoginHelper( ) {
    }

    /**
     * getApplicationToken
     */
    public static String getApplicationToken( ) {
        return getApplicationToken( APP_ID , APP_PASS);
    }

    /**
     * getApplicationToken
     */
    public static synchronized String getApplicationToken( String userID , String password ) {

        // initialization stage of the class
        if ( m_appTokenTable == null ) m_appTokenTable = new Hashtable( );

        // Has the token expired yet?
        if ( ( System.currentTimeMillis( ) - m_timestamp ) > TOKEN_REFRESH_TIME ) {

            // Remove the keyed value from the hash table
            m_appTokenTable.remove( userID );
        }

        // No token cached for this user.  We need to establish a token we can use
        if ( ( m_appTokenTable.get( userID )) == null  ) {

            // No token has been issued yet.  We have to issue token for this user
            OmniLoginStatus status = login( userID , password , null );

            if ( status.getStatus( ) == 0 ) {

                // Cool, we have the login information
                m_appTokenTable.put( userID, status.getToken() );

                // The time of the token issue should be noted
                m_timestamp = System.currentTimeMillis( ) ;
            } else {
                logger.warn( status.getErrorMessage( ) );
            }
        }

        return (String) m_appTokenTable.get( userID ) ;
    }

    // Allows a "forced" refresh of the application token
    public String refreshApplicationToken( String applicationID , String passWord ) {
        // Removes the current application token and retrieves a new one
        if ( m_appTokenTable != null ) m_appTokenTable.remove( applicationID );
        return getApplicationToken( applicationID , passWord );
    }

    /**
     * This method uses OMNIAUTH to validate a user's
     * credentials.  To use this method you must have the
     * appropriate libraries in the classpath for the servlet
     * @param a user id
     * @param a password
     * @param a new password
     */
    public static OmniLoginStatus login( String strUserId, String strPassword, String strNewPassword ) {

        PropertyManager pm = PropertyManager.getInstance( );
        String hostName = pm.getProperty( IXPRESS_HOSTNAME );
        String stringPort = pm.getProperty( IXPRESS_PORT );

        // Initialize our status so we don't blow up later
        OmniLoginStatus status = null;

        // If our setup doesn't exist, we don't want to continue!
        if ( hostName != null && stringPort != null ) {

            // Set the host name and port to use when validating
            OmniUtils.setAuthHostname( hostName );
            OmniUtils.setAuthPort( stringPort );

            // So far so good.  Actually validate the user now
            // set the omni authenticator servlet string
            OmniUtils.setAuthDocument( "iXpress/OGLGNS00/OMNI/OGLGNS00.DML" );

            // Now finally login
            status = OmniUtils.login( strUserId , strPassword , strNewPassword );

        } else {

            // Return a failed status because the login setup is missing
            status = new OmniLoginStatus( strUserId, null , 999 , 999 , null , "IMS Login not initialized correctly!" );
        }
        return status;
    }

	public static boolean isOblixUp(){

		boolean status = false;

		// get reference to singleton property manager
		PropertyManager pm = PropertyManager.getInstance( );

		// Obtain the status URL of the wsso server
        String oblixUrl = pm.getProperty( OBLIX_STATUS_URL );

		InputStreamReader in = null;
		BufferedReader reader = null;

		try {

            logger.debug( "Oblix URL[" + oblixUrl + "]" );
			// open connection to the URL
			URL url = new URL( oblixUrl );
			URLConnection conn = url.openConnection();

    		// open the reader for this response
    		in = new InputStreamReader( conn.getInputStream( ) );
    		reader = new BufferedReader( in );

    		// Get Oblix status from URL
    		String inputLine = reader.readLine();
    		reader.close();

    		// See if the line starts with "GREEN"
    		if ( inputLine != null ) {
				if( inputLine.startsWith("GREEN") ){
					logger.debug( "Oblix is up" );
					status = true;
				} else if( inputLine.startsWith("RED") ){
					status = false;
					logger.warn( "Oblix is down" );
				} else {
					status = false;
					logger.warn( "Unknown Oblix status: [" + inputLine + "]" );
				}

			} else {
				status = false;
				logger.warn( "Oblix status not returned!" );
			}

		} catch( MalformedURLException e ) {
			status = false;
			e.printStackTrace();
		} catch( IOException e ) {
			status = false;
            e.printStackTrace();
		} finally {

			// No matter what, we have to close the stream
			DatabaseUtils.closeReader( reader );
			DatabaseUtils.closeReader( in );
		}

		return status;
	}

	public static String getRedirectURL( HttpServletRequest request, String extention ) {

		//determine the next URL
		StringTokenizer st = new StringTokenizer( request.getRequestURL( ).toString( ) , "/" );
		String method = null;
		String host = null;
		String folder = null;

		while(st.hasMoreTokens()){
			if(method == null) {
				method = st.nextToken().trim();
			} else if (host == null) {
				host = st.nextToken().trim();
			} else if (folder == null) {
				folder = st.nextToken().trim();
			} else {
				st.nextToken().trim();
			}
		}
		String fullRedirectURL = "pageRedirect.jsp?path=" + StringUtils.encode(method + "//" + host + "/" + folder + extention);
		logger.debug( "fullRedirectURL:[" + fullRedirectURL + "]" );
		return fullRedirectURL;
	}

    /**
     * This method will run the OGH05S00 transaction on behalf of the user
     * to determine which station the username is associated with and store
     * it for later use
     * @param user user object of the current user
     */
    public static void setStationDepartment( User user ) {

        // get reference to singleton property manager
        PropertyManager pm = PropertyManager.getInstance( );

        // Create the instance of the transaction bean
        Ogh05Transaction ogh05 = new Ogh05Transaction( );

        // get host name and port
        String hostName = pm.getProperty( IXPRESS_HOSTNAME );

        logger.debug( "Setting the Employee Information..." );

        // Need to set the document to be used with this transaction
        ogh05.setDocument( "iXpress/OGH05S00/OMNI/OGH05S00.DML" );

        // get the port of iXpress
        String stringPort = pm.getProperty( IXPRESS_PORT );

        if ( stringPort != null && stringPort.length( ) > 0 ) {

            int port = Integer.valueOf( stringPort ).intValue( );

            try {

            	// Get the (cached or new) application token
            	String appToken = getApplicationToken( APP_ID , APP_PASS );

                // turn off AutoComplete
                ogh05.setAutoComplete( false );

                // Set host name and port
                ogh05.setHostName( hostName );
                ogh05.setPort( port );

                // Set the user id and security id
                ogh05.setUserID( APP_ID );
                ogh05.setToken( appToken );

                // Set the action and action id
                ogh05.setAction( 'G' );
                ogh05.setActionID( 'L' );
                ogh05.putValue( "keyIndicator" , "E10" );
                ogh05.putValue( "Emp10" , get10DigitNumber( user.getEmpId( ) ) );
                ogh05.invoke( );

                // Store the result of the transaction
                Vector results = ogh05.getResults( );
                if (results != null && results.size( ) > 0) {

                    // The first character of the first result is the action indicator;
                    // 'L' means the employee information line came back
                    char statusCode = results.elementAt( 0 ).toString().charAt( 0 );


                    if ( statusCode != 'L' ) {

                        // Error in the search
                        logger.error( "Error retrieving Station information for: " + user.getEmpId( ) );

                    } else if ( statusCode == 'L' ) {

                        // The employee information line is the second result
                        String info = results.elementAt( 1 ).toString();

                        logger.debug( "Employee Info Line: " + info );
                        logger.debug( "First Letter = " + info.charAt( 0 ) );

                        // Make sure that we aren't grabbing the wrong person
                        String foundEmpId = info.substring( EMP_NUMBER_10_START , EMP_NUMBER_10_END ).trim();
                        logger.debug( "First Found Emp ID = [" + foundEmpId + "]");

                        if ( get10DigitNumber( user.getEmpId( ) ).equals( foundEmpId ) ) {

                            // set station
                            user.setStation( info.substring( EMP_STATION_START , EMP_STATION_END ) );

                            // set department
                            user.setDepartment( info.substring( EMP_DEPARTMENT_START , EMP_DEPARTMENT_END ));

                            // Org code is only logged
                            String orgCode = info.substring( EMP_ORG_CODE_START , EMP_ORG_CODE_END );
                            logger.debug( "OrgCode: [" + orgCode + "], Department: [" + user.getDepartment( ) + "]" );

                        } else {
                            logger.info( "Employee [" + user.getEmpId( ) + "] was not found in MAXI to look up station,department,orgCode." );
                        }
                    }
                } else {
                    logger.error( "Could not retrieve station information. Results:[" + results + "]" );
                }
            } catch (BrokerException be) {
                logger.error( "Error setting station for user:[" + user.getEmpId() + "]" , be );
            } catch (OmniException oe) {
                logger.error( "Error setting station for user:[" + user.getEmpId() + "]" , oe );
            }
        } // Port not set
    }

    /**
     * If the employee number is a F number or is less
     * 10 digits, then this function will return a 10 digit number
     */
    private static String get10DigitNumber( String num ) {
        if ( num != null ) {
            if ( num.toUpperCase( ).startsWith( "F" ) ) {
                num = num.substring( 1 );
            }
            while ( num.length( ) < 10 ) {
                num = "0" + num;
            }
        }
        logger.info( "Employee 10 Digit Number: " + num );
        return num;
    }

    public static void setLoggedInUser( HttpServletRequest request, User user ) {
    	HttpSession session = request.getSession( true );
    	session.setAttribute( "sessionUser", user );
    }

    public static User getLoggedInUser ( HttpServletRequest request , User user ) {

        HttpSession session = request.getSession(true);
        User userSession = (User)session.getAttribute("sessionUser");

        // get a reference to our singleton property manager
        PropertyManager pm = PropertyManager.getInstance();

    	// Check to see if there is a current user
		if ( ( userSession == null || userSession.getEmpId() == null ) && isOblixUp() ) {

            logger.debug( "Current user session not found and Oblix is up." );
			// check for request cookies
			if(request.getCookies()!=null) {

                logger.debug( "Cookies have been found, checking for oblix cookie." );
				Cookie [] userCookies = request.getCookies();

				for (int i = 0; i < userCookies.length; i++) {
					Cookie cookie = userCookies[i];

					if ( cookie.getName().equalsIgnoreCase( "ObSSOCookie" ) ) {

						// transaction for fetching information from session
						long transTime = 0;
                        logger.debug( "Attempting to pull user from existing Oblix Cookie." );

		        		// start time
						transTime = System.currentTimeMillis();

						String cookieString = cookie.getValue();
						logger.info( "Oblix Cookie: [" + cookie.getName() + "]" );

						SendBuffer sb = new SendBuffer();
						sb.putValue( "USSO_TOKEN", cookieString );

						ServletTransaction trans = new ServletTransaction();

						String wssoHostname = pm.getProperty( "wsso.hostname.unsecure" );
						String wssoPort = pm.getProperty( "wsso.port.unsecure" );
						String wssoPath = pm.getProperty( "wsso.path" );

                        logger.info( "wsso URL: [" + wssoHostname + ":" + wssoPort + "/" + wssoPath + "]" );

						trans.setHostname( wssoHostname );
						trans.setPort( wssoPort );
						trans.setServlet( wssoPath );
						trans.setSendBuffer( sb );

						try {
							trans.invoke( );

							ReceiveBuffer rb = (ReceiveBuffer)trans.getResults( );

							long elapsed = System.currentTimeMillis( ) - transTime;
							logger.warn( "usso/OblixLogin auto login: executed in " + elapsed + " millisecs." );
							logger.debug( "receiveBuffer: " + rb );
							logger.debug( "return code: [" + rb.getReturnCode( ) + "]" );
							logger.debug( "error number: [" + rb.getError( ) + "]" );
							logger.debug( "error text: [" + rb.getErrorText( ) + "]" );

							Map values = rb.getResults( );
							logger.debug( values.toString( ) );

							if( rb.getReturnCode() == ' ' ) {
								// Valid Oblix Cookie
								user.setEmpId( (String) values.get( "USSO_USER_ID" ) );

								// Create the User object
								userSession = LDAPHelper.getUserProfile( user );

                                if ( userSession != null ) {

                                    // Update the security token
                                    logger.info( "Setting the security info" );
                                    userSession.setToken( cookieString );
                                    userSession.setAuthenticationSource( "AuthenticationMethodLDAP" );

                                    // Set the user object
                                    session.setAttribute( "sessionUser" , userSession );

                                    // Set the station for the current user
                                    LoginHelper.setStationDepartment( userSession );

                                    logger.debug( "User session retrieved from Oblix: " + session.getAttribute( "sessionUser" ) );
                                } // null object
							}
						} catch (OmniException e) {
							logger.error( "Error pulling information from Oblix Cookie: " , e );
						}
					}
				}
			}
		}
		return (User) session.getAttribute( "sessionUser" );
    }

    /**
     * This method will read the version of this application and
     * send it back to the client.
     * @return the version of the app or a "?.?" value
     */
    public static String getAppVersion ( ServletContext context ) {

        String version = "?.?";

        // The properties file holding the "app.version" entry
        String propertyFile = "/WEB-INF/classes/build.properties";
        InputStream stream = context.getResourceAsStream( propertyFile );
        Properties props = new Properties( );

        try  {
            if ( stream != null ) {
                props.load( stream );
                version = props.getProperty("app.version");
            } else {
                logger.warn( "Couldn't read in property: " + propertyFile );
            }
        } catch (IOException e) {
            logger.warn( "Can't get property: " + propertyFile , e );
        } finally {
            DatabaseUtils.closeStream( stream );
        }

        return version;
    }
}
