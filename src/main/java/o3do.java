import java.util.Vector;

public class o3do  {
  public Vector subObjects;
  public double[] M,MX;
  public o3dt    texture;
  public short[] py, ix, iy;
  public int nP;
  public double[] p, n;
  public String name;
  public boolean flat;
  
  public int CA,CD,CS,SE;
  
  public boolean hideObject = false;
  
  public double P1, P2, P3;
  
  /*
   * o3do( String name, boolean flat )
   * Called with a name that is used to identify the object if incorporated
   * into a compound object, and with a boolean identifying the object as flat.
   * The colour values default to white and SE to 3.
   */
   
  public o3do( String name, boolean flat ) {
    this( name, flat, 0x00FFFFFF,0x00FFFFFF,0x00FFFFFF,3 );
  }
   
  public o3do( String name, boolean flat, int CA, int CD, int CS, int SE ){
	this.flat = flat;
    this.CA = CA;
    this.CD = CD;
    this.CS = CS;
    this.SE = SE;
    this.name = name;
	subObjects = new Vector();
	MX = new double[12];
	M = new double[12];
	M[ 0] = M[ 5] = M[10] = 1.;
	// Until the first transform call, lastTransform is a copy of the identity M, so rotN and
	// move(..., false) work as if the object were placed directly in the scene.
	lastTransform = (double[]) M.clone();
  }
  
  /*
   * addSubObject( o3do sub, double x, double y, double z )
   * Adds the supplied object as a sub object and moves it by (x, y, z)
   * relative to this object.
   */
    
  public void addSubObject( o3do sub, double x, double y, double z){
	subObjects.addElement(sub);
	sub.move(x,y,z);
  }
  
  /*
   * addSubObject( o3do sub, double x, double y, double z, boolean isAbsolute )
   * If isAbsolute is false, (x, y, z) is taken in the combined coordinates
   * of this object and converted to a position relative to it.
   */
  
  public void addSubObject( o3do sub, double x, double y, double z, boolean isAbsolute){
	  subObjects.addElement(sub);
	  
	  if (isAbsolute) sub.move(x,y,z);
	  else{
		  // Refreshes every child's combined matrix from this object's MX so that the sub object's
		  // lastTransform is current before the relative move.
		  for (int k=0; k<subObjects.size();k++) ((o3do)subObjects.elementAt(k)).transform(MX);
		  
		  double relX = x - MX[3];
		  double relY = y - MX[7];
		  double relZ = z - MX[11];
		  
		  sub.moveAbsolute(relX,relY,relZ, false);
		  // Recomputes the children's combined matrices after the new sub object has been placed.
		  for (int k=0; k<subObjects.size();k++) ((o3do)subObjects.elementAt(k)).transform(MX);
	  }
	  
  }

  /*
   * deleteSubObject( String name )
   * Searches the complete object tree for a subobject with the name, if
   * found the object and its subobject tree are removed.
   */
   
  public boolean deleteSubObject( String name ){
    for (int i = 0; i < subObjects.size(); i++) {
	  // This finds the first match depth first, and a sibling is checked before its own subtree is
	  // searched.
	  if (((o3do)subObjects.elementAt(i)).name.equals(name)){
		// remove this object
		subObjects.removeElementAt(i);
		return true;
	  }else{
		// recursive search for the name
	    if(((o3do)subObjects.elementAt(i)).deleteSubObject(name)){
		  return true;
	    }
	  }
    }
	return false;
  }
  
  /*
   * getSubObject
   * return the subObject of name = name if it exists in the subtree.
   */
  
  public o3do getSubObject( String name ){
	for (int i = 0; i < subObjects.size(); i++) {
		o3do cObj = (o3do)subObjects.elementAt(i);
		// This returns the first match in preorder, or null if the name is absent.
		if (cObj.name.equals(name)) return cObj;
		else{
			o3do csObj = cObj.getSubObject(name);
			if (csObj != null) return csObj;
		}
	}
	return null;
  }

  /*
   * setTexture( o3dt texture )
   * Sets the texture of the object to texture.
   */
   
  public void setTexture( o3dt texture ){
	this.texture = texture;
  }
   
  /*
   * setPoints( double[] p )
   * sets the vertex list allowing the object to be constructed.
   */
  public void setPoints( double[] p ){
    this.p = p;
  }
  
  /*
   * setPoly( short[] py )
   * Sets the Polygons list for the object and counts the polygons.
   * If the value of any short is <0 the next point specification
   * starts a new Poly.
   */
  
