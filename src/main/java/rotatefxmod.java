/*
 * Renders one frame of a transition in which one textured rectangle covering the whole frame turns
 * half a revolution about the horizontal axis while moving away and back, showing the start image
 * on its front and the end image on its back. init must run first: it copies both images and the
 * background colour into pixel arrays, builds the rectangle's vertices and index list, and binds
 * the pixels array to the returned Image. Each render call sets the angle and depth shift from the
 * progress value. transformVertices then turns the local vertices into camera space through the
 * matrix fields that rotateX and rotateY change in place. drawPolys projects the result, traces
 * the outline with traceEdge into the leftX and rightX row tables, and fills each row with texels.
 */
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.Random;

class rotatefxmod extends fxmod  {
    private MediaTracker tracker;
    private Image image;
    private int startPixels[], endPixels[], pixels[], emptyRow[], bgPixels[];
    /**
     * A point at z = depth is scaled by focal / depth when projected, here about 0.816, which
     * halfPlaneW and halfPlaneH undo so the flat rectangle fills the frame exactly.
     */
    private int focal = 612;
    private double halfPlaneW, halfPlaneH, depth = 750;
    // vertex coordinates stored as x,y,z triples
    private double vertices[], vertsRotated[], vertsLocal[];
    // vertex indices of each polygon, every polygon ended by -1
    private int indices[],leftX[],rightX[];
    /**
     * m1 to m12 form a 3x4 matrix in rows (m1..m4), (m5..m8), (m9..m12), the last column being the
     * translation.
     */
    private double m1, m2, m3, m4, m5, m6, m7, m8, m9, m10, m11, m12,
        centerX, centerY, transX, transY, transZ, angleX, angleY, angleZ, angleXStart, angleYStart, angleZStart;
    private double polyAngleX[], polyAngleY[], polyCentroidX[],
        polyCentroidY[], polyZShift[], polyTransX[], polyTransY[];
    private int vertexCount, polyCount;
    private Random rng;

    public Image render(double transProgress) {
        // Both loops run once, so x + y * 9 is 0 and only the single polygon gets its angle and
        // shift.
        for (int y = 0; y < 1; y++) {
            for (int x = 0; x < 1; x++) {

                // The angle moves linearly to -π: edge-on at progress 0.5, upside down at 1.
                polyAngleX[x + y * 9] = -Math.PI * transProgress;
                // Both branches give -400 * sin(progress * π) up to rounding of the constant, so
                // at 0.5 the centre sits at z = 750 + 400 = 1150 and at 0 and 1 back at 750.
                if (transProgress < .5)
                    polyZShift[x + y * 9] = -Math.sin(transProgress * 3.1415926535900005) * 400;
                else
                    polyZShift[x + y * 9] = -Math.sin(transProgress * 3.1415926535) * 400;
            }
        }

        transformVertices();
        drawPolys();
        // pixels was written directly, so flush makes the Image rebuild from its MemoryImageSource
        // and show the new frame.
        image.flush();
        try {
            // Blocks until the tracker reports the image registered under ID 0 in init as loaded;
            // an interrupt just returns the image as it is.
            tracker.waitForID(0);
        } catch (Exception e) {
        }
        return image;
    }

