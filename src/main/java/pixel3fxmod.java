/*
 * Every pixel slides in a straight line from its grid spot to a shuffled target. Meanwhile a
 * boundary sweeping down the rows turns its colour from the start image to the end image. init
 * pairs each target with the end image pixel that belongs at that target, so at d=1 the moving
 * pixels rebuild the end image.
 */
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.Random;

class pixel3fxmod extends fxmod {

	int[] backgroundPixels;
	int[] endImagePixels;
	int[] shuffledEndPixels;
	int[] startImagePixels;
	int[] frameBuffer;
	Image frameImage;
	MediaTracker frameTracker;

	int pixelCount;
	
	int[] targetX, targetY;

	Random random;

	public Image render(double d) {
		int i, vx, vy;
		int k;
		int progress;
		int threshold;
		System.arraycopy(backgroundPixels,0,frameBuffer,0,frameBuffer.length);

		i=0;
		k=width*height;
		// Linear share of the path out of 1024: d=0.5 gives 512. Both ends lie inside the grid, so
		// vx and vy stay in range without a check.
		progress=1024-(int)((1.0-d)*1024);
		// Indices below threshold show end colours. For a 100x100 frame at d=0.5 the threshold is
		// 6000, the first 60 rows, and it passes every index once d is about 0.83.
		threshold=(int)(d*1.2000000000000002*k);
		for (int y=0; y<height; y++)
			for (int x=0; x<width; x++) {
				vx = x + (progress * (targetX[i]-x) / (1024));
				vy = y + (progress * (targetY[i]-y) / (1024));
				frameBuffer[vx+vy*width] = i >= threshold ?
					startImagePixels[i] : shuffledEndPixels[i];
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
		backgroundPixels = new int[width*height];
		shuffledEndPixels = new int[width*height];
		
		random = new Random();
	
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

		i=bgColor.getRGB();
		for (int x=0; x<backgroundPixels.length; x++)
			backgroundPixels[x]=i;
			
		pixelCount = width * height;
		
		int coorX[] = new int[pixelCount];
		int coorY[] = new int[pixelCount];
		int x,y;
		i=0;
		for (y=0; y<height; y++)
			for (x=0; x<width; x++) {
				coorX[i] = x;
				coorY[i] = y;
				i++;
			}

		// shuffle the target coordinates and the end image pixels together
		int k;
		// Each step draws slot k from the unused pool, then moves slot i into it. Coordinates and
		// end pixels move together, so each target keeps its own pixel, and slots 0 and 1 take
		// what is left.
		for (i=pixelCount-1; i>1; i--) {
			k=(int)(random.nextDouble()*(i+1));
			targetX[i] = coorX[k];
			targetY[i] = coorY[k];
			shuffledEndPixels[i]=endImagePixels[k];

			coorX[k] = coorX[i];
			coorY[k] = coorY[i];
			endImagePixels[k]=endImagePixels[i];
		}
		shuffledEndPixels[0]=endImagePixels[0];
		shuffledEndPixels[1]=endImagePixels[1];
		targetX[0]=coorX[0]; targetY[0]=coorY[0];
		targetX[1]=coorX[1]; targetY[1]=coorY[1];
	}
}
