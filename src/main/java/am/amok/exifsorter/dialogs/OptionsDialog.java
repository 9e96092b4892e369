/*
 * Shows a modal options window that edits the application settings held by ProfileManager and
 * saves them when OK is pressed. showDialog builds the shell, fills the language combo, opens the
 * window, copies the current settings into the controls and sets the proxy controls' enabled
 * state, then runs the event loop until the shell is disposed. The language combo carries a list
 * of locale codes as its data, so populateLanguages must run before populateFields, and onOk can
 * map a selection index back to a code. onOk writes every control back into the settings object
 * and saves; onCancel only closes.
 */
package am.amok.exifsorter.dialogs;

import am.amok.exifsorter.config.ProfileManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Subclasses SWT's Dialog but builds, positions and runs its own Shell; the confirmed flag is the
 * only result handed back to the caller.
 */
public class OptionsDialog extends Dialog {
  private static final Logger LOGGER = LogManager.getLogger(OptionsDialog.class);

  private final am.amok.exifsorter.ui.util.ImageCache imageProvider = am.amok.exifsorter.ui.util.ImageCache.getInstance();
  private final Display display;
  private final Shell parentShell;
  private Shell shell;
  private final ProfileManager profileManager;
  /**
   * False by default, so closing the window through its title bar trim, which calls neither onOk
   * nor onCancel, reports not confirmed.
   */
  private boolean confirmed;
  private Button checkNewVersionButton;
  private Button useProxyButton;
  private Button showSplashButton;
  private Text proxyHostText;
  private Text proxyPortText;
  private Label proxyHostLabel;
  private Label proxyPortLabel;
  private Combo languageCombo;
  private Button useCurrentDateButton;
  private Button useFileDateButton;
  private Button rememberPositionButton;
  private Button loadDefaultProfileButton;

  /**
   * Takes the display from the parent so the event loop in showDialog pumps the same display the
   * parent runs on; no widgets exist until showDialog calls createShell.
   */
  public OptionsDialog(Shell parentShell) {
    super(parentShell);
    this.display = parentShell.getDisplay();
    this.parentShell = parentShell;
    this.profileManager = ProfileManager.getInstance();
  }

  private void populateFields() {
    // Copies the stored settings into controls that createShell made and populateLanguages filled;
    // showDialog calls it after the shell is open.
    final am.amok.exifsorter.model.ApplicationSettings settings = profileManager.getSettings();

    final String proxyHost = settings.getProxyHost();
    final Integer proxyPort = settings.getProxyPort();
    final am.amok.exifsorter.model.data.ExifDateSource exifDateSource = settings.getNoExifDate();
    final String language = settings.getLanguage();

    checkNewVersionButton.setSelection(settings.isVersionCheck());
    useProxyButton.setSelection(settings.isUseProxy());
    showSplashButton.setSelection(settings.isSplash());
    // Any source other than CURRENT_DATE, null included, selects the file-date radio, so exactly
    // one radio starts selected.
    if (exifDateSource == am.amok.exifsorter.model.data.ExifDateSource.CURRENT_DATE) {
      useCurrentDateButton.setSelection(true);
    } else {
      useFileDateButton.setSelection(true);
    }
    rememberPositionButton.setSelection(settings.isRememberPosition());
    loadDefaultProfileButton.setSelection(settings.isLoadDefaultProfile());
    // A null host or port shows as an empty field rather than the text "null".
    proxyHostText.setText(proxyHost == null ? "" : proxyHost);
    proxyPortText.setText(proxyPort == null ? "" : proxyPort.toString());
    // findLanguageIndex gives -1 for a null code or one not in the list; Combo.select ignores
    // out-of-range indices, so the combo then shows no selection and onOk keeps the stored
    // language.
    languageCombo.select(findLanguageIndex(language));
  }

