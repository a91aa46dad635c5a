/*
 * Draws a rippling surface: a flat grid mesh textured with the end image sits over the start image
 * as background, and each frame lowers its vertices' z by a sum of Gaussian bumps whose centers
 * travel toward fixed targets. init builds the mesh, texture and scene and saves the flat
 * positions; render restores them, adds heights, rebuilds normals through createLightNormals and
 * normalize, and renders again, so init must run first.
 */
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.Vector;

// Liquid Effect
class liquidfxmod extends fxmod
{
	private Image image;
	private MediaTracker tracker;
	private int[] pixels;
	private double[] basePoints;
	private o3do mesh;
	private o3ds scene;
	private o3dp renderer;
	private double phase;
	private int grid, // grid size ((grid+1)^2 vertices)
		waveCount;
	private double[] targetX, targetY;
	private double[] originX, originY;
	private double[] amplitude, decay;
	
	public void init()
	{
		phase = Math.random();
		grid = 32;
		waveCount = 28;
		decay = new double[waveCount];
		amplitude = new double[waveCount];
		originX = new double[waveCount];
		originY = new double[waveCount];
		
		// ripple targets
		targetX = new double[]{
			-3,3,3,-3,
			0,7,0,-7,
			-5,5,5,-5,
			-9,9,9,-9,
			-4,4,4,-4,
			0,11,0,-11,
			-17,17,-17,17
		};
		
		targetY = new double[]{
			-3,-3,3,3,
			7,0,-7,0,
			-5,-5,5,5,
			4,4,-4,-4,
			9,9,-9,-9,
			11,0,-11,0,
			-17,-17,17,17
		};
		
		// For each target/ripple
		for(int count = 0; count < waveCount; count++)
		{
			targetX[count] += grid/2;   // center
			targetY[count] += grid/2;   // center
			// Dividing by grid squared keeps falloff in grid cells; at a mid random value, 40/1024
			// is about 0.039, so a bump halves about 4.2 cells from its center.
			decay[count] = (20+40*Math.random())/(grid)/(grid);     // [0.02,0.06]
			amplitude[count] = 2.5;
			double dir = Math.random();
			// Origins lie on a circle of radius grid/sqrt(2)+grid/3, about 33.3 cells around the
			// grid center, outside the grid; ripple 0 instead starts on its target.
			originX[count] = grid/2 + (grid/Math.sqrt(2)+grid/3.0+0*grid/5.0*Math.random())*Math.cos(2*Math.PI*dir);
			originY[count] = grid/2 + (grid/Math.sqrt(2)+grid/3.0+0*grid/5.0*Math.random())*Math.sin(2*Math.PI*dir);
			if(count == 0)
			{ originX[count] = targetX[count]; originY[count] = targetY[count]; }
		}
		
		// Initialize renderer
		renderer = new o3dp(width, height, 0xff000000, 0xffff00, 400);
		renderer.bClip = 400;
		
		// Construct mesh
		double w = width/2.0, h = height/2.0;
		basePoints = new double[3*(grid+1)*(grid+1)];
		double[] positions = new double[3*(grid+1)*(grid+1)];
		// The mesh
		double x = -w-1, iox = 2.0*w/grid, y = h+1, ioy = -2.0*h/grid;
		// Vertex at row i, column k is stored at index k+i*(grid+1), with rows running downward
		// from y=h+1.
		for(int i = 0; i <= grid; i++)
		{
			for(int k = 0; k <= grid; k++)
			{
				positions[3*(k+i*(grid+1))] = x;
				positions[3*(k+i*(grid+1))+1] = y;
				positions[3*(k+i*(grid+1))+2] = 0;
				x += iox;
			}
			x = -w-1;
			y += ioy;
		}
		// The mesh polies and their texture coordinates
		short[] imagex = new short[grid*grid*5], imagey = new short[grid*grid*5];
		short[] polies = new short[grid*grid*5];
		int un = 0;
		double iox2 = (width-1)/(double)grid, ioy2 = (height-1)/(double)grid;
		for(int i = 0; i < grid; i++)
		{
			for(int k = 0; k < grid; k++)
			{
				// Each quad takes five entries, four corner indices then a -1 terminator, the
				// layout createLightNormals walks; corners map to texture pixels 0..width-1 and
				// 0..height-1.
				polies[un] = (short)(k+i*(grid+1));
				polies[un+1] = (short)(k+1+i*(grid+1));
				polies[un+2] = (short)(k+1+(grid+1)+i*(grid+1));
				polies[un+3] = (short)(k+(grid+1)+i*(grid+1));
				polies[un+4] = (short)-1;
				imagex[un] = (short)(k*iox2);
				imagex[un+1] = (short)((k+1)*iox2);
				imagex[un+2] = (short)((k+1)*iox2);
				imagex[un+3] = (short)(k*iox2);
				imagey[un] = (short)(i*ioy2);
				imagey[un+1] = (short)(i*ioy2);
				imagey[un+2] = (short)((i+1)*ioy2);
				imagey[un+3] = (short)((i+1)*ioy2);
				un += 5;
			}
		}
		
		// set temp background
		pixels = new int[width*height];
		int[] bg = new int[width*height];
		PixelGrabber pgt = new PixelGrabber(startImage, 0, 0, width, height, bg, 0, width);
		try { pgt.grabPixels(); } catch(Exception e) { }
		renderer.setBGImage(bg);
		
		// create texture
		int[] tex = new int[width*height];
		PixelGrabber pg = new PixelGrabber(endImage, 0, 0, width, height, tex, 0, width);
		try { pg.grabPixels(); } catch(Exception e) { }
		o3dt texture = new o3dt("tex");
		texture.setTexture(tex, width, height);
		
		// Calculate vertex normals
		double[] normals = createLightNormals(positions, polies);
		normals = normalize(normals);
		
		// create object
		mesh = new o3do("hejd\u00e5", false, 0xffffff, 0xffffff,
			0xffffff, 2);
		mesh.setPoints(positions);
		mesh.setNormals(normals);
			  
		mesh.setPoly(polies);
		mesh.setImagePoly(imagex, imagey);
		mesh.setTexture(texture);
		
		// create scene
		scene = new o3ds();
		scene.setLight(400, 0, 0, 0xffffff, 0, 0xbfbfbf, 0x1f1f00);
		scene.addObject(mesh, 0, 0, 800);
		
		// Render scene
		System.arraycopy(positions, 0, basePoints, 0, positions.length);
		pixels = renderer.renderScene(scene);
		image = parent.createImage(new MemoryImageSource(width, height, pixels, 0, width));
		tracker = new MediaTracker(parent);
		tracker.addImage(image, 0);
		
		System.out.println("at least it made init");
	}
	
