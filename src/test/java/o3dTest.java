import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** The 3D engine: the scene graph and its two renderers, and liquidfxmod's mesh normals. */
class o3dTest {
    static final int GREY = 0xff808080, RED = 0xffd02010, BLUE = 0xff1020d0, GREEN = 0xff10d020;

    /** A square of side 2*half in the plane z = 0, textured left half a, right half b. */
    static o3do quad(String name, double half, int a, int b) {
        o3do q = new o3do(name, false);
        // wound as liquidfxmod's mesh, so that the normals (0, 0, -1) face the viewer
        q.setPoints(new double[]{-half, half, 0, half, half, 0, half, -half, 0, -half, -half, 0});
        q.setNormals(new double[]{0, 0, -1, 0, 0, -1, 0, 0, -1, 0, 0, -1});
        q.setPoly(new short[]{0, 1, 2, 3, -3});
        q.setImagePoly(new short[]{0, 63, 63, 0, 0}, new short[]{0, 0, 63, 63, 0});
        int[] tex = new int[64 * 64];
        for (int i = 0; i < tex.length; i++) tex[i] = i % 64 < 32 ? a : b;
        o3dt t = new o3dt(name);
        t.setTexture(tex, 64, 64);
        q.setTexture(t);
        return q;
    }

    @Test
    void sceneGraphPlacesFindsAndRemovesObjectsByName() {
        o3ds scene = new o3ds();
        o3do a = new o3do("a", true), b = new o3do("b", true), c = new o3do("c", true);
        scene.addObject(a, 10, 0, 0);
        a.addSubObject(b, 0, 5, 0);
        b.addSubObject(c, 0, 0, 1);
        scene.move(0, 0, 100);
        scene.transform();
        assertSame(c, scene.sO.getSubObject("c"));
        assertArrayEquals(new double[]{10, 5, 101}, new double[]{c.MX[3], c.MX[7], c.MX[11]});
        assertTrue(scene.sO.deleteSubObject("b"));
        assertNull(scene.sO.getSubObject("c"), "gone with its parent");
        assertFalse(scene.sO.deleteSubObject("b"));
        assertSame(a, scene.sO.getSubObject("a"));

        // setLight keeps one lamp, at the given place
        scene.setLight(1, 2, 3, 0x111111, 0, 0, 0);
        scene.setLight(4, 5, 6, 0x222222, 0, 0, 0);
        scene.transform();
        assertEquals(1, scene.L.size());
        o3do lamp = (o3do) scene.L.elementAt(0);
        assertEquals(0x222222, lamp.CA);
        assertArrayEquals(new double[]{4, 5, 106}, new double[]{lamp.MX[3], lamp.MX[7], lamp.MX[11]});
    }

    @Test
    void transformComposesAndRotNTurnsAboutAFixedPivot() {
        o3do o = new o3do("o", true);
        o.move(1, 2, 3);
        // a quarter turn about z, then a move by (5, 0, 0)
        o.transform(new double[]{0, -1, 0, 5, 1, 0, 0, 0, 0, 0, 1, 0});
        assertArrayEquals(new double[]{3, 1, 3}, new double[]{o.MX[3], o.MX[7], o.MX[11]}, 1e-9);
        assertArrayEquals(new double[]{0, -1, 1, 0}, new double[]{o.MX[0], o.MX[1], o.MX[4], o.MX[5]}, 1e-9);

        o3do p = new o3do("p", true);
        p.move(11, 0, 0);
        p.rotN(10, 0, 0, 0, 0, 1, Math.PI / 2, true);
        assertArrayEquals(new double[]{10, 1, 0}, new double[]{p.M[3], p.M[7], p.M[11]}, 1e-9);
        p.rotN(10, 0, 0, 0, 0, 1, -Math.PI / 2, true);
        assertArrayEquals(new double[]{11, 0, 0, 1, 0}, new double[]{p.M[3], p.M[7], p.M[11], p.M[0], p.M[1]}, 1e-9);

        // before any transform call, rotN turns MX as if the object sat in the scene
        o3do q = new o3do("q", true);
        q.rotN(0, 0, 1, Math.PI / 2);
        assertArrayEquals(new double[]{0, -1, 1, 0}, new double[]{q.MX[0], q.MX[1], q.MX[4], q.MX[5]}, 1e-9);
    }