  /**
   * Proxy controls are usable only when the version check is on and "use proxy" is ticked; with
   * the version check off even the "use proxy" box is disabled, but its checked state is kept and
   * onOk still saves it. Every checkbox and radio listener in createShell calls this, so the state
   * is re-evaluated on any of those clicks.
   */
  private void updateProxyFieldsState() {
    if (checkNewVersionButton.getSelection()) {
      useProxyButton.setEnabled(true);
      final boolean selection = useProxyButton.getSelection();
      proxyHostLabel.setEnabled(selection);
      proxyPortLabel.setEnabled(selection);
      proxyHostText.setEnabled(selection);
      proxyPortText.setEnabled(selection);
    } else {
      useProxyButton.setEnabled(false);
      proxyHostLabel.setEnabled(false);
      proxyPortLabel.setEnabled(false);
      proxyHostText.setEnabled(false);
      proxyPortText.setEnabled(false);
    }
  }

  /**
   * Builds the widget tree on a two-column grid of equal width: general options sit top left, the
   * version-check group fills the right column over two rows, languages sit below general, and the
   * EXIF group and the OK/Cancel row span both columns.
   */
  private void createShell() {
    // Application modal, so input to the parent shell is blocked while this shell is open.
    shell = new Shell(parentShell, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.SHELL_TRIM);
    shell.setSize(540, 400);
    shell.setText(am.amok.exifsorter.ui.i18n.Messages.getString("OptionsDialog.title"));
    shell.setImage(imageProvider.getImage(am.amok.exifsorter.ui.util.ButtonIcon.OPTIONS));
    GridLayout shellLayout = new GridLayout();
    shellLayout.numColumns = 2;
    shellLayout.makeColumnsEqualWidth = true;
    shellLayout.marginHeight = 5;
    shellLayout.marginWidth = 5;
    shell.setLayout(shellLayout);

    // General options
    Group general = new Group(shell, SWT.NONE);
    general.setText(am.amok.exifsorter.ui.i18n.Messages.getString("OptionsDialog.group.general"));
    GridLayout generalLayout = new GridLayout();
    generalLayout.marginHeight = 5;
    generalLayout.marginWidth = 5;
    general.setLayout(generalLayout);
    GridData generalData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
    general.setLayoutData(generalData);

    showSplashButton = new Button(general, SWT.CHECK);
    showSplashButton.setText(am.amok.exifsorter.ui.i18n.Messages.getString("OptionsDialog.button.showSplashScreen"));
    showSplashButton.addListener(SWT.Selection, event -> updateProxyFieldsState());

    rememberPositionButton = new Button(general, SWT.CHECK);
    rememberPositionButton.setText(am.amok.exifsorter.ui.i18n.Messages.getString("OptionsDialog.button.rememberWindowPosition"));
    rememberPositionButton.addListener(SWT.Selection, event -> updateProxyFieldsState());

    loadDefaultProfileButton = new Button(general, SWT.CHECK);
    loadDefaultProfileButton.setText(am.amok.exifsorter.ui.i18n.Messages.getString("OptionsDialog.button.loadDefaultProfileOnStartup"));
    loadDefaultProfileButton.addListener(SWT.Selection, event -> updateProxyFieldsState());

    // Version check options
    Group versionCheck = new Group(shell, SWT.NONE);
    versionCheck.setText(am.amok.exifsorter.ui.i18n.Messages.getString("OptionsDialog.group.versionCheck"));
    GridLayout versionCheckLayout = new GridLayout();
    versionCheckLayout.numColumns = 2;
    versionCheckLayout.marginHeight = 5;
    versionCheckLayout.marginWidth = 5;
    versionCheck.setLayout(versionCheckLayout);
    // A vertical span of 2 places the version-check group beside both the general group and the
    // language group.
    GridData versionCheckData = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2);
    versionCheck.setLayoutData(versionCheckData);

    checkNewVersionButton = new Button(versionCheck, SWT.CHECK);
    checkNewVersionButton.setText(am.amok.exifsorter.ui.i18n.Messages.getString("OptionsDialog.button.checkForNewVersoinOnStartup"));
    checkNewVersionButton.addListener(SWT.Selection, event -> updateProxyFieldsState());
    GridData checkNewVersionData = new GridData();
    checkNewVersionData.verticalAlignment = SWT.BEGINNING;
    checkNewVersionData.horizontalSpan = 2;
    checkNewVersionButton.setLayoutData(checkNewVersionData);

