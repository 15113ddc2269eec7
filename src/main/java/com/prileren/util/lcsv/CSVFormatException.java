/*
 * Unchecked exception for the lcsv package; each constructor forwards a message, a cause, or both
 * to RuntimeException.
 */
package com.prileren.util.lcsv;

public class CSVFormatException extends RuntimeException{
	private static final long serialVersionUID = 1L;
	
	public CSVFormatException(String message){
        super(message);
    }

    public CSVFormatException(Throwable cause) {
        super(cause);
    }

    public CSVFormatException(String message, Throwable cause){
        super(message, cause);
    }
}
