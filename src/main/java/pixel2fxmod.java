/*
 * Two-stage pixel transition; render(d), for d from 0 to 1, returns one frame. Below 0.5, each
 * start image pixel slides from its own spot toward a random point right of the canvas. From 0.5
 * on, each end image pixel slides from a random point left of the canvas back to its own spot.
 * init must run first, and render refills frameBuffer and reloads frameImage on each call.
 */
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.Random;

class pixel2fxmod extends fxmod {

	int[] backgroundPixels;
	int[] endImagePixels;
	int[] startImagePixels;
	int[] frameBuffer;
	Image frameImage;
	MediaTracker frameTracker;

	int pixelCount;
	
	int[] leftStartX, leftStartY;
	int[] rightTargetX, rightTargetY;

	public Image render(double d) {
		int i, vx, vy;
		int k;
		if (d<0.5) {
			d*=2;
			System.arraycopy(backgroundPixels,0,frameBuffer,0,frameBuffer.length);
			i=0;
			// Quadratic easing: d=0.25 becomes 0.5 above, k=512 then 262144, and
			// 262144/(1024*1024) moves each pixel a quarter of the way.
			k=(int)(d*1024.0);
			k *= k;
			for (int y=0; y<height; y++) 
				for (int x=0; x<width; x++) {
					vx = x + (k * (rightTargetX[i]-x) / (1024*1024));
					vy = y + (k * (rightTargetY[i]-y) / (1024*1024));
					// Pixels that land off the canvas are skipped, and a later pixel overwrites an
					// earlier one on the same cell.
					if (vx>=0 && vx < width && vy >=0 && vy < height)
						frameBuffer[vx+vy*width] = startImagePixels[i];
					i++;
				}
		} else {
			d = d*2-1;
			System.arraycopy(backgroundPixels,0,frameBuffer,0,frameBuffer.length);
			i=0;
			// k counts down, so at d=0.5 the end pixels sit on their left start points, and at d=1
			// (k=0) they are home.
			k=1024-(int)(d*1024.0);
			k *= k;
			for (int y=0; y<height; y++) 
				for (int x=0; x<width; x++) {
					vx = x + (k * (leftStartX[i]-x) / (1024*1024));
					vy = y + (k * (leftStartY[i]-y) / (1024*1024));
					if (vx>=0 && vx < width && vy >=0 && vy < height)
						frameBuffer[vx+vy*width] = endImagePixels[i];
					i++;
				}
		}

		// flush makes frameImage be rebuilt from its MemoryImageSource, so the tracker wait loads
		// the current frameBuffer.
		frameImage.flush();
		try {frameTracker.waitForID(0);}catch(java.lang.InterruptedException e){}
		return frameImage;
	}

	public void init() {
		int i;
		startImagePixels = new int[width*height];
		backgroundPixels = new int[width*height];
		endImagePixels = new int[width*height];
		frameBuffer = new int[width*height];

		leftStartX = new int[width*height];
		leftStartY = new int[width*height];
		rightTargetX = new int[width*height];
		rightTargetY = new int[width*height];
		
		i=bgColor.getRGB();
		for (int x=0; x<backgroundPixels.length; x++)
			backgroundPixels[x]=i;
			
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
		int i2,j;
		
		i2 = -1 * width / 2;
		j = 3*width / 2;
		for (i=0; i<pixelCount ; i++) {
			// Example for width 200: the inner term lies in 1..199, and after max and halving in
			// 1..99. The offset then lies in -98..98, so x lies in -198..-2.
			leftStartX[i] = r.nextInt()%(Math.max(r.nextInt()%(width/2)+width/2,2)/2)+i2;
			leftStartY[i] = r.nextInt()%(Math.max(r.nextInt()%(height/2)+height/2,2)/2)+height/2;
		}					
		for (i=0; i<pixelCount ; i++) {
			rightTargetX[i] = r.nextInt()%(Math.max(r.nextInt()%(width/2)+width/2,2)/2)+j;
			rightTargetY[i] = r.nextInt()%(Math.max(r.nextInt()%(height/2)+height/2,2)/2)+height/2;
		}					
	}
}