    useProxyButton = new Button(versionCheck, SWT.CHECK);
    useProxyButton.setText(am.amok.exifsorter.ui.i18n.Messages.getString("OptionsDialog.button.useProxyServer"));
    useProxyButton.addListener(SWT.Selection, event -> updateProxyFieldsState());
    GridData useProxyData = new GridData();
    useProxyData.verticalAlignment = SWT.BEGINNING;
    useProxyData.horizontalSpan = 2;
    useProxyButton.setLayoutData(useProxyData);

    proxyHostLabel = new Label(versionCheck, SWT.NONE);
    proxyHostLabel.setText("HTTP Proxy:");
    GridData proxyHostLabelData = new GridData();
    proxyHostLabelData.widthHint = 90;
    proxyHostLabelData.minimumWidth = 90;
    proxyHostLabel.setLayoutData(proxyHostLabelData);

    proxyHostText = new Text(versionCheck, SWT.BORDER);
    GridData proxyHostTextData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
    proxyHostText.setLayoutData(proxyHostTextData);

    proxyPortLabel = new Label(versionCheck, SWT.NONE);
    proxyPortLabel.setText("Port:");
    GridData proxyPortLabelData = new GridData();
    proxyPortLabelData.widthHint = 90;
    proxyPortLabelData.minimumWidth = 90;
    proxyPortLabel.setLayoutData(proxyPortLabelData);
    proxyPortText = new Text(versionCheck, SWT.BORDER);
    GridData proxyPortTextData = new GridData();
    proxyPortTextData.horizontalAlignment = GridData.FILL;
    proxyPortTextData.widthHint = 30;
    proxyPortText.setLayoutData(proxyPortTextData);

    // Languages
    Group languages = new Group(shell, SWT.NONE);
    languages.setText(am.amok.exifsorter.ui.i18n.Messages.getString("OptionsDialog.group.language"));
    GridLayout languagesLayout = new GridLayout();
    languagesLayout.numColumns = 2;
    languagesLayout.marginHeight = 5;
    languagesLayout.marginWidth = 5;
    languages.setLayout(languagesLayout);
    GridData languagesData = new GridData(SWT.FILL, SWT.FILL, true, true);
    languages.setLayoutData(languagesData);

    Label languageLabel = new Label(languages, SWT.NONE);
    languageLabel.setText(am.amok.exifsorter.ui.i18n.Messages.getString("OptionsDialog.label.language") + ":");

    languageCombo = new Combo(languages, SWT.READ_ONLY);
    GridData languageComboData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
    languageCombo.setLayoutData(languageComboData);

    Label languageWarning = new Label(languages, SWT.NONE);
    languageWarning.setText("(" + am.amok.exifsorter.ui.i18n.Messages.getString("OptionsDialog.requiresRestart") + ")");
    GridData languageWarningData = new GridData(SWT.END, SWT.BEGINNING, false, false);
    languageWarningData.horizontalSpan = 2;
    languageWarning.setLayoutData(languageWarningData);

    // EXIF settings
    Group exifGroup = new Group(shell, SWT.NONE);
    exifGroup.setText(am.amok.exifsorter.ui.i18n.Messages.getString("OptionsDialog.group.exif"));
    GridLayout exifLayout = new GridLayout();
    exifLayout.numColumns = 2;
    exifLayout.marginHeight = 5;
    exifLayout.marginWidth = 5;
    exifGroup.setLayout(exifLayout);
    GridData exifData = new GridData(SWT.FILL, SWT.FILL, true, true);
    exifData.horizontalSpan = 2;
    exifGroup.setLayoutData(exifData);

