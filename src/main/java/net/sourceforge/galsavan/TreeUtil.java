package net.sourceforge.galsavan;

import java.util.LinkedList;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * Helper methods for working with the nodes of a tree.
 */
public class TreeUtil {

	/**
	 * Builds the <code>TreePath</code> that leads from the root of the tree
	 * down to the specified <code>TreeNode</code>.
	 * 
	 * @param node The <code>TreeNode</code> for which to build the path.
	 * 
	 * @return The <code>TreePath</code> whose first component is the root of
	 *         the tree and whose last component is <code>node</code>.
	 */
	public static TreePath getTreePath(TreeNode node) {
		LinkedList<TreeNode> nodes = new LinkedList<TreeNode>();
		// Walks up to the root and puts each node in front, so the root ends up first. A null node
		// leaves the list empty, which TreePath rejects.
		for (TreeNode parent = node; parent != null; parent = parent.getParent()) {
			nodes.addFirst(parent);
		}
		return new TreePath(nodes.toArray());
	}
}
