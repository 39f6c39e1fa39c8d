/*
 * Builds GridBagConstraints for Swing layouts in three presets that differ only in weight and
 * fill: horizontal stretch, stretch both ways, or no stretch. All are anchored WEST with no
 * internal padding.
 */
package cn.welterix.forcecontrol.impl;

import java.awt.GridBagConstraints;
import java.awt.Insets;

/**
 *
 * Creates grid bag constraints that share the same insets
 *
 */
public class GridBagConstraintsFactory {
    /**
     * Zero on all sides until setDefaultInsets is called, and it must not be null because create
     * clones it. A new value affects only constraints created afterwards.
     */
    private Insets defaultInsets = new Insets(0, 0, 0, 0);

    public void setDefaultInsets(Insets insets) {
        this.defaultInsets = insets;
    }

    public GridBagConstraints createExpandingHorizontal(int gridx, int gridy, int gridwidth, int gridheight) {
        return create(gridx, gridy, gridwidth, gridheight, 1, 0, GridBagConstraints.HORIZONTAL);
    }

    public GridBagConstraints createExpanding(int gridx, int gridy, int gridwidth, int gridheight) {
        return create(gridx, gridy, gridwidth, gridheight, 1, 1, GridBagConstraints.BOTH);
    }

    public GridBagConstraints createCollapsing(int gridx, int gridy, int gridwidth, int gridheight) {
        return create(gridx, gridy, gridwidth, gridheight, 0, 0, GridBagConstraints.NONE);
    }

    private GridBagConstraints create(int gridx, int gridy, int gridwidth, int gridheight,
                                      double weightx, double weighty, int fill) {
        // GridBagConstraints keeps the Insets object it is given, so each call gets its own copy.
        // Without the clone, editing one component's insets would change every other one built
        // here.
        return new GridBagConstraints(gridx, gridy, gridwidth, gridheight, weightx, weighty,
                GridBagConstraints.WEST, fill, (Insets) defaultInsets.clone(), 0, 0);
    }
}
