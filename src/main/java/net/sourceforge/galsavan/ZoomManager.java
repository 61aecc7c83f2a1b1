package net.sourceforge.galsavan;

import java.awt.Font;
import java.awt.Image;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Derives a scaled font and icon per zoom step and picks one from the overall zoom or, in fish-eye
 * mode, from a node's row distance to the selection; the font and icon caches are static and
 * shared by all instances.
 */
public class ZoomManager {

	public static final int DEFAULT_MINIMUM_ZOOM_FACTOR = 1, 
			DEFAULT_MAXIMUM_ZOOM_FACTOR = 10;
	
	private int minZoomFactor = DEFAULT_MINIMUM_ZOOM_FACTOR,
			maxZoomFactor = DEFAULT_MAXIMUM_ZOOM_FACTOR;
	
	private int defaultZoomFactor;
	
	public static final int ICON_TREE_COLLAPSED = 0, 
			ICON_TREE_EXPANDED = 1;
	
	/**
	 * The min and max zoom levels are the maximum zoomed out and zoomed
	 * in states, respectively.
	 */
	public static final float DEFAULT_MIN_ZOOM_LEVEL = 0.2F,
			DEFAULT_MAX_ZOOM_LEVEL = 2.0F;
	
	private float minZoomLevel = DEFAULT_MIN_ZOOM_LEVEL,
			maxZoomLevel = DEFAULT_MAX_ZOOM_LEVEL;
	
	private float zoomIncrement;
	
	private int maxZoomElements;
	
	private float defaultFontSize = 10;
	
	private static final float DAMPENING_FACTOR = 10F;
	
	private static Hashtable<Icon, List<ImageIcon>> icons = null;
	
	private static ArrayList<Font> fonts = null;
	
	public ZoomManager(JTree tree) {
		this.tree = tree;
		initZoomValues();
		if (icons == null) {
			setupIcons();
		}
		
		if (fonts == null) {
			defaultFontSize = tree.getFont().getSize();
			setupFonts(tree.getFont());
		}
	}
	
	/**
	 * Evaluated before the constructor body, so it uses the default levels: (2.0 - 0.2) / 1.8 =
	 * 1.0.
	 */
	private float overallZoom = (maxZoomLevel - minZoomLevel)
			/1.8F,
			prevZoom;
	
	private boolean fishEyeZoom = false;

	/**
	 * @return the tree
	 */
	public JTree getTree() {
		return tree;
	}

	/**
	 * @param tree the tree to set
	 */
	public void setTree(JTree tree) {
		this.tree = tree;
	}

	/**
	 * @return the minZoomFactor
	 */
	public int getMinZoomFactor() {
		return minZoomFactor;
	}

	/**
	 * @return the maxZoomFactor
	 */
	public int getMaxZoomFactor() {
		return maxZoomFactor;
	}

	/**
	 * @param maxZoomFactor the maxZoomFactor to set
	 */
	public void setMaxZoomFactor(int maxZoomFactor) {
		this.maxZoomFactor = maxZoomFactor;
		// Maps the factor onto a level where factor 10 gives 2.0 and factor 5 gives 1.0; the steps
		// and caches below are rebuilt from it.
		maxZoomLevel = (float)maxZoomFactor / DEFAULT_MAXIMUM_ZOOM_FACTOR
				* DEFAULT_MAX_ZOOM_LEVEL;
		initZoomValues();
		setupIcons();
		setupFonts(tree.getFont());
	}

	/**
	 * @param zoomFactor the zoom factor from which the overall zoom is derived
	 */
	public void setOverallZoom(int zoomFactor) {
		// The division and multiplication by defaultZoomFactor cancel, leaving zoomFactor *
		// zoomIncrement; with the defaults, factor 5 gives about 5 * 0.205 = 1.025.
		overallZoom = (float)zoomFactor/defaultZoomFactor * defaultZoomFactor * zoomIncrement;
	}
	
	/**
	 * @param fishEyeZoom the fishEyeZoom to set
	 */
	public void setFishEyeZoom(boolean fishEyeZoom) {
		this.fishEyeZoom = fishEyeZoom;
	}
	
