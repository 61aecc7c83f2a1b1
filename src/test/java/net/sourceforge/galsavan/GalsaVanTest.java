/*
 * Exercises the zooming tree through its public API: each test zooms a tree, drains the event
 * queue so the deferred relayout has run, then compares rendered fonts, icons, row bounds,
 * preferred size or painted pixels between a small and a large zoom. The helpers flush and render
 * are shared with other tests. Tests that change UIManager entries or the maximum zoom restore
 * them in a finally block, because that state outlives a single tree.
 */
package net.sourceforge.galsavan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalIconFactory;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import org.junit.Test;

public class GalsaVanTest {

	/** Runs the relayout that GalsaVan defers to the event thread. */
	public static void flush() throws Exception {
		// Waiting on an empty task returns only after every event queued before it has run;
		// invokeAndWait throws when called on the event thread, so callers must run off it.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
			}
		});
	}

	/** Renders a row as the tree's UI does and returns the renderer. */
	public static JLabel render(GalsaVan tree, int row) {
		TreePath path = tree.getPathForRow(row);
		Object value = path.getLastPathComponent();
		// The row's real selection, expansion and leaf state make the renderer pick the same icon
		// the UI would, while focus is always false; the cast holds because the renderer is a
		// DefaultTreeCellRenderer, which is a JLabel.
		return (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(
				tree, value, tree.isRowSelected(row), tree.isExpanded(row),
				tree.getModel().isLeaf(value), row, false);
	}

	private static GalsaVan zoomed(GalsaVan tree, int zoomFactor) throws Exception {
		tree.updateTreeZoom(zoomFactor);
		// Callers read row heights and preferred size next, so the relayout must be finished
		// first.
		flush();
		return tree;
	}

	@Test
	public void zoomScalesFontRowHeightAndPreferredSize() throws Exception {
		GalsaVan tree = zoomed(new GalsaVan(), 1);
		// Row 1 is measured at factor 1 and then at the tree's maximum, so every measure must
		// grow.
		float minFont = render(tree, 1).getFont().getSize2D();
		int minHeight = tree.getRowBounds(1).height;
		Dimension minSize = tree.getPreferredSize();

		zoomed(tree, tree.getMaxZoomFactor());
		assertTrue(render(tree, 1).getFont().getSize2D() > minFont);
		assertTrue(tree.getRowBounds(1).height > minHeight);
		assertTrue(tree.getPreferredSize().width > minSize.width);
		assertTrue(tree.getPreferredSize().height > minSize.height);
	}

	@Test
	public void rendererScalesImageIconsAndKeepsOthers() throws Exception {
		GalsaVan tree = new GalsaVan(new DefaultMutableTreeNode("leaf"));
		DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) tree.getCellRenderer();
		// An 8 by 8 ImageIcon is one the manager can scale, so its width must grow from factor 1
		// to 10.
		renderer.setLeafIcon(new ImageIcon(new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB)));
		int minWidth = render(zoomed(tree, 1), 0).getIcon().getIconWidth();
		assertTrue(render(zoomed(tree, 10), 0).getIcon().getIconWidth() > minWidth);

		// The Metal leaf icon is not an ImageIcon, so the renderer keeps that very instance.
		Icon plain = MetalIconFactory.getTreeLeafIcon();
		renderer.setLeafIcon(plain);
		assertSame(plain, render(tree, 0).getIcon());

		renderer.setLeafIcon(null);
		assertNull(render(tree, 0).getIcon());
		assertNull(tree.getZoomManager().getScaledIcon(null));
	}

	@Test
	public void lookAndFeelChangeKeepsZoomingUIAndRenderer() {
		GalsaVan tree = new GalsaVan();
		// A look-and-feel refresh reinstalls the delegate and renderer, and both must still be the
		// zooming kinds afterwards.
		SwingUtilities.updateComponentTreeUI(tree);
		assertTrue(tree.getUI() instanceof GalsaVanUI);
		assertTrue(tree.getCellRenderer() instanceof GalsaVanRenderer);
	}

	/** Counts the columns of the painted tree that hold the expanded handle's colour. */
	private static int handleWidth(GalsaVan tree) {
		tree.setSize(400, 300);
		BufferedImage image = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		tree.paint(g);
		g.dispose();
		int columns = 0;
		// The inner loop stops at a column's first red pixel, so each column counts once and the
		// result is the red area's width; a 9 pixel handle drawn unscaled would give 9.
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				if (image.getRGB(x, y) == Color.RED.getRGB()) {
					columns++;
					break;
				}
			}
		}
		return columns;
	}

	@Test
	public void expandHandleIsDrawnScaled() throws Exception {
		Object old = UIManager.get("Tree.expandedIcon");
		BufferedImage red = new BufferedImage(9, 9, BufferedImage.TYPE_INT_RGB);
		Graphics g = red.getGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 9, 9);
		g.dispose();
		// Only the expanded handle is red, so red pixels come from it alone; the old value is kept
		// because UIManager settings outlive the test.
		UIManager.put("Tree.expandedIcon", new ImageIcon(red));
		try {
			DefaultMutableTreeNode root = new DefaultMutableTreeNode("Root");
			root.add(new DefaultMutableTreeNode("Child"));
			GalsaVan tree = new GalsaVan(root);
			// Without root handles the root draws no handle and the child is a leaf, so nothing
			// red would be painted.
			tree.setShowsRootHandles(true);
			int minWidth = handleWidth(zoomed(tree, 1));
			assertTrue(minWidth > 0);
			assertTrue(handleWidth(zoomed(tree, 10)) > minWidth);
		} finally {
			UIManager.put("Tree.expandedIcon", old);
		}
	}

	@Test
	public void fishEyeShrinksRowsFarFromSelection() throws Exception {
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("Root");
		// Forty leaves put row 35 far enough from row 1 for the fish-eye falloff to be measurable.
		for (int i = 0; i < 40; i++) {
			root.add(new DefaultMutableTreeNode("Leaf " + i));
		}
		GalsaVan tree = new GalsaVan(root);
		tree.setFishEyeZoom(true);
		tree.setSelectionRow(1);
		// The fish-eye follows the selection, and the flush lets the resulting relayout finish
		// before rows are measured.
		flush();
		assertTrue(render(tree, 1).getFont().getSize2D() > render(tree, 35).getFont().getSize2D());
		assertTrue(tree.getRowBounds(1).height > tree.getRowBounds(35).height);

		tree.setSelectionRow(35);
		flush();
		assertTrue(render(tree, 1).getFont().getSize2D() < render(tree, 35).getFont().getSize2D());
		assertTrue(tree.getRowBounds(1).height < tree.getRowBounds(35).height);

		tree.setFishEyeZoom(false);
		flush();
		assertEquals(render(tree, 1).getFont(), render(tree, 35).getFont());
		assertEquals(tree.getRowBounds(1).height, tree.getRowBounds(35).height);
	}

	@Test
	public void setMaxZoomFactorRebuildsSteps() throws Exception {
		GalsaVan tree = zoomed(new GalsaVan(), 10), other = zoomed(new GalsaVan(), 10);
		float oldTop = render(tree, 0).getFont().getSize2D();
		try {
			tree.setMaxZoomFactor(20);
			assertEquals(20, tree.getMaxZoomFactor());
			assertTrue(render(zoomed(tree, 20), 0).getFont().getSize2D() > oldTop);

			// the other tree keeps its steps while the shared fonts shrink
			tree.setMaxZoomFactor(5);
			assertTrue(render(other, 0).getFont().getSize2D() < oldTop);
		} finally {
			// The maximum is shared across trees, as the other tree shows, so it is put back to 10
			// for later tests.
			tree.setMaxZoomFactor(10);
		}
	}

	@Test
	public void updateTreeIconsScalesLookAndFeelIcon() {
		UIDefaults lookAndFeelDefaults = UIManager.getLookAndFeelDefaults();
		Object old = lookAndFeelDefaults.get("Tree.expandedIcon");
		// The icon goes into the look-and-feel defaults, so updateTreeIcons has a 10 pixel icon
		// there to scale.
		lookAndFeelDefaults.put("Tree.expandedIcon",
				new ImageIcon(new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB)));
		try {
			ZoomManager zoomManager = new GalsaVan().getZoomManager();
			// Equal widths for the repeated factor 10 show each update scales the look-and-feel
			// icon, not the previous result, while factor 5 must give a narrower one.
			int[] factors = { 10, 10, 5, 10 }, widths = new int[factors.length];
			for (int i = 0; i < factors.length; i++) {
				zoomManager.setOverallZoom(factors[i]);
				zoomManager.updateTreeIcons();
				widths[i] = UIManager.getIcon("Tree.expandedIcon").getIconWidth();
			}
			assertEquals(widths[0], widths[1]);
			assertEquals(widths[0], widths[3]);
			assertTrue(widths[2] < widths[0]);
		} finally {
			lookAndFeelDefaults.put("Tree.expandedIcon", old);
			// Putting null drops any developer override of both handle icons, so lookups fall back
			// to the look-and-feel defaults.
			UIManager.put("Tree.expandedIcon", null);
			UIManager.put("Tree.collapsedIcon", null);
		}
	}
}
