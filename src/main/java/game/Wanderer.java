/*
 * Walks its owner one clamped step per call toward lastX,lastY. On arrival it dispatches event 2
 * with the owner's id and picks action 10 if the owner has it, else pendingArg. If the current
 * facing would lead away, it turns instead of moving.
 */
package game;

public final class Wanderer extends ActionState
{
	public int lastX=0,lastY=0;
	public int curX,curY,targetX,targetY;
	public int range;
	public int step;

	public Wanderer(MapActor actor)
	{
		super(actor);
		super.finished=true;
		stateId=9;
	}

	public final void onStep()
	{
		curX=lastX;
		curY=lastY;
		targetX=owner.getX();
		targetY=owner.getY();
		if(curX==targetX&&curY==targetY)
		{
			if(owner.getActionByType(10)!=null)targetState=10;
			else targetState=pendingArg;
			ParamMap msg;
			(msg=new ParamMap()).code=2;
			msg.setParam("src",new StringBuffer().append(owner.objMapId).append("").toString());
			EventBus.dispatchEvent(msg);
			return;
		}
		int dir=owner.getDirection();
		if(!canMove(dir))
		{
			targetDirection=directionToTarget();
			return;
		}
		step=owner.clampMove(range,dir,targetX,targetY,curX,curY);
		int d;
		// The high nibble picks the move: 0 is up, 16 down, 32 left and 48 right.
		if((d=dir&0xf0)==32)
		{
			sendMove(-step,0);
			return;
		}
		if(d==48)
		{
			sendMove(step,0);
			return;
		}
		if(d==0)
		{
			sendMove(0,-step);
			return;
		}
		if(d==16)sendMove(0,step);
	}

	private final void sendMove(int x,int y)
	{
		ParamMap msg;
		(msg=new ParamMap()).code=1024;
		msg.setParam("subType","1");
		msg.setParam("speedX",new StringBuffer().append("").append(x).toString());
		msg.setParam("speedY",new StringBuffer().append("").append(y).toString());
		EventBus.deliverEvent(msg,owner.moveController);
	}

	public final boolean canMove(int dir)
	{
		int d;
		if((d=dir&0xf0)==0)
		{
			if(curY<targetY)return true;
			return false;
		}
		if(d==16)
		{
			if(curY>targetY)return true;
			return false;
		}
		if(d==32)
		{
			if(curX<targetX)return true;
			return false;
		}
		if(d==48)
		{
			if(curX>targetX)return true;
			return false;
		}
		return false;
	}

	public final int directionToTarget()
	{
		int dir=owner.getDirection();
		if(targetX==curX)
		{
			// In the same column, the low nibble is kept and the owner faces down (0x10) or up
			// (0); otherwise 49 faces toward larger x and 32 toward smaller.
			dir&=0xf;
			if(curY>targetY)dir|=0x10;
			else if(curY<targetY)dir|=0;
		}
		else if(targetY==curY)
		{
			if(curX>targetX)dir=49;
			else if(curX<targetX)dir=32;
		}
		else if(targetX<curX)dir=49;
		else if(targetX>curX)dir=32;
		return dir;
	}
}
