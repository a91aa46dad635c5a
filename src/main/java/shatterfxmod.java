/*
 * Renders a shatter transition in which the start image is cut into a 9x9 grid of jittered quads
 * that spin, drift and come toward the viewer over the end image as frac grows. init grabs the
 * pixels of both images and builds the grid vertices, the index list and the per-quad centroids,
 * and it must run before render. Each render sets per-quad angles, depth and shift from frac.
 * transformVertices then fills projVerts, and drawPolys copies the end image into outPixels and
 * texture-maps each projected quad from startPixels using the per-row edges that traceEdge
 * records. outPixels backs a MemoryImageSource image, so flushing it and waiting on the tracker
 * publishes each frame.
 */
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.Random;

class shatterfxmod extends fxmod {
  /**
   * Watches shatterImg under ID 0 so render can wait until the flushed frame has been rebuilt.
   */
  private MediaTracker tracker;
  private Image shatterImg;
  private int[] startPixels;
  private int[] endPixels;
  /**
   * Backing array of shatterImg; drawPolys rewrites all of it every frame.
   */
  private int[] outPixels;
  /**
   * All zeros, height long; copied over leftEdge and rightEdge to clear them before each quad.
   */
  private int[] zeroRow;
  /**
   * Screen scale: a point at depth z projects to x * focalLength / z + halfW.
   */
  private int focalLength = 1792 - 280;
  /**
   * World half-width and half-height that project exactly onto the screen edges at depth viewDist:
   * projHalfW * 1512 / 750 + halfW = width.
   */
  private double projHalfW,  projHalfH;
  /**
   * Resting depth of every quad; transformVertices puts each quad at viewDist minus its
   * depthOffset.
   */
  private double viewDist = 1000 - 250;
  /**
   * Flat x, y, z triples, four per quad, in the rest layout with z = 0; drawPolys projects them at
   * viewDist to get source-image coordinates.
   */
  private double[] origVerts;
  private double[] projVerts;
  /**
   * Rest positions minus the owning quad's centroid.
   */
  private double[] localVerts;
  /**
   * Four vertex indices per quad, each group followed by -1, plus one extra trailing -1 that the
   * loops stop before.
   */
  private int[] polyIdx;
  /**
   * Per screen row, the x of the left and right outline of the current quad, as written by
   * traceEdge.
   */
  private int[] leftEdge;
  private int[] rightEdge;
  /**
   * m1 to m12 form a 3x4 row-major matrix whose translation column is m4, m8, m12.
   */
  private double m1;
  private double m2;
  private double m3;
  private double m4;
  private double m5;
  private double m6;
  private double m7;
  private double m8;
  private double m9;
  private double m10;
  private double m11;
  private double m12;
  private double halfW;
  private double halfH;
  private double scratch1;
  private double scratch2;
  private double scratch3;
  /**
   * Angles read by rotateX and rotateY; transformVertices sets them before each call.
   */
  private double curRotA;
  private double curRotB;
  private double scratch4;
  private double scratch5;
  private double scratch6;
  private double scratch7;
  /**
   * Per-quad values indexed col + row * 9, rewritten by every render.
   */
  private double[] rotA;
  private double[] rotB;
  private double[] centroidX;
  private double[] centroidY;
  private double[] depthOffset;
  private double[] shiftX;
  private double[] shiftY;
  private int vertCount;
  private int polyCount;
  private Random rnd;

