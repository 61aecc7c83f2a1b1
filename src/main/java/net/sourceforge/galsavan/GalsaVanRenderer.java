package net.sourceforge.galsavan;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * The <code>GalsaVanRenderer</code> draws each node of a <code>GalsaVan</code>
 * with the font and icon that its <code>ZoomManager</code> scales to the
 * node's zoom level.
 */
public class GalsaVanRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = -4209538163520134337L;

	/**
	 * @param zoomManager The <code>ZoomManager</code> that gives the scaled
	 *        font and icon of each node.
	 */
	public GalsaVanRenderer(ZoomManager zoomManager) {
		super();
		this.zoomManager = zoomManager;
	}

	/**
	 * Renders the node as the <code>DefaultTreeCellRenderer</code> does, then
	 * sets the font and the leaf, open or closed icon to those scaled for the
	 * node.
	 */
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean sel, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		// The superclass sets the text, colours and default font and icon, so the font and icon
		// set below must come after this call or they would be overwritten.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf,
				row, hasFocus);
		setFont(zoomManager.getScaledFont(value));
		
		// Picks the same icon the superclass chose for this node, so the scaled icon matches
		// whether the node is a leaf, expanded or collapsed.
		Icon icon = leaf ? getLeafIcon() : expanded ? getOpenIcon() : getClosedIcon();
		// the manager gives no scaled icon for a missing icon or one that is
		// not an ImageIcon, in which case the default icon stays
		Icon scaledIcon = zoomManager.getScaledIcon(icon, value);
		if (scaledIcon != null)
			setIcon(scaledIcon);
		return this;
	}

	private ZoomManager zoomManager;
}
