/*
 * Animates a rectangular sheet, textured with the start image, folding up in 3D over the end
 * image, producing one frame per call to render. init lays out 40 flat vertices in one shared
 * array and cuts the sheet into up to 30 textured faces that index them. It puts the faces in a
 * scene and wraps the renderer's pixel output in an AWT image. render turns a progress value into
 * staged fold angles, rotates faces and moves the scene, renders, and then undoes every transform
 * so each call starts from the flat layout. init must run before render, and the face markers and
 * visibility it sets persist between calls.
 */
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.util.Vector;

/**
 * Relies on width, height, parent, startImage and endImage from fxmod, none of which are assigned
 * here.
 */
class origamifxmod extends fxmod {
    private int[] pixels;
    /**
     * points holds 40 vertices as x,y,z triples, vertex k at index 3k; init assigns only x and y,
     * so z stays 0. savedPoints keeps the portrait-turned layout so render can restore it each
     * frame.
     */
    private double[] points,savedPoints;
    private o3ds scene;
    private o3dr renderer; 
    /**
     * Faces 0–13 cover the upper half (y>0) and faces 14–27 are their mirror images in the lower
     * half, 14 apart; 28 and 29 get outlines only on narrow sheets.
     */
    private o3do[] origamiPolys;
    
    private Image image;
    private MediaTracker tracker;
    /**
     * Holds the same o3do objects as origamiPolys, in the same order; setPolygon finds face k
     * here.
     */
    private Vector polys;
    private int[] pixelCache;   
    private boolean portrait;
    
       /**
        * Gives face k its vertex index list and matching texture coordinates. The texture
        * coordinates project the flat layout at 400 model units per screen width, centred, with y
        * flipped and clamped to the screen. For 640x480, vertex 1 at (-200,150) maps to
        * x=640*-200/400+320=0 and y=240-640*150/400=0, the top-left pixel. The caller's trailing
        * slot is overwritten with -3, the marker render later switches to -2; tx and ty keep 0 in
        * that slot.
        */
       private void setPolygon(short[] px,int k) {
        short[] tx=new short[px.length];
        short[] ty=new short[px.length];
        for (int i=0;i<px.length-1;i++) {
            tx[i]=(short)Math.max(Math.min((short)(width*points[3*px[i]]/400+width/2.0),
                width-1),0);
            ty[i]=(short)Math.max(Math.min((short)(height/2.0-width*points[1+3*px[i]]/400),
                height-1),0);
            }
        px[px.length-1]=-3;
           ((o3do)polys.elementAt(k)).setPoly(px);        
        ((o3do)polys.elementAt(k)).setImagePoly(tx,ty);        
        }
        
