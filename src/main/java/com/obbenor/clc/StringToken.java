/*
 * Holds a piece of text with the start and end positions it came from, and forwards most string
 * queries to that text.
 */
package com.obbenor.clc;

public class StringToken {
  private int startposition;
  private int endposition;
  private String content;
  
  public StringToken(String thecontent, int start, int end) {
    // new String throws a NullPointerException on null, so every token holds non-null content.
    content = new String(thecontent);
    startposition = start;
    endposition = end;
    }
    
  public String toString() {
    return content;
    }
    
  public int getStartPosition() {
    return startposition;
    }
    
  public int getEndPosition() {
    return endposition;
    }
    
  public char charAt(int index) {
    return content.charAt(index);
    }
    
  public int compareTo(String str) {
    return content.compareTo(str);
    }
    
  public int compareToIgnoreCase(String str) {
    return content.compareToIgnoreCase(str);
    }
    
  public int length() {
    return content.length();
    }
    
  public int offsetLength() {
    // Positions are inclusive: a token from 4 to 7 spans 1 + (7 - 4) = 4.
    return 1+(getEndPosition()-getStartPosition());
    }
    
  public boolean startsWith(String str) {
    return content.startsWith(str);
    }

  public boolean endsWith(String str) {
    return content.endsWith(str);
    }
    
  public String substring(int beginindex) {
    return content.substring(beginindex);
    }

  public String substring(int beginindex, int endindex) {
    return content.substring(beginindex, endindex);
    }

  public String trim() {
    return content.trim();
    }
    
  public String printDebug() {
    // Example: text "get" at positions 0 to 2 gives [0,2] <get>.
    return "["+getStartPosition()+","+getEndPosition()+"] <"+toString()+">";
    }
    
  }
