/*
 * Turns the start image into the end image in three stages chosen by time: the start image blends
 * into an inverted gray copy, that gray brightens to white, then white fades into the end image.
 * init must run before render, because it fills the start, end and gray arrays that render reads;
 * render rewrites the pixels array in place, and that array backs the image built in init.
 */
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;

// Hydrogen Bomb Effect
class hbombfxmod extends fxmod
{
	Image image;
	MediaTracker tracker;
	int[] pixels;
	int[] startPixels, endPixels;   // grab from fxmod class instead?
	int[] gray;
	
	public void init()
	{
		startPixels = new int[width*height];
		endPixels = new int[width*height];
		pixels = new int[width*height];
		
		image = parent.createImage(new MemoryImageSource(width, height, pixels, 0, width));
		tracker = new MediaTracker(parent);
		tracker.addImage(image, 0);
		PixelGrabber pg1 = new PixelGrabber(startImage, 0, 0, width, height, startPixels, 0, width);
		PixelGrabber pg2 = new PixelGrabber(endImage, 0, 0, width, height, endPixels, 0, width);
		try { pg1.grabPixels(); pg2.grabPixels(); } catch(InterruptedException e) { }
		
		// inverted weighted luminance of the start image
		gray = new int[width*height];
		for(int count = 0; count < width*height; count++)
			gray[count] = 255-(3*((startPixels[count]&0xff0000)>>16)+4*((startPixels[count]&0xff00)>>8)+2*(startPixels[count]&0xff))/9;
	}
	
	public Image render(double time)
	{
		// blend start image towards inverted gray
		if(time <= 0.4)
		{
			// t runs from 0 to 1024 as time goes from 0 to 0.4; at time 0.2, t=512 gives an even
			// mix of color and gray.
			int t = (int)(time*2.5*1024);
			for(int count = 0; count < width*height; count++)
			{
				int c = startPixels[count];
				int r = gray[count];
				int red = ((((c&0xff0000)>>16)*(1024-t)+r*t)/1024)<<16;
				int green = ((((c&0xff00)>>8)*(1024-t)+r*t)/1024)<<8;
				int blue = (((c&0xff)*(1024-t)+r*t)/1024);
				pixels[count] = 255<<24|red|green|blue;
			}
		}
		
		// brighten gray towards white
		else if(time <= 0.8)
		{
			double t = 2.5*time-1;
			int[] fade = new int[256];
			for(int i = 0; i < fade.length; i++)
			{
				// The offset climbs from -765 at t=0, where f never exceeds i so fade is the
				// identity, to +255 at t=1, where every entry hits 255 and the frame is white.
				int f = 4*i+(int)(t*4*255-765);
				fade[i] = f > i ? Math.min(255, f) : i;
			}
			
			for(int count = 0; count < width*height; count++)
			{
				int f = fade[gray[count]];
				pixels[count] = 255<<24|f<<16|f<<8|f;
			}
		}
		
		// fade from white to end image
		else
		{
			// t is 0 at time 0.8 (pure white) and 1024 at time 1 (pure end image).
			int t = (int)((5*time-4)*1024);
			for(int count = 0; count < width*height; count++)
			{
				int c = endPixels[count];
				int red = ((((c&0xff0000)>>16)*t+255*(1024-t))/1024)<<16;
				int green = ((((c&0xff00)>>8)*t+255*(1024-t))/1024)<<8;
				int blue = (((c&0xff)*t+255*(1024-t))/1024);
				pixels[count] = 255<<24|red|green|blue;
			}
		}
		
		// flush makes the image re-read the pixels array, and the tracker wait returns only after
		// the image is rebuilt.
		image.flush();
		try { tracker.waitForID(0); } catch(InterruptedException e) { }
		return image;
	}
}
