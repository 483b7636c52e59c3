/*
 * Lists NMS messages on a selectable screen and sends the user's commands on them to action forms,
 * map loading or deletion. Loading runs on a background task whose finish step fills the list,
 * with list item i showing messages[i], so the selected index also indexes the array. The static
 * instance, set by the last constructor call, is the screen that task callbacks and forms return
 * to. While a wait screen is up, busy blocks every command except the back one. Subclasses supply
 * the map hooks, and start builds one bound to the app and adds its two menu entries.
 */
package fendelor.contacts;

import javax.microedition.ui.Image;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.geo.Coordinate;
import shared.onyx.geo.GpsFix;
import shared.onyx.lang.StringTable;
import shared.onyx.menu.Listener;
import shared.onyx.menu.MenuItemDef;
import shared.onyx.microedition.lcdui.ItemContainer;
import shared.onyx.microedition.lcdui.ListItem;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.Logger;
import shared.onyx.util.MenuCommand;
import shared.onyx.util.Task;
import shared.onyx.util.TaskExecutor;

import app.map3.MapListScreen;
import app.map3.MapView;
import fendelor.apps.common.AppHost;
import fendelor.geo.Service2;
import fendelor.map.atlas.MapDescriptor2;
import fendelor.store.IconLoader;
import fendelor.ui.DisplayManager;
import fendelor.ui.ValueHolder;

public abstract class NmsScreen extends ItemContainer implements CommandListener {

	private static final Command okCommand = new Command(StringTable.ls, 4, 2);
	private static final Command backCommand = DisplayManager.backCommand;	
	private static final Command playCommand = new Command(StringTable.T, 8, 10);
	private static final Command refreshCommand = new Command(StringTable.lt, 1, 11);
	private static final Command deleteCommand = new Command(StringTable.V, 8, 14);	
	private static final Command reloadCommand = new Command(StringTable.lu, 1, 15);
	/**
	 * The last screen constructed, read by task callbacks and forms that outlive the command that
	 * started them.
	 */
	private static NmsScreen instance = null;

	/**
	 * Kept parallel to the list items: list index i shows messages[i], and the delete branch keeps
	 * both in step.
	 */
	private NmsMessage[] messages;
	/**
	 * Position given by the menu entry that opened the screen, or null; it decides whether forms
	 * for playable messages return to the list or to the main view.
	 */
	private Coordinate dialogListener;
	/**
	 * One-shot form passed to loadMessages; the next playable message uses it instead of a new
	 * form, and then it is cleared.
	 */
	private NmsActionForm callback;
	/**
	 * Set by showWaiting; commandAction ignores all but the back command until a finish step or a
	 * zero-count load clears it.
	 */
	private boolean busy = false;
	
	public NmsScreen() {
		super(StringTable.lr, 3);
		setTicker(null);
		instance = this;
		setCommandListener(instance);
				
		addCommand(backCommand);
		addCommand(playCommand);
		addCommand(okCommand);
		addCommand(refreshCommand);
		addCommand(deleteCommand);
		addCommand(reloadCommand);
	}
	
	/**
	 * Joins the messages to the running app: the service receives on its port; NMS_A lists the
	 * messages, NMS_SOS lists them to send one with the current position (none without a fix).
	 */
	public static void start(final AppHost app) throws Exception {
		new NmsService(app) {}.start();
		final NmsScreen screen = new NmsScreen() {
			public boolean attachMap(MapDescriptor2 map, NmsMessage message) {
				app.setVisibleItem(message, true);
				return app.loadMapFrom(map, null, MapView.MapType.MAP_TYPE_FROM_DESCRIPTOR);
			}
			public void returnToMain() {
				app.showMap();
			}
			public MapDescriptor2 currentMap() {
				return ((MapView) app.getMapController()).getCenter();
			}
		};
		app.getColors().getMenu().addItem(new MenuItemDef(MenuCommand.NMS_A, new Listener() {
			public void onEvent(Object obj) {
				screen.setDialogListener(null);
				screen.showHome();
			}
		}), true);
		app.getColors().getMenu().addItem(new MenuItemDef(MenuCommand.NMS_SOS, new Listener() {
			public void onEvent(Object obj) {
				GpsFix fix = Service2.getInstance().getLastFix();
				screen.setDialogListener(fix != null && fix.isFixed() ? fix.getPosition() : null);
				screen.showHome();
			}
		}), true);
	}

	public static void clearInstance() {
		instance = null;
	}
	
	public static NmsScreen getInstance() {
		return instance;
	}

	
	/**
	 * Passes no one-shot form, so a positive count replaces any stored form with null.
	 */
	public void reload(final int count, final boolean fromServer) {
		loadMessages(count, fromServer, null);
	}
	