    // Stacks the prompt label and the two radio buttons in one column; because both radios share
    // this parent, SWT lets only one of them be selected at a time.
    Composite exifOptions = new Composite(exifGroup, SWT.NONE);
    GridLayout exifOptionsLayout = new GridLayout();
    exifOptionsLayout.marginHeight = 0;
    exifOptionsLayout.marginWidth = 0;
    exifOptions.setLayout(exifOptionsLayout);

    Label missingExifDateLabel = new Label(exifOptions, SWT.NONE);
    missingExifDateLabel.setText(am.amok.exifsorter.ui.i18n.Messages.getString("OptionsDialog.label.missingExifDate"));

    useCurrentDateButton = new Button(exifOptions, SWT.RADIO);
    useCurrentDateButton.setText(am.amok.exifsorter.ui.i18n.Messages.getString("OptionsDialog.button.useCurrentDate"));
    useCurrentDateButton.addListener(SWT.Selection, event -> updateProxyFieldsState());

    useFileDateButton = new Button(exifOptions, SWT.RADIO);
    useFileDateButton.setText(am.amok.exifsorter.ui.i18n.Messages.getString("OptionsDialog.button.useFileDate"));

    new Label(exifGroup, SWT.NONE); // filler

    useFileDateButton.addListener(SWT.Selection, event -> updateProxyFieldsState());

    // OK/Cancel
    Composite buttonsComposite = new Composite(shell, SWT.NONE);
    GridLayout buttonLayout = new GridLayout();
    buttonLayout.numColumns = 2;
    buttonLayout.marginHeight = 5;
    buttonLayout.marginWidth = 5;
    buttonsComposite.setLayout(buttonLayout);
    // SWT.END across both columns right-aligns the OK and Cancel buttons under the groups.
    GridData buttonsCompositeData = new GridData(SWT.END, SWT.BEGINNING, true, false);
    buttonsCompositeData.horizontalSpan = 2;
    buttonsComposite.setLayoutData(buttonsCompositeData);

    Button ok = new Button(buttonsComposite, SWT.PUSH);
    ok.setText(am.amok.exifsorter.ui.i18n.Messages.getString("common.button.ok.text"));
    ok.addListener(SWT.Selection, event -> onOk());
    GridData okData = new GridData();
    okData.minimumWidth = 100;
    okData.widthHint = 100;
    ok.setLayoutData(okData);

    Button cancel = new Button(buttonsComposite, SWT.PUSH);
    cancel.setText(am.amok.exifsorter.ui.i18n.Messages.getString("common.button.cancel.text"));
    cancel.addListener(SWT.Selection, event -> onCancel());
    GridData cancelData = new GridData();
    cancelData.minimumWidth = 100;
    cancelData.widthHint = 100;
    cancel.setLayoutData(cancelData);

    // pack resizes the shell to its preferred size, replacing the 540x400 set above, and must run
    // before getBounds so the centering uses the final size.
    shell.pack();
    // center
    final Point parentLocation = parentShell.getLocation();
    final Rectangle bounds = shell.getBounds();
    final Rectangle parentBounds = parentShell.getBounds();
    // Centers the dialog on its parent: a 1000x700 parent and a 500x360 dialog give dx = 250 and
    // dy = 170; a dialog larger than its parent gets negative offsets and reaches past the
    // parent's left and top edges.
    int dx = (parentBounds.width - bounds.width) / 2;
    int dy = (parentBounds.height - bounds.height) / 2;

