/*
 * Start image pixels fall away from their own spots toward random points below the canvas,
 * uncovering the end image that is copied under them each frame. init grabs both images and draws
 * the targets. render(d), for d from 0 to 1, fills frameBuffer and reloads frameImage from it.
 */
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.Random;

class pixelfxmod extends fxmod {

	int[] endImagePixels;
	int[] startImagePixels;
	int[] frameBuffer;
	Image frameImage;
	MediaTracker frameTracker;

	int pixelCount;
	
	int[] targetX, targetY;

	public Image render(double d) {
		int i, vx,vy;
		int k;
		System.arraycopy(endImagePixels,0,frameBuffer,0,frameBuffer.length);

		i=0;
		// Squared progress: d=0 leaves every pixel home, d=0.5 moves it a quarter of the way, and
		// d=1 puts it on its target.
		k=(int)(d*1024.0);
		k *= k;
		for (int y=0; y<height; y++) 
			for (int x=0; x<width; x++) {
				vx = x + (k * (targetX[i]-x) / (1024*1024));
				vy = y + (k * (targetY[i]-y) / (1024*1024));
				if (vx>=0 && vx < width && vy >=0 && vy < height)
					frameBuffer[vx+vy*width] = startImagePixels[i];
				i++;
			}	

		frameImage.flush();
		try {frameTracker.waitForID(0);}catch(java.lang.InterruptedException e){}
		return frameImage;
	}

	public void init() {
		int i;
		startImagePixels = new int[width*height];
		endImagePixels = new int[width*height];
		frameBuffer = new int[width*height];

		targetX = new int[width*height];
		targetY = new int[width*height];
				
		frameImage = parent.createImage(new MemoryImageSource(width, height, frameBuffer, 0, width));
		frameTracker = new MediaTracker(parent);
		frameTracker.addImage(frameImage,0);

		PixelGrabber grabber, grabber2;
		grabber= new PixelGrabber(startImage, 0, 0, width, height, startImagePixels, 0, width);
		grabber2= new PixelGrabber(endImage, 0, 0, width, height, endImagePixels, 0, width);
		try {
			grabber.grabPixels();
			grabber2.grabPixels();
		} catch(java.lang.InterruptedException e){}

		pixelCount = width * height;
		
		Random r = new Random();
		
		for (i=0; i<pixelCount ; i++) {
			targetX[i] = r.nextInt()%(2*width);
			// Lies between 2h and 3h, so at d=1 every start pixel is off the canvas and only the
			// end image shows.
			targetY[i] = r.nextInt()%(height/2)+5*height/2;
		}					
	}
}