	public Image render(double time)
	{
		try {
		double time2 = time*time;
		double time3 = time2*time;
		double time4 = time2*time2;
		
		// change lightsource intensity
		int l = (int)((1-time4)*175);
		scene.setLight(400, 0, 200, 0xffffff, 0, l<<16|l<<8|l, 0x02000);
		
		double[] n = new double[waveCount];
		double[] nx = new double[waveCount], ny = new double[waveCount];
		
		// calculate each ripple center
		for(int i = 0; i < waveCount; i++)
		{
			// Progress of ripple i stays 0 until time^2 passes (i-1)/31.5, then reaches 1 after a
			// further 4/30.5 of time^2; ripple 0 moves from the start, ripple 27 starts near time
			// 0.91.
			n[i] = Math.min(Math.max(time2-(i-1.0)/(waveCount+4-.5), 0)/4*(waveCount+3-.5), 1);
			// The center heads for its target plus a circling offset of radius 10*(1-time^2),
			// which shrinks to zero so it lands exactly on target at time 1.
			nx[i] = originX[i]+n[i]*(targetX[i]+10*(1-time2)*Math.cos(2*(time2+phase)*Math.PI)-originX[i]);
			ny[i] = originY[i]+n[i]*(targetY[i]+10*(1-time2)*Math.sin(2*(time2+phase)*Math.PI)-originY[i]);
		}
		
		// calculate heightmap
		int u;
		int un = 0;
		System.arraycopy(basePoints, 0, mesh.p, 0, basePoints.length);
		double[] intermediary = new double[waveCount];
		for(int i = 0; i <= grid; i++)
		{
			for(int k = 0; k <= grid; k++)
			{
				double sum = 0;
				for(u = 0; u < waveCount; u++)
				{
					// Each ripple contributes a base of 18/28, so inactive ripples still sum to a
					// flat 18; active ones add a bump of height amplitude at their center.
					if(n[u] == 0) intermediary[u] = 18.0/waveCount;
					else
						intermediary[u] = amplitude[u]*Math.exp(-decay[u]*((k-nx[u])*(k-nx[u])+(i-ny[u])*(i-ny[u])))+18.0/waveCount;
					// Once ripple 20 is active, the already summed bumps of ripples 8 to 11 are
					// swapped for copies centered on their targets pushed outward from the grid
					// center by n[20]; nx[20] and ny[20] serve as scratch for those centers.
					if(u == 20 && n[20] > 0)
					{
						for(int j = 8; j < 12; j++)
						{
							sum -= intermediary[j];
							nx[u] = targetX[j]+n[u]*(targetX[j]-grid/2)+10*(1-time2)*Math.cos(2*(time2+phase)*Math.PI);
							ny[u] = targetY[j]+n[u]*(targetY[j]-grid/2)+10*(1-time2)*Math.sin(2*(time2+phase)*Math.PI);
							sum += amplitude[j]*Math.exp(-decay[j]*((k-nx[u])*(k-nx[u])+(i-ny[u])*(i-ny[u])))+18.0/waveCount;
						}
					}
					sum += intermediary[u];
				}
				// With the flat sum of 18, h is 360 at time 0; any h above 400 is pulled toward
				// 400 by time^3, landing exactly on 400 at time 1.
				double h = 20*sum+40*time4;
				if(h > 400) h += time3*(400-h);
				mesh.p[2+3*(k+i*(grid+1))] -= h;
			}
		}
		
		mesh.n = createLightNormals(mesh.p, mesh.py);
		mesh.n = normalize(mesh.n);
		
		pixels = renderer.renderScene(scene);
		image.flush();
		try { tracker.waitForID(0); } catch(InterruptedException e) { }
		return image;
		} catch(Exception e) { System.out.println(e); return image; }
	}
	
