/*
 * Groups small integer codes whose values repeat, so some names cannot be told apart: TOKEN_VOID,
 * TOKEN_NEW, TOKEN_CASE and TOKEN_IF all equal 1.
 */
package com.elravik.framework;

public class TokenKind {
	  public static final int TOKEN_THIS = 0;
	  public static final int TOKEN_VOID = 1;
	  public static final int TOKEN_NEW = 1;
	  public static final int TOKEN_BYTE = 0;
	  public static final int TOKEN_CASE = 1;
	  public static final int TOKEN_CHAR = 2;
	  public static final int TOKEN_IF = 1;
	  public static final int TOKEN_INT = 0;
	  public static final int TOKEN_FOR = 2;
	  public static final int TOKEN_BREAK = 2;
	  /**
	   * TOKEN_LONG and TOKEN_CONST share the largest value, 5.
	   */
	  public static final int TOKEN_LONG = 5;
	  public static final int TOKEN_DO = 0;
	  public static final int TOKEN_ELSE = 3;
	  public static final int TOKEN_TRY = 2;
	  public static final int TOKEN_CATCH = 3;
	  public static final int TOKEN_CLASS = 4;
	  public static final int TOKEN_CONST = 5;
	  public static final int TOKEN_GOTO = 4;
}