  public Image render(double frac) {
    int row,
        col,
        cellIdx, 
        dx,
        dy;
        double falloff;

    for (row = 0; row < 9; row++) {
      for (col = 0; col < 9; col++) {
        dx = 4 - col;
        dy = 4 - row;

        // pieces near the centre move and spin the most
        falloff = (6.66 - Math.sqrt(dx * dx + dy * dy)) / 6.66;
        // At a corner cell dx = dy = 4, the distance 5.66 gives falloff (6.66 - 5.66) / 6.66 ≈
        // 0.15; at the centre the falloff is 1.
        cellIdx = col + row * 9;
        // The low two bits of the row and column pick a speed factor from 2 to 5. At frac = 1 the
        // centre cell (row 4, col 4) turns -4π about X and 4π about Y.
        rotA[cellIdx] = -((row & 3) + 2) * Math.PI * frac * falloff * falloff * 2;
        rotB[cellIdx] = ((col & 3) + 2) * Math.PI * frac * falloff * falloff * 2;
        // At frac = 1 the centre comes 700 closer, to depth 50, and the corners come about 105
        // closer.
        depthOffset[cellIdx] = frac * 700 * falloff;
        // Other than the centre, cells with dx == 0 never get a shiftX and cells with dy == 0 never
        // get a shiftY, so those stay 0.
        if (dx > 0)
          shiftX[cellIdx] = -frac * 120 * falloff / (dx + 8);
        else if (dx < 0)
          shiftX[cellIdx] = frac * 120 * falloff / ( -dx + 8);
        if (dy > 0)
          shiftY[cellIdx] = -frac * 120 * falloff / (dy + 8);
        else if (dy < 0)
          shiftY[cellIdx] = frac * 120 * falloff / ( -dy + 8);
        // The centre cell would get no shift from the branches above, so it takes a fixed diagonal
        // drift instead: at frac = 1, shiftX = -30 and shiftY = 30.
        if (dx == 0 && dy == 0) {
          shiftX[cellIdx] = -frac * 120 * 2 / 8;
          shiftY[cellIdx] = frac * 120 * 2 / 8;
        }
      }
    }

    // transformVertices() fills projVerts, which drawPolys() reads, so it must run first.
    transformVertices();
    drawPolys();
    // flush makes shatterImg read outPixels again, and waitForID blocks until that reload
    // finishes; an interruption is ignored.
    shatterImg.flush();
    try {
      tracker.waitForID(0);
    }
    catch (Exception e) {}

    return shatterImg;
  }

