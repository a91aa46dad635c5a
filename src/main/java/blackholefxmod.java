/*
 * Warps the start picture, as a textured 41 by 41 vertex grid, in front of the end picture, which
 * init hands to the renderer as a fixed background. init builds the grid, its texture coordinates,
 * the texture, the scene, and a frame Image over the pixel array returned by the first renderScene
 * call, and keeps an untouched copy of the vertices in basePoints. Each render call restores the
 * vertices from that copy, bends them for the given time, renders, and waits on the MediaTracker
 * for the frame image to rebuild before returning it. setData and then init must run before any
 * render call.
 */
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

/** 
 * a singularity tilts the start picture during the first 30% of the time,
 * then swirls it into the centre, revealing the end picture behind it
 */
class blackholefxmod extends fxmod {

    private MediaTracker tracker;
    private Image frameImage;
    private int[] renderedPixels;
    private int[] texturePixels;
    /**
     * Unmodified vertex coordinates, three doubles per vertex at index 3*(j+i*(gridSize+1)),
     * copied back before every frame so per-frame changes never pile up.
     */
    private double[] basePoints;
    private o3dt texture;
    private o3do object;
    private o3do spare;
    private o3ds scene;
    private o3dr renderer;
    private int gridSize;

    public void init() {
	renderer = new o3dr(width,height,0,0xffffff,100);
	// construct and set up object to represent picture to warp
	gridSize = 40;
	double wd2 = width/2.0;
	double hd2 = height/2.0;

	// points on grid
	basePoints = new double[3*(gridSize+1)*(gridSize+1)];
	double[] p = new double[3*(gridSize+1)*(gridSize+1)];
	// Columns step by width/gridSize from two units left of the left edge, and rows run downward
	// because ys is negative; for height 200 they go from y=101 to y=-99.
	double x = -wd2-2;
	double xs = 2*wd2/gridSize;
	double y = hd2+1;
	double ys = -2*hd2/gridSize;
	for (int i=0;i<=gridSize;i++) {
	    for (int j=0;j<=gridSize;j++) {
		p[3*(j+i*(gridSize+1))+0] = x;
		p[3*(j+i*(gridSize+1))+1] = y;
		p[3*(j+i*(gridSize+1))+2] = 0;
		x+=xs;
	    }
	    x = -wd2-2;
	    y+=ys;
	}

	// polygons on grid (simple grid!)
	short[] poly = new short[5*gridSize*gridSize];
	short[] imagex = new short[5*gridSize*gridSize];
	short[] imagey = new short[5*gridSize*gridSize];

	int pc = 0;
	// Texture coordinates step by (width-1)/gridSize so the last column lands on the last pixel;
	// for width 320, xt is 7.975 and j=40 gives 319.
	double xt = (width-1)/(double)(gridSize);
	double yt = (height-1)/(double)(gridSize);
	for (int i=0;i<gridSize;i++) {
	    for (int j=0;j<gridSize;j++) {
		// Each cell becomes one quad of four vertex indices plus a rendermode entry, five shorts
		// per polygon, 1600 polygons for a grid of 40.
		poly[5*pc+0] = (short)(j + i*(gridSize+1));
		poly[5*pc+1] = (short)(j+1 + i*(gridSize+1));
		poly[5*pc+2] = (short)(j+1 + (gridSize+1) + i*(gridSize+1));
		poly[5*pc+3] = (short)(j + (gridSize+1) + i*(gridSize+1));
		poly[5*pc+4] = -3; // rendermode
		imagex[5*pc+0] = (short)(j*xt);
		imagex[5*pc+1] = (short)((j+1)*xt);
		imagex[5*pc+2] = (short)((j+1)*xt);
		imagex[5*pc+3] = (short)(j*xt);
		imagey[5*pc+0] = (short)(i*yt);
		imagey[5*pc+1] = (short)(i*yt);
		imagey[5*pc+2] = (short)((i+1)*yt);
		imagey[5*pc+3] = (short)((i+1)*yt);
		pc++;
	    }
	}

	// grab pixels for underlying image
	renderedPixels = new int[width*height];
	texturePixels = new int[width*height];
	PixelGrabber pg = new PixelGrabber(endImage, 0, 0, width, height, 
					    texturePixels, 0, width);
	try{pg.grabPixels();}catch(Exception e){}
	renderer.setBGImage(texturePixels);

	// grab pixels for warping picture
	texturePixels = new int[width*height];
	pg = new PixelGrabber(startImage, 0, 0, width, height, 
					    texturePixels, 0, width);
	try{pg.grabPixels();}catch(Exception e){}

	// create and setup object, texture, and scene
	texture = new o3dt("olle");
	texture.setTexture(texturePixels,width,height);

	object = new o3do("hej",false); 
	object.setPoints(p);
	object.setPoly(poly);
	object.setImagePoly(imagex,imagey);
	object.setTexture(texture);

	scene = new o3ds();
	scene.addObject(object,0,0,100);

	// Copied only after setPoints, so basePoints holds the flat grid.
	System.arraycopy(p,0,basePoints,0,p.length);

	scene.setLight(0,0,0,0xffffff,0xffffff,0xffffff,0x7f0000);
	renderedPixels = renderer.renderScene(scene);
	frameImage =  parent.createImage(new MemoryImageSource(
						width,height,renderedPixels,0,
								      width));
	tracker = new MediaTracker(parent);
	tracker.addImage(frameImage,0);
    }
    
