/*
 * Wraps one existing binding; create() sets the text provider on it and returns that same
 * instance, so every call replaces the provider on the shared binding.
 */
package am.amok.exifsorter.ui.widget.binding.choice;

import am.amok.exifsorter.ui.widget.binding.ComboBinderFactory;
import am.amok.exifsorter.ui.widget.binding.ComboBinding;
import am.amok.exifsorter.ui.widget.binding.TextProvider;

import org.eclipse.swt.widgets.Control;

public class ChoiceBinder<C extends Control, T> implements ComboBinderFactory<C, T> {
	
	private ComboBinding<C, T> delegate;

	public ChoiceBinder(ComboBinding<C, T> delegate) {
		this.delegate = delegate;
	}

	@Override
	public ComboBinding<C, T> create(TextProvider<T> textProvider) {
		delegate.setTextProvider(textProvider);
		return delegate;
	}

}