	/**
	 * @return the fishEyeZoom
	 */
	public boolean isFishEyeZoom() {
		return fishEyeZoom;
	}
	
	
	/**
	 * Used to retrieve the <code>Font</code> corresponding to the current zoom
	 * level.
	 * 
	 * @return A reference to the <code>Font</code> corresponding to the current
	 *         zoom level of the <code>GalsaVan</code> as specified by the
	 *         assigned <code>ZoomManager</code>, the overall zoom level.
	 */
	public Font getScaledFont() {
		return getScaledFont(null);
	}
	
	/**
	 * Gets the <code>Font</code> to use for the
	 * <code>TreePath<code>/<code>TreeNode</code>
	 * as indicated by <code>value</code>.
	 * 
	 * @param value The <code>TreePath</code> or <code>TreeNode</code>
	 *        for which to retrieve the <code>Font</code> to use in displaying
	 *        the <code>TreePath</code> or <code>TreeNode</code>.
	 * 
	 * @return The <code>Font</code> to use in displaying the specified
	 *         <code>TreePath</code> or <code>TreeNode</code>.
	 */
	public Font getScaledFont(Object value) { 
		// Without a node or with fish-eye off every row shares the font for the overall zoom.
		if (value != null && fishEyeZoom) {
			return fonts.get(getIndex(value));
		}
		
		return fonts.get(getIndex());
	}
	
	/**
	 * Retrieves the Icon to use in displaying the current custom node per the
	 * current <code>ZoomManager</code>.
	 * 
	 * @return A reference to an <code>Icon</code> which, when displayed by a
	 *         <code>TreeCellRenderer</code>, is drawn to be scaled to the
	 *         current zoom level.
	 */
	public Icon getScaledIcon(Icon origIcon) {
		return getScaledIcon(origIcon, null);
	}
	
	/**
	 * Returns the <code>Icon</code> to use in displaying a given
	 * <code>TreeNode</code> or <code>TreePath</code> (represented by
	 * <code>value</code>) given the specified Icon.
	 * 
	 * @param origIcon The <code>Icon</code> for which to retrieve corresponding
	 *        scaled <code>Icon</code>.
	 * 
	 * @param value The <code>TreeNode</code> or <code>TreePath</code> for
	 *        which to retrieve the corresponding <code>Icon</code>.
	 * 
	 * @return The <code>Icon(TreeNode/TreePath, origIcon)</code> to use in rendering
	 *         <code>value</code>.
	 */
	public Icon getScaledIcon(Icon origIcon, Object value) {
		List<ImageIcon> iconList = getIconList(origIcon);
		try {
			// A null list (from a null origIcon) returns null, so callers must handle a missing
			// icon.
			if (iconList != null && value != null && fishEyeZoom) {
				return iconList.get(getIndex(value));
			} else if (iconList == null) {
				return null;
			} else {
				return iconList.get(getIndex());
			}
		} catch (IndexOutOfBoundsException IOOBE) {
			IOOBE.printStackTrace();
		}
		return null;
	}
	
	public void updateTreeIcons() {
		// UIManager is updated only when the overall zoom differs from prevZoom; the look and
		// feel's own icons are scaled, not the ones a previous call put in UIManager.
		if (prevZoom != overallZoom) {
			prevZoom = overallZoom;
			UIManager.put("Tree.collapsedIcon", getScaledIcon(
					UIManager.getLookAndFeelDefaults().getIcon("Tree.collapsedIcon")));
			UIManager.put("Tree.expandedIcon", getScaledIcon(
					UIManager.getLookAndFeelDefaults().getIcon("Tree.expandedIcon")));
		}
	}
	