    public Image render(double time) {
	boolean first = false;
	if (time < 0.3) {
	    first = true;
	}
	System.arraycopy(basePoints,0,object.p,0,basePoints.length);
	if (first) {
	    // The angle 10*time*PI/9 grows to PI/3 at time 0.3, the same fixed angle used after that,
	    // so the tilt has no jump.
	    object.rotN(1,0,0,10*time*Math.PI/3/3,false,false);
	} else {
	    object.rotN(1,0,0,Math.PI/3,false,false);
	    // Rescales the remaining time so 0.3 maps to 0 and 1 maps to 1.
	    time = (time - 0.3) * 10/7.0;

	    // time^215, pushes the whole picture far away at the very end
	    double t3 = time * time * time;
	    double t6 = t3 * t3;
	    double t12 = t6 * t6;
	    double t24 = t12 * t12;
	    double t48 = t24 * t24;
	    double t96 = t48 * t48;
	    double nt = t96 * t96 *
		(time * time * time * time * time * time * time * time * 
		 time * time * time * time * time * time * time * time * 
		 time * time * time * time * time * time * time);
	    
	    
	    for (int i=0;i<=gridSize;i++) {
		for (int j=0;j<=gridSize;j++) {
		    double xx = Math.abs(j - gridSize/2.0);
		    double yy = Math.abs(i - gridSize/2.0);
		    xx = xx*xx;
		    yy = yy*yy;
		    // keep the centre point away from a division by zero
		    if ((xx+yy)<0.1) {xx=0.316;yy=0.316;}
		    // m is the inverse distance, in grid cells, from the grid centre; a corner vertex is
		    // about 28.3 cells away, giving m about 0.035, while the substituted centre values
		    // give m about 1.26.
		    double m = 1/Math.sqrt((xx+yy));
		    // Depth grows with time divided by the squared distance, so inner vertices sink first,
		    // plus 450000*nt, which stays near zero until time is close to 1.
		    object.p[2+3*(j+i*(gridSize+1))] = 9000*(time*m*m+50*nt);
		    
		    // The angle grows with time and m, sped up by the 5*time^4 term, so inner vertices
		    // turn faster; it is applied to the base coordinates, and the (1-time) factor shrinks
		    // every vertex onto the centre at time 1.
		    double x = Math.cos(time*30*m*(1+5*time*time*time*time));
		    double y = Math.sin(time*30*m*(1+5*time*time*time*time));
		    double u = x*basePoints[0+3*(j+i*(gridSize+1))]-
			y*basePoints[1+3*(j+i*(gridSize+1))];
		    double v = y*basePoints[0+3*(j+i*(gridSize+1))]+
			x*basePoints[1+3*(j+i*(gridSize+1))];
		    object.p[0+3*(j+i*(gridSize+1))] = u*(1-time);
		    object.p[1+3*(j+i*(gridSize+1))] = v*(1-time);
		}
	    }
	}
	renderedPixels = renderer.renderScene(scene);
	// Flushing makes the image reload from its MemoryImageSource, and waitForID blocks until that
	// reload finishes.
	frameImage.flush();
	try {tracker.waitForID(0);} catch(InterruptedException ie){}
	// rotN is called again with the same angle negated.
	if (first) {
	    object.rotN(1,0,0,-10*time*Math.PI/3/3,false,false);
	} else {
	    object.rotN(1,0,0,-Math.PI/3,false,false);
	}
	return frameImage;
    }
}
