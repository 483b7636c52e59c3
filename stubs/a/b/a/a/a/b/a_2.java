package a.b.a.a.a.b;

/**
 * Stand-in for the ANT+ plug-in library (a device): AntPluginPcc, the base of the plug-in
 * channels. Only the two receiver interfaces the code implements: a_3 is
 * IDeviceStateChangeReceiver, b_2 is IPluginAccessResultReceiver.
 */
public abstract class a_2 {

    /** onDeviceStateChange(newDeviceState). */
    public interface a_3 {
        void a(a.b.a.a.a.a.a.a_2 newDeviceState);
    }

    /** onResultReceived(result, resultCode, initialDeviceState); result is null unless SUCCESS. */
    public interface b_2<T> {
        void a(T result, a.b.a.a.a.a.a.c resultCode, a.b.a.a.a.a.a.a_2 initialDeviceState);
    }
}
