/*
 * Zero-size view that paints nothing and stands in for a conditional block whose condition is
 * false. Mapping a position to the screen gives null, and mapping a point back gives offset zero.
 */
package appmain;

import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.text.Element;
import javax.swing.text.Position;
import javax.swing.text.View;

class HiddenBlockView extends View {
    final AppViewFactory factory;

    HiddenBlockView(AppViewFactory factory, Element element) {
        super(element);
        this.factory = factory;
    }

    public float getPreferredSpan(int axis) {
        return 0;
    }

    public void paint(Graphics g, Shape allocation) {
    }

    public Shape modelToView(int pos, Shape a, Position.Bias b) {
        return null;
    }

    public int viewToModel(float x, float y, Shape a, Position.Bias[] bias) {
        return 0;
    }
}
