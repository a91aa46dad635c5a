/** The renderer class.
 *
 * only supports shading by using a TextureMap right now.
 */

public class o3dr {

    // screen variables
    private final int screenWidth, screenHeight;
    /**
     * Integer halves of the screen size, e.g. 640x480 gives 320 and 240; they shift projected
     * coordinates to the screen centre.
     */
    private final int halfWidth, halfHeight;
    private int[] background;
    private int[] frameBuffer;
    private int[] depthBuffer;
    /**
     * Holds 0x40000000 for every pixel and is copied into depthBuffer each frame, so the depth
     * buffer starts at that value.
     */
    private int[] initialDepth;

    // number variables
    private final double focal;                        // focal length
    private final double screenCenterX, screenCenterY;

    // objects only needed once. they are static to avoid
    // allocations at runtime
    private static int[] polyU, polyV; // polygon u, v
    /**
     * scrW and fixedZ hold view z in 16.16 fixed point, e.g. z = 12.5 becomes 819200.
     */
    private static int[] scrX, scrY, scrW; // screen x, y and fixed point z
    private static int[] fixedZ, clipIndex; // clipIndex holds the index of a point in the original polygon.
                                      // value of -1 means the point was added by clipping
    private static double[] viewX, viewY, viewZ; // view-relative object geometry
    private static double[] polyX, polyY, polyZ; // polygon x, y, z
    private static double[] projX, projY; // projected x, y

    // definition of view. These defaults work ok.
    public boolean useClip = true;
    // distance of far clipping plane
    public double bClip = 10000.0;
    // distance of near clipping plane
    public double fClip = 10.0;

    // current properties
    public int mX, mY, mZ;
    public o3do currentObject;
    public int currentPoly;
    public int tX, tY;

    // the constructor
    public o3dr(int screenWidth, int screenHeight,
                    int bgColor, int bgImage, int focal) {

        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        halfWidth = screenWidth / 2;
        halfHeight = screenHeight / 2;
        screenCenterX = halfWidth;
        screenCenterY = halfHeight;


        // the arrays used for clipping, etc.... set up once,
        // used over and over again
        clipIndex = new int[40];
        polyX = new double[40];
        polyY = new double[40];
        polyZ = new double[40];
        scrX = new int[40];
        scrY = new int[40];
        scrW = new int[40];
        polyU = new int[40];
        polyV = new int[40];

        this.focal = focal;

        // All four buffers are row-major, index y * screenWidth + x.
        frameBuffer = new int[screenWidth * screenHeight];
        background = new int[screenWidth * screenHeight];
        depthBuffer = new int[screenWidth * screenHeight];
        initialDepth = new int[screenWidth * screenHeight];

        for (int tmp = 0; tmp < screenWidth * screenHeight; tmp++) {
            background[tmp] = bgColor;
            // 0x40000000 is z = 16384 in 16.16, so only pixels nearer than that can pass the depth
            // test; the default far plane of 10000 lies inside it.
            initialDepth[tmp] = 0x40000000;
        }
    }

    /**
     * The array is stored, not copied, and renderScene copies screenWidth * screenHeight entries
     * from it each frame, so it must be at least that long.
     */
    public void setBGImage(int[] newBG) {
        background = newBG;
    }

    /**
     * Screen pixel position; the pixel drawn nearest at this spot sets currentObject, currentPoly,
     * tX and tY.
     */
    public void setMouse(int mouseX, int mouseY) {
        mX = mouseX;
        mY = mouseY;
    }
    
    /**
     * Clears the picking result, resets both buffers, transforms the scene and draws it. The same
     * frameBuffer array is returned every call and is overwritten by the next one.
     */
    public int[] renderScene(o3ds scene) {
        currentObject = null;
        currentPoly = -1;

        System.arraycopy(background, 0, frameBuffer, 0,
                         screenWidth * screenHeight);
        System.arraycopy(initialDepth, 0, depthBuffer, 0,
                         screenWidth * screenHeight);

        // Same value as the cleared depth, so any pixel drawn under the mouse qualifies for
        // picking.
        mZ = 1073741824;

        // transform the scene
        int maxPts = scene.transform() / 3;

        // all of these arrays are allocated together,
        // so checking the length of one of them is enough

        if ((projX == null) || (maxPts > projX.length)) {
            // These arrays only grow and are reused across frames, one entry per point.
            projX = new double[maxPts];
            projY = new double[maxPts];
            fixedZ = new int[maxPts];
            viewX = new double[maxPts];
            viewY = new double[maxPts];
            viewZ = new double[maxPts];
        }

        // render the object tree
        renderObjectTree(scene.sO);

        // return the framebuffer
        return frameBuffer;
    }

