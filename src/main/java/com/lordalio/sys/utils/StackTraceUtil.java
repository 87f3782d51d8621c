/*
 * Turns a throwable's stack trace into a String by printing it into an in-memory writer instead of
 * a console stream.
 */
package com.lordalio.sys.utils;

import java.io.PrintWriter;
import java.io.StringWriter;

public class StackTraceUtil {

	/**
	 * Returns the full stack trace of the throwable, as printStackTrace would print it.
	 */
	public static String getStackTrace(Throwable throwable) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw, true);
		// The text is read only after printStackTrace returns, so the buffer already holds the
		// whole trace, causes included. A null throwable throws NullPointerException here.
		throwable.printStackTrace(pw);
		return sw.getBuffer().toString();
	}
}
