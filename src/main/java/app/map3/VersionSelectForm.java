/*
 * Shows an atlas's info and, when it has more than one variant, a choice of versions sorted by
 * ZoomOrder with the current one preselected. When the back command fires, commandAction applies a
 * changed choice. It sets the chosen version on every variant and runs applyVersion, which
 * subclasses implement, as a named task on the given executor.
 */
package app.map3;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.NamedTask;
import shared.onyx.util.TaskExecutor;
import fendelor.map.atlas.MapAtlas;
import fendelor.map.atlas.ZoomOrder;
import fendelor.ui.DisplayManager;

public abstract class VersionSelectForm extends javax.microedition.ui.FormWidget implements javax.microedition.ui.CommandListener {

	public VersionSelectForm(MapAtlas atlas, ExecutorId id) {
		super(atlas.getExtraInfo(false), Visualisation.none);
		setCommandListener(this);
		addCommand(DisplayManager.backCommand);
		executorId = id;
		this.currentVersion = atlas.getCurUseVersion();
		this.versions = atlas.getVariants();
		// With one or no variant only the version text is shown and versionChoice stays null, so
		// commandAction applies nothing.
		if (versions!=null && versions.size()>1) {
			int n = 0;
			versions.sort(new ZoomOrder());
			versionChoice = new javax.microedition.ui.ChoiceGroup(StringTable.versionChoiceTitle, 1);
			for(MapAtlas av:versions) {
				versionChoice.append(StringTable.versionLabel+" "+av.mapVersion, null);
				if (av.mapVersion==this.currentVersion)
					versionChoice.setSelectedIndex(n,true);
				// n counts positions in sorted order, matching the indexes of the choice group.
				n++;
			}
			append(versionChoice);
			append(atlas.getExtraInfo(true));
		} else {
			append(atlas.getExtraInfo(true)+" "+StringTable.versionLabel+" "+atlas.mapVersion);
		}
	}
	
	private ExecutorId executorId;
	
	private int currentVersion;
	private DynamicArray<MapAtlas> versions;
	private javax.microedition.ui.ChoiceGroup versionChoice; 
	
	abstract protected void applyVersion(MapAtlas stub) throws Exception;

	@Override
	public void commandAction(javax.microedition.ui.Command entry, javax.microedition.ui.Displayable host) {
		// Only the defaultFont command applies a selection. Every command, including this one,
		// ends in dismiss().
		if (entry==DisplayManager.backCommand ) {
			if (versionChoice!=null) {
				int i = versionChoice.getSelectedIndex();
				// The index is checked against versions, since nothing may be selected (-1).
				if (i>=0 && versions!=null && versions.size()>i) {
					final MapAtlas stub = versions.elementAt(i);
					// Picking the version already in use does nothing beyond closing.
					if (stub.mapVersion != currentVersion) {
						for (MapAtlas av:versions) {
							// Every variant records the new version before the task is queued, so
							// they agree while it runs.
							av.setCurUseVersion(stub.mapVersion);
						}
						// stub is final so the anonymous task can capture it. applyVersion runs
						// through TaskExecutor under executorId.
						TaskExecutor.execute(new NamedTask("Version select") { @Override protected void execute() throws Exception { applyVersion(stub); }},executorId);
					}
				}
			}
		}
		dismiss();
	}

	
}
