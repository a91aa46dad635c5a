/*
 * Paints the end picture over the start picture with a soft square brush whose path init picks at
 * random from five patterns. Each render call moves the brush along its path for the given time,
 * stamps it into a per-pixel reveal mask that only grows, and blends start and end pixels by that
 * mask into the array behind the frame image. From endTime on, the last result is faded toward the
 * end picture instead. setData and init must run before render.
 */
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

/**
 * draws a picture into the other with some nice brushes
 */
class brushfxmod extends fxmod {

    private MediaTracker tracker;
    private Image frameImage;
    private int[] outPixels;
    private int[] prevPixels;
    /**
     * Per-pixel weight of the end picture, from 0 to 128.
     */
    private int[] reveal;
    private int[] startPixels;
    private int[] endPixels;
    private int[] brush;
    private int brushSize;
    private int brushX,brushY;
    private double startTime,span,endTime;
    private double freqA,freqB,progressA,progressB;
    private double threshold1,threshold2,threshold3,threshold4;
    /**
     * Random value in [0,1) that selects one of modeA to modeE in init, each with probability 0.2.
     */
    private double choice;
    private boolean modeA,modeB,modeC,modeD,modeE;

    public Image render(double time) {
	int r,g,b,r2,g2,b2;
	int alpha;

	// A render at time 0 clears the mask, so a replay starts again from the start picture.
	if (time == 0) {
	    for (int i=0;i<width*height;i++) {
		reveal[i]=0;
	    }
	}

	if (time < endTime) {
	    if (modeA) {
		// progressA ramps to 1 over the first startTime while progressB covers the span up to
		// endTime; in mode A the brush walks left to right while abs(sin(4*PI*progressB)) sweeps
		// it four times over the height.
		progressA = Math.min(time/startTime,1); 
		progressB = Math.min(Math.max((time-startTime)/span,0),1); 
		brushX = (int)((width-brushSize/4)*progressB-brushSize/4);
		brushY = (int)(brushSize/2*progressA+
				Math.abs(height*Math.sin(4*Math.PI*progressB))-brushSize);
	    }		
	    // Modes B and C are mode A with the axes swapped; C measures its sweep from the right
	    // edge.
	    if (modeB) {
		progressA = Math.min(time/startTime,1); 
		progressB = Math.min(Math.max((time-startTime)/span,0),1); 
		brushX = (int)(brushSize/2*progressA +Math.abs(width*Math.sin(4*Math.PI*progressB))-brushSize);
		brushY = (int)((height-brushSize/4)*progressB-brushSize/4);
	    }		
	    if (modeC) {
		progressA = Math.min(time/startTime,1); 
		progressB = Math.min(Math.max((time-startTime)/span,0),1); 
		brushX = (int)(-brushSize/2*progressA +width-Math.abs(width*Math.sin(4*Math.PI*progressB)));
		brushY = (int)((height-brushSize/4)*progressB-brushSize/4);
	    }		
	    if (modeD) {
		// Outward spiral from the centre with radius 2*width*time*10/24 at angle time*freqA*PI; at
		// time 0.4 the x radius is a third of the width.
		brushX = (int)(2*width*time*10/24.0*Math.cos(time*freqA*Math.PI)+(width-brushSize)/2);
		brushY = (int)(2*height*time*10/24.0*Math.sin(time*freqA*Math.PI)+(height-brushSize)/2);
	    }
	    if (modeE) {
		// Inward spiral whose radius width*(1-time*1.25) reaches zero at time 0.8, equal to
		// endTime; its y radius is halved.
		brushX = (int)((width-width*time*10/8.0)*Math.cos(time*freqB*Math.PI)+(width-brushSize)/2);
		brushY = (int)((height-height*time*10/8.0)/2*Math.sin(time*freqB*Math.PI)+(height-brushSize)/2);
	    }
	  		
	    drawBrush(brushX,brushY);
	    
	    for (int i=0;i<width*height;i++) {
		r = (startPixels[i] & 0xff0000) >> 16;
		g = (startPixels[i] & 0xff00) >> 8;
		b = (startPixels[i] & 0xff);
		r2 = (endPixels[i] & 0xff0000) >> 16;
		g2 = (endPixels[i] & 0xff00) >> 8;
		b2 = (endPixels[i] & 0xff);
		alpha = reveal[i];
		
		// average color of with alpha 7 bits fixedpoint
		r = ((r*(128-alpha)+r2*(alpha)) >> 7);
		g = ((g*(128-alpha)+g2*(alpha)) >> 7);
		b = ((b*(128-alpha)+b2*(alpha)) >> 7);
		outPixels[i] = 0xff000000 | (r<<16) | (g<<8) | b;
	    }
	}
	// prevPixels becomes the same array as outPixels, so the fade below blends the previous
	// frame's result further toward the end picture.
	prevPixels = outPixels;
	if (time>=endTime) {
	    for (int i=0;i<width*height;i++) {
		r = (prevPixels[i] & 0xff0000) >> 16;
		g = (prevPixels[i] & 0xff00) >> 8;
		b = (prevPixels[i] & 0xff);
		r2 = (endPixels[i] & 0xff0000) >> 16;
		g2 = (endPixels[i] & 0xff00) >> 8;
		b2 = (endPixels[i] & 0xff);
		// alpha rises from 0 at endTime to 128 at endTime+0.2, so a render at time 1 yields the
		// end picture exactly.
		alpha = (int)(128*Math.min(Math.max(time-endTime,0)*5,1));
		// average color of with alpha 7 bits fixedpoint
		r = ((r*(128-alpha)+r2*(alpha)) >> 7);
		g = ((g*(128-alpha)+g2*(alpha)) >> 7);
		b = ((b*(128-alpha)+b2*(alpha)) >> 7);
		outPixels[i] = 0xff000000 | (r<<16) | (g<<8) | b;
	    }
	}
	frameImage.flush();
	try {tracker.waitForID(0);} catch(InterruptedException ie){}
	return frameImage;
    }

