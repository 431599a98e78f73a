/*
 * A vertical scroll bar drawn from a three-frame image (top cap, track piece, bottom cap) plus a
 * filled thumb. The owner's starting offset becomes maxOffset, and scrollOffset moves down from it
 * by stepSize per page. recalculate maps the offset to currentPage and the thumb's y.
 */
package game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollBar
{
	public Image image;
	public int x,y;
	public int thumbY;
	public int frameWidth,frameHeight;
	public int stepPixel,thumbHeight,trackHeight;
	public int barX,thumbDrawWidth;
	public int currentPage;
	public int scrollOffset,contentLength,maxOffset;
	public int stepSize,pageCount;
	public int viewLength;
	public int trackInner,trackSegments;
	public int frameCount=3;
	public int dragAnchor;

	public ScrollBar(){}

	public ScrollBar(int x,int y,int contentLen,int trackLen,int step,int offset,Widget owner)
	{
		if(image==null)image=ImageLoader.load("ui4",true);
		frameHeight=image.getHeight();
		frameWidth=image.getWidth()/frameCount;
		thumbDrawWidth=frameWidth-4;
		barX=x+2;
		this.x=x;
		this.y=y;
		scrollOffset=offset;
		stepSize=step;
		trackHeight=trackLen;
		contentLength=contentLen;
		viewLength=trackLen;
		maxOffset=offset;
		int rem=contentLength%viewLength;
		// Middle pieces are rounded up: a 100-pixel track with 10-pixel frames leaves 80 inner
		// pixels and 8 pieces.
		trackInner=trackHeight-2*frameHeight;
		trackSegments=trackInner%frameHeight==0?trackInner/frameHeight:trackInner/frameHeight+1;
		// Zero content leaves pageCount 0, so paint draws nothing. Otherwise the thumb takes
		// inner*view/content, plus one if content is not a multiple of view: 80, 100 and 250 give
		// 33.
		if(contentLen==0)return;
		thumbHeight=rem==0?trackInner*trackLen/contentLen:trackInner*trackLen/contentLen+1;
		recalculate();
	}

	public final void paint(Graphics g)
	{
		if(pageCount<=0)return;
		for(int i=0;i<trackSegments;i++)
		{
			// A piece that would overrun the inner track is drawn flush against the bottom cap.
			if((i+1)*frameHeight>trackInner)
			{
				ImageLoader.drawFrame(g,image,x,y+trackHeight-2*frameHeight,frameCount,1,1,0);
				continue;
			}
			ImageLoader.drawFrame(g,image,x,y+(i+1)*frameHeight,frameCount,1,1,0);
		}
		ImageLoader.drawFrame(g,image,x,y,frameCount,1,0,0);
		ImageLoader.drawFrame(g,image,x,y+trackHeight-frameHeight,frameCount,1,2,0);
		if(pageCount>0)
		{
			g.setColor(16183424);
			g.fillRoundRect(barX,thumbY,thumbDrawWidth,thumbHeight,4,4);
			g.setColor(5125385);
			g.drawRoundRect(barX-1,thumbY,thumbDrawWidth+2,thumbHeight,4,4);
		}
	}

	public final void recalculate()
	{
		if(viewLength==0||contentLength<viewLength){pageCount=0;return;}
		// Pages are the overflow in steps, rounded up: content 250, view 100 and step 12 give 13.
		// stepPixel rounds down, so the last page pins the thumb to the bottom.
		int rem=(contentLength-viewLength)%stepSize;
		int wholeSteps=(contentLength-viewLength)/stepSize;
		pageCount=rem==0?wholeSteps:wholeSteps+1;
		if(pageCount>0)
		{
			stepPixel=(trackInner-thumbHeight)/pageCount;
			currentPage=(maxOffset-scrollOffset)%stepSize==0?(maxOffset-scrollOffset)/stepSize:(maxOffset-scrollOffset)/stepSize+1;
			if(currentPage>pageCount)currentPage=pageCount;
			if(currentPage<0)currentPage=0;
			thumbY=y+frameHeight+currentPage*stepPixel;
			if(currentPage>=pageCount)thumbY=y+trackHeight-frameHeight-thumbHeight;
		}
	}

	public final void setOffset(int offset)
	{
		scrollOffset=offset;
		// Keeps the offset within pageCount steps below maxOffset.
		if(offset>maxOffset)scrollOffset=maxOffset;
		else if(offset<maxOffset-pageCount*stepSize)scrollOffset=maxOffset-pageCount*stepSize;
		recalculate();
	}

	public final int pressAt(int tx,int ty)
	{
		if(pageCount<=0)return 3;
		dragAnchor=ty;
		int hit=3;
		if(ArgUtil.inRect(tx,ty,x,y,frameWidth,frameHeight))
		{
			if(currentPage!=0)hit=1;
		}
		else if(ArgUtil.inRect(tx,ty,x,y+trackHeight-frameHeight,frameWidth,frameHeight))
		{
			if(currentPage<pageCount)hit=2;
		}
		else if(ArgUtil.inRect(tx,ty,x,thumbY+thumbHeight,frameWidth,y+trackHeight-thumbY-thumbHeight)||ArgUtil.inRect(tx,ty,x,y,frameWidth,thumbY-y))
		{
			// A press on the bare track pages toward it: 2 below the thumb, 1 above it.
			if(ty>thumbY)hit=2;
			else if(ty<thumbY)hit=1;
			else if(ty>thumbY&&ty<thumbY+thumbHeight)hit=4;
		}
		recalculate();
		return hit;
	}

	public final int drag(int tx,int ty)
	{
		if(pageCount<=0||stepPixel==0)return 0;
		if(dragAnchor==0)dragAnchor=ty;
		int steps=0;
		if(ArgUtil.inRect(tx,ty,x,y,frameWidth,trackHeight))
		{
			// Only moves that stay on the thumb count, and each started stepPixel is one step: 7
			// pixels down with stepPixel 3 lowers the offset 3 steps and returns 3.
			if(ty>thumbY&&ty<=thumbY+thumbHeight)
			{
				if(ty>dragAnchor)
				{
					steps=(ty-dragAnchor)%stepPixel==0?(ty-dragAnchor)/stepPixel:(ty-dragAnchor)/stepPixel+1;
					scrollOffset-=steps*stepSize;
				}
				else if(ty<dragAnchor)
				{
					steps=(dragAnchor-ty)%stepPixel==0?(dragAnchor-ty)/stepPixel:(dragAnchor-ty)/stepPixel+1;
					scrollOffset+=steps*stepSize;
					steps=-steps;
				}
			}
			setOffset(scrollOffset);
		}
		dragAnchor=ty;
		return steps;
	}
}