	/**
	 * A count above zero clears the list and refills it on a background task; zero or less only
	 * shows the screen and clears busy, which is how showWaiting and delete use it.
	 */
	public void loadMessages(final int count, final boolean fromServer, NmsActionForm callback) {
		if(count > 0) {
			deleteAll();			
			this.callback = callback;
			TaskExecutor.execute2(new Task() {			
				@Override
				public void execute() {
					// With fromServer false, the previous messages array is kept and shown again.
					if(fromServer) {	
						messages = NmsMessage.load(count);
					} 
					// A null or empty result becomes a single placeholder message, so a successful
					// load never leaves the list empty.
					if(messages == null || messages.length == 0) {
						messages = new NmsMessage[]{new NmsMessage(0x0101, "ape@map", "", "Meine erste NMS!", null)};
					}
				}
				
				@Override
				public void finish() {
					if(failure == null) {						
						for (int i = 0; i < messages.length; i++) {
							
							Image image = null;
							// Playable messages get a play icon, with an SOS variant for SOS
							// messages; the others show whether they were opened.
							if(messages[i].isPlayable()) {
								image = IconLoader.loadIcon(messages[i].isSos() ? "nms_sos_play.svg" : "nms_play.svg");
							} else {
								image = IconLoader.loadIcon(messages[i].isOpened() ? "nms_open.svg" : "nms_send.svg");
							}
							String text = messages[i].getSender();
							// A non-empty sender is shown after a space in formatAddress form; an
							// empty sender stays empty.
							if(text.length() > 0) {
								text = " " + formatAddress(text);
							}
							String title = messages[i].caption != null ? messages[i].caption : messages[i].name;
							addItem2(new ListItem(title, image, text, -1, true));
						}
						
						// The first item is selected only when there are at least two.
						if(size() > 1) {
							setSelectedIndex(0, true);
						}
						// NmsService sets checkPending when a text arrives; clearing it before the
						// follow-up fetch gives one fetch per arrival.
						if(!NmsMessage.isSyncDisabled() && NmsMessage.checkPending) {
							NmsMessage.checkPending = false;
							TaskExecutor.execute(new Task() {
								boolean hasPending = false;
								@Override
								public void execute() {
									hasPending = NmsMessage.fetchPending() != null;
								}
								
								@Override
								public void finish() {
									if(failure == null) {
										// The reload is skipped if another screen is showing by
										// now, because reload would navigate back to this one.
										if(hasPending && DisplayManager.getHost().getCurrentScreen() == NmsScreen.instance) {
											NmsScreen.instance.reload(0x8FFF, true);
										}
									} else {
										Logger.reportError(StringTable.rG, failure);
									}
								}}, ExecutorId.PRIORITY_A);
						}
						busy = false;
						DisplayManager.getHost().navigateTo(instance);						
					} else {
						// On failure the list stays empty after the earlier deleteAll, but the
						// screen is still shown and busy cleared.
						busy = false;
						DisplayManager.getHost().navigateTo(instance);
						Logger.reportError(StringTable.rG, failure);
					}
				}					
			});				
		} else {
			DisplayManager.getHost().navigateTo(this);
			busy = false;
		}			
	}
	
	/**
	 * Rewrites underscores by their order: the first two become '.', the third stays '_', the
	 * fourth becomes ':', and later ones are left as they are, so "a_b_c_d_e_f" becomes
	 * "a.b.c_d:e_f".
	 */
	private String formatAddress(String sender) {
		StringBuffer formated = new StringBuffer(sender);
		int count = 0;
		for (int i = 0; i < formated.length(); i++) {
			if(formated.charAt(i) == '_') {
				switch(count) {					
					case 0 : {
						formated.setCharAt(i, '.');
						break;
					}
					case 1 : {
						formated.setCharAt(i, '.');
						break;						
					}
					case 2 : {
						formated.setCharAt(i, '_');
						break;						
					}
					case 3 : {
						formated.setCharAt(i, ':');
						break;
					}					
				}
				count++;
			}
		}
		return formated.toString();
	}
	
	/**
	 * reload(0, true) only navigates and clears busy, so busy has to be set after it for the wait
	 * state to hold.
	 */
	public void showWaiting() {		
		deleteAll();
		append(StringTable.W, IconLoader.loadIcon("hourglass.svg"));
		reload(0, true);
		busy = true;
	}
	
	public void showHome() {
		setTitle(StringTable.lr);
		reload(0x8FFF, true);
	}
	