  /**
   * Builds the geometry once from width and height; the jitter comes from a new Random, so each
   * init gives a different crack pattern.
   */
  public void init() {
    int k;
    PixelGrabber startGrabber;
    PixelGrabber endGrabber;

    rnd = new Random();

    startPixels = new int[width * height];
    endPixels = new int[width * height];
    outPixels = new int[width * height];

    // Fills startPixels row by row with scan width width; an interruption is ignored.
    startGrabber = new PixelGrabber(startImage, 0, 0, width, height, startPixels, 0, width);
    try {
      startGrabber.grabPixels();
    }
    catch (InterruptedException e) {}

    halfW = width / 2.0;
    halfH = height / 2.0;

    endGrabber = new PixelGrabber(endImage, 0, 0, width, height, endPixels, 0, width);
    try {
      endGrabber.grabPixels();
    }
    catch (InterruptedException e) {}

    // The image reads outPixels directly, so later writes to that array appear after a flush.
    shatterImg = parent.createImage(new MemoryImageSource(width, height, outPixels, 0, width));

    tracker = new MediaTracker(parent);
    tracker.addImage(shatterImg, 0);

    // For a width of 640, projHalfW = 320 * 750 / 1512 ≈ 158.7.
    projHalfW = halfW * viewDist / focalLength;
    projHalfH = halfH * viewDist / focalLength;
        
    int d,
        c;
        double e, f;

    // Twelve doubles per quad, the x, y, z of four corners in the order top-left, top-right,
    // bottom-right, bottom-left; z stays 0.
    double[] vd = new double[9 * 9 * 12];

    k = 0;

    // jitter the inner grid corners shared by four neighbouring pieces
    for (d = 0; d < 8; d++) {
      // k tracks d * 9 + c, because the extra k++ after each row skips column 8.
      for (c = 0; c < 8; c++) {
        // Offsets reach up to half a cell, since a cell is 2 * projHalfW / 9 wide.
        e = 2 * (rnd.nextDouble() - 0.5) * projHalfW / 9;
        f = 2 * (rnd.nextDouble() - 0.5) * projHalfH / 9;
        // This inner corner is the bottom-right of cell k, the bottom-left of k + 1, the top-right
        // of k + 9 and the top-left of k + 10, so all four copies get the same offset and the
        // pieces still meet.
        vd[12 * k + 6] = e;
        vd[12 * k + 6 + 1] = f;
        vd[12 * (k + 1) + 9] = e;
        vd[12 * (k + 1) + 9 + 1] = f;
        vd[12 * (k + 9) + 3] = e;
        vd[12 * (k + 9) + 3 + 1] = f;
        vd[12 * (k + 10)] = e;
        vd[12 * (k + 10) + 1] = f;
        k++;

      }
      k++;
    }

    k = 0;

    // add the regular 9x9 grid quad corners
    for (d = 0; d < 9; d++) {
      for (c = 0; c < 9; c++) {
        // += keeps the jitter already stored; outer border corners got none, so the image border
        // stays straight.
        vd[12 * k] += -projHalfW + 2 * (c) * projHalfW / 9;
        vd[12 * k + 1] += -projHalfH + 2 * (d) * projHalfH / 9;
        vd[12 * k + 3] += -projHalfW + 2 * (c + 1) * projHalfW / 9;
        vd[12 * k + 3 + 1] += -projHalfH + 2 * (d) * projHalfH / 9;
        vd[12 * k + 6] += -projHalfW + 2 * (c + 1) * projHalfW / 9;
        vd[12 * k + 6 + 1] += -projHalfH + 2 * (d + 1) * projHalfH / 9;
        vd[12 * k + 9] += -projHalfW + 2 * (c) * projHalfW / 9;
        vd[12 * k + 9 + 1] += -projHalfH + 2 * (d + 1) * projHalfH / 9;
        k++;
      }

    }

    //----------- Create the origVerts array

    vertCount = vd.length / 3;
    // vertCount is 972 / 3 = 324; no two quads share a vertex index, so each piece can move apart
    // from its neighbours.
    origVerts = new double[vertCount * 3];
    projVerts = new double[vertCount * 3];
    localVerts = new double[vertCount * 3];
    System.arraycopy(vd, 0, origVerts, 0, vertCount * 3);
    System.arraycopy(vd, 0, projVerts, 0, vertCount * 3);
    System.arraycopy(vd, 0, localVerts, 0, vertCount * 3);
    
    //----------- Create the polygons idx array

    int[] pi = new int[9 * 9 * 5 + 1];

    for (d = 0; d < 9 * 9; d++) {
      pi[5 * d] = 4 * d;
      pi[5 * d + 1] = 4 * d + 1;
      pi[5 * d + 2] = 4 * d + 2;
      pi[5 * d + 3] = 4 * d + 3;
      pi[5 * d + 4] = -1;
    }
    pi[pi.length - 1] = -1;

    // (406 - 1) / 5 gives 81 quads.
    polyCount = (pi.length - 1) / 5;
    polyIdx = new int[pi.length];
    System.arraycopy(pi, 0, polyIdx, 0, pi.length);

    rotA = new double[polyCount];
    rotB = new double[polyCount];
    centroidX = new double[polyCount];
    centroidY = new double[polyCount];
    depthOffset = new double[polyCount];
    shiftX = new double[polyCount];
    shiftY = new double[polyCount];


    //----------- Create the centroid array and center the vertices

    int i, b;
    double xsum = 0,
        ysum = 0;
    double count = 0;
    int poly = 0,
        start = 0;

    // Each centroid is the mean of the four corners in origVerts. localVerts become offsets from
    // it, so transformVertices() spins every piece about its own centre.
    for (i = 0; i < polyIdx.length - 1; i++) {
      if (polyIdx[i] < 0) { //end of a poly, process it
        double cx = xsum / count;
        double cy = ysum / count;
        centroidX[poly] = cx;
        centroidY[poly] = cy;

        //Center the vertices
        for (b = start; b < i; b++) {

          localVerts[3 * polyIdx[b]] = localVerts[3 * polyIdx[b]] - cx;
          localVerts[3 * polyIdx[b] + 1] = localVerts[3 * polyIdx[b] + 1] - cy;

        }

        poly++;
        count = 0;
        ysum = 0;
        xsum = 0;
        start = i + 1;
      }
      else { //verts
        xsum += origVerts[polyIdx[i] * 3];
        ysum += origVerts[polyIdx[i] * 3 + 1];
        count++;
      }
    }

    leftEdge = new int[height];
    rightEdge = new int[height];
    scratch7 = 0;
    scratch6 = 0;
    scratch5 = 0;

    zeroRow = new int[height];
  }

