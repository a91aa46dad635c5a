/*
 * Keeps a scene as a hidden root object sO, with the objects attached under it, and a list L that
 * holds the current lamp. Rendering code calls transform() and walks sO's sub-objects. Rotation
 * and movement calls are passed unchanged to sO.
 */
import java.util.Vector;

public class o3ds {
    /**
     * A 3x4 identity matrix, stored as twelve values in row order, the same layout o3dr reads from
     * an object's MX.
     */
    private double[] identity = {1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0};
    public Vector L = new Vector();
    public o3do sO = new o3do("the_scene", true, 0, 0, 0, 0);

    public o3ds() {
        // Because the root is hidden, renderObjectTree still draws the root's sub-objects but
        // never the root itself.
        sO.hideObject = true;
    }

    public void addObject(o3do obj, double x, double y, double z) {
        sO.transform(identity);
        sO.addSubObject(obj, x, y, z, true);
        sO.transform(identity);
    }

    /**
     * The lamp sits at (x, y, z), as addObject places it. L holds at most one lamp; earlier lamps
     * stay in the object tree.
     */
    public void setLight(int x, int y, int z, int ambient, int diffuse, int specular, int attenuation) {
        o3do tmp = new o3do("__lamp", true, ambient, diffuse, specular, attenuation);
        tmp.hideObject = true;
        addObject(tmp, x, y, z);
        if (L.size()>0) {
            L.removeElementAt(0);
        }
        L.addElement(tmp);
    }

    /**
     * o3dr.renderScene divides the returned value by 3 to size its per-point arrays.
     */
    public int transform() {
        return sO.transform(identity);
    }

    public void rotN(double x, double y, double z, double theta,
        boolean localpivot, boolean pivotfixed) {
        sO.rotN(x, y, z, theta, localpivot, pivotfixed);
    }

    public void rotN(double B1, double B2, double B3, double x, double y, double z, double theta, boolean localpivot) {
        sO.rotN(B1, B2, B3, x, y, z, theta, localpivot);
    }

    public void rotN(double x, double y, double z, double theta) {
        sO.rotN(x, y, z, theta);
    }

    public void move(double x, double y, double z) {
        sO.move(x, y, z);
    }

    public void move(double x, double y, double z, boolean absolute) {
        sO.move(x, y, z, absolute);
    }

}
