package shared.onyx.tour.parse;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Scanner;

import shared.onyx.file.FileTask;
import shared.onyx.file.LineReader;
import shared.onyx.file.PackLoader;
import shared.onyx.m.pack.ArchivePath;
import shared.onyx.tour.Difficulty;
import shared.onyx.tour.Tour;
import shared.onyx.tour.attribute.ActivityType;
import shared.onyx.util.StringUtil;

public class TourLoader extends Difficulty {
  
  /**
   * Measurement values are stored twice, under the page label and under an English key; see
   * putPair.
   */
  private HashMap<String, String> values = new HashMap<String, String>();
  private int imageCount;

  public TourLoader(String tourUrl, boolean online) {
    try {
      ArchivePath file = new ArchivePath(tourUrl);
      Tour tour = new Tour(file.getBase());
      values.put("id", tour.code);
      ActivityType at = ActivityType.getByIndex(tour.index);
      values.put("tourtype", at != null ? at.getIcon() : "wandern.svg");
      // A folder URL gets tour.txt appended; a URL already ending in it is used as is.
      if (! tourUrl.endsWith("tour.txt")) {
        tourUrl = FileTask.joinPath(tourUrl, "tour.txt");
      }
      InputStream uStream = PackLoader.open(tourUrl, null, (online ? 10 : 0));
      StringBuffer html = new StringBuffer();
      try {
        LineReader lineReader = new LineReader(uStream);
        String line;
        while ((line = lineReader.readLine()) != null) {
          // Lines are joined without separators, so text on either side of a line break runs
          // together.
          if (!line.startsWith("/*")) {
            html.append(line);
          }
        }
      } finally {
        if (uStream != null) {
          try {
            uStream.close();
          } catch (Exception e){}
        }
      }
      String text = html.toString();
      parseMeasurements(text);
      parseDescription(text);
      countImages(text);
    } catch (Throwable t) {
      throw TourLoader.<RuntimeException>sneakyThrow(t);
    }
  }

  /**
   * The title lies between the BESCHREIBUNG label plus one character and the next </b>. The
   * description starts after verlauf: and a further skip the length of </font><br>. It ends at the
   * external link or, if there is none, at the profile image tag. A missing label gives index -1,
   * and substring then throws.
   */
  private void parseDescription(String text) {
    int titleStart = text.indexOf("BESCHREIBUNG");
    int titleEnd = text.indexOf("</b>", titleStart);
    String title = text.substring(titleStart + "BESCHREIBUNG".length() + 1, titleEnd);
    title = stripTags(title);
    values.put("title", title.trim());
    
    int descStart = text.indexOf("verlauf:");
    int descEnd = text.indexOf("<a href=http://www.gps-tour.info", descStart);
    if (descEnd > 0) {
      String endText = text.substring(descEnd);
      String infoUrl = StringUtil.substringBetween(endText, "<a href=", ">Mehr Info im WWW");
      if (! StringUtil.isEmptyOrNull(infoUrl)) {
        values.put("wwwinfourl", infoUrl);
      }
    } else {
      descEnd = text.indexOf("<img src=#profil align=center>", descStart);
    }
    String desc = text.substring(descStart + "verlauf:".length() + "</font><br>".length(), descEnd);
    values.put("description", desc);
    final String ref = "de/touren/detail.";
    int refStart = text.indexOf(ref, descEnd);
    int refEnd = refStart >= 0 ? text.indexOf(".html", refStart) : -1;
    if (refStart >= 0 && refEnd > refStart) {
      String id = text.substring(refStart + ref.length(), refEnd);
      values.put("id", "GT" + StringUtil.leftPadToSix(id));
    }
  }

  /**
   * Each run of tags, together with the whitespace between them, becomes one space; then space
   * runs collapse and the ends are trimmed, so "a<b> <i>c" gives "a c".
   */
  private static String stripTags(String title) {
    title = title.replaceAll("(?s)<[^>]*>(\\s*<[^>]*>)*", " ");
    title = title.replaceAll("  +", " ").trim();
    return title;
  }


