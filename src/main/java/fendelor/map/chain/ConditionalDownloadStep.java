/*
 * With an empty or null url, hands straight to the next step. Otherwise it shows the url in a
 * dialog and waits for a command before going on.
 */
package fendelor.map.chain;

import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.lang.StringTable;
import shared.onyx.util.StringUtil;

import app.map3.MapActions2;
import fendelor.ui.Dialogs;

public class ConditionalDownloadStep extends MapStep {

	private MapStep next;
	private String url;

	
	public ConditionalDownloadStep(MapStep next, String url) {
		this.next = next;
		this.url=url;
	}
	
	@Override
	public void execute(final MapActions2 actions, final Runnable done) {
		if (StringUtil.isEmptyOrNull(url)) {
			next.execute(actions, done);
			return;
		}
		
		CommandListener list=new CommandListener() {
			@Override
			public void commandAction(Command entry, Displayable host) {
				// Only the back command runs the wrapped next step; any other command runs done
				// directly, so that step is skipped while the caller's continuation still runs.
				if (entry==Dialogs.cmdBack) {
					next.execute(actions, done);
					return;
				}
				
				if (done!=null)
					done.run();
				
			}
		};
		
		Dialogs.showWithButtons(StringTable.cV, url, list);
		
	}
}