  /**
   * Fills one span per row between leftEdge and rightEdge for each quad, mapping each span back to
   * the quad's rest position in startPixels.
   */
  public void drawPolys() {
    int poly;
    int corners;
    long[] polyStarts;
    int polyStartCount = 0;
    int pos = 0;
    int start;
    int toVertex;
    int fromVertex;
    int s;
    int x;
        int y, vertex;
        int d, e;
        double cX;

    // The background goes in first, so any pixel that no quad covers shows the end image.
    System.arraycopy(endPixels, 0, outPixels, 0, width * height);

    int[] px = new int[vertCount];
    int[] py = new int[vertCount];

    // project the transformed vertices onto the screen
    for (d = 0, e = 0; d < vertCount * 3; d += 3, e++) {
      cX = projVerts[d];
      double cY = projVerts[d + 1];
      double cZ = projVerts[d + 2];
      // At z = viewDist with no rotation, every vertex lands at its rest pixel position.
      px[e] = (int) (cX * focalLength / cZ + halfW);
      py[e] = (int) (cY * focalLength / cZ + halfH);
    }

    polyStarts = new long[polyCount];

    int polyStart = 0;

    // remember where each polygon starts in polyIdx
    for (s = 0; s < polyIdx.length - 1; s++) {
      if (polyIdx[s] < 0) //end of a poly, process it
      {
        // polyStartCount reaches 81, one entry for each terminator before the trailing -1.
        polyStarts[polyStartCount++] = polyStart;
        polyStart = s + 1;
      }
    }

    // Quads are drawn from last to first with no depth sort, so where quads overlap the lower
    // index ends on top.
    for (poly = polyStartCount - 1; poly >= 0; poly--) {

      start = (int) (polyStarts[poly] & 0xffffL);

      // traceEdge writes only the rows its edges cross; clearing drops the previous quad's values.
      System.arraycopy(zeroRow, 0, leftEdge, 0, height);
      System.arraycopy(zeroRow, 0, rightEdge, 0, height);

      corners = 0;
      // maxY and minY track the bottom and top screen rows; bottomIndex and topIndex hold their
      // positions in polyIdx. On ties, the first vertex found wins.
      int maxY = -0xffffff;
      int minY = 0xffffff;
      int bottomIndex = -1;
      int topIndex = -1;

      pos = start;

      // find the top and bottom vertices and count the vertices of the polygon
      vertex = polyIdx[start];
      // The walk stops at the -1 terminator, so corners comes out as 4 for these quads.
      while (vertex != -1) {
        if (py[vertex] < minY) {
          minY = py[vertex];
          topIndex = pos;
        }

        if (py[vertex] > maxY) {
          maxY = py[vertex];
          bottomIndex = pos;
        }
        pos++;
        vertex = polyIdx[pos];

        corners++;
      }

      // The previous and next ring neighbours of the top vertex; adding corners before the modulo
      // keeps it non-negative. With corners = 4 and the top at ring position 0, the previous one is
      // (0 - 1 + 4) % 4 = 3.
      int prevCorner = ((topIndex - 1 - start + corners) % corners) + start;
      int nextCorner = ((topIndex + 1 - start) % corners) + start;
      boolean leftSide = false;
      boolean backSide = false;

      // winding at the top vertex decides which side gets filled first
      int cross = (px[polyIdx[prevCorner]] - px[polyIdx[topIndex]]) * (py[polyIdx[nextCorner]] -
          py[polyIdx[topIndex]]) - (px[polyIdx[nextCorner]] - px[polyIdx[topIndex]]) * (py[polyIdx[prevCorner]] -
          py[polyIdx[topIndex]]);
      // A zero cross, as for a collapsed quad, takes the same branch as a positive one.
      if (cross >= 0) {
        leftSide = true;
        backSide = true;
      }

      // walk the outline from the top vertex, switching sides at the bottom one
      int from = topIndex - start;
      int to = (topIndex + 1 - start) % corners;
      // Each edge is traced once, going round the ring from the top; after the edge that ends at
      // the bottom vertex, the remaining edges belong to the other side.
      do {
        fromVertex = polyIdx[from + start];
        toVertex = polyIdx[to + start];

        traceEdge(px[fromVertex], py[fromVertex], px[toVertex], py[toVertex], leftSide);

        if (to == bottomIndex - start) {
          leftSide = !leftSide;
        }

        from = to;
        to = (to + 1) % corners;

      }
      while (from != topIndex - start);

      int startY = py[polyIdx[topIndex]];
      int endY = py[polyIdx[bottomIndex]];
      int rightStep = 1;
      // A step of corners - 1 modulo corners walks the ring backwards.
      int leftStep = corners - 1;
      // This keeps the left chain walking the ring in the same direction whose edges traceEdge
      // stored as left.
      if (backSide) {
        rightStep = leftStep;
        leftStep = 1;
      }

      int leftIdx = (topIndex - start + leftStep) % corners;
      int rightIdx = (topIndex - start + rightStep) % corners;

      // current left and right edge segments on screen
      int lx0 = px[polyIdx[topIndex]];
      int ly0 = py[polyIdx[topIndex]];
      int lx1 = px[polyIdx[leftIdx + start]];
      int ly1 = py[polyIdx[leftIdx + start]];
      int rx0 = px[polyIdx[topIndex]];
      int ry0 = py[polyIdx[topIndex]];
      int rx1 = px[polyIdx[rightIdx + start]];
      int ry1 = py[polyIdx[rightIdx + start]];

      // the same segments in the untransformed source image
      double z = viewDist;
      // Projecting origVerts at depth viewDist gives the quad's rest pixel position, which is
      // where its texels lie in startPixels.
      int ltx0 = (int) (origVerts[polyIdx[topIndex] * 3] * focalLength / z + halfW);
      int lty0 = (int) (origVerts[polyIdx[topIndex] * 3 + 1] * focalLength / z + halfH);
      int ltx1 = (int) (origVerts[polyIdx[leftIdx + start] * 3] * focalLength / z + halfW);
      int lty1 = (int) (origVerts[polyIdx[leftIdx + start] * 3 + 1] * focalLength / z + halfH);
      int rtx0 = (int) (origVerts[polyIdx[topIndex] * 3] * focalLength / z + halfW);
      int rty0 = (int) (origVerts[polyIdx[topIndex] * 3 + 1] * focalLength / z + halfH);
      int rtx1 = (int) (origVerts[polyIdx[rightIdx + start] * 3] * focalLength / z + halfW);
      int rty1 = (int) (origVerts[polyIdx[rightIdx + start] * 3 + 1] * focalLength / z + halfH);

      // Rows run from the top vertex down to the row above the bottom vertex.
      for (y = startY; y < endY; y++) {
        // A chain moves to its next segment when the row reaches that segment's lower end. This
        // happens before the off-screen check, so the chains stay in step through rows above or
        // below the screen.
        if (y == ly1) {
          lx0 = lx1;
          ly0 = ly1;
          leftIdx = (leftIdx + leftStep) % corners;
          lx1 = px[polyIdx[leftIdx + start]];
          ly1 = py[polyIdx[leftIdx + start]];
          ltx0 = ltx1;
          lty0 = lty1;
          ltx1 = (int) (origVerts[polyIdx[leftIdx + start] * 3] * focalLength / z + halfW);
          lty1 = (int) (origVerts[polyIdx[leftIdx + start] * 3 + 1] * focalLength / z + halfH);
        }

        if (y == ry1) {
          rx0 = rx1;
          ry0 = ry1;
          rightIdx = (rightIdx + rightStep) % corners;
          rx1 = px[polyIdx[rightIdx + start]];
          ry1 = py[polyIdx[rightIdx + start]];
          rtx0 = rtx1;
          rty0 = rty1;
          rtx1 = (int) (origVerts[polyIdx[rightIdx + start] * 3] * focalLength / z + halfW);
          rty1 = (int) (origVerts[polyIdx[rightIdx + start] * 3 + 1] * focalLength / z + halfH);
        }
        if (y < 0 || y >= height) {
          continue;
        }
        int xStart = leftEdge[y];
        int xEnd = rightEdge[y];

        // source position of the left end of the span
        double dx = xStart - lx0;
        double dy = y - ly0;
        double ex = lx1 - lx0;
        double ey = ly1 - ly0;
        dx *= dx;
        ex *= ex;
        dy *= dy;
        ey *= ey;
        // t is the screen distance from the segment start to (xStart, y) as a fraction of the
        // segment length, and it is applied along the matching source edge. For example, a screen
        // edge from (10, 0) to (10, 20) at y = 5 gives t = sqrt(25 / 400) = 0.25; a source edge
        // from y 0 to y 40 then gives v0 = 40 * 0.25 + 0.5 = 10.5.
        double t = Math.sqrt((dx + dy) / (ex + ey));
        double u0 = (ltx1 - ltx0) * t + ltx0 + 0.5;
        double v0 = (lty1 - lty0) * t + lty0 + 0.5;

        // source position of the right end of the span
        double dx2 = xEnd - rx0;
        double dy2 = y - ry0;
        double ex2 = rx1 - rx0;
        double ey2 = ry1 - ry0;
        dx2 *= dx2;
        dy2 *= dy2;
        ex2 *= ex2;
        ey2 *= ey2;
        double t2 = Math.sqrt((dx2 + dy2) / (ex2 + ey2));
        double u1 = (rtx1 - rtx0) * t2 + rtx0 - 0.5;
        double v1 = (rty1 - rty0) * t2 + rty0 - 0.5;

        // Source step per screen pixel across the span; when xEnd <= xStart the inner loop does
        // not run.
        double du = ((u1 - u0) + 1.0) / (xEnd - xStart);
        double dv = ((v1 - v0) + 1.0) / (xEnd - xStart);
        // step through the source in 16.16 fixed point
        int u = (int) (u0 * 65535.0);
        int v = (int) (v0 * 65535.0);
        int uStep = (int) (du * 65535.0);
        int vStep = (int) (dv * 65535.0);
        for (x = xStart; x < xEnd; x++) {
          if (x >= 0 && x < width) {
            // Shifting right by 16 drops the fraction, leaving the whole source column and row.
            int tx = u >> 16;
            int ty = v >> 16;
            // A lookup outside the start image is skipped, so the end-image pixel stays.
            if (tx < width && tx >= 0 && ty < height && ty >= 0) {
              outPixels[x + y * width] = startPixels[tx + ty * width];
            }
          }
          // u and v also advance on clipped pixels, so each visible pixel samples the right texel.
          u += uStep;
          v += vStep;
        }
      }

    }
  }

