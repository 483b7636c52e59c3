package app.device;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import javax.microedition.ui.Displayable;

import shared.onyx.lang.StringTable;
import shared.onyx.file.HttpFetcher;
import shared.onyx.service.Enabled;
import shared.onyx.service.Logger;
import shared.onyx.service.MediaSource;
import shared.onyx.service.Session;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.Refreshable;
import shared.onyx.util.TaskExecutor;
import fendelor.ui.Dialogs;

/**
 * Talks to an external service over Messenger; every call does nothing while not bound. Message
 * what codes: 1 attach, 2 track request and reply, 3 log, 10 setUser, 11 start, 12 stop, 13
 * onResume.
 */
public class ServiceBinder implements Refreshable, Session, Logger, MediaSource {

    // Messenger for communicating with service.
	Context context;
    Messenger serviceMessenger = null;
    /**
     * The handler binds to the Looper of the constructing thread. That thread must have one, and
     * replies are delivered on it.
     */
    final Messenger replyMessenger = new Messenger(new ReplyHandler());
    
	Enabled lock;
	Bundle reply;
    // Flag indicating whether the service is connected.
    boolean bound;
    
    /**
     * Starts the service and establishes a connection.
     */
    private ServiceBinder(Context context) {
    	this.context = context;
    	// getTrack() waits on this object and ReplyHandler notifies it.
    	lock = this;
    	
    	// Bind to the external service by its explicit component name.
    	Intent serviceIntent = new Intent();
        serviceIntent.setClassName("onyx.services", "onyx.services.ServerService");
        
        try {
	        // Binding is asynchronous: bound stays false until onServiceConnected, so calls made
	        // right after connect() are dropped.
	        context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        } catch(Throwable t) {
        	// On failure, unbinds and tries binding once more; a second failure propagates out of
        	// the constructor.
        	context.unbindService(connection);
        	context.bindService(serviceIntent, connection, Context.BIND_AUTO_CREATE);
        }
    }
    
    public static ServiceBinder connect(Object context) {
    	return new ServiceBinder((Context)context);
    }
    
    class ReplyHandler extends Handler {
    	@Override
    	public void handleMessage(Message reply) {
    		switch (reply.what) {
    			// Only replies with what 2 are handled. The reply is stored before notify so the
    			// woken waiter in getTrack() sees it.
    			case 2:
    				ServiceBinder.this.reply = reply.getData();
    				
    				synchronized(lock) {
    					lock.notify();
    				}
    		}
    	}
    }

    /**
     * Class for interacting with the main interface of the service.
     */
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
			serviceMessenger = new Messenger(service);
			// The messenger is assigned before bound is set, because the senders use it once bound
			// is true.
			bound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
        	serviceMessenger = null;
        	bound = false;
        }
    };

	@Override
	public void refresh() {
		try {			
			if(context != null && connection != null) {
				context.unbindService(connection);
				// An explicit unbind does not trigger onServiceDisconnected, so bound must be
				// cleared here.
				bound = false;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean isEnabled() {
		return bound;
	}
	
	@Override
	public void release() {
		// Only the Dialogs.cmdBack button leads on to the download.
		Dialogs.showWithButtons(StringTable.serviceMissingTitle, StringTable.serviceMissingMessage, new javax.microedition.ui.CommandListener() {

			@Override
			public void commandAction(javax.microedition.ui.Command entry, Displayable host) {
				if(entry == Dialogs.cmdBack) {
					// The reachability check does network I/O, so it runs on an executor. If the
					// download page cannot be reached, the store page is opened instead.
					TaskExecutor.execute(new Runnable() {
						@Override
						public void run() {
							try {
								String url = !HttpFetcher.urlReachable("https://lic.mapvendor.example/downloads/service/")
										? "market://details?id=onyx.services"
										: "https://lic.mapvendor.example/downloads/service/";
										
								Dialogs.openPlatformUrl(url);
							} catch (Exception e) {
							}
						}}, ExecutorId.DEFAULT);
				}
			}});
	}

	@Override
	public void attach(javax.b.e logRecord) {
        if (!bound) {
        	return;
        }
        // Create and send a message to the service, using a supported 'what' value
		Message message = Message.obtain(null, 1, 0, 0);
		
		try {
	        // what 1 carries the log record's bundle.
	        message.setData(logRecord.a());
	        serviceMessenger.send(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void log(String record) {
        if (!bound) {
        	return;
        }
        // Create and send a message to the service, using a supported 'what' value
		Message message = Message.obtain(null, 3, 0, 0);
		
		try {
			Bundle data = new Bundle();
	        // The key "file" carries both log text here and the user in setUser.
	        data.putCharSequence("file", record);
	        message.setData(data);
			serviceMessenger.send(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public javax.microedition.b.b_2 getTrack() {
        if (!bound) {
        	return null;
        }
        // Create and send a message to the service, using a supported 'what' value
		try {
			Message message = Message.obtain(null, 2, 0, 0);
			
			// replyTo lets the service answer with a what 2 message, which ReplyHandler picks up.
			message.replyTo = replyMessenger;
			
			reply = null;
			serviceMessenger.send(message);
			
			synchronized(lock) {
				// Blocks the caller for up to 3000 ms. If called on the thread whose Looper
				// delivers replies, the reply can only arrive after the timeout.
				lock.wait(3000); //timeout
			}
			
			if(reply != null)
				return new javax.microedition.b.b_2(reply);
	        
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}

	@Override
	public void setUser(String user) {
        if (!bound) {
        	return;
        }
        // Create and send a message to the service, using a supported 'what' value
		Message message = Message.obtain(null, 10, 0, 0);
		
		try {
			Bundle data = new Bundle();
	        data.putCharSequence("file", user);
	        message.setData(data);
			serviceMessenger.send(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void start() {
        if (!bound) {
        	return;
        }
        // Create and send a message to the service, using a supported 'what' value
		Message message = Message.obtain(null, 11, 0, 0);
		
		try {
			serviceMessenger.send(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void stop() {
        if (!bound) {
        	return;
        }
        // Create and send a message to the service, using a supported 'what' value
		Message message = Message.obtain(null, 12, 0, 0);
		
		try {
			serviceMessenger.send(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
        if (!bound) {
        	return;
        }
        // Create and send a message to the service, using a supported 'what' value
		Message message = Message.obtain(null, 13, 0, 0);
		
		try {
			serviceMessenger.send(message);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
