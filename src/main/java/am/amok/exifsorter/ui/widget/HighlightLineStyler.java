/*
 * Colors every occurrence of the tag placeholder texts blue in StyledText lines. The constructor
 * fixes the keyword list from TagLoader. lineGetStyle scans each line for every keyword and
 * reports the hits as style ranges sorted by offset. setEnabled turns the scan off without
 * detaching the listener, and dispose releases the color.
 */
package am.amok.exifsorter.ui.widget;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

import am.amok.exifsorter.model.ColumnDefinition;
import am.amok.exifsorter.storage.TagLoader;

public class HighlightLineStyler implements LineStyleListener {
    private final Display display = Display.getDefault();
    private final Color highlightColor = new Color(display, new RGB(0, 0, 255));
    private final boolean includeAll;
    private final List<String> keywords;

    private boolean enabled = true;

    public HighlightLineStyler(boolean includeAll) {

        this.includeAll = includeAll;
        // The tag list is read once here. With includeAll, every formattable tag is used; otherwise
        // only formattable basic ones are. Collecting keeps list order despite the parallel stream.
        keywords = TagLoader.getTags()
                            .parallelStream()
                            .filter(ColumnDefinition::isFormattable)
                            .filter(colDef -> includeAll || colDef.isPrimary())
                            .map(colDef -> colDef.getColumn().getPlaceholder())
                            .collect(Collectors.toList());

    }

    @Override
    public void lineGetStyle(LineStyleEvent event) {
        // When disabled, no style ranges are set from here, so the line gets no highlighting.
        if (!enabled) {
            return;
        }
        String s = event.lineText;

        // Maps start offset to match length. A keyword found at an offset that is already recorded
        // replaces the earlier length, so only one range starts at each offset.
        Map<Integer, Integer> positionMap = new HashMap<>();
        for (String keyword : keywords) {
            int keywordLen = keyword.length();
            int start = 0;
            int index;

            while ((index = s.indexOf(keyword, start)) >= 0) {
                positionMap.put(index, keywordLen);
                // Searching resumes after the match, so for keyword "ab" in "abab" the hits are at
                // 0 and 2.
                start = index + keywordLen;
            }
        }

        event.styles = positionMap.keySet()
                                  .stream()
                                  .sorted()
                                  .map(k -> new StyleRange(k, positionMap.get(k), highlightColor, null))
                                  .toArray(StyleRange[]::new);
    }

    /**
     * Releases the color's native resource, and the check keeps repeated calls harmless.
     */
    public void dispose() {
        if (!highlightColor.isDisposed()) {
            highlightColor.dispose();
        }
    }

    /**
     * Enable/disable highlight rendering.
     * @param b if highlighting should be applied
     */
    public void setEnabled(boolean b) {
        this.enabled = b;
    }
}
