/*
 * Base for bindings between an SWT control and a list of values. It keeps its own copy of the
 * items, maps a value to its index and notifies selection listeners, while subclasses put the item
 * labels into the widget and select by index.
 */
package am.amok.exifsorter.ui.widget.binding.choice;

import am.amok.exifsorter.ui.widget.binding.ComboBinding;
import am.amok.exifsorter.ui.widget.binding.SelectionChangeListener;
import am.amok.exifsorter.ui.widget.binding.TextProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Control;

abstract class AbstractChoice<C extends Control, T> 
	implements ComboBinding<C, T> {
	  
	private TextProvider<T> textProvider;
	
	private final List<SelectionChangeListener<T>> selectionListeners = new ArrayList<SelectionChangeListener<T>>();
	
	private List<T> items;
	
	private C control;
	
	public AbstractChoice(C control) {
		this.control = control;
	}
	
	@Override
	public final C getControl() {
		return control;
	}

	@Override
	public final void setValue(T value) {
		// Values are matched by equals; a value not in the items leaves the selection unchanged.
		// setItems must have run first.
		int valueIndex = items.indexOf(value);
		
		if (valueIndex != -1) {
			selectIndex(valueIndex, value);
		}
	}
	
	abstract void selectIndex(int valueIndex, T value);
	
	protected List<T> getItems() {
		return items;
	}

	@Override
	public void setItemsArray(T[] items) {
		setItems(items != null ? Arrays.asList(items) : null);
	}

	@Override
	public void setItems(final List<T> items) {
		// Copies the given list so later changes to it do not reach the widget; null gives an
		// empty list.
		this.items = new ArrayList<T>();
		if (items != null) this.items.addAll(items);
		
		updateWidgetItems(this.items);
	}

	abstract void updateWidgetItems(List<T> items);

	@Override
	public void setTextProvider(TextProvider<T> textProvider) {
		this.textProvider = textProvider;
	}

	protected void fireSelectionChanged(T selectedValue) {
		// Listeners are called in the order they were added; a listener added twice is called
		// twice.
		selectionListeners.forEach(listener -> listener.selectionChanged(selectedValue));
	}

	@Override
	public void addSelectionListener(SelectionChangeListener<T> listener) {
		selectionListeners.add(listener);
	}

	@Override
	public void removeSelectionListener(SelectionChangeListener<T> listener) {
		selectionListeners.remove(listener);
	}

	protected TextProvider<T> getTextProvider() {
		return textProvider;
	}

}