    public void drawBrush(int x,int y) {
	for (int i=0;i<brushSize;i++) {
	    for (int j=0;j<brushSize;j++) {
		// Brush pixels outside the picture are skipped, and max keeps any stronger earlier stroke.
		if ((x+i)>=0 && (y+j)>=0 && (x+i)<(width) && (y+j)<(height)) {
		    reveal[(x+i)+(y+j)*width] = 
			Math.max(reveal[(x+i)+(y+j)*width],brush[i+j*brushSize]);
		}
	    }
	}
    }
    
    public void init() {
	
	threshold1 = 0.2;
	threshold2 = 0.4;
	threshold3 = 0.6;
	threshold4 = 0.8;
	
	choice = Math.random();
	freqA = 8.75; 
	freqB = 6.25; 
	startTime = 0.01;
	endTime = 0.8;
	span = endTime - startTime;
	
	startPixels = new int[width*height];
	endPixels = new int[width*height];
	outPixels = new int[width*height];
	prevPixels = new int[width*height];
	reveal = new int[width*height];

	// brushSize is half the width for mode A, half the height for B and C, and half the smaller
	// side for D and E.
	if (threshold1>choice) {
	    modeA = true;
	    brushSize = width/2;
	}
	if (threshold1<=choice && choice<threshold2) {
	    modeB = true;
	    brushSize = height/2;
	}
	if (threshold2<=choice && choice<threshold3) {
	    modeC = true;
	    brushSize = height/2;
	}
	if (threshold3<=choice && choice<threshold4) {
	    modeD = true; 
	    if (width>=height) {
		brushSize = height/2;
	    } else {
		brushSize = width/2;
	    }
	}
	if (threshold4<=choice) {
	    modeE = true;
	    if (width>=height) {
		brushSize = height/2;
	    } else {
		brushSize = width/2;
	    }
	}
	brush = new int[brushSize*brushSize];
	for (int i=0;i<brushSize;i++) {
	    for (int j=0;j<brushSize;j++) {
		// Weight is 100*(sin(PI*i/n)+sin(PI*j/n)-1) clamped to 0..100 and scaled by 1.28: 128 at
		// the centre and 0 along every edge.
		brush[i+j*brushSize] = (int)(1.28*Math.min(Math.max(100*
				 Math.sin(Math.PI*i/brushSize)-
				 100+100*Math.sin(Math.PI*j/brushSize),0),100));
	    }
	}
	
	frameImage = parent.createImage(new MemoryImageSource(
                                    width,height,outPixels,0,width));
	tracker = new MediaTracker(parent);
	tracker.addImage(frameImage,0);

	PixelGrabber pg = new PixelGrabber(startImage, 0, 0, width, height, 
                                            startPixels, 0, width);
	try{pg.grabPixels();} catch(InterruptedException ie){}
	pg = new PixelGrabber(endImage, 0, 0, width, height, 
                                    endPixels, 0, width);
	try{pg.grabPixels();} catch(InterruptedException ie){}
    }
}