    @Test
    void o3drDrawsTexturedPolygonsWithDepthAndPicking() {
        o3ds scene = new o3ds();
        o3do near = quad("near", 10, GREEN, GREEN), far = quad("far", 50, RED, BLUE);
        scene.addObject(near, 0, 0, 150);
        scene.addObject(far, 0, 0, 200);
        o3dr r = new o3dr(200, 200, GREY, 0, 100);
        r.setMouse(80, 100);
        int[] px = r.renderScene(scene);
        // far spans 100 * 50 / 200 = 25 pixels each side of the centre, near 6.7
        assertEquals(RED, px[80 + 100 * 200]);
        assertEquals(BLUE, px[120 + 100 * 200]);
        assertEquals(GREEN, px[100 + 100 * 200], "nearer, though drawn first");
        assertEquals(GREY, px[70 + 100 * 200]);
        assertEquals(GREY, px[100 + 70 * 200]);
        assertSame(far, r.currentObject);
        assertEquals(0, r.currentPoly);
        // u and v in quarter texels: 5 of 50 pixels in from the left, halfway down
        assertEquals(25, r.tX, 4);
        assertEquals(126, r.tY, 4);
        r.setMouse(100, 100);
        r.renderScene(scene);
        assertSame(near, r.currentObject);
        r.setMouse(10, 10);
        r.renderScene(scene);
        assertNull(r.currentObject);
    }

    @Test
    void o3drClipsAtTheNearPlane() {
        // a square turned away to the right: z runs from 5 on its left edge to 45 on its right
        o3do q = quad("q", 20, RED, RED);
        q.p = new double[]{-20, 20, 5, 20, 20, 45, 20, -20, 45, -20, -20, 5};
        o3ds scene = new o3ds();
        scene.addObject(q, 0, 0, 0);
        o3dr r = new o3dr(200, 200, GREY, 0, 100);
        r.fClip = 20;
        int[] px = r.renderScene(scene);
        // The part nearer than z = 20, x < -5, would reach from screen x 75 far off to the left;
        // it is cut away. The right edge lands at 100 + 100 * 20 / 45 = 144.
        assertEquals(GREY, px[60 + 100 * 200]);
        assertEquals(RED, px[100 + 100 * 200]);
        assertEquals(GREY, px[150 + 100 * 200]);
    }

    static int lit(int ambient, int diffuse, int specular, int se, double lampZ, double lampX) {
        o3ds scene = new o3ds();
        o3do q = quad("q", 50, RED, RED);
        q.SE = se;
        scene.addObject(q, 0, 0, 200);
        scene.setLight((int) lampX, 0, (int) lampZ, ambient, diffuse, specular, 0x040000);
        o3dp r = new o3dp(200, 200, GREY, 0, 100);
        r.setMouse(100, 100);
        int[] px = r.renderScene(scene);
        assertSame(q, r.currentObject);
        assertEquals(GREY, px[20 + 100 * 200]);
        return px[100 + 100 * 200];
    }

    @Test
    void o3dpLightsFromTheLamp() {
        // white ambient alone passes the texture through, scaled by 255 * 255 / 65536
        int c = lit(0xffffff, 0, 0, 3, 0, 0);
        assertEquals(0xd0 * 255 * 255 >> 16, c >> 16 & 255);
        assertEquals(0x20 * 255 * 255 >> 16, c >> 8 & 255);
        // diffuse light from a lamp in front saturates, from behind adds nothing
        assertEquals(0xffffffff, lit(0x404040, 0xffffff, 0, 3, 0, 0));
        c = lit(0x404040, 0xffffff, 0, 3, 1000, 0);
        assertEquals(0xd0 / 4, c >> 16 & 255, 1);
        // a specular highlight where the lamp mirrors into the eye, none at 45 degrees with a
        // sharp exponent
        assertEquals(0xfffdfdfd, lit(0, 0, 0xffffff, 0, 0, 0)); // 255 * 255 * 255 >> 16
        assertEquals(0xff000000, lit(0, 0, 0xffffff, 0, 200, 1000));
    }

    @Test
    void liquidNormalsOfAFlatMeshFaceTheViewer() {
        // 3 by 3 points, four quads, in the plane z = 0
        double[] p = new double[27];
        for (int i = 0; i < 9; i++) {
            p[3 * i] = i % 3;
            p[3 * i + 1] = -(i / 3);
        }
        short[] poly = {0, 1, 4, 3, -1, 1, 2, 5, 4, -1, 3, 4, 7, 6, -1, 4, 5, 8, 7, -1};
        liquidfxmod fx = new liquidfxmod();
        double[] n = fx.normalize(fx.createLightNormals(p, poly));
        for (int i = 0; i < 9; i++)
            assertArrayEquals(new double[]{0, 0, -1}, new double[]{n[3 * i], n[3 * i + 1], n[3 * i + 2]}, 1e-9);
    }
}
