/*
 * A text field for a track name whose item command proposes names for the map's top point. The
 * command checks network access and a top point; a low-priority task then asks the registered
 * geocoder for labels and, on the UI thread, shows a TrackSaveDialog whose pick replaces the
 * field's text.
 */
package fendelor.navigation3;

import javax.microedition.ui.Item;
import javax.microedition.ui.ItemCommandListener;
import javax.microedition.ui.TextField;
import javax.microedition.ui.Command;

import core.services.ServiceRegistry;
import shared.onyx.geo.Coordinate;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.TextItem;
import shared.onyx.service.Geocoder;
import shared.onyx.service.Labeled;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.Logger;
import shared.onyx.util.TaskExecutor;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.MapController;
import fendelor.ui.DisplayManager;

public class TrackNameDialog extends TextField {
    /**
     * Only command added to the field; the listener below handles any item command the same way.
     */
    public Command autoNameCommand = new TextItem(StringTable.mR);

    public TrackNameDialog(String t, String l) {
        super(t, l, 100, 1);
        addCommand(autoNameCommand);
        autoNameCommand.setSelected(true); // a button on the field: the field has no click view
        setDefaultAction(false);

        setItemCommandListener(new ItemCommandListener() {
            @Override
            public void commandAction(Command command, Item edit) {
                // Without network only a hint is logged; with no top point on the map, another
                // hint.
                if(!AppContext.isNetAvailable()) {
                    Logger.logHint(StringTable.tl);
                } else {
                    MapController mapController = AppContext.getApp().getMapController();
                    Coordinate target = mapController.getTopPoint();
                    if(target != null) {
                        generateTrackName(target);
                    } else {
                        Logger.logHint(StringTable.tm);
                    }
                }
            }
        });
    }

    private void generateTrackName(final Coordinate coord) {
        // Runs off the UI thread; the dialog is built back on it through runOnUi.
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Geocoder service = ServiceRegistry.getInstance().getGeocoder();
                // With no geocoder nothing happens, not even the ticker.
                if(service != null) {
                    DisplayManager.setTickerText(true, StringTable.qk);
                    try {
                        final Labeled[] list = service.geocode(coord);
                        // A null or empty result shows nothing.
                        if((list != null) && (list.length > 0)) {
                            DisplayManager.runOnUi(new Runnable() {
                                @Override
                                public void run() {
                                    new TrackSaveDialog(list) {
                                        @Override
                                        protected void onNameChosen(String userInput) {
                                            // The chosen name overwrites the field's current text.
                                            TrackNameDialog.this.setString(userInput);
                                        }
                                    }.show4();
                                }
                            });
                        }
                    } catch (Exception e) {
                        Logger.logErrorWithCause("autoGenerateTrackName", e);
                    } finally {
                        // The ticker is cleared even when geocode throws.
                        DisplayManager.setTickerText(false, null);
                    }
                }
            }
        }, ExecutorId.LOW);
    }
}
