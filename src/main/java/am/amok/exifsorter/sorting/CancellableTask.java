package am.amok.exifsorter.sorting;

import am.amok.exifsorter.model.ImageInfo;

/**
 * cancel() only sets a flag and interrupts nothing. The code running process() has to poll
 * isCancelled to stop.
 */
public abstract class CancellableTask implements Cancellable {

  protected volatile boolean cancelled;

  @Override
  public boolean isCancelled() {

    return cancelled;
  }

  @Override
  public void cancel() {

    this.cancelled = true;
  }

  /**
   * Processes a single image
   * 
   * @param p_item
   *          The image to process
   */
  public abstract void process(ImageInfo p_item);

}
