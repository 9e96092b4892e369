package am.amok.exifsorter.ui.widget;

import java.util.Timer;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

public class DebouncedModifyListener implements ModifyListener {
    Runnable action;
    Timer timer;
    private int delayMillis = 300;

    public DebouncedModifyListener(Runnable action) {
        this.action = action;
    }

    @Override
    public void modifyText(ModifyEvent e) {
        // Every change cancels the pending timer and starts a new one, so the action runs once,
        // delayMillis after the last change.
        if (timer != null) {
            timer.cancel();
        }
        // The action runs on the Timer's thread, so widget access inside it must go through the
        // SWT Display.
        timer = new Timer();
        timer.schedule(new DebounceTask(this, this), delayMillis);
    }

    /**
     * Setup the time to wait for trigger event.
     * Each change event will reset this timer therefore only the last one will result in triggered processing.
     * @param delay Number of milliseconds to wait for additional change events.
     */
    public void setDelay(int delay) {
        // Affects only changes made after this call.
        this.delayMillis = delay;
    }
}