  /**
   * Rebuilds the whole matrix for every vertex, four times per quad, from that quad's rotA, rotB,
   * centroid, shift and depthOffset.
   */
  public void transformVertices() {

    int i,
        index;
    int poly = 0;

    for (i = 0; i < polyIdx.length - 1; i++) {
      index = polyIdx[i];
      if (index < 0) //end of a poly, process it
      {
        poly++;
      }
      else {

        // Reset to identity. The rotations run while the translation column is still 0, so they
        // never move the offsets added after them.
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

        // poly counts terminators, so it is the index of the quad that owns this vertex.
        curRotA = rotA[poly];
        curRotB = rotB[poly];
        // Both calls premultiply, so a vertex turns about X first and about Y second.
        rotateX();
        rotateY();

        m4 += centroidX[poly] + shiftX[poly];
        m8 += centroidY[poly] + shiftY[poly];
        // A smaller z brings the quad closer: at depth 50 it projects at 1512 / 50 ≈ 30 pixels per
        // unit, against 1512 / 750 ≈ 2 at rest.
        m12 += viewDist - depthOffset[poly];

        double x = localVerts[index * 3];
        double y = localVerts[index * 3 + 1];
        double z = localVerts[index * 3 + 2];

        projVerts[index * 3] = x * m1 + y * m2 + z * m3 + m4;
        projVerts[index * 3 + 1] = x * m5 + y * m6 + z * m7 + m8;
        projVerts[index * 3 + 2] = x * m9 + y * m10 + z * m11 + m12;
      }
    }

  }

