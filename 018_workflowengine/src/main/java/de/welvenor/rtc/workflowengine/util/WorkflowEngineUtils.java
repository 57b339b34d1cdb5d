package de.welvenor.rtc.workflowengine.util;

import com.ibm.team.repository.common.util.Base64;

import de.welvenor.rtc.workflowengine.facade.common.WorkflowEngineException;
import de.welvenor.rtc.workflowengine.operations.common.constants.WorkflowOperationType;

import java.io.BufferedReader;
import java.io.StringReader;
import java.nio.charset.Charset;

import javax.annotation.CheckForNull;

/**
 * Helper methods libary class for Stages RTC Workflow Engine
 */
public class WorkflowEngineUtils
{

	public static final Charset CHARSET_UTF8 = Charset.forName( "UTF-8" );

	/**
	 * Decodes & trims the server-side script content string
	 * 
	 * @param base64EncodedScript
	 * @return Decoded & Trimmed script or null
	 */
	@CheckForNull
	public static String decodeScript( @CheckForNull final String base64EncodedScript )
	{
		// A null or whitespace-only input both yield null.
		final String trimmedEncodedScript = trim( base64EncodedScript );

		if ( trimmedEncodedScript == null )
		{
			return null;
		}

		// The encoded text and the decoded bytes are both handled as UTF-8. Whitespace-only
		// decoded content also ends as null.
		final String decodedScript = new String( Base64.decode( trimmedEncodedScript.getBytes( CHARSET_UTF8 ) ),
				CHARSET_UTF8 );

		return trim( decodedScript );
	}

	/**
	 * Null never runs and SCRIPT_EXECUTION always runs. Otherwise only the leading comment header
	 * is scanned, and the script runs if a header line contains the type's identifier.
	 */
	public static boolean isScriptValidForOperation( WorkflowOperationType type, @CheckForNull String script )
	{
		if ( script == null ) return false;

		//Scripts from the server are always executed
		if ( WorkflowOperationType.SCRIPT_EXECUTION == type ) return true;

		try
		{
			final BufferedReader reader = new BufferedReader( new StringReader( script ) );
			boolean hasOperationInHeader = false;
			String line;
			boolean isMultiLineComment = false;
			boolean isSingleLineComment = false;

			while ( ( line = reader.readLine() ) != null )
			{
				// Strips outer whitespace so that indented comment markers are still recognised.
				line = line.replaceAll( "(^\\s+|\\s+$)", "" );

				//Ignore empty lines
				if ( line.isEmpty() ) continue;

				if ( line.startsWith( "//" ) ) isSingleLineComment = true;
				if ( line.startsWith( "/*" ) ) isMultiLineComment = true;

				//End at first non-comment line
				if ( !isSingleLineComment && !isMultiLineComment )
				{
					if ( !hasOperationInHeader && WorkflowOperationType.SAVE_WORKITEM_FOLLOWUP == type )
					{
						//Execute in case that there is no wf operation on the first non-comment line
						return true;
					}
					return false;
				}

				//compare all operation identifiers with the Work Item enactment script
				for ( final WorkflowOperationType operationType : WorkflowOperationType.values() )
				{
					// This is a substring match. An identifier of another type still sets the
					// flag, which then blocks the follow-up default.
					if ( line.contains( operationType.getIdentifier() ) )
					{
						hasOperationInHeader = true;

						if ( operationType == type )
						{
							return true;
						}
					}
				}

				isSingleLineComment = false;
				// The closing line of a block comment is scanned before the flag is cleared.
				if ( line.endsWith( "*/" ) ) isMultiLineComment = false;

			}

		} catch ( Exception e )
		{
			throw new WorkflowEngineException( "Failed to parse Stages enactment script!", e );
		}

		// Reached when the script holds only comments or blank lines, even for
		// SAVE_WORKITEM_FOLLOWUP.
		return false;
	}

	/**
	 * Trims the given string
	 * 
	 * @param string
	 * @return Trimmed string or null if the trimmed string is empty or null
	 */
	public static String trim( @CheckForNull final String string )
	{
		if ( string == null )
		{
			return null;
		}

		// \s matches only ASCII whitespace here.
		final String trimmedString = string.replaceAll( "(^\\s+|\\s+$)", "" );

		if ( trimmedString.isEmpty() )
		{
			return null;
		}

		return trimmedString;
	}

	public static boolean useTransactions()
	{
		final String disableTransactionsValue = System.getProperty( "de.welvenor.stages.rtc.config.disableTransactions" );
	
		// Any value other than "true" in any case, including an unset property, keeps transactions
		// enabled.
		return !"true".equalsIgnoreCase( disableTransactionsValue );
	}

	private WorkflowEngineUtils()
	{
		//Private constructor
	}
}
