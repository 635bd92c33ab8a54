/*
 * Focus traversal that steps through a shared list of components in list order and wraps at both
 * ends; AppFormView points it at UrlUtil.components. With an empty list every lookup throws
 * IndexOutOfBoundsException.
 */
package appmain;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.util.List;

import javax.swing.text.JTextComponent;

final class ListFocusPolicy extends FocusTraversalPolicy {
    List components;

    /**
     * A component not in the list gives -1, so the first component comes next; after the last it
     * wraps to index 0, e.g. size 3 and index 2 give 0.
     */
    public Component getComponentAfter(Container aContainer, Component aComponent) {
        int index = components.indexOf(aComponent);
        return (Component) components.get(index == components.size() - 1 ? 0 : index + 1);
    }

    public Component getComponentBefore(Container aContainer, Component aComponent) {
        int index = components.indexOf(aComponent);
        // A component not in the list gives -1, so the last component is returned.
        return (Component) components.get(index <= 0 ? components.size() - 1 : index - 1);
    }

    public Component getFirstComponent(Container aContainer) {
        return (Component) components.get(0);
    }

    public Component getLastComponent(Container aContainer) {
        return (Component) components.get(components.size() - 1);
    }

    /**
     * Skips leading text components that already hold text and stops at the first other one; the
     * last entry is never checked. Example: [filled field, empty field, button] gives the empty
     * field, and [filled, filled, filled] gives the last.
     */
    public Component getDefaultComponent(Container aContainer) {
        int index = 0;
        while (index < components.size() - 1 &&
                components.get(index) instanceof JTextComponent &&
                ((JTextComponent) components.get(index)).getText().length() > 0) {
            index++;
        }

        if (index == components.size()) {
            index = 0;
        }
        return (Component) components.get(index);
    }
}
