package com.peldavan.web.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

public class StringUtils {
	private static final Logger logger = LogManager.getLogger( StringUtils.class );

	public static String decode(String str) {
		try {
			str = URLDecoder.decode(str, "UTF-8");
		} catch(UnsupportedEncodingException e) {
			logger.error("Error decoding:[" + str + "]", e);
		}
		return str;
	}
	
	public static String encode(String str) {
		try {
			str = URLEncoder.encode(str, "UTF-8");
		} catch(UnsupportedEncodingException e) {
			logger.error("Error encoding:[" + str + "]", e);
		}
		return str;
	}

	// Escapes "&", "<" and ">" for use in XML lookup values
	public static String xmlLookupFormat( String str ) {
		if ( str != null ) {
			StringBuffer sb = new StringBuffer( str );
			
			// Find all "&" in the string and replace with "&amp;"
			int i=0;
			while ( i != -1 ) {
				i = sb.indexOf("&" , i );
				if ( i > -1 ) {
					sb.insert( i+1, "amp;" );
					i++;
				}
			}

			// Find all "<" in the string and replace with "&lt;"
			i=0;
			while ( i != -1 ) {
				i = sb.indexOf("<" , i );
				if ( i > -1 ) {
					sb.deleteCharAt(i);
					sb.replace( i , i, "&lt;" );
					i++;
				}
			}

			// Find all ">" in the string and replace with "&gt;"
			i=0;
			while ( i != -1 ) {
				i = sb.indexOf(">" , i );
				if ( i > -1 ) {
					sb.deleteCharAt(i);
					sb.replace( i, i, "&gt;" );
					i++;
				}
			}

			str = sb.toString( ).trim();
		}
		return str;
	}

	// Escapes angle brackets and quotes in user data to prevent XSS.
	public static String xssVulnerabilityFix( String str ) {
		if ( str != null ) {
			StringBuffer sb = new StringBuffer( str );

			// XSS fix Find all "<" in the string and replace with "&lt;"
			int i=0;
			while ( i != -1 ) {
				i = sb.indexOf("<" , i );
				if ( i > -1 ) {
					sb.deleteCharAt(i);
					sb.replace( i , i, "&lt;" );
					i++;
				}
			}

			// XSS fix Find all ">" in the string and replace with "&gt;"
			i=0;
			while ( i != -1 ) {
				i = sb.indexOf(">" , i );
				if ( i > -1 ) {
					sb.deleteCharAt(i);
					sb.replace( i, i, "&gt;" );
					i++;
				}
			}

			// Find all '"' in the string and replace with "&quot;"
			i=0;
			while ( i != -1 ) {
				i = sb.indexOf("\"" , i );
				if ( i > -1 ) {
					sb.deleteCharAt(i);
					sb.replace( i, i, "&quot;" );
					i++;
				}
			}

			// Find all "'" in the string and replace with "&#39;"
			i=0;
			while ( i != -1 ) {
				i = sb.indexOf("'" , i );
				if ( i > -1 ) {
					sb.deleteCharAt(i);
					sb.replace( i, i, "&#39;" );
					i++;
				}
			}

			str = sb.toString( ).trim();
		}
		return str;
	}

	/**
	 * Returns an empty string if the parameter is null, otherwise returns the trimmed string
	 */
	public static String getNotNullValue( String strValue ) {
		if ( strValue == null )  {
			return "";
		} else {
			return strValue.trim();
		}
	}

	public static String trim( String strValue ) {
		if ( strValue == null )  {
			return null;
		} else {
			return strValue.trim();
		}
	}

	public static boolean isSet( String strValue ) {
		boolean isSet = false;
		if ( strValue != null ) {
			if ( strValue.trim().length() > 0 ) {
				isSet = true;
			}
		}
		return isSet;
	}
	/**
	 * Replace \n with <BR> to display page breaks in HTML.
	 * Replaces all occurrences of <CR><LF> and <LF> with <BR>
	 * This displays additional blank lines in a browser
	 */
	public static String pageBreaksToHTML( String str ) {
		if ( str != null ) {
			StringBuffer sb = new StringBuffer( str );
			int i=0;
			while ( i != -1 ) {
				i = sb.indexOf( "\n", i );
				if ( i > -1 ) {
					if ( i > 0 && sb.charAt( i-1 ) == '\r' ) {
						sb.replace( i-1, i+1 , "<br>" );
					} else {
						sb.replace( i , i+1, "<br>" );
					}
				}
			}
			str = sb.toString( );
		} else {
			str = "";
		}
		return str;
	}

	/**
	 * Removes all occurrences of the char in the buffer
	 */
	public static void removeChar( StringBuffer sb, char c ) {
		if ( sb != null ) {
			String charChar = new StringBuffer().append( c ).append( "" ).toString( );
			int index = -1;
			while( ( index = sb.indexOf( charChar )) >= 0 ) {
				sb.deleteCharAt( index );
			}
		}
	}

	public static String formatForJS( String strData ) {
		if ( strData == null || strData.trim( ).length( )==0 ) {
			return strData;
		}

		/** Replace special characters in the string to valid js editable format.
		 * apostrophe( ' ) is escaped as \' and backslash ( \ ) as \\
		 */
		StringBuffer buffer = new StringBuffer( strData );

		for ( int i=0; i<buffer.length( ); i++ ) {
			if ( buffer.charAt( i ) == '\'' || buffer.charAt( i ) == '\\' ) {

				buffer.insert( i, '\\' );
				i++;
			}
		}
		return buffer.toString( );
	}

	/** Replace special characters in the string to valid html format.
	 * apostrophe ( ' ) and quote (") are escaped using the HTML codes
	 */
	public static String formatForHTML( String strData  ) {

		if ( strData == null || strData.trim( ).length( )==0 ) {
			return strData;
		}

		StringBuffer buffer = new StringBuffer( strData );

		for ( int i=0; i<buffer.length( ); i++ ) {

			if ( buffer.charAt( i ) == '\'' ) {
				buffer.deleteCharAt( i );
				buffer.insert( i, "&#39;" );
				i++;
			} else if ( buffer.charAt( i ) == '"' ) {
				buffer.deleteCharAt( i );
				buffer.insert( i, "&quot;" );
				i++;
			}
		}
		return buffer.toString( );
	}


	/** Replace special characters in the string to valid database format.
	 * apostrophe ( ' ) is escaped.
	 */
	public static String formatStringForDB( String strData  ) {

		if ( strData == null  || strData.trim( ).length( )==0  ) {
			return strData;
		}

		StringBuffer buffer = new StringBuffer( strData );
		for ( int i=0;i<buffer.length( );i++ ) {
			if ( buffer.charAt( i ) == '\'' ) {

				buffer.insert( i, '\'' );
				i++;
			}
		}
		return buffer.toString( );
	}

}