    public void drawPolys() {
        System.arraycopy(bgPixels, 0, pixels, 0, width * height);
        int[] sx = new int[vertexCount];
        int[] sy = new int[vertexCount];
        int i, j;
        // project the rotated vertices onto the screen
        for (i = 0, j = 0; i < vertexCount * 3; j++, i += 3) {
            double cX = vertsRotated[i];
            double cY = vertsRotated[i + 1];
            double cZ = vertsRotated[i + 2];
            // Perspective divide: on a 640 wide frame a corner at x = 392.16, z = 750 maps to
            // 392.16 * 612 / 750 + 320 = 640, the right edge; larger z pulls points towards the
            // centre.
            sx[j] = (int) (cX * focal / cZ + centerX);
            sy[j] = (int) (cY * focal / cZ + centerY);
        }
        // collect the start of every poly (polys are divided by -1's)
        long polyStructs[] = new long[polyCount];
        int polyStructCount = 0;
        int polyStartStruct = 0;
        // Stops before the last entry so the extra trailing -1 starts no further polygon; {0, 1,
        // 2, 3, -1, -1} yields one polygon starting at 0.
        for (i = 0; i < indices.length - 1; i++) {
            if (indices[i] < 0) {
                polyStructs[polyStructCount++] = polyStartStruct;
                polyStartStruct = i + 1;
            }
        }

        // Polygons are drawn last to first; the start index sits in the low 16 bits of each entry.
        for (i = polyStructCount - 1; i >= 0; i--) {
            int s = (int) (polyStructs[i] & 0xffffL);
            System.arraycopy(emptyRow, 0, leftX, 0, height);
            System.arraycopy(emptyRow, 0, rightX, 0, height);
            // find the topmost (topIndex) and bottommost (bottomIndex) vertex positions
            int maxsy = -16777215;
            int minsy = 16777215;
            int bottomIndex = -1;
            int topIndex = -1;
            int e = s;
            // On ties the first vertex found keeps top or bottom, and e ends on the polygon's -1.
            for (int q = indices[e]; q != -1; q = indices[++e]) {
                if (sy[q] < minsy) {
                    minsy = sy[q];
                    topIndex = e;
                }
                if (sy[q] > maxsy) {
                    maxsy = sy[q];
                    bottomIndex = e;
                }
            }
            int top = topIndex - s;
            // outsy is the polygon's vertex count; r0 and r1 are the positions before and after
            // the top one, wrapping round: top 0 with outsy 4 gives 3 and 1.
            int outsy = e - s;
            int r0 = (top - 1 + outsy) % outsy + s;
            int r1 = (top + 1) % outsy + s;
            // winding of the projected poly: if crossDir=1, the back side is visible
            int crossDir = 0;
            boolean isBottom = false;
            // Cross product of the two edges leaving the top vertex. Unrotated, top is the
            // top-left corner (it beats top-right on the tie), r0 is bottom-left and r1 top-right,
            // giving 0 * 0 - W * H < 0, so the front is drawn; after the half turn the sign flips.
            if (((sx[indices[r0]] - sx[indices[topIndex]]) *
                  (sy[indices[r1]] - sy[indices[topIndex]])) -
                 ((sx[indices[r1]] - sx[indices[topIndex]]) *
                  (sy[indices[r0]] - sy[indices[topIndex]]))
                >= 0) {
                isBottom = true;
                crossDir = 1;
            }
            // trace all edges into leftX/rightX, switching sides at the bottom vertex
            int from = top;
            int to = (top + 1) % outsy;
            do {
                int a = indices[from + s];
                int b = indices[to + s];
                traceEdge(sx[a], sy[a], sx[b], sy[b], isBottom);
                if (to == bottomIndex - s) {
                    isBottom = !isBottom;
                }
                from = to;
                to = (to + 1) % outsy;
            } while (from != top);

            int startY = sy[indices[topIndex]];
            int endY = sy[indices[bottomIndex]];
            // Steps of 1 and outsy - 1 walk the vertex ring forward and backward, chosen to match
            // which table each chain filled.
            int rightStep = 1;
            int leftStep = outsy - 1;
            if (crossDir != 0) {
                rightStep = leftStep;
                leftStep = 1;
            }
            // screen edges on the left and right side of the scanline
            int lx0 = sx[indices[topIndex]];
            int ly0 = sy[indices[topIndex]];
            int lx1 = sx[indices[(top + leftStep) % outsy + s]];
            int ly1 = sy[indices[(top + leftStep) % outsy + s]];
            int rx0 = sx[indices[topIndex]];
            int ry0 = sy[indices[topIndex]];
            int rx1 = sx[indices[(top + rightStep) % outsy + s]];
            int ry1 = sy[indices[(top + rightStep) % outsy + s]];
            int rightVert = (top + rightStep) % outsy;
            int leftVert = (top + leftStep) % outsy;
            // texture coordinates: the untransformed vertices projected at the base depth
            double z = depth;
            // Unrotated vertices at z = depth land on the frame's corners, so these are pixel
            // positions in the source images: on a 640 wide frame x = -392.16 gives 0.
            int ltx0 = (int) (vertices[indices[topIndex] * 3] * focal / z + centerX);
            int lty0 = (int) (vertices[indices[topIndex] * 3 + 1] * focal / z + centerY);
            int ltx1 = (int) (vertices[indices[leftVert + s] * 3] * focal / z + centerX);
            int lty1 = (int) (vertices[indices[leftVert + s] * 3 + 1] * focal / z + centerY);
            int rtx0 = (int) (vertices[indices[topIndex] * 3] * focal / z + centerX);
            int rty0 = (int) (vertices[indices[topIndex] * 3 + 1] * focal / z + centerY);
            int rtx1 = (int) (vertices[indices[rightVert + s] * 3] * focal / z + centerX);
            int rty1 = (int) (vertices[indices[rightVert + s] * 3 + 1] * focal / z + centerY);
            for (int y = startY; y < endY; y++) {
                // When the row reaches the end of the current edge, that side moves to its next
                // vertex, carrying screen and texture end points along.
                if (y == ly1) {
                    lx0 = lx1;
                    ly0 = ly1;
                    leftVert = (leftVert + leftStep) % outsy;
                    lx1 = sx[indices[leftVert + s]];
                    ly1 = sy[indices[leftVert + s]];
                    ltx0 = ltx1;
                    lty0 = lty1;
                    ltx1 = (int) (vertices[indices[leftVert + s] * 3] * focal / z + centerX);
                    lty1 = (int) (vertices[indices[leftVert + s] * 3 + 1] * focal / z + centerY);
                }
                if (y == ry1) {
                    rx0 = rx1;
                    ry0 = ry1;
                    rightVert = (rightVert + rightStep) % outsy;
                    rx1 = sx[indices[rightVert + s]];
                    ry1 = sy[indices[rightVert + s]];
                    rtx0 = rtx1;
                    rty0 = rty1;
                    rtx1 = (int) (vertices[indices[rightVert + s] * 3] * focal / z + centerX);
                    rty1 = (int) (vertices[indices[rightVert + s] * 3 + 1] * focal / z + centerY);
                }
                if (y >= 0 && y < height) {
                    int xStart = leftX[y];
                    int xEnd = rightX[y];
                    double dx = xStart - lx0;
                    double dy = y - ly0;
                    double ex = lx1 - lx0;
                    double ey = ly1 - ly0;
                    // t is how far along the edge the row's end lies, as a fraction of the edge
                    // length: 3, 4 from the start of a 6, 8 edge gives t = 0.5.
                    double t = Math.sqrt((dx * dx + dy * dy) / (ex * ex + ey * ey));
                    // The +0.5 here and -0.5 at the right end cancel against the +1.0 in du and
                    // dv, leaving only a half-texel start offset.
                    double u0 = (ltx1 - ltx0) * t + ltx0 + 0.5;
                    double v0 = (lty1 - lty0) * t + lty0 + 0.5;
                    double dx2 = xEnd - rx0;
                    double dy2 = y - ry0;
                    double ex2 = rx1 - rx0;
                    double ey2 = ry1 - ry0;
                    double t2 = Math.sqrt((dx2 * dx2 + dy2 * dy2) / (ex2 * ex2 + ey2 * ey2));
                    double u1 = (rtx1 - rtx0) * t2 + rtx0 - 0.5;
                    double v1 = (rty1 - rty0) * t2 + rty0 - 0.5;
                    // Example: left u 5, right u 15, xStart 10, xEnd 20 gives u0 = 5.5, u1 = 14.5
                    // and du = (14.5 - 5.5 + 1) / 10 = 1.0.
                    double du = (u1 - u0 + 1.0) / (xEnd - xStart);
                    double dv = (v1 - v0 + 1.0) / (xEnd - xStart);
                    // fixed point texture stepping along the scanline
                    int v = (int) (v0 * 65535.0);
                    int vStep = (int) (dv * 65535.0);
                    int u = (int) (u0 * 65535.0);
                    int uStep = (int) (du * 65535.0);
                    for (int x = xStart; x < xEnd; x++) {
                        if (x >= 0 && x < width) {
                            int tx = u >> 16;
                            int ty = v >> 16;
                            if (tx < width && tx >= 0 && ty < height && ty >= 0) {
                                // rotateX by -π negates every local y, so the back lands upside
                                // down relative to texture coordinates taken from the unrotated
                                // vertices; reading endPixels from row height - 1 - ty shows the
                                // end image upright.
                                if (crossDir != 0) {
                                    // back side shows the end image mirrored vertically
                                    pixels[x + y * width] = endPixels[tx + (height - 1 - ty) * width];
                                } else {
                                    pixels[x + y * width] = startPixels[tx + ty * width];
                                }
                            }
                        }
                        // Stepping continues for off-frame columns so the visible ones stay
                        // aligned with the texture.
                        u += uStep;
                        v += vStep;
                    }
                }
            }
        }
    }