    shell.setLocation(parentLocation.x + dx, parentLocation.y + dy);
  }


  /**
   * Blocks the caller by running the display's event loop until onOk or onCancel closes the shell,
   * then returns whether OK was pressed.
   */
  public boolean showDialog() {
    createShell();
    populateLanguages();
    shell.open();
    populateFields();
    // Runs after populateFields so the enabled state matches the loaded checkbox values.
    updateProxyFieldsState();

    // readAndDispatch returns false when no event is waiting, and sleep then blocks until one
    // arrives, so the loop does not spin.
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
    // The OK and Cancel handlers set confirmed after closing the shell, but the loop tests
    // isDisposed only after the handler returns, so the value read here is final.
    return confirmed;
  }

  /**
   * Item labels come from Locale.getDisplayLanguage in the JVM's default locale, while the list
   * holds Locale.toString codes such as "de" or "en_US"; the enum's order fixes both indices.
   */
  private void populateLanguages() {
    // locale codes kept as combo data, in the same order as the combo items
    List<String> languageCodes = new ArrayList<>();
    for (am.amok.exifsorter.model.data.Language language : am.amok.exifsorter.model.data.Language.values()) {
      languageCombo.add(language.getLocale().getDisplayLanguage());
      languageCodes.add(language.getLocale().toString());
    }
    languageCombo.setData(languageCodes);
  }


  /**
   * Linear search over the stored codes; a null argument matches nothing, since equals(null) is
   * false, and the cast needs populateLanguages to have stored an ArrayList as the combo's data.
   */
  private int findLanguageIndex(String language) {
    ArrayList<String> languages = (ArrayList<String>) languageCombo.getData();
    for (int i = 0; i < languages.size(); i++) {
      String l = languages.get(i);
      if (l.equals(language)) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Maps the selected index back to its locale code; returns null when the data is missing,
   * nothing is selected (index -1) or the index lies past the list.
   */
  private String getSelectedLanguage() {
    ArrayList<String> languages = (ArrayList<String>) languageCombo.getData();
    int index = languageCombo.getSelectionIndex();
    if (languages == null || index < 0 || index >= languages.size()) {
      return null;
    }
    return languages.get(index);
  }

  /**
   * Writes every control into the settings object from ProfileManager, then saves; proxy host and
   * port are stored even when their controls are disabled, since disabled fields keep their text.
   */
  private void onOk() {
    am.amok.exifsorter.model.ApplicationSettings settings = profileManager.getSettings();
    settings.setUseProxy(useProxyButton.getSelection());
    settings.setVersionCheck(checkNewVersionButton.getSelection());
    settings.setSplash(showSplashButton.getSelection());
    // Both radios are tested separately rather than with else; if neither is selected the stored
    // date source is left as it was.
    if (useCurrentDateButton.getSelection()) {
      settings.setNoExifDate(am.amok.exifsorter.model.data.ExifDateSource.CURRENT_DATE);
    }
    if (useFileDateButton.getSelection()) {
      settings.setNoExifDate(am.amok.exifsorter.model.data.ExifDateSource.FILE_DATE);
    }
    settings.setRememberPosition(rememberPositionButton.getSelection());
    settings.setLoadDefaultProfile(loadDefaultProfileButton.getSelection());
    String language = getSelectedLanguage();
    // A null language, which means no combo selection, keeps the stored language.
    if(language != null) {
      settings.setLanguage(language);
    }

    String proxyHost = proxyHostText.getText();
    // The host is stored exactly as typed, untrimmed, so an empty field stores an empty string.
    settings.setProxyHost(proxyHost);

    String port = proxyPortText.getText().trim();
    // An empty, non-digit or too long port keeps the previously stored port; nine digits always
    // fit an int.
    if (!port.isEmpty() && port.matches("\\d{1,9}")) {
      // Example: " 8080 " trims to "8080" and stores 8080; "80a" or "1234567890" fail the pattern
      // and keep the old port; "0" passes and is stored as 0.
      settings.setProxyPort(Integer.valueOf(port));
    }
    try {
      // A failed save is logged and shown, but the dialog still closes and reports confirmed, and
      // the settings object keeps the edited values.
      profileManager.saveSettings();
    } catch (IOException exception) {
      LOGGER.error(exception.getMessage(), exception);
      am.amok.exifsorter.ui.util.DesktopHelper.showError(shell, exception);
    }
    shell.close();
    confirmed = true;
  }

  /**
   * Closes without touching the settings; no control writes to them while the dialog is open, only
   * onOk does.
   */
  private void onCancel() {
    shell.close();
    confirmed = false;
  }
}
