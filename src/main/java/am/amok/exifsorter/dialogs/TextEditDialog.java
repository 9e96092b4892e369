/*
 * Edits one line of file-name text in a modal window and returns it on OK, or null on cancel or
 * any other close. All widgets are built in the constructor, so setText and setLocation work
 * before open(), which then blocks until the shell is disposed. Typed keys pass through a
 * line-break block, a file-name filter and a placeholder listener. The arrow button opens a
 * ChoiceDialog, and the placeholder chosen there is inserted at the caret.
 */
package am.amok.exifsorter.dialogs;

import am.amok.exifsorter.ui.i18n.Messages;
import am.amok.exifsorter.ui.widget.FilenameKeyFilter;
import am.amok.exifsorter.ui.widget.HighlightLineStyler;
import am.amok.exifsorter.ui.widget.PlaceholderKeyListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class TextEditDialog {

	private final Display display;
	private final Shell parentShell;
	private StyledText editor;
	private final HighlightLineStyler lineStyler;
	private String text;
	private boolean confirmed;
	private Shell shell;
	private final boolean showAllTags;
	private Button helpButton;
	
	public TextEditDialog(Shell parent) {
		this(parent, false);
	}
	
	public TextEditDialog(Shell parent, boolean showAllTags) {
		this.display = parent.getDisplay();
		this.parentShell = parent;
		this.showAllTags = showAllTags;
		
		lineStyler = new HighlightLineStyler(showAllTags);
		
		createContents();
	}

	private void createContents() {
		shell = new Shell(parentShell, SWT.APPLICATION_MODAL);
		shell.setSize(400, 120);

		// The editor text is saved when the shell is disposed, whichever button closed it, so
		// open() can return it after the loop; the styler is released here too.
		shell.addDisposeListener(l -> {
			text = editor.getText();
			lineStyler.dispose();
		});
		
		GridLayout shellLayout = new GridLayout();
		shellLayout.marginHeight = 5;
		shellLayout.marginWidth = 5;
		shellLayout.numColumns = 2;
		shell.setLayout(shellLayout);
		
		editor = new StyledText(shell, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP);
		editor.setWordWrap(true);
		editor.addLineStyleListener(lineStyler);
		// line breaks are not allowed in the text
		editor.addVerifyKeyListener(l -> {
			if (l.character == '\n' || l.character =='\r') {
				l.doit = false;
			} else {
				l.doit = true;
			}
		});
		editor.addVerifyKeyListener(new FilenameKeyFilter());
		editor.addVerifyKeyListener(new PlaceholderKeyListener(shell, showAllTags));
		// Cancelling the Return traversal keeps Enter in the editor from pressing the default OK
		// button.
		editor.addTraverseListener(l -> {
			if (l.detail == SWT.TRAVERSE_RETURN) {
				l.doit = false;
			} else {
				l.doit = true;
			}
		});

		GridData editorLayoutData = new GridData();
		editorLayoutData.grabExcessHorizontalSpace = true;
		editorLayoutData.grabExcessVerticalSpace = true;
		editorLayoutData.verticalAlignment = SWT.FILL;
		editorLayoutData.horizontalAlignment = SWT.FILL;
		editorLayoutData.minimumHeight = 30;
		editor.setLayoutData(editorLayoutData);
		
		helpButton = new Button(shell, SWT.ARROW | SWT.DOWN | SWT.FLAT);
		helpButton.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		
		helpButton.addListener(SWT.Selection, l -> {
			Button arrow = (Button) l.widget;
			// Takes the point (height, height) in button coordinates, which is the right edge for
			// a square button; subtracting the height below puts the popup level with the button's
			// top. For example, a 20x20 button at (100, 50) gives (120, 70), so the popup opens at
			// (120, 50).
			Point topRight = arrow.toDisplay(arrow.getSize().y, arrow.getSize().y);
			
			ChoiceDialog dialog = new ChoiceDialog(shell);
			dialog.setLocation(topRight.x, topRight.y - arrow.getSize().y);
			dialog.setShowAll(showAllTags);
			// Blocks in the popup's own loop; null means nothing was chosen and the text is left
			// as is.
			String result = dialog.open();
			if (result != null) {
				editor.insert(result);
			}
		});
		
		Composite buttonBox = new Composite(shell, SWT.NONE);
		GridLayout buttonBoxLayout = new GridLayout();
		buttonBoxLayout.marginHeight = 5;
		buttonBoxLayout.marginWidth = 5;
		buttonBoxLayout.numColumns = 2;
		buttonBox.setLayout(buttonBoxLayout);
		GridData buttonBoxLayoutData = new GridData();
		buttonBoxLayoutData.horizontalAlignment = SWT.RIGHT;
		buttonBoxLayoutData.horizontalSpan = 2;
		buttonBox.setLayoutData(buttonBoxLayoutData);
		
		Button ok = new Button(buttonBox, SWT.PUSH | SWT.FLAT);
		ok.setText(Messages.getString("common.button.ok.text"));
		ok.addListener(SWT.Selection, l -> {
			confirmed = true;
			shell.close();
		});

		GridData okButtonData = new GridData();
		okButtonData.widthHint = 80;
		ok.setLayoutData(okButtonData);

		Button cancel = new Button(buttonBox, SWT.PUSH | SWT.FLAT);
		cancel.setText(Messages.getString("common.button.cancel.text"));
		cancel.addListener(SWT.Selection, l -> {
			confirmed = false;
			shell.close();
		});
		GridData cancelButtonData = new GridData();
		cancelButtonData.widthHint = 80;
		cancel.setLayoutData(cancelButtonData);
		
		shell.setDefaultButton(ok);
	}

	/**
	 * Must be called after construction and before open(); StyledText rejects null.
	 */
	public void setText(String text) {
		editor.setText(text);
	}

	public String open() {
		shell.open();
		
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) display.sleep();
		}

		// text was captured on dispose; confirmed is set to true only by OK.
		return confirmed ? text : null;
	}

	public void setLocation(int x, int y) {
		shell.setLocation(x, y);
	}
	
}
