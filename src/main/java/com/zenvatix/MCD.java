/*
 * Java handle onto a native object from the mMap and MCD libraries, which SoLoader loads when the
 * class initializes. Each constructor calls onViewCreation on the view and then creates the native
 * instance, whose address is kept in mcd_ptr. Each ...JNI method passes mcd_ptr and its own
 * arguments to the matching native method and returns that result. Only OpenModelJNI and
 * CloseModelJNI catch exceptions. The native instance is freed by DestroyMCDJNI or at
 * finalization, and calls made after that pass 0 to the native side.
 */
package com.zenvatix;

import android.opengl.GLSurfaceView;

import com.facebook.soloader.SoLoader;

public class MCD
{
	/**
	 * Both constructors assign their view here, so each view type has to be a GLSurfaceView.
	 */
	public GLSurfaceView mcdView;
	static {
		// These loads sit in the static block, so both libraries are loaded before any native
		// method of this class runs.
		SoLoader.loadLibrary("mMap");
		SoLoader.loadLibrary("MCD");
	}
	
	public MCD(MCDView view)
	{
		this.mcdView = view;
		// The view is set up before the native instance exists.
		view.onViewCreation();
		CreateMCDJNI();
	}

	public MCD(com.ellalix.MCDView view)
	{
		this.mcdView = view;
		view.onViewCreation();
		CreateMCDJNI();
	}

	/**
	 * Zero means there is no native instance. Although this initializer is declared after the
	 * constructors, it runs before their bodies, so the address set by CreateMCDJNI is kept.
	 */
	public long mcd_ptr = 0;
	/**
	 * Runs when the object is garbage collected, at no fixed time. Because of the zero check in
	 * DestroyMCDJNI, an explicit destroy followed by finalization frees the native instance only
	 * once.
	 */
	public void finalize() {
		
		DestroyMCDJNI();
	}
	public void CreateMCDJNI() {mcd_ptr = CreateMCD();}
	/**
	 * Resetting to 0 makes a repeat call do nothing.
	 */
	public void DestroyMCDJNI(){if (mcd_ptr != 0) { DestroyMCD(mcd_ptr); mcd_ptr = 0;} }
	public boolean InitDisplayAdapterJNI(String strName, String strUrl, String appkey,String role){ return InitDisplayAdapter(mcd_ptr,strName,strUrl,appkey,role);               }

	public boolean CloseModelJNI(String url)
	{
		try
		{ 
		// Any exception thrown while the native call runs is printed and turned into false.
		return CloseModel(mcd_ptr,url);
		}
		catch(Exception ex)
		{
			System.out.println("Open Model Exception Possible network error.");
		}
		return false;
	}

	public boolean OpenModelJNI(String url)
	{
		try
		{ 
			return OpenModel(mcd_ptr,url);
		}
		catch(Exception ex)
		{
			System.out.println("Open Model Exception Possible network error.");
		}
		return false;
	}

	public boolean UpdateJNI(){              return Update(mcd_ptr);                                                                                             }
	/**
	 * Screen values are shorts, so each must lie in -32768..32767.
	 */
	public boolean MotionMoveJNI(short screenX, short screenY, short movX, short movY, short screenWidth){return MotionMove(mcd_ptr,screenX,screenY,movX,movY,screenWidth);}
	public boolean MotionMoveToJNI(float posX,float posY,float posZ,float angleX,float angleY,float angleZ,boolean animate) {return MotionMoveTo(mcd_ptr,posX,posY,posZ,angleX,angleY,angleZ,animate);}
	public boolean MotionRotateJNI(short deltaX, short deltaY, boolean animate){  return MotionRotate(mcd_ptr,deltaX,deltaY,animate);  }
	public boolean MotionRotateByAngleJNI(short dirX, short dirY, float angle){  return MotionRotateByAngle(mcd_ptr,dirX,dirY,angle);  }
	public boolean MotionRotateAroundPointJNI(short screenX,short screenY,float posX,float posY,float posZ){  return MotionRotateAroundPoint(mcd_ptr,screenX,screenY,posX,posY,posZ);  }
	public boolean CommitCameraChangesJNI(int deltaFPS){return CommitCameraChanges(mcd_ptr,deltaFPS);}
	public boolean GoHomeJNI(boolean animate){ return GoHome(mcd_ptr,animate);}
	public boolean FitJNI(boolean animate){ return Fit(mcd_ptr,animate);} 
	
