import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;

/**
 * Applet that shows the numbered images in turn, each change drawn by one of the numbered fxmod
 * classes, used in rotation.
 */
public class photoalbum extends Applet implements Runnable {

	boolean paused = false;
	// contains all the user interface methods
	standardui ui;

	// contains the parameter data
	int pauseTime;
	int appletWidth, appletHeight;
	int contentWidth, contentHeight;
	Insets insets;

	// contains data on the transition parameters
	int transTime;
	int minFrames;
	double delay;
	
	// contains the data on the effect modules
	int fxmodCount = 0;
	int fxIndex = 0;
	Color bgColor;
	
	// contains the data on the frames(images)
	MediaTracker tracker;
	Image images[];
	int imageCount = 0;
	int imageIndex = 0;
	Image currentImage;
	Image blankImage;
	
	// the Thread
	Thread runner;
	
	/**
	 * Skips the default background clear before painting, so a frame replaces the previous one
	 * without a blank flash.
	 */
	public void update(Graphics g) {
		paint(g);
	}

	// the main paint method
	public synchronized void paint(Graphics g) {
		if (currentImage==null || g==null) return;
		// A call from any thread but runner repaints the whole user interface image with the
		// picture on it. A call from runner draws only the content area.
		if (Thread.currentThread() != runner) {
			// initialise user interface and loading screen
			ui.getImage().getGraphics().drawImage(currentImage, insets.left, insets.top, this);
			g.drawImage(ui.getImage(), 0, 0, this);
		}
		// normal operation
		g.drawImage(currentImage, insets.left, insets.top, this);
	}

	// used to force the execution of the next
	// frame even if the timer has not reached 0 yet
	public void showNextImage() {
		// Any positive delay ends the countdown after one 50 ms step. It also stops a running
		// transition early and jumps to its last image.
		delay=2;
	}
	
	// used to pause and unpause the applet
	public void setPaused(boolean paused) {
		if (paused) {
			this.paused=true;
			// A missing or non-numeric "timeout" gives 0. A positive value set during a transition
			// ends it and is kept as the next wait, because the pause countdown is then not
			// restarted.
			this.delay=getIntParam("timeout",10);
		} else {
			this.paused=false;
			this.delay=0;
		}
	}
	
	public fxmod createFxmod(int i) {
		try {
			return ((fxmod)Class.forName(getParameter("fxmod"+i)).newInstance());
		} catch(java.lang.Exception e) {
			// A missing parameter, an unknown class or a class that is not an fxmod gives a plain
			// cut to the end image.
			return new fxmod() {
				public void init() {}
				public Image render(double time) { return endImage; }
			};
		}
	}
	
	// create an image and render the specified image by index
	// into it
	public Image makeFrame(int index) {
		Image frame=createImage(contentWidth,contentHeight);
		Graphics g=frame.getGraphics();
		g.setColor(bgColor);
		g.fillRect(0,0,contentWidth,contentHeight);
		// Blocks until the image with tracker ID index has loaded. An interrupt is ignored.
		try {tracker.waitForID(index);}catch(java.lang.InterruptedException e){}
		// Centres the picture: a 200x100 image in a 400x300 area is drawn at (100,100). Larger
		// images get negative offsets and are cropped evenly.
		g.drawImage(images[index],
			(contentWidth-images[index].getWidth(this))/2,
			(contentHeight-images[index].getHeight(this))/2,this);
		return frame;
	}
	
	// safely retrieve an integer parameter from
	// the applet html file
	public int getIntParam(String s, int radix) {
		try {
			// A missing parameter, or text that is not a number in the given radix, yields 0.
			return Integer.parseInt(getParameter(s),radix);
		} catch(java.lang.NumberFormatException e) {
			return 0;
		}
	}

