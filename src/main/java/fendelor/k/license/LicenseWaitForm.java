/*
 * Dialog that waits for a license, installs it and reports the outcome through notifyResult. On
 * show it records the start time. If the parameters already carry a "license" value, that license
 * is installed at once; otherwise a timer reports result 2 on the UI thread after delaySeconds.
 * onParams maps an "error" key to result 1, a successful install to 0 and a failed install to 1,
 * and it hides the dialog before each notification. Hiding cancels the shared Timer. accept
 * re-dispatches polling action 1 in the background until timeoutSeconds have passed since show.
 */
package fendelor.k.license;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.ui.Ticker;

import shared.onyx.util.Logger;
import shared.onyx.util.PropertyMap;
import shared.onyx.util.StringUtil;
import shared.onyx.util.TaskExecutor;

import fendelor.license.LicenseManager;
import fendelor.license.NameHolder;
import fendelor.store.Callback;
import fendelor.store.CallbackRunnable;
import fendelor.ui.DisplayManager;

public class LicenseWaitForm extends Dialog2 implements Callback
{
    private NameHolder license;
    private long startTime;
    private int timeoutSeconds = 60;
    private int delaySeconds = 5;
    private String lastError;
    private int mode = 1;
    private Timer timer = new Timer();
    
    public LicenseWaitForm(String title, String hint, String purchaseUrl)
    {
        super(title, hint);
    
        // A non-empty purchaseUrl is parsed as the timeout in seconds; text that is not a number
        // makes the constructor throw NumberFormatException.
        if(purchaseUrl != null && purchaseUrl.length() > 0)
            timeoutSeconds = Integer.parseInt(purchaseUrl);
    
        setTicker(new Ticker("Warte auf Lizenz..."));
        
        // Built after the parse, so the message shows the effective timeout, for example "60s" by
        // default.
        appendMessage("Es kann bis zu " + timeoutSeconds + "s dauern, bis das Bezahlsytem Ihre Bestellung verarbeitet hat.");
    }
    
    @Override
    public String getHint()
    {
        String h = super.getHint();
        // The license name is set only after onParams has created the NameHolder. A newline is
        // added only when the base hint already has text.
        if(this.license != null && this.license.name != null)
        {
            if(h != null && h.length() > 0)
                h += "\n";
            h += this.license.name;
        }
        return h; 
    }

    @Override
    public void show(LicenseCallback cb, PropertyMap params)
    {
        // Set before super.show so that the elapsed-time check in accept measures from the moment
        // the dialog opens.
        this.startTime = System.currentTimeMillis();
        super.show(cb, params);
    
        if(params.get("license") != null)
            onParams(params);
        else
            scheduleTimeout();
    }
    
    @Override
    public void hide()
    {
        super.hide();
        try
        {
            // A cancelled Timer drops its pending tasks and refuses later schedule calls, so this
            // instance cannot arm another timeout afterwards.
            this.timer.cancel();
        }
        catch(Exception ex){}
    }
    
    @Override
    public void showHelp()
    {
    }

    @Override
    public void onParams(PropertyMap params)
    {
        // An "error" entry wins over a "license" entry in the same map.
        if(params.get("error") != null)
        {
            hide();
            notifyResult(1, null);
        }
        else if(params.get("license") != null)
        {
            try
            {
                this.license = new NameHolder();
                LicenseManager manager = LicenseManager.getInstance();
                // The license arrives as hex text and is converted to bytes; installLicense also
                // fills this.license, which getHint displays. A null result counts as invalid.
                Object pack = manager.installLicense(StringUtil.hexToBytes(params.get("license")), this.license);
                if(pack == null)
                    throw new Exception("Ungültige Lizenz.");
                // Hiding first cancels the timer before the callback runs, so a timeout cannot
                // follow a successful result.
                hide();
                notifyResult(0, null);
            }
            catch(Exception ex)
            {
                Logger.reportError("Fehler beim Einspielen der Lizenz!", ex);
                hide();
                notifyResult(1, null);
            }
        }
        else
        {
            // With neither key present, the dialog keeps waiting by arming another timeout.
            scheduleTimeout();
        }
    }

    private void scheduleTimeout()
    {
        TimerTask task = new TimerTask()
        {
            @Override
            public void run()
            {
                // TimerTask runs on the timer thread, so the result is handed to the UI thread
                // before notifyResult is called.
                DisplayManager.runOnUi(new Runnable()
                {
                    public void run()
                    {
                        notifyResult(2, params);
                    }
                });
            }
        };
        
        // The delay is converted to milliseconds: the default 5 seconds gives 5000.
        this.timer.schedule(task, this.delaySeconds * 1000);
    }
    
    // mode 1 runs on the GUI thread, mode 2 in the background
    private void dispatch(int mode, int action, int delay) throws Exception
    {
        // Mode 1 rejects any positive delay. Modes other than 1 and 2 do nothing.
        if(mode == 1)
        {
            if(delay > 0)
                throw new Exception("Delay not supported for executionMode==GuiThread!");
            DisplayManager.runOnUi(new CallbackRunnable(this, new Integer(action)));
        }
        else if(mode == 2)
        {
            TaskExecutor.execute2(new CallbackRunnable(this, new Integer(action)));
        }
    }

    @Override
    public void accept(Object s)
    {
        try
        {
            // The cast throws if s is not an Integer; the catch below stores that failure as
            // lastError.
            int action = ((Integer)s).intValue();
            
            if(action == 1)
            {
                long delta = System.currentTimeMillis() - startTime;
                // Integer division truncates, so 59.9 seconds counts as 59. With the default of
                // 60, polling stops once a full 60 seconds have passed.
                int deltaSeconds = (int)(delta / 1000);
                
                if(deltaSeconds < this.timeoutSeconds)
                {
                    // For example, 12 seconds after show and a timeout of 60, action 1 is queued
                    // again in the background.
                    dispatch(2, 1, this.delaySeconds * 1000);
                }
            }
            else if (action == 3) // ERROR
            {
                Logger.logHint(this.lastError);
            }
        }
        catch(Exception ex)
        {
            // The stored message is shown the next time action 3 arrives.
            this.lastError = ex.getMessage();
        }
    }
}
