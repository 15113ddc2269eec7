/*
 * Every Logger shares one static listener and tags its messages with its class's simple name.
 * log() drops messages while no listener is set.
 */
package com.tellerix.logs;

import com.tellerix.model.ReportEvent;

public class Logger {

	private static LogListener logListener;
	private Class clazz;

	public static void setLogListener(LogListener logListener) {
		Logger.logListener = logListener;
	}

	public static Logger getLogger(Class clazz) {
		return new Logger(clazz);
	}

	private Logger(Class clazz) {
		this.clazz = clazz;
	}

	public void log(String message) {
		if(logListener != null)
			logListener.onPrint(clazz.getSimpleName(), message);
	}

	public void send(int type, String message) {
		ReportEvent.sendReport(type, message);
	}

}
