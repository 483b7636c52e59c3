/*
 * Turns a text stream with one "name@@@path" entry per line into Tour objects and tags each with
 * the given owner, so the owning source can recognise it later. Lines without the separator are
 * skipped, and tours keep the order of their lines.
 */
package fendelor.tour.search;

import java.io.InputStream;

import shared.onyx.file.LineReader;
import shared.onyx.tour.Tour;
import shared.onyx.util.DynamicArray;

public class TourListParser {

	private DynamicArray<Tour> tours;
	private Object owner;

	public TourListParser(Object owner) {
		this.tours=new DynamicArray<Tour>();
		this.owner=owner;
	}
	
	public TourListParser parse(InputStream source) {
		try {
			LineReader reader=new LineReader(source);
			while (true) {
				String text = reader.readLine();
				if (text == null) break;

				int split = text.indexOf("@@@");
				if (split < 0) {
					continue;
				}

				// Example: "Ridge walk@@@tours/r1" gives the name "Ridge walk" and the path
				// "tours/r1"; only the first separator splits the line, and anything after it
				// stays in the path.
				String name = text.substring(0, split);
				String path = text.substring(split + "@@@".length());
				Tour tour = new Tour(name, path);
				tour.payload = owner;
				tours.append(tour);
			}
			return this;
		} catch (Throwable e) {
			// Errors from the reader pass on unchanged and are not declared.
			throw rethrowUnchecked(e);
		}
	}
	
	public DynamicArray<Tour> getTours() {
		// The live list is returned, so appending to it changes this parser's result.
		return this.tours;
	}

	// Rethrows any exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