    public void init() {
        rng = new Random();
        startPixels = new int[width * height];
        endPixels = new int[width * height];
        pixels = new int[width * height];
        bgPixels = new int[width * height];
        int bgColor2 = bgColor.getRGB();
        for (int i = 0; i < width * height; i++) {
            bgPixels[i] = bgColor2;
        }
        // Copies the start image row by row with scan width width; an interrupt is ignored and
        // leaves the grab unfinished.
        PixelGrabber pg = new PixelGrabber(startImage, 0, 0, width, height, startPixels, 0, width);
        try {
            pg.grabPixels();
        } catch (InterruptedException e) {
        }

        centerX = width / 2.0;
        centerY = height / 2.0;

        pg = new PixelGrabber(endImage, 0, 0, width, height, endPixels, 0, width);
        try {
            pg.grabPixels();
        } catch (InterruptedException e) {
        }
        // The image reads from pixels, so drawPolys must write into this same array and never
        // replace it.
        image = parent.createImage(new MemoryImageSource(width, height, pixels, 0, width));
        tracker = new MediaTracker(parent);
        tracker.addImage(image, 0);

        // half size of the image plane at the base depth
        halfPlaneW = centerX * depth / focal;
        // Example: 640 x 480 gives halfPlaneW = 320 * 750 / 612 ≈ 392.16 and halfPlaneH ≈ 294.12.
        halfPlaneH = centerY * depth / focal;

        double vertexArray[] = new double[3 * 4];
        int currentPoly = 0;
        // Both loops run once, writing four corners in ring order top-left, top-right,
        // bottom-right, bottom-left, the order drawPolys walks the outline in.
        for (int r = 0; r < 1; r++) {
            for (int q = 0; q < 1; q++) {
                // z coordinates stay 0
                vertexArray[currentPoly++] += -halfPlaneW + 2 * q * halfPlaneW;
                vertexArray[currentPoly++] += -halfPlaneH + 2 * r * halfPlaneH;
                currentPoly++;

                vertexArray[currentPoly++] += -halfPlaneW + 2 * (q + 1) * halfPlaneW;
                vertexArray[currentPoly++] += -halfPlaneH + 2 * r * halfPlaneH;
                currentPoly++;

                vertexArray[currentPoly++] += -halfPlaneW + 2 * (q + 1) * halfPlaneW;
                vertexArray[currentPoly++] += -halfPlaneH + 2 * (r + 1) * halfPlaneH;
                currentPoly++;

                vertexArray[currentPoly++] += -halfPlaneW + 2 * q * halfPlaneW;
                vertexArray[currentPoly++] += -halfPlaneH + 2 * (r + 1) * halfPlaneH;
                currentPoly++;
            }
        }

        vertexCount = vertexArray.length / 3;

        // vertices keeps the flat rectangle for texture coordinates, vertsLocal the
        // centroid-relative points transformVertices rotates, vertsRotated each frame's result.
        vertices = new double[vertexCount * 3];
        vertsRotated = new double[vertexCount * 3];
        vertsLocal = new double[vertexCount * 3];
        System.arraycopy(vertexArray, 0, vertices, 0, vertexCount * 3);
        System.arraycopy(vertexArray, 0, vertsRotated, 0, vertexCount * 3);
        System.arraycopy(vertexArray, 0, vertsLocal, 0, vertexCount * 3);
        // Gives {0, 1, 2, 3, -1, -1}: one polygon, its terminator, and a last -1 that every index
        // loop stops before.
        int indexArray[] = new int[1 * 5 + 1];
        for (int r = 0; r < 1; r++) {
            for (int q = 0; q < 1; q++) {
                indexArray[ (r + q) * 5] = (r + q) * 4 + 0;
                indexArray[ (r + q) * 5 + 1] = (r + q) * 4 + 1;
                indexArray[ (r + q) * 5 + 2] = (r + q) * 4 + 2;
                indexArray[ (r + q) * 5 + 3] = (r + q) * 4 + 3;
                indexArray[ (r + q) * 5 + 4] = -1;
            }
        }
        indexArray[indexArray.length - 1] = -1;
        polyCount = 1;
        indices = new int[indexArray.length];
        System.arraycopy(indexArray, 0, indices, 0, indexArray.length);
        polyAngleX = new double[polyCount];
        polyAngleY = new double[polyCount];
        polyCentroidX = new double[polyCount];
        polyCentroidY = new double[polyCount];
        polyZShift = new double[polyCount];
        polyTransX = new double[polyCount];
        polyTransY = new double[polyCount];

        // compute each poly's centroid and make its local vertices relative to it
        int start = 0;
        double sumX = 0;
        double sumY = 0;
        double count = 0;
        int poly = 0;
        // Relies on each vertex belonging to one polygon, since a vertex is shifted once per
        // polygon listing it; for the centred rectangle the centroid is (0, 0).
        for (int k = 0; k < indices.length - 1; k++) {
            int index = indices[k];
            if (index < 0) {
                double cx = sumX / count;
                double cy = sumY / count;
                polyCentroidX[poly] = cx;
                polyCentroidY[poly] = cy;
                for (int n = start; n < k; n++) {
                    vertsLocal[indices[n] * 3] -= cx;
                    vertsLocal[indices[n] * 3 + 1] -= cy;
                }
                poly++;
                count = 0;
                sumY = 0;
                sumX = 0;
                start = k + 1;
            } else {
                sumX += vertices[index * 3];
                sumY += vertices[index * 3 + 1];
                count += 1.0;
            }
        }
        leftX = new int[height];
        rightX = new int[height];
        angleZStart = 0;
        angleYStart = 0;
        angleXStart = 0;
        emptyRow = new int[height];
    }

