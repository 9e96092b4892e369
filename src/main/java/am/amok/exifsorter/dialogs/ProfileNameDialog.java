/*
 * Modal SWT dialog that asks for a profile name and returns it. The constructor builds a
 * one-column shell (message header, separator, label and text field, separator, OK and Cancel) and
 * loads the initial name into the field. Every edit re-runs validateName, which checks the name
 * against ProfileManager's existing profile names and a minimum length. It shows the result in the
 * header and enables OK only for a valid name. showAndGetName blocks in an event loop and returns
 * the typed text after OK, or the initial name otherwise.
 */
package am.amok.exifsorter.dialogs;

import am.amok.exifsorter.config.ProfileManager;
import am.amok.exifsorter.ui.i18n.Messages;
import am.amok.exifsorter.ui.util.ButtonIcon;
import am.amok.exifsorter.ui.util.DesktopHelper;
import am.amok.exifsorter.ui.util.ImageCache;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ProfileNameDialog {
	private Shell dialogShell = null;
	private Composite headerComposite = null;
	private Composite nameComposite = null;
	private Composite buttonComposite = null;
	private Button okButton = null;
	private Button cancelButton = null;
	private CLabel errorLabel = null;
	private Text nameText = null;
	private Label nameLabel = null;

	// Input from caller
	private Shell parentShell;
	/**
	 * validateName accepts this exact text without the duplicate and length checks, so an existing
	 * profile can keep its name. resultName also starts with this value and only OK replaces it,
	 * so Cancel returns it unchanged.
	 */
	private final String initialName;

	// Output to caller
	private String resultName;

	private ProfileManager profileManager = ProfileManager.getInstance();
	private Label bottomLabel = null;
	private Label topLabel = null;

	public ProfileNameDialog(final Shell parentShell) {
		this(parentShell, "");
	}

	/**
	 * createContents must run first because it creates nameText and okButton, which the next two
	 * lines use. The explicit validateName call sets the message and OK state for the initial text
	 * before the dialog opens.
	 */
	public ProfileNameDialog(final Shell parentShell, final String initialName) {
		this.parentShell = parentShell;
		this.resultName = initialName;
		this.initialName = initialName;
		createContents();

		nameText.setText(resultName);
		validateName();
	}

	/**
	 * Children are added in display order because the one-column shell layout stacks them from top
	 * to bottom. The zero margins and spacing let the white header and the separators reach the
	 * shell edges.
	 */
	private void createContents() {
		GridData headerLabelGridData = new GridData();
		headerLabelGridData.horizontalAlignment = GridData.FILL;
		headerLabelGridData.verticalAlignment = GridData.CENTER;

		GridData bottomLabelGridData = new GridData();
		bottomLabelGridData.horizontalAlignment = GridData.FILL;
		bottomLabelGridData.verticalAlignment = GridData.CENTER;

		GridLayout shellLayout = new GridLayout();
		shellLayout.horizontalSpacing = 0;
		shellLayout.marginHeight = 0;
		shellLayout.verticalSpacing = 0;
		shellLayout.marginWidth = 0;
		dialogShell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);

		createErrorArea();

		dialogShell.setText(Messages.getString("ProfileName.title"));
		topLabel = new Label(dialogShell, SWT.SEPARATOR | SWT.HORIZONTAL);
		topLabel.setLayoutData(headerLabelGridData);

		createNameField();

		bottomLabel = new Label(dialogShell, SWT.SEPARATOR | SWT.HORIZONTAL);
		bottomLabel.setLayoutData(bottomLabelGridData);

		createButtons();
		dialogShell.setLayout(shellLayout);
		dialogShell.setSize(new Point(360, 160));
	}

	/**
	 * The header row is held at 30 px by heightHint and has a white background. The label copies
	 * that background so it blends in, and it stays hidden until showMessage runs.
	 */
	private void createErrorArea() {
		GridData errorLabelGridData = new GridData();
		errorLabelGridData.horizontalAlignment = GridData.CENTER;
		errorLabelGridData.grabExcessVerticalSpace = false;
		errorLabelGridData.verticalAlignment = GridData.CENTER;

		GridLayout headerCompositeLayout = new GridLayout();
		headerCompositeLayout.horizontalSpacing = 5;
		headerCompositeLayout.marginHeight = 5;
		headerCompositeLayout.numColumns = 1;
		headerCompositeLayout.marginWidth = 5;

		GridData headerCompositeGridData = new GridData();
		headerCompositeGridData.horizontalAlignment = GridData.FILL;
		headerCompositeGridData.grabExcessHorizontalSpace = true;
		headerCompositeGridData.heightHint = 30;
		headerCompositeGridData.verticalAlignment = GridData.FILL;

		headerComposite = new Composite(dialogShell, SWT.NONE);
		headerComposite.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
		headerComposite.setLayoutData(headerCompositeGridData);
		headerComposite.setLayout(headerCompositeLayout);

		errorLabel = new CLabel(headerComposite, SWT.LEFT);
		errorLabel.setVisible(false);
		errorLabel.setBackground(errorLabel.getParent().getBackground());
		errorLabel.setLayoutData(errorLabelGridData);
	}

	/**
	 * A two-column row holds the caption and a text field with a 200 px width hint; every change
	 * to the text calls validateName.
	 */
	private void createNameField() {
		GridData nameLabelGridData = new GridData();
		nameLabelGridData.horizontalAlignment = GridData.CENTER;
		nameLabelGridData.verticalAlignment = GridData.CENTER;
		GridLayout nameLayout = new GridLayout();
		nameLayout.numColumns = 2;
		GridData nameTextGridData = new GridData();
		nameTextGridData.horizontalAlignment = GridData.FILL;
		nameTextGridData.grabExcessHorizontalSpace = true;
		nameTextGridData.widthHint = 200;
		nameTextGridData.grabExcessVerticalSpace = true;
		nameTextGridData.verticalAlignment = GridData.CENTER;
		GridData nameCompositeGridData = new GridData();
		nameCompositeGridData.horizontalAlignment = GridData.FILL;
		nameCompositeGridData.grabExcessVerticalSpace = true;
		nameCompositeGridData.grabExcessHorizontalSpace = false;
		nameCompositeGridData.verticalAlignment = GridData.FILL;
		nameComposite = new Composite(dialogShell, SWT.NONE);
		nameComposite.setLayoutData(nameCompositeGridData);
		nameComposite.setLayout(nameLayout);

		nameLabel = new Label(nameComposite, SWT.NONE);
		nameLabel.setText(Messages.getString("ProfileName.label.profileName") + ":");
		nameLabel.setLayoutData(nameLabelGridData);
		nameText = new Text(nameComposite, SWT.BORDER);
		nameText.setLayoutData(nameTextGridData);
		nameText.addModifyListener(event -> validateName());
	}

	/**
	 * Starts from the neutral prompt and valid. The checks run only when the text differs from
	 * initialName or is empty: a name already used by a profile fails first, otherwise fewer than
	 * 3 characters fails. With initialName "Holiday", keeping "Holiday" is valid, "ab" fails on
	 * length, and "abc" is valid unless a profile already has that name.
	 */
	private void validateName() {
		String errorMessage = Messages.getString("ProfileName.label.enterProfileName");
		boolean valid = true;

		String currentText = nameText.getText();

		if (!currentText.equals(initialName) || currentText.isEmpty()) {
			// Test for duplicate names
			if (profileManager.getProfiles().stream().filter(profile -> profile.getProfileName().equals(currentText)).findFirst()
					.isPresent()) {
				errorMessage = Messages.getString("ProfileName.label.profileAlreadyExists");
				valid = false;
			}
			// Test for length
			else if (currentText.length() < 3) {
				errorMessage = Messages.getString("ProfileName.label.profileNameLength");
				valid = false;
			}
		}

		showMessage(errorMessage, !valid);
		okButton.setEnabled(valid);
	}

	/**
	 * The error icon appears only for invalid input; the prompt alone is shown without it. Laying
	 * out the header again lets the label resize to fit the new text and image.
	 */
	private void showMessage(final String message, boolean showErrorIcon) {
		errorLabel.setText(message);
		errorLabel.setImage(showErrorIcon ? ImageCache.getInstance().getImage(ButtonIcon.ERROR) : null);
		errorLabel.setVisible(message != null);
		errorLabel.getParent().layout();
	}

	/**
	 * OK starts disabled and validateName decides its state afterwards. Making it the default
	 * button lets Enter in the field confirm the dialog while OK is enabled.
	 */
	private void createButtons() {
		GridData cancelButtonGridData = new GridData();
		cancelButtonGridData.widthHint = 85;
		GridData okButtonGridData = new GridData();
		okButtonGridData.widthHint = 85;
		GridLayout buttonLayout = new GridLayout();
		buttonLayout.numColumns = 2;
		GridData buttonCompositeGridData = new GridData();
		buttonCompositeGridData.horizontalAlignment = GridData.FILL;
		buttonCompositeGridData.verticalAlignment = GridData.CENTER;
		buttonComposite = new Composite(dialogShell, SWT.NONE);
		buttonComposite.setLayoutData(buttonCompositeGridData);
		buttonComposite.setLayout(buttonLayout);

		okButton = new Button(buttonComposite, SWT.NONE);
		okButton.setText(Messages.getString("common.button.ok.text"));
		okButton.setLayoutData(okButtonGridData);
		okButton.setEnabled(false);
		// The text is copied before closing because closing disposes the shell along with the text
		// field.
		okButton.addListener(SWT.Selection, event -> {
			resultName = nameText.getText();
			dialogShell.close();
		});

		cancelButton = new Button(buttonComposite, SWT.NONE);
		cancelButton.setText(Messages.getString("common.button.cancel.text"));
		cancelButton.setLayoutData(cancelButtonGridData);
		cancelButton.addListener(SWT.Selection, event -> dialogShell.close());

		dialogShell.setDefaultButton(okButton);
	}

	/**
	 * Works any time after construction, since the constructor already created the shell.
	 */
	public void setTitle(final String title) {
		dialogShell.setText(title);
	}

	/**
	 * Positions the shell over the parent with DesktopHelper, then pumps events until the shell is
	 * disposed, so the call blocks until OK, Cancel or the window close.
	 */
	public String showAndGetName() {
		DesktopHelper.centerOver(parentShell, dialogShell);
		dialogShell.open();

		while (!dialogShell.isDisposed()) {
			if (!dialogShell.getDisplay().readAndDispatch()) {
				dialogShell.getDisplay().sleep();
			}
		}

		return resultName;
	}
}