	@Override
	public void commandAction(Command clicked, Displayable displayable) {
		// getSelectedIndex gives -1 when nothing is selected, and the branches below check it
		// before indexing messages.
		final int itemIndex = getSelectedIndex();				
		final int command = clicked.getPrimary();
		// This check comes before the busy check, so the back command works even while waiting; it
		// drops the loaded messages and the position.
		if(command == 2) {
			messages = null;
			dialogListener = null;
			setTicker(null);
			returnToMain();
		} else {
			if(busy) {
				return;
			}
			
			// Marks the message read, then opens a form for it; closing the form reloads the list.
			if(messages != null && itemIndex != -1 && clicked == playCommand) {
				messages[itemIndex].markRead(true);
				NmsActionForm form = NmsActionForm.create(new ValueHolder() {
					@Override
					public void reset() {
						instance.showHome();
					}					
				});
				form.setMessage(messages[itemIndex]);
				form.show();
			} 	else if(clicked == refreshCommand) {
				NmsActionForm form = NmsActionForm.create(new ValueHolder() {
					@Override
					public void reset() {
						instance.showHome();
					}					
				});
				
				form.show();		
			} else if(clicked == reloadCommand) {
				// Each stored message is deleted before the list is reloaded from the server.
				for (int i = 0; messages != null && i < messages.length; i++) {
					messages[i].delete();
				}
				showHome();
			} else if(messages != null && itemIndex != -1 && 
					  (command == 4 || command == 1) && messages[itemIndex].isPlayable())	{		
				// OK on a playable message reuses the one-shot form if loadMessages received one;
				// otherwise it creates a form that gets the stored position.
				NmsActionForm masterScreen;
				if(callback != null) {
					masterScreen = callback;
				} else { 
					masterScreen = NmsActionForm.createFor(new ValueHolder() {
						@Override
						public void reset() {
							// With no position the form returns to the list; with one it returns
							// to the main view.
							if(dialogListener == null) {
								instance.showHome();
							} else {
								instance.returnToMain();
							}
						}
					}, dialogListener);
				}
				masterScreen.setMessage(messages[itemIndex]);
				masterScreen.show();
				// Cleared after use, so later selections get new forms.
				callback = null;
			} else if(command == 4 || command == 1)	{
				// OK on a message that is not playable acts only when its attachment needs a map;
				// any other message is ignored.
				if(messages != null && itemIndex != -1 && messages.length > itemIndex) {
					if(messages[itemIndex].getAttachment() != null && messages[itemIndex].getAttachment().requiresMap()) {
						instance.showWaiting();
						final MapListScreen chooser = new MapListScreen() {
							@Override
							public void onLayerChosen(int index, final MapDescriptor2 map) {
								if(map != null) {
									instance.showWaiting();
									// Attaching the map and marking the message read run on a
									// task; on success the main view is shown, and on failure the
									// list is reloaded.
									TaskExecutor.execute2(new Task() {	
										@Override
										public void execute() {
											instance.attachMap(map, messages[itemIndex]);	
											messages[itemIndex].markRead(true);
										}
										
										@Override
										public void finish() {
											if(failure == null) {	
												instance.returnToMain();
											} else {
												Logger.reportError(StringTable.rH, failure);
												instance.showHome();
											}
										}
									});
								} else { 
									fallback();
								}
							}

							public void fallback() {
								instance.showHome();
							}							
						};
						// The chooser's selection is computed in the background from the
						// attachment and the current map, and its choices are built only in
						// finish.
						TaskExecutor.execute2(new Task() {	
							@Override
							public void execute() {
								chooser.setSelection(messages[itemIndex].getAttachment(), currentMap());
							}
							
							@Override
							public void finish() {
								if(failure == null) {	
									chooser.buildChoices();
								} else {
									Logger.reportError(StringTable.rT, failure);
									instance.showHome();
								}
							}
						});
					}
				}	
			} else if(clicked == deleteCommand && messages != null && itemIndex != -1 &&
					messages.length > itemIndex) {
				// Copies the remaining messages in order into an array one shorter, so with three
				// messages and index 1 the new array is {m0, m2}. The list item at the same index
				// is then removed, keeping list and array aligned.
				messages[itemIndex].delete();
				messages[itemIndex] = null;
				NmsMessage[] newMessages = new NmsMessage[messages.length-1];
				int off = 0;
				for (int i = 0; i < messages.length; i++) {
					if(i != itemIndex) {
						newMessages[off] = messages[i];
						off++;
					}
				}
				messages = newMessages;
				delete(itemIndex);
				// A zero count only shows the screen again, without reloading.
				reload(0, true);
			}
		}
	}
	
	public void setDialogListener(Coordinate dialogListener) {
		this.dialogListener = dialogListener;
	}

	public abstract boolean attachMap(MapDescriptor2 map, NmsMessage message);

	public abstract void returnToMain();
	public abstract MapDescriptor2 currentMap();	
}