    /**
     * Depth-first: subobjects are drawn first, and a hidden object still has its subobjects drawn.
     */
    private void renderObjectTree(o3do obj) {
        // subObjects are drawn before their parents
        for (int tmp = 0; tmp < obj.subObjects.size(); tmp++) {
            renderObjectTree((o3do)obj.subObjects.elementAt(tmp));
        }

        // render the object itself
        if (!obj.hideObject) {
            renderObject(obj);
        }
    }


    // distance of a polygon point to a clipping plane;
    // values <= 0 are inside
    private double planeDistance(int plane, int index) {
        // View space is scaled so that the side planes are x = +-z and y = +-z. A positive result
        // means outside, e.g. x = 5, z = 10 gives -5 for the right plane, which is inside.
        switch (plane) {

            case 0: // front clipping plane
                return fClip - polyZ[index];

            case 1: // back clipping plane
                return -bClip + polyZ[index];

            case 2: // right view frustum
                return polyX[index] - polyZ[index];

            case 3: // left view frustum
                return -polyX[index] - polyZ[index];

            case 4: // top view frustum
                return polyY[index] - polyZ[index];

            case 5: // bottom view frustum
                return -polyY[index] - polyZ[index];
        }

        // Any other plane number counts as inside.
        return 0.0;
    }

