/*
 * Builds a demo panel that puts a generated GalsaVan tree in a scroll pane, with a checkbox that
 * toggles fish-eye zoom and a slider that passes its value to updateTreeZoom; main shows that
 * panel in a dialog.
 */
package net.sourceforge.galsavan.test;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import net.sourceforge.galsavan.GalsaVan;

public class TestPanel {

	public static JPanel getTreePanel() {
		final GalsaVan tree = new GalsaVan();
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode("Root");
		// Starting at depth 0 gives four levels of ten children each: 10, 100, 1000 and 10000
		// nodes, 11110 below the root.
		createNodes(rootNode, 0);
		DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
		tree.setModel(treeModel);
		

		JScrollPane scrollPane = new JScrollPane(tree);
				
		JPanel treePanel = new JPanel(new BorderLayout());
		treePanel.add(scrollPane, BorderLayout.CENTER);
		JPanel northPanel = new JPanel();
		final JCheckBox fisheyeZoom = new JCheckBox("Enable fish-eye");
		fisheyeZoom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ae) {
				// setFishEyeZoom schedules the tree's own resize and repaint, so nothing more is
				// needed here.
				tree.setFishEyeZoom(fisheyeZoom.isSelected());
			}
		});
		northPanel.add(fisheyeZoom);
		treePanel.add(northPanel, BorderLayout.NORTH);
		// The slider spans the manager's factor range and starts at half the maximum, 10/2 = 5
		// with the defaults.
		final JSlider slider = new JSlider(tree.getMinZoomFactor(),
				tree.getMaxZoomFactor(), tree.getMaxZoomFactor()/2);
		slider.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				tree.updateTreeZoom(slider.getValue());
			}
		});
		JPanel southPanel = new JPanel();
		southPanel.add(slider);
		treePanel.add(southPanel, BorderLayout.SOUTH);
		return treePanel;
	}

	

	/**
	 * @param node
	 */
	private static void createNodes(DefaultMutableTreeNode node, int depth) {
		DefaultMutableTreeNode treeNode = null;
		for (int i = 0; i < 10; i++) {
			treeNode = new DefaultMutableTreeNode("Child #" + (i+1));
			node.add(treeNode);
			// Nodes created at depth MAX_DEPTH get no children, which ends the recursion.
			if (depth < MAX_DEPTH) {
				createNodes(treeNode, depth +1);
			}
		}
	}

	private static final int MAX_DEPTH = 3;
	
	/**
	 * @param args
	 */
	public static void main(String[] args) {
		JDialog dialog = new JDialog();
		dialog.setContentPane(getTreePanel());
		dialog.setSize(400, 400);
		dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		dialog.setVisible(true);
	}
}
