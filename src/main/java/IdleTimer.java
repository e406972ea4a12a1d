import com.nokia.mid.ui.DeviceControl;

/**
 * Ticked by the menu after a long spell without keys, and right after a sound is stopped.
 */
public final class IdleTimer {

    /**
     * Keeps the backlight lit.
     */
    public final void tick() {
        DeviceControl.setLights(0, 100);
    }
}