    /**
     * poly counts the -1s seen so far, giving the polygon each index belongs to.
     */
    public void transformVertices() {
        int poly = 0;
        for (int i = 0; i < indices.length - 1; i++) {
            int index = indices[i];
            if (index < 0) {
                poly++;
            } else {
                // The matrix is reset to identity per vertex because rotateX and rotateY multiply
                // into whatever it holds.
                m12 = 0;
                m8 = 0;
                m4 = 0;
                m11 = 1;
                m6 = 1;
                m1 = 1;
                m10 = 0;
                m9 = 0;
                m7 = 0;
                m5 = 0;
                m3 = 0;
                m2 = 0;
                angleX = polyAngleX[poly];
                angleY = polyAngleY[poly];
                rotateX();
                rotateY();
                // Translation is added after the rotations, so each polygon turns about its own
                // centroid.
                m4 += polyCentroidX[poly] + polyTransX[poly];
                m8 += polyCentroidY[poly] + polyTransY[poly];
                m12 += depth - polyZShift[poly];
                double x = vertsLocal[index * 3];
                double y = vertsLocal[index * 3 + 1];
                double z = vertsLocal[index * 3 + 2];
                // Example with z = 0 and angleX = -π/2: local y = 100 ends at y offset 0 and z
                // offset +100.
                vertsRotated[index * 3] = x * m1 + y * m2 + z * m3 + m4;
                vertsRotated[index * 3 + 1] = x * m5 + y * m6 + z * m7 + m8;
                vertsRotated[index * 3 + 2] = x * m9 + y * m10 + z * m11 + m12;
            }
        }
    }

