package am.amok.exifsorter.ui.widget.binding;

import java.util.List;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;

import am.amok.exifsorter.ui.widget.binding.choice.ChoiceBinder;
import am.amok.exifsorter.ui.widget.binding.choice.ComboChoice;

/**
 * An interface to handle typed selectable elements of a UI control.
 * @param <T> Generic type of bound data, used to display list items and fetching their text representations.
 */
public interface ComboBinding<C extends Control, T> {
    C getControl();
    void setItems(List<T> values);
    void setItemsArray(T[] values);
    void setValue(T value);
    void setTextProvider(TextProvider<T> textProvider);
    void addSelectionListener(SelectionChangeListener<T> l);
    void removeSelectionListener(SelectionChangeListener<T> l);
    T getValue();
    int getSelectedIndex();
    boolean hasSelection();

    /**
     * Wraps the Combo in a ComboChoice and returns a factory. Calling create with a TextProvider
     * yields the actual binding.
     */
    static <I> ComboBinderFactory<Combo, I> forCombo(Combo combo) {
        return new ChoiceBinder<>(new ComboChoice<>(combo));
    }
}
