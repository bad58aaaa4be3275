package timo.home.soccerKick.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * This class will get a raw resource as a String.
 *
 */
public class RawResourceReader {
	/**
	 * Will use a context to get a text String which is the result
	 * of a file object.
	 * 
	 * @param context The context of the operation
	 * @param resId The raw resource identifier
	 * @return The String of the string within the file, or null on a read error.
	 */
	public static String readTextFileFromRawResource(Context context,
			int resId) {
		final InputStream inputStream = context.getResources()
				.openRawResource(resId);
		// Uses the platform default charset; closing the reader below closes the stream.
		final InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
		final BufferedReader bufferedReader = new BufferedReader(inputStreamReader);

		String nextLine;
		final StringBuilder body = new StringBuilder();

		try (bufferedReader) {
			while ((nextLine = bufferedReader.readLine()) != null) {
				body.append(nextLine);
				// Line breaks are put back because readLine strips them, so the text keeps its
				// line structure, always ending with a newline.
				body.append('\n');
			}
		} catch (IOException e) {
			return null;
		}
		return body.toString();
	}
}
