/*
 * Turns key releases in the image viewer into its actions: Escape closes it, left and right arrows
 * step back and forward, and Home and End jump to the first and last file; other keys are ignored.
 */
package am.amok.exifsorter.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;

final class ViewerKeyListener extends KeyAdapter {
	private ImageViewerDialog viewer;

	public ViewerKeyListener(ImageViewerDialog viewer) {
		this.viewer = viewer;
	}

	@Override
	public void keyReleased(KeyEvent e) {
		switch(e.keyCode){
		case SWT.ESC:
			viewer.close();
			break;
		case SWT.ARROW_LEFT:
			viewer.showPrevious();
			break;
		case SWT.ARROW_RIGHT:
			viewer.showNext();
			break;
		case SWT.HOME:
			viewer.showFirst();
			break;
		case SWT.END:
			viewer.showLast();
			break;
		default:
			break;
		}
	}
}
