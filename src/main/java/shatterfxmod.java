import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.Random;

class shatterfxmod extends fxmod {
  private MediaTracker tracker;
  private Image shatterImg;
  private int[] startPixels;
  private int[] endPixels;
  private int[] outPixels;
  private int[] zeroRow;
  private int focalLength = 1792 - 280;
  private double projHalfW,  projHalfH;
  private double viewDist = 1000 - 250;
  private double[] origVerts;
  private double[] projVerts;
  private double[] localVerts;
  private int[] polyIdx;
  private int[] leftEdge;
  private int[] rightEdge;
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
  private double curRotA;
  private double curRotB;
  private double scratch4;
  private double scratch5;
  private double scratch6;
  private double scratch7;
  private double[] rotA;
  private double[] rotB;
  private double[] centroidX;
  private double[] centroidY;
  private double[] depthOffset;
  private double[] shiftX;
  private double[] shiftY;
  private int vertCount;
  private int polyCount;
  private java.util.Random rnd;

  public Image render(double frac) {
    int row,
        col,
        cellIdx, 
        dx,
        dy;
        double falloff;

    // dx and dy are the offsets from the centre cell (4, 4). falloff is 1 there and (6.66 - 5.66)
    // / 6.66, about 0.15, at the corners.
    for (row = 0; row < 9; row++) {
      for (col = 0; col < 9; col++) {
        dx = 4 - col;
        dy = 4 - row;

        // pieces near the centre move and spin the most
        falloff = (6.66 - Math.sqrt((double) dx * dx + (double) dy *
                                    (double) dy)) / 6.66;
        cellIdx = col + row * 9;
        // At frac 1 the centre cell turns by -(0 + 2) * pi * 2 = -4 pi, which is two full turns.
        rotA[cellIdx] = -((row & 3) + 2) * Math.PI * frac * falloff * falloff * 2;
        rotB[cellIdx] = ((col & 3) + 2) * Math.PI * frac * falloff * falloff * 2;
        // At frac 1 the centre piece moves from depth 750 to 50.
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
        // Without this, the centre cell would get no sideways drift. At frac 1 it moves -30 in x
        // and +30 in y.
        if (dx == 0 && dy == 0) {
          shiftX[cellIdx] = -frac * 120 * 2 / 8;
          shiftY[cellIdx] = frac * 120 * 2 / 8;
        }
      }
    }

    // wide() fills projVerts, which go() reads, so it must run first.
    wide();
    go();
    // flush() drops the cached image so the next draw rebuilds it from outPixels.
    shatterImg.flush();
    try {
      tracker.waitForID(0);
    }
    catch (Exception e) {}

    return shatterImg;
  }

