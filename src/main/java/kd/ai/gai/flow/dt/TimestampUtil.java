/*
 * Turns date, date-time and time-only text into java.sql.Timestamp values, and formats dates back
 * to text with sub-millisecond digits kept. parse always runs four steps in order. split cuts the
 * trimmed text into five tokens: date, separator, time, fraction and zone. check builds a
 * SimpleDateFormat pattern from the non-null tokens, join glues those same tokens together without
 * the fraction, and parseNanos then writes the fraction into the nanosecond field. Shapes the
 * helpers reject raise IllegalArgumentException quoting the input, while values that fit the shape
 * but not the pattern fail with ParseException.
 */
package kd.ai.gai.flow.dt;

import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimestampUtil {
	/**
	 * <pre>
	 * parse string formated in following form :
	 *		1. yyyy/MM/dd
	 * 		2. yyyyMMdd
	 * 		3. yyyy-MM-dd
	 * 		4. yyyy.MM.dd
	 * 		5. 2022-12-30T[hh:mm:ss.SSS[SSS]][+hh:mm,-hh:mm,+hh]		: iso8601
	 * 		6. yyyy-MM-dd hh:mm:ss.SSS[SSS][+hh:mm,-hh:mm,+hh,TimezoneID]
	 * </pre>
	 * @param s the string to parse
	 * @return the timestamp
	 * @throws ParseException
	 */
	public static Timestamp parse(String s) throws ParseException{
		// Example: "2022-12-30T10:20:30.123456+08:00" gives the tokens "2022-12-30", "T",
		// "10:20:30", "123456" and "+08:00". The pattern is "yyyy-MM-dd'T'HH:mm:ssXXX" and the
		// parsed text is "2022-12-30T10:20:30+08:00".
		String[] st = split(s);						//split string into date part and time part
		SimpleDateFormat f = new SimpleDateFormat(check(st, s));
		Timestamp value = new Timestamp(f.parse(join(st)).getTime());
		// This must come after the Timestamp is built, because setNanos replaces the whole
		// sub-second part. That part is zero at this point, since the fraction was left out of the
		// parsed text.
		parseNanos(value, st);
		return value;
	}

	private static void parseNanos(Timestamp value, String[] st) {
		if( st[3] != null ) {
			// Pads with zeros on the right and keeps nine digits, so "123" becomes 123000000 ns
			// and any digits after the ninth are dropped.
			value.setNanos(Integer.parseInt((st[3]+"000000000").substring(0, 9)));
		}
	}
	
	/**
	 * Token 3, the fraction, is skipped because the pattern from check has no fraction field and
	 * would not match it.
	 */
	private static String join(String[] st) {
		StringBuilder s =  new StringBuilder();
		if( st[0] != null ) s.append(st[0]);
		if( st[1] != null ) s.append(st[1]);
		if( st[2] != null ) s.append(st[2]);
		if( st[4] != null ) s.append(st[4]);
		return s.toString();
	}

	private static String check(String[] st, String s) {
		StringBuilder format = new StringBuilder();
		appendDateFormat(format, st, s);							// a. check d part and build d format
		appendDateTimeSeparator(format, st, s);						// b. check separator, build separator format
		appendTimeFormat(format, st, s);							// c. check time part and build t format
		appendTimeZoneFormat(format, st);
		return format.toString();
	}

	private static void appendTimeZoneFormat(StringBuilder format, String[] st) {
		String zone = st[4];
		if( zone == null ) return;
		if( "Z".equals(zone)) {
			format.append("X");											// ISO 8601 time zone, e.g., Z
		} else {
			char first = zone.charAt(0);
			if( first == '+' || first == '-' ) {
				if( zone.length() <= 3 ) {									// only 2 digital
					format.append("X");									// ISO 8601 time zone, e.g., -08
				} else if( zone.indexOf(':') < 0 ) {						// not found ':'
					format.append("Z");									// RFC 822 time zone, etc., -0800
				} else {												// digits and ':'
					format.append("XXX");								// ISO 8601 time zone, e.g., -08:00
				}
			} else {
				format.append("z");										// zzz: General time zone, e.g., Pacific Standard Time; PST; GMT-08:00
			}
		}
	}

	private static void appendDateTimeSeparator(StringBuilder format, String[] st, String s) {
		String sep = st[1];
		if( sep == null ) return;
		char first = sep.charAt(0);
		if( first == ' ') {
			format.append(" ");
		} else if( first == 'T' ) {
			format.append("'T'");
		} else {
			throw new IllegalArgumentException("'"+s+"'");
		}
	}

	private static void appendDateFormat(StringBuilder format, String[] st, String s) {
		String d = st[0];
		if( d == null ) return;
		if(d.length() > 10) {
			throw new IllegalArgumentException("'"+s+"'");
		}
		// The test is > 0 rather than >= 0, so a delimiter in the first position does not pick a
		// delimited pattern and ends in the error branch instead.
		if(d.indexOf('-') > 0) {
			format.append("yyyy-MM-dd");
		} else if( d.indexOf('/') > 0) {
			format.append("yyyy/MM/dd");
		} else if(d.indexOf('.') > 0) {
			format.append("yyyy.MM.dd");
		} else if(isInteger(d) ) {
			if( d.length() == 8) {
				format.append("yyyyMMdd");
			} else if( d.length() == 6) {
				format.append("yyMMdd");
			} else if( d.length() == 4) {
				format.append("yyMM");
			} else {
				throw new IllegalArgumentException("'"+s+"'");
			}
		} else {
			throw new IllegalArgumentException("'"+s+"'");
		}
	}

	private static void appendTimeFormat(StringBuilder format, String[] st, String s) {
		String t = st[2];
		if( t == null) return;
		// Eight characters is the length of "HH:mm:ss", the longest time form accepted.
		if( t.length() > 8 ) {
			throw new IllegalArgumentException("'"+s+"'");
		}
		int i = t.indexOf(':');
		if( i < 0 ) {
			if( isInteger(t)) {
				if( t.length() == 6) {
					format.append("HHmmss");
				} else if( t.length() == 4 && st[3] == null) {			//no fraction allowed without seconds
					format.append("HHmm");
				} else {
					throw new IllegalArgumentException("'"+s+"'");
				}
			} else {
				throw new IllegalArgumentException("'"+s+"'");
			}
		} else {
			// A second colon means seconds are present. With one colon only hours and minutes
			// exist, so a fraction has nothing to attach to and is rejected.
			int j = t.indexOf(':', i+1);
			if( j > i ) {
				format.append("HH:mm:ss");
			} else {
				if(st[3] != null) {
					throw new IllegalArgumentException("'"+s+"'");
				}
				format.append("HH:mm");
			}
		}
	}

	private static boolean isInteger(String t) {
		int j = t.length();
		for(int i=0; i<j; i++) {
			char c = t.charAt(i);
			if( c < '0' || c > '9') return false;
		}
		return true;
	}

	private static String[] split(String s) {
		s = s.trim();
		String[] tokens = new String[5];							//[0:date, 1:date-time-sep, 2:time; 3:ms, 4:timezone]
		int i = 0;
		// The scan starts at index 1, so the first character always belongs to the date. The first
		// character that is not a digit, '-', '/' or '.' ends the date and becomes the
		// one-character separator.
		for(int j=i+1; j<s.length(); j++) {
			char c = s.charAt(j);
			if( c == '-' || c == '/' || c == '.' || (c >= '0' && c <= '9') ) continue;
			tokens[0] = s.substring(i, j);
			tokens[1] = s.substring(j, j+1);
			i = j+1;
			break;
		}
		if( tokens[0] == null) {									// no separator, only date
			tokens[0] = s;
			return tokens;
		} else if( i == s.length() ) {								// separator without time part
			throw new IllegalArgumentException("'"+s+"'");
		} else if( ":".equals(tokens[1]) ) {						// with time only
			tokens[0] = null;
			tokens[1] = null;
			i = 0;
		}
		// Extra spaces after the separator are skipped, so "2022-12-30  10:00" still yields the
		// time token "10:00".
		while( (i<s.length()) && (s.charAt(i) == ' ')) {
			i ++;
		}
		for(int j=i+1; j<s.length(); j++) {
			char c = s.charAt(j);
			if( c == ':' || (c >= '0' && c <= '9') ) continue;
			tokens[2] = s.substring(i, j);
			i = j;
			break;
		}
		if( tokens[2] == null ) {
			tokens[2] = s.substring(i);
			return tokens;
		}
		// Any character other than '.' right after the time starts the zone, so " +08:00" is
		// trimmed to "+08:00".
		if( s.charAt(i) != '.' ) {
			if( i<s.length() ) {
				tokens[4] = s.substring(i).trim();
			}
			return tokens;
		}
		
		for(int j=++i; j<s.length(); j++) {
			char c = s.charAt(j);
			if( c < '0' || c > '9') {
				tokens[3] = s.substring(i, j);
				i = j;
				break;
			}
		}
		// When the fraction runs to the end of the text there is no zone. A trailing '.' with no
		// digits leaves the fraction null.
		if( tokens[3] == null ) {
			if( i<s.length() ) tokens[3] = s.substring(i);
			return tokens;
		}
		tokens[4] = s.substring(i).trim();
		return tokens;
	}

	/**
	 * Example: with the pattern "yyyy-MM-dd HH:mm:ss.SSS" and 123456000 ns, SimpleDateFormat gives
	 * "...30.123", which is rewritten to "...30.123456". The search for '.' starts at index 15 so
	 * that dots in a date like yyyy.MM.dd are skipped.
	 */
	public static String format(Date d, String format) {
		SimpleDateFormat df = new SimpleDateFormat(format);
		String s = df.format(d);
		if(d instanceof Timestamp) {
			Timestamp ts = (Timestamp)d;						//SimpleDateFormat only formats milliseconds, append the nanos
			int i = s.indexOf('.', 15);							//yyyy-MM-dd HH:mm:ss.[SSSS]
			if( i > 0 && (ts.getNanos()%1000000) > 0 ) {
				int j = findNonDigital(s, i+1);
				StringBuilder sb = new StringBuilder();
				sb.append(s.substring(0, i)).append('.');
				String nanos = new DecimalFormat("000000000").format(ts.getNanos());
				int k = nanos.length() - 1;
				while( nanos.charAt(k) == '0' ) k--;
				sb.append(nanos.substring(0, k+1));
				if( j < s.length() ) sb.append(s.substring(j));
				return sb.toString();
			}
		}
		return s;
	}

	private static int findNonDigital(String s, int i) {
		while( i < s.length() ) {
			char c = s.charAt(i);
			if( c < '0' || c > '9') {
				break;
			}
			i++;
		}
		return i;
	}
}
