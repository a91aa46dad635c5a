public class o3dp {

	// hidden surface removal, screen = output image, depth = depth of material
	// in zbuffer; background = background (in case you painted inside)
	private final int width, height, halfWidth, halfHeight;
	private final double zoom, halfWidthD, halfHeightD;
	private int [] background,screen,depth,initialDepth;

	private static int ambB, ambG, ambR, difB, difG, difR,
			specB, specG, specR, specExp=3;

	private static final int DIFF_SCALE = 50*128, SPEC_SCALE = 100 * 128;

	private static int
	[] screenX, screenY, screenZ,
	clipScreenX, clipScreenY, clipScreenZ,
	clipU, clipV, clipSrc;

	private static double
	[] viewX, viewY, viewZ, normalX, normalY, normalZ,
	clipX, clipY, clipZ,
	clipNX, clipNY, clipNZ;

	// a few lookup tables for speeding this thing up
	private static double [] invTable, invSqrtTable;
	private static o3do lightObj;

	/**
	 * Initialize the renderer.
	 * @param w The screen width.
	 * @param h The screen height.
	 * @param col The default background color value.
	 * @param fclip Not used.
	 * @param z The zoom factor. 
	 */
	public o3dp (int w, int h, int col, int fclip, int z) {
		// Each array is two halves of 20 slots that take turns as input and output while clipping.
		// A polygon plus the vertices that clipping adds must fit in 20.
		clipX = new double[40]; clipY = new double[40]; clipZ = new double[40];
		clipNX = new double[40]; clipNY = new double[40]; clipNZ = new double[40];
		clipScreenX = new int[20]; clipScreenY = new int[20]; clipScreenZ = new int[20];
		clipU = new int[40]; clipV = new int[40]; clipSrc = new int[40];
		this.width = w;
		this.halfWidth = w/2;
		this.halfWidthD = this.halfWidth;
		this.height = h;
		this.halfHeight = h/2;
		this.halfHeightD = this.halfHeight;
		this.zoom = z;
		screen = new int [width*height];
		background = new int [width*height];
		depth = new int [width*height];
		initialDepth = new int [width*height];	
		for (int k=0; k<width*height; k++) {  //clear background and set depth
			background [k] = col;
			initialDepth [k] = 1<<30;
		}

		invSqrtTable = new double [1225];
		for (int k=0; k<invSqrtTable.length; k++)
			invSqrtTable [k] = 1/Math.sqrt((k+1)/1025.0);

		// Entry k holds 1/k for spans and edge heights up to the larger screen side. Entry 0 stays
		// 0.
		invTable = new double [Math.max(width, height)+1];
		for (int k=1; k<invTable.length; k++)
			invTable [k] = 1.0/k;


	}

	/**
	 * Assigns a new background image.
	 * @param bkgr The background image.
	 */
	public void setBGImage(int [] bkgr) {
		// The array is stored, not copied, and must hold at least width*height values for the copy
		// in renderScene.
		this.background = bkgr;
	}


	// keep track where mouse is (screen coords)
	public int mX, mY;

	// depth limit for mouse picking
	public int mZ;

	// mouse is above this poly
	public o3do currentObject;
	public int currentPoly;

	// corresponding texture coordinate
	public int tX, tY;

	// mouse must be set from caller
	public void setMouse (int mouseX, int mouseY) {
		mX = mouseX;
		mY = mouseY;
	}
	// clipping planes: set flag and fill in the other 2 (always positive!!)
	public boolean useClip = true;
	public double bClip = 10.0 * 1000;
	// near clipping plane
	public double fClip = 10.0;

	// generate an image from the container object
	public int [] renderScene (o3ds myObjects) {
		currentObject = null;
		currentPoly = -1;
		// Every frame starts from the background and from depth 1<<30, which counts as farther
		// than anything drawn.
		System.arraycopy (background, 0, screen, 0, width*height);
		System.arraycopy (initialDepth, 0, depth, 0, width*height);
		mZ =(1<<30);

		// create arrays of proper size
		int size = myObjects.transform()/3; // number of vertices!!
		// These arrays only grow, and being static they are shared by every instance.
		if (screenX == null || size > screenX.length) {
			screenX = new int [size];
			screenY = new int [size];
			screenZ = new int [size];
			normalX = new double [size];
			normalY = new double [size];
			normalZ = new double [size];
			viewX = new double [size];
			viewY = new double [size];
			viewZ = new double [size];
		}

		// The element at 0 lights every object in this frame.
		lightObj = (o3do) myObjects.L.elementAt(0);

		renderTree(myObjects.sO);

		return screen;
	} // renderScene ()

	/**
	 * Renders the 3D scene described by the object tree.
	 * @param obj The object tree.
	 */
	private void renderTree (o3do obj) {
		// Children are drawn before their parent, and hiding an object does not hide its children.
		for (int k=0; k<obj.subObjects.size(); k++) {
			renderTree((o3do) obj.subObjects.elementAt(k));
		}
		if (!obj.hideObject)
			renderObject(obj);
	}

	// signed distance to a clipping plane, <= 0 is inside
	private double clipDistance(int which, int idx) {
		switch (which) {
		case 0: return fClip-clipZ[idx];  // near z
		case 1: return -bClip+clipZ[idx]; // back
		case 2: return clipX[idx]-clipZ[idx];
		case 3: return -clipX[idx]-clipZ[idx];
		case 4: return clipY[idx]-clipZ[idx];
		case 5: return -clipY[idx]-clipZ[idx];
		}
		return 0;
	} // clipDistance()

	/**
	 * Renders a single object.
	 * @param currObj The object in question.
	 */
	private void renderObject (o3do currObj) {
		double px, py, pz,
		ox, oy, oz, invLen, vx, vy, vz, lightDist, onf,
		lx, ly, lz, hx, hy, hz, hnx, hny, hnz,
		za, zb, zres,
		diffScale, specScale, flatNX=0, flatNY=0, flatNZ=0;
		int pidx, polyIdx, startidx, endidx, maxy, miny, miny_vnum, vcount, outvnum, invnum, prev_vnum,
		fx, vnum, s, r;
		boolean rightface, inside, prevInside, entering;

		int NS = 3; // minimum number of vertices per polygon

		double[] tmp = new double[12];

		for (int k=0; k<4; k++) { 
			// Rows x and y are prescaled by zoom over half the screen size, so the side clip
			// planes x = ±z and y = ±z fall on the screen edges: a point with viewX equal to viewZ
			// projects to halfWidth + halfWidth.
			tmp [k  ] = currObj.MX[k+0]*zoom/halfWidthD;  // xslope!
			tmp [k+4] = currObj.MX[k+4]*zoom/halfHeightD; // yslope!
			tmp [k+8] = currObj.MX[k+8];                  // vx2
		}

		// transform points and save in screen coordinate array
		pidx  = 0;
		for (int k=0; k< currObj.p.length;) {
			// transform points
			px =  currObj.p[k++];
			py =  currObj.p[k++];
			pz =  currObj.p[k++];
			viewX [pidx  ] = px*tmp[0]+py*tmp[1]+pz*tmp[2]+tmp[3];
			viewY [pidx  ] = px*tmp[4]+py*tmp[5]+pz*tmp[6]+tmp[7];
			viewZ [pidx  ] = px*tmp[8]+py*tmp[9]+pz*tmp[10]+tmp[11];

			if (!currObj.flat) {
				// transform normals
				// note: transform *direction* |w|=0!
				normalX [pidx  ] = currObj.n[k-3]*currObj.MX[0] + currObj.n[k-2]*currObj.MX[1] + currObj.n[k-1]*currObj.MX[2];
				normalY [pidx  ] = currObj.n[k-3]*currObj.MX[4] + currObj.n[k-2]*currObj.MX[5] + currObj.n[k-1]*currObj.MX[6];
				normalZ [pidx  ] = currObj.n[k-3]*currObj.MX[8] + currObj.n[k-2]*currObj.MX[9] + currObj.n[k-1]*currObj.MX[10];
			}
			screenX [pidx  ] = halfWidth  + (int)(viewX[pidx]*halfWidthD/viewZ[pidx]);
			screenY [pidx  ] = halfHeight - (int)(viewY[pidx]*halfHeightD/viewZ[pidx]);
			// 16.16 fixed point: z 1.5 becomes 98304.
			screenZ [pidx++] = (int)(viewZ[pidx-1]*65536); // overflow if z>32767!
		} // for

		// white light (lamp), no reflection material
		if (currObj.name == "__lamp") {
			// Ambient 1<<16 with no diffuse or specular passes the texel colour through unchanged.
			ambR = 1<<16; ambG = 1<<16; ambB = 1<<16;
			specB = 0; specG = 0; specR = 0;
			difB  = 0; difG  = 0; difR  = 0;

		} else {
			// ambient light 
			ambR = ((lightObj.CA >> 16)&0xFF)*((currObj.CA >> 16)&0xFF);
			ambG = ((lightObj.CA >> 8 )&0xFF)*((currObj.CA >> 8 )&0xFF);
			ambB = ((lightObj.CA      )&0xFF)*((currObj.CA      )&0xFF);

			// diffuse light stuff
			difR = ((lightObj.CD >> 16)&0xFF)*((currObj.CD >> 16)&0xFF);
			difG = ((lightObj.CD >> 8 )&0xFF)*((currObj.CD >> 8 )&0xFF);
			difB = ((lightObj.CD      )&0xFF)*((currObj.CD      )&0xFF);

			// specular light stuff
			specR = ((lightObj.CS >> 16)&0xFF)*((currObj.CS >> 16)&0xFF);
			specG = ((lightObj.CS >> 8 )&0xFF)*((currObj.CS >> 8 )&0xFF);
			specB = ((lightObj.CS      )&0xFF)*((currObj.CS      )&0xFF);
		}

		specExp = currObj.SE;

		// direction from object center to eye (eye at origin)
		ox = -currObj.MX[3];
		oy = -currObj.MX[7];
		oz = -currObj.MX[11];

		invLen = 1/Math.sqrt(ox*ox+oy*oy+oz*oz);
		vx = ox*invLen;
		vy = oy*invLen;
		vz = oz*invLen;

		// direction from object center to light
		ox = lightObj.MX[3]-currObj.MX[3];
		oy = lightObj.MX[7]-currObj.MX[7];
		oz = lightObj.MX[11]-currObj.MX[11];
		lightDist = Math.sqrt(ox*ox+oy*oy+oz*oz);

		invLen = 1/lightDist;
		lx = ox*invLen;
		ly = oy*invLen;
		lz = oz*invLen;

		// light attenuation: constant, linear and quadratic coefficient
		int nlCoeff0 = lightObj.SE>>16&0xFF;
		int nlCoeff1 = lightObj.SE>>8 &0xFF;
		int nlCoeff2 = lightObj.SE    &0xFF;

		// With coefficients 4, 0, 0, onf is 1 at any distance. Nonzero linear or quadratic terms
		// dim the object as the light moves away.
		onf = 4.0/(nlCoeff0
				+ (lightDist/100)*(nlCoeff1
						+ (lightDist/100)*(nlCoeff2)));

		diffScale = DIFF_SCALE*onf;
		specScale = SPEC_SCALE*onf;

		// half vector between object to eye and light direction
		hx = lx+vx;
		hy = ly+vy;
		hz = lz+vz;
		invLen = 1/Math.sqrt(hx*hx+hy*hy+hz*hz);
		hnx = hx*invLen;
		hny = hy*invLen;
		hnz = hz*invLen;

		//current texture
		byte [] tr = currObj.texture.r, tg = currObj.texture.g,
				tb = currObj.texture.b, ta = currObj.texture.a;
		int ttw = currObj.texture.width;
		final int cTex = tr.length;

		// face list stuff
		int faceIdx = 0;

		for (polyIdx=0; polyIdx<currObj.nP; polyIdx++, faceIdx++) { //for each polygon

			startidx = faceIdx;
			// Skip the first NS entries, then stop on the first negative entry. faceIdx is left on
			// the terminator, and the outer loop steps past it.
			for (faceIdx += NS; currObj.py[faceIdx]>=0; faceIdx++)
				;

			int v0 = currObj.py[startidx], 
					v1 = currObj.py[startidx + 1], 
					v2 = currObj.py[startidx + 2];
			if (currObj.flat) {
				double dy1 = viewY[v2] - viewY[v0],
						dz1 = viewZ[v1] - viewZ[v0],
						dz2 = viewZ[v2] - viewZ[v0],
						dy2 = viewY[v1] - viewY[v0],
						dx1 = viewX[v1] - viewX[v0],
						dx2 = viewX[v2] - viewX[v0];
				// The cross product of two edges gives the face normal. Facing is its sign against
				// the vector to the first vertex, which holds under perspective.
				double cx = dy1 * dz1 - dz2 * dy2,
						cy = dz2 * dx1 - dx2 * dz1,
						cz = dx2 * dy2 - dy1 * dx1;
				// check if polygon is rightface with view vector (perspective only)
				rightface = (cx * viewX[v0] 
						+ cy * viewY[v0]
								+ cz * viewZ[v0]) > 0;

				var n = 1 / Math.sqrt(cx * cx + cy * cy + cz * cz);
				flatNX = cx * n;
				flatNY = cy * n;
				flatNZ = -cz * n;
			}
			else {
				rightface = ((screenX[v2] - screenX[v1]) * (screenY[v0] - screenY[v1])
						- (screenY[v2] - screenY[v1]) * (screenX[v0] - screenX[v1]) >= 0);
			}

			// terminator -3 draws both sides, -1 and -2 only one side
			if (currObj.py[faceIdx] == -3 || 
				(currObj.py[faceIdx] == -1 && rightface) ||	(currObj.py[faceIdx] == -2 && !rightface)) {	

				vcount = faceIdx - startidx;

				// Z-Clipping: calc clip-vertex array
				// loop through list of vertices
				r = 0;
				for (vnum=startidx; vnum<faceIdx; vnum++) {

					s = currObj.py[vnum];
					// Unclipped vertices keep their position within this polygon so they can reuse
					// their projected screen values. Intersection points get -1 and are projected
					// again below.
					clipSrc [r]     = r;  // index of original vertex
					clipX [r]       = viewX [s];
					clipY [r]       = viewY [s];
					clipZ [r]       = viewZ [s];
					// Back faces drawn two-sided get flipped normals so they are lit from the
					// visible side.
					clipNX[r]       = rightface? normalX[s]: -normalX[s];
					clipNY[r]       = rightface? normalY[s]: -normalY[s];
					clipNZ[r]       = rightface? normalZ[s]: -normalZ[s];
					clipU [r]       = currObj.ix[vnum];
					clipV [r++]     = currObj.iy[vnum];
				}

				// clipping!!
				// input and output alternate between the halves 0..19 and 20..39
				invnum = 0; outvnum = 20;

				if (useClip) {

					for (int which=0; which<6; which++) { // for each clipping plane

						r = outvnum;
						za = clipDistance(which, invnum+vcount-1);
						inside = (za <= 0);
						endidx = invnum+vcount;
						prev_vnum = endidx-1;

						// keep the vertices with distance <= 0 and insert the
						// intersection point where an edge crosses the plane
						for (vnum=invnum; vnum<endidx; vnum++) {
							entering = false;
							zb = za; prevInside = inside;
							za = clipDistance(which, vnum);
							inside = (za <= 0);
							if (prevInside || inside) {
								if (!prevInside || !inside) {
									// This is the fraction along the edge, from the previous
									// vertex, where the distance reaches zero. zb 2 and za -6 give
									// 0.25, and fx 16384 for the fixed-point texture coordinates.
									zres  = zb/(zb-za);
									fx = (int)(zres*65536);
									clipSrc [r] = -1;
									clipNX[r] = clipNX[prev_vnum] + (zres*(clipNX[vnum]-clipNX[prev_vnum]));
									clipNY[r] = clipNY[prev_vnum] + (zres*(clipNY[vnum]-clipNY[prev_vnum]));
									clipNZ[r] = clipNZ[prev_vnum] + (zres*(clipNZ[vnum]-clipNZ[prev_vnum]));
									clipX [r] = clipX [prev_vnum] + (zres*(clipX [vnum]-clipX [prev_vnum]));
									clipY [r] = clipY [prev_vnum] + (zres*(clipY [vnum]-clipY [prev_vnum]));
									clipZ [r] = clipZ [prev_vnum] + (zres*(clipZ [vnum]-clipZ [prev_vnum]));
									clipU [r] = clipU [prev_vnum] + (fx*(clipU[vnum]-clipU[prev_vnum])>>16);
									clipV [r] = clipV [prev_vnum] + (fx*(clipV[vnum]-clipV[prev_vnum])>>16);
									r++;
									entering = !prevInside && inside;
								}
								// On entering, the current vertex follows the new intersection
								// point. On leaving, only the intersection point is kept.
								if (prevInside && inside || entering) {
									clipNX[r] = clipNX[vnum];
									clipNY[r] = clipNY[vnum];
									clipNZ[r] = clipNZ[vnum];
									clipX [r] = clipX [vnum];
									clipY [r] = clipY [vnum];
									clipZ [r] = clipZ [vnum];
									clipU [r] = clipU [vnum];
									clipV [r] = clipV [vnum];
									clipSrc [r++] = clipSrc [vnum];
								}
							}
							prev_vnum = vnum;
						}
						// Each pass writes into the half it did not read. With six planes the last
						// pass writes 0..19, which is where the code below reads the result, so
						// the number of planes must stay even.
						if (invnum == 20) {
							vcount = r; outvnum = 20; invnum = 0;
						} else {
							vcount = r-20; outvnum = 0; invnum = 20;
						}
						if (vcount==0) break;
					} // for which
				} // useclip

				if (vcount==0) continue;

				// perspective divide everything
				maxy=-16777215; miny=16777215; miny_vnum=-1;
				for (vnum=0; vnum<vcount; vnum++) {
					if (clipSrc [vnum] < 0) {
						clipScreenX [vnum] = halfWidth  + (int)(clipX[vnum]*halfWidthD/clipZ[vnum]);
						clipScreenY [vnum] = halfHeight - (int)(clipY[vnum]*halfHeightD/clipZ[vnum]);
						clipScreenZ [vnum] = (int)(clipZ [vnum]*65536);
					} else {
						s = currObj.py[startidx + clipSrc [vnum]];
						clipScreenX [vnum] = screenX [s];
						clipScreenY [vnum] = screenY [s];
						clipScreenZ [vnum] = screenZ [s];
					}

					if (clipScreenY [vnum] < miny) {
						miny = clipScreenY [vnum]; miny_vnum = vnum;
					}

					if (clipScreenY [vnum] > maxy)
						maxy = clipScreenY [vnum];
				}

				// A polygon with no height after projection draws nothing.
				if (miny >= maxy) continue;

				// scanline algorithm: walk the left and the right edge down,
				// x follows a midpoint DDA, everything else is interpolated
				int left = miny_vnum, Lefty = miny_vnum, right = miny_vnum, Right = miny_vnum,
				leftZStep = 0, leftErrStep = 0, leftXStep = 0, leftInvDy = 0, leftZ = 0, leftErr = 0,
				rightZStep = 0, rightXStep = 0, rightErrStep = 0, rightInvDy = 0, rightZ = 0, rightErr = 0,
				rightVStep = 0, rightUStep = 0, leftVStep = 0, leftUStep = 0,
				rightV = 0, rightU = 0, leftV = 0, leftU = 0, rightX = 0, leftX = 0;
				double nzb = 0, nyb = 0, nxb = 0, nza = 0, nya = 0, nxa = 0,
				nzbStep = 0, nybStep = 0, nxbStep = 0, nzaStep = 0, nyaStep = 0, nxaStep = 0;
				if (currObj.flat) {
					nxb = flatNX; nxa = flatNX;
					nyb = flatNY; nya = flatNY;
					nzb = flatNZ; nza = flatNZ;
				}

				int row = miny*width;
				for (int y=miny; y<maxy; y++, row += width) {
					if (clipScreenY[Lefty] == y) {
						// Vertices on the same row are skipped so the edge never has zero height.
						// The walking direction depends on the winding, and the right edge walks
						// the opposite way.
						do {
							left = Lefty;
							Lefty = (Lefty + (rightface? vcount-1: 1)) % vcount;
						} while (clipScreenY [Lefty] == y);

						// edge height, then used as error term of the DDA
						leftErr = clipScreenY [Lefty] - clipScreenY [left];
						// A non-positive height means the walk has come round past the bottom
						// vertex, so the polygon is finished.
						if (leftErr <= 0) break;

						leftZ = clipScreenZ [left];

						if (leftErr != 0) {
							// The U and V steps are per-row 16.16 values: du 10 over dy 4 gives
							// 10*16384 = 163840, which is 2.5.
							leftInvDy = 65536/leftErr;
							leftXStep = (clipScreenX [Lefty] - clipScreenX [left])/leftErr;
							leftErrStep = 2*(clipScreenX [Lefty] - clipScreenX [left] - leftErr*leftXStep);
							leftZStep = (clipScreenZ [Lefty]-leftZ)/leftErr;
							if (leftErrStep < 0) leftErrStep = -leftErrStep;
						}

						leftX = clipScreenX [left];

						leftU = clipU [left]  << 16;
						leftV = clipV [left]  << 16;
						leftUStep = (clipU [Lefty] - clipU [left]) * leftInvDy;
						leftVStep = (clipV [Lefty] - clipV [left]) * leftInvDy;

						if (!currObj.flat) {
							var n = invTable[leftErr];
							nxa = clipNX[left];
							nya = clipNY[left];
							nza = clipNZ[left];
							nxaStep = (clipNX [Lefty] - nxa)*n;
							nyaStep = (clipNY [Lefty] - nya)*n;
							nzaStep = (clipNZ [Lefty] - nza)*n;
						}
					}

					if (clipScreenY [Right] == y) {
						do {
							right = Right;
							Right = (Right + (rightface? 1: vcount-1)) % vcount;
						} while (clipScreenY [Right] == y);

						// edge height, then used as error term of the DDA
						rightErr = clipScreenY [Right] - clipScreenY [right];
						if (rightErr <= 0) break;

						rightZ = clipScreenZ [right];

						if (rightErr != 0) {
							rightInvDy = 65536/rightErr;
							rightXStep = (clipScreenX [Right] - clipScreenX [right])/rightErr;
							rightErrStep = 2*(clipScreenX [Right] - clipScreenX [right] - rightErr*rightXStep);
							rightZStep = (clipScreenZ [Right]-rightZ)/rightErr;
							if (rightErrStep < 0) rightErrStep = -rightErrStep;
						}

						rightX = clipScreenX [right];

						rightU = clipU [right] << 16;
						rightV = clipV [right] << 16;
						rightUStep = (clipU [Right] - clipU [right]) * rightInvDy;
						rightVStep = (clipV [Right] - clipV [right]) * rightInvDy;
						if (!currObj.flat) {
							var n = invTable[rightErr];
							nxb = clipNX[right];
							nyb = clipNY[right];
							nzb = clipNZ[right];
							nxbStep = (clipNX[Right]-nxb)*n;
							nybStep = (clipNY[Right]-nyb)*n;
							nzbStep = (clipNZ[Right]-nzb)*n;
						}
					}

					if (leftX < rightX) {
						double invSpan = invTable[rightX - leftX];
						int u = leftU, v = leftV;
						// invDx is 2^14/dx, and each product is split into two 7-bit shifts so
						// that 16.16 deltas stay within int range. For u rising 10 texels over dx
						// 4: (655360>>7)*4096>>7 = 163840, which is 2.5 in 16.16.
						int invDx = 16384/(rightX - leftX);
						int du = (rightU - u >> 7)*invDx >> 7;
						int dv = (rightV - v >> 7)*invDx >> 7;
						double nx = nxa, dnx = (nxb - nx)*invSpan;
						double ny = nya, dny = (nyb - ny)*invSpan;
						double nz = nza, dnz = (nzb - nz)*invSpan;
						int z = leftZ;
						int dz = (rightZ - leftZ >> 7)*invDx >> 7;
						int pix = row + leftX;

						for (int x=leftX; x<rightX; x++) {
							if (z < depth[pix]) {
								int tp0 = (u>>16) + (v>>16)*ttw;

								// Texels with zero alpha, or outside the texture, leave colour and
								// depth untouched, so they are see-through and cannot be picked.
								if (tp0 >= 0 && tp0 < cTex && ta [tp0] != 0) {
									// The index 1024*|n|^2 selects 1/sqrt((k+1)/1025), so a unit
									// normal reads entry 1024, which is 1.0. Squared lengths must
									// stay below 1225/1024.
									double inv = invSqrtTable[(int)(1024*(nx*nx+ny*ny+nz*nz))];

									double diff = 2*inv*(lx*nx+ly*ny+lz*nz);
									double spec = inv*(hnx*nx+hny*ny+hnz*nz);

									int tdx=(int)(diff*diffScale);
									if (tdx < 0) tdx = 0; else if (tdx > 255) tdx = 255;

									// raise to the power 2^(6-specExp)
									switch (specExp) {
									// The cases fall through on purpose: 0 squares six times
									// (power 64) and 3 squares three times (power 8). Any other
									// value leaves spec at power 1.
									case 0: spec *= spec;
									case 1: spec *= spec;
									case 2: spec *= spec;
									case 3: spec *= spec;
									case 4: spec *= spec;
									case 5: spec *= spec;
										break;
									default:
										break;
									}

									int tdy=(int)(spec*specScale);
									if (tdy < 0) tdy = 0; else if (tdy > 255) tdy = 255;

									// Each channel ends up in its own byte. Ambient products reach
									// 255*255, so red lands in bits 16..23 unshifted, green is
									// shifted by 8 and blue by 16. With the lamp's 1<<16, texel
									// 200 gives exactly 200<<16 in red.
									int dr = ((tr [tp0]&0xFF)*ambR)+(difR*tdx)+(specR*tdy);
									if (dr > 0x00FF0000) dr = 0x00ff0000;

									int dg = ((tg [tp0]&0xFF)*ambG)+(difG*tdx)+(specG*tdy) >> 8;
									if (dg > 0x0000FF00) dg = 0x0000ff00;

									int db = ((tb [tp0]&0xFF)*ambB)+(difB*tdx)+(specB*tdy) >> 16;
									if (db > 0x000000FF) db =  0x000000ff;

									screen [pix] = 0xFF000000 | dr & 0xFF0000 | dg & 0xFF00 | db ;  
									depth [pix] = z;

									// The depth test has already passed here, so the nearest
									// opaque pixel under the mouse is the one recorded last.
									if (x == mX && y == mY && z < mZ) {
										currentObject = currObj;
										currentPoly = polyIdx;
										tX = u>>16;
										tY = v>>16;
									}
								}
							}
							pix++; u+=du; v+=dv; z+=dz;
							nx += dnx; ny += dny; nz += dnz;
						} //for loop
					} // if xright > xleft

					// Midpoint DDA: leftErr starts at the edge height and drops each row by twice
					// the remainder of dx/dy. When it goes negative, x moves one extra pixel. For
					// dx 7 and dy 3: step 2, errStep 2, err runs 3, 1, -1, then an extra step and
					// err 5.
					leftX += leftXStep; leftErr -= leftErrStep;
					if (leftErr < 0) {
						leftX += (clipScreenX [Lefty] < clipScreenX [left]? -1: +1);
						leftErr += 2*(clipScreenY [Lefty] - clipScreenY [left]);
					}

					rightX += rightXStep; rightErr -= rightErrStep;
					if (rightErr < 0) {
						rightX += (clipScreenX [Right] < clipScreenX [right]? -1: +1);
						rightErr += 2*(clipScreenY [Right] - clipScreenY [right]);
					}

					leftU	+= leftUStep;
					leftV	+= leftVStep;
					rightU	+= rightUStep;
					rightV	+= rightVStep;
					leftZ	+= leftZStep;
					rightZ	+= rightZStep;

					// For flat objects these steps stay zero, so the face normal is used across
					// the whole polygon.
					nxa		+= nxaStep;
					nya		+= nyaStep;
					nza		+= nzaStep;
					nxb		+= nxbStep;
					nyb		+= nybStep;
					nzb		+= nzbStep;
				}
			} //rightface
		} // for each polygon

	}

}
