/*
 * Binds a Combo to a list of values, relying on the combo's item indices matching the positions in
 * the items list.
 */
package am.amok.exifsorter.ui.widget.binding.choice;

import java.util.List;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Combo;

public class ComboChoice<T> extends AbstractChoice<Combo, T> {

	public ComboChoice(Combo control) {
		super(control);
		
		control.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
			int selectionIndex = control.getSelectionIndex();
			// Sends the value at the selected index, or null when nothing is selected.
			fireSelectionChanged(selectionIndex != -1 ? getItems().get(selectionIndex) : null);
		}));
	}

	@Override
	void selectIndex(int valueIndex, T value) {
		getControl().select(valueIndex);
	}

	@Override
	protected void updateWidgetItems(final List<T> items) {
		Combo control = getControl();
		control.removeAll();
		// Labels are written in list order so the indices stay aligned; a null label becomes an
		// empty string. The text provider must be set first, since the method reference fails on a
		// null provider.
		control.setItems(
			items
				.stream()
				.map(getTextProvider()::getText)
				.map(label -> label == null ? "" : label)
				.toArray(String[]::new));
	}

	@Override
	public T getValue() {
		int selectionIndex = getControl().getSelectionIndex();
		return selectionIndex == -1 
				? null 
				: getItems().get(selectionIndex);
	}

	@Override
	public int getSelectedIndex() {
		return getControl().getSelectionIndex();
	}

	@Override
	public boolean hasSelection() {
		return getControl().getSelectionIndex() != -1;
	}

}