	/**
	 * Gives each vertex an unnormalized normal by summing, over every face holding it, the cross
	 * product of the edges to the next two vertices in face order, so larger faces weigh more.
	 * poly must hold at least one face, each ended by -1, since faceList[0] is written
	 * unconditionally; vertices in no face keep a zero normal.
	 */
	public double[] createLightNormals(double[] points, short[] poly)
	{
		// create polylist for each point
		Vector[] faceLists = new Vector[points.length/3];
		int faces = 0, u;
		for(u = 0; u < poly.length; u++)
		{
			if(poly[u] > -1)
			{
				if(faceLists[poly[u]] == null)
					faceLists[poly[u]] = new Vector();
				faceLists[poly[u]].addElement(new Integer(faces));
			}
			else faces++;
		}
		
		// create facelist (first vertex index for each face)
		short[] faceList = new short[faces];
		faceList[0] = 0;
		int f = 1;
		// Stopping two short of the end skips the final terminator, so no start index is written
		// past the last face.
		for(u = 0; u < poly.length-2; u++)
			if(poly[u] < 0)
			{
				faceList[f] = (short)(u+1);
				f++;
			}
		
		// for each point
		double[] normals = new double[points.length];
		for(u = 0; u < points.length/3; u++)
		{
			double sum1 = 0, sum2 = 0, sum3 = 0;
			if(faceLists[u] == null) continue;
			// for each face
			for(int j = 0; j < faceLists[u].size(); j++)
			{
				int en = faceList[((Integer)faceLists[u].elementAt(j)).intValue()];
				// find the vertices following u in the face
				short ex = 0, ey = 0, ez = 0;
				// If u is the face's last vertex, the next two wrap to the first two; if it is
				// second to last, only the second wraps.
				for(int w = en; poly[w] > -1; w++)
					if(poly[w] == u)
					{
						ex = poly[w];
						if(poly[w+1] < 0)
						{
							ey = poly[en];
							ez = poly[en+1];
						}
						else
							if(poly[w+2] < 0)
							{
								ey = poly[w+1];
								ez = poly[en];
							}
							else
							{
								ey = poly[w+1];
								ez = poly[w+2];
							}
					}
				
				// construct the two edge-vectors of the triangle
				double ax = points[ez*3]-points[ex*3];
				double ay = points[ez*3+1]-points[ex*3+1];
				double az = points[ez*3+2]-points[ex*3+2];
				double bx = points[ey*3]-points[ex*3];
				double by = points[ey*3+1]-points[ex*3+1];
				double bz = points[ey*3+2]-points[ex*3+2];
				
				// Subtracting a×b, with a toward ez and b toward ey, adds (ey-ex)×(ez-ex).
				sum1 -= (ay*bz-az*by);
				sum2 -= (az*bx-ax*bz);
				sum3 -= (ax*by-ay*bx);
			}
			
			// store accumulated normal
			normals[u*3] = sum1; normals[u*3+1] = sum2; normals[u*3+2] = sum3;
		}
		
		return normals;
	}
	
	/**
	 * Works in place and returns the same array; a zero vector becomes NaN from 0/0.
	 */
	public double[] normalize(double[] p)
	{ // divide vector with its length (normalize)
		for(int i = 0; i < p.length/3; i++)
		{
			double q1 = p[i*3]/Math.sqrt(p[i*3]*p[i*3]+p[i*3+1]*p[i*3+1]+p[i*3+2]*p[i*3+2]);
			double q2 = p[i*3+1]/Math.sqrt(p[i*3]*p[i*3]+p[i*3+1]*p[i*3+1]+p[i*3+2]*p[i*3+2]);
			double q3 = p[i*3+2]/Math.sqrt(p[i*3]*p[i*3]+p[i*3+1]*p[i*3+1]+p[i*3+2]*p[i*3+2]);
			p[i*3] = q1; p[i*3+1] = q2; p[i*3+2] = q3;
		}
		return p;
	}
}
