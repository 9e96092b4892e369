/*
 * Builds column and export tag definitions by reflection over the annotated public getters of
 * ImageInfo, and reads a tag's value by invoking its getter. getTags and getExportTags scan the
 * class only on first use and keep the result in static lists. Those lists are handed out
 * directly, so every caller shares the same mutable list. readTagValue turns whatever a getter
 * returns into a display string, which FileRenamer uses to fill placeholders.
 */
package am.amok.exifsorter.storage;

import am.amok.exifsorter.annotation.ExifAnnotation;
import am.amok.exifsorter.annotation.ExifFieldAnnotation;
import am.amok.exifsorter.annotation.IptcFieldAnnotation;
import am.amok.exifsorter.annotation.ExportLabel;
import am.amok.exifsorter.messages.TagMessages;
import am.amok.exifsorter.model.ColumnDefinition;
import am.amok.exifsorter.model.ExportTagModel;
import am.amok.exifsorter.model.ImageInfo;
import am.amok.exifsorter.model.TagAccessor;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Loads the tag definitions from the annotated getters of a class and reads their values.
 */
public class TagLoader {

	private static final Logger logger = LogManager.getLogger(TagLoader.class);

	private static final List<ColumnDefinition> tagInfos = new ArrayList<>();
	private static final List<ExportTagModel> exportTags = new ArrayList<>();

	/**
	 * If the scan finds no annotated getters, the list stays empty and ImageInfo is scanned again
	 * on every call.
	 */
	public static List<ColumnDefinition> getTags() {
		if (tagInfos.isEmpty()) {
			tagInfos.addAll(loadTags(ImageInfo.class));
		}
		return tagInfos;
	}

	public static List<ExportTagModel> getExportTags() {
		if (exportTags.isEmpty()) {
			exportTags.addAll(loadExportTags(ImageInfo.class));
		}
		return exportTags;
	}

	/**
	 * Only this ExifAnnotation form copies the selectable and formattable flags. The two
	 * field-annotation forms leave them unset, so FileRenamer's isFormattable filter depends on
	 * which annotation a getter carries.
	 */
	private static ColumnDefinition toTagInfo(Method method, ExifAnnotation exifAnnotation) {
		ColumnDefinition accessor = new ColumnDefinition();
		accessor.setMethod(method);
		accessor.setColumn(exifAnnotation.type());
		accessor.setKey(exifAnnotation.key());
		accessor.setEnabled(exifAnnotation.enabled());
		accessor.setSelectable(exifAnnotation.visible());
		accessor.setFormattable(exifAnnotation.editable());
		return accessor;
	}

	private static ColumnDefinition toTagInfo(Method method, ExifFieldAnnotation exifFieldAnnotation) {
		ColumnDefinition accessor = new ColumnDefinition();
		accessor.setMethod(method);
		accessor.setColumn(exifFieldAnnotation.type());
		accessor.setKey(exifFieldAnnotation.key());
		accessor.setEnabled(exifFieldAnnotation.enabled());
		return accessor;
	}

	private static ColumnDefinition toTagInfo(Method method, IptcFieldAnnotation iptcFieldAnnotation) {
		ColumnDefinition accessor = new ColumnDefinition();
		accessor.setMethod(method);
		accessor.setColumn(iptcFieldAnnotation.type());
		accessor.setKey(iptcFieldAnnotation.key());
		accessor.setEnabled(iptcFieldAnnotation.enabled());
		return accessor;
	}

