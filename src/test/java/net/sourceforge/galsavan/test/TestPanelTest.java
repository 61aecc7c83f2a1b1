/*
 * Builds the demo tree panel, finds its tree, slider and check box by type, and checks that moving
 * the slider from its minimum to its maximum enlarges row 1's font and that clicking the check box
 * leaves fish-eye zoom on.
 */
package net.sourceforge.galsavan.test;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSlider;

import net.sourceforge.galsavan.GalsaVan;
import net.sourceforge.galsavan.GalsaVanTest;

import org.junit.Test;

public class TestPanelTest {

	/** Finds the first component of the given type in the container. */
	private static <T> T find(Container container, Class<T> type) {
		// Depth-first: a component is tested before its children, so the first match in layout
		// order wins, and null means nothing below matched.
		for (Component component : container.getComponents()) {
			if (type.isInstance(component))
				return type.cast(component);
			if (component instanceof Container) {
				T found = find((Container) component, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	private static float fontSize(GalsaVan tree, JSlider slider, int value) throws Exception {
		// Setting the value notifies the slider's listeners; the flush waits for the deferred
		// relayout before row 1 is rendered.
		slider.setValue(value);
		GalsaVanTest.flush();
		return GalsaVanTest.render(tree, 1).getFont().getSize2D();
	}

	@Test
	public void sliderZoomsAndCheckBoxTurnsOnFishEye() throws Exception {
		JPanel panel = TestPanel.getTreePanel();
		GalsaVan tree = find(panel, GalsaVan.class);
		JSlider slider = find(panel, JSlider.class);
		float minFont = fontSize(tree, slider, slider.getMinimum());
		assertTrue(fontSize(tree, slider, slider.getMaximum()) > minFont);

		find(panel, JCheckBox.class).doClick();
		assertTrue(tree.getZoomManager().isFishEyeZoom());
	}
}