  public void setPoly( short[] py ){
    nP = 0;
    this.py = py;
    for (int i=0;i<this.py.length;i++){
      // A negative entry starts a polygon, and the entry after it is skipped unchecked. For
      // example, {-1,0,1,2,-1,2,3,0} gives nP = 2.
      if (this.py[i]<0) {
	nP++;
	i++;
      }
    }
  }
  
  /*
   * setImagePoly(short[] ix, short[] iy)
   * sets the image coordinates at each of the vertices in the
   * vertex list. Read via the polygon map. Not checked for 
   * legality at all.
   */
   
  public void setImagePoly( short[] ix, short[] iy ){
	  this.ix = ix;
	  this.iy = iy;
  }
  
  /*
   * setNormals( double[] n )
   * 	Sets the normal vectors at the vertices of the object.
   * 	Assumed to be in the same order as those of the vertex point
   * 	list.
   */
   
  public void setNormals( double[] n ){
    this.n = n;
  }
  
  /*
   * transform(double[] T)
   * transforms the o3dos transformation matrix by pre multiplication
   * with that passed here. Passes the transformation through the sub
   * object tree to transform sub components as needed.
   * Returns the largest vertex list length found in the tree.
   */
  
  private double[] lastTransform;
  
  /**
   * MX becomes T times M, both read as 3x4 affine matrices in rows with the translation in entries
   * 3, 7 and 11. For example, T moving by (5,0,0) and M moving by (1,2,3) give MX moving by
   * (6,2,3). Each child then gets this MX as its T, so MX must be filled before the loop.
   */
  public int transform( double[] T ){
	  lastTransform = T;
	  MX[ 0] = T[ 0]*M[0] + T[ 1]*M[4] + T[ 2]*M[ 8];
	  MX[ 1] = T[ 0]*M[1] + T[ 1]*M[5] + T[ 2]*M[ 9];
	  MX[ 2] = T[ 0]*M[2] + T[ 1]*M[6] + T[ 2]*M[10];
	  MX[ 3] = T[ 0]*M[3] + T[ 1]*M[7] + T[ 2]*M[11] + T[ 3];
	  
	  MX[ 4] = T[ 4]*M[0] + T[ 5]*M[4] + T[ 6]*M[ 8];
	  MX[ 5] = T[ 4]*M[1] + T[ 5]*M[5] + T[ 6]*M[ 9];
	  MX[ 6] = T[ 4]*M[2] + T[ 5]*M[6] + T[ 6]*M[10];
	  MX[ 7] = T[ 4]*M[3] + T[ 5]*M[7] + T[ 6]*M[11] + T[ 7];
	  
	  MX[ 8] = T[ 8]*M[0] + T[ 9]*M[4] + T[10]*M[ 8];
	  MX[ 9] = T[ 8]*M[1] + T[ 9]*M[5] + T[10]*M[ 9];
	  MX[10] = T[ 8]*M[2] + T[ 9]*M[6] + T[10]*M[10];
	  MX[11] = T[ 8]*M[3] + T[ 9]*M[7] + T[10]*M[11] + T[11];
	  
	  int maxLength = (p == null) ? 0:p.length;
	  int length = 0;
	  for (int j=0;j<subObjects.size();j++){
		length = ((o3do)subObjects.elementAt(j)).transform( MX );
		if ( length > maxLength ) maxLength = length;
	  }
	  
	  // This is the largest p.length (vertex array length) in the tree, not a vertex count; an
	  // object with null p counts as 0.
	  return maxLength;
  }
  
  private boolean localPivot = true;
  private boolean pivotFixed = false;

  public void rotN( double x, double y, double z, double theta, boolean localpivot, boolean pivotfixed){
	  pivotFixed = pivotfixed;
	  localPivot = localpivot;
	  rotN(x, y, z, theta);
	  // Only localPivot is reset; pivotFixed stays as passed for later four-argument calls.
	  localPivot = true;
  }
  
  /*
   * rotN(double B1, double B2, double B3, double x, double y, double z, double theta, boolean localpivot )
   * ( x, y, z, ) is thought of as a normalised Vector.
   * The rotation point is Pb = ( B1, B2, B3 ).
   */
  
  public void rotN( double B1, double B2, double B3, double x, double y, double z, double theta, boolean localpivot){
	  pivotFixed = true;
	  localPivot = localpivot;
	  // The pivot stays stored after the call.
	  P1 = B1;
	  P2 = B2;
	  P3 = B3;
	  rotN(x, y, z, theta);
	  localPivot=true;
	  pivotFixed=false;
  }  