    public void init() {	
        portrait=height>width; // proper screen rotation
        // Holds when h2 > w*w3, that is, when the 22.5° line from vertex 0 at (-w2,0) meets the
        // right edge at y=w*w3 below the top edge. For 640x480, 150 < 165.7, so the sheet is not
        // narrow; for 640x560, 175 > 165.7, so it is.
        boolean narrow=height>width*2*Math.tan(22.5/180.0*Math.PI); // three or four pleats?
        if (portrait) narrow=width>height*2*Math.tan(22.5/180.0*Math.PI);
        polys=new Vector();
        renderer=new o3dr(width,height,0,0xffffff,500*width/400);   
        // The sheet is w by h model units centred on the origin, with 400 units along the screen's
        // longer side; portrait swaps the dimensions here and then turns the layout a quarter turn
        // below.
        double w=400,h=400*height/width;
        double w2=200,h2=200*height/width;
        points=new double[120];
        double w3=Math.tan(22.5/180.0*Math.PI); // angle
        double w4=Math.tan(45/180.0*Math.PI); // cut
        double w5=Math.cos(45/180.0*Math.PI); // cut
        if (portrait) {
            w=400*height/width;
            h=400;
            w2=200*height/width;
            h2=200;
            }
        // For 640x480: h=300, h2=150, dw=60 and r=sqrt(300*150)≈212.1.
        double r=Math.sqrt(h*h2); //radius of centerhole in 2D
        double dw=h/5;
        // 0,1
        points[0]=-w2;points[1]=0; 
        // 3,4
        points[3]=-w2;points[4]=h2; 
        // 6,7
        points[6]=w2;points[7]=h2; 
        // 9,10
        points[9]=w2;points[10]=-h2;                 
        // 12,13        
        points[12]=-w2;points[13]=-h2;
        // 15,16     
        points[15]=-w2+dw;points[16]=h2;
        // 18,19        
        points[18]=-w2+dw;points[19]=dw/w3;          
        // 21,22
        points[21]=-w2+h2*w3;points[22]=h2;  
        // 24,25        
        points[24]=h2-w2-dw/w5;points[25]=h2;                          
        // 27,28                           
        points[27]=dw/w3-w2;points[28]=dw; 
        // 30,31
        // 33,34
        // 36,37
        points[30]=h2-w2;points[31]=h2;                          
        // Vertex 12 is where the 22.5° line from vertex 0 meets the top edge y=h2. For 640x480
        // that is 150/0.4142-200≈162.1, inside the right edge at 200.
        points[33]=h2-w2+dw/w5;points[34]=h2;                            
        points[36]=h2/w3-w2;points[37]=h2;   	                                    	                            	                                
 
        // 39,40
        points[39]=w2;points[40]=dw;      
        // 42,43
        points[42]=-w2+dw;points[43]=-h2;
        // 45,46
        points[45]=-w2+dw;points[46]=-dw/w3;
        // 48,49      
        points[48]=-w2+h2*w3;points[49]=-h2;
        // 51,52
        points[51]=h2-w2-dw/w5;points[52]=-h2;   
        // 54,55
        points[54]=dw/w3-w2;points[55]=-dw;            
        // 57,58
        // 60,61
        // 63,64
        points[57]=h2-w2;points[58]=-h2;                          
        // Vertices 19–21 mirror 10–12 at y=-h2. Every lower vertex is an upper one with y negated,
        // which is what lets render fold the lower half by negating the axes' y.
        points[60]=h2-w2+dw/w5;points[61]=-h2;                            
        points[63]=h2/w3-w2;points[64]=-h2;   	                                                        	                            	                                		 

      
        // 66,67
        points[66]=w2;points[67]=-dw;
        // 69,70
        points[69]=w2;points[70]=0.0;
        // 72,73
        points[72]=h2-w2;points[73]=h2-dw/w5;
        // 75,76             
        points[75]=h2-w2;points[76]=h2*w3;        
        // 78,79        
        points[78]=h2-w2;points[79]=dw;                            	                
      
      
        // 81,82
        points[81]=h2-w2;points[82]=0.0;
        // 84,85
        points[84]=h2-w2;points[85]=-dw;
        // 87,88             
        points[87]=h2-w2;points[88]=-h2*w3;
        // 90,91        
        points[90]=h2-w2;points[91]=-(h2-dw/w5);

        // 93,94             
        points[93]=-w2+r+dw/w4;points[94]=dw;	                
        // 96,97             
        points[96]=-w2+r;points[97]=0.0;        
        // 99,100             
        points[99]=-w2+r+dw/w4;points[100]=-dw;       

        // 102,103             
        points[102]=w2;points[103]=w*w3;        
        // 105,106             
        points[105]=w2;points[106]=w2-points[96];          
        // 108,109             
        points[108]=w2;points[109]=-w*w3;                     
        // 111,112             
        points[111]=w2;points[112]=-(w2-points[96]);
        
        // 114,115             
        points[114]=w2-h2+w*w3;points[115]=h2;        
        // 117,118             
        points[117]=w2-h2+w*w3;points[118]=-h2;

        
        // Maps each (x,y) to (y,-x), a quarter turn clockwise, so vertex 0 at (-w2,0) goes to
        // (0,w2). render turns the layout back during the first eighth of progress.
        if (portrait) {
            for (int i=0;i<40;i++) {
                double tmp=points[3*i];
                points[3*i]=points[3*i+1];
                points[3*i+1]=-tmp;                
                }
			}
        pixels=new int[width*height];
        
        int[] endPixels=new int[width*height];
        
        // endImage pixels become the renderer's background. A failed grab is swallowed, and the
        // frame goes on with whatever the buffer holds.
        PixelGrabber pg=new PixelGrabber(endImage,0,0,width,height,endPixels,0,width);
        try {
            pg.grabPixels();
            } catch (Exception e) {
        }
        renderer.setBGImage(endPixels);
 
        // startImage pixels form the single texture all faces share; setPolygon's image
        // coordinates index into it.
        int[] startPixels=new int[width*height];
        pg=new PixelGrabber(startImage,0,0,width,height,startPixels,0,width);
        try {
            pg.grabPixels();
            } catch (Exception e) {
        }

        o3dt texture;
        texture=new o3dt("olle");
        texture.setTexture(startPixels,width,height);

        // All thirty faces get the same vertex array and texture; only their index lists differ.
        origamiPolys=new o3do[30];   
        
        for (int i=0;i<30;i++) {
            o3do tempPoly=new o3do("hej",false);            
            tempPoly.setPoints(points);
            tempPoly.setTexture(texture);
            polys.addElement(tempPoly);                        
            origamiPolys[i]=tempPoly;
            }
            
        // On narrow sheets the 22.5° line reaches the right edge at vertex 34, below corner 2.
        // This leaves a corner triangle per half, faces 28 and 29.
        if (narrow) {
            setPolygon(new short[]{38,2,34,-1},28);
            setPolygon(new short[]{36,3,39,-1},29);
            }
        
        // Faces 0–13 tile the upper half. Faces 9, 10 and 12 take a narrow or wide outline, while
        // 11 and 13 are the same in both cases.
        setPolygon(new short[]{0,1,5,6,-1},0);
        setPolygon(new short[]{5,7,6,-1},1);
        setPolygon(new short[]{7,8,6,-1},2);
        setPolygon(new short[]{8,10,0,6,-1},3);
        setPolygon(new short[]{10,24,9,0,-1},4);
        setPolygon(new short[]{24,25,9,-1},5);
        setPolygon(new short[]{25,26,9,-1},6);
        setPolygon(new short[]{9,26,27,0,-1},7);
        setPolygon(new short[]{10,11,24,-1},8);        
        // Narrow outlines end at vertices 38, 34 and 35 instead of vertex 12 and corner 2.
        if (narrow) {
            setPolygon(new short[]{11,38,34,25,24,-1},9);
            setPolygon(new short[]{34,35,31,26,25,-1},10);
            setPolygon(new short[]{35,13,31,-1},12);
            } else {
            setPolygon(new short[]{11,12,25,24,-1},9);
            setPolygon(new short[]{12,31,26,25,-1},10);            
            setPolygon(new short[]{12,2,13,31,-1},12);
            }
        setPolygon(new short[]{26,31,32,27,-1},11);        
        setPolygon(new short[]{31,13,23,32,-1},13);        
        
        // Faces 14–27 repeat faces 0–13 with each vertex replaced by its mirror.
        setPolygon(new short[]{0,15,14,4,-1},14);
        setPolygon(new short[]{15,16,14,-1},15);
        setPolygon(new short[]{15,17,16,-1},16);
        setPolygon(new short[]{0,19,17,15,-1},17);
        setPolygon(new short[]{0,18,30,19,-1},18);
        setPolygon(new short[]{18,29,30,-1},19);
        setPolygon(new short[]{18,28,29,-1},20);
        setPolygon(new short[]{0,27,28,18,-1},21);
        setPolygon(new short[]{30,20,19,-1},22);
        if (narrow) {
            setPolygon(new short[]{29,36,39,20,30,-1},23);
            setPolygon(new short[]{28,33,37,36,29,-1},24);
            setPolygon(new short[]{33,22,37,-1},26);
            } else {
            setPolygon(new short[]{29,21,20,30,-1},23);
            setPolygon(new short[]{28,33,21,29,-1},24);
            setPolygon(new short[]{33,22,3,21,-1},26);
            }
        setPolygon(new short[]{27,32,33,28,-1},25);        
        setPolygon(new short[]{32,23,22,33,-1},27);        
       
        // create top level o3d object (scene)
        scene=new o3ds();
        // Faces 28 and 29 are attached below faces 9 and 23, the faces their corner triangles
        // border, rather than to the scene.
        for (int i=0;i<28;i++) {
            scene.addObject((o3do)polys.elementAt(i),0,0,0);
			} 
        ((o3do)polys.elementAt(9)).addSubObject(
            (o3do)polys.elementAt(28),0,0,0);
        ((o3do)polys.elementAt(23)).addSubObject(
            (o3do)polys.elementAt(29),0,0,0);
        // The first render supplies the array the MemoryImageSource wraps; render later flushes
        // this same Image.
        pixels=renderer.renderScene(scene);
        
        image=parent.createImage (
            new MemoryImageSource(width,height,pixels,0,width));                        
        tracker=new MediaTracker(parent);
        tracker.addImage(image,0);      
        // Filled only in portrait, the only case in which render reads it.
        savedPoints=new double[120];
        if (portrait) System.arraycopy(points,0,savedPoints,0,points.length);
        }