	/**
	 * Scans public methods, including inherited ones. A method with several of these annotations
	 * yields only one definition: ExifAnnotation wins, then ExifFieldAnnotation, then
	 * IptcFieldAnnotation. Methods with none are skipped.
	 */
	public static List<ColumnDefinition> loadTags(Class<?> clazz) {
		logger.debug("Loading tags from class {}", clazz.getName());

		List<ColumnDefinition> tags = new ArrayList<>();

		Method[] methods = clazz.getMethods();
		for (Method method : methods) {
			if (method.isAnnotationPresent(ExifAnnotation.class)) {
				final ExifAnnotation exifAnnotation = method.getAnnotation(ExifAnnotation.class);
				tags.add(toTagInfo(method, exifAnnotation));
			} else if (method.isAnnotationPresent(ExifFieldAnnotation.class)) {
				final ExifFieldAnnotation exifFieldAnnotation = method.getAnnotation(ExifFieldAnnotation.class);
				tags.add(toTagInfo(method, exifFieldAnnotation));
			} else if (method.isAnnotationPresent(IptcFieldAnnotation.class)) {
				final IptcFieldAnnotation iptcFieldAnnotation = method.getAnnotation(IptcFieldAnnotation.class);
				tags.add(toTagInfo(method, iptcFieldAnnotation));
			}
		}

		// getMethods returns methods in no fixed order, so sorting by the definitions' natural
		// order gives a stable list. FileRenamer applies its placeholder replacements in this
		// order.
		Collections.sort(tags);
		return tags;
	}

	/**
	 * Takes every public method carrying ExportLabel, even one without a tag annotation; such an
	 * entry gets a name but no column. The column comes from the first tag annotation found, in
	 * the same precedence as loadTags.
	 */
	public static List<ExportTagModel> loadExportTags(Class<?> clazz) {
		logger.debug("Loading export tags from class {}.", clazz);

		List<ExportTagModel> tags = Arrays
			.stream(clazz.getMethods())
			.filter(method -> method.isAnnotationPresent(ExportLabel.class))
			.map(method -> {
				ExportLabel exportLabel = method.getAnnotation(ExportLabel.class);
				ExportTagModel exportTag = new ExportTagModel();
				exportTag.setMethod(method);
				exportTag.setName(exportLabel.label());
				if (method.isAnnotationPresent(ExifAnnotation.class)) {
					exportTag.setColumn(method.getAnnotation(ExifAnnotation.class).type());
				} else if (method.isAnnotationPresent(ExifFieldAnnotation.class)) {
					exportTag.setColumn(method.getAnnotation(ExifFieldAnnotation.class).type());
				} else if (method.isAnnotationPresent(IptcFieldAnnotation.class)) {
					exportTag.setColumn(method.getAnnotation(IptcFieldAnnotation.class).type());
				}
				return exportTag;
			})
			.collect(Collectors.toList());

		Collections.sort(tags);
		logger.debug("Finished export tag loading.");
		return tags;
	}

	/**
	 * readable must be an instance of the getter's declaring class. Any failure, including an
	 * exception thrown by the getter itself, is logged and rethrown unchecked with the same
	 * message.
	 */
	public static String readTagValue(TagAccessor tagAccessor, Object readable) {
		try {
			return toDisplayString(tagAccessor.getMethod().invoke(readable));
		} catch (final Exception e) {
			logger.error(e.getMessage(), e);
			throw new RuntimeException(e.getMessage(), e);
		}
	}

	/**
	 * Null and an empty Optional both yield the empty string. A present Optional is unwrapped
	 * recursively, so Optional.of(5) gives "5". Other objects fall back to toString.
	 */
	private static String toDisplayString(Object value) {
		String displayValue = "";

		if (value instanceof String) {
			displayValue = (String) value;
		} else if (value instanceof Number) {
			displayValue = String.valueOf(value);
		} else if (value instanceof Character[]) {
			// Characters are joined with no separator, so {'a','b'} gives "ab".
			displayValue = Arrays.stream((Character[]) value).map(String::valueOf).collect(Collectors.joining());
		} else if (value instanceof Boolean) {
			// Booleans are shown as message texts looked up by key, not as "true" or "false".
			displayValue = TagMessages.getTag(((Boolean) value) ? "tag.value.boolean.true" : "tag.value.boolean.false");
		} else if (value instanceof Optional<?>) {
			displayValue = ((Optional<?>) value).map(TagLoader::toDisplayString).orElse(displayValue);
		} else if (value != null) {
			displayValue = value.toString();
		}

		return displayValue;
	}

}
