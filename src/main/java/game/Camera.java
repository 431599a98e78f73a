/*
 * Keeps the pixel offset x,y of the view over the level. update runs once per frame and acts on
 * mode: 0 keeps a followed object in view, 1 steps a linear pan set up by panTo or panToId, and
 * any other value leaves the offset alone. setLevelSize must run first, because followTarget skips
 * any axis it marks clamped.
 */
package game;

public final class Camera
{
	private int mode;
	public boolean clampedX=false;
	public boolean clampedY=false;
	public int x;
	public int y;
	private MapObject target;
	private int targetX,targetY;
	private int startX,startY;
	private int duration;
	private int elapsed;
	private boolean focusAfterPan=false;
	private int focusId;
	public int levelWidth,levelHeight;

	public final void setLevelSize(GameMap map)
	{
		clampedX=false;
		clampedY=false;
		levelWidth=GameMap.mapWidth;
		levelHeight=GameMap.mapHeight;
		// a level smaller than the screen is centred and never scrolled
		x=(GameConfig.screenWidth-levelWidth)/2;
		if(x>=0)
		{
			clampedX=true;
			x=-x;
		}
		y=(GameConfig.screenHeight-levelHeight)/2;
		if(y>=0)
		{
			clampedY=true;
			y=-y;
		}
	}

	public final void update()
	{
		if(mode==0)
		{
			followTarget();
			return;
		}
		if(mode==1)
			animate();
	}

	public final void followTarget()
	{
		if(target==null)return;
		if(!clampedX)
		{
			x=target.getX()-GameConfig.screenWidth/2;
			if(x<0)x=0;
			else if(x+GameConfig.screenWidth>levelWidth)x=levelWidth-GameConfig.screenWidth;
		}
		if(!clampedY)
		{
			// The target sits 200 pixels below the top edge. If that puts GameMap.layerTopOffset
			// more than screenHeight-150 below the top, the view is pinned to exactly that
			// distance and the bottom clamp is skipped.
			y=target.getY()-200;
			if(GameMap.layerTopOffset-y>GameConfig.screenHeight-150)
			{
				y=GameMap.layerTopOffset-GameConfig.screenHeight+150;
				return;
			}
			if(y+GameConfig.screenHeight>levelHeight)y=levelHeight-GameConfig.screenHeight;
		}
	}

	public final void animate()
	{
		if(elapsed<duration)
		{
			elapsed++;
			// Integer interpolation lands exactly on the target at the last step: 0 to 100 over 4
			// steps gives 25, 50, 75, 100. The finishing branch runs on the next call, and with
			// zero steps it runs at once.
			x=startX+(targetX-startX)*elapsed/duration;
			y=startY+(targetY-startY)*elapsed/duration;
			return;
		}
		if(elapsed==duration)
		{
			x=targetX;
			y=targetY;
			EventBus.broadcast(64);
			if(focusAfterPan)
			{
				try
				{
					SpriteNode sprite;
					if((sprite=(SpriteNode)GameStage.instance.stageMap.getObjectById(focusId))!=null)focusOn(sprite);
					else mode=2;
				}
				catch(Exception e)
				{
					mode=2;
				}
				return;
			}
			mode=2;
		}
	}

	public final void focusOn(SpriteNode actor)
	{
		Point p=clampPoint(actor.getX()-GameConfig.screenWidth/2,actor.getY()-GameConfig.screenHeight/2);
		x=p.x;
		y=p.y;
		target=actor;
		mode=0;
	}

	public final void panTo(int tx,int ty,int steps)
	{
		Point p=clampPoint(tx,ty);
		targetX=p.x;
		targetY=p.y;
		startX=x;
		startY=y;
		duration=steps;
		focusAfterPan=false;
		elapsed=0;
		mode=1;
	}

	public final void panToId(int id,int tx,int ty,int steps)
	{
		Point p=clampPoint(tx,ty);
		targetX=p.x;
		targetY=p.y;
		startX=x;
		startY=y;
		duration=steps;
		focusAfterPan=true;
		focusId=id;
		elapsed=0;
		mode=1;
	}

	public final void stop(){mode=2;}

	public final Point clampPoint(int tx,int ty)
	{
		// Limits are judged against the current view. A move left stops at 0, or stays put if the
		// view is already at or left of 0, so a centred level never pans. For example, x=100 and
		// tx=-30 give 0.
		if(tx<x)
		{
			if(x<=0)tx=x;
			else if(tx<0)tx=0;
		}
		else if(tx>x)
		{
			if(x+GameConfig.screenWidth>=GameMap.mapWidth)tx=x;
			else if(tx>GameMap.mapWidth-GameConfig.screenWidth)tx=GameMap.mapWidth-GameConfig.screenWidth;
		}
		if(ty<y)
		{
			if(y<=0)ty=y;
			else if(ty<0)ty=0;
		}
		else if(ty>y)
		{
			if(y+GameConfig.screenHeight>=GameMap.mapHeight)ty=y;
			else if(ty>GameMap.mapHeight-GameConfig.screenHeight)ty=GameMap.mapHeight-GameConfig.screenHeight;
		}
		return new Point(tx,ty);
	}
}