    /**
     * Rotates about the x axis: the y row becomes y * cos + z * sin and the z row -y * sin + z *
     * cos; temporaries keep the old y row for the z update.
     */
    public void rotateX() {
        double cosX = Math.cos(angleX), sinX = Math.sin(angleX);
        double mTrans5 = m5 * cosX + m9 * sinX;
        double mTrans6 = m6 * cosX + m10 * sinX;
        double mTrans7 = m7 * cosX + m11 * sinX;
        double mTrans8 = m8 * cosX + m12 * sinX;
        m9 = -m5 * sinX + m9 * cosX;
        m10 = -m6 * sinX + m10 * cosX;
        m11 = -m7 * sinX + m11 * cosX;
        m12 = -m8 * sinX + m12 * cosX;
        m5 = mTrans5;
        m6 = mTrans6;
        m7 = mTrans7;
        m8 = mTrans8;
    }

    /**
     * Same as rotateX, but mixes the x row with the z row using angleY. polyAngleY is only
     * allocated, never set, so it stays 0 and this leaves the matrix unchanged.
     */
    public void rotateY() {
        double cosY = Math.cos(angleY), sinY = Math.sin(angleY);
        double mTrans1 = m1 * cosY + m9 * sinY;
        double mTrans2 = m2 * cosY + m10 * sinY;
        double mTrans3 = m3 * cosY + m11 * sinY;
        double mTrans4 = m4 * cosY + m12 * sinY;
        m9 = -m1 * sinY + m9 * cosY;
        m10 = -m2 * sinY + m10 * cosY;
        m11 = -m3 * sinY + m11 * cosY;
        m12 = -m4 * sinY + m12 * cosY;
        m1 = mTrans1;
        m2 = mTrans2;
        m3 = mTrans3;
        m4 = mTrans4;
    }