	// this is the main loop
	public void run() {
		double i;
		double m,n;
		fxmod current;
		Image imgA, imgB;
		// the image of the previous frame
		// starts as an empty image
		imgA=blankImage;
		
		// endless loop
		while (true) {
			// m contains the current time in milliseconds
			m=System.currentTimeMillis();
			// create a new effects module object
			current=createFxmod(fxIndex);
			// The next transition is set up before the countdown, and the setup time is taken off
			// the wait.
			imgB=makeFrame(imageIndex);
			current.setData(imgA,imgB,contentWidth,contentHeight,this,bgColor);
			current.init();

			// count down timer
			delay-=System.currentTimeMillis()-m;
			while (delay>0) {
				try {Thread.sleep(50);} catch (java.lang.InterruptedException e) {}
				delay-=50;
			}
			// send a custom event to the user interface
			ui.handleEvent(new Event(null, -2, null));
			paused=false;

			// clean up the memory
			System.gc();

			// show the first frame, then time one more render
			// to estimate the rendering time
			currentImage=current.render(0);
			// One extra render(0.5) is timed to estimate the cost of a frame.
			m=System.currentTimeMillis();
			ui.repaint();
			current.render(0.5);
			n=System.currentTimeMillis();
			n=n-m;
			// stretch the transition time so that at least the
			// given minimum number of frames gets rendered
			if (transTime / n<minFrames) {
				n=n*minFrames;
			} else n=transTime;
			
			// the actual render loop
			m=0;
			// m sums render, sleep and paint time, so m/n never exceeds 1 inside the loop. A
			// positive delay cuts the loop short.
			while (m<=n && delay<=0) {
				i=System.currentTimeMillis();
				currentImage=current.render(m/n);
				try {Thread.sleep(10);} catch(java.lang.InterruptedException e) {}
				ui.repaint();
				m+=System.currentTimeMillis()-i;
			}
			// restart the pause countdown unless the applet was paused
			if (!paused) delay=pauseTime;
			// draw the last image
			currentImage=imgB;
			// The target image itself is drawn last, whatever progress the last rendered frame
			// reached.
			ui.repaint();
			// store last image
			imgA=imgB;
			// increase image index
			imageIndex++;
			if (imageIndex== imageCount) imageIndex=0;
			// increase effects module index
			fxIndex++;
			if (fxIndex == fxmodCount) fxIndex=0;
		}
	}

	// this is called by the applet loader
	public void init() {

		// read parameter data
		transTime=getIntParam("transtime",10);
		minFrames=getIntParam("minframenr",10);
		pauseTime=getIntParam("pause",10);
		appletWidth=getIntParam("width",10);
		appletHeight=getIntParam("height",10);
		// Hex RGB, e.g. "336699". A missing value gives black.
		bgColor=new Color(getIntParam("bgcolor",16));
    		try {
			ui=((standardui)Class.forName(getParameter("userinterface")).newInstance());
		} catch(java.lang.Exception e) {
			// standardui is the user interface when the parameter names none that can be made.
			ui=new standardui();
		}
		
		// calculate the real canvas size
		ui.setData(appletWidth, appletHeight, this);
		insets = ui.getInsets();
		// A 500x400 applet with 10-pixel insets on every side leaves 480x380.
		contentWidth = appletWidth - insets.left - insets.right;
		contentHeight = appletHeight - insets.top - insets.bottom;

		// count number of images and fxmods
		while (getParameter("image"+imageCount) != null) imageCount++;
		while (getParameter("fxmod"+fxmodCount) != null) fxmodCount++;

		// load images
		images = new Image[imageCount+1];
		// Images were counted from image0 upward, stopping at the first missing number.
		tracker = new MediaTracker(this);
        	for (int i=0; i<imageCount; i++) {
			images[i] = getImage(getDocumentBase(), getParameter("image"+i));
			// The tracker ID equals the image index, which makeFrame waits on.
			tracker.addImage(images[i],i);
		}

		// create blank image for loading screen
		blankImage=createImage(contentWidth, contentHeight);
		Graphics g = blankImage.getGraphics();
		g.setColor(bgColor);
		g.fillRect(0,0,contentWidth,contentHeight);
		currentImage=createImage(contentWidth, contentHeight);
		// draw loading screen
		g = currentImage.getGraphics();
		g.setColor(bgColor);
		g.fillRect(0,0,contentWidth,contentHeight);
		g.setColor(Color.gray.brighter());
		Font f = new Font("Helvetica", Font.PLAIN, 16);
		g.setFont(f);
		FontMetrics fm = g.getFontMetrics(f);
		g.drawString("Loading...",
			(appletWidth-fm.stringWidth("Loading...")) / 2 - 10,
			appletHeight / 2 - 35);
	}

	// starts the animation thread
	public void start() {
		// A new thread starts only if none is running. After stop, the next start begins run again
		// from the blank image.
		if (runner == null) {
			runner = new Thread(this);
			runner.start();
		}
	}

	// stops the execution of the applet
	public void stop() {
		if (runner != null) runner.stop();
		runner = null;
	}

	// forward events to the user interface
	public boolean handleEvent(Event ev) {
		// Every event reaches the user interface first, then the default handler.
		ui.handleEvent(ev);
		return super.handleEvent(ev);
	}
}
