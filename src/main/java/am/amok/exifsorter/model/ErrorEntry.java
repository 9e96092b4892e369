package am.amok.exifsorter.model;

import lombok.Getter;

/**
 * The outcome of a file operation on one image; a message means it failed.
 */
@Getter
public class ErrorEntry {

  private ImageInfo image;
  private String message;

  public ErrorEntry forImage(final ImageInfo image) {
    this.image = image;
    return this;
  }

  public void setErrorMessage(final String message) {
    this.message = message;
  }
}