  public void init() {
    int k;
    PixelGrabber startGrabber;
    PixelGrabber endGrabber;

    rnd = new Random();

    startPixels = new int[width * height];
    endPixels = new int[width * height];
    outPixels = new int[width * height];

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

    shatterImg = parent.createImage(new MemoryImageSource(width, height, outPixels, 0, width));

    tracker = new MediaTracker(parent);
    tracker.addImage(shatterImg, 0);

    // These are chosen so that a vertex at depth viewDist projects back onto the full image. For
    // example, with halfW = 160, projHalfW = 160 * 750 / 1512, about 79.4, and 79.4 * 1512 / 750 +
    // 160 = 320.
    projHalfW = halfW * viewDist / focalLength;
    projHalfH = halfH * viewDist / focalLength;
        
    int d,
        c;
        double e, f;

    // There are 81 quads, each with four vertices of its own as x, y, z. This lets the pieces
    // separate. z stays 0 here.
    double[] vd = new double[9 * 9 * 12];

    k = 0;

    // jitter the inner grid corners shared by four neighbouring pieces
    for (d = 0; d < 8; d++) {
      for (c = 0; c < 8; c++) {
        e = 2 * (rnd.nextDouble() - 0.5) * projHalfW / 9;
        f = 2 * (rnd.nextDouble() - 0.5) * projHalfH / 9;
        // Inner corner k is shared by four quads. It is corner 2 of quad k, corner 3 of quad k+1,
        // corner 1 of quad k+9 and corner 0 of quad k+10. Moving all four copies keeps the cracks
        // closed at frac 0. Each offset is at most half a cell.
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
      // This skips the ninth column so that k stays row * 9 + col. The outer border corners are
      // never jittered.
      k++;
    }

    k = 0;

    // add the regular 9x9 grid quad corners
    for (d = 0; d < 9; d++) {
      for (c = 0; c < 9; c++) {
        // These add with += onto the jitter. The jitter loop writes with = and must run first, or
        // it would overwrite the grid positions.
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

    int i, bi;
    double xsum = 0,
        ysum = 0;
    double ploycount = 0;
    int wp = 0,
        wa = 0;

    // Each centroid is the mean of the four corners in origVerts. localVerts become offsets from
    // it, so wide() spins every piece about its own centre.
    for (i = 0; i < polyIdx.length - 1; i++) {
      if (polyIdx[i] < 0) { //end of a poly, process it
        double fx = xsum / ploycount;
        double fy = ysum / ploycount;
        centroidX[wp] = fx;
        centroidY[wp] = fy;

        //Center the vertices
        for (bi = wa; bi < i; bi++) {

          localVerts[3 * polyIdx[bi]] = localVerts[3 * polyIdx[bi]] - fx;
          localVerts[3 * polyIdx[bi] + 1] = localVerts[3 * polyIdx[bi] + 1] - fy;

        }

        wp++;
        ploycount = 0;
        ysum = 0;
        xsum = 0;
        wa = i + 1;
      }
      else { //verts
        xsum += origVerts[polyIdx[i] * 3];
        ysum += origVerts[polyIdx[i] * 3 + 1];
        ploycount++;
      }
    }

    leftEdge = new int[height];
    rightEdge = new int[height];
    scratch7 = 0;
    scratch6 = 0;
    scratch5 = 0;

    zeroRow = new int[height];
  }

  public void go() {
    int l;
    long b;
    long[] polyIterEnd;
    int polyIterEndIdx = 0;
    int startIdx = 0;
    int polyimgX;
    int polyscrX;
    int polyscrY;
    int s;
    int v;
        int w, x;
        int d, e;
        double f;

    // endPixels form the background, and the pieces are drawn over it.
    System.arraycopy(endPixels, 0, outPixels, 0, width * height);

    b = 0L;
    int[] px = new int[vertCount];
    int[] py = new int[vertCount];

    // project the transformed vertices onto the screen
    for (d = 0, e = 0; d < vertCount * 3; d += 3, e++) {
      f = projVerts[d];
      double f1 = projVerts[d + 1];
      double f2 = projVerts[d + 2];
      // This is a perspective divide by depth. It needs projVerts z to be non-zero.
      px[e] = (int) (f * focalLength / f2 + halfW);
      py[e] = (int) (f1 * focalLength / f2 + halfH);
    }

    polyIterEnd = new long[polyCount];

    int s35 = 0;
    int s36 = polyIdx[0];

    // remember where each polygon starts in polyIdx
    for (s = 0; s < polyIdx.length - 1; s++) {
      if (polyIdx[s] < 0) //end of a poly, process it
      {
        // Despite the name, this stores the start offset of each polygon in polyIdx.
        polyIterEnd[polyIterEndIdx++] = s35;
        b++;
        s35 = s + 1;
        int s37 = polyIdx[s + 1];
      }
    }

    // Polygons are drawn last to first with no depth test, so quad 0 ends up on top.
    for (l = polyIterEndIdx - 1; l >= 0; l--) {

      // This keeps only the low 16 bits. The 406 entries of polyIdx fit.
      polyimgX = (int) (polyIterEnd[l] & 0xffffL);

      System.arraycopy(zeroRow, 0, leftEdge, 0, height);
      System.arraycopy(zeroRow, 0, rightEdge, 0, height);

      b = 0L;
      // i38 and i39 track the lowest and highest screen y; i40 and i41 hold their positions in
      // polyIdx. On ties, the first vertex found wins.
      int i38 = -0xffffff;
      int i39 = 0xffffff;
      int i40 = -1;
      int i41 = -1;

      startIdx = polyimgX;

      // find the top and bottom vertices and count the vertices of the polygon
      x = polyIdx[polyimgX];
      while (x != -1) {
        if (py[x] < i39) {
          i39 = py[x];
          i41 = startIdx;
        }

        if (py[x] > i38) {
          i38 = py[x];
          i40 = startIdx;
        }
        startIdx++;
        x = polyIdx[startIdx];

        b++;
      }

      // The previous and next ring neighbours of the top vertex; adding b before the modulo keeps
      // it non-negative. With b = 4 and the top at ring position 0, the previous one is (0 - 1 +
      // 4) % 4 = 3.
      int i43 = ((i41 - 1 - polyimgX + (int) b) % (int) b) + polyimgX;
      int i45 = ((i41 + 1 - polyimgX) % (int) b) + polyimgX;
      boolean leftx = false;
      boolean flag19 = false;

      // winding at the top vertex decides which side gets filled first
      int i46 = (px[polyIdx[i43]] - px[polyIdx[i41]]) * (py[polyIdx[i45]] -
          py[polyIdx[i41]]) - (px[polyIdx[i45]] - px[polyIdx[i41]]) * (py[polyIdx[i43]] -
          py[polyIdx[i41]]);
      if (i46 >= 0) {
        leftx = true;
        flag19 = true;
      }

      // walk the outline from the top vertex, switching sides at the bottom one
      int i33 = i41 - polyimgX;
      int i34 = (i41 + 1 - polyimgX) % (int) b;
      do {
        polyscrY = polyIdx[i33 + polyimgX];
        polyscrX = polyIdx[i34 + polyimgX];

        morewide(px[polyscrY], py[polyscrY], px[polyscrX], py[polyscrX], leftx);

        if (i34 == i40 - polyimgX) {
          leftx = !leftx;
        }

        i33 = i34;
        i34 = (i34 + 1) % (int) b;

      }
      while (i33 != i41 - polyimgX);

      // Rows run from the top y up to, but not including, the bottom y.
      int i47 = py[polyIdx[i41]];
      int i48 = py[polyIdx[i40]];
      int rightStep = 1;
      // A step of b - 1 modulo b walks the ring backwards.
      int leftStep = (int) b - 1;
      if (flag19) {
        rightStep = leftStep;
        leftStep = 1;
      }

      int leftIdx = (i41 - polyimgX + leftStep) % (int) b;
      int rightIdx = (i41 - polyimgX + rightStep) % (int) b;

      // current left and right edge segments on screen
      int i49 = px[polyIdx[i41]];
      int i50 = py[polyIdx[i41]];
      int i51 = px[polyIdx[leftIdx + polyimgX]];
      int i52 = py[polyIdx[leftIdx + polyimgX]];
      int i53 = px[polyIdx[i41]];
      int i54 = py[polyIdx[i41]];
      int i55 = px[polyIdx[rightIdx + polyimgX]];
      int i56 = py[polyIdx[rightIdx + polyimgX]];

      // the same segments in the untransformed source image
      double d3 = origVerts[polyIdx[i41] * 3];
      double d5 = origVerts[polyIdx[i41] * 3 + 1];
      double d7 = (double) viewDist;
      int ai15 = (int) (d3 * (double) focalLength / d7 + halfW);
      int ai16 = (int) (d5 * (double) focalLength / d7 + halfH);
      double d9 = origVerts[polyIdx[leftIdx + polyimgX] * 3];
      double d11 = origVerts[polyIdx[leftIdx + polyimgX] * 3 + 1];
      int ai17 = (int) (d9 * (double) focalLength / d7 + (double) halfW);
      int ai18 = (int) (d11 * (double) focalLength / d7 + (double) halfH);
      double d13 = origVerts[polyIdx[i41] * 3];
      double d15 = origVerts[polyIdx[i41] * 3 + 1];
      int ai19 = (int) (d13 * (double) focalLength / d7 + (double) halfW);
      int ai20 = (int) (d15 * (double) focalLength / d7 + (double) halfH);
      double d17 = origVerts[polyIdx[rightIdx + polyimgX] * 3];
      double d19 = origVerts[polyIdx[rightIdx + polyimgX] * 3 + 1];
      int ai21 = (int) (d17 * (double) focalLength / d7 + (double) halfW);
      int ai22 = (int) (d19 * (double) focalLength / d7 + (double) halfH);

      for (w = i47; w < i48; w++) {
        if (w == i52) {
          i49 = i51;
          i50 = i52;
          leftIdx = (leftIdx + leftStep) % (int) b;
          i51 = px[polyIdx[leftIdx + polyimgX]];
          i52 = py[polyIdx[leftIdx + polyimgX]];
          ai15 = ai17;
          ai16 = ai18;
          double d21 = origVerts[polyIdx[leftIdx + polyimgX] * 3];
          double d23 = origVerts[polyIdx[leftIdx + polyimgX] * 3 + 1];
          ai17 = (int) (d21 * (double) focalLength / d7 + (double) halfW);
          ai18 = (int) (d23 * (double) focalLength / d7 + (double) halfH);
        }

        if (w == i56) {
          i53 = i55;
          i54 = i56;
          rightIdx = (rightIdx + rightStep) % (int) b;
          i55 = px[polyIdx[rightIdx + polyimgX]];
          i56 = py[polyIdx[rightIdx + polyimgX]];
          ai19 = ai21;
          ai20 = ai22;
          double d25 = origVerts[polyIdx[rightIdx + polyimgX] * 3];
          double d27 = origVerts[polyIdx[rightIdx + polyimgX] * 3 + 1];
          ai21 = (int) (d25 * (double) focalLength / d7 + (double) halfW);
          ai22 = (int) (d27 * (double) focalLength / d7 + (double) halfH);
        }
        // Off-screen rows are skipped only after the edge advance, so segment tracking stays in
        // step.
        if (w < 0 || w >= height) {
          continue;
        }
        int i58 = leftEdge[w];
        int i60 = rightEdge[w];

        // source position of the left end of the span
        double d29 = i58 - i49;
        double d31 = w - i50;
        double d33 = i51 - i49;
        double d35 = i52 - i50;
        d29 *= d29;
        d33 *= d33;
        d31 *= d31;
        d35 *= d35;
        // This is the fraction of the way along the current edge, taken as a distance ratio |P -
        // A| / |B - A|. It is applied to the matching source segment.
        double d37 = Math.sqrt((d29 + d31) / (d33 + d35));
        double d39 = (ai17 - ai15) * d37 + (double) ai15 + 0.5D;
        double d41 = (ai18 - ai16) * d37 + (double) ai16 + 0.5D;

        double d43 = d39;
        double d45 = d41;

        // source position of the right end of the span
        double d47 = i60 - i53;
        double d49 = w - i54;
        double d51 = i55 - i53;
        double d52 = i56 - i54;
        d47 *= d47;
        d49 *= d49;
        d51 *= d51;
        d52 *= d52;
        double d50 = Math.sqrt((d47 + d49) / (d51 + d52));
        double d53 = (ai21 - ai19) * d50 + (double) ai19 - 0.5D;
        double d55 = (ai22 - ai20) * d50 + (double) ai20 - 0.5D;

        double d57 = d53;
        double d59 = d55;

        // This is the source step per screen pixel. If the span is empty, the step is infinite,
        // but the loop below then runs zero times.
        double d61 = ((d57 - d43) + 1.0D) / (double) (i60 - i58);
        double d63 = ((d59 - d45) + 1.0D) / (double) (i60 - i58);
        // step through the source in 16.16 fixed point
        int i26 = (int) (d43 * 65535D);
        int j26 = (int) (d45 * 65535D);
        int k26 = (int) (d61 * 65535D);
        int l26 = (int) (d63 * 65535D);
        for (v = i58; v < i60; v++) {
          if (v >= 0 && v < width) {
            int l7 = i26 >> 16;
            int i8 = j26 >> 16;
            if (l7 < width && l7 >= 0 && i8 < height && i8 >= 0) {
              outPixels[v + w * width] = startPixels[l7 + i8 * width];
            }
          }
          i26 += k26;
          j26 += l26;
        }
      }

    }
  }

  public void wide() {

    int i,
        w;
    int polyCount = 0;

    for (i = 0; i < polyIdx.length - 1; i++) {
      w = polyIdx[i];
      if (w < 0) //end of a poly, process it
      {
        polyCount++;
      }
      else {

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

        // The local polygonCount counts terminators, so it is the index of the quad that owns
        // vertex w.
        curRotA = rotA[polyCount];
        curRotB = rotB[polyCount];
        // Rotation is applied while the translation column is still zero, so only the offset from
        // the centroid spins.
        rr2();
        rr1();

        m4 += centroidX[polyCount] + shiftX[polyCount];
        m8 += centroidY[polyCount] + shiftY[polyCount];
        m12 += viewDist - depthOffset[polyCount];

        double mx = localVerts[w * 3];
        double my = localVerts[w * 3 + 1];
        double mz = localVerts[w * 3 + 2];

        projVerts[w * 3] = mx * m1 + my * m2 + mz * m3 + m4;
        projVerts[w * 3 + 1] = mx * m5 + my * m6 + mz * m7 + m8;
        projVerts[w * 3 + 2] = mx * m9 + my * m10 + mz * m11 + m12;
      }
    }

  }

  /**
   * Rotates rows y and z of the 3x4 matrix by curRotA, which is a turn about the x axis.
   */
  public void rr2() {
    double d6 = Math.cos(curRotA);
    double d7 = Math.sin(curRotA);
    double d8 = m5 * d6 + m9 * d7;
    double d9 = m6 * d6 + m10 * d7;
    double d10 = m7 * d6 + m11 * d7;
    double d11 = m8 * d6 + m12 * d7;
    m9 = m9 * d6 - m5 * d7;
    m10 = m10 * d6 - m6 * d7;
    m11 = m11 * d6 - m7 * d7;
    m12 = m12 * d6 - m8 * d7;
    m8 = d11;
    m5 = d8;
    m6 = d9;
    m7 = d10;
  }

  /**
   * Rotates rows x and z of the matrix by curRotB, which is a turn about the y axis.
   */
  public void rr1() {
    double d6 = Math.cos(curRotB);
    double d7 = Math.sin(curRotB);
    double d8 = m1 * d6 + m9 * d7;
    double d9 = m2 * d6 + m10 * d7;
    double d10 = m3 * d6 + m11 * d7;
    double d11 = m4 * d6 + m12 * d7;
    m9 = m9 * d6 - m1 * d7;
    m10 = m10 * d6 - m2 * d7;
    m11 = m11 * d6 - m3 * d7;
    m12 = m12 * d6 - m4 * d7;
    m4 = d11;
    m1 = d8;
    m2 = d9;
    m3 = d10;
  }

  /**
   * This is a Bresenham line that records one x per screen row into leftEdge or rightEdge.
   * Endpoints are swapped so it always runs in increasing x or y.
   */
  public void morewide(int i, int l, int j, int i1, boolean leftside) {
    int tmp;
    int step;
    int ti = j - i;
    int di = i1 - l;
    if (Math.abs(ti) > Math.abs(di)) {
      if (ti < 0) {
        tmp = i;
        i = j;
        j = tmp;
        tmp = l;
        l = i1;
        i1 = tmp;
      }
      if (i1 > l) {
        step = 1;
      }
      else {
        step = -1;
      }

      int k1 = j - i;
      int ik = Math.abs(i1 - l);
      int xw = i;
      int y1 = l;
      // Starting the error at minus half the run rounds y to the nearest row.
      int di1 = -(k1 / 2);
      if (y1 >= 0 && y1 < height) {

        if (leftside) {
          leftEdge[y1] = xw;
        }
        else {
          rightEdge[y1] = xw;
        }
      }

      while (xw < j) {
        boolean flag2 = false;
        di1 += ik;
        if (di1 >= 0) {
          flag2 = true;
          y1 += step;
          di1 -= k1;
        }
        xw++;
        // only record the first x reached on each new row
        if (y1 >= 0 && y1 < height && flag2)
        {

          if (leftside) {
            leftEdge[y1] = xw;
          }
          else {
            rightEdge[y1] = xw;
          }

        }
      }
    }
    else {
      if (di < 0) {
        tmp = i;
        i = j;
        j = tmp;
        tmp = l;
        l = i1;
        i1 = tmp;
      }
      if (j > i) {
        step = 1;
      }
      else {
        step = -1;
      }
      int j1 = Math.abs(j - i);
      int l1 = i1 - l;
      int x = i;
      int yv = l;
      int i2 = -(l1 / 2);
      if (x >= 0 && yv >= 0 && yv < height) {
        if (leftside) {
          leftEdge[yv] = x;
        }
        else {
          rightEdge[yv] = x;
        }
      }
      // Both endpoints' rows are written.
      while (yv < i1) {
        i2 += j1;
        if (i2 >= 0) {
          x += step;
          i2 -= l1;
        }
        yv++;
        if (yv >= 0 && yv < height) {
          if (leftside) {
            leftEdge[yv] = x;
          }
          else {
            rightEdge[yv] = x;
          }

        }
      }
    }
  }

}
