package am.amok.exifsorter.ui.widget.binding;

import org.eclipse.swt.widgets.Control;

/**
 * Factory creating a ComboBinding which uses the given TextProvider.
 */
public interface ComboBinderFactory<C extends Control, T> {
    /**
     * Lets a control be wrapped first, with the text provider supplied later, as forCombo does.
     */
    ComboBinding<C, T> create(TextProvider<T> textProvider);
}
