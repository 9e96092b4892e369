package am.amok.exifsorter.ui.widget.binding;

/**
 * Interface to extract the display text from the model instance T.
 * @param <T> Type of the model data to extract the text from.
 */
public interface TextProvider<T> {
    /**
     * Returns the text representation of 'value'.
     * @param value Value to fetch the text from.
     * @return String representation of value.
     */
    String getText(T value);
}
