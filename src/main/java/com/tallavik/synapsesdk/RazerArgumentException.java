package com.tallavik.synapsesdk;

/**
 * The exception thrown when one of the Synapse-SDK methods recieves an invalid
 * value for one of it's arguments.
 *
 */
public class RazerArgumentException extends IllegalArgumentException {
	/**
	 * Names the argument that failed so callers can react per field.
	 */
	private static final long serialVersionUID = -3473570528732101038L;
	
	/** The field that has been deemed the point of failure */
	private final String m_field;
	
	/**
	 * Creates a new instance.
	 * @param field The field it pertains to.
	 * @param message An explanatory message for humans adcknowledging the error.
	 */
	public RazerArgumentException(String field, String message) {
		super(message);
		m_field = field;
	}
	
	/**
	 * @return A string that uniquely identifies the field that is causing the exception.
	 */
	public String GetField() {
		return m_field;
	}
	
	/**
	 * Compares the failed field of this exception against the supplied
	 * reference field id.
	 * @param value The reference field ID
	 * @return True if it is the match; false otherwise.
	 */
	public boolean FailedFieldIs(String value) {
		// Throws a NullPointerException if the exception was created with a null field.
		return m_field.equals(value);
	}
}
