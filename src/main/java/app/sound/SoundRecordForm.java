/*
 * Records audio from the backend host into the sounds folder under the name typed in the form. It
 * shows elapsed seconds and a gauge, and stops by itself after 30 seconds. startTime also serves
 * as the state flag, with zero meaning idle, so the record item, the timer ticks and stopRecording
 * all agree through it. The finished path is passed to the subclass through saveRecording, which
 * makes the class abstract.
 */
package app.sound;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.ui.Form;
import javax.microedition.ui.Gauge;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.TextField;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActivatableItem;
import shared.onyx.service.BackendHost;
import shared.onyx.service.Lifecycle;
import shared.onyx.util.Logger;
import shared.onyx.util.StringUtil;

import app.device.AppContext;

import fendelor.apps.common.AppConfig;
import fendelor.ui.Dialogs;
import fendelor.ui.DisplayManager;

public abstract class SoundRecordForm extends Form
    implements CommandListener
{
    private static final Command closeCommand = new Command(
        StringTable.closeLabel, 5, 1);

    private Displayable returnDisplay;

    /**
     * One Timer per recording. Stopping cancels the task and the Timer, and the next recording
     * creates a new Timer.
     */
    private Timer timer;
    private TimerTask timerTask;
    private long startTime;

    private TextField nameField;
    private StringItem statusField;
    private Gauge gauge;
    private ActivatableItem recordButton;

    private Lifecycle recorder;
    /**
     * Kept after stopping so that saveRecording receives the path that was opened.
     */
    private String recordingPath;

    public SoundRecordForm(Displayable whom, String name)
    {
        super(StringTable.soundRecordTitle);

        returnDisplay = whom;
        addCommand(DisplayManager.backCommand);
        setCommandListener(this);

        nameField = new TextField(StringTable.fileNameLabel, name, 
            100 /*max*/, 1);
        append(nameField);
        statusField = new StringItem(null, StringTable.recordingStatus);
        append(statusField);
        gauge = new Gauge(null, false /*nonInteractive*/, 
            100 /*maxValue*/, 0);
        append(gauge);
        recordButton = new ActivatableItem(StringTable.startRecordingLabel) {
            @Override
            protected void onActivate() { toggleRecording(); }
        };
        append(recordButton);
    }
    
    @Override
    public void commandAction(Command entry, Displayable form)
    {
        if(entry == DisplayManager.backCommand)
        {
            try {
                // Stopping first finishes and hands over any running recording before leaving. If
                // stopping throws, the error is logged and the form stays on screen.
                stopRecording();
                DisplayManager.getHost().navigateTo(returnDisplay);
            }
            catch(Exception e)
            { Logger.logError("SoundRecordView - Back " + e); }
        }
    }

    private void toggleRecording()
    {
        try
        {
            if(startTime == 0) {
                startRecording();
            }
            else {
                stopRecording();
            }
        }
        catch(Exception e) {
            Logger.reportError(StringTable.soundRecordTitle, e);
        }
    }

    private void startRecording()
    {
        BackendHost backendIface = AppContext.getInstance().getBackendHost();
        if(backendIface != null)
        {
            // The file name is the typed name with the backend status string as its extension.
            // Without a backend host nothing happens and no notice is shown.
            recordingPath = StringUtil.joinPath(
                AppConfig.getApp().getFolder("sounds"), 
                nameField.getString() + "." + backendIface.getStatus());
            recorder = backendIface.openStream(recordingPath);
            if(recorder != null)
            {
                recorder.start();
                startTime = System.currentTimeMillis();

                // Progress is elapsed time as a percentage of this limit; for example, 15000 ms
                // gives 50 on the 0..100 gauge. The seconds label truncates, so 12345 ms shows
                // 12s.
                long maxTime = 30000;
                timer = new Timer();
                // Ticks every 100 ms after a 100 ms delay on the timer thread. Each tick only
                // posts the update to the UI thread, where the form items are changed.
                timer.schedule(timerTask = new TimerTask()
                {
                    @Override
                    public void run()
                    {
                        DisplayManager.runOnUi(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // A tick posted before stopRecording reset startTime to zero does
                                // nothing.
                                if(startTime > 0)
                                {
                                    long t = System.currentTimeMillis() - startTime;
                                    int p = (int)(t * 100 / maxTime);
                                    
                                    gauge.setValue(p);
                                    statusField.setText(StringTable.recordingStatus + ", " + StringTable.durationLabel + " " + (t / 1000) + "s");

                                    // Reaching the limit stops recording from within the UI
                                    // update, which also hands the file over.
                                    if(t >= maxTime)
                                    {
                                        try { stopRecording(); }
                                        catch(Exception e) {
                                            Logger.logError("SoundRecordView - Stop max.Time " + e);
                                        }
                                    }
                                }
                            }
                        });
                    }
                }, 100, 100);
                
                recordButton.setText(StringTable.stopRecordingLabel);
            }
            else {
                Dialogs.showNotice(StringTable.noticeTitle, StringTable.recordingUnavailableMessage);
            }
        }
    }

    /**
     * Every step is guarded, so a call while idle only resets the record item text and startTime.
     * The recorder is stopped and resumed before the path is handed over, and startTime is cleared
     * last, after the timer is cancelled.
     */
    private void stopRecording()
    {
        if(recorder != null)
        {
            recorder.stop();
            recorder.onResume();
            saveRecording(recordingPath);
            recorder = null;
        }

        if(timerTask != null) {
            timerTask.cancel();
        }

        timerTask = null;
        if(timer != null) {
            timer.cancel();
            timer = null;
        }
        recordButton.setText(StringTable.startRecordingLabel);
        startTime = 0;
    }
    
    /**
     * Receives the path built in startRecording once the recorder has stopped. It runs on the
     * thread that called stopRecording, either a UI action or the posted timer update.
     */
    protected abstract void saveRecording(String path);

}