  /**
   * Premultiplies by a rotation of curRotA about X; rows 2 and 3 mix and row 1 is unchanged.
   * Temporaries keep row 3 computed from the old row 2.
   */
  public void rotateX() {
    double cos = Math.cos(curRotA);
    double sin = Math.sin(curRotA);
    double mTrans5 = m5 * cos + m9 * sin;
    double mTrans6 = m6 * cos + m10 * sin;
    double mTrans7 = m7 * cos + m11 * sin;
    double mTrans8 = m8 * cos + m12 * sin;
    m9 = m9 * cos - m5 * sin;
    m10 = m10 * cos - m6 * sin;
    m11 = m11 * cos - m7 * sin;
    m12 = m12 * cos - m8 * sin;
    m8 = mTrans8;
    m5 = mTrans5;
    m6 = mTrans6;
    m7 = mTrans7;
  }

  /**
   * Premultiplies by a rotation of curRotB about Y, mixing rows 1 and 3 and leaving row 2
   * unchanged.
   */
  public void rotateY() {
    double cos = Math.cos(curRotB);
    double sin = Math.sin(curRotB);
    double mTrans1 = m1 * cos + m9 * sin;
    double mTrans2 = m2 * cos + m10 * sin;
    double mTrans3 = m3 * cos + m11 * sin;
    double mTrans4 = m4 * cos + m12 * sin;
    m9 = m9 * cos - m1 * sin;
    m10 = m10 * cos - m2 * sin;
    m11 = m11 * cos - m3 * sin;
    m12 = m12 * cos - m4 * sin;
    m4 = mTrans4;
    m1 = mTrans1;
    m2 = mTrans2;
    m3 = mTrans3;
  }

