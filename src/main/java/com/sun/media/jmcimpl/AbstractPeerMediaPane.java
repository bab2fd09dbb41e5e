package com.sun.media.jmcimpl;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JComponent;

/**
 * A component to sit as a "peer" within a player's mediapane.
 * Here we map off to the HW/Invalidate system.
 */
public abstract class AbstractPeerMediaPane extends JComponent
        implements HierarchyListener, HierarchyBoundsListener, ComponentListener {

    private static final boolean trace = false;

    /**
     * These fields hold what was last passed to the doSet* methods and are compared against to
     * send only real changes.
     */
    protected Container hwParent = null; // Current parent
    protected Rectangle hwRect = new Rectangle(0, 0, 0, 0); // Current bounds
    protected boolean visible = false; // Current visibility

    public AbstractPeerMediaPane() {
        addHierarchyListener(this);
        addHierarchyBoundsListener(this);
        addComponentListener(this);
    }

    /**
     * Wrappers for the HW peer methods. They are called when the heavyweight
     * parent, the bounds relative to it, or the visibility of this pane
     * change.
     */
    protected abstract void doSetParent(Component parent, Rectangle bounds);

    protected abstract void doSetBounds(Rectangle bounds);

    protected abstract void doSetVisible(boolean v);

    /**
     * Travel the chain from this component upwards until a container without a
     * parent is found (none of which should be lightweight), or a heavyweight
     * is found. Our hwpeer will be parented to that top level heavyweight.
     */
    protected Container getHWParent(Point ppos) {

        Container prev = this;
        Container next;
        for (;;) {
            next = prev.getParent();
            if (next == null) {
                break;
            }
            // Add this level's offset before stepping up, so ppos ends relative to the ancestor
            // where the loop stops.
            ppos.translate(prev.getX(), prev.getY());
            prev = next;
            if (!prev.isLightweight()) {
                break;
            } // Found a lower heavyweight
        }

        // Do not count the insets of a Frame.
        if (prev instanceof Frame) {
            final Insets hwins = prev.getInsets();
            ppos.translate(-hwins.left, -hwins.top);
        }

        return prev;
    }

    protected void testParentChanges() {
        final int w = getWidth();
        final int h = getHeight();
        final Point ppos = new Point(0, 0);
        // A pane that is not displayable gets a null parent, which differs from any attached
        // parent and so detaches the peer through doSetParent.
        Container newParent = isDisplayable() ? getHWParent(ppos) : null;

        // On a parent change the bounds travel with doSetParent and no separate doSetBounds is
        // sent; otherwise doSetBounds runs only when position or size actually differ.
        if (hwParent != newParent) {
            hwRect.setBounds(ppos.x, ppos.y, w, h);
            hwParent = newParent;
            doSetParent(hwParent, hwRect);
        } else {
            if (hwRect.x != ppos.x || hwRect.y != ppos.y || hwRect.width != w || hwRect.height != h) {
                hwRect.setBounds(ppos.x, ppos.y, w, h);
                doSetBounds(hwRect);
            }
        }
    }

    protected void testVisibilityChanges() {
        final boolean newv = isDisplayable();
        // XOR fires only on a change. Visibility here follows isDisplayable, not isVisible.
        if (newv ^ visible) {
            visible = newv;
            doSetVisible(visible);
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
    }

    @Override
    public void removeNotify() {
        // The peer is detached before the superclass tears down the native resources; hwRect keeps
        // its last value.
        hwParent = null;
        doSetParent(hwParent, hwRect);

        super.removeNotify();
    }

    @Override
    public void hierarchyChanged(HierarchyEvent ev) {
        testParentChanges();
        // Bounds are rechecked on every hierarchy event, visibility only when the showing state
        // changed.
        if ((ev.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
            testVisibilityChanges();
        }
    }

    @Override
    public void ancestorMoved(HierarchyEvent ev) {
        testParentChanges();
    }

    @Override
    public void ancestorResized(HierarchyEvent ev) {
        testParentChanges();
    }

    @Override
    public void componentResized(ComponentEvent ev) {
        testParentChanges();
    }

    @Override
    public void componentMoved(ComponentEvent ev) {
        testParentChanges();
    }

    @Override
    public void componentShown(ComponentEvent ev) {
        testVisibilityChanges();
    }

    @Override
    public void componentHidden(ComponentEvent ev) {
        testVisibilityChanges();
    }
}