    // traces an edge with Bresenham's algorithm, storing the x of every row in leftX (fill) or rightX
    public void traceEdge(int x1, int y1, int x2, int y2, boolean fill) {
        int tempInt;
        // Shallow lines step in x and record a row only when y changes; steeper lines step in y
        // and record every row.
        if (Math.abs(x2 - x1) > Math.abs(y2 - y1)) {

            if (x2 < x1) {
                tempInt = x1;
                x1 = x2;
                x2 = tempInt;
                tempInt = y1;
                y1 = y2;
                y2 = tempInt;
            }
            int step = (y2 > y1) ? 1 : -1;
            int run = x2 - x1;
            int dy = Math.abs(y2 - y1);
            int c = x1;
            int y = y1;
            // Error starts at minus half the run. Example (0,0) to (4,1): b is -1 at x 1, 0 at x 2
            // where y steps and b drops to -4, so row 0 holds 0 and row 1 holds 2.
            int b = -(run / 2);
            if (y >= 0 && y < height) {
                if (fill) leftX[y] = c;
                else rightX[y] = c;
            }
            while (c < x2) {
                int m = 0;
                b += dy;
                if (b >= 0) {
                    y += step;
                    b -= run;
                    m = 1;
                }
                c++;
                // Each row keeps the first x reached in it, its smallest since x only grows.
                if (y >= 0 && y < height && m != 0) {
                    if (fill) leftX[y] = c;
                    else rightX[y] = c;
                }
            }
            return;
        }
        if (y2 < y1) {
            tempInt = x1;
            x1 = x2;
            x2 = tempInt;
            tempInt = y1;
            y1 = y2;
            y2 = tempInt;
        }
        int quadright = (x2 > x1) ? 1 : -1;
        int dx = Math.abs(x2 - x1);
        int y21 = y2 - y1;
        int x = x1;
        int y = y1;
        int b = -(y21 / 2);
        if (x >= 0 && y >= 0 && y < height) {
            if (fill) leftX[y] = x;
            else rightX[y] = x;
        }
        while (y < y2) {
            b += dx;
            if (b >= 0) {
                x += quadright;
                b -= y21;
            }
            // Every row from y1 to y2 gets an entry; rows outside the frame are skipped while the
            // walk goes on.
            if (++y >= 0 && y < height) {
                if (fill) leftX[y] = x;
                else rightX[y] = x;
            }
        }
    }

}
