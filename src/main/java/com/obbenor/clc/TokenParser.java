package com.obbenor.clc;

import java.text.DateFormatSymbols;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class TokenParser {

	// Class members
	private int strbufferlen = 0;
	private int position;
	private int mark = 0;
	private String strbuffer;

	// Date processing members & methods
	private String tokendateformat = null;
	private GregorianCalendar calendar = null;
	private DateFormatSymbols dateformatsymbols = null;
	private String[] monthnames = null;


	/**
	* Constructor
	*/
	public TokenParser() {
		init(null);
	}
	
	
	/**
	* Constructor
	* @param s String to parse
	*/
	public TokenParser(String s) {
		init(s);
	}
	
	
	/**
	* Initialize the input buffer
	* @param s String
	*/
	public void setContent(String s) {
		init(s);
	}
	
	
	/**
	* Return the input string for this instance
	* @return s String
	*/
	public String getContent() {
		return this.strbuffer;
	}
	

	// ==================================================================================================
	// ============================================ PARSING =============================================
	// ==================================================================================================


	/**
	* This method reinitializes the buffer and associated instance variables
	*/
	private void init(String s) {
		this.position = 0;
		this.mark = 0;
		
		this.strbuffer = null;
		this.strbufferlen = 0;
		if (s != null) {
			// Input is trimmed first, so every position handed out by this parser is an index into
			// the trimmed string, not the caller's original.
			this.strbuffer = new String(s.trim());
			this.strbufferlen = this.strbuffer.length();
		}

		return;
	}


	/**
	* set the begining position for parsing
	*/
	private void setPoint(int n) {
		this.position = n;
	}


	/**
	* get the current postition for parsing
	* @return int position. 
	*/
	private int getPoint() {
		return this.position;
	}


	/**
	*  Mark the current position for parsing.
	*/
	private void mark() {
		this.mark = this.position;
	}


	/**
	* Return to the marked position for parsing.
	*/
	private void reset() {
		// A mark outside 0..strbufferlen sends the cursor back to the start of the buffer instead
		// of leaving it out of range.
		setPoint((this.mark < 0 || this.mark > this.strbufferlen) ? 0 : this.mark);
	}


	/**
	* Returns rest of input buffer as a single token - will return null at the end of line.
	* @return StringToken
	*/
	public StringToken getRemainder() {
		StringToken token;
		if (!hasMore()) { return null; }

		setPoint(skipWhiteSpace(this.position));
		token = new StringToken(this.strbuffer.substring(getPoint()),getPoint(),this.strbufferlen);
		setPoint(this.strbufferlen);
		return token;
	}


	/**
	* nextToken 
	* 
	* Returns next token - will return null at the end of line.
	* @return StringToken
	*/
	public StringToken nextToken() {
		int i;
		if (!hasMore()) { return null; }

		setPoint(skipWhiteSpace(getPoint()));
		i = getPoint();
		setPoint(skipToken(i));
		return new StringToken(this.strbuffer.substring(i,getPoint()),i,getPoint());
	}


	/** 
	* Returns next token as a StringToken instance separated by seperator supplied. 
	* @param boolean findSeparator is set to skip forward until the separator supplied is found.
	*        boolean trimWhitespace is set to remove leading and trailing blanks.  
	*/
	public StringToken nextTokenBySeperator(boolean findSeparator, String seperator, boolean trimWhitespace) {
		int i, j, separatorLen;
		String tmp;

		separatorLen = seperator.length();

		if (trimWhitespace) { setPoint(skipWhiteSpace(getPoint())); }

		if (findSeparator) {
			i = getPoint();
			j = this.strbuffer.indexOf(seperator, i);
			if (j < 0) { return null; }
			tmp = this.strbuffer.substring(i,j);
			// The cursor is left on the separator, not past it, so a following call without
			// findSeparator can consume it.
			setPoint(j);
		}
		else {
			i = getPoint();
			// Without findSeparator the cursor must already sit on the separator: for "a,b,c" at
			// position 1 with ",", this returns "b" and leaves the cursor at 3.
			if ((i+separatorLen) > this.strbufferlen) { return null; }
			if (this.strbuffer.substring(i,(i+separatorLen)).compareTo(seperator) == 0) {
				if (!hasMore()) { return null; }
				if (trimWhitespace) { setPoint(skipWhiteSpace((i+separatorLen))); }
				else { setPoint((i+separatorLen)); }

				i = getPoint();
				j = this.strbuffer.indexOf(seperator, i);
				// With no further separator, the rest falls back to plain whitespace splitting, so
				// only the next word is returned.
				if (j < 0) { return nextToken(); }
				tmp = this.strbuffer.substring(i,j);
				setPoint(j);
			}
			else {
				return null;
			}
		}

		if (trimWhitespace) { tmp = tmp.trim(); }

		return new StringToken(tmp,i,j);
	}
	

	/**
	* Retrieve the next string token quoted by the delimiters supplied.
	* @param boolean stripQuotes is set to remove quotes.
	*        'startDelimiter' first character is the opening quote
	*        'endDelimiter'   first character is the closing quote
	*  @return StringToken 
	*/
	public StringToken nextTokenAsQuotedString(boolean stripQuotes, String startDelimiter, String endDelimiter) {
		if (startDelimiter == null || endDelimiter == null) { return null; }
		if (!hasMore()) { return null; }

		// Only the first character of each delimiter string is used.
		Character start = new Character(startDelimiter.charAt(0));
		Character end   = new Character(endDelimiter.charAt(0));
		String tmp;

		setPoint(skipWhiteSpace(getPoint()));    // got all the blanks skipped - look for the opening quote
		// hasMore() guarantees a non-whitespace character exists here, so charAt stays in range.
		if (start.compareTo(new Character(this.strbuffer.charAt(this.position)) ) != 0) { return null; }
		int i = skipToChar((getPoint()+1), end);
		if (i < 0) { return null; }

		// i becomes the exclusive end just past the closing quote.
		i++;
		if (stripQuotes) {
			// A span over 2 means there is text between the quotes: for "ab" with its quotes at 0,
			// i is 4 and the result is "ab"; an empty quoted pair gives "".
			if ((i-getPoint()) > 2) { tmp = this.strbuffer.substring((getPoint()+1),(i-1)); }
			else { tmp = ""; }
		}
		else { tmp = this.strbuffer.substring(getPoint(),i); }

		// Start and end cover the quotes even when stripQuotes removed them.
		StringToken token = new StringToken(tmp,getPoint(),i);
		setPoint(i);

		return token;
	}
	
	
	/**
	* Retrieve the next string token quoted by the delimiters supplied.
	* @param boolean stripQuotes is set to remove quotes.
	* @param String delimiter first character is both the opening and closing quote
	* @return StringToken
	*/
	public StringToken nextTokenAsQuotedString(boolean stripQuotes, String delimiter) {  
		return nextTokenAsQuotedString(stripQuotes,delimiter,delimiter);
	}
	
	
	/**
	 * Return the next quoted string token as a string between singel or double quotes.
	 * @param boolean stripQuotes is set to remove quotes.
	 * @return StringToken
	 */
	public StringToken nextTokenAsQuotedString(boolean stripQuotes) {
		char quotes[] = {'"','\''};
		String quoteStr = new String(quotes);
		if (!hasMore()) { return null; }
		// determine the quote type and set the limits
		setPoint(skipWhiteSpace(getPoint()));
		String quoteMark = this.strbuffer.substring(getPoint(),(getPoint()+1));
		// Only a double or single quote may open the string, and the same character must close it.
		if (quoteStr.indexOf(quoteMark) < 0) { return null; }
		return nextTokenAsQuotedString( stripQuotes, quoteMark, quoteMark);
	}
	

	/**
	 * This method calcs the year for a given short month name, searching back
	 * up to twelve months from the current date. Falls back to the current year.
	 * @return int 
	 */
	private int computeYearFieldValue(String cmpatom) {
		// Walks back from the current month up to 12 months to find the latest one named cmpatom:
		// in March 2024, "Nov" gives 2023.
		Date base  = new Date();
		int i,year;

		if (this.calendar == null) {
			this.calendar    = new GregorianCalendar();
			this.dateformatsymbols = new DateFormatSymbols();
			this.monthnames = this.dateformatsymbols.getShortMonths();
		}

		this.calendar.setTime(base);
		year = this.calendar.get(Calendar.YEAR);
		
		for ( i=0; i<12; i++ ) {
			// Matching is exact and case-sensitive against the default locale's short month names.
			if ( this.monthnames[this.calendar.get(Calendar.MONTH)].compareTo(cmpatom) == 0 ) {
				return this.calendar.get(Calendar.YEAR);
			}
			this.calendar.roll(Calendar.MONTH,false);
			// roll() on MONTH never changes the year, so the year is stepped back by hand when the
			// month wraps to December.
			if ( this.calendar.get(Calendar.MONTH) == Calendar.DECEMBER ) {
				this.calendar.roll(Calendar.YEAR,false);
			}
		}

		// The current year is the fallback when no short month name matches.
		return (year);
	}


	/**
	 * This method parses the input string based on the formats supplied and
	 * implies the year field value, if there is one, based on the month value. 
	 * @return StringToken
	 */
	public StringToken nextTokenAsSimpleDate() {
	    StringToken tMonth, tDateTime;
	    String cmpatom;
	    String tokendate;
	    boolean impliedYear = false;
	    int i, tokencnt = 0;

	    this.tokendateformat = null;
	    // The mark holds the start so that the lookahead below and any failure can rewind;
	    // lookaHead() uses the same mark.
	    mark();

	    setPoint(skipWhiteSpace(getPoint()));     // gobble till the first good token
	    // The first token must be exactly three characters, the width of a short month name.
	    if ((tMonth = nextToken()) == null || tMonth.length() != 3) { reset(); return null; }

	    cmpatom = tMonth.toString();
	    
	    if ((tDateTime = nextToken())==null) { reset(); return null; }
	    tokencnt++;
	      
	    if (tDateTime.length() == 2) {   // we have "DD" format?
	      tokencnt++;
	      tDateTime = nextToken();
	      if (tDateTime != null && tDateTime.length() == 4) {
	        this.tokendateformat = "MMM dd yyyy";
	        tokencnt++;
	      }
	      else if (tDateTime != null && tDateTime.length() == 5) {
	        this.tokendateformat = "MMM dd kk':'mm";
	        tokencnt++;
	        impliedYear = true ;
	      }
	    } else if (tDateTime.length() == 4) {
	    	this.tokendateformat = "MMM yyyy";
	    	tokencnt++;
	    	impliedYear = false;
	    }
	    
	    // The lookahead only chose a format; parsing restarts from the month token.
	    reset();
	    
	    if (this.tokendateformat == null) { return null; }
	    
	    setPoint(skipWhiteSpace(getPoint()));
	    i = getPoint();
	    ParsePosition stopPos = new ParsePosition(i);
	    SimpleDateFormat tDateFormat = new SimpleDateFormat(this.tokendateformat);
	    if (tDateFormat.parse(this.strbuffer, stopPos) != null) {
	      setPoint(stopPos.getIndex());
	      tokendate = this.strbuffer.substring(i,getPoint());
	      // "Nov 05 13:45" becomes "Nov 05 13:45 2023" and the format gains " yyyy", so
	      // getLastTokenDateFormat() can parse the returned string; the end position excludes the
	      // added year.
	      if (impliedYear) {
	    	this.tokendateformat = this.tokendateformat + " yyyy";
	    	tokendate = tokendate + " " + computeYearFieldValue(cmpatom);
	      }
	    } else {
	      tokendate = null;
	      reset();
	      return null;
	    }

		return new StringToken(tokendate,i,getPoint());
	}
	
	
	/**
	 * get the current date parsing format. Valid only after a
	 * nextTokenAsSimpleDate() context.
	 * @return date format string with SimpleDateFormat context.
	 */
	public String getLastTokenDateFormat() {
		// Null after a failed nextTokenAsSimpleDate() call, since that method clears it first.
		return this.tokendateformat;
	}


	/**
	* get the next token by its relative offset and width.
	* @return StringToken
	*/
	public StringToken nextTokenByRelativeOffset(int offset, int width) {
		if ((getPoint() + width) >= this.strbufferlen) { return null; }

		int i = (getPoint() + offset);
		// The token runs from point+offset up to point+width+1, exclusive: at point 0, offset 2
		// and width 5 it is characters 2 to 5. The cursor then moves to that end.
		int j = (getPoint() + width + 1);

		StringToken token = new StringToken(this.strbuffer.substring(i,j),i,j);
		setPoint(j);
		return token;
	}


	/**
	* get the next token by its width
	* @return StringToken
	*/
	public StringToken nextTokenByWidth(int width, boolean trim) {
		if (!hasMore()) { return null; }
		// The width check counts from the first non-whitespace character.
		if ((skipWhiteSpace(getPoint())+width) >= this.strbufferlen) { return null; }
		
		int i;
		StringToken tmp;

		setPoint(skipWhiteSpace(getPoint()));
		i = getPoint();
		// Takes width+1 characters starting at the first non-whitespace character.
		setPoint((i+width+1));
		
		if (trim) {
			tmp = new StringToken(this.strbuffer.substring(i,getPoint()).trim(),i,getPoint());
		}
		else {
			tmp = new StringToken(this.strbuffer.substring(i,getPoint()),i,getPoint());
		}

		return tmp;
	}


	/**
	 * Find the next occurance of the character defined and return the 
	 * position in the buffer. Return -1 if not found.
	 */
	private int skipToChar(int startPos, Character cmpatom) {
		int i = startPos;
		for (; i<this.strbufferlen; i++) {
			if ( 0 == cmpatom.compareTo(new Character(this.strbuffer.charAt(i))) ) {
				return i;
			}
		}

		return -1;
	}
	
	
	/**
	* get next token without changing the current state
	* @return StringToken
	*/
	public StringToken lookaHead() {
		StringToken tmp = null;
		if (hasMore()) {
			mark();
			tmp = nextToken();
			reset();
		}
		return tmp;
	}
	
	
	/**
	 * Function takes two String tokens and returns a string token with the entire token that spanning the instance of these two tokens
	 */
	public StringToken getSpanningToken(StringToken left, StringToken right) {
		// left must start before right ends in this same buffer.
		int i = left.getStartPosition();
		int j = right.getEndPosition();
		
		return new StringToken(this.strbuffer.substring(i,j),i,j);
	}


	/**
	* hasMore()
	* @return boolean - true if there are more tokens
	*/
	public boolean hasMore() {
		// True only when a non-whitespace character remains; trailing blanks alone do not count as
		// another token.
		if ((getPoint() < this.strbufferlen) && skipWhiteSpace(getPoint()) < this.strbufferlen) {
			return true;
		}
		return false;
	}


	/**
	 * return next whitespace position (end of the current token)
	 */
	private int skipToken(int pos) { return skip(pos,true); }
	private int skipToken(StringToken tmp) { setPoint(tmp.getEndPosition()); return getPoint(); }


	/**
	 * return next non-whitespace position
	 */
	private int skipWhiteSpace(int pos) { return skip(pos,false); }


	/**
	 * return next position whose whitespace state matches ft
	 */
	private int skip(int pos, boolean ft) {
		int i = pos;
		// Returns strbufferlen when no matching character is found, so callers land at end of
		// input.
		for ( ; i<this.strbufferlen; i++) {
			if ((ft == Character.isWhitespace(this.strbuffer.charAt(i)))) { break; } 
		}
		return (i);
	}
	


	// ====================================================================================================
	// ================================== PUBLIC ZONE  STATIC METHOD(s) ===================================
	// ====================================================================================================

	/**
	 * This method removes all whitespace from a string..
	 * 
	 * @return String
	 */
	public static String compressWhitespace(String in) {
		if (in == null) { return null; }
		
		int l = in.length();
		if (l == 0) { return new String(""); }

		char c;
		StringBuffer out = new StringBuffer(l);

		for (int i=0; i < l; i++) {
			// Removes every whitespace character rather than collapsing runs of them.
			if (!Character.isWhitespace((c=in.charAt(i)))) { out.append(c); }
		}
		
		return out.toString();
	}


	/**
	 * Validate the number format and convert to a Long.
	 */
	public static Long convertToLong(String s) {
		Long l = null;
		if (s == null) { return null; }
		try {
			l = new Long(s);
		} catch (NumberFormatException nfe) {}
		return (l);
	}


	/**
	 * Validate the number format and convert to a Long.
	 */
	public static Long convertToLong(StringToken s) {
		return TokenParser.convertToLong(s.toString());
	}


	/**
	 * Validate the number format and convert to a Integer.
	 */
	public static Integer convertToInteger(String s) {
		Integer l = null;
		if (s == null) { return null; }
		try {
			l = new Integer(s);
		} catch (NumberFormatException nfe) {}
		
		return (l);
	}


	/**
	 * Validate the number format and convert to a Integer.
	 */
	public static Integer convertToInteger(StringToken s) {
		return TokenParser.convertToInteger(s.toString());
	}
	

	/**
	 * Validate the number format and convert to a Double.
	 */
	public static Double convertToDouble(String s) {
		Double l = null;
		if (s == null) { return null; }
		try {
			l = new Double(s);
		} catch (NumberFormatException nfe) {}

		return (l);
	}


	/**
	 * Validate the number format and convert to a Double.
	 */
	public static Double convertToDouble(StringToken s) {
		return TokenParser.convertToDouble(s.toString());
	}
	
	
	/**
	 * Convert date from string to date.
	 */
	public static Date convertToDate(String format, String dateString) {
		if (format == null || dateString == null) { return null; }
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		Date date = null;
		
		try {
			// A string that does not parse yields null instead of an exception.
			date = dateFormat.parse(dateString);
		} catch (Exception e) {}
		
		return (date);
	}


	/**
	 * Convert date from string to date.
	 */
	public static Date convertToDate(String format, StringToken s) {
		return TokenParser.convertToDate(format,s.toString());
	}
}
