/*
 * Controller object that is drawn and takes mouse events, driving a renderable that it moves onto
 * a target model instance.
 */
package api.graphics;

import api.input.MouseEventHandler;

import org.joml.Vector3f;

public interface IObjectController extends IDrawable, MouseEventHandler {
    public ModelInstance getRenderable();

    public void setCamera(Camera camera);

    /**
     * Moves the renderable by the difference of the centers, e.g. target (2,0,0) and own (0,1,0)
     * give a translation of (2,-1,0).
     */
    public default void attachTo(ModelInstance target) {     
        Vector3f center = target.getCenter();
        Vector3f position = this.getRenderable().getCenter();
        this.setTarget(target);
        this.getRenderable().translate(center.sub(position));
    }

    public ModelInstance getTarget();

    public void setTarget(ModelInstance target);


}
