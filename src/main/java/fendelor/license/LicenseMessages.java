/*
 * Keeps a log of license messages in licensemessages.txt in the app folder. storeMessage writes
 * each message as a line with a MESSAGE(date) prefix, and loadMessages reads the file back as text
 * with <br> breaks, grouped into one block per message.
 */
package fendelor.license;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Vector;

import shared.onyx.file.FileTask;
import shared.onyx.util.DateUtils;
import shared.onyx.util.Logger;

import fendelor.apps.common.AppContext;

public class LicenseMessages {
    public static void storeMessage(final String tt) {
        try {
            String path = getMessageFilePath();
            new FileTask(path, 515) {

                @Override
                protected void process(InputStream is, OutputStream os, Object args) {
                    final PrintStream ps = new PrintStream(os);
                    // The MESSAGE( prefix is what loadMessages uses to find where each message
                    // starts.
                    ps.println("MESSAGE(" + DateUtils.formatDateTime(new Date()) + ") - " + tt);
                    ps.flush();
                }
            }.execute3();
        } catch (Exception ex) {
            Logger.logErrorWithCause("storeMessage failed! \"" + tt + "\"", ex);
        }
    }

    public static String loadMessages() {
        try {
            String path = getMessageFilePath();
            if (!FileTask.existsNonNull(path)) {
                return "Keine Nachrichten vorhanden.";
            }
            Vector multiline = FileTask.readLastLines(path, -1);
            int len = multiline.size();
            StringBuffer result = new StringBuffer();
            StringBuffer tmp = new StringBuffer();
            // Walks the lines from last to first and prepends each one to tmp; a line starting
            // with MESSAGE( closes the block. Messages therefore come out newest first, each
            // followed by its continuation lines. For example, the lines M1, a, M2 give M2, then
            // M1 and a. Lines before the first header are dropped.
            for (int q = len - 1; q >= 0; q--) {
                String line = (String) multiline.elementAt(q);
                tmp.insert(0, line + "<br>\n");
                if (line.startsWith("MESSAGE(")) {
                    result.append(tmp.toString());
                    result.append("<br>\n");
                    tmp = new StringBuffer();
                }
            }

            return result.toString();
        } catch (Exception ex) {
            Logger.logErrorWithCause("Fehler beim lesen der Lizenz Lizenz-Nachrichten", ex);
            return "Fehler beim lesen der Lizenz Lizenz-Nachrichten \"" + ex.getMessage() + "\"";
        }
    }

    private static String getMessageFilePath() {
        return FileTask.joinPath(AppContext.getApp().getProperty("app"), "licensemessages.txt");
    }
}
