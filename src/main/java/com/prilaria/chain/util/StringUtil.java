/*
 * Static string helpers with no shared state: left padding, URL encoding and decoding, formatting
 * the current time, stripping HTML tags and hex character references, and splitting a URL into
 * parts. Several of them swallow exceptions and return an empty or partly processed string.
 */
package com.prilaria.chain.util;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	public static final String Br = "\n";
	public static final String Empty = "";

	public static final String JsonNull = "null";
	
	/// <summary>
	/// 指定した文字列に指定文字列を左に追加して指定した文字数にする
	/// </summary>
	/// <param name="str">対象文字列</param>
	/// <param name="strChar">挿入文字列</param>
	/// <param name="length">文字総数</param>
	/// <returns>指定文字数</returns>
	static public String padLeft(String str, String strChar, int length){
		// Concatenating with an empty string turns null into the text "null" before its length is
		// measured; e.g. padLeft("7", "0", 3) gives addCount 2 and returns "007".
		str = StringUtil.Empty + str;	// 対象文字列
		int addCount = length - str.length();	// 追加文字数を取得
		if(addCount <= 0){	return str;	}

		// 追加対象文字列を生成
		StringBuffer tmpStr = new StringBuffer(addCount);
		// strChar is appended addCount times in all, so a multi-character strChar makes the result
		// longer than length.
		tmpStr.append(strChar);
		for(int i = 1; i < addCount; i ++){
			tmpStr.append(strChar);
		}
		
		tmpStr.append(str);
		return tmpStr + "";
	}
	
    static public String url2encode(String url)
    {
		String str = "";
		// Any failure, including a null url, yields the empty string.
		try {
			str = URLEncoder.encode(url, "UTF-8");
		} catch (Exception ex) {
		}
		return str;
    }

    static public String url2decode(String url)
    {
		String str = "";
		try {
			// Decoding as ISO-8859-1 maps each escaped byte to one char, and getBytes recovers
			// those raw bytes so they can be read as UTF-8; e.g. "%C3%A9" gives bytes C3 A9 and
			// then "é".
			str =  new String(URLDecoder.decode(url, "ISO-8859-1").getBytes("ISO-8859-1"), "UTF-8");
		} catch (Exception ex) {
			
		}
		return str;
    }
    
    
    static public String date2string(String format) {
    	Date date = new java.sql.Date(System.currentTimeMillis());
    	SimpleDateFormat sdformat = new SimpleDateFormat(format);
    	return  sdformat.format(date);
    	
    }
    
    public static String htmlTagRemover(String str){
    	// The reluctant match removes each tag up to its first '>', and DOTALL lets a tag span
    	// line breaks; "<b>x</b>" becomes "x".
    	final String regex = "<.+?>";
    	final Pattern p = Pattern.compile(regex, Pattern.DOTALL);
    	final Matcher m = p.matcher(str);
    	str = m.replaceAll("");
    	// If a reference holds non-hex digits, parseInt throws, and the tag-stripped text is
    	// returned without decoding.
    	try		{		str = htmlconvert(str);		}		catch(Exception e)	{		}
    	return str;
    }
    
    // Decodes "&#xHHHH;" hexadecimal character references
    private static String htmlconvert(String str) {
        // In each piece after a "&#x", the hex digits before its first ';' give the character and
        // the rest follows, so "&#x41;bc" gives "Abc". Other pieces are trimmed.
        String[] pieces = str.split("&#x");
        str = "";
        for (int i = 0; i < pieces.length; i++) {
            int end = pieces[i].indexOf(";");
            if (i > 0 && end != -1 ) {
                String tmp = pieces[i].substring(0, end).toLowerCase().trim();
                str = str + (char)Integer.parseInt( tmp, 16) + pieces[i].substring(end + 1);
            } else {
                str = str + pieces[i].trim();
            }
        }
        return str;
    }
    
    public static String singlequote(String text) {
    	return "'" + text + "'";
    }
    
    public static Map<String, String> getQueryMap(String query) {
        final Map<String, String> map = new HashMap<String, String>();  
        final String[] sp1 = query.split("//");    	
        if (sp1.length > 0 )map.put("scheme", sp1[0]);
        if (sp1.length > 1 )		{
        	String s2 = sp1[1];
        	if (s2.split("\\?").length > 0) {
        		s2 = s2.split("\\?")[0];
        		map.put("host", s2);
        	} else {
        	map.put("host", s2);
        	}
        }
        if (query.split("\\?").length > 1 )   map.put("query",query.split("\\?")[1]);
        final String[] params = query.split("&");
        for (String p1 : params)        {
            final String[] p2 = p1.split("=");
            String key = "";
            String val = "";
            if (p2.length > 0) key = p2[0];
            if (p2.length > 1) val = p2[1];       
            // The first pair still carries the URL prefix, so only the text after its '?' is kept
            // as the key.
            if (key.split("\\?").length > 1)   key = key.split("\\?")[1];
            map.put(key, val);
        }
        return map;
    }
    
    public static String null2string(String s) {
    	if (s == null) s ="";
    	return s;
    }

}
