package am.amok.exifsorter.ui.widget;

import java.util.Timer;
import java.util.TimerTask;

final class DebounceTask extends TimerTask {
    private DebouncedModifyListener debouncer;
    final DebouncedModifyListener listener;
    private final Timer timer;

    public DebounceTask(DebouncedModifyListener listener, DebouncedModifyListener debouncer) {
        this.listener = listener;
        this.debouncer = debouncer;
        // The timer this task is scheduled on; a later change gives the listener a new one.
        this.timer = debouncer.timer;
    }

    @Override
    public void run() {
        // The action runs first. Cancelling this task's own timer afterwards ends its background
        // thread.
        debouncer.action.run();
        timer.cancel();
    }
}
