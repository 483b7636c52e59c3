package fendelor.k.license;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;
import javax.microedition.ui.Command;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(MidletTestRunner.class)
public class Dialog2Test {

    public static class TestMidlet extends MIDlet {
    }

    @Test
    public void malformedCodeShowsTheCodesError() throws Exception {
        Robolectric.buildActivity(TestMidlet.class).setup();
        Dialog2 dialog = new Dialog2("code", "Lizenz");
        Dialog2.TextInputItem code = new Dialog2.TextInputItem("nr", "Lizenzcode", "", "4711", "Lizenzcode");
        dialog.append(code);

        code.setString("47x1");
        Field ok = Dialog2.class.getDeclaredField("okCommand");
        ok.setAccessible(true);
        dialog.commandAction((Command) ok.get(dialog), dialog);
        shadowOf(Looper.getMainLooper()).idle();

        String shown = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertTrue(shown, shown.contains("\"47x1\" f\u00fcr \"Lizenzcode\" stimmt nicht mit dem erwarteten Wert"));
    }
}