	/**
	 * Obtains the list of <code>ImageIcons</code> that correspond to the
	 * <code>origIcon</code> for each interval of the zoom factor. This method
	 * retrieves the list from the <code>icons</code> map when it is present,
	 * otherwise it uses the <code>buildIconArray(origIcon)</code> method to
	 * obtain the list.
	 * 
	 * @param origIcon The original icon for which the list of possible scales
	 *        (derived from varying zoom levels) will be retrieved.
	 * 
	 * @return A list of <code>ImageIcon</code>'s that correspond to the initial
	 *         icon, scaled according to different zoom levels.
	 */
	private List<ImageIcon> getIconList(Icon origIcon) {
		// Icons not seen before are scaled once and cached, so later lookups with the same Icon
		// instance reuse the list; a missing icon has no list.
		if (origIcon == null)
			return null;
		List<ImageIcon> iconList = icons.get(origIcon);
		if (iconList == null) {
			iconList = buildIconArray(origIcon);
			icons.put(origIcon, iconList);
		}
		
		return iconList;
	}
	
	/**
	 * This method initializes the instance variables of the
	 * <code>ZoomManager</code> which pertain to the zoom levels, factors, and
	 * node placement and rendering.
	 */
	private void initZoomValues() {
		// With the defaults (1..10) this is 4; integer division truncates.
		defaultZoomFactor = (maxZoomFactor - minZoomFactor)/2;
		// The extra .005 widens each step so float accumulation in the loops stays bounded: (2.0 -
		// 0.2) / 9 + .005 = 0.205, and 2.0 / 0.205 gives 9 elements.
		zoomIncrement = (maxZoomLevel - minZoomLevel)
				/ (maxZoomFactor - minZoomFactor) + .005F;
		maxZoomElements = (int)(maxZoomLevel / zoomIncrement);
	}
	
	/**
	 * Sets up the <code>fonts</code> <code>ArrayList(possibleFonts)</code> 
	 * defines the possible values for the Fonts for which the
	 * corresponding font to use while rendering the particular treepath with
	 * the appropriate size. <code>possibleFonts[index]</code> corresponds to
	 * <code>(defaultFontSize * current_zoom_step)</code>, where the step
	 * corresponds to the size of the step given the range of values.
	 * 
	 * @param font The default font to derive the other fonts from when varying
	 * zoom factors.
	 */
	private void setupFonts(Font font) {
		fonts = new ArrayList<Font>(maxZoomElements);
		// One font per step from minZoomLevel up to maxZoomLevel; index 0 is the smallest size.
		for (float zoomValue = minZoomLevel; zoomValue <= maxZoomLevel; 
				zoomValue += zoomIncrement) {
			fonts.add(font.deriveFont(defaultFontSize * zoomValue));
			
		}
	}
	
	/**
	 * Pre-caches the scaled icons of the tree's collapsed and expanded icons
	 * in the shared dictionary so that multiple trees can use it.
	 */
	private void setupIcons() {
		// Replaces the shared map, dropping any icons cached for other scales.
		icons = new Hashtable<Icon, List<ImageIcon>>();
		icons.put(UIManager.getIcon("Tree.collapsedIcon"),
				buildIconArray(UIManager.getIcon("Tree.collapsedIcon")));
		icons.put(UIManager.getIcon("Tree.expandedIcon"),
				buildIconArray(UIManager.getIcon("Tree.expandedIcon")));
	}
	
	/**
	 * Builds up a <code>List</code> for the specified <code>origIcon</code>
	 * except that the scaling factor will vary as it is added to the array.
	 * This allows for quick lookup when repainting and reduces the need for
	 * lengthy repeated image scaling.
	 * 
	 * @param origIcon The original icon to use in getting scaled versions of
	 *         this icon given different zoom levels.
	 * 
	 * @return A <code>List<code> that contains the <code>ImageIcon</code> 
	 *         implementations for each zoom level step.
	 */
	private List<ImageIcon> buildIconArray(Icon origIcon) {
		int i = 0;
		List<ImageIcon> iconList = new ArrayList<ImageIcon>(maxZoomElements);
		for (float zoomValue = minZoomLevel; zoomValue <= maxZoomLevel;
				zoomValue += zoomIncrement) {
			iconList.add(getScaledIcon(origIcon, zoomValue));
			i++;
		}
		// Records the real number of steps built, which bounds the index clamp in getIndex(float).
		maxZoomElements = i;
		
		return iconList;
	}
	