  /**
   * Walks the line between two screen points with an integer error term and stores an x for the
   * rows it crosses, in leftEdge or rightEdge as leftside picks; rows outside 0 to height - 1 are
   * skipped.
   */
  public void traceEdge(int x1, int y1, int x2, int y2, boolean leftside) {
    int tmp;
    int step;
    int spanX = x2 - x1;
    int spanY = y2 - y1;
    // For a mostly horizontal line, the endpoints are swapped so that x rises one step at a time
    // and y moves by step whenever the error turns non-negative.
    if (Math.abs(spanX) > Math.abs(spanY)) {
      if (spanX < 0) {
        tmp = x1;
        x1 = x2;
        x2 = tmp;
        tmp = y1;
        y1 = y2;
        y2 = tmp;
      }
      if (y2 > y1) {
        step = 1;
      }
      else {
        step = -1;
      }

      int run = x2 - x1;
      int dy = Math.abs(y2 - y1);
      int x = x1;
      int y = y1;
      // Starting at -run / 2 centres the rounding. For example, (0, 0) to (4, 2) has run 4 and dy
      // 2, and rows 0, 1 and 2 get x values 0, 1 and 3.
      int err = -(run / 2);
      if (y >= 0 && y < height) {

        if (leftside) {
          leftEdge[y] = x;
        }
        else {
          rightEdge[y] = x;
        }
      }

      while (x < x2) {
        boolean stepped = false;
        err += dy;
        if (err >= 0) {
          stepped = true;
          y += step;
          err -= run;
        }
        x++;
        // only record the first x reached on each new row
        if (y >= 0 && y < height && stepped)
        {

          if (leftside) {
            leftEdge[y] = x;
          }
          else {
            rightEdge[y] = x;
          }

        }
      }
    }
    else {
      // For a mostly vertical line, the endpoints are swapped so that y rises, and an x is
      // recorded on every row.
      if (spanY < 0) {
        tmp = x1;
        x1 = x2;
        x2 = tmp;
        tmp = y1;
        y1 = y2;
        y2 = tmp;
      }
      if (x2 > x1) {
        step = 1;
      }
      else {
        step = -1;
      }
      int dx = Math.abs(x2 - x1);
      int rise = y2 - y1;
      int x = x1;
      int y = y1;
      int err = -(rise / 2);
      if (x >= 0 && y >= 0 && y < height) {
        if (leftside) {
          leftEdge[y] = x;
        }
        else {
          rightEdge[y] = x;
        }
      }
      while (y < y2) {
        err += dx;
        if (err >= 0) {
          x += step;
          err -= rise;
        }
        y++;
        if (y >= 0 && y < height) {
          if (leftside) {
            leftEdge[y] = x;
          }
          else {
            rightEdge[y] = x;
          }

        }
      }
    }
  }

}