  /**
   * Length, height and duration run from their label through their unit (km, HM, Min) inclusive
   * and are tag-stripped. Difficulty counts the on.png markers before the Schwierigkeit label. The
   * rating is counted only when a difficulty was found, from the markers between that label and
   * Erlebnis.
   */
  private void parseMeasurements(String text) {
    int heightStart = text.indexOf("Höhen|meter:");
    if (heightStart != -1) {
      int heightEnd = text.indexOf("HM", heightStart);
      if (heightEnd != -1) {
        String height = stripTags(text.substring(heightStart + "Höhen|meter:".length(), heightEnd + 2));
        String heightStripped = height.replaceAll("Höhen|meter:", "");
        putPair("Höhen|meter:", "heightmeters", heightStripped);
      }
    }
    int lengthStart = text.indexOf("Länge:");
    if (lengthStart != -1) {
      int lengthEnd = text.indexOf("km", lengthStart);
      String distance = stripTags(text.substring(lengthStart, lengthEnd + 2));
      String distanceStripped = distance.replaceAll("Länge:", "").trim();
      putPair("Länge:", "length", distanceStripped);
    }
    int durationStart = text.indexOf("Gehzeit:");
    if (durationStart != -1) {
      int durationEnd = text.indexOf("Min", durationStart);
      String duration = stripTags(text.substring(durationStart, durationEnd + 3));
      String durationStripped = duration.replaceAll("Gehzeit:", "").trim();
      putPair("Gehzeit:", "duration", durationStripped);
    }
    int diffStart = text.indexOf("Schwierigkeit");
    int diffEnd = text.indexOf("Erlebnis");
    int difficulty = diffStart != -1 ? countMarkers(text.substring(0, diffStart)) : -1;
    if (difficulty != -1) {
      putPair("Schwierigkeit", "hardness", Difficulty.label(difficulty));
      int rating = diffEnd >= diffStart ? countMarkers(text.substring(diffStart, diffEnd)) : -1;
      if (rating != -1) {
        putPair("Erlebnis", "rating", String.valueOf(rating));
      }
    }
  }

  /**
   * Tokens split on whitespace or the quoted img src= text count only when their value after =
   * starts with the next expected index. For example, image0, image1, image3 gives 2.
   */
  private void countImages(String text) {
    Scanner sc = new Scanner(text);
    sc.useDelimiter("\\s+|'img src='");
    HashMap<String, Integer> browser = new HashMap<String, Integer>();
    int count = 0;
    while (sc.hasNext()) {
      String token = sc.next();
      if (token.endsWith("jpg") || token.endsWith("png")) {
        int srcOffset = token.indexOf('=');
        if (srcOffset != -1) {
          String src = token.substring(srcOffset + 1);
          if (src.startsWith("image" + count)) {
            count ++;
          }
        }
      }
    }
    values.put("imagecount", String.valueOf(count));
    imageCount = (count);
  }

  /**
   * Returns the number of pieces between on.png delimiters minus one: "a on.png b on.png c" gives
   * 2, and empty text gives -1.
   */
  private static int countMarkers(String region) {
    Scanner sc = new Scanner(region);
    sc.useDelimiter("on.png");
    int count = -1;
    while (sc.hasNext()) {
      String tag = sc.next();
      if (tag != null) {
        count ++;
      }
    }
    return count;
  }
  
  /**
   * A hasimageN key gives "true" when N is below imageCount and null otherwise, so hasimage2 needs
   * three images. A non-numeric suffix throws NumberFormatException. Other keys come from the map.
   */
  @Override
  public String resolve(String key) {
    return key.startsWith("hasimage") 
      ? (Integer.valueOf(key.substring("hasimage".length())) < imageCount ? "true" : null) 
      : values.get(key);
  }
  
  /**
   * Either name, the page label or the plain key, then resolves to the same value.
   */
  private void putPair(String alias, String key, String value) {
    values.put(alias, value);
    values.put(key, value);
  }

  // Rethrows checked exceptions without declaring them.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }

}
