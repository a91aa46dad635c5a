/*
 * End image pixels fall in from random points below the canvas onto a copy of the start image,
 * until each sits at its own spot at d=1. renderPixels fills and returns frameBuffer, and render
 * also reloads frameImage from it; init must run first.
 */
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.Random;

class pixel4fxmod extends fxmod {
	private int[] startPixels, endPixels;
	private int[] frameBuffer;
	private Image frameImage;
	private MediaTracker frameTracker;

	private int pixelCount;
			
	private int[] targetX, targetY;
	
	public Image render(double d) {
		renderPixels(d);
		frameImage.flush();
		try {frameTracker.waitForID(0);}catch(java.lang.InterruptedException e){}
		return frameImage;
	}

	public int[] renderPixels(double d) {
		int i=0, vx, vy;
		System.arraycopy(startPixels,0,frameBuffer,0,frameBuffer.length);
			
		// j is the remaining share squared, so motion slows near the end: d=0.5 gives 512*512,
		// leaving a quarter of the offset.
		int j=(int)((1-d)*1024);
		j=j*j;
		int l=1024*1024;
		for (int y=0; y<height; y++)
			for (int x=0; x<width; x++) {
				// only pixels with a non-zero alpha channel are moved
				if ((endPixels[i] & 0xff000000) != 0) {
					vx = x + (j * (targetX[i]-x) / (l));
					vy = y + (j * (targetY[i]-y) / (l));
					if (vx>=0 && vx < width && vy >=0 && vy < height)
							frameBuffer[vx+vy*width] = endPixels[i];
					}
				i++;
			}	
		return frameBuffer;
	}
	
	public void init() {
		startPixels = new int[width*height];
		endPixels = new int[width*height];
		frameBuffer = new int[width*height];
		targetX = new int[width*height];
		targetY = new int[width*height];
		
		frameImage = parent.createImage(new MemoryImageSource(width, height, frameBuffer, 0, width));
		frameTracker = new MediaTracker(parent);
		frameTracker.addImage(frameImage,0);

		PixelGrabber grabber, grabber2;
		grabber= new PixelGrabber(startImage, 0, 0, width, height, startPixels, 0, width);
		grabber2= new PixelGrabber(endImage, 0, 0, width, height, endPixels, 0, width);
		try {
			grabber.grabPixels();
			grabber2.grabPixels();
		} catch(java.lang.InterruptedException e){}

		pixelCount = width * height;
		
		Random r = new Random();
		
		int i;
		for (i=0; i<pixelCount ; i++) {
			targetX[i] = r.nextInt()%(2*width);
			// For height 100 this lies in 101..199, below the canvas, so at d=0 no end pixel is
			// drawn and the start image shows alone.
			targetY[i] = r.nextInt()%(height/2)+3*height/2;
		}					
	}
}
