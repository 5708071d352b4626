/*
 * Integer markers for a sign: 1 means positive and -1 means negative.
 */
package com.valnono.health.utils;

/**
 * 正负符号
 * 
 */
public class SignConstants {
	public static final int POSITIVE = 1;
	public static final int NEGATIVE = -1;

}
