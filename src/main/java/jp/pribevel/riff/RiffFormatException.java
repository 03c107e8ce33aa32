/*
 * Checked exception the readers raise when the stream breaks the RIFF layout, such as a short
 * field or a bad length.
 */
package jp.pribevel.riff;

public class RiffFormatException extends Exception {
	private static final long serialVersionUID = 1L;

	public RiffFormatException() {
		super();
	}
	
	public RiffFormatException(String msg) {
		super(msg);
	}
}
