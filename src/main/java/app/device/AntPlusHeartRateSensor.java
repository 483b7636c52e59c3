package app.device;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import java.util.EnumSet;

import javax.microedition.midlet.MIDlet;

import shared.onyx.lang.StringTable;
import shared.onyx.service.Describable;
import shared.onyx.service.ServiceState;
import shared.onyx.service.Store;
import shared.onyx.util.Logger;

/**
 * Status goes to the Store with putString: code 3 on connection, 1 on failure, and 1 with
 * "stopped" on reset. Heart rate values go through putLong(timestamp, bpm).
 */
public class AntPlusHeartRateSensor implements ServiceState {	
	
	// Access handle of the connected sensor, null while not connected.
	private a.b.a.a.a.a.a_2 device;
	
	protected a.b.a.a.a.b.a_2.a_3 stateListener;
	
	protected a.b.a.a.a.b.a_2.b_2<a.b.a.a.a.a.a_2> eventListener;
	
	private int heartRate = -1;

	Store receiver;

	@Override
	public void start(Store receiver, long param) throws Exception {
		startWith(receiver, null, param);
	}
	
	@Override
	public void startWith(Store receiver, Describable contact, long param) throws Exception {
		// Rejected up front because the listeners write to the receiver without null checks.
		if(receiver == null)
			throw new Exception("receiver must not be null!");
	
		// Releases any previously connected device first, so only one device is held at a time.
		reset();
		
		createStateListener(receiver);
	
		createChannelListener(receiver);
    	
        // Both listeners must exist before this call, since it receives them.
        a.b.a.a.a.a.a_2.a(getActivity(), MIDlet.a(), eventListener, stateListener);
	}

	@Override
	public void reset() {
		// With no connected device, reset does nothing and sends no "stopped" status.
		if(device != null) {
			try {
				// Passing null unsubscribes heart rate events before access is released. Each step
				// has its own try, so one failure does not skip the rest.
				subscribeEvents(device, null);				
			} catch (Exception e) {
				Logger.logErrorWithCause("unsubscribeEvents", e);
			}
			
			try {		
				device.e();
			} catch (Exception e) {
				Logger.logErrorWithCause("mHeartRatePcc.releaseAccess", e);
			}
			
			device = null;
			
			if(receiver != null)
				receiver.putString(1, "stopped");

			receiver = null;
		}
	}
	
	private void createStateListener(final Store receiver) {
		this.stateListener = new a.b.a.a.a.b.a_2.a_3() {
			
			@Override
			public void a(a.b.a.a.a.a.a.a_2 deviceState) {
                //Connection is lost or closed, so we should reset any stored device data
                if(deviceState == a.b.a.a.a.a.a.a_2.DEAD) {
                	try {
						Logger.logError("onDeviceStateChange: DeviceState.DEAD(1)");
						receiver.putString(1, "DeviceState.DEAD");
						reset();
					} catch (Exception e) {
						Logger.logErrorWithCause("onDeviceStateChange: DeviceState.DEAD(2)", e);
					}
                }
			}
		};
	}
	
	private void createChannelListener(final Store receiver) {
		this.eventListener = new a.b.a.a.a.b.a_2.b_2<a.b.a.a.a.a.a_2>() {
        	@Override
        	public void a(a.b.a.a.a.a.a_2 device, a.b.a.a.a.a.a.c result, a.b.a.a.a.a.a.a_2 initialDeviceState) {
        		String status;
        		int code;
        		
        		switch(result) {
        			case SUCCESS: {
        				//store the reference to the heart rate Pcc of the connected sensor
        				AntPlusHeartRateSensor.this.device = device;
        				
        				status = null;
        				code = 3;
        				
        				//subscribe to the calculated HRM events from the connected heart rate monitor
        				subscribeEvents(device, receiver);
        				
        				break;
        			}

        			case CHANNEL_NOT_AVAILABLE: {
        				status = StringTable.channelNotAvailable;
        				code = 1;
        				break;
        			}
        			
        			case OTHER_FAILURE: {
        				status = StringTable.otherFailure;
        				code = 1;
        				break;
        			}
        			
        			case DEPENDENCY_NOT_INSTALLED: {
        				code = 1;
        				status = StringTable.dependencyNotInstalled + " \"" + a.b.a.a.a.a.a_2.d() + "\"";
        				// The status message and the install dialog are both produced.
        				showMissingPluginDialog();
        				
        				break;
        			}
        			
        			case USER_CANCELLED: {
        				status = shared.onyx.langjava.StringTable.cancelled;
        				code = 1;
        				
        				break;
        			}
        			
        			case UNRECOGNIZED: {
        				status = StringTable.unrecognized;
        				code = 1;
        				
        				break;
        			}
        			
        			default: {
        				status = StringTable.requestFailed;
        				code = 1;
        				break;
        			}
        		}

        		receiver.putString(code, status);
        		
        		// The receiver is remembered after every result. reset() only uses it once a
        		// device was stored.
        		AntPlusHeartRateSensor.this.receiver = receiver;
        	}
		};
	}
	
	private void subscribeEvents(a.b.a.a.a.a.a_2 channel, final Store selector) {
		// A null selector unsubscribes; otherwise each computed heart rate is stored and
		// forwarded.
		if(selector == null) {
			channel.a(null);
		} else {
		//Receiver for calculated heart rate data
		channel.a(new a.b.a.a.a.a.a_2.a_3() {
			@Override
			public void a(long estTimestamp, EnumSet<a.b.a.a.a.a.a.b_2> eventFlags, int computedHeartRate, long heartBeatCount) {
				AntPlusHeartRateSensor.this.heartRate = computedHeartRate;
				
				long timestamp = estTimestamp;
				
				selector.putLong(timestamp, computedHeartRate);
			}
		});
		}
	}
	
	private static void showMissingPluginDialog() {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		final String pluginId = a.b.a.a.a.a.a_2.d();
		
		alertDialogBuilder.setTitle(StringTable.dependencyNotInstalled);
		alertDialogBuilder.setMessage(StringTable.missingPluginText + " (\"" + pluginId +"\")\n" + StringTable.missingPluginHint + 
				"\n\n" + StringTable.installPluginPrompt);
		alertDialogBuilder.setCancelable(true);
		
		alertDialogBuilder.setPositiveButton(StringTable.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				Intent startStore = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pluginId));
				// Needed to start the store activity as a new task.
				startStore.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
				getActivity().startActivity(startStore);
			}
		});
		
		alertDialogBuilder.setNegativeButton(StringTable.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		
		alertDialogBuilder.create().show();
	}
	
	private static Activity getActivity() {
		return (Activity) MIDlet.a();
	}

	@Override
	public boolean isActive() {
		return device != null;
	}

	@Override
	public int getPriority() {
		// Returns -1 until the first heart rate event; reset() leaves the last value in place.
		return heartRate;
	}
	
	@Override
	public String serialize(Describable contact) {
		return null;
	}
	
	@Override
	public Describable deserialize(String address) {
		return null;
	}

	@Override
	public String getId() {
		return "ANT+";
	}

}
