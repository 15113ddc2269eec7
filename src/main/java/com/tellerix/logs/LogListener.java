/*
 * Callback for printed log output: a tag and its message.
 */
package com.tellerix.logs;

public interface LogListener {

	void onPrint(String tag, String message);
}