  public void rotN( double x, double y, double z, double theta ){
    /*
     * Transform this object !!
     */
	  
	  double c = Math.cos(theta);
	  double s = Math.sin(theta);
	  // rotation matrix about the axis ( x, y, z )
	  double rM[] = new double[9];
	  // This is the rotation about the axis (x, y, z) by theta, and it is only a rotation when the
	  // axis has length 1. About z by 90 degrees it gives rows {0,-1,0},{1,0,0},{0,0,1}.
	  rM[0] = x*x + c*(1 - x*x);
	  rM[1] = x*y - c*x*y - s*z;
	  rM[2] = x*z - c*x*z + s*y;
	  rM[3] = y*x - c*y*x + s*z;
	  rM[4] = y*y + c*(1 - y*y);
	  rM[5] = y*z - c*y*z - s*x;
	  rM[6] = z*x - c*z*x - s*y;
	  rM[7] = z*y - c*z*y + s*x;
	  rM[8] = z*z + c*(1 - z*z);
	  
	  /*
	   * rotN on a vector using a rotation matrix.
	   * {rm00,rm01,rm02},{rm10, rm11, rm12},{rm20, rm21, rm22}
 	   * {rm00*x + rm01*y + rm02*z},{rm10*x + rm11*y + rm12*z},{rm20*x + rm21*y + rm22*z}
 	   */
	  
	  double rm00 = rM[0]*M[0]+rM[1]*M[4]+rM[2]*M[8];
	  double rm01 = rM[0]*M[1]+rM[1]*M[5]+rM[2]*M[9];
	  double rm02 = rM[0]*M[2]+rM[1]*M[6]+rM[2]*M[10];


	  double rm10 = rM[3]*M[0]+rM[4]*M[4]+rM[5]*M[8];
	  double rm11 = rM[3]*M[1]+rM[4]*M[5]+rM[5]*M[9];
	  double rm12 = rM[3]*M[2]+rM[4]*M[6]+rM[5]*M[10];

	  double rm20 = rM[6]*M[0]+rM[7]*M[4]+rM[8]*M[8];
	  double rm21 = rM[6]*M[1]+rM[7]*M[5]+rM[8]*M[9];
	  double rm22 = rM[6]*M[2]+rM[7]*M[6]+rM[8]*M[10];
	  
	  double P1tmp, P2tmp, P3tmp;
	  
	  double mx3 = 0, my3 = 0, mz3 = 0;
	  
	  if (localPivot){ // Rotation centred on object
	    
		P1tmp = P1;
	    P2tmp = P2;
	    P3tmp = P3;
	    
	    // Without a fixed pivot the position rotates about (0,0,0) of the frame M maps into, so a
	    // translation of (1,0,0) becomes (0,1,0) under that 90 degree turn.
	    if (!pivotFixed){ P1 = 0.; P2 = 0.; P3 = 0.; }
    
	    mx3 = rM[0]*(M[3]-P1) + rM[1]*(M[7]-P2) + rM[2]*(M[11]-P3);
	    my3 = rM[3]*(M[3]-P1) + rM[4]*(M[7]-P2) + rM[5]*(M[11]-P3);
	    mz3 = rM[6]*(M[3]-P1) + rM[7]*(M[7]-P2) + rM[8]*(M[11]-P3);
    
	    mx3 += P1;
	    my3 += P2;
	    mz3 += P3;
	    
	    if (!pivotFixed){ P1 = P1tmp; P2 = P2tmp; P3 = P3tmp; } 
	  }else{
		P1tmp = P1;
	    P2tmp = P2;
	    P3tmp = P3;

	    if (!pivotFixed){
		  // The pivot is the object's own position, so only the orientation changes.
		  P1 = M[ 3]; P2 = M[ 7]; P3 = M[11];
		}else{
		  double P1T = P1;
		  double P2T = P2;
		  double P3T = P3;
		  // A fixed pivot here is given in the object's own coordinates and is mapped through M.
		  P1 = M[0]*P1T + M[1]*P2T + M[2]*P3T;
		  P2 = M[4]*P1T + M[5]*P2T + M[6]*P3T;
		  P3 = M[8]*P1T + M[9]*P2T + M[10]*P3T;
		  P1 += M[ 3];
		  P2 += M[ 7];
		  P3 += M[11];
		}
    
	    mx3 = rM[0]*(M[3]-P1) + rM[1]*(M[7]-P2) + rM[2]*(M[11]-P3);
	    my3 = rM[3]*(M[3]-P1) + rM[4]*(M[7]-P2) + rM[5]*(M[11]-P3);
	    mz3 = rM[6]*(M[3]-P1) + rM[7]*(M[7]-P2) + rM[8]*(M[11]-P3);
    
	    mx3 += P1;
	    my3 += P2;
	    mz3 += P3;
	    
	    // P1, P2 and P3 are restored, so a pivot set by the caller survives the call.
	    P1 = P1tmp; P2 = P2tmp; P3 = P3tmp;
	    
	  }
	  
	  M[0] = rm00; M[1] = rm01; M[2] = rm02; M[3] = mx3;
	  M[4] = rm10; M[5] = rm11; M[6] = rm12; M[7] = my3;
	  M[8] = rm20; M[9] = rm21; M[10]= rm22; M[11]= mz3;
	  
	  // Reapplies the last outer transform so that MX and the sub tree follow the new M.
	  transform(lastTransform);
	  
  } 

