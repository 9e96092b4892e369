package am.amok.exifsorter.ui.util;

/**
 * The icons of buttons, menus and lists, each an image file beside the other images.
 */
public enum ButtonIcon {
    ARROW_START("arrow_start.png"),
    ARROW_BACKWARD("arrow_backward.png"),
    ARROW_FORWARD("arrow_forward.png"),
    ARROW_END("arrow_end.png"),
    CHANGE_COLUMNS("change_columns.png"),
    ERROR("error.png"),
    EXIF("exif.png"),
    IPTC("iptc.png"),
    OPTIONS("options.png"),
    PROFILE_MANAGER("profile_manager.png");

    private final String fileName;

    ButtonIcon(final String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return "/am/amok/exifsorter/ui/images/" + fileName;
    }
}
