/*
 * Splits text on a whole delimiter string, returning empty tokens between adjacent delimiters and
 * after a trailing one.
 */
package unnamed;

import java.util.NoSuchElementException;

public final class Tokenizer {

	private String text;
	private String delimiter;
	private int position;
	private int end;

	public Tokenizer(String text, String delim) {

		this.text	= text;
		this.delimiter	= delim;
		position	= 0;

		end = this.text.indexOf(this.delimiter, position);

		if (end == -1) {
			end = this.text.length();
		}
	}

	public final boolean hasMoreTokens() {
		// e.g. "a,b," with "," yields "a", "b", "" and then stops, because position only passes
		// end after the final token.
		if (end == -1 || position > end) {
			return false;

		} else {
			return true;
		}
	}

	public final String nextToken() {

		if (!hasMoreTokens()) {
			throw new NoSuchElementException();
		}

		String token = text.substring (position, end);

		position = end + delimiter.length();

		end = text.indexOf (delimiter, position);

		if (end == -1) {
			end = text.length();
		}
		return token;
	}
}
