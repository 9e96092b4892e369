package am.amok.exifsorter.ui.widget;

import java.util.TimerTask;

final class DebounceTask extends TimerTask {
    private DebouncedModifyListener debouncer;
    final DebouncedModifyListener listener;

    public DebounceTask(DebouncedModifyListener listener, DebouncedModifyListener debouncer) {
        this.listener = listener;
        this.debouncer = debouncer;
    }

    @Override
    public void run() {
        // The action runs first. Cancelling the timer afterwards ends its background thread.
        debouncer.action.run();
        debouncer.timer.cancel();
    }
}