	private int getIndex(Object value) {
		TreePath[] selectedObjs = tree.getSelectionPaths();
		ArrayList<TreePath> objs = new ArrayList<TreePath>();
		if (selectedObjs != null) {
			// Only TreeNode values get a path; anything else leaves objs empty, so the distance
			// stays at Integer.MAX_VALUE and the zoom falls to minZoomLevel.
			if (value instanceof TreeNode)
				objs.add(TreeUtil.getTreePath((TreeNode)value));
			// Example: a node 10 rows from the selection gives distance 1, shrinking the zoom by
			// ln 2, about 0.69.
			double distance = getDistance(objs) / DAMPENING_FACTOR;
			
			// shrink the zoom logarithmically with the row distance from the selection
			float zoom = Math.max(overallZoom - (float)Math.log(distance + 1), 
					minZoomLevel);
			
			return getIndex(zoom);
		} 
		
		return getIndex();
	}
	
	/**
	 * Calculates and returns the correct item index for the character icons
	 * and fonts. This method returns the index that corresponds to
	 * the overall zoom level, where index 0 is the smallest possible zoom
	 * value, index 1 is the next size
	 * 
	 * @return An integer value to index the fonts and icons ArrayLists at to
	 *         obtain the correct font size and icon given the current zoom
	 *         level. 
	 */
	private int getIndex() {
		return getIndex(overallZoom);
	}
	
	private int getIndex(float zoom) {
		// Clamped above to the last element, also of the shared fonts that another manager may
		// have rebuilt with fewer steps; a zoom below one increment maps to index 0.
		return Math.min((int)(zoom/zoomIncrement),
				Math.min(maxZoomElements, fonts.size()) - 1);
	}

	private double getDistance(ArrayList<TreePath> objs) {
		TreePath[] selectedObjs = tree.getSelectionPaths();
		if (selectedObjs == null)
			return 0;
		
		// Keeps the smallest row gap between any given path and any selected path.
		double distance = Integer.MAX_VALUE;
		int selectedRow, objRow;
		for (TreePath obj : objs) {
			objRow = tree.getRowForPath(obj);
			
			for (TreePath selObj : selectedObjs) {
				selectedRow = tree.getRowForPath(selObj);
				distance = Math.min(distance, Math.abs(selectedRow - objRow));
			}
		}
		
		return distance;
	}

	/**
	 * Gets a bitmap version of the specified icon of type
	 * <code>javax.swing.Icon</code> scaled to the specified zoom factor.
	 * 
	 * @param icon The icon to get the scaled representation of represented as
	 *         a <code>javax.swing.Icon</code> object.
	 * 
	 * @param zoomValue The zoom factor to use in scaling the <code>Image</code>
	 *         from which the <code>javax.swing.Icon</code> implementation will
	 *         be built. The resulting Icon paints itself to a Bitmap that is
	 *         (zoomValue * original Image Icon/custom Icon Width) by 
	 *         (zoomValue * original Image Icon/ custom Icon Height) large.
	 *         
	 * @return A ImageIcon instance that corresponds to the scaled version of
	 *         the specified <code>java.Icon</code> icon where its width and 
	 *         height are those of the icon, scaled by a factor of
	 *         <code>zoomValue</code>.
	 */
	private ImageIcon getScaledIcon(Icon icon, float zoomValue) {
		// A non-ImageIcon makes the cast throw, and this method then returns null.
		try {
			Image iconImage = ((ImageIcon)icon).getImage();
			ImageIcon scaledIcon = new ImageIcon(iconImage);
			int width, height;
			width = (int)(icon.getIconWidth() * zoomValue);
			height = (int)(icon.getIconHeight() * zoomValue);

			// The unscaled image is returned when either dimension already matches the target.
			if (width == scaledIcon.getIconWidth() 
					|| height == scaledIcon.getIconHeight()) {
				return scaledIcon;
			}
			
			// Rescaling is done here once per step so repaints only look up cached images.
			scaledIcon.setImage(iconImage.getScaledInstance(width, height, 
					Image.SCALE_SMOOTH));

			return scaledIcon;
		} catch (Exception e) {
			// icons that are not ImageIcons cannot be scaled
		}
		return null;
	}
	
	private JTree tree;
}
