/*
 * Static helpers for HTTP replies: one drains a response entity into text line by line, one pulls
 * out the text between the first opening and closing tag of a given name, and one tests whether a
 * string's bytes decode as US-ASCII. They share no state apart from the fixed reader buffer size.
 */
package cc.quarovo.tdfutures.Services;

import cc.quarovo.tdfutures.Framework.UniqueItem.TDFutureLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

/*
 Some HTTP Response Code:
	100 Informational: Request received, continuing process
	200 Success: The action was successfully received, understood, and accepted 
	300 Redirection: Further action must be taken in order to complete the request
	400 Client Error: The request contains bad syntax or cannot be fulfilled
	401 Unauthorized Error: Similar to 403 Forbidden 
	500 Server Error:The server failed to fulfill an apparently valid request.
*/

public class CommunicTools {
	/**
	 * Character buffer size for the BufferedReader, 32768 chars.
	 */
	private static int MAX_RD_BUFFER_SIZE = 1024*32;
	
	
	/**
	 * Calls the two-argument form without separators, so line breaks in the body are dropped and
	 * the lines run together.
	 */
	public static StringBuffer GetWebResponseInStringBuffer(HttpResponse iWebResponse)
	{
		return GetWebResponseInStringBuffer(iWebResponse,false);
	}
	
	
	/**
	 * Never returns null: a missing entity gives an empty buffer, and a read error is logged and
	 * returns whatever lines were read before it.
	 */
	public static StringBuffer GetWebResponseInStringBuffer(HttpResponse iWebResponse,boolean insertLineSparator)
	{
		BufferedReader bufferReader = null;
		InputStreamReader streamReader = null;
		StringBuffer contentString = new StringBuffer("");		
		

		
	   try {
		   HttpEntity entity = iWebResponse.getEntity();
		   if (entity == null)
			   return contentString;
		   // The charset comes from the entity's content type; when that names none, the reader
		   // falls back to the platform default charset.
		   String charSet = EntityUtils.getContentCharSet(entity);
		   streamReader = (charSet != null) ? new InputStreamReader(entity.getContent(), charSet)
				   : new InputStreamReader(entity.getContent());

		   bufferReader =new BufferedReader(streamReader,MAX_RD_BUFFER_SIZE);
	       
	       String readLine;
	       // readLine strips each terminator, so when separators are requested one is appended
	       // after every line, including the last; "a\nb" becomes "a" + sep + "b" + sep.
	       while ((readLine = bufferReader.readLine()) != null) 
	       {
	    	   contentString.append(readLine);
	    	   if (insertLineSparator)
	    		   contentString.append(System.getProperty("line.separator"));
	       }
	     
	   } catch (IllegalStateException e) {
		   e.printStackTrace();
		   TDFutureLog.e("CommunicTools", "GetWebResponseInStringBuffer=>Open Fail: " + e.toString());				
	   } catch (IOException e) {
		   e.printStackTrace();
		   TDFutureLog.e("CommunicTools", "GetWebResponseInStringBuffer=>Open Fail: " + e.toString());		 
	   }finally{
		   // Closing the buffered reader also closes the stream reader it wraps; a close failure
		   // is only logged and leaves the returned buffer as it is.
		   try {
			   if (bufferReader != null)
				   bufferReader.close();
			   if (streamReader != null)
				   streamReader.close();
			   
		   } catch (IOException e) {
			   e.printStackTrace();
			   TDFutureLog.e("CommunicTools", "GetWebResponseInStringBuffer=>Close Fail: " + e.toString());	
		   }
	   }
	    return contentString;
	}
	
	/**
	 * Searches for the first opening tag and the first closing tag independently. For "<p>42</p>"
	 * and tag "p", start is 0, offset 3 and end 5, so "42" comes back. Tags written with
	 * attributes are not matched.
	 */
	public static String FindXMLStringContent(StringBuffer iContentString, String iTag)
	{
		String header = "<" + iTag + ">";
		String ender = "</" + iTag + ">";
		
		int offset = header.length();
		
		int trackStart = iContentString.indexOf(header) ;
		int trackEnd = iContentString.indexOf(ender);

		
		// Returns empty when either tag is missing or the first close comes before the first open,
		// as in "</p><p>x</p>"; "<p></p>" also yields "", so callers cannot tell an empty element
		// from a missing one.
		if (trackStart >= 0 && trackEnd > trackStart)
		{
			return iContentString.substring(trackStart+offset, trackEnd);	
		}
			
		
		return "";
		
	}	

	
	/**
	 * null and empty strings count as not ASCII.
	 */
	public static boolean isASCIIString(String iInputString)
	{
		if (iInputString == null || iInputString.length() == 0)
			return false;
		
		// getBytes uses the platform default charset, so the outcome depends on that encoding; the
		// new decoder reports malformed input, so any byte at or above 0x80 throws and gives
		// false.
		byte[] bytedata = iInputString.getBytes();
		Charset charset = Charset.forName("US-ASCII");
		CharsetDecoder decoder = charset.newDecoder();
		try {
			CharBuffer r = decoder.decode(ByteBuffer.wrap(bytedata));
			r.toString();
		} catch (CharacterCodingException e) {
			return false;
		}
		
		return true;
		
	}
	
	
}
