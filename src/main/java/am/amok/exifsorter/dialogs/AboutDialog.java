package am.amok.exifsorter.dialogs;

import am.amok.exifsorter.config.AppConstants;
import am.amok.exifsorter.ui.util.DesktopHelper;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;

public class AboutDialog {
	private final Shell aboutShell;
	private final Shell parent;
	private final Display display;
	private Image logo;
	private String versionText;
	/**
	 * Shared by both links; for an SWT Link selection, event.text carries the href of the clicked
	 * anchor, which is handed to DesktopHelper.openUrl on a fresh thread instead of the UI thread.
	 */
	private final Listener linkListener = event -> new Thread(
			() -> DesktopHelper.openUrl(event.text)).start();

	public AboutDialog(Shell parent) {
		this.parent = parent;
		this.display = parent.getDisplay();
		versionText = MessageFormat.format("{0} {1}", "Example Exif Sorter",
				AppConstants.VERSION);

		// The logo is read from the classpath; an IOException while reading or closing the stream
		// is rethrown unchecked, so construction fails rather than showing the dialog without it.
		try (InputStream stream = getClass().getResourceAsStream("/am/amok/exifsorter/ui/images/logo.png")) {
			logo = new Image(display, stream);
		} catch (IOException e) {
			throw new IllegalStateException(e.getMessage(), e);
		}

		aboutShell = new Shell(parent, SWT.SYSTEM_MODAL);
		aboutShell.setText(versionText);
		aboutShell.setBackground(display.getSystemColor(SWT.COLOR_WHITE));

		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginHeight = 5;
		layout.marginWidth = 5;
		aboutShell.setLayout(layout);

		addLogo();
		addInfoPanel();
		// create ok button
		GridData data = new GridData(SWT.CENTER, SWT.BEGINNING, true, false);
		data.horizontalSpan = 2;
		data.minimumWidth = 100;
		data.widthHint = 100;

		Button okButton = new Button(aboutShell, SWT.FLAT);
		okButton.setText("OK");
		okButton.setLayoutData(data);
		okButton.addListener(SWT.Selection, event -> aboutShell.close());

		okButton.setFocus();
		aboutShell.setDefaultButton(okButton);
		// pack computes the preferred layout, but setSize then fixes the window at 520 by 250
		// regardless of it.
		aboutShell.pack();
		aboutShell.setSize(520, 250);

		DesktopHelper.centerOver(this.parent, aboutShell);
		// The logo is owned by this dialog, so it is released when the shell is disposed, whether
		// through the OK button or any other close.
		aboutShell.addDisposeListener(event -> {
			if (!logo.isDisposed()) {
				logo.dispose();
			}
		});

		aboutShell.open();
	}

	private void addLogo() {
		Label header = new Label(aboutShell, SWT.NONE);
		header.setImage(logo);
		GridData logoData = new GridData(SWT.CENTER, SWT.CENTER, false, true);
		header.setLayoutData(logoData);
	}

	private void addInfoPanel() {
		Composite infoComposite = new Composite(aboutShell, SWT.NONE);
		infoComposite.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		GridLayout infoLayout = new GridLayout();
		infoLayout.marginHeight = 5;
		infoLayout.marginWidth = 5;
		infoComposite.setLayout(infoLayout);

		Label title = new Label(infoComposite, SWT.BOLD);
		// The bold font is derived from the label's current font, and because it is a new resource
		// it is disposed together with the label.
		FontData fontData = title.getFont().getFontData()[0];
		fontData.setStyle(SWT.BOLD);
		Font bold = new Font(title.getDisplay(), fontData);
		title.setFont(bold);
		title.addDisposeListener(event -> bold.dispose());
		title.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		title.setText(versionText);
		GridData titleData = new GridData();
		titleData.horizontalAlignment = SWT.CENTER;
		title.setLayoutData(titleData);

		Label richText = new Label(infoComposite, SWT.NONE);
		richText.setText(MessageFormat.format("\n{0} {1}", "Alex Example",
				AppConstants.COPYRIGHT));
		richText.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		Link homepage = new Link(infoComposite, SWT.NONE);
		homepage.setText("<a href=\"http://www.photo-tools.example\">http://www.photo-tools.example</a>");
		homepage.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		homepage.addListener(SWT.Selection, linkListener);

		Link link = new Link(infoComposite, SWT.NONE);
		link.setText("Powered by:\n<a href=\"http://metadata-extractor.example/code/exif/\">Metdata-Extractor</a>");
		link.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		link.addListener(SWT.Selection, linkListener);
	}

}
