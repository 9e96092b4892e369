package am.amok.exifsorter.ui.widget.binding;

/**
 * A generic listener interface for selection change events providing the new selected value as generic type.
 *
 * @param <T> Type of the items which may be selected.
 */
@FunctionalInterface
public interface SelectionChangeListener<T> {
    /**
     * Being a functional interface, a lambda can be passed to addSelectionListener.
     */
    void selectionChanged(T newValue);
}
