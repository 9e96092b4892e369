/*
 * Shows a modal table of the profiles held by ProfileManager, where a single selected profile can
 * be renamed, deleted or made the default. The constructor builds the whole shell and its
 * listeners; showDialog fills the table, centers the shell on its parent and runs the event loop
 * until the shell is disposed, returning whether OK closed it. Each table row keeps its Profile
 * object as item data, and every action changes that object or the manager's list directly, then
 * rebuilds the table from the manager. OK calls saveProfiles and Cancel calls loadProfiles before
 * closing.
 */
package am.amok.exifsorter.dialogs;

import am.amok.exifsorter.config.AppConstants;
import am.amok.exifsorter.config.ProfileManager;
import am.amok.exifsorter.exception.AppException;
import am.amok.exifsorter.model.Profile;

import java.text.MessageFormat;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class ProfileManagerDialog {
  private static final Logger LOGGER = LogManager.getLogger(ProfileManagerDialog.class);
  private final am.amok.exifsorter.ui.util.ImageCache imageProvider = am.amok.exifsorter.ui.util.ImageCache.getInstance();

  private final Display display;
  private final Shell parentShell;
  private final Shell shell;

  private final ProfileManager profileManager;

  /**
   * Only the OK handler sets this true, after a successful save; Cancel and the window trim leave
   * it false, and a trim close calls neither saveProfiles nor loadProfiles, so edits made here
   * stay in the manager.
   */
  private boolean confirmed = false;
  private final Table profileTable;
  private Button deleteButton;
  private Button renameButton;
  private Button setDefaultButton;

  /**
   * Builds every widget here, so each instance holds a live shell from construction; showDialog
   * only fills, positions and opens it.
   */
  public ProfileManagerDialog(Shell parentShell) {
    profileManager = ProfileManager.getInstance();
    this.parentShell = parentShell;
    this.display = this.parentShell.getDisplay();
    this.shell = new Shell(
        this.parentShell,
        SWT.APPLICATION_MODAL | SWT.DIALOG_TRIM);
    shell.setText(am.amok.exifsorter.ui.i18n.Messages.getString("ProfileManagerDialog.title"));
    shell.setSize(450, 250);
    shell.setImage(imageProvider.getImage(am.amok.exifsorter.ui.util.ButtonIcon.PROFILE_MANAGER));

    GridLayout shellLayout = new GridLayout();
    shellLayout.marginHeight = 5;
    shellLayout.marginWidth = 0;
    shell.setLayout(shellLayout);

    final Composite contentComposite = new Composite(shell, SWT.NONE);
    // Two columns: the table grows to fill the first, and the action buttons stack in the second.
    GridLayout contentLayout = new GridLayout(2, false);
    contentLayout.marginHeight = 0;
    contentLayout.marginWidth = 5;
    contentComposite.setLayout(contentLayout);
    GridData contentData = new GridData(SWT.FILL, SWT.FILL, true, true);
    contentComposite.setLayoutData(contentData);

    profileTable = new Table(contentComposite, SWT.BORDER | SWT.FULL_SELECTION);
    final GridData profileTableData = new GridData(SWT.FILL, SWT.FILL, true, true);
    profileTable.setLayoutData(profileTableData);
    profileTable.setHeaderVisible(true);
    profileTable.setLinesVisible(true);
    // Any selection enables the three action buttons and no code disables them again, even after
    // refreshTable clears the selection, so each action rechecks hasSingleSelection first.
    profileTable.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
      deleteButton.setEnabled(true);
      renameButton.setEnabled(true);
      setDefaultButton.setEnabled(true);
    }));

    TableColumn nameColumn = new TableColumn(profileTable, SWT.NONE);
    nameColumn.setText(am.amok.exifsorter.ui.i18n.Messages.getString("ProfileManagerDialog.tableColumn.name"));
    nameColumn.setWidth(150);

    TableColumn defaultColumn = new TableColumn(profileTable, SWT.NONE);
    defaultColumn.setText(am.amok.exifsorter.ui.i18n.Messages.getString("ProfileManagerDialog.tableColumn.default"));
    defaultColumn.setWidth(100);

    Composite buttonComposite = new Composite(contentComposite, SWT.NONE);
    final GridLayout buttonLayout = new GridLayout();
    buttonLayout.marginHeight = 0;
    buttonLayout.marginWidth = 2;
    buttonComposite.setLayout(buttonLayout);
    final GridData buttonData = new GridData();
    buttonComposite.setLayoutData(buttonData);

    renameButton = new Button(buttonComposite, SWT.PUSH);
    renameButton.setEnabled(false);
    renameButton.setText(am.amok.exifsorter.ui.i18n.Messages.getString("ProfileManagerDialog.button.rename"));
    renameButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
      if (!hasSingleSelection()) {
        return;
      }
      try {
        Profile profile = getSelectedProfile();
        // The name dialog is parented to this shell and starts with the current name; a null
        // result leaves the name unchanged, and the table is refreshed either way.
        ProfileNameDialog dialog = new ProfileNameDialog(shell, profile.getProfileName());
        dialog.setTitle(am.amok.exifsorter.ui.i18n.Messages.getString("ProfileManagerDialog.profileNameDialog.title"));
        String newName = dialog.showAndGetName();
        if (newName != null) {
          profile.setProfileName(newName);
        }
        refreshTable();
      } catch (Exception e) {
        LOGGER.error(e.getMessage(), e);
        am.amok.exifsorter.ui.util.DesktopHelper.showError(shell, e);
      }
    }));
    GridData data = new GridData();
    data.horizontalAlignment = GridData.FILL;
    data.minimumWidth = 100;
    data.widthHint = 100;
    renameButton.setLayoutData(data);

    deleteButton = new Button(buttonComposite, SWT.PUSH);
    deleteButton.setEnabled(false);
    deleteButton.setText(am.amok.exifsorter.ui.i18n.Messages.getString("ProfileManagerDialog.button.delete"));
    deleteButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
      if (!hasSingleSelection()) {
        return;
      }
      Profile profile = getSelectedProfile();
      // Asks for confirmation with the profile name passed as the message's first format argument;
      // only a YES answer removes the profile and rebuilds the table.
      MessageBox box = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_QUESTION);
      box.setMessage(MessageFormat.format(
          am.amok.exifsorter.ui.i18n.Messages.getString("Exifsorter.messageBox.deleteProfile"),
          profile.getProfileName()));
      box.setText("AmoK Exif Sorter " + AppConstants.VERSION);
      if (box.open() == SWT.YES) {
        profileManager.removeProfile(profile);
        refreshTable();
      }
    }));
    data = new GridData();
    data.horizontalAlignment = GridData.FILL;
    data.minimumWidth = 100;
    data.widthHint = 100;
    deleteButton.setLayoutData(data);

    setDefaultButton = new Button(buttonComposite, SWT.PUSH);
    setDefaultButton.setEnabled(false);
    setDefaultButton.setText(am.amok.exifsorter.ui.i18n.Messages.getString("ProfileManagerDialog.button.default"));
    setDefaultButton.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
      if (!hasSingleSelection()) {
        return;
      }
      Profile profile = getSelectedProfile();
      // Clears the default flag on every profile first and then sets it on the selected one, so
      // the selected profile ends up the only default among the manager's profiles.
      profileManager.getProfiles().stream().forEach(p -> p.setDefaultProfile(false));
      profile.setDefaultProfile(true);
      refreshTable();
    }));
    data = new GridData();
    data.horizontalAlignment = GridData.FILL;
    data.minimumWidth = 100;
    data.widthHint = 100;
    setDefaultButton.setLayoutData(data);

    Label separator = new Label(shell, SWT.HORIZONTAL | SWT.SEPARATOR);
    GridData separatorData = new GridData();
    separatorData.horizontalAlignment = GridData.FILL;
    separator.setLayoutData(separatorData);

    Composite okCancelComposite = new Composite(shell, SWT.NONE);
    GridLayout okCancelLayout = new GridLayout();
    okCancelLayout.numColumns = 2;
    okCancelLayout.marginHeight = 0;
    okCancelLayout.marginWidth = 5;
    okCancelComposite.setLayout(okCancelLayout);

    Button ok = new Button(okCancelComposite, SWT.PUSH);
    ok.setText(am.amok.exifsorter.ui.i18n.Messages.getString("common.button.ok.text"));
    ok.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
      try {
        // Set after saving, so if saving fails the dialog stays open with the flag unchanged;
        // closing it by its trim then returns false.
        profileManager.saveProfiles();
        confirmed = true;
        shell.close();
      } catch (AppException exception) {
        LOGGER.error(exception.getMessage(), exception);
        am.amok.exifsorter.ui.util.DesktopHelper.showError(shell, exception);
      }
    }));
    GridData okButtonData = new GridData();
    okButtonData.horizontalAlignment = GridData.FILL;
    okButtonData.verticalAlignment = GridData.BEGINNING;
    okButtonData.minimumWidth = 100;
    okButtonData.widthHint = 100;
    ok.setLayoutData(okButtonData);

    Button cancel = new Button(okCancelComposite, SWT.PUSH);
    cancel.setText(am.amok.exifsorter.ui.i18n.Messages.getString("common.button.cancel.text"));
    // Resets the flag and calls loadProfiles, the counterpart of OK's saveProfiles, before
    // closing; a load failure is logged and shown, and the shell closes anyway.
    cancel.addSelectionListener(SelectionListener.widgetSelectedAdapter(event -> {
      confirmed = false;
      try {
        profileManager.loadProfiles();
      } catch (AppException exception) {
        LOGGER.error(exception.getMessage(), exception);
        am.amok.exifsorter.ui.util.DesktopHelper.showError(shell, exception);
      }
      shell.close();
    }));
    GridData cancelButtonData = new GridData();
    cancelButtonData.minimumWidth = 100;
    cancelButtonData.widthHint = 100;
    cancel.setLayoutData(cancelButtonData);
  }

  /**
   * The table is created without SWT.MULTI, so the count is 0 or 1 and this check rejects the
   * no-selection case.
   */
  private boolean hasSingleSelection() {
    return profileTable.getSelectionCount() == 1;
  }

  /**
   * Precondition: a row is selected; with none, getSelectionIndex returns -1 and getItem throws.
   * Returns the Profile that refreshTable stored as the row's data.
   */
  private Profile getSelectedProfile() {
    return (Profile) profileTable.getItem(profileTable.getSelectionIndex()).getData();
  }


  /**
   * Fills the table, then centers using the 450x250 size set in the constructor: an 800x600 parent
   * gives dx = 175 and dy = 175.
   */
  public boolean showDialog() {
    refreshTable();

    Point location = parentShell.getLocation();

    final Rectangle bounds = this.shell.getBounds();
    final Rectangle parentBounds = parentShell.getBounds();
    int dx = (parentBounds.width - bounds.width) / 2;
    int dy = (parentBounds.height - bounds.height) / 2;

    shell.setLocation(location.x + dx, location.y + dy);

    shell.open();
    // Blocks until the OK or Cancel handler or the window trim disposes the shell; sleep waits for
    // the next event instead of spinning.
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch()) {
        display.sleep();
      }
    }
    return confirmed;
  }

  /**
   * Rebuilds all rows from the manager's current list, which drops any selection; the default
   * column gets text only for the profile flagged default and stays empty for the others.
   */
  private void refreshTable() {
    profileTable.removeAll();
    for (Profile profile : profileManager.getProfiles()) {
      TableItem item = new TableItem(profileTable, SWT.NONE);
      item.setData(profile);
      item.setText(0, profile.getProfileName());
      if (profile.isDefaultProfile()) {
        item.setText(1, am.amok.exifsorter.ui.i18n.Messages.getString("ProfileManagerDialog.tableItem.default"));
      }
    }
  }
}