    /**
     * Every ramp below clamps to [0,1]. The same Image created in init is returned on every call.
     */
    public Image render(double alpha) {
        // Ramps over the first eighth of progress and drives only the portrait quarter turn.
        double beta=Math.min(alpha*8,1.0);
        if (portrait) {
            // Restores init's turned layout, then turns it counterclockwise by beta*90°. At
            // beta=1, (y,-x) becomes (x,y) again, the landscape layout the folds are built for.
            System.arraycopy(savedPoints,0,points,0,points.length);
            // Folding runs over the remaining seven eighths: alpha=0.125 gives 0 and alpha=0.5
            // gives 0.375*8/7≈0.429, so no fold moves while the sheet is still turning.
            alpha=Math.min((Math.max(alpha-.125,0)*8/7),1);            
            for (int i=0;i<40;i++) {      
                double a=points[3*i];
                double b=points[3*i+1];
                points[3*i]=a*Math.cos(Math.PI/2*beta)-b*Math.sin(Math.PI/2*beta); 
                points[3*i+1]=a*Math.sin(Math.PI/2*beta)+b*Math.cos(Math.PI/2*beta); 
                }
            }
        // Windows: alpha1 runs over [0,0.125], alpha2 over [0.125,0.25], alpha3 over [0.25,0.375],
        // alpha4 over [0.375,0.5] and alpha5 over [0,0.5]. alpha6 starts at 0.5 and reaches 1 near
        // 0.917. alpha7 starts at 0.9 and is only 0.4 at alpha=1. For example, alpha=0.3 gives 1,
        // 1, 0.4, 0 and 0.6.
        double alpha1=Math.min(Math.max(alpha,0)*8,1); // vertical lines            
        double alpha2=Math.min(Math.max(alpha-.125,0)*8,1); // diagonal lines            
        double alpha3=Math.min(Math.max(alpha-.25,0)*8,1); // first collapse            
        double alpha4=Math.min(Math.max(alpha-.375,0)*8,1); // final collapse            
        double alpha5=Math.min(Math.max(alpha,0)*2,1); // the lift
        double alpha6=Math.min(Math.max(alpha-.5,0)*2.4,1); // the headroll
        double alpha6a=Math.min(Math.max(alpha6,0)*2,1); // the headpitch
        double alpha7=Math.min(Math.max(alpha-.5-.4,0)*2*2,1); // the om8
       
        
        // Markers and hiding below only ever move one way, so exactly 0 is the sole reset, and it
        // restores only faces 0–27. In portrait, any alpha below 0.125 maps to 0 and lands here.
        if (alpha==0) {
            // display all
            for (int i=0;i<28;i++) {
                int l = origamiPolys[i] .py .length;
                origamiPolys[i].py[ l-1]=-3;
                origamiPolys[i].hideObject=false;
                }		
            }
        
        // Once stage one completes, faces 0–7 and 14–21 switch to the -2 marker.
        if (alpha1>.99) {
            // heavy triangles should die...
            for (int i=0;i<8;i++) {

                int l;            
                l = origamiPolys[i].py .length;
                origamiPolys[i].py[ l-1]=-2;
                l = origamiPolys[i+14].py .length;
                origamiPolys[i+14].py[ l-1]=-2;                
                }				
            }
        
        // Once stage two completes, faces 0–3 and 14–17 are hidden, and faces 8–11 and 22–25
        // switch markers.
        if (alpha2>.99) {
            // heavy diagonals should be hidden...
            for (int i=0;i<4;i++) {
                origamiPolys[i].hideObject=true;
                origamiPolys[i+14].hideObject=true;
                int l;            
                l = origamiPolys[i+8].py .length;
                origamiPolys[i+8].py[ l-1]=-2;                
                l = origamiPolys[i+22].py .length;
                origamiPolys[i+22].py[ l-1]=-2;                
                }				
            }
                            
        // Uses a 0.9 threshold, unlike the 0.99 used for the earlier stages.
        if (alpha3>.9) {
            int l;
            l = origamiPolys[7].py .length;
            origamiPolys[7].py[ l-1]=-2;                            	
            l = origamiPolys[11].py .length;
            origamiPolys[11].py[ l-1]=-2;                            	
            l = origamiPolys[21].py .length;
            origamiPolys[21].py[ l-1]=-2;                            	
            l = origamiPolys[25].py .length;
            origamiPolys[25].py[ l-1]=-2;                            	
            }
            
        double[] hx=new double[2];
        double[] hy=new double[2];
        double[] hz=new double[2];
        double l;
        // Recomputed each frame from the current points. In the flat layout, vertex 0 to vertex 10
        // is (h2,h2), giving the 45° axis (0.7071,0.7071,0). Vertex 0 to vertex 12 is (h2/w3,h2),
        // giving the 22.5° axis (0.9239,0.3827,0).
        hx[0]=points[30]-points[0];
        hy[0]=points[31]-points[1];            
        hz[0]=points[32]-points[2];
        l=1/Math.sqrt(hx[0]*hx[0]+hy[0]*hy[0]+hz[0]*hz[0]);
        hx[0]*=l;
        hy[0]*=l;
        hz[0]*=l;
            
        hx[1]=points[36]-points[0];
        hy[1]=points[37]-points[1];            
        hz[1]=points[38]-points[2];
        l=1/Math.sqrt(hx[1]*hx[1]+hy[1]*hy[1]+hz[1]*hz[1]);        
        hx[1]*=l;
        hy[1]*=l;
        hz[1]*=l;
        // swing 4 large diagonals ...           
        for (int i=0;i<4;i++)
            origamiPolys[i].rotN(points[0],points[1],points[2],
                hx[0],hy[0],hz[0],-alpha1*Math.PI,false);
        // Negating the axis's y component and the angle makes the lower half's motion the mirror
        // image of the upper half's.
        for (int i=14;i<18;i++)
            origamiPolys[i].rotN(points[0],points[1],points[2],
                hx[0],-hy[0],hz[0],alpha1*Math.PI,false);
                
        // swing 8*2 heavy  ...
        for (int i=2;i<10;i++) {
            // Faces 2 and 3 turn in both stage one and stage two, so the order of these rotations
            // matters; faces 6 and 7 are left out of stage two.
            if (i!=6 && i!=7)origamiPolys[i].rotN(points[0],points[1],points[2],
                hx[1],hy[1],hz[1],-alpha2*Math.PI,false);            
            }
        for (int i=16;i<24;i++) {
            if (i!=20 && i!=21) origamiPolys[i].rotN(points[0],points[1],points[2],
                hx[1],-hy[1],hz[1],alpha2*Math.PI,false);            
            }                
            
        // Stage three swings each half about the x axis through vertex 0, by the same angle in
        // opposite directions.
        for (int i=0;i<14;i++) {
            origamiPolys[i].rotN(points[0],points[1],points[2],
                1,0,0,-alpha3*2.8082593202564596/2,false);            
            }            
        for (int i=14;i<28;i++) {
            origamiPolys[i].rotN(points[0],points[1],points[2],
                1,0,0,alpha3*2.8082593202564596/2,false);            
            }			

        // Stage four turns faces 5, 6, 9, 10 and 12 about an x axis through vertex 9. The lower
        // faces use a pivot whose y comes from index 55, which init sets to -dw, against dw at
        // index 28.
        for (int i=0;i<2;i++) {
            origamiPolys[i+5].rotN(points[27],points[28],points[29],
                1,0,0,alpha4*2.8082593202564596/2,false);
            origamiPolys[i+9].rotN(points[27],points[28],points[29],
                1,0,0,alpha4*2.8082593202564596/2,false);                                                        
  
            origamiPolys[i+19].rotN(points[27],points[55],points[29],
                1,0,0,-alpha4*2.8082593202564596/2,false);
            origamiPolys[i+23].rotN(points[27],points[55],points[29],
                1,0,0,-alpha4*2.8082593202564596/2,false);                                                        
                		
            }                
  
        origamiPolys[12].rotN(points[27],points[28],points[29],
            1,0,0,alpha4*2.8082593202564596/2,false);
        origamiPolys[26].rotN(points[27],points[55],points[29],
            1,0,0,-alpha4*2.8082593202564596/2,false);                                                        
        // For example, alpha6=0.5 gives about 0.354.
        double alpha6b=Math.pow(alpha6,1.5);     // eased headroll
        // The tilt factor is 1+1.2*alpha6a, since the alpha7 term is multiplied by 0. At full
        // lift, the tilt grows from PI/3 to 2.2*PI/3.
        scene.rotN(1,0,0,(1-0*alpha7+1.2*alpha6a)*alpha5*Math.PI/3);	
        scene.rotN(0,1,0,alpha5*Math.PI/8,false,false);                                                        
        // The pivot slides from (550*tan(PI/8)≈227.8, 0, 550) at alpha6b=0 to about (62.1, 0, 150)
        // at 1, while the turn grows to 3*PI/2.
        scene.rotN(((1-alpha6b)*400+150)*Math.tan(Math.PI/8),0,(1-alpha6b)*400+150,0,1,0,3*alpha6b*Math.PI/2,true);                      
        scene.move(0,-80*alpha5,140*alpha5,false);
        // Runs after the lift move, so the final turn's pivot offsets below see both moves.
        scene.move(0,0,500);
        // The pivot is offset by scene.sO.M entries 3, 7 and 11, read after the moves above.
        scene.rotN(-1000/Math.tan(Math.PI/8)+scene.sO.M[3],scene.sO.M[7],1000+scene.sO.M[11],0,1,0,alpha7*Math.PI/4,true);                      
                
        pixels=renderer.renderScene(scene);
                
        // flush drops the Image's built data so it is rebuilt from its MemoryImageSource, and
        // waitForID blocks until the tracker reports ID 0 loaded. An interrupt is ignored and the
        // image is returned as it is.
        image.flush();
        try {
            tracker.waitForID(0);
            }
        catch (InterruptedException e) {
            }
                       
      

        // Every transform is undone in exact reverse order with negated angles. This returns the
        // scene and polygons to the unfolded state the next frame starts from. Changing a forward
        // step requires the matching change here. The camera turn is undone about the pivot it was
        // made about, which rotN keeps in P1, P2 and P3.
        scene.rotN(scene.sO.P1,scene.sO.P2,scene.sO.P3,0,1,0,-alpha7*Math.PI/4,true);                        
        scene.move(0,0,-500);
        scene.move(0,80*alpha5,-140*alpha5,false);
        scene.rotN(((1-alpha6b)*400+150)*Math.tan(Math.PI/8),0,(1-alpha6b)*400+150,0,1,0,-alpha6b*3*Math.PI/2,true);                      
        scene.rotN(0,1,0,-alpha5*Math.PI/8,false,false);                                                        
        scene.rotN(1,0,0,-(1-0*alpha7+1.2*alpha6a)*alpha5*Math.PI/3);	
        
        for (int i=0;i<2;i++) {
            origamiPolys[i+5].rotN(points[27],points[28],points[29],
                1,0,0,-alpha4*2.8082593202564596/2,false);
            origamiPolys[i+9].rotN(points[27],points[28],points[29],
                1,0,0,-alpha4*2.8082593202564596/2,false);                                                        
  
            origamiPolys[i+19].rotN(points[27],points[55],points[29],
                1,0,0,alpha4*2.8082593202564596/2,false);
            origamiPolys[i+23].rotN(points[27],points[55],points[29],
                1,0,0,alpha4*2.8082593202564596/2,false);                                                        
                		
            }		
            
        origamiPolys[12].rotN(points[27],points[28],points[29],
            1,0,0,-alpha4*2.8082593202564596/2,false);
        origamiPolys[26].rotN(points[27],points[55],points[29],
            1,0,0,alpha4*2.8082593202564596/2,false);                                                        
  
        for (int i=14;i<28;i++) {
            origamiPolys[i].rotN(points[0],points[1],points[2],
                1,0,0,-alpha3*2.8082593202564596/2,false);            
            }            
        for (int i=0;i<14;i++) {
            origamiPolys[i].rotN(points[0],points[1],points[2],
                1,0,0,alpha3*2.8082593202564596/2,false);            
            }			
      
        // swing 8 heavy diagonals ...
        for (int i=16;i<24;i++) {
            if (i!=20 && i!=21) origamiPolys[i].rotN(points[0],points[1],points[2],
                hx[1],-hy[1],hz[1],-alpha2*Math.PI,false);            
            }
            
        for (int i=2;i<10;i++) {
            if (i!=6 && i!=7) origamiPolys[i].rotN(points[0],points[1],points[2],
                hx[1],hy[1],hz[1],alpha2*Math.PI,false);            
            }
 
           
                    
        // swing 4 big diagonals ...
        for (int i=14;i<18;i++)
            origamiPolys[i].rotN(points[0],points[1],points[2],
                hx[0],-hy[0],hz[0],-alpha1*Math.PI,false);
        for (int i=0;i<4;i++)
            origamiPolys[i].rotN(points[0],points[1],points[2],
                hx[0],hy[0],hz[0],alpha1*Math.PI,false);
                
        // Every face rotation and scene transform has now been undone, so the next call starts
        // from the flat layout.
        return image;
    }
}
