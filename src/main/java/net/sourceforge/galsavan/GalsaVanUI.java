package net.sourceforge.galsavan;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.TreePath;

/**
 * The <code>GalsaVanUI</code> is the UI delegate of a <code>GalsaVan</code>:
 * it draws the expand and collapse handles scaled to each node's zoom level
 * and lets the tree recompute its size when the zoom changes.
 */
public class GalsaVanUI extends BasicTreeUI {

	/**
	 * @param zoomManager The <code>ZoomManager</code> that gives the scaled
	 *        handle icons of each node.
	 */
	public GalsaVanUI(ZoomManager zoomManager) {
		super();
		this.zoomManager = zoomManager;
	}

	/**
	 * Recomputes the preferred size of the tree, so that an enclosing scroll
	 * pane follows a change of the zoom.
	 */
	@Override
	public void updateSize() {
		// Public so that code outside the UI can ask for a new preferred size after a zoom change.
		// The body only delegates.
		super.updateSize();
	}

	/**
	 * Paints the expand or collapse handle of the row with the UI's expanded
	 * or collapsed icon scaled for the row's node.
	 */
	@Override
	protected void paintExpandControl(Graphics g, Rectangle clipBounds,
			Insets insets, Rectangle bounds, TreePath path, int row,
			boolean isExpanded, boolean hasBeenExpanded, boolean isLeaf) {
		Object value = path.getLastPathComponent();
		
		// A leaf gets no handle. A node that has been expanded and turned out to have no children
		// loses its handle. A node never expanded keeps its handle, since its children are not
		// known yet.
		if (!isLeaf && (!hasBeenExpanded || treeModel.getChildCount(value) > 0)) {
			int middleXOfKnob;
			if (tree.getComponentOrientation().isLeftToRight()) {
				// In a left-to-right tree the handle sits one indent left of the node's bounds.
				// Otherwise it sits one indent right of them.
				middleXOfKnob = bounds.x - getRightChildIndent() + 1;
			} else {
				middleXOfKnob = bounds.x + bounds.width + getRightChildIndent() - 1;
			}
			// Centres the handle on the row. For example, y 40 and height 20 gives 50.
			int middleYOfKnob = bounds.y + (bounds.height / 2);
			
			Icon icon = isExpanded ? getExpandedIcon() : getCollapsedIcon();
			if (icon != null) {
				// icons that are not ImageIcons are drawn unscaled
				Icon scaledIcon = zoomManager.getScaledIcon(icon, value);
				drawCentered(tree, g, scaledIcon != null ? scaledIcon : icon,
						middleXOfKnob, middleYOfKnob);
			}
		}
	}

	private ZoomManager zoomManager;
}
