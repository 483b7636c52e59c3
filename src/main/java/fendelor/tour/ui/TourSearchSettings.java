/*
 * Ties the four sub-forms together and keeps them in step with a SearchControl host. It registers
 * itself as listener on every form, so any user change rebuilds a full query from all forms and
 * passes it to the host. showOn and refresh go the other way and load the host's current settings
 * into the forms. Each form gets a property-store key, and a failure while setting up a store is
 * logged, not thrown.
 */
package fendelor.tour.ui;

import javax.microedition.ui.Form;

import shared.onyx.util.Logger;
import shared.onyx.events.observer.ChangeListener;
import fendelor.store.PropertyManager;
import fendelor.tour.search.SearchControl;

public class TourSearchSettings implements ChangeListener<Object> {
    private SearchControl host;
    private SearchSourcesForm sourcesForm;
    private TourTypeForm basicTypesForm;
    private TourTypeForm extendedTypesForm;
    private TourSearchForm filterForm;

    public TourSearchSettings(SearchControl host, boolean expanded, boolean extended) {
        this.host = host;
        sourcesForm = new SearchSourcesForm(this);
        sourcesForm.setExpanded(false);
        basicTypesForm = new TourTypeForm(false, this);
        // The basic-types group starts expanded only when extended is false.
        basicTypesForm.setExpanded(!extended);
        extendedTypesForm = new TourTypeForm(true, this);
        filterForm = new TourSearchForm(expanded, this);
        // A failure here stops the remaining setStore calls, so later forms may have no store.
        try {
            sourcesForm.setStore("toursearchsettings.toursources", PropertyManager.getInstance());
            basicTypesForm.setStore("toursearchsettings.basictypes", PropertyManager.getInstance());
            extendedTypesForm.setStore("toursearchsettings.extendedtypes", PropertyManager.getInstance());
            filterForm.setStore("toursearchsettings.filter", PropertyManager.getInstance());
        } catch (Exception x) {
            Logger.logErrorWithCause("TourSearchSettings " + x.getMessage(), x);
        }
    }

    public void showOn(Form container) {
        sourcesForm.attach(container);
        basicTypesForm.attach(container);
        extendedTypesForm.attach(container);
        filterForm.attach(container);
        // The forms are attached first so that the host's settings are applied to forms that are
        // already in the container.
        if (host != null)
            applyQuery(host.getSettings());
    }

    public fendelor.tours.search.TourSearchSettings buildQuery() {
        fendelor.tours.search.TourSearchSettings result = new fendelor.tours.search.TourSearchSettings();
        
        // The query shares the sources form's own options object, so later toggles in that form
        // also change this query.
        result.source = sourcesForm.refresh();
        // The basic types' refresh returns a new list, so adding the extended types to it does not
        // touch either form.
        result.tourTypes = basicTypesForm.refresh();
        result.tourTypes.addAll(extendedTypesForm.refresh());
        filterForm.writeQuery(result);

        return result;
    }

    public void applyQuery(fendelor.tours.search.TourSearchSettings query) {
        // Both type forms get the same combined list, and each checks only the boxes for its own
        // types.
        sourcesForm.setOptions(query.source);
        basicTypesForm.setSelectedTypes(query.tourTypes);
        extendedTypesForm.setSelectedTypes(query.tourTypes);
        filterForm.readQuery(query);
    }

    @Override
    public void onChanged(Object unused) {
        if (host != null)
            host.setSettings(buildQuery());
    }

    public void refresh() {
        if (host != null)
            applyQuery(host.getSettings());
    }
}