	public boolean FitToScreenBoxJNI(short left,short top,short right,short bottom,float x,float y,float z,float alpha,float beta,boolean animate)
	{ return FitToScreenBox(mcd_ptr, left,top,right,bottom,x,y,z,alpha,beta,animate);} 


	/**
	 * This passes the target and guid to the native Destroy and returns its string; the native
	 * instance itself stays alive, unlike with DestroyMCDJNI.
	 */
	public String DestroyJNI(String targetPath,String strGuid){return Destroy(mcd_ptr,targetPath,strGuid);}
	public String CreateJNI(String targetPath,String strJson){return Create(mcd_ptr,targetPath,strJson);}
	public String SetJNI(String target,String prop) { return Set(mcd_ptr,target,prop); }
	public String GetJNI(String target,String prop) { return Get(mcd_ptr,target,prop); }
	public boolean ResetJNI(String target,String prop) { return Reset(mcd_ptr,target,prop); }
	public String LocateJNI(short screenX, short screenY){return Locate(mcd_ptr,screenX,screenY);}
	public String LocateByJsonJNI(String locateOptions) {return LocateByJson(mcd_ptr,locateOptions); }
	/**
	 * Returns only a boolean, while LocateJNI and LocateByJsonJNI return the native string.
	 */
	public boolean LocateAsyncJNI(String locateOptions){return LocateAsync(mcd_ptr,locateOptions);}
	public boolean AddEventCallbackJNI(String strEvent){ return AddEventCallback(mcd_ptr,strEvent);                                                    }
	public boolean RemoveEventCallbackJNI(String strEvent){ return RemoveEventCallback(mcd_ptr,strEvent);                                                    }
	public boolean SnapshotJNI(String path){ return Snapshot(mcd_ptr,path);                                                    }
	public boolean FitToRangeJNI(String range,boolean animate){ return FitToRange(mcd_ptr,range,animate);                                                    }
	
	 /**
	  * Each native method below takes, as its first argument, the address that this method
	  * returns.
	  */
	 public native long CreateMCD();
	 public native void DestroyMCD(long mcd);
	 public native boolean InitDisplayAdapter(long mcd,String strName, String strUrl, String appkey,String role);
	 public native boolean CloseModel(long mcd,String url);
	 public native boolean OpenModel(long mcd,String url);
	 public native boolean Update(long mcd); 
	 public native boolean MotionMove(long mcd, short screenX, short screenY, short movX, short movY, short screenWidth);
     public native boolean MotionMoveTo(long mcd, float posX,float posY,float posZ,float angleX,float angleY,float angleZ,boolean animate);
	 public native boolean MotionRotate(long mcd,short deltaX, short deltaY, boolean animate);
	 public native boolean MotionRotateByAngle(long mcd,short dirX, short dirY, float angle);
	 public native boolean MotionRotateAroundPoint(long mcd, short screenX,short screenY,float posX,float posY,float posZ);
	 public native boolean CommitCameraChanges(long mcd, int deltaFPS);
	 public native boolean GoHome(long mcd, boolean animate);
	 public native boolean Fit(long mcd, boolean animate);
	 public native boolean AddEventCallback(long mcd,String strEvent);
	 public native boolean RemoveEventCallback(long mcd,String strEvent);
	 public native boolean Snapshot(long mcd,String path);
     public native boolean FitToScreenBox(long mcd, short left, short top, short right, short bottom, float x, float y, float z, float alpha, float beta, boolean animate);
     public native String Locate(long mcd, short screenX, short screenY);
    public native String LocateByJson(long mcd, String locateOptions);
    public native boolean LocateAsync(long mcd, String locateOptions);
     public native String Destroy(long mcd, String targetPath,String strGuid); 
	 public native String Create(long mcd, String targetPath,String strJson); 
	 public native String Set(long mcd, String target,String prop); 
	 public native String Get(long mcd, String target,String prop); 
	 public native boolean Reset(long mcd, String target,String prop); 
	 
	 public native boolean FitToRange(long mcd, String range,boolean animate);
}