    /**
     * Transforms the object's points into view space, projects them, then for each visible polygon
     * clips against six planes and fills it with texture and depth test.
     */
    private void renderObject(o3do currentObject) {
        double tmpX = 0.0, tmpY = 0.0, tmpZ = 0.0;

        // a lot simpler now that the class o3do holds all the
        // matrices needed...

        double[] m = new double[12];

        // scale the x and y rows by focal length / half screen size
        for (int tmp = 0; tmp < 4; tmp++) {
            // Scaling x by focal / halfWidth puts the visible edge at |x| = z. E.g. focal 256 and
            // width 640 gives 0.8; the projection below multiplies by halfWidth again, giving
            // focal * x / z.
            m[tmp] = (currentObject.MX[tmp] * focal) / screenCenterX;
            m[tmp + 4] = (currentObject.MX[tmp + 4] * focal) / screenCenterY;
            m[tmp + 8] = currentObject.MX[tmp + 8];
        }

        // transform and project all points of the object once
        int xCount = 0;
        for (int tmp = 0; tmp < currentObject.p.length; tmp += 3) {
            viewX[xCount] = currentObject.p[tmp] * m[0] +
                currentObject.p[tmp + 1] * m[1] +
                currentObject.p[tmp + 2] * m[2] + m[3];

            viewY[xCount] = currentObject.p[tmp] * m[4] +
                currentObject.p[tmp + 1] * m[5] +
                currentObject.p[tmp + 2] * m[6] + m[7];

            viewZ[xCount] = currentObject.p[tmp] * m[8] +
                currentObject.p[tmp + 1] * m[9] +
                currentObject.p[tmp + 2] * m[10] + m[11];

            // Computed for every point, including those behind the viewer where values are
            // meaningless; clipped polygons project their new points again below.
            projX[xCount] = viewX[xCount] * screenCenterX / viewZ[xCount];
            projY[xCount] = -(viewY[xCount] * screenCenterY / viewZ[xCount]);
            // Depth in 16.16 fixed point, e.g. viewZ = 2.0 gives 131072.
            fixedZ[xCount] = (int)(viewZ[xCount] * 65536);

            xCount++;
        }

       // texture stuff
       int textureWidth = currentObject.texture.width;

       // One byte per channel per texel, indexed u + v * textureWidth.
       byte[] textureRed = currentObject.texture.r;
       byte[] textureGreen = currentObject.texture.g;
       byte[] textureBlue = currentObject.texture.b;
       byte[] textureAlpha = currentObject.texture.a;

       int textureSize = textureRed.length;

        // py holds the point indices of each polygon, followed
        // by a negative visibility flag
        int polyStartIndex = 0;
        int polyEndIndex = 0;

        // Each polygon in py has at least three point indices and then a negative flag. The search
        // starts at the fourth entry, so the first three are never treated as the flag.
        for (int polyIndex = 0; polyIndex < currentObject.nP; polyIndex++) {
            polyStartIndex = polyEndIndex;
            polyEndIndex += 3;
            while (currentObject.py[polyEndIndex] >= 0) {
                polyEndIndex++;
            }

            // the orientation of the polygon is taken from
            // its first three vertices

            boolean visible;

            int v0 = currentObject.py[polyStartIndex];
            int v1 = currentObject.py[polyStartIndex+1];
            int v2 = currentObject.py[polyStartIndex+2];
            if (currentObject.flat) {
                // Sign of the triple product of the three view-space vertices, which gives the
                // side of their plane the viewer at the origin is on.
                visible = (viewX[v0] * (viewY[v2] * viewZ[v1] - viewY[v1] * viewZ[v2]) +
                    viewY[v0] * (viewX[v1] * viewZ[v2] - viewX[v2] * viewZ[v1]) +
                    viewZ[v0] * (viewX[v2] * viewY[v1] - viewX[v1] * viewY[v2])) > 0;
            }
            else {
                // Otherwise the sign of the 2D cross product of the projected edges v1->v0 and
                // v1->v2 is used.
                visible = (((projX[v2] - projX[v1]) * (projY[v0] - projY[v1]) -
                    (projY[v2] - projY[v1]) * (projX[v0] - projX[v1])) > 0);
            }

            // copy vertices if the polygon is marked as:
            // always visible (-3),
            // visible from one side (-1) and facing that way,
            // visible from the other side (-2) and facing that way
            if ((currentObject.py[polyEndIndex] == -3) ||
                ((currentObject.py[polyEndIndex] == -1) && visible) ||
                ((currentObject.py[polyEndIndex] == -2) && !visible)) {
                // Number of vertices, without the flag.
                int pointCount = polyEndIndex - polyStartIndex;
                int pLoopCount = 0;

                // the forloop moves between all the vertices
                // of the currently drawn face

                for (int pointIndex = polyStartIndex; pointIndex < polyEndIndex; pointIndex++) {
                    short vertexIndex = currentObject.py[pointIndex];

                    // Texture coordinates are stored per polygon corner, indexed like py, not per
                    // point.
                    polyU[pLoopCount] = currentObject.ix[pointIndex];
                    polyV[pLoopCount] = currentObject.iy[pointIndex];

                    polyX[pLoopCount] = viewX[vertexIndex];
                    polyY[pLoopCount] = viewY[vertexIndex];
                    polyZ[pLoopCount] = viewZ[vertexIndex];

                    // Position within this polygon, so an unclipped point can later find its point
                    // index through py and reuse its projection.
                    clipIndex[pLoopCount] = pLoopCount;

                    pLoopCount++;
                }

                // the clipping works on two halves of the arrays:
                // points are read from pLoopMax and written
                // starting at pStartClip

                int pStartClip = 20;
                // pLoopMax is where the current points start, pStartClip is where the output of
                // this plane goes.
                int pLoopMax = 0;
                int edgeStart = 0;

                if (useClip) {
                    // for all planes
                    for (int planeIndex = 0; planeIndex < 6; planeIndex++) {
                        // Starts with the last point so that the first edge examined is last ->
                        // first.
                        double distance = planeDistance(planeIndex, (pointCount - 1) + pLoopMax);

                        boolean inside = (distance <= 0);
                        int endIndex = pLoopMax + pointCount;
                        // number of inside points not yet copied
                        int pendingCount = 0;
                        // edgeStart is always the previous point of the edge ending at i.
                        edgeStart = endIndex - 1;

                        for (int i = pLoopMax; i < endIndex; i++) {
                            // distance and prevDistance are the current
                            // and the previous distance
                            double prevDistance = distance;
                            boolean prevInside = inside;
                            distance = planeDistance(planeIndex, i);
                            inside = (distance <= 0);

                            // at least one on the inside
                            if (prevInside || inside) {
                                // both on the inside
                                if (prevInside && inside) {
                                    // Runs of inside points are only counted and copied once the
                                    // run ends, keeping the output in polygon order.
                                    pendingCount++;
                                }
                                else {
                                    // the edge crosses the plane
                                    if (pendingCount > 0) {
                                        // add all pending inside
                                        // points
                                        for (int pointIndex = i - pendingCount; pointIndex < i; pointIndex++) {
                                            clipIndex[pStartClip] = clipIndex[pointIndex];
                                            polyX[pStartClip] = polyX[pointIndex];
                                            polyY[pStartClip] = polyY[pointIndex];
                                            polyZ[pStartClip] = polyZ[pointIndex];
                                            polyU[pStartClip] = polyU[pointIndex];
                                            polyV[pStartClip] = polyV[pointIndex];
                                            pStartClip++;
                                        }
                                    }

                                    pendingCount = 0;

                                    if (prevInside || inside) {
                                        // One end is inside and the other outside, so the
                                        // denominator is never zero. E.g. prevDistance = -2 and
                                        // distance = 6 give q = 0.25 along the edge from edgeStart.
                                        double q = prevDistance / (prevDistance - distance);
                                        int fixedQ = (int)(q * 65536);

                                        clipIndex[pStartClip] = -1;
                                        // spot at which new
                                        // point lies
                                        polyX[pStartClip] = (polyX[edgeStart] + q * (polyX[i] - polyX[edgeStart]));
                                        polyY[pStartClip] = (polyY[edgeStart] + q * (polyY[i] - polyY[edgeStart]));
                                        polyZ[pStartClip] = (polyZ[edgeStart] + q * (polyZ[i] - polyZ[edgeStart]));
                                        // Texture coordinates are interpolated with q in 16.16,
                                        // e.g. q = 0.25 is 16384, and a difference of 64 gives
                                        // 16384 * 64 >> 16 = 16.
                                        polyU[pStartClip] = polyU[edgeStart] + ((fixedQ * (polyU[i] - polyU[edgeStart])) >> 16);
                                        polyV[pStartClip] = polyV[edgeStart] + ((fixedQ * (polyV[i] - polyV[edgeStart])) >> 16);

                                        pStartClip++;
                                        // Entering edge: the current point is inside and is copied
                                        // later as part of the pending run.
                                        if (!prevInside && inside) {
                                            pendingCount++;
                                        }
                                    }
                                }
                            }

                            edgeStart = i;
                        }

                        // When every point is inside, pendingCount equals pointCount, nothing was
                        // written and the current half is kept unchanged.
                        if (pendingCount < pointCount) {
                            // add the remaining inside
                            // points
                            if (pendingCount > 0) {
                                // The run of inside points that reaches the end of the polygon.
                                for (int tmp = (pLoopMax + pointCount) - pendingCount; tmp < pLoopMax + pointCount; tmp++) {
                                    clipIndex[pStartClip] = clipIndex[tmp];
                                    polyX[pStartClip] = polyX[tmp];
                                    polyY[pStartClip] = polyY[tmp];
                                    polyZ[pStartClip] = polyZ[tmp];
                                    polyU[pStartClip] = polyU[tmp];
                                    polyV[pStartClip] = polyV[tmp];
                                    pStartClip++;
                                }
                            }

                            // Swap halves: the points just written become the input for the next
                            // plane.
                            if (pLoopMax == 20) {
                                // use first 20
                                pointCount = pStartClip;
                                pStartClip = 20;
                                pLoopMax = 0;
                            }
                            else {
                                // use second 20
                                pointCount = pStartClip - 20;
                                pStartClip = 0;
                                pLoopMax = 20;
                            }
                        }

                        // No points are left inside this plane, so the polygon is skipped.
                        if (pointCount == 0) {
                            break;
                        }
                    }
                }

                if (pointCount != 0) {
                    // vertical bounds of the polygon
                    int maxY = -16777215;
                    int minY = 16777215;

                    // get projected screen coordinates

                    edgeStart = -1;
                    for (int tmp = pLoopMax; tmp < pLoopMax+pointCount; tmp++) {
                        // new point - clipped
                        if (clipIndex[tmp] < 0) {
                            double z = polyZ[tmp];

                            // project the points
                            scrX[tmp] = (int)(polyX[tmp] * screenCenterX / z) + halfWidth;
                            scrY[tmp] = -(int)(polyY[tmp] * screenCenterY / z) + halfHeight;
                            scrW[tmp] = (int)(z * 65536);
                        }
                        else {
                            // Index of the original point, found through its position in the
                            // polygon.
                            short point = currentObject.py[polyStartIndex + clipIndex[tmp]];
                            scrX[tmp] = (int)projX[point] + halfWidth;
                            scrY[tmp] = (int)projY[point] + halfHeight;
                            scrW[tmp] = fixedZ[point];
                        }

                        if (scrY[tmp] < minY) {
                            minY = scrY[tmp];
                            edgeStart = tmp;
                        }

                        if (scrY[tmp] > maxY) {
                            maxY = scrY[tmp];
                        }
                    }

                    // I'm now going to do the scanline thing
                    // minY: min bounds
                    // maxY: max bounds
                    // edgeStart : start index

                    if (minY < maxY) {
                        // Both edges start at the topmost point and walk the polygon in opposite
                        // directions. The direction depends on visible, so the left edge stays on
                        // the left for either winding.
                        int rightIndex = edgeStart;
                        int leftIndex = edgeStart;
                        int rightPrev = edgeStart;
                        int leftPrev = edgeStart;

                        int leftWStep = 0, leftErrStep = 0, leftXStep = 0, leftInv = 0;
                        int leftW = 0, leftErr = 0;
                        int rightWStep = 0, rightXStep = 0, rightErrStep = 0, rightInv = 0;
                        int rightW = 0, rightErr = 0;
                        int rightVStep = 0, rightUStep = 0, leftVStep = 0, leftUStep = 0;
                        int rightV = 0, rightU = 0, leftV = 0, leftU = 0;
                        int leftX = 0, rightX = 0;

                        // Offset of row minY into the frame and depth buffers.
                        int depthRow = minY * screenWidth;

                        // scanlines
                        for (int Y = minY; Y < maxY; Y++) {
                            // The do-while skips horizontal edges, since it stops only at a point
                            // with a different y.
                            if (scrY[leftIndex] == Y) {
                                // find the next point of this edge
                                // with a different y
                                do {
                                    leftPrev = leftIndex;
                                    // Adding pointCount - 1 with wrap steps back one point, e.g.
                                    // pointCount 5 and pLoopMax 20 turns index 20 into 24.
                                    leftIndex += visible ? pointCount - 1 : 1;

                                    if (leftIndex >= pointCount + pLoopMax) {
                                        leftIndex -= pointCount;
                                    }
                                }
                                while (scrY[leftIndex] == Y);

                                leftW = scrW[leftPrev];
                                // When this difference is not positive, the steps of the previous
                                // edge are kept.
                                leftErr = scrY[leftIndex] - scrY[leftPrev];
                                if (leftErr > 0) {
                                    // u and v carry 18 fraction bits, so the step is du * 2^18 /
                                    // dy. E.g. dy = 4 gives 65536, and du = 8 then gives 524288,
                                    // which is 2 texels per line.
                                    leftInv = 262144 / leftErr;
                                    // Integer x step plus an error term for the remainder. E.g. dx
                                    // = 7 and dy = 3 give a step of 2, with one extra pixel spread
                                    // over the three lines.
                                    leftXStep = (scrX[leftIndex] - scrX[leftPrev]) / leftErr;
                                    leftErrStep = 2 * (scrX[leftIndex] - scrX[leftPrev] - leftErr * leftXStep);
                                    leftWStep = (scrW[leftIndex] - leftW) / leftErr;
                                    if (leftErrStep < 0) {
                                        leftErrStep = -leftErrStep;
                                    }
                                }

                                leftX = scrX[leftPrev];
                                leftU = polyU[leftPrev] << 18;
                                leftV = polyV[leftPrev] << 18;
                                leftUStep = (polyU[leftIndex] - polyU[leftPrev]) * leftInv;
                                leftVStep = (polyV[leftIndex] - polyV[leftPrev]) * leftInv;
                            }

                            if (scrY[rightIndex] == Y) {
                                // we search for the next point
                                do {
                                    rightPrev = rightIndex;
                                    rightIndex += visible ? 1 : pointCount - 1;

                                    if (rightIndex >= pointCount + pLoopMax) {
                                        rightIndex -= pointCount;
                                    }
                                } while (scrY[rightIndex] == Y);

                                rightW = (int)(polyZ[rightPrev] * 65536);
                                rightErr = scrY[rightIndex] - scrY[rightPrev];

                                if (rightErr > 0) {
                                    rightInv = 262144 / rightErr;
                                    rightXStep = (scrX[rightIndex] - scrX[rightPrev]) / rightErr;
                                    rightErrStep = 2 * (scrX[rightIndex] - scrX[rightPrev] - rightErr * rightXStep);
                                    rightWStep = (scrW[rightIndex] - rightW) / rightErr;
                                    if (rightErrStep < 0) {
                                        rightErrStep = -rightErrStep;
                                    }
                                }

                                rightX = scrX[rightPrev];
                                rightU = polyU[rightPrev] << 18;
                                rightV = polyV[rightPrev] << 18;
                                rightUStep = (polyU[rightIndex] - polyU[rightPrev]) * rightInv;
                                rightVStep = (polyV[rightIndex] - polyV[rightPrev]) * rightInv;
                            }

                            // all endpoints have been
                            // calculated here.

                            if (leftX < rightX) {
                                int u = leftU;
                                int v = leftV;
                                int w = leftW;

                                // Per-pixel increments for u, v and depth across the span.
                                int f1 = (rightU - u) / (rightX - leftX);
                                int f2 = (rightV - leftV) / (rightX - leftX);
                                int f3 = (rightW - leftW) / (rightX - leftX);
                                int depthPos = depthRow + leftX;

                                for (int X = leftX; X < rightX; X++) {
                                    // draw the pixel if it is in front
                                    if (w < depthBuffer[depthPos]) {
                                        int texCoord;

                                        // Drop the 18 fraction bits to get whole texels.
                                        texCoord = (u >> 18);
                                        texCoord += (v >> 18)
                                            * textureWidth;

                                        // Only the flat index is range-checked. Texels with alpha
                                        // 0 are not drawn and leave the depth buffer alone, so
                                        // whatever is behind them stays visible.
                                        if (texCoord >= 0 &&
                                            texCoord < textureSize &&
                                            textureAlpha[texCoord] != 0) {
                                            int red = textureRed[texCoord] & 0xff;
                                            int green = textureGreen[texCoord] & 0xff;
                                            int blue = textureBlue[texCoord] & 0xff;
                                            
                                            // -16777216 is 0xFF000000, a fully opaque alpha.
                                            frameBuffer[depthPos] =
                                                -16777216 |
                                                (red << 16) |
                                                (green << 8) |
                                                blue;
                                            depthBuffer[depthPos] = w;

                                            // remember what is under the mouse
                                            if ((X == mX) && (Y == mY) && (w < mZ)) {
                                                // The field, not the parameter of the same name.
                                                this.currentObject = currentObject;
                                                currentPoly = polyIndex;

                                                // Shifting by 16 rather than 18 keeps two fraction
                                                // bits, so these are in quarter-texel units.
                                                tX = u >> 16;
                                                tY = v >> 16;
                                            }
                                        }
                                    }

                                    // Advances for every pixel, drawn or not.
                                    depthPos++;

                                    u += f1;
                                    v += f2;
                                    w += f3;
                                }
                            }
                            // step the edges to the next scanline
                            leftX += leftXStep;
                            leftErr -= leftErrStep;
                            if (leftErr < 0) {
                                leftX += scrX[leftIndex] < scrX[leftPrev] ? -1 : 1;
                                leftErr += 2 * (scrY[leftIndex] - scrY[leftPrev]);
                            }
                            rightX += rightXStep;
                            rightErr -= rightErrStep;
                            if (rightErr < 0) {
                                rightX += scrX[rightIndex] < scrX[rightPrev] ? -1 : 1;
                                rightErr += 2 * (scrY[rightIndex] - scrY[rightPrev]);
                            }
                            // texture coords
                            leftU += leftUStep;
                            leftV += leftVStep;
                            rightU += rightUStep;
                            rightV += rightVStep;
                            leftW += leftWStep;
                            rightW += rightWStep;
                            // Next row of the buffers.
                            depthRow += screenWidth;
                        }
                    }
                }
            }

            // skip the visibility flag
            polyEndIndex++;
        }

    }

}