  private boolean absoluteMove = false;
  
  public void move( double x, double y, double z ){
	if (absoluteMove){
	  M[3] = x; M[7] = y; M[11] = z;
	}else{
	  M[3] += x; M[7] += y; M[11] += z;
	}
  }
  
  /*
   * If absolute is false the displacement is mapped through the adjugate
   * of the rotation part of the last transform matrix visited.
   */
  
  public void move( double x, double y, double z, boolean absolute ){
	  if (absolute){
		move(x,y,z);
	  }else{
		// For a pure rotation the adjugate equals the inverse (determinant 1), so the displacement
		// is taken back into the frame of the last transform.
		double[] rM = new double[12];
		rM[ 0] =   lastTransform[ 5]*lastTransform[10] - lastTransform[ 6]*lastTransform[ 9];
		rM[ 1] = -(lastTransform[ 1]*lastTransform[10] - lastTransform[ 2]*lastTransform[ 9]);
		rM[ 2] =   lastTransform[ 1]*lastTransform[ 6] - lastTransform[ 2]*lastTransform[ 5];
		
		rM[ 4] = -(lastTransform[ 4]*lastTransform[10] - lastTransform[ 6]*lastTransform[ 8]);
		rM[ 5] =   lastTransform[ 0]*lastTransform[10] - lastTransform[ 2]*lastTransform[ 8];
		rM[ 6] = -(lastTransform[ 0]*lastTransform[ 6] - lastTransform[ 2]*lastTransform[ 4]);
		
		rM[ 8] =   lastTransform[ 4]*lastTransform[ 9] - lastTransform[ 5]*lastTransform[ 8];
		rM[ 9] = -(lastTransform[ 0]*lastTransform[ 9] - lastTransform[ 1]*lastTransform[ 8]);
		rM[10] =   lastTransform[ 0]*lastTransform[ 5] - lastTransform[ 1]*lastTransform[ 4];
		
		double nx = rM[ 0]*x + rM[ 1]*y + rM[ 2]*z;
		double ny = rM[ 4]*x + rM[ 5]*y + rM[ 6]*z;
		double nz = rM[ 8]*x + rM[ 9]*y + rM[10]*z;
		
		// In an absolute move the rotation part of M is also multiplied by the same adjugate
		// before the translation is set.
		if (absoluteMove){
			double M0 = M[0];
			double M1 = M[1];
			double M2 = M[2];
			
			M[ 0] = M0*rM[ 0] + M1*rM[ 4] + M2*rM[ 8];
			M[ 1] = M0*rM[ 1] + M1*rM[ 5] + M2*rM[ 9];
			M[ 2] = M0*rM[ 2] + M1*rM[ 6] + M2*rM[10];
			
			M0 = M[4];
			M1 = M[5];
			M2 = M[6];
			
			M[ 4] = M0*rM[ 0] + M1*rM[ 4] + M2*rM[ 8];
			M[ 5] = M0*rM[ 1] + M1*rM[ 5] + M2*rM[ 9];
			M[ 6] = M0*rM[ 2] + M1*rM[ 6] + M2*rM[10];
			
			M0 = M[8];
			M1 = M[9];
			M2 = M[10];
			
			M[ 8] = M0*rM[ 0] + M1*rM[ 4] + M2*rM[ 8];
			M[ 9] = M0*rM[ 1] + M1*rM[ 5] + M2*rM[ 9];
			M[10] = M0*rM[ 2] + M1*rM[ 6] + M2*rM[10];
		}
			
		move(nx, ny, nz);
		
	  }
  }
  
  private void moveAbsolute( double x, double y, double z, boolean absolute ){
	  absoluteMove = true;
	  move(x,y,z,absolute);
	  absoluteMove = false;
  }
}
