package am.amok.exifsorter.sorting;

/**
 * Allows to cancel a running task
 * 
 */
public interface Cancellable {
  /**
   * Determines, whether the task was cancelled
   * 
   * @return true if the task was cancelled
   */
  public boolean isCancelled();

  /**
   * Cancels the cancellable
   */
  public void cancel();
}
