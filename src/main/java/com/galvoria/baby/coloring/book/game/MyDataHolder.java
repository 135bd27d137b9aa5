/*
 * Process-wide singleton, created eagerly in a static field and reached through getInstance, that
 * lets activities share coloring state. It holds the current image, the selected color, the tool
 * flags, a name counter and the ad bitmap. Accessors are plain reads and writes with no
 * synchronization.
 */
package com.galvoria.baby.coloring.book.game;

import android.graphics.Bitmap;

public class MyDataHolder {
	private static final  MyDataHolder holder = new MyDataHolder();
	
    /**
     * These bitmaps stay reachable through the static holder for the life of the process unless
     * they are replaced.
     */
    private Bitmap image;
    private int nameCounter = 0;
    /**
     * The starting color is stored as a packed ARGB int, the form Android color APIs take.
     */
    private int myColor = -3270500;
    /**
     * At start the bucket and magic flags are on and brush and eraser are off. Each setter changes
     * only its own flag, so setting one does not clear the others.
     */
    private boolean isBrush = false;
    private boolean isBucket = true;
    private boolean isEraser = false;
    private boolean isMagic = true;
    
    private Bitmap adImage;
    
    public Bitmap getAdImage() {
		return adImage;
	}
	public void setAdImage(Bitmap bitmap) {
		adImage = bitmap;
	}
	public void increaseNameCounter(){
    	nameCounter++;
    }
	public void setImage(Bitmap image) {
		this.image = image;
	}
	public void setIsBrush(boolean val)
	{
		isBrush = val;
	}
	public void setMyColor(int color)
	{
		myColor = color;
	}
	public void setIsBucket(boolean val)
	{
		isBucket = val;
	}
	public void setIsEraser(boolean val)
	{
		isEraser = val;
	}
	public void setIsMagic(boolean val)
	{
		isMagic = val;
	}
	public Bitmap getImage() {
		return image;
	}
	
	public int getNameCounter() {
		return nameCounter;
	}	
	public int getMyColor()
	{
		return myColor;
	}
	public boolean getIsBrush()
	{
		return isBrush;
	}
	public boolean getIsBucket()
	{
		return isBucket;
	}
	public boolean getIsEraser()
	{
		return isEraser;
	}
	public boolean getIsMagic()
	{
		return isMagic;
	}
    public static MyDataHolder getInstance(){
    	
            return holder;
    }
}
