/*
 * Static string and number helpers for displaying market data: reading a stream into text, padding
 * and centering, turning numeric strings into short fixed-width forms with signs, percent signs
 * and K/M/B suffixes, cutting digits by string slicing, pulling tagged values into maps, and
 * escaping text for HTML line breaks and URLs. Most round-down helpers share one path: a sign is
 * read from the first character, the digits are cut by roundDownFormatToNCharsRule or
 * roundDownFormatToAutoCharsRule, and the sign or suffix is put back by the formatNumberBy*
 * callers. Several static NumberFormat fields are reconfigured on each call, so a setting such as
 * grouping turned off by formatToDp stays in effect for later callers.
 */
package cc.quarovo.tdfutures;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StringUtils 
{
	public static final String EN_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
	/**
	 * Sign prefixes used by formatToFiveCharsRule: F for negative values, Z for zero and positive
	 * values.
	 */
	public static final String F="-";
	/**
	 * Target width for prices: fraction digits = 5 - index of '.' - 1. For "12.3456" the point is
	 * at index 2, so 2 digits are kept and it prints "12.35".
	 */
	public static final int TOTAL_LENGTH_ON_STOCKPRICE=5;
	public static final String  Z = "+";

	/**
	 * Shared by FormatNumber, FormatNumberOnTurnOverOrShareTraded, formatToDp and
	 * formatToEitherDp. Each sets its fraction digits before formatting. Grouping keeps the
	 * default locale setting until formatToDp or formatToEitherDp turns it off, and it then stays
	 * off.
	 */
	private static NumberFormat _formaterOnSacle = DecimalFormat.getInstance();
	
	/**
	 * Placeholder that replaceAllCtLfWithBR swaps in for '$' and swaps back afterwards.
	 */
	private static String DOLLAR_REPLACEMENT="zzzdollarzzz";

	/**
	 * Placeholder for '\' in replaceAllCtLfWithBR. The same text followed by "n" also marks a line
	 * break, so a literal backslash followed by 'n' or 'r' in the input also ends up as "<br>".
	 */
	public static String SLASH_REPLACEMENT="zzzslashzzz";

	/**
	 * Formatters fixed at 0 to 4 fraction digits, reconfigured at the start of each call to
	 * formatToSixCharsRuleWithoutSign and formatToFiveCharsRuleWithoutSign.
	 */
	private static NumberFormat formaterOnSacle0 = DecimalFormat.getInstance();
	private static NumberFormat formaterOnSacle1 = DecimalFormat.getInstance();
	private static NumberFormat formaterOnSacle2 = DecimalFormat.getInstance();
	private static NumberFormat formaterOnSacle3 = DecimalFormat.getInstance();
	private static NumberFormat formaterOnSacle4 = DecimalFormat.getInstance();
	
	public static String inputStreamToString(InputStream is) throws IOException
	{
		// Decodes with the platform default charset.
		BufferedReader br = new BufferedReader(new InputStreamReader(is));
		
		String line = null;
		
		StringBuilder sb = new StringBuilder();
		
        try
        {
            while((line=br.readLine())!=null)
            {
            	// Every line, including the last, gets "\n", so "\r\n" endings come out as "\n"
            	// and non-empty input always ends with a newline.
            	sb.append(line + "\n");
            }
        }
        finally
        {
            // Closing the reader also closes the caller's stream, even when a read throws.
            br.close();
        }
		
		return sb.toString();
	}
	
	/**
	 * Adds prefix and suffix only where source lacks them: ("path","/","/") gives "/path/", and
	 * "/path/" comes back unchanged. A null source gives prefix plus suffix.
	 */
	public static String formatString(String source, String prefix, String suffix)
	{
		StringBuffer resultBuffer = new StringBuffer();
		
		if(prefix != null)
		{
			if(source == null || source.indexOf(prefix) != 0)
			{
				resultBuffer.append(prefix);
			}
		}
			
		if(source != null)
		{
			resultBuffer.append(source);
		}
		
		if(suffix != null)
		{
			if(source == null || !source.endsWith(suffix))
			{
				resultBuffer.append(suffix);
			}
		}
		
		return resultBuffer.toString();
	}
	
	/** 
	 * function <code>join</code> 将集合中的元素按照其toString()结果以参数delimiter指定的分隔符进行分隔
     * 
     * @param items
     *            将要链接的集合
     * @param delimiter
     *            指定的分隔符
     * @return 如果items含有一个或多个元素,分割后的result形如： element1DELIM
     *         element2DELIM........DELIMelementN；否则为""
     */
    public static String join(Collection<?> items, String delimiter) {
        if (items == null || items.isEmpty()) {
            return "";
        }
        Iterator<?> iter = items.iterator();
        // The first element is taken separately so delimiters go only between elements. A null
        // first element throws on toString, while later nulls are appended as "null".
        StringBuilder buffer = new StringBuilder(iter.next().toString());
        while (iter.hasNext()) {
            buffer.append(delimiter);
            buffer.append(iter.next());
        }
        return buffer.toString();
    }
	
	/**
	 * Dispatches on type. Blank input gives "0.00%" or "0.000". Unparsable input is returned as
	 * is, except for NETPERCENTAGE, which keeps "0.00%". A type not handled below returns null.
	 */
	static public String   FormatNumber(ITDLNumber type, String source )
	{
		String       result        = null;
	
		if(source==null || source.equals(""))
		{
			return  (type==ITDLNumber.NETPERCENTAGE) ? "0.00%" : "0.000";
		}
	
		if(type == ITDLNumber.LOTSIZE || type == ITDLNumber.TURNOVER ) 
		{
			try
			{
				// "NaN" parses but matches none of the ranges below, so result stays null.
				double value = Double.parseDouble(source);
				
				 _formaterOnSacle.setMaximumFractionDigits(1);
				 _formaterOnSacle.setMinimumFractionDigits(1);
				
				// Input is read as thousands, with one decimal: 850 gives "850.0K", 2500 gives
				// "2.5M", 3200000 gives "3.2B".
				if ( value < 1000.0   )
					result    = new StringBuffer( _formaterOnSacle.format(value) ).append("K").toString();
				else if (value>=1000.0 && value < 1000000.0)  
					result  = new StringBuffer(  _formaterOnSacle.format( value/1000.0) ).append("M").toString();
				else if( value>=1000000.0) 
					result  = new StringBuffer(  _formaterOnSacle.format( value/1000000.0) ).append("B").toString();
			}
			catch(NumberFormatException nfe)
			{
				result=source;
			}
		}
		else if(type == ITDLNumber.STOCKPRICE) 
		{
			try
			{
				double price=Double.parseDouble(source);
				
				// Prices of 1000 or more are returned as given, with no reformatting.
				if(price >= 1000) 
					return 	source;
				
				// With no '.', intLen is -1 and five decimals are used, so "12" becomes
				// "12.00000".
				int intLen=source.indexOf(".");
				
				int decimalLen = (TOTAL_LENGTH_ON_STOCKPRICE)-intLen-1;
				
				 _formaterOnSacle.setMaximumFractionDigits(decimalLen);
				 _formaterOnSacle.setMinimumFractionDigits(decimalLen);
				
				result = _formaterOnSacle.format(price);
			}
			catch(NumberFormatException nfe)
			{
				result=source;
			}
		}
		else if (type == ITDLNumber.HIGHTLOW)
		{
			try
			{
				double price = Double.parseDouble(source);
				
				// Same width rule as STOCKPRICE. A value within 0.000001 of zero is shown as
				// "---".
				if(price >= 1000) 
					return 	source;
				else if ( Math.abs(price) <= 0.000001 ) 
					return 	"---";
				
				int intLen=source.indexOf(".");
				
				int decimalLen = (TOTAL_LENGTH_ON_STOCKPRICE)-intLen-1;
				
				_formaterOnSacle.setMaximumFractionDigits(decimalLen);
				_formaterOnSacle.setMinimumFractionDigits(decimalLen);
				
				result = _formaterOnSacle.format(price);
			}
			catch(NumberFormatException nfe)
			{
				result=source;
			}
			
		}
		else if(type == ITDLNumber.NET) 		
		{
			try
			{
				double net = Double.parseDouble(source);
				
				int intLen=source.indexOf(".");
				
				// Positive values get '+' and the price rule: "1.234" gives "+1.23". For negatives
				// the '-' is counted in intLen, and one more decimal is allowed: "-1.234" gives
				// "-1.234".
				if ( (source.indexOf("-")) < 0)
				{
					int decimalLen = (TOTAL_LENGTH_ON_STOCKPRICE)-intLen-1;
				
					_formaterOnSacle.setMaximumFractionDigits(decimalLen);
					_formaterOnSacle.setMinimumFractionDigits(decimalLen);
					result =  new  StringBuffer("+").append(_formaterOnSacle.format(net)).toString();
				}
				else
				{
					int decimalLen = TOTAL_LENGTH_ON_STOCKPRICE-intLen;
					
					_formaterOnSacle.setMaximumFractionDigits(decimalLen);
					_formaterOnSacle.setMinimumFractionDigits(decimalLen);
					result = _formaterOnSacle.format(net);
					
				}
			}
			catch(NumberFormatException nfe)
			{
				result=source;
			}
		}
		else if(type == ITDLNumber.NETPERCENTAGE) 
		{
			// Stays as the result when parsing fails. The input is already a percent value: "1.5"
			// gives "+1.50%" and "-0.3" gives "-0.30%".
			result = "0.00%";
		
			try
			{
				double netPercentage = Double.parseDouble(source);
				
				_formaterOnSacle.setMaximumFractionDigits(2);
				_formaterOnSacle.setMinimumFractionDigits(2);

				if((source.indexOf("-")) < 0)
				{
					result = new StringBuffer("+").append(_formaterOnSacle.format(netPercentage)).append("%").toString();
				}
				else
				{
					result = new StringBuffer(_formaterOnSacle.format(netPercentage)).append("%").toString();
				}
			}
			catch(NumberFormatException nfe)
			{
			}
		}
	
		return result;
	}
	
	/**
	 * Pads or cuts the fraction to n digits by string work, with no rounding. For "3.14159" with
	 * n=4, pix=1 and index=5>4, so it returns "3.1415". "3.1" becomes "3.1000". With no point,
	 * exactly four zeros are added whatever n is. A null source throws.
	 */
	public static  String  FormatNumberToFour(String source,int n)
	{
		if("--".equals(source))
		{
			return source;
		}
		int size = source.length();
		int pix = source.indexOf(".");
		int index = size-1 -pix;
		if(pix==-1)
		 return    source+".0000";
		if(index==n)
		return	source;
		if(index>n){
			return source.substring(0, pix+n+1);
		}
		else
		{ String tmp ="";
		for(int i=0;i<n-index;i++)
		{
			tmp+="0";
		}
			return source+tmp;
		}
		
	}

	/**
	 * Input is in thousands and is multiplied by 1000 first: "0.5" gives 500, shown as "500.0"
	 * with no suffix, and "2.5" gives 2500, shown as "2.5K". Null or empty input returns null.
	 */
	public static String FormatNumberOnTurnOverOrShareTraded(String source)
	{
		String result = null;
	
		if(source==null || source.equals(""))
	     return  result;
		_formaterOnSacle.setMaximumFractionDigits(1);
		_formaterOnSacle.setMinimumFractionDigits(1);
		
		try
		{
			double value = Double.parseDouble(source);
			
			value *= 1000.0;
		
			if (value < 1000.0)
			{
				result =  _formaterOnSacle.format(value).toString();
			}
			else if (value >= 1000.0 && value < 1000000.0) 
			{
				result  = new StringBuffer(  _formaterOnSacle.format( value/1000.0) ).append("K").toString();
			}
			else if (value >= 1000000.0 && value < 1000000000.0) 
			{
				result  = new StringBuffer(  _formaterOnSacle.format( value/1000000.0) ).append("M").toString();
			}
			else
			{
				result  = new StringBuffer(  _formaterOnSacle.format( value/1000000000.0) ).append("B").toString();
			}			
		}
		catch(NumberFormatException nfe)
		{
			// if it cannot become the double type, it will return null.
		}
				
		return result;
	}
	
	/**
	 * Odd padding goes to the right: length 3 and total 6 give 1 fill on the left and 2 on the
	 * right. Each fill adds the whole fillChar string, so a longer fillChar overshoots
	 * totalLength. Null gives "".
	 */
	public static String centerStringWithStaticLength(String source, String fillChar, int totalLength)
	{
		StringBuffer result = new StringBuffer(source == null ? "" : source);
		
		if(source != null)
		{			
			if(source.length() < totalLength)
			{
				int fillLength = totalLength - source.length();
				
				int fillLeft = fillLength / 2;
				
				int fillRight = fillLength - fillLeft;
				
				for(int index = 0; index < fillLeft; ++index)
				{
					result.insert(0, fillChar);
				}
				
				for(int index = 0; index < fillRight; ++index)
				{
					result.append(fillChar);
				}
			}
		}
		
		return result.toString();
	}
	
	/**
	 * Pads one side only; a source already at or past totalLength is returned uncut. Null gives
	 * "".
	 */
	public static String fillStringToStaticLength(String source, String fillChar, int totalLength, boolean isFillLeft)
	{
		StringBuffer result = new StringBuffer();
		
		if(source != null)
		{	
			if(source.length() < totalLength)
			{
				result.append(source);
				
				int fillLength = totalLength - source.length();
				
				int fillLeft = isFillLeft ? fillLength : 0;
				
				int fillRight = isFillLeft ? 0 : fillLength;
				
				for(int index = 0; index < fillLeft; ++index)
				{
					result.insert(0, fillChar);
				}
				
				for(int index = 0; index < fillRight; ++index)
				{
					result.append(fillChar);
				}
			}
			else
			{
				result.append(source);
			}
		}
		
		return result.toString();
	}

	public static String quoStr(String source)
	{
		StringBuffer tmp=new StringBuffer();

		tmp.append("\"");
		tmp.append((source==null) ? "" : source);
		tmp.append("\"");
		
		return tmp.toString();
	}

	/**
	 * Turns grouping off on the shared formatter, and it stays off for later callers: (1234.5, 2)
	 * gives "1234.50".
	 */
	public static String formatToDp(double dvalue, int dp)
	{
		_formaterOnSacle.setGroupingUsed(false);
		_formaterOnSacle.setMaximumFractionDigits(dp);
		_formaterOnSacle.setMinimumFractionDigits(dp);

		return  _formaterOnSacle.format(dvalue);
	}

	public static String formatToDp(String source, int dp)
	{
		String result = "";
		
		try
		{
			// A null source throws NullPointerException, which the catch also turns into "".
			double dvalue = Double.parseDouble(source);
			result = formatToDp(dvalue, dp);
		}
		catch(Exception e)
		{
			// if it cannot become the double type, it will return an empty string.
		}
		
		return  result;
	}
	
	/**
	 * dp1 applies strictly between the limits, and dp2 applies at or beyond them. With limits 0
	 * and 10, dp1=3 and dp2=1, 5 gives "5.000" and 10 gives "10.0".
	 */
	public static String formatToEitherDp(double dvalue, double lowerLimit, double upperLimit, int dp1, int dp2)
	{
		_formaterOnSacle.setGroupingUsed(false);
		
		if(dvalue <= lowerLimit || dvalue >= upperLimit)
		{
			_formaterOnSacle.setMaximumFractionDigits(dp2);
			_formaterOnSacle.setMinimumFractionDigits(dp2);
		}
		else
		{
			_formaterOnSacle.setMaximumFractionDigits(dp1);
			_formaterOnSacle.setMinimumFractionDigits(dp1);
		}
		
		return _formaterOnSacle.format(dvalue);
	}
	
	public static String formatToEitherDp(String source, double lowerLimit, double upperLimit, int dp1, int dp2)
	{
		String result = "";
		
		try
		{
			double dvalue = Double.parseDouble(source);
			
			result = formatToEitherDp(dvalue, lowerLimit, upperLimit, dp1, dp2);
		}
		catch(Exception e)
		{
			// if it cannot become the double type, it will return an empty string.
		}
		
		return result;
	}
	
	public static String formatToFiveCharsRule(String source)
	{
		String result = null;
		
 	    // Local formatters that shadow the static fields of the same names, so this method neither
 	    // reads nor changes the shared ones.
 	    NumberFormat	formaterOnSacle0 = DecimalFormat.getInstance();
 	    NumberFormat	formaterOnSacle1 = DecimalFormat.getInstance();
 	    NumberFormat	formaterOnSacle2 = DecimalFormat.getInstance();

 	    formaterOnSacle0.setGroupingUsed(false);
 	    formaterOnSacle1.setGroupingUsed(false);
 	    formaterOnSacle2.setGroupingUsed(false);
 	    
 	    formaterOnSacle0.setMaximumFractionDigits(0);
 	    formaterOnSacle0.setMinimumFractionDigits(0);
 	    formaterOnSacle1.setMaximumFractionDigits(1);
 	    formaterOnSacle1.setMinimumFractionDigits(1);
 	    formaterOnSacle2.setMaximumFractionDigits(2);
 	    formaterOnSacle2.setMinimumFractionDigits(2);

 	    
		try
		{		    
			double dvalue = Double.parseDouble(source);
				
			boolean negative;
			  if (dvalue==0.0) {
			  	    negative = false;
			  	    // -0.0 equals 0.0, so this also clears a negative zero and keeps a minus out
			  	    // of the output.
			  	    dvalue = 0.0;
			  } else if (dvalue<0.0) {
			  	    negative = true;
			  	    dvalue *= -1.0;
			  } else {
			  	    negative = false;
			  }

			  	if (dvalue>=100.0) {
				  result = formaterOnSacle0.format(dvalue);
				} else if (dvalue>=10.0 && dvalue<=99.9999) {
					result = formaterOnSacle1.format(dvalue);
				} else if (dvalue>=0.0 && dvalue<=9.9999) {
					result = formaterOnSacle2.format(dvalue);
					// Rounding can grow the width: 9.996 gives "10.00", five characters, so one
					// decimal is used instead, giving "10.0".
					if (result.length()==5) {
						result = formaterOnSacle1.format(dvalue);
					}
				} 
		   
				// A one-decimal result rounded up to "100.0" (from 99.96) loses its ".0" and
				// becomes "100".
				if (result.endsWith(".0") && (result.length()==5) ) {
			  	      result = result.substring(0, result.length() - 2);
				} 

			  	// Magnitude was formatted, and the sign is re-added: -5.5 gives "-5.50" and 0
			  	// gives "+0.00". Null or unparsable input gives "" through the catch.
			  	if (dvalue==0.0) {
			  	      result = Z + result;
				} else if (negative) {
			  	      result = F + result;
				} else {
			  	      result = Z + result;
				}
				  
		}
		catch(Exception e)
		{		
			result ="";
		}
			
		return result;
	}


    /**
     * Picks decimals by magnitude to fill about six characters: 1234.56 gives "1234.6", 123.456
     * gives "123.46" and 1.23456 gives "1.2346". A value rounded up to "10000.0" (from 9999.96) is
     * cut to "10000".
     */
    public static String formatToSixCharsRuleWithoutSign(String source)
	{
		String result = null;

 	    formaterOnSacle0.setGroupingUsed(false);
 	    formaterOnSacle1.setGroupingUsed(false);
 	    formaterOnSacle2.setGroupingUsed(false);
 	    formaterOnSacle3.setGroupingUsed(false);
 	    formaterOnSacle4.setGroupingUsed(false);
 	    formaterOnSacle0.setMaximumFractionDigits(0);
 	    formaterOnSacle0.setMinimumFractionDigits(0);
 	    formaterOnSacle1.setMaximumFractionDigits(1);
 	    formaterOnSacle1.setMinimumFractionDigits(1);
 	    formaterOnSacle2.setMaximumFractionDigits(2);
 	    formaterOnSacle2.setMinimumFractionDigits(2);
 	    formaterOnSacle3.setMaximumFractionDigits(3);
 	    formaterOnSacle3.setMinimumFractionDigits(3);
 	    formaterOnSacle4.setMaximumFractionDigits(4);
 	    formaterOnSacle4.setMinimumFractionDigits(4);

 		try
		{		    
			double dvalue = Double.parseDouble(source);
			  	if (dvalue>=10000.0) {
			  		result = formaterOnSacle0.format(dvalue);
				} else if (dvalue>=1000.0 && dvalue<=9999.9999) {
					result = formaterOnSacle1.format(dvalue);
				} else if (dvalue>=100.0 && dvalue<=999.9999) {
					result = formaterOnSacle2.format(dvalue);	
				} else if (dvalue>=10.0 && dvalue<=99.9999) {
					result = formaterOnSacle3.format(dvalue);
				} else if (dvalue>=0.0 && dvalue<=9.9999) {
					result = formaterOnSacle4.format(dvalue);	
				} 
			  	if (result.endsWith(".0") && (result.length()==7) ) {
		  	   	      result = result.substring(0, result.length() - 2);
				} 
		}
		catch(Exception e)
		{		
			result ="";
		}
			
		return result;
	}


    /**
     * Each suffix is encoded with the platform default charset, and only its first byte is
     * checked. A byte above 128 is counted, so in a multibyte charset such as UTF-8 any non-ASCII
     * character returns true. An empty string gives false, and null throws.
     */
    public static boolean isChineseCharacterExist(String source)
	{
		boolean result = false;
		
		int stringLength = source.length();
		
		byte[] b;
		
		for(int index = 0; index < stringLength; ++index)
		{
			b = source.substring(index).getBytes();
			
			if((b[0] & 0x000000ff) > 128)
			{
				result = true;
				
				break;
			}
		}
		
		return  result;
	}
	
	/**
	 * Reads the whole stream, then handles keys split on an ASCII or full-width comma without
	 * trimming. For each key, the text between the first "<key>" and the first "</key>" is stored:
	 * "<a>1</a><b>2</b>" with "a,b" gives {a=1, b=2}. Missing or reversed tags skip that key. Any
	 * exception returns the map as built so far.
	 */
	public static Map<String, String> streamToMap(InputStream is, String keyEntry)
	{
		HashMap<String,String> 
					map             = new HashMap<String,String>();
		try
		{
			String                sourceContent=inputStreamToString(is);
			String[]			entrySet=keyEntry.split("[,，]");
			
			for(String key:entrySet)
			{
				String			tagBegin="<"+key+">";
				String			tagEnd="</"+key+">";
				int				start=sourceContent.indexOf(tagBegin);
				int				end=sourceContent.indexOf(tagEnd);
				
				if(start>=0 && end>=0 && end>start)
				{
					map.put(key, sourceContent.substring(tagBegin.length()+start, end));
				}
			}
		}
		catch(Exception e){}
		
		return map;
	}
	
	/**
	 * Same extraction as streamToMap on a string. A null content or key list throws inside the try
	 * and yields an empty map.
	 */
	public static Map<String, String> stringToMap(String sourceContent, String keyEntry)
	{
		HashMap<String,String> 
					map             = new HashMap<String,String>();
		try
		{
			String[]			entrySet=keyEntry.split("[,，]");
			
			for(String key:entrySet)
			{
				String			tagBegin="<"+key+">";
				String			tagEnd="</"+key+">";
				int				start=sourceContent.indexOf(tagBegin);
				int				end=sourceContent.indexOf(tagEnd);
				
				if(start>=0 && end>=0 && end>start)
				{
					map.put(key, sourceContent.substring(tagBegin.length()+start, end));
				}
			}
		}
		catch(Exception e){}
		
		return map;
	}
	
	/**
	 * Chooses decimals by magnitude, then drops zeros at the end of the fraction: "12.500" gives
	 * "12.50" and then "12.5". "5" gives "5.000", then "5.", and then "5.0". "0" ends as "0".
	 */
	public static String formatToFiveCharsRuleWithoutSign(String source)
	{
		String result = null;

 	    formaterOnSacle0.setGroupingUsed(false);
 	    formaterOnSacle1.setGroupingUsed(false);
 	    formaterOnSacle2.setGroupingUsed(false);
 	    formaterOnSacle3.setGroupingUsed(false);
 	    formaterOnSacle0.setMaximumFractionDigits(0);
 	    formaterOnSacle0.setMinimumFractionDigits(0);
 	    formaterOnSacle1.setMaximumFractionDigits(1);
 	    formaterOnSacle1.setMinimumFractionDigits(1);
 	    formaterOnSacle2.setMaximumFractionDigits(2);
 	    formaterOnSacle2.setMinimumFractionDigits(2);
 	    formaterOnSacle3.setMaximumFractionDigits(3);
 	    formaterOnSacle3.setMinimumFractionDigits(3);

        
 		try
		{		    
			double dvalue = Double.parseDouble(source);
			
			  	if (dvalue>=1000.0) {
			  		result = formaterOnSacle0.format(dvalue);
				} else if (dvalue>=100.0 && dvalue<=999.9999) {
					result = formaterOnSacle1.format(dvalue);
				} else if (dvalue>=10.0 && dvalue<=99.9999) {
					result = formaterOnSacle2.format(dvalue);	
				} else if (dvalue>=0.0 && dvalue<=9.9999) {
					result = formaterOnSacle3.format(dvalue);
				} 
			  	
			  	// A value rounded up to "1000.0" (from 999.96) is cut to "1000", so no fraction is
			  	// left to strip below.
			  	if (result.endsWith(".0") && (result.length()==6) ) {
		  	   	      result = result.substring(0, result.length() - 2);
				}
			  	
			  	if(result.indexOf(".") != -1)
			  	{
			  		// strip trailing zeros of the fraction part
			  		while(result.lastIndexOf("0") == result.length() - 1)
			  		{
			  			result = result.substring(0, result.length() - 1);
			  		}
			  		
			  		if(result.lastIndexOf(".") == result.length() - 1)
			  		{
			  			if(result.equals("0."))
			  			{
			  				result = "0";
			  			}
			  			else
			  			{
			  				result = result + "0";
			  			}
			  		}
			  	}			  	
		}
		catch(Exception e)
		{		
			result ="";
		}
			
		return result;
	}

	/**
	 * Formats one extra digit and then drops the last character: (1.236, 2) gives "1.236" and then
	 * "1.23". The extra digit is still rounded by nf. With 0 digits the point remains, as in "1.".
	 * A passed-in nf keeps the changed settings.
	 */
	public static String formatNumberByUsingTruncate(NumberFormat nf, double value, int fractionDigits){
		
	    if(nf==null) nf = NumberFormat.getInstance();
		nf.setGroupingUsed(false);
 	    nf.setMaximumFractionDigits(fractionDigits+1);
 	    nf.setMinimumFractionDigits(fractionDigits+1);
 	   
 	   return nf.format(value).substring(0,nf.format(value).length()-1);
	}
	
	/**
	 * Sign is taken from the first character. The digits are cut to four characters, and values of
	 * 10 or more lose their fraction: "+12.345" gives "12.3", then "12", then "+12". "-1.2345"
	 * gives "-1.23". Any exception, including a non-numeric cut result, gives "--".
	 */
	public static String formatNumberByNetIndex(String tmp) {
		try {
		String pix = tmp.substring(0, 1);
		String  s=   roundDownFormatToNCharsRule(tmp,4);
		if(Double.parseDouble(s)>=10)
		{
			s= roundDownInteger( s );
		}
		String s1;
		if (!s.endsWith("-")) {
			if (!"-".equals(pix))
				pix = "+";
			s1 = pix + s;
		} else {
			s1 = "--";
		}
		return s1;
		}catch (Exception e) {
			return "--";
		}

	}

	/**
	 * Like formatNumberByNetIndex but keeps the fraction and has no catch. A null or empty
	 * argument throws.
	 */
	public static String formatNumberByNetWorldIndex(String tmp)
	{
		String pix=tmp.substring(0,1);
		String s = roundDownFormatToNCharsRule(tmp,4);
		String s1;
		if(!s.endsWith("-"))
		{
		if(!"-".equals(pix))
			pix = "+";
		s1 = pix+s;
		}
		else
		{
			s1="--";
		}
		return s1;
	}
	
	/**
	 * Five-character version: "-0.12345" gives "-0.123". Non-numeric text is passed through
	 * unchanged by the cutter and only gains a sign, so "abc" gives "+abc".
	 */
	public static String formatNumberByNet(String tmp) {
		
		if(tmp==null||tmp.length()<1){
			return "--";
		}
		String pix=tmp.substring(0,1);
		String s = roundDownFormatToFiveCharsRule(tmp);
		String s1;
		if(!s.endsWith("-"))
		{
		if(!"-".equals(pix))
			pix = "+";
		s1 = pix+s;
		}
		else
		{
			s1="--";
		}
		return s1;
	}


	/**
	 * Cuts to n characters and adds '%': ("2.5", 4) gives "+2.50%".
	 */
	public static String formatNumberByNetPerectage(String tmp,int n) {
		if(tmp==null||tmp.length()<1)
			return "--";
		String pix=tmp.substring(0,1);
		String s = roundDownFormatToNCharsRule(tmp,n);
		String s1;
		if(!s.endsWith("-"))
		{
		if(!"-".equals(pix))
			pix = "+";
		s1 = pix+s+"%";
		}
		else
		{
			s1="--";
		}
		return s1;
	}
	
	/**
	 * Input is in thousands. For 1500, String.valueOf(1.5) is "1.5", which pads to "1.50" with
	 * n=2, giving "1.50M". Unparsable input throws NumberFormatException.
	 */
	public static String formatNumberByTurnove(String tmp,int n){
		if(tmp==null||tmp.length()<1)
			return "--";
		Double  fieldValue = Double.parseDouble(tmp);
		if(fieldValue < 1000.0)
		{
			tmp =    roundDownFormatToAutoCharsRuleCutByIsAllZero(String.valueOf(fieldValue),n,false) ;
			tmp = tmp + "K";

		}else if(fieldValue >= 1000.0 && fieldValue < 1000000.0)
		{
			tmp =    roundDownFormatToAutoCharsRuleCutByIsAllZero(String.valueOf(fieldValue / 1000.0),n,false);
			tmp = tmp + "M";
		}

		else if(fieldValue >= 1000000.0)
		{
			tmp =    roundDownFormatToAutoCharsRuleCutByIsAllZero(String.valueOf(fieldValue / 1000000.0),n,false);
			tmp = tmp + "B";
		}
		return tmp;
	}


	
	/**
	 * Same scaling as formatNumberByTurnove, but for plain units: below 1000 there is no suffix,
	 * then K, M and B.
	 */
	public static String formatNumberByTurnove2(String tmp,int n){
		if(tmp==null||tmp.length()<1)
			return "--";
		Double  fieldValue = Double.parseDouble(tmp);
		if(fieldValue < 1000.0)
		{
			tmp =    roundDownFormatToAutoCharsRuleCutByIsAllZero(String.valueOf(fieldValue),n,false) ;
			
		}else if(fieldValue >= 1000.0 && fieldValue < 1000000.0)
		{
			tmp =    roundDownFormatToAutoCharsRuleCutByIsAllZero(String.valueOf(fieldValue / 1000.0),n,false) ;
			tmp = tmp + "K";
		}else if(fieldValue >= 1000000.0 && fieldValue < 1000000000.0)
		{
			tmp =    roundDownFormatToAutoCharsRuleCutByIsAllZero(String.valueOf(fieldValue / 1000000.0),n,false);
			tmp = tmp + "M";
		}
		
		else if(fieldValue >= 1000000000.0)
		{
			tmp =    roundDownFormatToAutoCharsRuleCutByIsAllZero(String.valueOf(fieldValue / 1000000000.0),n,false);
			tmp = tmp + "B";
		}
		return tmp;
	}                                                               

			
	public static String roundDownFormatToFiveCharsRule(String tmp) {
		return roundDownFormatToNCharsRule(tmp, 5);
	}

	public static String roundDownFormatToSixCharsRule(String tmp) {
		return roundDownFormatToNCharsRule(tmp, 6);
	}

	/**
	 * Keeps the first n characters of the unsigned string, drops a trailing '.', and never pads:
	 * ("123.456", 5) gives "123.4" and ("12", 5) gives "12". The sign is dropped, but unparsable
	 * input comes back whole.
	 */
	public static String roundDownFormatToNCharsRuleNotAddZero(String tmp,
			int n) {
		if (tmp == null || "".equals(tmp))
			return "";
		try {
			Double.parseDouble(tmp);
		} catch (NumberFormatException nfe) {
			return tmp;
		}
		String pix = tmp.substring(0, 1);
		if ("-".equals(pix) || "+".equals(pix)) {
			tmp = tmp.substring(1);
		}
		int index = tmp.indexOf(".");
		int l = tmp.length();
		if (n <= l) {
			tmp = tmp.substring(0, n);
			if (tmp.endsWith(".")) {
				tmp = tmp.substring(0, tmp.length() - 1);
			}

		}

		return tmp;
	}

	/**
	 * Cuts or pads the unsigned string to n characters, with no rounding. ("3.14159", 4) gives
	 * "3.14" and ("1234.5", 4) gives "1234". Integer digits are cut too, so ("12345", 4) gives
	 * "1234". Callers add the sign back.
	 */
	public static String roundDownFormatToNCharsRule(String tmp, int n) {
		if (tmp == null || "".equals(tmp))
			return "";
		try {
			Double.parseDouble(tmp);
		} catch (NumberFormatException nfe) {
			return tmp;
		}
		String pix = tmp.substring(0, 1);
		if ("-".equals(pix) || "+".equals(pix)) {
			tmp = tmp.substring(1);
		}
		int index = tmp.indexOf(".");
		int l = tmp.length();
		if (l >= n) {
			tmp = tmp.substring(0, n);
			if (tmp.endsWith(".")) {
				tmp = tmp.substring(0, tmp.length() - 1);
			}

		} else {
			// pad with zeros up to n characters, adding a decimal point if missing
			int c = n - l;
			if (index >= 0) {
				for (int i = 0; i < c; i++) {
					tmp += "0";
				}

			} else {
				// One slot goes to the new point: ("12", 5) gives "12.00". For ("123", 4) no room
				// is left for a point and a digit, so "123" is returned.
				c = c - 1;
				for (int i = 0; i < c; i++) {
					if (i == 0)
						tmp += ".";
					tmp += "0";
				}

			}
		}

		return tmp;
	}

	/**
	 * Never drops an all-zero fraction.
	 */
	public static String roundDownFormatToAutoCharsRule(String tmp, int n,boolean isAddZero) {
		return roundDownFormatToAutoCharsRule(tmp, n, isAddZero, false);
	}

	/**
	 * Always pads the fraction to n digits.
	 */
	public static String roundDownFormatToAutoCharsRuleCutByIsAllZero(String tmp, int n , boolean isAllZeroCut) {
		return roundDownFormatToAutoCharsRule(tmp, n, true, isAllZeroCut);
	}

	/**
	 * Pads, then drops a fraction that is exactly n zeros.
	 */
	public static String roundDownFormatToAutoCharsRuleCutAllZero(String tmp, int n) {
		return roundDownFormatToAutoCharsRule(tmp, n, true, true);
	}


	/**
	 * Keeps at most n fraction digits by cutting, with no rounding: ("3.14159", 2) gives "3.14".
	 * isAddZero pads, so ("2.5", 3) gives "2.500". isAllZeroCut turns "7.000" with n=2 into "7".
	 * The sign is removed.
	 */
	public static String roundDownFormatToAutoCharsRule(String tmp, int n,boolean isAddZero, boolean isAllZeroCut) {
		if (tmp == null || "".equals(tmp))
			return "";
		try {
			Double.parseDouble(tmp);
		} catch (NumberFormatException nfe) {
			return tmp;
		}
		String pix = tmp.substring(0, 1);
		if ("-".equals(pix) || "+".equals(pix)) {
			tmp = tmp.substring(1);
		}
		int index = tmp.indexOf(".");
		if (index >= 0) {

			
			int c = tmp.length() - index - 1;
			if( c >= n)
			{
				tmp = tmp.substring(0, index + 1 + n);
			}
			if (isAddZero) {
				for (int i = 0; i < n - c; i++) {
					tmp += "0";
				}
			}


			if(isAllZeroCut){

				String t = "";
				// Matches only when the fraction has exactly n digits, so without padding "7.0"
				// with n=2 keeps its fraction.
				for (int i = 0; i < n ; i++) {
					t+="0";
				}

				String str = tmp.substring(index+1);
				if(t.equals(str)){
					tmp = tmp.substring(0,index);
				}

			}


		} else {
			// Integer input gains ".00..." only when padding is on and cutting is off; with
			// cutting it stays an integer.
			if (isAddZero && !isAllZeroCut) {
				tmp += ".";
				for (int i = 0; i < n; i++) {
					tmp += "0";
				}
			}
		}
		return tmp;
	}



	/**
	 * Removes the sign and the fraction, then keeps the first n digits: ("-123.9", 2) gives "12".
	 * n=-1 keeps all digits.
	 */
	public static String roundDownNCharsInteger(String tmp, int n) {
		if (tmp == null || "".equals(tmp))
			return "";
		try {
			Double.parseDouble(tmp);
		} catch (NumberFormatException nfe) {
			return tmp;
		}
		String pix = tmp.substring(0, 1);
		if ("-".equals(pix) || "+".equals(pix)) {
			tmp = tmp.substring(1);
		}
		int index = tmp.indexOf(".");
		if (index >= 0) {
			tmp = tmp.substring(0, index);
		}

		return (tmp.length() > n&&n!=-1) ? tmp.substring(0, n) :tmp;
	}

	public static String roundDownInteger(String tmp) {
		return roundDownNCharsInteger(tmp, -1);
	}

	/**
	 * BigDecimal holds the exact double and rounds half away from zero: 2.5 gives "3" and -2.5
	 * gives "-3".
	 */
	public static String formatScaleInteger(double num) {
		return String.valueOf((long) new BigDecimal(num).setScale(0,
				BigDecimal.ROUND_HALF_UP).doubleValue());
	}
	
	/**
	 * Each CR and each LF becomes "<br>" separately, so "\r\n" gives "<br><br>". A null source
	 * throws inside the try and is returned as null.
	 */
	public static  String replaceAllCtLfWithBR(String source)
	{
		String result=source;
		
		try
		{
			// '$' and '\' are replaced by placeholders first, line breaks become "<br>"
			StringBuffer buffer=new StringBuffer();
			
			for(int index=0;index<source.length();index++)
			{
				if(source.charAt(index)=='$')
				{
					buffer.append(DOLLAR_REPLACEMENT);
				}
				else if(source.charAt(index)=='\\')
				{
					buffer.append(SLASH_REPLACEMENT);
				}
				else if (source.charAt(index)=='\n' || source.charAt(index)=='\r')
				{
					buffer.append(SLASH_REPLACEMENT+"n");
				}
				else
				{
					buffer.append(source.charAt(index));
				}
			}
			
			result=buffer.toString().replaceAll(SLASH_REPLACEMENT+"n", "<br>").replaceAll(SLASH_REPLACEMENT+"r", "<br>");
			
			// Plain replace is used, not a regex. Input that already contains the placeholder text
			// comes back with a backslash or '$' in its place.
			result=result.replace(SLASH_REPLACEMENT,"\\").replace(DOLLAR_REPLACEMENT, "$");
		}
		catch(Exception e){}
		
		return result;
	}
	
	/**
	 * Parallel to ENCODING_CHAR: entry i is the percent code for character i, so both arrays must
	 * keep the same order and length.
	 */
	public static final String[] ENCODING_POST = new String[]{"%25","%22","%20","%21","%23","%24","%26","%27","%28","%29","%2A","%2B","%2C","%2D","%2E","%2F","%3A"
		,"%3B","%3C"
		,"%3D"
		,"%3E"
		,"%3F"
		,"%40"
		,"%5B"
		,"%5C"
		,"%5D"
		,"%5E"
		,"%5F"
		,"%60"};
	public static final char[] ENCODING_CHAR = new char[]{'%','\"',' ','!','#','$','&','\'','(',')','*','+',',','-','.','/',':',';'
		,'<'
		,'='
		,'>'
		,'?'
		,'@'
		,'['
		,'\\'
		,']'
		,'^'
		,'_'
		,'`'};
	
	public static String preUrlEncode(String resource){
		StringBuffer buff = new StringBuffer();
		try
		{
			
			// Replacements are keyed by original index, so the '%' signs this pass adds are never
			// rescanned and encoded again within it.
			HashMap<Integer,String> pos_value = new HashMap<Integer,String>();
			
			int item = 0;
			
			for(char c:ENCODING_CHAR)
			{
				for(int index = 0;index < resource.length();index ++)
				{
					if(resource.charAt(index) == c)
					{
						pos_value.put(index, ENCODING_POST[item]);
					}
				}
				item++;
			}
			
			for(int index = 0; index < resource.length(); index ++)
			{
				if(pos_value.containsKey(index))
				{
					buff.append(pos_value.get(index));
				}
				else
				{
					buff.append(resource.charAt(index));
				}
			}
			
		}
		catch(Exception e){}
		// A null resource throws inside the try and yields "".
		return buff.toString();
	}
	
	public static String safeUrlEncode(String resource)
	{
		String result = preUrlEncode(resource);
		
		// URLEncoder encodes the '%' from the first pass again, so a space becomes "%20" and then
		// "%2520". The one-argument form uses the platform default charset.
		return URLEncoder.encode(result);
	}
	
    public static String formatRoundUpByNetPercetageNumber(double number)
	{
		// Always two decimals, at least one integer digit and no grouping, with DecimalFormat's
		// default half-even rounding: 0.125 gives "0.12".
		DecimalFormat fnum = new DecimalFormat("##0.00");   
		String result=fnum.format(number);  
		return result;
	}
	
	/**  
     * 全角转半角  
     * @param input String.  
     * @return 半角字符串.  
     */  
    public static String ToDBC(String input) {  
            char[] c = input.toCharArray();  
            for (int i = 0; i < c.length; i++) {  
                // U+3000, the ideographic space, becomes an ASCII space.
                if (c[i] == 12288) {  
                    c[i] = (char) 32;  
                    continue;  
                }  

                // U+FF01 to U+FF5E shift down by 0xFEE0 onto ASCII '!' to '~', so full-width 'Ａ'
                // (65313) becomes 'A' (65). A null input throws.
                if (c[i] > 65280 && c[i] < 65375)  
                    c[i] = (char) (c[i] - 65248);  
            }  
            return new String(c);  
    }

	public static String removeTrailingZeros(String inString) {
		if(inString == null)
			return null;

		BigDecimal bigValue = new BigDecimal(inString);
		bigValue = bigValue.stripTrailingZeros();
		// "1.500" gives "1.5", and "100", which strips to 1E+2, prints as "100". Non-numeric input
		// throws NumberFormatException.
		return bigValue.toPlainString(); //we don't want scientific notation
	}

	/**
	 * Chooses the formatting branch in FormatNumber.
	 */
	public enum ITDLNumber
	{
		STOCKPRICE, NET, NETPERCENTAGE, TURNOVER, LOTSIZE, HIGHTLOW
		
	}
}
