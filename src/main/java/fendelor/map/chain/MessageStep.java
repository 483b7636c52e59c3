/*
 * Shows the message in a dialog and runs done once any command on it fires. An empty or null
 * message skips the dialog and continues at once.
 */
package fendelor.map.chain;

import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.lang.StringTable;
import shared.onyx.util.StringUtil;

import app.map3.MapActions2;
import fendelor.ui.Dialogs;

public class MessageStep extends MapStep {
	
	private String message;
	
	public MessageStep(String message) {
		this.message=message;
	}
	
	@Override
	public void execute(final MapActions2 map, final Runnable done) {
		if (StringUtil.isEmptyOrNull(this.message)) {
			if (done!=null)	
				done.run();
			return;
		}
		
		CommandListener list=new CommandListener() {
			@Override
			public void commandAction(Command entry, Displayable host) {
				if (done!=null)
					done.run();
			}
		};
		
		Dialogs.showWithListener(StringTable.p, this.message, list);
		
	}

}
