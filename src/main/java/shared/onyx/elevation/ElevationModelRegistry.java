/*
 * Keeps one ElevationModel per class in a lazily created singleton. getModel builds a missing
 * model through its no-argument constructor and initialises it with the given path, or else with
 * the app's data path and cache directory; getDefault requests WorldElevationModel.
 */
package shared.onyx.elevation;

import java.util.Hashtable;
import onyx.platform.AppInitializer;

public class ElevationModelRegistry {
    public static final Class nullModelClass = null;
    public static final Class nullModelClass2 = null;
    private static ElevationModelRegistry instance;
    public static final Class defaultModelClass = WorldElevationModel.class;
    private Hashtable<Class, ElevationModel> models = new Hashtable();

    public static ElevationModel getDefault() {
        try {
            return getModel(defaultModelClass, null);
        } catch (Exception e) {
            e.getMessage();
            return null;
        }
    }

    public static ElevationModel getModel(Class modelClass, String basePath) {
        if (instance == null) {
            instance = new ElevationModelRegistry();
        }
        ElevationModel model = instance.models.get(modelClass);
        if (model == null) {
            try {
                model = (ElevationModel) modelClass.newInstance();
                if (basePath != null) {
                    model.init(basePath, null);
                } else {
                    model.init(AppInitializer.getApp().getDataPath(),
                            AppInitializer.getApp().getCacheDir());
                }
                // A model is cached only after init succeeds; if init throws, the new instance is
                // still returned uncached, and failed construction returns null.
                instance.models.put(modelClass, model);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return model;
    }

    /**
     * Dropping the instance discards every cached model.
     */
    public static void reset() {
        instance = null;
    }
}
