package net.sourceforge.galsavan;

import java.awt.Component;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.plaf.TreeUI;
import javax.swing.plaf.UIResource;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreeSelectionModel;

/**
 * The <code>GalsaVan</code> is an extension of the <code>JTree</code>
 * widget such that the tree may be zoomed in such that the characters and icons
 * will be scaled to suit the user's preference. For now, the manual control of
 * the zoom level belongs to the application. This means that the developer will
 * still need to capture events that trigger the sizing of the font size (for
 * example, a slider widget) and then invoke the
 * {@link #updateTreeZoom(int) updateTreeZoom} method and pass the appropriate
 * zoom factor.
 * In taking these steps, the developer will need to provide this object with a
 * integer value corresponding to the zoom factor derived from the
 * aforementioned event. The scaling of the icons is driven by the same value.
 * <p>
 * The developer should also consider the use of a scrollable viewport to
 * properly show the resulting scrolled tree. 
 */
public class GalsaVan extends JTree implements TreeSelectionListener, 
		TreeExpansionListener {

	private static final long serialVersionUID = 8498371021483452382L;
	
	public GalsaVan() {
		super();
		this.init();
	}

	/**
	 * @param value
	 */
	public GalsaVan(Object[] value) {
		super(value);
		this.init();
	}

	/**
	 * @param value
	 */
	public GalsaVan(Vector<?> value) {
		super(value);
		this.init();
	}

	/**
	 * @param value
	 */
	public GalsaVan(Hashtable<?, ?> value) {
		super(value);
		this.init();
	}

	/**
	 * @param root
	 */
	public GalsaVan(TreeNode root) {
		super(root);
		this.init();
	}

	/**
	 * @param root
	 * @param asksAllowsChildren
	 */
	public GalsaVan(TreeNode root, boolean asksAllowsChildren) {
		super(root, asksAllowsChildren);
		this.init();
	}

	/**
	 * @param newModel
	 */
	public GalsaVan(TreeModel newModel) {
		super(newModel);
		this.init();
	}
	
	/**
	 * Gets a reference to the <code>ZoomManager</code> used in adjusting the
	 * zoom level of the <code>GalsaVan</code> when
	 * {@link #updateTreeZoom(int) updateTreeZoom} is called.
	 * 
	 * @return A reference to the <code>ZoomManager</code> object being used
	 *         internally to drive zoom factor rendering of the 
	 *         <code>GalsaVan</code> object.
	 */
	public ZoomManager getZoomManager() {
		return zoomManager;
	}
	
	/**
	 * Gets the minimum zoom factor to use in scaling the
	 * <code>GalsaVanRenderer</code>.
	 * 
	 * @return The minimum zoom factor to use in determining the minimum zoom
	 * 		level of the tree.
	 */
	public int getMinZoomFactor() {
		return zoomManager.getMinZoomFactor();
	}
	
	public int getMaxZoomFactor() {
		return zoomManager.getMaxZoomFactor();
	}
	
	public void setMaxZoomFactor(int maxZoomFactor) {
		zoomManager.setMaxZoomFactor(maxZoomFactor);
	}
	
	public void setFishEyeZoom(boolean fishEyeZoom) {
		zoomManager.setFishEyeZoom(fishEyeZoom);
		updateTree();
	}
	
	/**
	 * Sets the current size of the zoomed tree and updates the UI to reflect
	 * this change.
	 * 
	 * @param zoomLevel The new active zoom level to use in reporting the 
	 * 		<code>GalsaVan</code> sizes.
	 */
	public void updateTreeZoom(int zoomLevel) {
		zoomManager.setOverallZoom(zoomLevel);
		updateTree();
	}
	
	/**
	 * Keeps the current UI delegate, installing the look and feel default only
	 * when none is set, and refreshes custom renderer and editor components.
	 */
	@Override
	public void updateUI() {
        // The look and feel delegate is installed only when none is set, so a look and feel change
        // keeps the zooming UI from init.
        if (getUI() == null) {
            setUI((TreeUI)UIManager.getUI(this));
        }

        TreeCellRenderer tcr = getCellRenderer();

        // Renderer and editor components supplied by the application are refreshed here, since
        // they are not part of the tree's component hierarchy.
        if (!(tcr instanceof UIResource) && tcr instanceof Component) {
            SwingUtilities.updateComponentTreeUI((Component) tcr);
        }

        TreeCellEditor tce = getCellEditor();

        if (!(tce instanceof UIResource)) {
            if (tce instanceof Component) {
                SwingUtilities.updateComponentTreeUI((Component) tce);
            } else if (tce instanceof DefaultCellEditor) {
                Component editorComponent = ((DefaultCellEditor) tce)
                        .getComponent();

                if (editorComponent != null) {
                    SwingUtilities.updateComponentTreeUI(editorComponent);
                }
            }
        }
	}
	
	/**
	 * Recalculates the size of the tree when fish-eye zoom is enabled, since
	 * the node sizes depend on the selection.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		if (zoomManager.isFishEyeZoom())
			updateTree();
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.TreeExpansionListener#treeCollapsed(javax.swing.event.TreeExpansionEvent)
	 */
	public void treeCollapsed(TreeExpansionEvent event) {
		if (zoomManager.isFishEyeZoom())
			updateTree();
		
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.TreeExpansionListener#treeExpanded(javax.swing.event.TreeExpansionEvent)
	 */
	public void treeExpanded(TreeExpansionEvent event) {
		if (zoomManager.isFishEyeZoom())
			updateTree();		
	}

	/**
	 * Initializes the <code>GalsaVan</code> by setting up the appropriate
	 * renderer and using the correct UI delegate.
	 */
	private void init() {
		// The manager must exist before the renderer and UI, which both take it in their
		// constructors.
		zoomManager = new ZoomManager(this);
		
		zoomableTreeRenderer = new GalsaVanRenderer(zoomManager);
		zoomTreeUI = new GalsaVanUI(zoomManager);
		
        // The zooming UI is installed before the renderer and row height so they apply to it.
        this.setUI(zoomTreeUI);
		// Discontiguous selection lets fish-eye zoom measure distance from several selected rows.
		this.getSelectionModel().setSelectionMode(
				TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
		this.addTreeSelectionListener(this);
		
		this.addTreeExpansionListener(this);

        this.setCellRenderer(zoomableTreeRenderer);
        // allow dynamic row heights based on the content of the nodes (can occur
		// when the TreeCellRenderer leaf/non-leaf icons differ substantially)
		// renderer will still set the bounds of the TreeNode cell
		this.setRowHeight(0);
		// set the tool tip string so that it will take up the proper space
		this.setToolTipText("");
		// The manager already holds this tree from its constructor; this sets it again.
		zoomManager.setTree(this);
	}

	/**
	 * Sets the row heights to dynamic in order to allow for correct UI updating.
	 */
	private void updateTree() {
		// Deferred to the event thread so size and row heights are recomputed after the current
		// event, such as a selection change, completes.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				zoomTreeUI.updateSize();			
				updateTreeRowHeights();						
			}
		});
	}
	
	/**
	 * Reset the row heights so that they update so that the scrollbars update.
	 */
	private void updateTreeRowHeights() {
		// don't allow for the setting of a negative(or 0) row height
		if (this.getRowHeight() <= 0) this.setRowHeight(1);
		// allows the tree to update its current row height
		this.setRowHeight(0);
		
		// allows the scrollbars to update
		this.repaint();
	}

	private ZoomManager zoomManager;
	private GalsaVanUI zoomTreeUI;
	private GalsaVanRenderer zoomableTreeRenderer;
}
