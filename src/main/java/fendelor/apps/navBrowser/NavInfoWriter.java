/*
 * Produces the "navbr.info" key=value text. It holds the device id as hex, two restriction
 * entries, the application id from the bundled patch resource, the AppInfo properties and selected
 * platform properties. buildConfig returns that text as a string. writeNavInfo writes it into the
 * app folder and, when the platform has one, into the secondary app folder. A separate random id
 * is kept in the property store under "id653".
 */
package fendelor.apps.navBrowser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Random;

import lombok.SneakyThrows;
import onyx.android.AndroidPlatform;
import shared.onyx.file.FileTask;
import shared.onyx.file.LineReader;
import shared.onyx.util.StringUtil;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.DeviceId;
import fendelor.store.AppInfo;
import fendelor.store.PropertyManager;

public class NavInfoWriter {
    /**
     * Static but filled by the private constructor, so writeProperties relies on an instance
     * having been created first; every entry point here creates one.
     */
    private static byte[] deviceId;
    /**
     * Each key is written as key=value, with the value read from the platform's system properties.
     */
    private String[] platformKeys = new String[]{"microedition.platform"};

    private NavInfoWriter() {
        deviceId = DeviceId.getInstance().getIdBytes();
    }

    public static void generateDeviceId() {
        int id653 = new Random().nextInt();
        PropertyManager.getInstance().putString("id653", Integer.toString(id653));
    }

    /**
     * A stored 0 counts as unset and triggers generation. The new value is then read back from the
     * store rather than returned directly.
     */
    public static int getDeviceId() {
        int id = PropertyManager.getInstance().getInt("id653");
        if (id == 0) {
            generateDeviceId();
            return PropertyManager.getInstance().getInt("id653");
        }
        return id;
    }

    /**
     * Returns the first line of the "/patch.txt" classpath resource, or "" when the resource is
     * absent, empty or unreadable.
     */
    public static String readPatch() {
        InputStream in = new Object().getClass().getResourceAsStream("/patch.txt");
        if (in == null) return "";
        try {
            LineReader lineReader = new LineReader(in);
            String line = lineReader.readLine();
            lineReader.close();
            return line == null ? "" : line;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * SneakyThrows lets the writer's IOException escape without a throws clause.
     */
    @SneakyThrows
    private void writeProperties(OutputStreamWriter ostreamWriter, String newLine) {
        ostreamWriter.write("deviceid=");
        ostreamWriter.write(StringUtil.bytesToHex(deviceId));
        ostreamWriter.write(newLine);
        ostreamWriter.write("restriction_max_map_width=");
        ostreamWriter.write( "0" );
        ostreamWriter.write(newLine);
        ostreamWriter.write("restriction_max_map_height=");
        ostreamWriter.write( "0" );
        ostreamWriter.write(newLine);
        ostreamWriter.write("applicationid=");
        ostreamWriter.write(readPatch());
        ostreamWriter.write(newLine);
        // AppInfo writes its own lines, using the same separator.
        ostreamWriter.write(AppInfo.buildPropertyString(newLine));
        int i = 0;
        try {
            while (i < platformKeys.length) {
                String key = platformKeys[i];
                ostreamWriter.write(key + '=' + AndroidPlatform.instance.getSystemProperty(key) + newLine);
                i++;
            }
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Any failure returns the exception message in place of the config, so the result is not
     * always config text. The writer and the String decoding both use the default charset, so the
     * bytes decode as they were encoded.
     */
    public static String buildConfig(String newLine) {
        try {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            OutputStreamWriter ostreamWriter = new OutputStreamWriter(output);
            NavInfoWriter infoWriter = new NavInfoWriter();
            infoWriter.writeProperties(ostreamWriter, newLine);
            ostreamWriter.flush();
            return new String(output.toByteArray());
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    public void writeNavInfo() {
        // The primary folder comes from readSetting and the secondary from getString, both with
        // the key "app".
        writeNavInfoFile(AppContext.getApp().readSetting("app"), true);
        if (AndroidPlatform.instance.hasSecondaryAppFolder()) {
            writeNavInfoFile(AppContext.getApp().getString("app"), false);
        }
    }

    private void writeNavInfoFile(String path, final boolean writeVersion) {
        String filePath = FileTask.joinPath(path, "navbr.info");
        // The FileTask supplies the output stream to process; this file always uses "\n" line
        // ends.
        new FileTask(filePath, 3) {
            @Override
            @SneakyThrows
            protected void process(InputStream openStream, OutputStream outputStream, Object msg) {
                OutputStreamWriter ostreamWriter = new OutputStreamWriter(outputStream);
                NavInfoWriter.this.writeProperties(ostreamWriter, "\n");
                ostreamWriter.flush();
                // Only the primary write records "navbr.info version" as 6.
                if (writeVersion) {
                    PropertyManager.getInstance().putString("navbr.info version", Integer.toString(6));
                }
            }
        }.execute();
    }

    public static void writeAllNavInfo() {
        new NavInfoWriter().writeNavInfo();
    }
}
